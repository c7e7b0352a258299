package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.misc.CustomTypefaceSpan;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MultiDayView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener, PopupMenu.OnMenuItemClickListener {

    protected Context mContext;
    protected Paint mPaintTimeAndDays = new Paint();
    protected Paint mPaintTimeAndDaysBold = new Paint();
    private final Paint mPaintTriangle = new Paint();
    private final Paint mPaintTriangleBorder = new Paint();
    private final Calendar mCalendar = Calendar.getInstance();
    private boolean mComputePositions = false;
    private final Rect mBounds = new Rect();
    private Rect mRect = new Rect();
    private final Path mPathTriangle = new Path();
    private boolean mTimeFormat24Hours;
    private SimpleDateFormat mDateFormatHoursMinutes;
    private SimpleDateFormat mDateFormatOnlyHours;
    private List mEventList;
    protected int mEventListSize;
    private BaseItem mDraggedEvent;
    /** Current hour of the dragged event, used for the time in its label */
    private float mDraggedEventCurrentHour;
    /** If true, recreate the StaticLayout for the mDraggedEvent */
    private boolean mDraggedEventNewStaticLayoutNeeded;
    /** Events changed by dragging, restored in setEvents() */
    private List mDraggedChangedEventList;
    // Cached layouts for the events
    protected StaticLayout[] mLayouts;
    private final String[] mDayOfWeekStrings;
    private final String[] mDayOfMonthStrings;
    private int mAbbrevDayStrings;
    private boolean mShowTimes;
    protected boolean mFadePastEvents;
    private int mDayNumber;
    private int mDragAndDropMode;
    private int mDraggedEventIndex;
    private ArrayList mMultiSelectionSelectedItems;
    private OnDaysChangedListener mOnDaysChangedListener;
    private long mStartDay;
    private CustomTypefaceSpan mTypefaceSpanLocation;
    private CustomTypefaceSpan mTypefaceSpanTime;
    private boolean mDragActive;
    private boolean mRightToLeftLayout;
    private boolean mMultiSelectionMode;
    private boolean mDrawEmoticon;
    /** Size of the emoticon drawn on events */
    private int mEmoticonSize;
    private float mTriangleWidth;
    private float mTriangleHeight;
    private float mTimeTextWidth;
    /** If the width changes by no more than this tolerance, the static layout is not recreated */
    private float mStaticLayoutTolerance;
    private float mDaysTopPaddingLeft;
    private float mFlingMinDistanceX;
    private float mFlingMinVelocityX;
    private float mFastFlingMinDistanceX;
    private float mFastFlingMinVelocityX;

    private String mEventCreationDrawerEventId;
    private long mEventCreationDrawerEventMultiDayOriginalBegin;
    private float mHeightPerMinuteDefault;
    private BaseItem mEventCreationDrawerNewEvent;



    /**
     * The path is filled with the given color, then drawn again with the border paint. When
     * pointing down, the base is at y and the tip at y + mTriangleHeight.
     */
    private void drawTriangle(float x, float y, int color, Canvas canvas, boolean pointingDown) {
        mPathTriangle.reset();

        if (pointingDown) {
            mPathTriangle.moveTo(x, y);
            mPathTriangle.lineTo(x + mTriangleWidth, y);
            mPathTriangle.lineTo(x + (mTriangleWidth / 2), y + mTriangleHeight);

        } else {
            mPathTriangle.moveTo(x, y + mTriangleHeight);
            mPathTriangle.lineTo(x + mTriangleWidth, y + mTriangleHeight);
            mPathTriangle.lineTo(x + (mTriangleWidth / 2), y);
        }

        mPathTriangle.close();

        mPaintTriangle.setColor(color);
        canvas.drawPath(mPathTriangle, mPaintTriangle);
        canvas.drawPath(mPathTriangle, mPaintTriangleBorder);
    }

    /**
     * Past items fade only when mFadePastEvents is set. Cancelled Events always fade.
     */
    private boolean fadeEvent(BaseItem event) {
        return (mFadePastEvents && EventUtil.eventIsInPast(event, mContext)) || event instanceof Event && ((Event) event).getEventCancelled();
    }



    /** Copies the column of an earlier instance of the same multi-day event to the clone and sets its max columns */
    private void computeMultiDayDuplicateColumn(BaseItem cloneEvent, int column, int i) {
        String itemId = cloneEvent.getItemId();
        // Walks backwards over the entries before index i only. The first entry with the same item
        // id, the same multi-day original begin and non-zero max columns supplies the column, and
        // the column argument is stored as max columns. If nothing matches, the clone is left
        // unchanged.
        while (--i >= 0) {
            BaseItem event = (BaseItem) mEventList.get(i);
            if (event.getItemId() != null && event.getItemId().equals(itemId)) {
                if (event.getMultiDayOriginalBegin() == cloneEvent.getMultiDayOriginalBegin() && event.getMaxColumns() != 0) {
                    cloneEvent.setColumn(event.getColumn());
                    cloneEvent.setMaxColumns(column);
                    break;
                }
            }
        }
    }

    /**
     * An all-day end day is inclusive. From day 10 to 12, a timed event gives 2 and an all-day
     * event gives 3.
     */
    private int getDaysForEvent(BaseItem event) {
        if (!event.isAllDay()) {
            return event.getEndDay() - event.getStartDay();

        } else {
            return event.getEndDay() - event.getStartDay() + 1;
        }
    }

    // Build the spannable string that contains the event's time, title, and location
    private SpannableStringBuilder buildEventString(BaseItem event, boolean addTime, boolean isAllDayEvent, boolean drag) {

        SpannableStringBuilder sb = new SpannableStringBuilder();

        if (mRightToLeftLayout) {
            // When the layout is right-to-left, the text starts with a right-to-left mark.
            sb.append('\u200F'); // right-to-left text marker character U+200F
        }

        // Add time if necessary
        if (addTime && event.getItemId() != null && !event.getItemId().equals("-42")) {
            int startMinute;
            if (drag && mDragActive) {
                // During an active drag, the time follows the drag position. For example, hour 9.5
                // gives minute 570.
                startMinute = Math.round(mDraggedEventCurrentHour * 60);
            } else {
                startMinute = event.getStartMinute();
            }

            // Multi-day duplicates always show minute 0 as their start time.
            if (event.isMultiDayDuplicate()) {
                startMinute = 0;
            }

            // In 12-hour mode, whole hours use the hours-only format. For example, 540 uses
            // hours-only and 570 uses hours and minutes.
            sb.append(SharedDateTimeUtil.getTimeAsText(startMinute, mCalendar, !mTimeFormat24Hours && startMinute % 60 == 0 ? mDateFormatOnlyHours : mDateFormatHoursMinutes, !mTimeFormat24Hours));
            sb.setSpan(mTypefaceSpanTime, 0, sb.length(), 0);
            // ... add a space to make the differentiation between the time and the event name easier
            sb.append(' ');
        }

        // Append the event title or no title
        String string = event.getEventTitleOrNoTitle(mContext);
        if (string != null) {
            sb.append(string.trim());
        }

        // Add the location
        string = event.getLocation();
        if (string != null && string.length() > 0) {
            // If we're not an all-day event, make sure to separate the event title from the Location by appending a newline
            if (!isAllDayEvent) {
                sb.append('\n');
                // Otherwise separate the event title and location with ", "
            } else {
                sb.append(", ");
            }
            sb.append(string.trim());
            // The span starts at the trimmed location's length from the end, so it covers only the
            // location.
            sb.setSpan(mTypefaceSpanLocation, sb.length() - string.trim().length(), sb.length(), 0);
        }
        return sb;
    }

    // Returns a cached StaticLayout for the given event, creating it if needed
    private StaticLayout getAllDayEventLayout(StaticLayout[] layouts, int i, BaseItem event, TextPaint paint, Rect rect) {
        // An index outside the cache returns null instead of throwing. mLayouts has mEventListSize
        // + 1 slots.
        if (layouts == null || i < 0 || i >= layouts.length) {
            return null;
        }

        final StaticLayout eventLayout = layouts[i];
        // A cached layout is reused while the rect width stays within mStaticLayoutTolerance of
        // the width it was built for.
        if (eventLayout != null && Math.abs(rect.width() - eventLayout.getWidth()) <= mStaticLayoutTolerance) {
            return eventLayout;
        }

        // Flags to add the time
        boolean isAllDayEvent = true;
        boolean addTime = false;
        boolean drag = false;

        SpannableStringBuilder sb = buildEventString(event, addTime, isAllDayEvent, drag);
        StaticLayout newEventLayout = null;
        try {
            // If the constructor throws IllegalArgumentException, null is stored. A null slot is
            // rebuilt on the next call, so a failed layout is retried rather than kept.
            newEventLayout = new StaticLayout(sb, 0, sb.length(), paint, (int) rect.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, -3.0f, true, null, rect.width());

        } catch (IllegalArgumentException ignored) {
        }

        layouts[i] = newEventLayout;

        return newEventLayout;
    }

    // Returns a cached StaticLayout for the given event, creating it if needed
    private StaticLayout getEventLayout(StaticLayout[] layouts, int i, BaseItem event, TextPaint paint, Rect rect, float timeTextWidthModified, boolean allDayEventAlwaysTimeText, boolean drag, float drawTimeAndTitleWidth, String eventCreationDrawerEventTitleOrNoTitleOrEmoticon) {
        if (layouts == null || i < 0 || i >= layouts.length) {
            return null;
        }

        // Emoticon space is reserved only when the last argument is non-null. Passing null builds
        // the layout with the full rect width.
        boolean addSpaceForEmoticon = eventCreationDrawerEventTitleOrNoTitleOrEmoticon != null;

        float emoticonWidth;
        if (addSpaceForEmoticon) {
            emoticonWidth = mEmoticonSize;

        } else {
            emoticonWidth = 0;
        }

        // Items other than events only keep the emoticon space if mRect is wide enough
        if (emoticonWidth > 0 && !(event instanceof Event) && mRect.width() < drawTimeAndTitleWidth) {
            emoticonWidth = 0;
        }

        StaticLayout eventLayout = layouts[i];
        // Rebuild when there is no cached layout, or the usable width (rect width minus emoticon
        // space) differs from the cached width by more than mStaticLayoutTolerance. Also rebuild
        // for the dragged event when its label changed or mode 2 is active.
        if (eventLayout == null || Math.abs((rect.width() - emoticonWidth) - eventLayout.getWidth()) > mStaticLayoutTolerance || (drag && (mDraggedEventNewStaticLayoutNeeded || mDragAndDropMode == 2))) {

            // Flags to add the time
            boolean addTime = false;
            if (!(event instanceof Event) && !(event instanceof Birthday)) {
                // The time is added only when mShowTimes is set and it fits. When
                // allDayEventAlwaysTimeText is set, the width must hold the time text plus
                // drawTimeAndTitleWidth, plus mEmoticonSize for a Task that has an emoticon.
                if (mShowTimes && (!allDayEventAlwaysTimeText && timeTextWidthModified >= mTimeTextWidth || (mDrawEmoticon && ((Task) event).getEmoticon() != null ? allDayEventAlwaysTimeText && timeTextWidthModified >= mTimeTextWidth + drawTimeAndTitleWidth + mEmoticonSize : allDayEventAlwaysTimeText && timeTextWidthModified >= mTimeTextWidth + drawTimeAndTitleWidth))) {
                    addTime = true;
                }
            } else {
                if (mShowTimes && (!allDayEventAlwaysTimeText && timeTextWidthModified >= mTimeTextWidth || allDayEventAlwaysTimeText && timeTextWidthModified >= mTimeTextWidth + drawTimeAndTitleWidth)) {
                    addTime = true;
                }
            }


            SpannableStringBuilder sb = buildEventString(event, addTime, allDayEventAlwaysTimeText, drag);
            StaticLayout newEventLayout = null;
            try {
                newEventLayout = new StaticLayout(sb, 0, sb.length(), paint, (int) (rect.width() - emoticonWidth), Layout.Alignment.ALIGN_NORMAL, 1.0f, -3.0f, true, null, rect.width());

            } catch (IllegalArgumentException ignored) {
            }

            // In drag-and-drop mode 2, the dragged event's layout is never cached, so it is
            // rebuilt on every call while dragging.
            if (mDragAndDropMode != 2 || !drag) {
                layouts[i] = newEventLayout;
            }

            if (drag) {
                // Clear the flag once the dragged layout has been rebuilt, so the next frame can
                // reuse it until the hour changes again.
                mDraggedEventNewStaticLayoutNeeded = false;
            }
            eventLayout = newEventLayout;
        }

        // Not enough room for the emoticon: build the layout without it
        if (event instanceof Event && eventLayout != null && emoticonWidth > 0
                && (eventLayout.getLineCount() == 1 || !(mRect.width() >= mEmoticonSize + mTimeTextWidth))
                && (eventLayout.getLineCount() != 1 && !allDayEventAlwaysTimeText || !(mRect.width() >= mEmoticonSize + drawTimeAndTitleWidth))) {
            return getEventLayout(layouts, i, event, paint, rect, timeTextWidthModified, allDayEventAlwaysTimeText, drag, drawTimeAndTitleWidth, null);
        }

        return eventLayout;
    }



    private String getDayString(int day, int dayNumber) {
        if (mAbbrevDayStrings != -1) {
            // day is a Calendar weekday from 1 to 7, and dayNumber is 1-based. When
            // mAbbrevDayStrings is -1, only the day of month is shown.
            return mDayOfWeekStrings[day - 1] + mDayOfMonthStrings[dayNumber - 1];

        } else {
            return mDayOfMonthStrings[dayNumber - 1];
        }
    }

    private float getWidthOfDayString(int abbrevDayString, int mostVariableWeekDay) {
        String dayStringMostVariable;
        if (abbrevDayString == -1) {
            // "88" is measured as a two-digit day, and padding is added on both sides.
            dayStringMostVariable = "88";

        } else {
            dayStringMostVariable = DateUtils.getDayOfWeekString(mostVariableWeekDay, abbrevDayString) + " 88";
        }
        mPaintTimeAndDaysBold.getTextBounds(dayStringMostVariable, 0, dayStringMostVariable.length(), mBounds);

        return mDaysTopPaddingLeft * 2 + mBounds.width();
    }

    /** Returns the weekday constant from {@link java.util.Calendar} */
    private int getLongestWeekDay() {
        // Measured with the regular paint using long names. Returns 0 if every name measures zero
        // width.
        int biggestWidth = 0;
        int mostVariableWeekDay = 0;
        for (int weekDayConstant = 1; weekDayConstant <= 7; weekDayConstant++) {
            String dayStringMostVariable = DateUtils.getDayOfWeekString(weekDayConstant, DateUtils.LENGTH_LONG);
            mPaintTimeAndDays.getTextBounds(dayStringMostVariable, 0, dayStringMostVariable.length(), mBounds);

            if (mBounds.width() > biggestWidth) {
                biggestWidth = mBounds.width();
                mostVariableWeekDay = weekDayConstant;
            }
        }
        return mostVariableWeekDay;
    }

    private void setFlingMinDistanceX(int dayNumber) {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mFlingMinDistanceX = getResources().getDimension(R.dimen.week_fling_min_distance_x);

        float fastFlingMinDistanceX;
        if (wm != null) {
            // Fast flings need 75% of the display width. For example, 1080 px gives 810. 768 is
            // used when no WindowManager is available.
            fastFlingMinDistanceX = wm.getDefaultDisplay().getWidth() * 0.75f;

        } else {
            fastFlingMinDistanceX = 768;
        }

        mFastFlingMinDistanceX = fastFlingMinDistanceX;

        // Lower thresholds for the one day view
        if (dayNumber == 1) {
            mFlingMinDistanceX = mFlingMinDistanceX / 2;
            mFastFlingMinDistanceX = mFastFlingMinDistanceX / 1.2f;
        }

        // Velocity thresholds scale with distance. For example, a distance of 100 requires a
        // velocity of 700.
        mFlingMinVelocityX = 7 * mFlingMinDistanceX;
        mFastFlingMinVelocityX = 10 * mFastFlingMinDistanceX;
    }

    public void setDayNumber(int dayNumber) {
        // The header and fling thresholds change only when crossing between one day and several
        // days.
        if (mDayNumber == 1 && dayNumber > 1) {
            addHeader();
            setFlingMinDistanceX(dayNumber);

        } else if (mDayNumber > 1 && dayNumber == 1) {
            removerHeader();
            setFlingMinDistanceX(dayNumber);
        }

        mDayNumber = dayNumber;
        dayNumberChanged();

        // The reported end is the start of the last shown day. For example, 7 days from a Monday
        // ends on the following Sunday.
        mCalendar.setTimeInMillis(mStartDay);
        mCalendar.add(Calendar.DAY_OF_YEAR, mDayNumber - 1);
        if (mOnDaysChangedListener != null) {
            mOnDaysChangedListener.onDaysChanged(mStartDay, mCalendar.getTimeInMillis());
        }

        // Update emoticons on events
        updateEmoticons(mDayNumber, dayNumber);

        computeShowColorizedDays();
        computeEventPositions();

        invalidate();
    }



    private void eventsChanged() {
        mLayouts = new StaticLayout[mEventListSize + 1];

        // Positions depend on the height per minute. While it is still 0, computation is deferred
        // by setting mComputePositions.
        if (mHeightPerMinuteDefault == 0) {
            mComputePositions = true;

        } else {
            computeEventPositions();
        }
        computeMaxColumnAllDayEvents();

        // The list was replaced, so the dragged event's index is looked up again.
        if (mDragAndDropMode != 0 && mDraggedEvent != null) {
            mDraggedEventIndex = getDraggedEventIndex();
        }
    }


    // Replaces the stored selected items with their current counterparts from mEventList
    private void restoreMultiSelectionSelectedItems() {
        // Each stored selection is swapped for the first matching non-duplicate item in the new
        // list. Recurring Events match on original begin and begin before modifications. Change
        // exceptions match on original id and original instance time. Other items match on item id
        // alone.
        if (mMultiSelectionSelectedItems != null && mMultiSelectionSelectedItems.size() > 0) {
            for (int i = 0; i < mMultiSelectionSelectedItems.size(); i++) {
                for (BaseItem event : ((List<BaseItem>) mEventList)) {

                    if (event.isMultiDayDuplicate()) {
                        continue;
                    }

                    BaseItem selectedItem = (BaseItem) mMultiSelectionSelectedItems.get(i);

                    if (!(event.getItemId().equals(selectedItem.getItemId())) || (selectedItem.getRrule() != null && selectedItem instanceof Event)) {

                        if (selectedItem.getRrule() == null) {
                            continue;
                        }

                        if (event.getRrule() != null) { // Get all instances of the stored selected items
                            if (!event.getItemId().equals(selectedItem.getItemId()) || !(selectedItem instanceof Event) || selectedItem.getMultiDayOriginalBegin() != event.getMultiDayOriginalBegin()) {
                                continue;
                            }

                            if (((Event) selectedItem).getBeginBeforeModifications() != event.getBegin()) {
                                continue;
                            }
                            mMultiSelectionSelectedItems.set(i, event);
                        } else { // Check if there's still a change exception in mEventList for the stored selected items
                            if (!(event instanceof Event)) {
                                continue;
                            }

                            if (!(selectedItem instanceof Event)) {
                                continue;
                            }

                            Event eventConv = (Event) event;

                            if (eventConv.getOriginalId() == null) {
                                continue;
                            }

                            if (!(eventConv.getOriginalId().equals(selectedItem.getItemId()))) {
                                continue;
                            }

                            long originalBegin = ((Event) selectedItem).getBeginBeforeModifications();

                            if (eventConv.getOriginalInstanceTime() != originalBegin) {
                                continue;
                            }
                            mMultiSelectionSelectedItems.set(i, event);
                        }
                        break;
                    }
                    // Same item id, and not a recurring Event: the new list entry replaces the
                    // stored one directly.
                    mMultiSelectionSelectedItems.set(i, event);
                    break;
                }
            }
        }
    }


    /**
     * Reapplies drag changes to a freshly loaded event list, so items moved by dragging keep their
     * new times and deletion marks.
     */
    private void restoreDraggedEvents() {
        if (mEventCreationDrawerNewEvent != null) {
            addEventCreationDrawerEventToList(false);
        }

        if (mEventList != null && mDraggedChangedEventList != null) {
            for (BaseItem event : ((List<BaseItem>) mDraggedChangedEventList)) {
                // True if mEventList holds an event with the same id
                boolean eventHasAlreadyItsCorrespondingRealEvent = false;
                for (int i = 0; i < mEventListSize; i++) {

                    String itemId = ((BaseItem) mEventList.get(i)).getItemId();
                    // A null id on either side never counts as a match.
                    if (!(itemId == null || event.getItemId() == null)) {
                        if (((BaseItem) mEventList.get(i)).getItemId().equals(event.getItemId())) {
                            eventHasAlreadyItsCorrespondingRealEvent = true;
                        }
                    }

                    // Apply the dragged changes to the matching instance in mEventList
                    if (EventUtil.eventsAreSameInstancesAndType((BaseItem) mEventList.get(i), event)) {
                        if (!((BaseItem) mEventList.get(i)).isAllDay()) {

                            // Mark "deleted flag" property
                            boolean wasMarkedForDeletion = ((BaseItem) mEventList.get(i)).isMarkedForDeletion() != event.isMarkedForDeletion();

                            changeEventTimes((BaseItem) mEventList.get(i), event, false);

                            // The deletion mark is spread to all instances only when it changed
                            // and the event spans more than its original start day.
                            if (wasMarkedForDeletion && event.getMultiDayOriginalStartDay() != event.getEndDay()) {
                                setMarkForDeletionFlagAllInstances(event, event.isMarkedForDeletion());
                            }

                        } else {
                            // All-day items shift every instance by the day difference. For
                            // example, original start day 100 against 98 in the list gives a delta
                            // of 2.
                            int dayDelta = event.getMultiDayOriginalStartDay() - ((BaseItem) mEventList.get(i)).getMultiDayOriginalStartDay();
                            updateAllInstances((BaseItem) mEventList.get(i), dayDelta, true);

                            if (event.isMarkedForDeletion()) {
                                setMarkForDeletionFlagAllInstances(((BaseItem) mEventList.get(i)), true);
                            }
                        }
                        break;
                    }
                }
                // The event is not in mEventList, so re-add it
                if (mDragAndDropMode == 2 && !eventHasAlreadyItsCorrespondingRealEvent) {
                    mEventList.add(event);
                    mEventListSize = mEventList.size();
                }
            }
        }

        if (mEventList == null || mDraggedEvent == null) {
            return;
        }

        for (int i = 0; i < mEventListSize; i++) {
            // Replace mDraggedEvent in mEventList
            if (((BaseItem) mEventList.get(i)).getItemId() != null && ((BaseItem) mEventList.get(i)).getItemId().equals(mDraggedEvent.getItemId()) && !((BaseItem) mEventList.get(i)).isMultiDayDuplicate()) {
                // For an Event, only the instance whose original begin equals the dragged event's
                // begin before modifications is replaced.
                if (mDraggedEvent instanceof Event && ((BaseItem) mEventList.get(i)).getMultiDayOriginalBegin() != ((Event) mDraggedEvent).getBeginBeforeModifications()) {
                    continue;
                }
                mEventList.set(i, mDraggedEvent);
            }
        }
    }

    private void changeEventTimes(BaseItem event, BaseItem clonedEvent, boolean clonedEventHasCheckboxes) {

        // When the clone has checkboxes, the start fields are kept. The end and the deletion mark
        // are always copied.
        if (!clonedEventHasCheckboxes) {
            event.setBegin(clonedEvent.getBegin());
            event.setStartDay(clonedEvent.getStartDay());
            event.setEndDay(clonedEvent.getEndDay());
            event.setStartMinute(clonedEvent.getStartMinute());
            event.setMultiDayOriginalStartDay(clonedEvent.getMultiDayOriginalStartDay());
            event.setMultiDayOriginalStartMinute(clonedEvent.getMultiDayOriginalStartMinute());
        }
        event.setEndMinute(clonedEvent.getEndMinute());
        event.setEnd(clonedEvent.getEnd());
        // Mark-for-deletion flag property
        event.setMarkedForDeletion(clonedEvent.isMarkedForDeletion());

        updateEventCreationDrawerEventValues(event, false, false);
    }

    // Copies the column and max columns of the matching event in mEventList to mEventCreationDrawerNewEvent and mDraggedEvent
    private void updateColumnsForEventCreationDrawerEvent() {
        for (BaseItem event : ((List<BaseItem>) mEventList)) {

            if (event.getItemId() == null || !event.getItemId().equals(mEventCreationDrawerEventId)) {
                continue;
            }

            if (event.getMultiDayOriginalBegin() == mEventCreationDrawerEventMultiDayOriginalBegin) {

                // Only change things if mDraggedEvent is the event creation drawer event
                if (mDraggedEvent.getItemId() != null && mDraggedEvent.getItemId().equals(mEventCreationDrawerEventId) && mDraggedEvent.getMultiDayOriginalBegin() == mEventCreationDrawerEventMultiDayOriginalBegin) {
                    mEventCreationDrawerNewEvent.setColumn(event.getColumn());
                    mEventCreationDrawerNewEvent.setMaxColumns(event.getMaxColumns());

                    mDraggedEvent.setColumn(event.getColumn());
                    mDraggedEvent.setMaxColumns(event.getMaxColumns());
                    break;
                }
            }
        }
    }


    public void setEvents(List<BaseItem> events) {
        this.mEventList = events;
        this.mEventListSize = events.size();

        // Restored and appended items can break the order, so the list is sorted again before
        // positions are computed.
        if (mDragAndDropMode != 0) {
            restoreDraggedEvents();
            EventUtil.sortEvents(mEventList);

            if (mEventCreationDrawerNewEvent != null && mEventList != null && mDraggedEvent != null) {
                updateColumnsForEventCreationDrawerEvent();
            }
        }
        if (mMultiSelectionMode) {
            restoreMultiSelectionSelectedItems();
        }

        eventsChanged();
        invalidate();
    }

    public void addBirthdays(List eventsBirthday) {
        if (eventsBirthday == null) {
            return;
        }

        // When no list exists yet, the passed list itself becomes mEventList, and later additions
        // go into it.
        if (mEventList == null) {
            mEventList = eventsBirthday;
        } else {
            mEventList.addAll(eventsBirthday);
        }

        EventUtil.sortEvents(mEventList);

        setEvents(mEventList);
    }

    public void addTasks(List tasks) {
        if (tasks == null) {
            return;
        }

        if (mEventList == null) {
            mEventList = tasks;

        } else {
            mEventList.addAll(tasks);
        }

        EventUtil.sortEvents(mEventList);

        setEvents(mEventList);
    }


    public void removeTasks() {
        if (mEventList == null) {
            return;
        }

        // Only all-day Tasks are removed. i is decremented after each removal so the element
        // shifted into that index is not skipped.
        for (int i = 0; i < mEventList.size(); i++) {
            if (mEventList.get(i) instanceof Task && ((BaseItem) mEventList.get(i)).isAllDay()) {
                mEventList.remove(i);
                i--;
            }
        }

        EventUtil.sortEvents(mEventList);

        setEvents(mEventList);
    }



    /**
     * endDay is the start day plus mDayNumber - 1 days.
     */
    public interface OnDaysChangedListener {
        void onDaysChanged(long startDay, long endDay);
    }
}
