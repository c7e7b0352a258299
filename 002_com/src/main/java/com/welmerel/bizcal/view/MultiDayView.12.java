package com.welmerel.bizcal.view;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.PopupMenu;
import com.welmerel.bizcal.data.model.BaseItem;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows several day columns with an all-day area on top and a timed grid below, and handles touch,
 * gestures, drag and drop and multi selection.
 */
public class MultiDayView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener, PopupMenu.OnMenuItemClickListener {
    protected int mWidth; //width of the view
    private boolean mRightToLeftLayout; //if layout direction is right to left
    private int mDayNumber; //Number of days per screen
    private int mJulianStartDay; //julian day of current first day to show

    protected boolean mAllDayAreaIsExpanded = false;
    protected float mHeightBarTop; //height of top bar with day texts (in pixel)
    protected float mWidthBarLeft; //width of hour texts on the left side (in pixel)
    private int mCurrentLinesAllDayEvents; //number of displayed allday event lines
    private int mMaxColumnAllDayEvents; //complete number of allday event lines
    private int mMaxFullAllDayLinesNotExpanded; //number of displayed allday event lines if expand / collapse is activated

    private BaseItem mEventToOpen; //saves the event with are actions to open it will be performed
    protected boolean mExpandCollapseAreaTouched; //if user has touched expand / collapse area of scrollable allday area

    private float mWidthPerDay; //width of one day column
    private float mHeightAllDayArea; //height of the allday area (in pixel)
    protected int mEventListSize;

    private float mIndentOverlapping; //additional line indent for all event lines except the last one if overlapping items mode is active
    private boolean mOverlappingItemsMode; //overlapping items mode = items getting placed on top of each other, so the uppest is visible, others are moving a little bit to the right

    private float mAllDayEventHeight;
    private float mPaddingAllDayEvent; //vertical space between two allday event lines (in pixel)
    private float mEventMinHeight; //minimal height of items in the day schedule (in pixel, so events look better)
    private float mHeightPerMinute;

    /**
     * Hit testing starts scanning here and is bounded by mEventListSize, not by the list size.
     */
    private int mIndexFirstVisibleEvent;

    private float mTranslateX;
    private int mDragAndDropMode;
    private ArrayList mMultiSelectionSelectedItems; //currently selected items (multi selection mode)
    private boolean mMultiSelectionMode; //if multi selection mode is active

    public interface ActionModeDragAndDropListener{
        void onActionModeStarted();
        void onActionModeFinished(List eventList, List originalEventList, List changedEventList, int dragAndDropType);
        void onActionModeTitleChanged(String title);
        void onActionModeSubtitleChanged(boolean allDay, int startDay, int startMinute, long begin, int duration, boolean isRepeating);
        void onActionIconStatusChanged(boolean deleteIconEnabled, boolean startMirroredRepeatingPerspectivePicker);
    }

    private boolean mDragAndDropResizeAndMoveCopiedEvent;
    private ActionModeDragAndDropListener mActionModeDragAndDropListener;
    private BaseItem mDraggedEvent;
    /**
     * -1 when no event is dragged.
     */
    private int mDraggedEventIndex;
    private int mDragOffsetDays;
    private float mDragOffsetY;
    private float mDragCurrentY;
    private float mDragVerticalAccuracy; //Distance between default position and current position until user can move his finger
    private boolean mDragActive;
    private int mResizeMode;
    private final EventAnimatorHorizontal mEventAnimatorHorizontal;
    private final EventAnimatorVertical mEventAnimatorVertical;
    private float mDraggedEventCurrentHour;
    private float mDraggedEventLastHour;
    private int mDraggedEventCurrentJulianDay;
    private int mDraggedEventLastJulianDay;
    private boolean mActionModeDeleteAvailable;
    private boolean mDragAndDropDisableLongPress;
    private List mEventList;
    private List mDraggedOriginalEventList;
    private List mDraggedChangedEventList;
    private DragScrollerHorizontal mDragScrollerHorizontal;
    private DragScrollerVertical mDragScrollerVertical;
    private boolean mDraggedEventShowHandles;
    private String mActiveEventInstanceId;
    private boolean mDraggedEventNewStaticLayoutNeeded;

