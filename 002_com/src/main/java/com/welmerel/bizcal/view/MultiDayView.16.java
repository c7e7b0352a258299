package com.welmerel.bizcal.view;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.PopupMenu;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class MultiDayView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener, PopupMenu.OnMenuItemClickListener {

    protected int mEventListSize;

    protected float mHeightBarTop;
    private float mWidthPerDay;
    private int mDayNumber;
    private float mHeightPerHour;
    private float mHeightAllDayArea;
    protected Context mContext;
    private List mEventList;
    private int mIndexFirstVisibleEvent;

    // Gesture Handling
    private boolean mScrollActiveHorizontal = false;
    private long mStartDay;
    private float mTranslateY;
    private boolean mFastScroll = false;

    // Flinging
    private float mFlingMinDistanceX;
    private float mFastFlingMinDistanceX;
    private float mFastFlingMinVelocityX;
    private float mFlingMinDistanceY;
    private float mFlingMinVelocityX;
    private long mStartDayBeforeScroll;
    private int mJulianStartDay;
    private boolean mZoomActive = false;
    protected float mWidthBarLeft;
    private float mHeightPerMinute;
    private boolean mDoubleTappedToResetZoom = false;
    private boolean mDoubleTappedToChangeView = false;
    private int mDragAndDropMode;
    private int mResizeMode;
    private float mDraggedEventCurrentHour;
    private float mDragCurrentX;
    private float mDraggedEventLastHour;
    private float mDragCurrentY;
    private float mDraggedEventX;
    private float mDraggedEventY;
    private float mDragOffsetY;
    private float mDragVerticalAccuracy;
    private BaseItem mDraggedEvent;

    // Multi Selection and Drag&Drop
    private ActionModeDragAndDropListener mActionModeDragAndDropListener;
    private ActionModeMultiSelectionListener mActionModeMultiSelectionListener;
    private int mDraggedEventIndex;
    private int mDraggedEventLastJulianDay;
    private int mDraggedEventCurrentJulianDay;
    private boolean mMultiSelectionMode;
    private boolean mDragActive;
    private BaseItem mEventCreationDrawerNewEvent;
    private List mDraggedOriginalEventList;
    private List mDraggedChangedEventList;
    private BaseItem mPopupMenuItem;
    private long mEventCreationDrawerEventMultiDayOriginalBegin;
    private int mDragNewEventDefaultDurationMinutes;
    private boolean mDragAndDropDisableLongPress;
    private boolean mActionModeUndoAvailable;
    private boolean mActionModeDeleteAvailable;

    private boolean mDragAndDropResizeAndMoveCopiedEvent;
    private int mDragAndDropModeLongPressDefault;
    private OnSelectProFeatureListener mOnSelectProFeatureListener;
    private String mEventCreationDrawerEventId;

    private final Handler mHandler;
    private boolean mLongPressOnReadOnlyEvent;
    private boolean mRightToLeftLayout;
    private OnNewEventChangedListener mOnNewEventChangedListener;
    private int mColorActiveIndicator;
    private float mNewEventX;
    private float mNewEventY;

    private final Runnable mStartDragAndDropModeNewEventRunnable;

    private long mLastWeekChange;
    private ArrayList mMultiSelectionSelectedItems;

    private boolean mActionModeShowDateRange;
    private boolean mDragNewEventCreateByRelease;
    private boolean mDraggedEventShowHandles;

    /**
     * Restores a drag and drop session. The lists are copied, the creation-drawer event is
     * recovered, the dragged events are put back, and the listeners are notified.
     */
    public void restoreActionMode(ArrayList originalEvents, ArrayList changedEvents, int dragAndDropMode) {
        mDragAndDropMode = dragAndDropMode;

        mDraggedOriginalEventList = new ArrayList<>();
        // Both lists are always fresh copies, so null or empty input leaves an empty list rather
        // than null.
        if (originalEvents != null && originalEvents.size() > 0) {
            mDraggedOriginalEventList.addAll(originalEvents);

        }

        mDraggedChangedEventList = new ArrayList<>();
        if (changedEvents != null && changedEvents.size() > 0) {
            mDraggedChangedEventList.addAll(changedEvents);

        }

        mEventCreationDrawerNewEvent = getEventCreationDrawerNewEventFromChangedList();
        // Dragged events are put back into mEventList first, so the sort below also covers them.
        restoreDraggedEvents();
        if (mEventList != null) {
            EventUtil.sortEvents(mEventList);
        }

        if (mEventCreationDrawerNewEvent != null && mOnNewEventChangedListener != null) {
            mOnNewEventChangedListener.onNewEventChanged(mEventCreationDrawerNewEvent.getBegin(), mEventCreationDrawerNewEvent.getEnd(), mEventCreationDrawerNewEvent.isAllDay(), false, false);
        }

        // Undo is offered only when original events were restored. Delete always starts disabled.
        mActionModeUndoAvailable = mDraggedOriginalEventList.size() > 0;
        mActionModeDeleteAvailable = false;
        if (mActionModeDragAndDropListener != null) {
            mActionModeDragAndDropListener.onActionModeStarted();
            mActionModeDragAndDropListener.onActionIconStatusChanged(mActionModeDeleteAvailable, mActionModeUndoAvailable);
        }

        actionModeTitleChanged(1);

        mDraggedEventIndex = -1;
        invalidate();
    }

    /**
     * Restores multi selection mode. The selection list is replaced only when items are non-empty.
     */
    public void restoreMultiSelectionActionMode(BaseItem[] items) {
        mMultiSelectionMode = true;

        mActionModeShowDateRange = true;
        if (mActionModeMultiSelectionListener != null) {
            mActionModeMultiSelectionListener.onActionModeMultiSelectionStarted();

            if (items != null && items.length > 0) {
                mMultiSelectionSelectedItems = new ArrayList<>();
                Collections.addAll(mMultiSelectionSelectedItems, items);
            }

            mActionModeMultiSelectionListener.onActionModeMultiSelectionItemSelectionChanged(mMultiSelectionSelectedItems.size());
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Ignore long presses while double tap handling, zooming or multi selection is active
        if (mDoubleTappedToChangeView || mDoubleTappedToResetZoom || mZoomActive || mMultiSelectionMode) {
            return;
        }
        if (mPopupMenuItem != null) {
            return; // Ignore while a popup menu is open
        }
        mLongPressOnReadOnlyEvent = false;
        if (!mDragAndDropDisableLongPress) {
            if (ProUtil.isFeatureEnabled(null, mContext, 4)) {
                // A long press starts multi selection only when that is the configured default and
                // no move or resize drag mode (1 or 2) is active.
                if (mDragAndDropModeLongPressDefault == 4 &&
                        mDragAndDropMode != 1 &&
                        mDragAndDropMode != 2) {
                    mActionModeMultiSelectionListener.onActionModeMultiSelectionStarted();
                    selectMultiSelectionEvent(e);
                } else {
                    if (mDragAndDropMode == 2) {
                        mDragAndDropResizeAndMoveCopiedEvent = false;
                    }
                    // The second argument is true only when neither drag mode 1 nor 2 is already
                    // active.
                    selectDragAndDropEvent(e, mDragAndDropMode != 1 && mDragAndDropMode != 2, false, false);
                }
            } else if (mOnSelectProFeatureListener != null && getTouchedEvent(e, false) != null) {
                // Without the feature, a long press on an event only offers the upgrade. The
                // return also stops a new event from being started.
                if(!StoreUtil.hideNotActivatedProFeatures()) {
                    mOnSelectProFeatureListener.onSelectProFeature(4);
                }
                return;
            }
        }
        // Only start creating a new event if no other drag and drop mode is active
        // and the long press wasn't on a read only event
        if (mDragAndDropMode != 1 &&
                mDragAndDropMode != 2 &&
                !mDragActive && !mLongPressOnReadOnlyEvent && !mMultiSelectionMode) {
            startDragAndDropModeNewEvent(e.getX(), e.getY(), true, false);
        }
    }

    /**
     * Returns whether any event starting on julianDay is drawn as all-day. The search starts from
     * the first visible event.
     */
    private boolean dayHasAllDayEvents(int julianDay) {
        int i;
        i = mIndexFirstVisibleEvent;
        // Start checking events beginning from the first visible one
        while (i < mEventListSize && ((BaseItem) mEventList.get(i)).getStartDay() < julianDay) {
            i++;
        }
        if (i < mEventListSize) {
            // If we have events that start in this julian day, run through the list for those events
            // and check if one of them is an all day event
            while (i < mEventListSize && ((BaseItem) mEventList.get(i)).getStartDay() == julianDay) {
                if (((BaseItem) mEventList.get(i)).drawAsAllDay()) {
                    return true;
                }
                i++;
            }
        }

        return false;
    }


    /**
     * Defers new-event creation, which lets a following gesture cancel it.
     */
    private void startDragAndDropModeNewEventLater(MotionEvent e) {
        mNewEventX = e.getX();
        mNewEventY = e.getY();
        // Creation is deferred by 130 ms. The touch position is saved because the runnable has no
        // MotionEvent.
        mHandler.postDelayed(mStartDragAndDropModeNewEventRunnable, 130L);
    }

    /**
     * Starts or continues dragging a placeholder new event at the touched day and time. Without a
     * long click, nothing is created on a day that already has all-day events.
     */
    private void startDragAndDropModeNewEvent(float touchX, float touchY, boolean longClick, boolean alreadyDraggingNewEvent) {
        // A new event is all-day only when the touch is in the all-day strip. While a new event is
        // already being dragged, it also has to be all-day already, so dragging never switches the
        // type.
        boolean allDay = (touchY <= mHeightBarTop + mHeightAllDayArea) && (!alreadyDraggingNewEvent || mDraggedEvent.isAllDay());
        int julianDayTouched;

        if (mRightToLeftLayout) {
            // In right-to-left layouts, columns count from the right edge and there is no left bar
            // to subtract. With 7 days, a touch in the rightmost column (floor 0) maps to day 6.
            julianDayTouched = mDayNumber - (int) Math.floor((touchX) / mWidthPerDay) - 1;
        } else {
            julianDayTouched = (int) Math.floor((touchX - mWidthBarLeft) / mWidthPerDay);
        }
        mDraggedEventCurrentJulianDay = mJulianStartDay + julianDayTouched;

        // Without a long click, no new all day event is placed on a day that already has all day events
        if (allDay && !longClick && !alreadyDraggingNewEvent) {
            if (dayHasAllDayEvents(mDraggedEventCurrentJulianDay)) {
                return;
            }
        }

        recalculateDragAndDropAccuracy();

        mDragAndDropMode = 3;
        mDragNewEventCreateByRelease = longClick;
        // deltaY stays 0 for a fresh event, so the offset below is used unchanged.
        float deltaY = 0;
        if (!alreadyDraggingNewEvent) {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        } else {
            deltaY = touchY - mDragCurrentY;
        }
        mDragActive = true;
        mDraggedEventShowHandles = false;
        mDragCurrentX = touchX;
        mDragCurrentY = touchY;
        // The column index is mirrored the same way as the touch mapping, so the event is drawn in
        // the touched day. The +1 keeps it one pixel inside the column edge.
        mDraggedEventX = (mRightToLeftLayout ? mDayNumber - (mDraggedEventCurrentJulianDay - mJulianStartDay) - 1 : (mDraggedEventCurrentJulianDay - mJulianStartDay)) * mWidthPerDay + (mRightToLeftLayout ? 0 : mWidthBarLeft) + 1;

        mDraggedEventLastJulianDay = mDraggedEventCurrentJulianDay;

        if (alreadyDraggingNewEvent) {
            // Offset doesn't change if we change the direction of dragging and so on
            mDragOffsetY = mDragOffsetY + deltaY;
        } else {
            // Half the default duration puts the finger at the event's middle. A 60 minute default
            // gives an offset of 30 minutes' worth of height.
            mDragOffsetY = (float) mDragNewEventDefaultDurationMinutes / 2 * mHeightPerMinute;
        }

        // The raw finger-minus-offset Y is stored only to compute the hour. The snapped hour
        // replaces it below.
        mDraggedEventCurrentHour = getTouchedTime(mDraggedEventY = mDragCurrentY - mDragOffsetY, true, mDragVerticalAccuracy, false, false);
        mDraggedEventCurrentHour = Math.max(mDraggedEventCurrentHour, 0);
        // The start is clamped so the default duration still ends by midnight. With 60 minutes the
        // latest start is 23.0.
        mDraggedEventCurrentHour = Math.min(mDraggedEventCurrentHour, (24 * 60 - mDragNewEventDefaultDurationMinutes) / (float) 60);
        mDraggedEventLastHour = mDraggedEventCurrentHour; // Use drag start time as the last hour

        mDraggedEventY = mHeightBarTop + mHeightAllDayArea + (mHeightPerHour * mDraggedEventCurrentHour) - mTranslateY;

        mDraggedEvent = getNewEventToDrag(mDraggedEventCurrentJulianDay, mDraggedEventCurrentHour, mDragNewEventDefaultDurationMinutes, allDay, EventUtil.getNewEventCalendarColor(mContext, mColorActiveIndicator));
        // mDraggedEventIndex is set after the item exists so that drawing finds both.
        mDraggedEventIndex = mEventListSize; // Must be an index outside the range of the event list. This way it doesn't matter where in the list we place it
        invalidate();
    }

    private BaseItem getNewEventToDrag(int julianDayStart, float hour, int durationMinutes, boolean allDay, int color) {
        // Fractional hours are rounded to whole minutes, for example 9.5 becomes 570.
        int minute = Math.round(hour * 60);

        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(mStartDay);
        SharedDateTimeUtil.setToMidnight(calendarStart);
        // The day is offset from the midnight of mStartDay. Calendar.add rolls over month and year
        // boundaries.
        calendarStart.add(Calendar.DAY_OF_YEAR, julianDayStart - mJulianStartDay);
        calendarStart.add(Calendar.MINUTE, minute);

        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeInMillis(calendarStart.getTimeInMillis());
        calendarEnd.add(Calendar.MINUTE, durationMinutes);

        return getNewEventToDrag(calendarStart, calendarEnd, julianDayStart, minute, allDay, color, null, false, false, false);
    }

    private BaseItem getNewEventToDrag(Calendar cStart, Calendar cEnd, boolean allDay, int color,
                                    String textReplacement, boolean isTask, boolean showTimezoneAbbreviation) {

        // The julian day and start minute come from cStart itself. These events are always marked
        // as event-creation-drawer events.
        return getNewEventToDrag(cStart, cEnd, SharedDateTimeUtil.getJulianDay(cStart), cStart.get(Calendar.HOUR_OF_DAY) * 60 + cStart.get(Calendar.MINUTE), allDay, color, textReplacement, true, isTask, showTimezoneAbbreviation);
    }

    /**
     * Builds the placeholder item for a new event or task. Drawer events keep the drawer id and
     * title and get fake times. Others get a fixed id and a "+ " title.
     */
    private BaseItem getNewEventToDrag(Calendar cStart, Calendar cEnd, int julianDayStart, int startMinutes, boolean allDay,
                                    int color, String textReplacement, boolean eventCreationDrawerEvent, boolean isTask, boolean showTimezoneAbbreviation) {
        int startTime, endTime, startJulianDay, endJulianDay;
        BaseItem newEvent;

        if (isTask) {
            newEvent = new Task();
        } else {
            newEvent = new Event();
        }

        if (eventCreationDrawerEvent) {
            newEvent.setItemId(mEventCreationDrawerEventId);
            if (textReplacement == null || textReplacement.length() == 0) {
                newEvent.setTitle(mContext.getString(isTask ? R.string.new_task : R.string.new_event));
            } else {
                newEvent.setTitle(textReplacement);
            }
            if (showTimezoneAbbreviation) {
                newEvent.setTitle(newEvent.getTitle().concat(" (" + cStart.getTimeZone().getDisplayName(true, TimeZone.SHORT) + ")"));
            }
        } else {
            newEvent.setItemId("-42");
            newEvent.setTitle("+ " + mContext.getString(isTask ? R.string.new_task : R.string.new_event));
        }

        startJulianDay = julianDayStart;
        endJulianDay = SharedDateTimeUtil.getJulianDay(cEnd);
        startTime = startMinutes;
        // An event ending at midnight gets end minute 0 with the following julian day as its end
        // day.
        endTime = cEnd.get(Calendar.HOUR_OF_DAY)  * 60 + cEnd.get(Calendar.MINUTE);

        newEvent.setStartDay(startJulianDay);
        newEvent.setEndDay(endJulianDay);
        newEvent.setMultiDayOriginalStartDay(startJulianDay);
        newEvent.setStartMinute(startTime);

        newEvent.setMultiDayOriginalStartMinute(startTime);
        newEvent.setEndMinute(endTime);
        newEvent.setBegin(cStart.getTimeInMillis());

        if (eventCreationDrawerEvent) {
            newEvent.setMultiDayOriginalBegin(mEventCreationDrawerEventMultiDayOriginalBegin);
            // Fake times are the start and end times shifted from the calendars' time zone into the default time zone
            long tStart = cStart.getTimeInMillis();
            // Fake times keep the wall-clock time of the calendar's zone but express it in the
            // default zone. For example, with the calendar in UTC and the device at UTC+2, 10:00
            // UTC becomes 08:00 UTC, which the default zone shows as 10:00.
            long tStartFake = tStart - (TimeZone.getDefault().getOffset(tStart) - cStart.getTimeZone().getOffset(tStart));

            long tEnd = cEnd.getTimeInMillis();
            long tEndFake = tEnd - (TimeZone.getDefault().getOffset(tEnd) - cEnd.getTimeZone().getOffset(tEnd));

            newEvent.setFakeBegin(tStartFake);
            newEvent.setFakeEnd(tEndFake);

            newEvent.setFakeTimes(true);
            newEvent.setTimeZone(newEvent.isAllDay() ? "UTC" : TimeZone.getDefault().getID());
        } else {
            newEvent.setMultiDayOriginalBegin(cStart.getTimeInMillis());
        }
        newEvent.setEnd(cEnd.getTimeInMillis());

        newEvent.setAllDay(allDay);
        newEvent.setMultiDayDuplicate(false);
        newEvent.setMarkedForDeletion(false);
        newEvent.setCanModify(true);
        newEvent.setColor(color, !ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(mContext)));
        newEvent.setColumn(0);
        newEvent.setMaxColumns(1);

        return newEvent;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // No fling while dragging, resizing or zooming, so those gestures are not interrupted.
        if (mDragActive || mResizeMode != 0 || mZoomActive) {
            return false;
        }

        // End drawing a new event before flinging
        if (mDragAndDropMode == 3) {
            // The new-event drag is finished first so it doesn't stay half placed while the days
            // move.
            endNewEventDrag();
        }

        mDoubleTappedToResetZoom = false;
        mDoubleTappedToChangeView = false;
        resetMarkedAreasAndEvents();
        // The paging base is captured only if no horizontal scroll is in progress. A fling ending
        // a drag-scroll therefore pages from where the scroll began.
        if (!mScrollActiveHorizontal) {
            mStartDayBeforeScroll = mStartDay;
        }

        // Ties go to horizontal handling.
        float distanceX = Math.abs(e1.getX() - e2.getX());
        float distanceY = Math.abs(e1.getY() - e2.getY());
        if (distanceX >= distanceY) {
            if (!allowHorizontalScrolling()) {
                // When horizontal paging is not allowed, the parent is allowed to intercept again
                // so it can handle the gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
            if (distanceX > mFastFlingMinDistanceX && Math.abs(velocityX) > mFastFlingMinVelocityX) {
                mFastScroll = true;
                initFreeFling(velocityX);
                return true;
            } else {
                int direction = 0;
                if (distanceX > mFlingMinDistanceX && Math.abs(velocityX) > mFlingMinVelocityX) {
                    // Swipe to left results in negative velocity
                    if (mRightToLeftLayout) {
                        // Paging moves by a whole page of mDayNumber days. The sign is inverted
                        // for right-to-left layouts.
                        direction = velocityX > 0 ? mDayNumber : -mDayNumber;
                    } else {
                        direction = velocityX > 0 ? -mDayNumber : mDayNumber;
                    }
                }

                if (direction == 0) {
                    return false;
                }

                Calendar newDate = Calendar.getInstance();
                newDate.setTimeInMillis(mStartDayBeforeScroll);

                // Within 100 ms of the last change the date is left as is, but the scroll below
                // still runs.
                if (System.currentTimeMillis() - mLastWeekChange > 100L) { // Only change the days if the last change is more than 100 ms ago
                    newDate.add(Calendar.DAY_OF_YEAR, direction);
                }

                // Use at least three times the minimum fling velocity
                if(Math.abs(velocityX) < mFlingMinVelocityX * 3) {
                    if(velocityX> 0) {
                        velocityX = mFlingMinVelocityX * 3;
                    } else {
                        velocityX = -mFlingMinVelocityX *3;
                    }
                }
                scrollToDay(newDate, velocityX);
            }
            return true;
        } else if (distanceY > mFlingMinDistanceY) {
            initVerticalFling(velocityY);
        }
        return false;
    }

    public interface OnNewEventChangedListener {
        void onNewEventChanged(long start, long end, boolean allDay, boolean calendarColor, boolean isTask);
    }

    public interface ActionModeDragAndDropListener {
        void onActionModeStarted();
        void onActionModeTitleChanged(String title);
        void onActionModeSubtitleChanged(boolean showDate, int startTimeStart, int startTimeEnd, long startDate, int durationMinutes, boolean negativeDuration);
        void onActionModeFinished(List originalEvents, List changedEvents, List changedEventListForUndo, int dragAndDropMode);
        void onActionIconStatusChanged(boolean deleteIconEnabled, boolean undoIconEnabled);
    }

    public interface ActionModeMultiSelectionListener {
        void onActionModeMultiSelectionStarted();
        void onActionModeMultiSelectionItemSelectionChanged(int itemsSelected);
    }
}
