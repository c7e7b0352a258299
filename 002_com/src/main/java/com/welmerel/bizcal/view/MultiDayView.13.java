package com.welmerel.bizcal.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.PopupMenu;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class MultiDayView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener, PopupMenu.OnMenuItemClickListener {

    public interface ActionModeDragAndDropListener {
        void onActionModeStarted();
        void onActionModeSubtitleChanged(boolean showDateRange, int startMinute, int endMinute, long originalTime, int additionalDays, boolean isEvent);
        void onActionModeTitleChanged(String title);
        void onActionModeFinished(List oldEvents, List newEvents, List deletedEvents, int dragAndDropMode);
        void onActionIconStatusChanged(boolean undoAvailable, boolean deleteAvailable);
    }

    private DragScrollerVertical mDragScrollerVertical;
    private DragScrollerHorizontal mDragScrollerHorizontal;

    private OnNewEventChangedListener mOnNewEventChangedListener;
    private OnNewEventPutInPlaceListener mOnNewEventPutInPlaceListener;
    private ActionModeDragAndDropListener mActionModeDragAndDropListener;
    private boolean mActionModeShowDateRange;
    private boolean mActionModeUndoAvailable;
    private boolean mActionModeDeleteAvailable;

    protected Context mContext;

    private boolean mRightToLeftLayout;

    private int mDragAndDropMode;
    private boolean mDragScrollerVerticalRunning;
    private boolean mDragScrollerHorizontalRunning;

    private boolean mDragActive;
    private boolean mDragAndDropResizeAndMoveCopiedEvent;
    private boolean mDragAndDropCopyIncludesAttendees;
    private boolean mDragNewEventCreateByRelease;

    private int mDayNumber;
    protected int mWidth;
    protected int mHeight;
    private float mWidthPerDay;
    protected float mWidthBarLeft;
    private float mHeightPerHour;
    protected float mHeightBarTop;
    private float mHeightAllDayArea;
    private float mTranslateX;
    private float mTranslateY;
    private int mJulianStartDay;
    private long mStartDay;
    protected int mEventListSize;
    private List mEventList;

    private float mDragCurrentX;
    private float mDragCurrentY;
    private float mDragOffsetY;
    private int mDragOffsetDays;
    private float mDragVerticalAccuracy;

    private BaseItem mDraggedEvent;
    private List mDraggedOriginalEventList;
    private List mDraggedChangedEventList;
    private int mDraggedEventCurrentJulianDay;
    private float mDraggedEventCurrentHour;
    private int mDraggedOriginalStartMinute;
    private int mDraggedOriginalEndMinute;
    private long mEventCreationDrawerEventEnd;
    private int mEventCreationDrawerEventEndMinute;
    private long mEventCreationDrawerEventMultiDayOriginalBegin;
    private int mEventCreationDrawerEventMultiDayOriginalStartMinute;
    private String mEventCreationDrawerEventId;
    private BaseItem mEventCreationDrawerNewEvent;
    private String mEventCreationDrawerEventTimezone;

    private boolean allowHorizontalScrolling() {
        // Horizontal drag scrolling stays off only while a creation-drawer event exists and a
        // single day is shown, so that event cannot be pushed onto another day.
        return (mEventCreationDrawerNewEvent == null || mDayNumber > 1);
    }

    private void checkDragArea() {
        // calculate if the user currently uses the hot area for horizontal and vertical scrolling
        float horizontalScrollHotAreaFactor = 0;

        // The hot-area factor shrinks as more days are shown. One day gives 28/2 = 14, three days
        // give 7, and seven or more days use 3.
        if (mDayNumber >= 7)
            horizontalScrollHotAreaFactor = 3;
        else
            horizontalScrollHotAreaFactor = 28 / (float) (mDayNumber + 1);

        float widthTotal = mWidth - mWidthBarLeft;
        float widthPerDayComplete = widthTotal / mDayNumber;

        // The hot area is a fraction of one day column. With a width of 1080, a left bar of 80 and
        // one day, it is 1000 / 14 ≈ 71 px at each edge.
        float widthDifference = widthPerDayComplete / horizontalScrollHotAreaFactor;
        // In right-to-left layouts the time bar sits on the right, so both hot-area bounds are
        // mirrored.
        float startHotArea = (mRightToLeftLayout) ? widthDifference : mWidthBarLeft + widthDifference;
        float endHotArea = (mRightToLeftLayout) ? mWidth - mWidthBarLeft - widthDifference : mWidth - widthDifference;


        float dx = 0;

        // dx is negative past the start edge and positive past the end edge, and it grows with the
        // distance past the edge, so scrolling speeds up near the border.
        if (mDragCurrentX < startHotArea)
            dx = (mDragCurrentX - startHotArea);
        else if (mDragCurrentX > endHotArea)
            dx = (mDragCurrentX - endHotArea);

        if (dx != 0) {
            mDragScrollerHorizontal.setDx(dx);

            // The scroller is posted only once. Later moves just update its dx until the finger
            // leaves the hot area.
            if (!mDragScrollerHorizontalRunning && allowHorizontalScrolling()) {
                post(mDragScrollerHorizontal);
                mDragScrollerHorizontalRunning = true;
            }
        } else if (mDragScrollerHorizontalRunning) {
            stopDragScrollerHorizontal();
        }

        // All-day events have no vertical scroller, so only timed events check the top and bottom
        // hot areas.
        if (!mDraggedEvent.isAllDay()) {
            float verticalScrollHotAreaFactor = 14;

            float heightWithoutAllDayAndHeaderHeight = mHeight - mHeightBarTop - mHeightAllDayArea;
            // Each vertical hot area is 1/14 of the timeline height below the header and all-day
            // area.
            float heightDifference = heightWithoutAllDayAndHeaderHeight / verticalScrollHotAreaFactor;

            float startHotAreaVertical = mHeightBarTop + mHeightAllDayArea + heightDifference;
            float endHotAreaVertical = mHeight - heightDifference;

            float dy = 0;

            if (mDragCurrentY < startHotAreaVertical)
                dy = (mDragCurrentY - startHotAreaVertical);
            else if (mDragCurrentY > endHotAreaVertical)
                dy = (mDragCurrentY - endHotAreaVertical);

            if (dy != 0) {
                mDragScrollerVertical.setDy(dy);

                if (!mDragScrollerVerticalRunning) {
                    post(mDragScrollerVertical);
                    mDragScrollerVerticalRunning = true;
                }
            } else if (mDragScrollerVerticalRunning) {
                stopDragScrollerVertical();
            }
        }
    }

    private void draggedEventTimeOrDateChanged(boolean dateChanged) {
        // mode 3: a new event is being placed
        if (mDragAndDropMode == 3)
            return;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mStartDay);

        int daySum = mDraggedEventCurrentJulianDay - mJulianStartDay;

        // True for all-day events and for events ending on their original start day or at midnight
        // of the next day. Any other multi-day event has its day count measured from its original
        // start, not from the segment being dragged.
        boolean mondayOfWeekSelected = mDraggedEvent.isAllDay() || mDraggedEvent.getMultiDayOriginalStartDay() == mDraggedEvent.getEndDay()
                || (mDraggedEvent.getMultiDayOriginalStartDay() == mDraggedEvent.getEndDay() - 1 && mDraggedEvent.getEndMinute() == 0);
        if (!mondayOfWeekSelected) {
            int originalEventDays = mDraggedEvent.getStartDay() - mDraggedEvent.getMultiDayOriginalStartDay();
            daySum -= originalEventDays;
        }

        calendar.add(Calendar.DAY_OF_YEAR, daySum);

        int startMinuteTotal;

        // A date-only change keeps the start minute. Otherwise the snapped hour is converted, e.g.
        // 9.25 h becomes 555.
        if (dateChanged)
            startMinuteTotal = mDraggedEvent.getStartMinute();
        else
            startMinuteTotal = Math.round(mDraggedEventCurrentHour * 60);

        // The duration is carried over to the new start. An event from 23:00 to 0:00 (1380 to 0)
        // moved to 600 gives -780, which wraps to 660.
        int endMinuteTotal = (mDraggedEvent.getEndMinute() - mDraggedEvent.getStartMinute()) + startMinuteTotal;

        if (endMinuteTotal < 0)
            endMinuteTotal += (24 * 60);

        if (mDraggedEvent.getItemId() != null && mDraggedEvent.getItemId().equals(mEventCreationDrawerEventId) && !mDraggedEvent.isAllDay()) {
            int usedHour = (mDraggedEvent.getStartDay() == mDraggedEvent.getMultiDayOriginalStartDay()) ? startMinuteTotal : mEventCreationDrawerEventMultiDayOriginalStartMinute;

            calendar.set(Calendar.HOUR_OF_DAY, usedHour / 60);
            calendar.set(Calendar.MINUTE, usedHour % 60);
        }

        long updateListMapStart = calendar.getTimeInMillis();

        int additionalDays = 0;

        // additionalDays counts the days inclusively, so the calendar is advanced to the event's
        // last day.
        if (mDraggedEvent.isAllDay() || !mondayOfWeekSelected) {
            additionalDays = mDraggedEvent.getEndDay() - mDraggedEvent.getMultiDayOriginalStartDay() + 1;
            if (additionalDays > 1)
                calendar.add(Calendar.DATE, additionalDays - 1);
        }

        if (mDraggedEvent.getItemId() != null && mDraggedEvent.getItemId().equals(mEventCreationDrawerEventId) && !mDraggedEvent.isAllDay()) {
            int usedHour = (mDraggedEvent.getStartDay() == mDraggedEvent.getEndDay()) ? endMinuteTotal : mEventCreationDrawerEventEndMinute;
            calendar.set(Calendar.HOUR_OF_DAY, usedHour / 60);
            calendar.set(Calendar.MINUTE, usedHour % 60);

            mEventCreationDrawerEventEnd = calendar.getTimeInMillis();
            // This keeps the same wall-clock time in the event's timezone. With local UTC+2 and an
            // event zone of UTC, 10:00 local gains 2 h and reads 10:00 in UTC.
            mEventCreationDrawerEventEnd += (TimeZone.getDefault().getOffset(mEventCreationDrawerEventEnd) - TimeZone.getTimeZone(mEventCreationDrawerEventTimezone).getOffset(mEventCreationDrawerEventEnd));

            mEventCreationDrawerEventEndMinute = usedHour;
        }

        // The action-mode listener takes precedence. The new-event listener is told only when no
        // action mode is attached.
        if (mActionModeDragAndDropListener != null) {
            mActionModeDragAndDropListener.onActionModeSubtitleChanged(mActionModeShowDateRange, startMinuteTotal, endMinuteTotal, updateListMapStart, additionalDays, mDraggedEvent instanceof Event);
        } else if (mOnNewEventChangedListener != null && mDraggedEvent.getItemId() != null && mDraggedEvent.getItemId().equals(mEventCreationDrawerEventId)) {
            mOnNewEventChangedListener.onNewEventChanged(updateListMapStart, calendar.getTimeInMillis(), mDraggedEvent.isAllDay(), false, true);
        }

    }

    private void moveDraggedEvent(MotionEvent event) {
        if (mDraggedEvent == null)
            return;

        mDragCurrentX = event.getX();
        mDragCurrentY = event.getY();

        // The target day is recomputed only when horizontal scrolling is allowed, so a single-day
        // creation event keeps its day.
        if (allowHorizontalScrolling()) {
            checkDraggedEventDay();
        }

        // this is only important for single dragged events (all day events don't have a vertical scroller yet)
        checkDraggedEventHour();

        checkDragArea();

        invalidate();
    }

    private float getTouchedTime(float mTouchedY, boolean considerMinutes, float dragAndDropVerticalAccuracy, boolean setStartMinute, boolean setEndMinute) {
        // Converts the touch Y into hours since midnight, counting the vertical scroll offset.
        float hours = (mTouchedY - mHeightBarTop - mHeightAllDayArea + mTranslateY) / mHeightPerHour;

        if (setStartMinute) {
            // if dragged event has startminute and is not on full hours
            if (mDraggedOriginalStartMinute % (float) (dragAndDropVerticalAccuracy * 60) != 0) {
                // if the user dragged very little after the event was started
                if (Math.abs(hours * 60 - mDraggedOriginalStartMinute) < ((float) (dragAndDropVerticalAccuracy * 60) / 3))
                    return mDraggedOriginalStartMinute / (float) 60;
            }
        }

        if (setEndMinute) {
            // if dragged event has endminute and is not on full hours
            if (mDraggedOriginalEndMinute % (float) (dragAndDropVerticalAccuracy * 60) != 0) {
                // if the user dragged very little after the event was ended
                if (Math.abs(hours * 60 - mDraggedOriginalEndMinute) < ((float) (dragAndDropVerticalAccuracy * 60) / 3))
                    return mDraggedOriginalEndMinute / (float) 60;
            }
        }

        if (considerMinutes)
            return (float) Math.round(hours / (float) dragAndDropVerticalAccuracy) * (float) dragAndDropVerticalAccuracy;
        else
            return hours;
    }

    private int getDraggedEventJulianDay() {
        if (mRightToLeftLayout) {
            if (mDraggedEvent.isAllDay()) {
                // In right-to-left layouts columns are counted from the right. All-day events also
                // subtract the day offset of the grab point inside a multi-day bar.
                return mJulianStartDay + (mDayNumber - (int) Math.floor((mDragCurrentX + mTranslateX) / mWidthPerDay)) - mDragOffsetDays - 1;
            } else {
                return mJulianStartDay + (mDayNumber - (int) Math.floor((mDragCurrentX + mTranslateX) / mWidthPerDay) - 1);
            }
        } else {
            if (mDraggedEvent.isAllDay()) {
                return mJulianStartDay + ((int) Math.floor((mDragCurrentX - mWidthBarLeft + mTranslateX) / mWidthPerDay) - mDragOffsetDays);
            } else {
                return mJulianStartDay + (int) Math.floor((mDragCurrentX - mWidthBarLeft + mTranslateX) / mWidthPerDay);
            }
        }
    }

    private void updateAllInstances(BaseItem event, int daySum, boolean undo) {
        String itemId = event.getItemId();
        for (int i = 0; i < mEventList.size(); i++) {
            BaseItem tempItem = ((BaseItem) mEventList.get(i));
            // All segments of one multi-day occurrence share the item id and original begin, so
            // they move together. Item ids must not be null here.
            if (tempItem.getItemId().equals(itemId) && tempItem.getMultiDayOriginalBegin() == event.getMultiDayOriginalBegin()) {
                updateEvent(tempItem, daySum, 0);

                if (undo)
                    tempItem.setMarkedForDeletion(false);
            }
        }
    }

    private void setMarkForDeletionFlagAllInstances(BaseItem event, boolean value) {
        String itemId = event.getItemId();
        int numItems = mEventList.size();
        for (int i = 0; i < numItems; i++) {
            BaseItem item = (BaseItem) mEventList.get(i);
            String itemIdOfEvent = item.getItemId();
            if (itemIdOfEvent.equals(itemId) && ((BaseItem) mEventList.get(i)).getMultiDayOriginalBegin() == event.getMultiDayOriginalBegin()) {
                item.setMarkedForDeletion(value);
            }
        }
    }

    /**
     * Days are added through Calendar, so the wall-clock time survives daylight-saving changes. An
     * end minute pushed below zero wraps to the previous day.
     */
    private void updateEvent(BaseItem eventToUpdate, int dayOffset, int minuteOffset) {
        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(eventToUpdate.getBegin());
        calendar.add(Calendar.DATE, dayOffset);
        if (minuteOffset != 0)
            calendar.add(Calendar.MINUTE, minuteOffset);
        eventToUpdate.setBegin(calendar.getTimeInMillis());

        calendar.setTimeInMillis(eventToUpdate.getEnd());
        calendar.add(Calendar.DATE, dayOffset);
        if (minuteOffset != 0)
            calendar.add(Calendar.MINUTE, minuteOffset);
        eventToUpdate.setEnd(calendar.getTimeInMillis());

        if (minuteOffset != 0) {
            eventToUpdate.setStartMinute(eventToUpdate.getStartMinute() + minuteOffset);
            eventToUpdate.setEndMinute(eventToUpdate.getEndMinute() + minuteOffset);
            eventToUpdate.setMultiDayOriginalStartMinute(eventToUpdate.getMultiDayOriginalStartMinute() + minuteOffset);
        }

        eventToUpdate.setStartDay(eventToUpdate.getStartDay() + dayOffset);
        eventToUpdate.setEndDay(eventToUpdate.getEndDay() + dayOffset);
        eventToUpdate.setMultiDayOriginalStartDay(eventToUpdate.getMultiDayOriginalStartDay() + dayOffset);

        if (eventToUpdate.getEndMinute() < 0) {
            eventToUpdate.setEndMinute(eventToUpdate.getEndMinute() + 24 * 60);
            eventToUpdate.setEndDay(eventToUpdate.getEndDay() - 1);
        }

        updateEventCreationDrawerEventValues(eventToUpdate, false, false);
    }

    private void dropDraggedEvent() {
        this.mDraggedEventCurrentJulianDay = getDraggedEventJulianDay();

        // This reduces to the current Julian day minus the event's start day.
        int draggedEventStartDaySum = mJulianStartDay + (mDraggedEventCurrentJulianDay - mJulianStartDay) - mDraggedEvent.getStartDay();

        boolean singleDayEvent = mDraggedEvent.getMultiDayOriginalStartDay() == mDraggedEvent.getEndDay()
                || (mDraggedEvent.getMultiDayOriginalStartDay() == mDraggedEvent.getEndDay() - 1 && mDraggedEvent.getEndMinute() == 0);

        // mode 2 places a copy of the event
        if ((mDraggedEvent.isAllDay() && !mDraggedEvent.getItemId().equals("-42") && mDragAndDropMode != 2) || !singleDayEvent) {
            updateAllInstances(mDraggedEvent, draggedEventStartDaySum, false);
        } else {
            // if this is a single day or a single multiday event, change start hour and end hour
            int totalMinutes = Math.round(getTouchedTime((mDragCurrentY - mDragOffsetY), true, mDragVerticalAccuracy, true, false) * 60);
            int eventTotalMinutes = Math.round((mDraggedEvent.getEnd() - mDraggedEvent.getBegin()) / (float) (60 * 1000));

            // Clamps the start so the event ends by midnight. A 90-minute event can start no later
            // than 1350 (22:30).
            int draggedEventStartMinute = Math.min(Math.max(totalMinutes, 0), (24 * 60) - eventTotalMinutes);

            int minuteOffset = draggedEventStartMinute - mDraggedEvent.getStartMinute();
            updateEvent(mDraggedEvent, draggedEventStartDaySum, minuteOffset);
        }

        if (mDragAndDropMode == 1) {
            mDragActive = false;

            updateChangedEventList(mDraggedEvent, true);

            if (!mDraggedEvent.isAllDay())
                initDragAndDropHandles();

            EventUtil.sortEvents(mEventList);

            eventsChanged();

            // Undo stays available once set. It also becomes available as soon as the event
            // differs from the last saved original.
            mActionModeUndoAvailable = mDraggedOriginalEventList != null && mDraggedOriginalEventList.size() > 0
                    && (mActionModeUndoAvailable || !(mDraggedEvent.partialCopyEquals((BaseItem) mDraggedOriginalEventList.get(mDraggedOriginalEventList.size() - 1))));

            mActionModeDeleteAvailable = true;

            if (mOnNewEventChangedListener != null && mDraggedEvent.getItemId().equals(mEventCreationDrawerEventId)) {
                mOnNewEventChangedListener.onNewEventChanged(mEventCreationDrawerEventMultiDayOriginalBegin, mEventCreationDrawerEventEnd, mDraggedEvent.isAllDay(), false, false);
            }

            invalidate();
        } else if (mDragAndDropMode == 3) {
            // create the new event on touch up only if it is meant to be created by release
            if (!mDragNewEventCreateByRelease)
                mDragActive = false;
            else
                createDraggedNewEvent();
        } else if (mDragAndDropMode == 2) {
            mDragActive = false;

            updateChangedEventList(mDraggedEvent, true);

            // if this is a copied event that has been moved, don't add it again as the old copy is already in there
            if (!mDragAndDropResizeAndMoveCopiedEvent) {
                mEventList.add(mDraggedEvent);
                mEventListSize = mEventList.size();
            }

            if (!mDraggedEvent.isAllDay())
                initDragAndDropHandles();

            EventUtil.sortEvents(mEventList);

            eventsChanged();

            mActionModeUndoAvailable = mDraggedOriginalEventList != null && mDraggedOriginalEventList.size() > 0
                    && (mActionModeUndoAvailable || !(mDraggedEvent.partialCopyEquals((BaseItem) mDraggedOriginalEventList.get(mDraggedOriginalEventList.size() - 1))));

            mActionModeDeleteAvailable = true;

            if (mOnNewEventChangedListener != null && mDraggedEvent.getItemId().equals(mEventCreationDrawerEventId)) {
                mOnNewEventChangedListener.onNewEventChanged(mEventCreationDrawerEventMultiDayOriginalBegin, mEventCreationDrawerEventEnd, mDraggedEvent.isAllDay(), false, false);
            }

            // After the first drop the copy is already in the list, so later drops move it instead
            // of adding it again.
            mDragAndDropResizeAndMoveCopiedEvent = true;

            invalidate();
        }
    }

    private void createDraggedNewEvent() {
        if (mDraggedEvent.isAllDay()) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mDraggedEvent.getBegin());
            // New all-day events begin at midnight.
            mDraggedEvent.setBegin(SharedDateTimeUtil.setToMidnight(calendar).getTimeInMillis());
        }

        mOnNewEventPutInPlaceListener.onNewEventPutInPlace(mDraggedEvent.getBegin(), mDraggedEvent.isAllDay());
    }

    private void updateChangedEventList(BaseItem event, boolean changeInstancesAsWell) {
        // A null changed-list means changes are not being tracked, and nothing is recorded.
        if (event == null || mDraggedChangedEventList == null)
            return;

        boolean added = false;

        for (BaseItem item : (List<BaseItem>) mDraggedChangedEventList) {
            if (item.getItemId().equals(event.getItemId()) && item.getMultiDayOriginalBegin() == event.getMultiDayOriginalBegin()) {
                // An existing entry for the same occurrence is updated in place, so no duplicate
                // is added.
                changeEventTimes(item, event, event.getStartDay() != event.getMultiDayOriginalStartDay());
                added = true;
            }
        }

        if (changeInstancesAsWell && !added) {
            if (mDragAndDropMode == 2 && !mDragAndDropResizeAndMoveCopiedEvent) {
                BaseItem event1 = event.cloneItem(mContext, mDragAndDropCopyIncludesAttendees, true, true);
                // Copies get sequential ids, e.g. with two entries the copy becomes COPIEDEVENT3.
                // The rrule is cleared so the copy is a single occurrence.
                event1.setItemId("COPIEDEVENT" + (mDraggedChangedEventList.size() + 1));
                event1.setId(event1.getItemId());
                event1.setRrule(null);

                mDraggedChangedEventList.add(event1);
            } else {
                mDraggedChangedEventList.add(event.createPartialCopy());
            }
        }
    }
}
