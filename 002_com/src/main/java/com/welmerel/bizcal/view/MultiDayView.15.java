package com.welmerel.bizcal.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.PopupMenu;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.SnackbarAndToastUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class MultiDayView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener, PopupMenu.OnMenuItemClickListener {

    private int mDragAndDropMode;
    private int mResizeMode;
    private List mEventList;
    protected int mEventListSize;
    private int mDraggedEventIndex;
    private ActionModeDragAndDropListener mActionModeDragAndDropListener;
    private float mDragOffsetY;
    private boolean mDraggedEventShowHandles;
    private List mDraggedOriginalEventList;
    private List mDraggedChangedEventList;
    private boolean mDragAndDropFastModeEnabled;
    private boolean mDragAndDropResizeAndMoveCopiedEvent;
    private BaseItem mDraggedEvent;
    private String mDraggedEventOriginalItemId;
    private int mDraggedOriginalStartMinute;
    private int mDraggedOriginalEndMinute;
    private boolean mDragAndDropCopyIncludesAttendees;
    private boolean mDragScrollerHorizontalRunning;
    private boolean mDragScrollerVerticalRunning;
    private boolean mDragActive;
    private float mDraggedEventCurrentHour;
    private float mDraggedEventLastHour;
    private float mDraggedEventX;
    private float mDraggedEventY;
    protected int mWidth;
    private float mDragCurrentX;
    private float mDragCurrentY;
    private boolean mLongPressOnReadOnlyEvent;
    private boolean mActionModeShowDateRange;
    protected float mHeightBarTop;
    private float mHeightAllDayArea;
    private boolean mActionModeDeleteAvailable;
    private boolean mActionModeUndoAvailable;
    private int mDraggedEventCurrentJulianDay;
    private int mDraggedEventLastJulianDay;
    private long mEventCreationDrawerEventEnd;
    private BaseItem mEventCreationDrawerNewEvent;
    private boolean mRightToLeftLayout;
    private boolean mEventCreationDrawerTaskWithoutDueDate;
    private String mEventCreationDrawerEventId;
    private String mEventCreationDrawerEventTimezone;
    protected Context mContext;
    private BaseActivity mActivity;
    private int mDragAndDropModeLongPressDefault;
    private int mDayNumber;
    private float mWidthPerDay;
    private int mJulianStartDay;
    protected float mWidthBarLeft;
    private long mEventCreationDrawerEventMultiDayOriginalBegin;

    private void selectDragAndDropEvent(MotionEvent event, boolean longPress, boolean keyListenerStarted, boolean clickOnEmptySpaceResetsSelection) {

        BaseItem touchedEvent = null;
        // Without a long press in normal mode, a key-listener touch may only continue dragging the
        // event that is already selected. Any other touch restores the index and offset saved
        // before the lookup and ends here.
        if (!mDragAndDropFastModeEnabled && !longPress && keyListenerStarted) {
            int old = mDraggedEventIndex;
            float oldOffset = mDragOffsetY;
            touchedEvent = getTouchedEvent(event, true);
            if (mDraggedEvent == null || !EventUtil.eventsAreSameInstancesAndType(touchedEvent, mDraggedEvent)) {
                mDraggedEventIndex = old;
                mDragOffsetY = oldOffset;
                mDragAndDropResizeAndMoveCopiedEvent = false;
                return;
            }
        } else {
            touchedEvent = getTouchedEvent(event, true);
            // Dragging is refused for read-only events. In move mode, it is also refused for
            // recurring Events that have no sync id and are not on a "LOCAL" or "com.htc.pcsc"
            // account. mLongPressOnReadOnlyEvent then stops the creation-drawer event from taking
            // over this touch below.
            if (touchedEvent != null && (!touchedEvent.isCanModify() ||
                    (touchedEvent instanceof Event && touchedEvent.getRrule() != null && !touchedEvent.getRrule().isEmpty() &&
                            ((Event) touchedEvent).getSyncId() == null && !touchedEvent.getAccountType().equals("LOCAL") &&
                            !touchedEvent.getAccountType().equals("com.htc.pcsc")
                            && (mDragAndDropMode == 1 ||
                            mDragAndDropMode == 0 && mDragAndDropModeLongPressDefault == 1)))) {
                if (mActivity != null)
                    SnackbarAndToastUtil.showExtendedSnackbar(mActivity, mActivity.getString(!touchedEvent.isCanModify() ? R.string.read_only_event_undragable
                            : R.string.series_must_be_synced), 0);
                touchedEvent = null;
                mDraggedEventIndex = -1;
                mLongPressOnReadOnlyEvent = true;
            }
        }

        if (mEventCreationDrawerNewEvent != null) {
            // A touch that misses all events but lands in the day columns selects the
            // creation-drawer event instead. The day columns lie right of the left bar, or left of
            // the mirrored bar in right-to-left layouts.
            if ((mDraggedEvent == null || mDraggedEvent.getItemId() == null || mDraggedEvent.getItemId().equals(mEventCreationDrawerEventId)) && touchedEvent == null && !mLongPressOnReadOnlyEvent &&
                    ((!mRightToLeftLayout && event.getX() > mWidthBarLeft)
                            || (mRightToLeftLayout && event.getX() < mWidth - mWidthBarLeft))) {
                boolean wasAllDay;
                touchedEvent = mEventCreationDrawerNewEvent;
                mEventCreationDrawerTaskWithoutDueDate = false;
                wasAllDay = touchedEvent.isAllDay();
                // The event becomes all-day when the touch lies within the top bar plus the
                // all-day area.
                touchedEvent.setAllDay(event.getY() <= mHeightBarTop + mHeightAllDayArea);

                // timed event spanning several days: leave it unchanged
                if (!touchedEvent.isAllDay() && !wasAllDay && touchedEvent.getMultiDayOriginalStartDay() != touchedEvent.getEndDay()) {
                    return;
                }
                if (wasAllDay != touchedEvent.isAllDay()) {
                    // A former all-day event with both times at 00:00 needs real times before it
                    // can be shown as timed.
                    if (!touchedEvent.isAllDay() && touchedEvent.getStartMinute() == 0 && touchedEvent.getEndMinute() == 0) {
                        setStartAndEndTimeForFormerAllDayEvent(touchedEvent);
                    }
                    if (touchedEvent.isAllDay()) { //allDay event times are always needed in local timezone
                        // The shift is the old zone's offset minus the device zone's offset at
                        // begin. For an event in UTC+2 shown on a UTC device, 7,200,000 ms is
                        // added to begin and end.
                        long begin = mEventCreationDrawerEventMultiDayOriginalBegin;
                        long end = mEventCreationDrawerEventEnd;
                        TimeZone tzOld = TimeZone.getTimeZone(mEventCreationDrawerEventTimezone);
                        TimeZone tzNew = TimeZone.getDefault();
                        long offset = (tzOld.getOffset(begin) - tzNew.getOffset(begin));
                        mEventCreationDrawerEventMultiDayOriginalBegin = begin + offset;
                        mEventCreationDrawerEventEnd = end + offset;
                        touchedEvent.setBegin(touchedEvent.getBegin() + offset);
                        touchedEvent.setEnd(touchedEvent.getEnd() + offset);
                    }
                    // The list entry is rebuilt only when the all-day state actually flipped.
                    addEventCreationDrawerEventToList(true);
                }
            }
        }

        // Without feature 4, while a creation-drawer event exists, only the item with id "-21" can
        // be selected.
        if (!ProUtil.isFeatureEnabled(null, mContext, 4) && mEventCreationDrawerNewEvent != null && touchedEvent != null && !touchedEvent.getItemId().equals("-21")) {
            touchedEvent = null;
            mDraggedEventIndex = -1;
        }

        // Copy mode rejects multi-day events, except one that ends exactly at midnight of the next
        // day. For example, start day 100, end day 101, end minute 0 is accepted.
        if ((mDragAndDropMode == 2 || longPress && mDragAndDropModeLongPressDefault == 2) && touchedEvent != null &&
                touchedEvent.getMultiDayOriginalStartDay() != touchedEvent.getEndDay() //touched event is a multi-day event
                && (touchedEvent.getMultiDayOriginalStartDay() != touchedEvent.getEndDay() - 1 || touchedEvent.getEndMinute() != 0)) { //not a multi-day event that ends on midnight
            touchedEvent = null;
            mDraggedEventIndex = -1;
            mLongPressOnReadOnlyEvent = true;
        }

        if (touchedEvent != null && !touchedEvent.getItemId().equals("-42")) {
            if (longPress) {
                if (mActionModeDragAndDropListener != null)
                    mActionModeDragAndDropListener.onActionModeStarted();
                if (mDragAndDropModeLongPressDefault == 1) {
                    startDragAndDropModeMove(true);
                } else if (mDragAndDropModeLongPressDefault == 2) {
                    startDragAndDropModeCopy(true);
                }
            }
            // Haptic feedback fires only when the selection changes or a fresh copy is about to be
            // made.
            if (mDraggedEvent == null || !EventUtil.eventsAreSameInstancesAndType(touchedEvent, mDraggedEvent) ||
                    mDragAndDropMode == 2 && !mDragAndDropResizeAndMoveCopiedEvent)
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            mDragActive = true;
            mDraggedEventShowHandles = false;
            // This snapshot is taken before any change and pushed onto the undo stack below.
            BaseItem oldEvent = touchedEvent.createPartialCopy();

            if (mDragAndDropMode == 2 && !mDragAndDropResizeAndMoveCopiedEvent) {
                // The copy gets a synthetic id one past the changed-list size; with 2 changed
                // entries it becomes "COPIEDEVENT3". Its undo snapshot carries the same id, so
                // undo targets the copy and not its source.
                mDraggedEvent = touchedEvent.cloneItem(mContext, mDragAndDropCopyIncludesAttendees, true, true);
                mDraggedEvent.setItemId("COPIEDEVENT" + (mDraggedChangedEventList.size() + 1));
                mDraggedEvent.setId(mDraggedEvent.getItemId());
                // Clearing the rrule makes the copy a single event.
                mDraggedEvent.setRrule(null); //suppress rrule
                oldEvent.setItemId(mDraggedEvent.getItemId());
                mDraggedEventOriginalItemId = touchedEvent.getItemId();
            } else {
                mDraggedEvent = touchedEvent;
                if (mEventCreationDrawerNewEvent != null && touchedEvent.getItemId() != null && mDraggedEvent.getItemId().equals(mEventCreationDrawerEventId)) {
                    updateEventCreationDrawerEventValues(touchedEvent, false, false);
                }
            }
            mDraggedOriginalEventList.add(oldEvent);
            mDraggedOriginalStartMinute = touchedEvent.getStartMinute();
            mDraggedOriginalEndMinute = touchedEvent.getEndMinute();
            mDragCurrentX = event.getX();
            mDragCurrentY = event.getY();
            int index = getDraggedEventJulianDay();
            mDraggedEventCurrentJulianDay = index;

            // The column index is counted from the right in right-to-left layouts. With 7 days,
            // 100 px per day and day offset 2, the result is 401 in RTL, or 251 in LTR with a 50
            // px left bar.
            mDraggedEventX = (mRightToLeftLayout
                    ? (mDayNumber - (index - mJulianStartDay) - 1) * mWidthPerDay
                    : (index - mJulianStartDay) * mWidthPerDay + mWidthBarLeft) + 1;
            mDraggedEventLastJulianDay = index;

            // Subtracting the touch offset inside the event gives the event's top edge.
            mDraggedEventY = mDragCurrentY - mDragOffsetY;
            mDraggedEventCurrentHour = getTouchedTime(mDraggedEventY, false, 0, true, false);
            mDraggedEventLastHour = mDraggedEventCurrentHour;
            mActionModeDeleteAvailable = true;
            actionIconStatusChanged();
            actionModeTitleChanged(0);
            // Timed multi-day events that do not end at midnight are selected, but the drag is
            // stopped at once.
            if (!mDraggedEvent.isAllDay() && mDraggedEvent.getMultiDayOriginalStartDay() != mDraggedEvent.getEndDay() &&
                    (mDraggedEvent.getMultiDayOriginalStartDay() != mDraggedEvent.getEndDay() - 1 || mDraggedEvent.getEndMinute() != 0)) {
                stopCurrentDragAndDropActivities();
            }
            invalidate();
        } else if (mDraggedEvent != null && clickOnEmptySpaceResetsSelection) {
            resetDraggedEvent();
        }
    }

    /**
     * Undo runs newest first. Entries with a null id and entries for the creation-drawer event are
     * also kept.
     */
    public void undoAll(int beginJulianDay, String eventCreationDrawerEventId) { //events starting on beginJulianDay are not undone
        BaseItem event;
        removeUnnecessaryUndoItems();
        if (mDraggedChangedEventList != null && mDraggedOriginalEventList.size() > 0) {
            for (int i = mDraggedOriginalEventList.size() - 1; i >= 0; i--) {
                event = (BaseItem) mDraggedOriginalEventList.get(i);
                if (event.getStartDay() != beginJulianDay && event.getItemId() != null && !event.getItemId().equals(eventCreationDrawerEventId))
                    undoOneEvent(event, true);
            }
        }
        // Sorting is done once here, because undoOneEvent skips its own sort when undoAll is true.
        EventUtil.sortEvents(mEventList);
    }

    /**
     * Returns true when an older undo entry, one at a lower index, has the same item id. Index 0
     * is never redundant.
     */
    private boolean itemRedundant(BaseItem event, int indexItemUnderTest) {
        if (indexItemUnderTest == 0) return false;
        for (int i = indexItemUnderTest - 1; i >= 0; i--)
            if (((BaseItem) mDraggedOriginalEventList.get(i)).getItemId().equals(event.getItemId()))
                return true;
        return false;
    }

    /**
     * Pops undo entries from the top while the matching listed event still equals its snapshot,
     * since those changes are no-ops. It stops at the first real change. It also stops at the
     * first entry of a copied event, whose removal would drop the copy's creation. Entries with no
     * matching listed event are kept.
     */
    private void removeUnnecessaryUndoItems() {
        if (mDraggedOriginalEventList == null || mDraggedOriginalEventList.size() == 0)
            return;
        for (int j = mDraggedOriginalEventList.size() - 1; j >= 0; j--) {
            for (int i = 0; i < mEventListSize; i++) {
                if (EventUtil.eventsAreSameInstancesAndType((BaseItem) mEventList.get(i), (BaseItem) mDraggedOriginalEventList.get(j))) {
                    if (!((BaseItem) mEventList.get(i)).partialCopyEquals((BaseItem) mDraggedOriginalEventList.get(j)) ||
                            (mDragAndDropMode == 2 && ((BaseItem) mDraggedOriginalEventList.get(j)).getItemId().startsWith("COPIEDEVENT") && !itemRedundant((BaseItem) mDraggedOriginalEventList.get(j), j)))
                        return;
                    mDraggedOriginalEventList.remove(j);
                    break;
                }
            }
        }
    }

    /**
     * Only the first listed instance matching the snapshot is restored. All-day events are moved
     * by the day difference across all instances.
     */
    private void undoOneEvent(BaseItem original, boolean undoAll) {
        for (BaseItem event : (List<BaseItem>) mEventList) {
            if (!EventUtil.eventsAreSameInstancesAndType(event, original)) continue;

            if (event.isAllDay()) {
                updateAllInstances(event, original.getMultiDayOriginalStartDay() - event.getMultiDayOriginalStartDay(), true);
            } else {
                changeEventTimes(event, original, false);
                // multi-day timed event: update its other instances too
                if (event.getMultiDayOriginalStartDay() != event.getEndDay())
                    updateAllInstances(event, 0, true);
            }
            // A single undo pops the top entry and prunes again. It then updates the changed list,
            // clears the selection, re-sorts and notifies.
            if (!undoAll) {
                mDraggedOriginalEventList.remove(mDraggedOriginalEventList.size() - 1);
                removeUnnecessaryUndoItems();
                if (!removeFromChangedEventListIfAppropriate(original))
                    updateChangedEventList(original, false);
                resetDraggedEvent();
                EventUtil.sortEvents(mEventList);
                eventsChanged();
            }
            break;
        }
    }

    public void executeUndo() {
        BaseItem original;
        // Pruning first keeps an undo from spending itself on an unchanged event.
        removeUnnecessaryUndoItems();
        if (mDraggedOriginalEventList != null && mDraggedOriginalEventList.size() > 0) {
            original = (BaseItem) mDraggedOriginalEventList.get(mDraggedOriginalEventList.size() - 1);
            undoOneEvent(original, false);
            invalidate();
        }
        // The undo icon is disabled once the stack is empty.
        if (mActionModeUndoAvailable && (mDraggedOriginalEventList == null || mDraggedOriginalEventList.size() == 0)) {
            mActionModeUndoAvailable = false;
            actionIconStatusChanged();
        }
    }

    private void actionIconStatusChanged() {
        if (mActionModeDragAndDropListener != null)
            mActionModeDragAndDropListener.onActionIconStatusChanged(mActionModeDeleteAvailable, mActionModeUndoAvailable);
    }

    /**
     * Mode 0 is used while an event is selected. Mode 1 shows the date-range hint with a zeroed
     * subtitle.
     */
    private void actionModeTitleChanged(int mode) {
        switch (mode) {
            case 0:
                if (mActionModeDragAndDropListener != null)
                    mActionModeDragAndDropListener.onActionModeTitleChanged(mContext.getString(mDragAndDropMode == 2 && mDraggedEvent != null && mDraggedEvent.getItemId().startsWith("COPIEDEVENT") ? R.string.drag_to_move_copy : R.string.drag_to_move));
                mActionModeShowDateRange = false;
                draggedEventTimeOrDateChanged(true);
                break;
            case 1:
                mActionModeShowDateRange = true;
                if (mActionModeDragAndDropListener != null) {
                    mActionModeDragAndDropListener.onActionModeTitleChanged(mContext.getString(getActionModeTitleRes()));
                    mActionModeDragAndDropListener.onActionModeSubtitleChanged(mActionModeShowDateRange, 0, 0, 0L, 0, true);
                }
                break;
        }
    }

    private int getActionModeTitleRes() {
        if (mDragAndDropMode == 2) {
            // Once a copy exists in the undo stack, the title invites making another copy.
            if (mDraggedOriginalEventList.size() > 0 && isCopiedEventInList(mDraggedOriginalEventList))
                return R.string.long_press_another_copy;
            return R.string.long_press_to_copy;
        }
        return R.string.tap_to_select;
    }

    private boolean isCopiedEventInList(List list) {
        for (BaseItem event : (List<BaseItem>) list) {
            if (event.getItemId().startsWith("COPIEDEVENT"))
                return true;
        }
        return false;
    }


    public void deleteDraggedEvent() {
        // Timed events can be deleted only while their handles are shown. All-day events need no
        // handles.
        if (mDraggedEvent == null || !mDraggedEventShowHandles && !mDraggedEvent.isAllDay())
            return;
        // Single-day timed events, and those ending at midnight of the next day, are flagged
        // alone. Everything else is flagged across all its instances.
        if (!mDraggedEvent.isAllDay() && (mDraggedEvent.getMultiDayOriginalStartDay() == mDraggedEvent.getEndDay() || mDraggedEvent.getMultiDayOriginalStartDay() == mDraggedEvent.getEndDay() - 1 && mDraggedEvent.getEndMinute() == 0)) {
            mDraggedEvent.setMarkedForDeletion(true);
        } else
            setMarkForDeletionFlagAllInstances(mDraggedEvent, true);

        updateChangedEventList(mDraggedEvent, true);

        mActionModeUndoAvailable = true;
        resetDraggedEvent();
        eventsChanged();
        invalidate();
    }

    private void stopCurrentDragAndDropActivities() {
        if (mDragScrollerHorizontalRunning)
            stopDragScrollerHorizontal();
        if (mDragScrollerVerticalRunning)
            stopDragScrollerVertical();
        if (mDragActive)
            dropDraggedEvent();
        if (mResizeMode != 0)
            endResizeMode();
        // Action icons are refreshed only in move mode (1) or copy mode (2).
        if (mDragAndDropMode == 1 || mDragAndDropMode == 2)
            actionIconStatusChanged();

    }

    public List<BaseItem> getDraggedOriginalEventList() {
        return mDraggedOriginalEventList;
    }

    public List<BaseItem> getEventList() {
        return mEventList;
    }

    public ArrayList<BaseItem> getDraggedChangedEventsAsArrayList() {
        ArrayList<BaseItem> draggedChangedEvents = new ArrayList<BaseItem>();
        // Returns null rather than an empty list when either list is null.
        if (mEventList == null || mDraggedOriginalEventList == null)
            return null;
        for (BaseItem event1 : (List<BaseItem>) mEventList) {
            String id = event1.getItemId();
            if (id == null) continue;
            for (BaseItem event2 : (List<BaseItem>) mDraggedOriginalEventList) {
                if (event2.getItemId() == null) continue;
                // An event counts as changed when an undo entry has the same id and the same
                // multi-day original begin. Each event is added at most once.
                if (id.equals(event2.getItemId()) && (event1.getMultiDayOriginalBegin() == event2.getMultiDayOriginalBegin())) {
                    // Creation-drawer and copied events are returned as the listed objects; all
                    // others as partial copies.
                    if (id.equals(mEventCreationDrawerEventId) || id.startsWith("COPIEDEVENT"))
                        draggedChangedEvents.add(event1);
                    else
                        draggedChangedEvents.add(event1.createPartialCopy());
                    break;
                }
            }
        }
        return draggedChangedEvents;
    }

    public int getDragAndDropMode() {
        return mDragAndDropMode;
    }

    // finds the event creation drawer's event in the changed event list
    private BaseItem getEventCreationDrawerNewEventFromChangedList() {
        // Returns null when the drawer event is not in the changed list.
        for (BaseItem event : (List<BaseItem>) mDraggedChangedEventList) {
            if (event.getItemId().equals(mEventCreationDrawerEventId))
                return event;
        }
        return null;
    }

    /**
     * Callbacks for the action mode that drag and drop drives.
     */
    public interface ActionModeDragAndDropListener {
        void onActionModeStarted();

        void onActionModeTitleChanged(String title);

        void onActionModeSubtitleChanged(boolean visible, int startTime, int endTime, long dateStart, int duration, boolean sequentiallyIndented);

        void onActionIconStatusChanged(boolean deleteAvailable, boolean undoAvailable);

        void onActionModeFinished(List originalEvents, List changedEvents, List deletedEvents, int scrollToPosition);
    }
}