    /**
     * Returns the event under the touch position. If the arg "useHandlePosition" is set to true, the event is looked up for drag and drop
     * (all day events via getAllDayEventForDragAndDrop, timed events also set the dragged index and vertical offset)
     */
    private BaseItem getTouchedEvent(MotionEvent motionEvent, boolean useHandlePosition){
        if(mDragAndDropMode == 3){ //a new event is being dragged
            BaseItem event = getTouchedNewEvent(motionEvent);
            if(event != null){
                return event;
            }
        }




        // No hit while the view is scrolled horizontally, when the list is empty, or on the hour
        // bar or top bar.
        if(mTranslateX != 0 || mEventList == null || mEventListSize == 0 || (!mRightToLeftLayout && motionEvent.getX() < mWidthBarLeft) || (mRightToLeftLayout && motionEvent.getX() > mWidth - mWidthBarLeft) || motionEvent.getY() < mHeightBarTop){
            return null;
        }

        // Day index counted from the left grid edge. In right to left layout the hour bar sits on
        // the right, so columns are counted from the right, e.g. 7 days of 100 px and x 650 give
        // 7-6-1 = day 0.
        int touchedDay = mRightToLeftLayout ? mDayNumber - (int) Math.floor(motionEvent.getX() / mWidthPerDay) - 1 : (int) Math.floor((motionEvent.getX() - mWidthBarLeft) / mWidthPerDay);
        int touchedDay2 = mJulianStartDay + touchedDay;

        if(motionEvent.getY() - mHeightBarTop <= mHeightAllDayArea){ //all day area
            // Row pitch is one event height plus one padding, offset by half a padding so the gap
            // above a row counts toward it, e.g. top bar 50, padding 4, height 20 and y 100 give
            // (100-50-2)/24 = row 2. The result is clamped to at least 0 and at most the larger of
            // the last used column and the collapsed line count.
            int touchedAllDayColumn = Math.min(Math.max((int) Math.floor((motionEvent.getY() - mHeightBarTop - mPaddingAllDayEvent / 2f) / (mAllDayEventHeight + mPaddingAllDayEvent)), 0), Math.max(mMaxColumnAllDayEvents - 1, mMaxFullAllDayLinesNotExpanded));
            int i = mIndexFirstVisibleEvent;
            while(i < mEventListSize && ((BaseItem) mEventList.get(i)).getStartDay() < touchedDay2){
                i++;
            }
            if(i < mEventListSize){
                int eventCountToday = i;
                while(eventCountToday < mEventListSize && ((BaseItem) mEventList.get(eventCountToday)).getStartDay() == touchedDay2 && ((BaseItem) mEventList.get(eventCountToday)).drawAsAllDay()){
                    eventCountToday++;
                }
                eventCountToday--;
                if(i <= eventCountToday){
                    // Rows below this limit hold one event per column index. Expanded allows up to
                    // 10 rows. When collapsed and exactly one line is hidden, that line is matched
                    // like the others. Otherwise the touched row is split horizontally among all
                    // overflow events.
                    if(touchedAllDayColumn < (mAllDayAreaIsExpanded ? 10 : mMaxColumnAllDayEvents == mMaxFullAllDayLinesNotExpanded + 1 ? mMaxFullAllDayLinesNotExpanded + 1 : mMaxFullAllDayLinesNotExpanded)){ //touched a allday event if shown in one column
                        for(int j = i; j <= eventCountToday; j++){
                            // A lone all-day event on this day whose original start day equals its
                            // end day also answers to the row just below its own column.
                            if(((BaseItem) mEventList.get(j)).getColumn() == touchedAllDayColumn || (i == eventCountToday && ((BaseItem) mEventList.get(j)).getColumn() == touchedAllDayColumn - 1 && ((BaseItem) mEventList.get(j)).getMultiDayOriginalStartDay() == ((BaseItem) mEventList.get(j)).getEndDay())){
                                if(useHandlePosition){
                                    return getAllDayEventForDragAndDrop(j);
                                }else{
                                    return (BaseItem) mEventList.get(j);
                                }
                            }
                        }
                    }else{ //touched a allday event if shown so that all column events do not fit in one column
                        float columnWidth2 = 0;
                        int counter2 = 0;
                        for(int j = i; j <= eventCountToday; j++){
                            if(((BaseItem) mEventList.get(j)).getColumn() >= mMaxFullAllDayLinesNotExpanded){
                                counter2++;
                            }
                        }
                        // Overflow events share the day width equally, e.g. 120 px and 3 events
                        // give 40 px each. With no overflow events this float division yields
                        // infinity, and the loop below then matches nothing.
                        columnWidth2 = mWidthPerDay / (counter2);

                        // During an all-day drag the dragged item is found first, whatever
                        // subcolumn x falls in.
                        if(useHandlePosition && (mDraggedEvent != null && mDraggedEvent.isAllDay())){ //do this check first, the item that is currently touched should always be found before all other
                            for(int j = i; j <= eventCountToday; j++) {
                                if (((BaseItem) mEventList.get(j)).getColumn() >= mMaxFullAllDayLinesNotExpanded) {
                                    //searching for ItemId does the trick
                                    if(((BaseItem) mEventList.get(j)).getItemId().equals(mDraggedEvent.getItemId()) && ((BaseItem) mEventList.get(j)).getMultiDayOriginalBegin() == mDraggedEvent.getMultiDayOriginalBegin()) {
                                        return getAllDayEventForDragAndDrop(j);
                                    }
                                }
                            }

                        }

                        // The subcolumn counter only advances on overflow events, so the n-th
                        // overflow event owns the n-th slot. In right to left layout the slots run
                        // leftward from the day's right edge, which has no hour bar offset.
                        int touchedAllDaySubcolumn = 0;
                        for(int j = i; j <= eventCountToday; j++){
                            if(((BaseItem) mEventList.get(j)).getColumn() >= mMaxFullAllDayLinesNotExpanded){
                                if((!mRightToLeftLayout && motionEvent.getX() >= mWidthBarLeft + touchedDay * mWidthPerDay + touchedAllDaySubcolumn * columnWidth2 && motionEvent.getX() <= mWidthBarLeft + touchedDay * mWidthPerDay + (touchedAllDaySubcolumn + 1) * columnWidth2) || (mRightToLeftLayout && motionEvent.getX() >= (mDayNumber - touchedDay) * mWidthPerDay - (touchedAllDaySubcolumn + 1) * columnWidth2 && motionEvent.getX() <= (mDayNumber - touchedDay) * mWidthPerDay - touchedAllDaySubcolumn * columnWidth2)){
                                    if(useHandlePosition){
                                        return getAllDayEventForDragAndDrop(j);
                                    }else{
                                        return (BaseItem) mEventList.get(j);
                                    }
                                }else{
                                    touchedAllDaySubcolumn++;
                                }
                            }
                        }

                    }
                }
            }
        }else{ //day area (not allday area)
            BaseItem event = null;
            // getTouchedTime yields hours, scaled here to whole minutes of the day.
            int touchedTime = Math.round(getTouchedTime(motionEvent.getY(), false, 0, false, false) * 60);

            // Short events are drawn at least mEventMinHeight tall, so they are hit-tested with
            // the same minimum span, e.g. 30 px at 1.5 px per minute gives 20 minutes.
            int minuteSpanEventHeight = Math.round(mEventMinHeight / mHeightPerMinute);

            boolean searchFirstSuitableEvent = true;
            int eventCountFirst = mIndexFirstVisibleEvent;
            // Finds the first timed event from the touched day on whose end, or minimum span,
            // reaches the touched minute. Events running past midnight count as ending at 1440.
            // This relies on the list being ordered by start day.
            while(eventCountFirst < mEventListSize && searchFirstSuitableEvent){
                if(((BaseItem) mEventList.get(eventCountFirst)).getStartDay() < touchedDay2 || ((BaseItem) mEventList.get(eventCountFirst)).drawAsAllDay()){
                    eventCountFirst++;
                }else{
                    int endMinute = ((BaseItem) mEventList.get(eventCountFirst)).getEndMinute();
                    if(((BaseItem) mEventList.get(eventCountFirst)).getStartDay() != ((BaseItem) mEventList.get(eventCountFirst)).getEndDay()){
                        endMinute = 1440;
                    }
                    if(endMinute - ((BaseItem) mEventList.get(eventCountFirst)).getStartMinute() < minuteSpanEventHeight){
                        endMinute = ((BaseItem) mEventList.get(eventCountFirst)).getStartMinute() + minuteSpanEventHeight;
                    }
                    if(endMinute >= touchedTime){
                        searchFirstSuitableEvent = false;
                    }else{
                        eventCountFirst++;
                    }
                }
            }
            if(eventCountFirst < mEventListSize){ //a candidate event was found
                boolean lastEventToday = true;
                int eventCountLast = eventCountFirst;
                // Extends the range over events of the touched day that start no later than the
                // touched minute. If the first candidate starts later or on another day, the range
                // stays empty.
                while(eventCountLast < mEventListSize && lastEventToday){
                    if(((BaseItem) mEventList.get(eventCountLast)).getStartDay() != touchedDay2 || ((BaseItem) mEventList.get(eventCountLast)).getStartMinute() > touchedTime){
                        lastEventToday = false;
                    }else{
                        eventCountLast++;
                    }
                }
                eventCountLast--;
                if(eventCountFirst <= eventCountLast){

                    if(eventCountFirst == eventCountLast){ //one single event found today
                        BaseItem eventToday = (BaseItem) mEventList.get(eventCountFirst);
                        if(eventToday.getMaxColumns() > 1){ //event overlaps with other events (column width is smaller than width per day)
                            float columnStart, columnEnd;
                            if(mOverlappingItemsMode){
                                columnStart = mRightToLeftLayout ? mWidthPerDay * (mDayNumber - touchedDay - 1) : mWidthBarLeft + mWidthPerDay * touchedDay + eventToday.getColumn() * mIndentOverlapping;
                                columnEnd = mRightToLeftLayout ? (mWidthPerDay * (mDayNumber - touchedDay)) - eventToday.getColumn() * mIndentOverlapping : mWidthBarLeft + mWidthPerDay * (touchedDay + 1);
                            }else{
                                float columnWidth = mWidthPerDay / eventToday.getMaxColumns();
                                columnStart = mRightToLeftLayout ? mWidthPerDay * (mDayNumber - touchedDay) - eventToday.getColumn() * columnWidth - columnWidth : mWidthBarLeft + mWidthPerDay * touchedDay + eventToday.getColumn() * columnWidth;
                                columnEnd = columnStart + columnWidth;
                            }
                            if(motionEvent.getX() >= columnStart && motionEvent.getX() <= columnEnd){
                                event = eventToday;
                                if(useHandlePosition){
                                    mDraggedEventIndex = eventCountFirst;
                                    // Pixel distance from the event top to the finger, kept so the
                                    // event does not jump to the finger while dragged, e.g. start
                                    // 600, touch 630, 1.5 px per minute give 45 px.
                                    mDragOffsetY = (touchedTime - event.getStartMinute()) * mHeightPerMinute;
                                }
                            }
                        }else{ //found single event (column width is full width)
                            event = eventToday;
                            if(useHandlePosition){
                                mDraggedEventIndex = eventCountFirst;
                                mDragOffsetY = (touchedTime - event.getStartMinute()) * mHeightPerMinute;
                            }
                        }
                    }else{ //multiple event found today
                        // In overlapping mode the dragged item can lie under another item. It is
                        // matched by item id plus original multi-day begin so it keeps priority.
                        // Only the start edge is checked, and on a miss the search stops and falls
                        // back to the loop below.
                        if(useHandlePosition && mOverlappingItemsMode && mDraggedEvent != null){ //do this check first, the item that is currently touched should always be found before all other
                            for(int i = eventCountFirst; i <= eventCountLast; i++){
                                if(((BaseItem) mEventList.get(i)).getItemId().equals(mDraggedEvent.getItemId()) && ((BaseItem) mEventList.get(i)).getMultiDayOriginalBegin() == mDraggedEvent.getMultiDayOriginalBegin()){
                                    BaseItem eventToday = (BaseItem) mEventList.get(i);
                                    float columnStart = mRightToLeftLayout ? mWidthPerDay * (mDayNumber - touchedDay - 1) : mWidthBarLeft + mWidthPerDay * touchedDay + eventToday.getColumn() * mIndentOverlapping;
                                    if(motionEvent.getX() >= columnStart){
                                        mDraggedEventIndex = i;
                                        mDragOffsetY = (touchedTime - eventToday.getStartMinute()) * mHeightPerMinute;
                                        return eventToday;
                                    }
                                    break;
                                }
                            }
                        }

                        // The first match in list order wins. In overlapping mode every column but
                        // the last owns a strip one indent wide, and the last column reaches the
                        // day edge, e.g. indent 10, day start 60, 3 columns give column 1 the
                        // range 70 to 80.
                        for(int i = eventCountFirst; i <= eventCountLast; i++){
                            BaseItem eventToday = (BaseItem) mEventList.get(i);
                            float columnStart, columnEnd;
                            if(mOverlappingItemsMode){
                                if(mRightToLeftLayout){
                                    columnStart = eventToday.getColumn() == eventToday.getMaxColumns() - 1 ? mWidthPerDay * (mDayNumber - touchedDay - 1) : mWidthPerDay * (mDayNumber - touchedDay) - (eventToday.getColumn() + 1) * mIndentOverlapping;
                                    columnEnd = mWidthPerDay * (mDayNumber - touchedDay) - eventToday.getColumn() * mIndentOverlapping;
                                }else{
                                    columnStart = mWidthBarLeft + mWidthPerDay * touchedDay + eventToday.getColumn() * mIndentOverlapping;
                                    columnEnd = eventToday.getColumn() == eventToday.getMaxColumns() - 1 ? mWidthBarLeft + mWidthPerDay * (touchedDay + 1) : mWidthBarLeft + mWidthPerDay * touchedDay + (eventToday.getColumn() + 1) * mIndentOverlapping;
                                }
                            }else{
                                float columnWidth = mWidthPerDay / eventToday.getMaxColumns();
                                columnStart = mRightToLeftLayout ? mWidthPerDay * (mDayNumber - touchedDay) - eventToday.getColumn() * columnWidth - columnWidth : mWidthBarLeft + mWidthPerDay * touchedDay + eventToday.getColumn() * columnWidth;
                                columnEnd = columnStart + columnWidth;
                            }
                            if(motionEvent.getX() >= columnStart && motionEvent.getX() <= columnEnd){
                                int endMinute = eventToday.getEndMinute();
                                if(eventToday.getStartDay() != eventToday.getEndDay()){
                                    endMinute = 1440;
                                }
                                if(endMinute - eventToday.getStartMinute() < minuteSpanEventHeight){
                                    endMinute = eventToday.getStartMinute() + minuteSpanEventHeight;
                                }
                                if(eventToday.getStartMinute() <= touchedTime && endMinute >= touchedTime){ //touched one event of many overlapping events
                                    event = eventToday;
                                    if(useHandlePosition){
                                        mDraggedEventIndex = i;
                                        mDragOffsetY = (touchedTime - event.getStartMinute()) * mHeightPerMinute;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            // Null when no event covers the touch.
            return event;
        }
        return null;
    }

    private void markTouchedEvent(MotionEvent motionEvent){
        mEventToOpen = getTouchedEvent(motionEvent, false);
        // Redraws only when an event was hit, so a miss leaves any earlier highlight as it is.
        if(mEventToOpen != null){
            mActiveEventInstanceId = mEventToOpen.getId();
            invalidate();
        }
    }

    /**
     * Clears state without redrawing; callers invalidate if needed.
     */
    private void resetMarkedAreasAndEvents(){
        mActiveEventInstanceId = null;
        mEventToOpen = null;
        mExpandCollapseAreaTouched = false;
    }

    private void checkExpandCollapse(MotionEvent motionEvent){
        // 10 lines means expand / collapse is off, so a touch there never toggles.
        if(10 == mMaxFullAllDayLinesNotExpanded){ //if expand / collapse mode is deactivated
            return;
        }
        // Only a touch on the hour bar beside the all-day area toggles. Expanding happens only
        // when more lines exist than are currently shown.
        if(((!mRightToLeftLayout && motionEvent.getX() < mWidthBarLeft) || (mRightToLeftLayout && motionEvent.getX() > mWidth - mWidthBarLeft)) && motionEvent.getY() > mHeightBarTop && motionEvent.getY() <= mHeightBarTop + mHeightAllDayArea){
            if(mAllDayAreaIsExpanded){
                mExpandCollapseAreaTouched = true;
                mAllDayAreaIsExpanded = false;
            }else if(mCurrentLinesAllDayEvents < mMaxColumnAllDayEvents){
                mExpandCollapseAreaTouched = true;
                mAllDayAreaIsExpanded = true;
            }

            if(mExpandCollapseAreaTouched){
                // Line counts depend on the expanded flag, so they are recomputed before
                // redrawing.
                computeMaxColumnAllDayEvents();
                invalidate();
            }
        }
    }

    public void endActionMode(){
        if(mMultiSelectionMode){
            mMultiSelectionMode = false;
            mMultiSelectionSelectedItems = new ArrayList();
            invalidate();
        }else{
            stopDragScrollerVertical();
            stopDragScrollerHorizontal();
            // Must run before the listener call, because it writes the dragged event into the
            // changed list. In mode 3 it already resets the mode to 0, so the listener then
            // receives 0.
            resetDraggedEvent();
            if(mActionModeDragAndDropListener != null){
                mActionModeDragAndDropListener.onActionModeFinished(mEventList, mDraggedOriginalEventList, mDraggedChangedEventList, mDragAndDropMode);
            }
            mDragAndDropMode = 0;
            // Cleared only after the listener has received the lists.
            mDraggedOriginalEventList = null;
            mDraggedChangedEventList = null;
        }
    }

    /**
     * Unlike resetDraggedEvent, this leaves handles, resize mode and the changed list untouched.
     */
    private void endNewEventDrag(){
        mDragActive = false;
        mDraggedEvent = null;
        mDraggedEventIndex = -1;
        mDragOffsetDays = 0;
        mDragOffsetY = 0;
        mDragAndDropMode = 0;
    }

    private void resetDraggedEvent(){
        if(mDragAndDropMode == 3){
            endNewEventDrag();
        }else{
            mDragActive = false;
            mDraggedEventShowHandles = false;
            mResizeMode = 0;
            mDragAndDropDisableLongPress = false;
            // Must run while mDraggedEvent is still set, since it is nulled just below.
            updateChangedEventList(mDraggedEvent, true);
            mDraggedEvent = null;
            mDraggedEventIndex = -1;
            mDragOffsetDays = 0;
            mDragOffsetY = 0;
            mActionModeDeleteAvailable = false;
            mDragAndDropResizeAndMoveCopiedEvent = false;
            actionIconStatusChanged();
            actionModeTitleChanged(1);
        }
        invalidate();
    }

    private boolean mDragScrollerHorizontalRunning;
    private void stopDragScrollerHorizontal(){
        // Pending callbacks are removed only while a handler is attached. The running flag is
        // cleared either way.
        if(getHandler() != null){
            removeCallbacks(mDragScrollerHorizontal);
        }
        mDragScrollerHorizontalRunning = false;
    }

    private boolean mDragScrollerVerticalRunning;
    private void stopDragScrollerVertical(){
        if(getHandler() != null){
            removeCallbacks(mDragScrollerVertical);
        }
        mDragScrollerVerticalRunning = false;
    }

    private void checkDraggedEventHour(){
        mDraggedEventCurrentHour = getTouchedTime(mDragCurrentY - mDragOffsetY, true, mDragVerticalAccuracy, true, false);
        if(mDraggedEventCurrentHour < 0){
            mDraggedEventCurrentHour = 0;
        }
        // Caps the start so the whole duration fits before hour 24, e.g. a 90 minute event can
        // start no later than 22.5. This runs after the zero clamp, so an event longer than 24
        // hours ends up negative.
        if(mDraggedEventCurrentHour > 24 - (mDraggedEvent.getEnd() - mDraggedEvent.getBegin()) / (60f * 60f * 1000f)){
            mDraggedEventCurrentHour = 24 - (mDraggedEvent.getEnd() - mDraggedEvent.getBegin()) / (60f * 60f * 1000f);
        }
        // Animation, relayout and change notification happen only when the snapped hour changes.
        // Updating the last hour prevents reposting on every move.
        if(mDraggedEventCurrentHour != mDraggedEventLastHour){
            mDraggedEventNewStaticLayoutNeeded = true;
            mEventAnimatorVertical.init(mDraggedEventCurrentHour);
            post(mEventAnimatorVertical);
            mDraggedEventLastHour = mDraggedEventCurrentHour;

            draggedEventTimeOrDateChanged(false);
        }
    }

    private void checkDraggedEventDay(){
        mDraggedEventCurrentJulianDay = getDraggedEventJulianDay();
        // Same pattern as the hour check: animate and notify only when the julian day actually
        // changes.
        if(mDraggedEventCurrentJulianDay != mDraggedEventLastJulianDay){
            mEventAnimatorHorizontal.init(mDraggedEventCurrentJulianDay);
            post(mEventAnimatorHorizontal);
            mDraggedEventLastJulianDay = mDraggedEventCurrentJulianDay;

            draggedEventTimeOrDateChanged(false);

        }
    }

}
