package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.content.res.AppCompatResources;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.SnackbarAndToastUtil;
import com.welmerel.bizcal.util.Util;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MultiDayView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener,
        ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener,
        PopupMenu.OnMenuItemClickListener {
    private boolean mFlingActiveHorizontal = false;
    private boolean mFlingActiveVertical = false;
    private boolean mScrollActiveHorizontal = false;
    private boolean mScrollActiveVertical = false;
    private boolean mZoomActive = false;
    private boolean mDoubleTappedToResetZoom = false;
    private boolean mDoubleTappedToChangeView = false;
    private BaseActivity mActivity;
    protected int mWidth;
    protected float mWidthBarLeft;
    protected float mHeightBarTop;
    protected int mEventListSize;
    private long mStartDayBeforeScroll;
    private List mDraggedOriginalEventList;
    private List mDraggedChangedEventList;
    private BaseItem mDraggedEvent;
    private int mResizeMode;
    private BaseItem mEventToOpen;
    private boolean mDragActive;
    private boolean mDragAndDropDisableLongPress;
    private boolean mDragAndDropFastModeEnabled;
    private boolean mDraggedEventShowHandles;
    private boolean mMultiSelectionMode;
    private ArrayList mMultiSelectionSelectedItems;
    private boolean mActionModeDeleteAvailable;
    private boolean mActionModeUndoAvailable;
    private boolean mActionModeShowDateRange;
    private ActionModeMultiSelectionListener mActionModeMultiSelectionListener;
    private float mHandleTopX;
    private float mHandleTopY;
    private float mHandleBottomX;
    private float mHandleBottomY;
    private float mHandleWidth;
    private float mHandleHeight;
    private Bitmap mBitmapHandleTop;
    private Bitmap mBitmapHandleBottom;
    private List mEventList;
    private float mDragVerticalAccuracy;
    // 0 = off, 1 = move, 2 = copy, 3 = creating a new event
    private int mDragAndDropMode;
    private boolean mDragAndDropResizeAndMoveCopiedEvent;
    private boolean mDraggedEventNewStaticLayoutNeeded;
    private int mEventCreationDrawerEventEndMinute;
    private String mEventCreationDrawerEventId;
    private long mEventCreationDrawerEventMultiDayOriginalBegin;
    private int mEventCreationDrawerEventMultiDayOriginalStartMinute;
    private long mEventCreationDrawerEventEnd;
    private OnPopupMenuActionListener mOnPopupMenuActionListener;
    private OnNewEventChangedListener mOnNewEventChangedListener;
    protected Context mContext;
    private boolean mDoNotCreateNewEventOnTapUp;
    private long mStartDay;
    private boolean mRightToLeftLayout;

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A secondary-button tap is left alone here when a popup menu listener exists, so it
        // neither selects nor creates anything.
        if (e.getButtonState() == MotionEvent.BUTTON_SECONDARY && mOnPopupMenuActionListener != null) {
            return false;
        }

        if (mDragAndDropMode == 1 && !mDragAndDropFastModeEnabled) {
            selectDragAndDropEvent(e, false, false, true);

            if (mDraggedEvent != null)
                initDragAndDropHandles();

        } else if (mDragAndDropMode == 2) {
            mDragAndDropResizeAndMoveCopiedEvent = true;
            selectDragAndDropEvent(e, false, false, true);

            if (mDraggedEvent != null)
                initDragAndDropHandles();

        } else if (mEventToOpen == null && mDragAndDropMode == 0 && !mMultiSelectionMode && (!mRightToLeftLayout && e.getX() > mWidthBarLeft || mRightToLeftLayout && e.getX() < mWidth - mWidthBarLeft) && e.getY() > mHeightBarTop && !mDoNotCreateNewEventOnTapUp) {
            startDragAndDropModeNewEventLater(e);
        }

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Scrolling is ignored while a fling, zoom, drag or resize owns the gesture.
        if (mFlingActiveHorizontal || mZoomActive || mFlingActiveVertical || mDragActive || mResizeMode != 0) {
            return false;
        }

        // Scrolling discards a pending new event.
        if ( mDragAndDropMode == 3) {
            endNewEventDrag();
        }

        mDoubleTappedToResetZoom = false;
        mDoubleTappedToChangeView = false;

        resetMarkedAreasAndEvents();

        // The start day is remembered once, when a horizontal scroll begins.
        if (!mScrollActiveHorizontal) {
            mStartDayBeforeScroll = mStartDay;
        }

        float horizontalDistance = Math.abs(e1.getX() - e2.getX());
        float verticalDistance = Math.abs(e1.getY() - e2.getY());

        // check if horizontal or vertical scrolling
        if (horizontalDistance > verticalDistance && !mScrollActiveVertical) {
            if (allowHorizontalScrolling()) {
                scrollHorizontally(distanceX, false);
                mScrollActiveHorizontal = true;
            } else {
                // Horizontal scrolling is not allowed here, so the parent may intercept the
                // gesture.
                getParent().requestDisallowInterceptTouchEvent(false);

                return false;
            }
        } else if (verticalDistance > 0 && !mScrollActiveHorizontal) {
            scrollVertically(distanceY);
            mScrollActiveVertical = true;
        }

        return true;
    }

    public void startDragAndDropModeMove(boolean invalidate) {
        // A pending new event is ended before switching to another mode.
        if (mDragAndDropMode == 3) {
            endNewEventDrag();

            invalidate();
        }

        mDragAndDropMode = 1;
        // Each drag session starts with empty original and changed lists, and undo is cleared.
        mDraggedOriginalEventList = new ArrayList();
        mDraggedChangedEventList = new ArrayList();
        mActionModeUndoAvailable = false;
        recalculateDragAndDropAccuracy();

        if (!invalidate) {
            actionModeTitleChanged(1);
        }
    }

    public void startDragAndDropModeCopy(boolean invalidate) {
        if (mDragAndDropMode == 3) {
            endNewEventDrag();

            invalidate();
        }

        mDragAndDropMode = 2;
        mDraggedOriginalEventList = new ArrayList();
        mDraggedChangedEventList = new ArrayList();
        mActionModeUndoAvailable = false;
        recalculateDragAndDropAccuracy();

        mDragAndDropResizeAndMoveCopiedEvent = false;

        if (!invalidate) {
            actionModeTitleChanged(1);
        }
    }

    public void startMultiSelectionMode() {
        if (mDragAndDropMode == 3) {
            endNewEventDrag();

            invalidate();
        }

        mMultiSelectionMode = true;
        mMultiSelectionSelectedItems = new ArrayList();
        mActionModeShowDateRange = true;
        mActionModeMultiSelectionListener.onActionModeMultiSelectionItemSelectionChanged(0);
    }

    public ArrayList<BaseItem> getMultiSelectionSelectedItems() {
        return mMultiSelectionSelectedItems;
    }

    private void selectMultiSelectionEvent(MotionEvent e) {
        BaseItem event = getTouchedEvent(e, false);

        if (event != null) {

            if (isMultiSelectionEvent(event)) {
                // Tapping an item that is already selected deselects it.
                mMultiSelectionSelectedItems.remove(event);
            } else {
                // Read-only items cannot be selected. Neither can unsynced recurring Events,
                // except those from LOCAL and com.htc.pcsc accounts. The message shown depends on
                // isCanModify.
                if (((event instanceof Event && event.getRrule() != null && !event.getRrule().isEmpty() && ((Event) event).getSyncId() == null && !event.getAccountType().equals("LOCAL")  && !event.getAccountType().equals("com.htc.pcsc")) || !event.isCanModify())) {
                    if (mActivity != null) {
                        SnackbarAndToastUtil.showExtendedSnackbar(mActivity, mActivity.getString(event.isCanModify() ? R.string.series_must_be_synced : R.string.read_only_event_undragable), 0);
                    }
                } else {
                    mMultiSelectionSelectedItems.add(event);
                }
            }

            if (mActionModeMultiSelectionListener != null) {
                mActionModeMultiSelectionListener.onActionModeMultiSelectionItemSelectionChanged(mMultiSelectionSelectedItems.size());
            }

            invalidate();
        }
    }

    public interface ActionModeMultiSelectionListener {

        void onActionModeMultiSelectionStarted();

        void onActionModeMultiSelectionItemSelectionChanged(int totalSelectedItems);
    }

    private void endResizeMode() {
        mResizeMode = 0;
        mDragAndDropDisableLongPress = false;
        updateChangedEventList(mDraggedEvent, true);
        // Times have changed, so the list is re-sorted before listeners are told.
        EventUtil.sortEvents(mEventList);

        eventsChanged();

        mActionModeUndoAvailable = true;
        mActionModeDeleteAvailable = true;

        // The creation drawer is only updated when the resized item is the one it is editing.
        if ( mOnNewEventChangedListener != null && mDraggedEvent.getItemId().equals(mEventCreationDrawerEventId) ) {
            mOnNewEventChangedListener.onNewEventChanged(mEventCreationDrawerEventMultiDayOriginalBegin, mEventCreationDrawerEventEnd, mDraggedEvent.isAllDay(), false, false);
        }

        invalidate();
    }

    @Override
    public boolean onDown(MotionEvent e) {

        // This is reset on every touch-down. It is set below when a touch ends a pending new-event
        // drag, so the matching tap-up does not create another event.
        mDoNotCreateNewEventOnTapUp = false;

        if (mFlingActiveHorizontal)
            stopFling(true);

        if (mFlingActiveVertical)
            stopFling(false);

        if (mDragAndDropMode == 0 || mDragAndDropMode == 3) {

            markTouchedEvent(e);

            // "-42" is the id of the new event that is being created
            if ( mEventToOpen == null && mDragAndDropMode == 0 ) {
                checkExpandCollapse(e);
            } else if (mDragAndDropMode == 3 && mEventToOpen != null && mEventToOpen.getItemId().equals("-42")) {
                // Touching the pending new event again restarts its drag from the touch point.
                startDragAndDropModeNewEvent(e.getX(), e.getY(), true, true);
            } else if (mDragAndDropMode == 3 && (mEventToOpen == null || !mEventToOpen.getItemId().equals("-42"))){
                // Touching anywhere else discards the pending new event.
                endNewEventDrag();
                mDoNotCreateNewEventOnTapUp = true;
                invalidate();
            }

        } else if (!mZoomActive && !checkResizeMode(e)) {
            if (mDragAndDropMode == 2) {
                mDragAndDropResizeAndMoveCopiedEvent = true;
            }

            selectDragAndDropEvent(e, false, true, true);
        }

        return false;
    }

    private boolean removeFromChangedEventListIfAppropriate(BaseItem event) {

        for (BaseItem e : (List<BaseItem>) mDraggedOriginalEventList) {
            // If a stored original with the same id and original begin still differs from this
            // item, the item stays changed and is not removed.
            if (e.getItemId().equals(event.getItemId()) && e.getMultiDayOriginalBegin() == event.getMultiDayOriginalBegin() && !e.partialCopyEquals(event)) {
                return false;
            }
        }


        // An item is identified by id together with multiDayOriginalBegin. The id alone is not
        // treated as unique.
        for (int i = 0; i < mDraggedChangedEventList.size(); i++) {
            if (((BaseItem) mDraggedChangedEventList.get(i)).getItemId().equals(event.getItemId()) && ((BaseItem) mDraggedChangedEventList.get(i)).getMultiDayOriginalBegin() == event.getMultiDayOriginalBegin()) {

                mDraggedChangedEventList.remove(i);

                // remove EVENT revert copy
                if (mDragAndDropMode == 2 && event.getItemId().startsWith("COPIEDEVENT")) {
                    for (BaseItem e : (List<BaseItem>) mEventList) {
                        if (e.getItemId().equals(event.getItemId())) {
                            // The loop stops right after the removal, so the for-each iterator is
                            // never advanced past the change. mEventListSize is kept in step with
                            // the list.
                            mEventList.remove(e);
                            mEventListSize = mEventList.size();
                            break;
                        }
                    }
                }
                return true;
            }
        }

        return false;
    }

    private void initDragAndDropHandles() {
        mDraggedEventShowHandles = true;

        Drawable drawableHandleTop = AppCompatResources.getDrawable(mContext, R.drawable.text_select_handle_top);
        // Both handle bitmaps are tinted with the dragged event's color.
        mBitmapHandleTop = Util.colorizeDrawable(drawableHandleTop, mDraggedEvent.getColor(), 0, 0);

        Drawable drawableHandleBottom =  AppCompatResources.getDrawable(mContext, R.drawable.text_select_handle_bottom);
        mBitmapHandleBottom = Util.colorizeDrawable(drawableHandleBottom, mDraggedEvent.getColor(), 0, 0);

    }

    private void updateEventCreationDrawerEventValues(BaseItem event, boolean multiDayOriginalStartMinuteEnabled, boolean forceEndTimeUpdate) {
        if (event.getItemId() != null && event.getItemId().equals(mEventCreationDrawerEventId)) {
            // Begin values are only taken from the segment on the original start day. End values
            // are only taken from a single-day item or when forced.
            if (event.getStartDay() == event.getMultiDayOriginalStartDay()) {
                mEventCreationDrawerEventMultiDayOriginalBegin = event.getBegin();
                mEventCreationDrawerEventMultiDayOriginalStartMinute = event.getStartMinute();

                if (multiDayOriginalStartMinuteEnabled) {
                    event.setMultiDayOriginalStartMinute(event.getStartMinute());
                }
            }
            if (event.getStartDay() == event.getEndDay() || forceEndTimeUpdate) {
                mEventCreationDrawerEventEndMinute = event.getEndMinute();
                mEventCreationDrawerEventEnd = event.getEnd();
            }
        }
    }

    private void resizeEvent(MotionEvent e) {
        float y = e.getY();
        // The touched position is scaled by 60 and rounded to whole minutes of the day, then
        // clamped to 0..1440. For example, 9.25 becomes 555 and 24.5 is capped at 1440.
        int new_minute = Math.min(Math.max(Math.round(60 * getTouchedTime(y, true, mDragVerticalAccuracy, mResizeMode == 1, mResizeMode == 2)), 0), 1440);
        int old_minute = 0;

        if (mResizeMode == 1) {
            old_minute = mDraggedEvent.getStartMinute();
        } else if (mResizeMode == 2) {
            old_minute = mDraggedEvent.getEndMinute();
        }

        if (new_minute != old_minute) {
            mDragAndDropDisableLongPress = true;
            Calendar startCalendar = Calendar.getInstance();

            if (mResizeMode == 1) {
                mDraggedEventNewStaticLayoutNeeded = true;
                int end_minute = mDraggedEvent.getEndMinute();
                // On a single-day Event the start may not pass the end. Tasks are not clamped
                // because begin and end move together.
                if (mDraggedEvent instanceof Event && new_minute > end_minute && mDraggedEvent.getStartDay() == mDraggedEvent.getEndDay()) {
                    new_minute = end_minute;
                }

                startCalendar.setTimeInMillis(mDraggedEvent.getBegin());
                // Begin is shifted by the change in minutes, not set outright, so its date stays
                // the same. Moving the start from 540 to 600 adds 60 minutes.
                startCalendar.add(Calendar.MINUTE, new_minute - old_minute);
                mDraggedEvent.setBegin(startCalendar.getTimeInMillis());

                mDraggedEvent.setStartMinute(new_minute);

                if (mDraggedEvent instanceof Task) {
                    // A Task is a single point in time, so end always mirrors the new begin.
                    mDraggedEvent.setEnd(mDraggedEvent.getBegin());
                    mDraggedEvent.setEndMinute(mDraggedEvent.getStartMinute());
                }

                updateEventCreationDrawerEventValues(mDraggedEvent, true, false);

            } else if (mResizeMode == 2) {
                int start_minute = mDraggedEvent.getStartMinute();
                // The end may not go before the start only when the end falls on the event's
                // original start day. Across days it may.
                if (mDraggedEvent instanceof Event && new_minute < start_minute && mDraggedEvent.getMultiDayOriginalStartDay() == mDraggedEvent.getEndDay()) {
                    new_minute = start_minute;
                }

                startCalendar.setTimeInMillis(mDraggedEvent.getEnd());
                startCalendar.add(Calendar.MINUTE, new_minute - old_minute);
                mDraggedEvent.setEnd(startCalendar.getTimeInMillis());

                mDraggedEvent.setEndMinute(new_minute);

                if (mDraggedEvent instanceof Task) {
                    // Likewise, begin follows the new end for a Task.
                    mDraggedEvent.setBegin(mDraggedEvent.getEnd());
                    mDraggedEvent.setStartMinute(mDraggedEvent.getEndMinute());

                    updateEventCreationDrawerEventValues(mDraggedEvent, true, false);
                }
            }

            draggedEventTimeOrDateChanged(true);
            invalidate();
        }
    }

    private boolean checkResizeMode(MotionEvent e) {
        if (!mDraggedEventShowHandles || mDraggedEvent == null) {
            // Without visible handles the current mode is kept, so a resize already in progress
            // continues.
            return (mResizeMode != 0);
        }

        // Hit tests use inclusive rectangles of mHandleWidth by mHandleHeight, anchored at each
        // handle's top-left corner.
        if ((e.getX() >= mHandleTopX && e.getX() <= mHandleTopX + mHandleWidth) && (e.getY() >= mHandleTopY && e.getY() <= mHandleTopY + mHandleHeight)) {
            mResizeMode = 1;
        } else if ((e.getX() >= mHandleBottomX && e.getX() <= mHandleBottomX + mHandleWidth) && (e.getY() >= mHandleBottomY && e.getY() <= mHandleBottomY + mHandleHeight)) {
            mResizeMode = 2;
        } else {
            mResizeMode = 0;
            // A touch outside both handles ends resizing and allows long press again.
            mDragAndDropDisableLongPress = false;
        }

        return (mResizeMode != 0);
    }

    private void setStartAndEndTimeForFormerAllDayEvent(BaseItem event) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(event.getMultiDayOriginalBegin());

        // A former all-day item starts at 12:00 on its original begin day, which becomes its new
        // multi-day original begin.
        cal.set(Calendar.HOUR_OF_DAY, 12);
        event.setBegin(cal.getTimeInMillis());
        event.setMultiDayOriginalBegin(event.getBegin());
        event.setStartMinute(12 * 60);

        if (event instanceof Event) {
            cal.setTimeInMillis(event.getEnd());
            cal.set(Calendar.HOUR_OF_DAY, 12);

            int endMinute = 12 * 60;

            // If the Event ends on its original start day, the default duration is added. With 60
            // minutes, endMinute is 780. Otherwise the end is 12:00 on its end day.
            if (event.getMultiDayOriginalStartDay() == event.getEndDay()) {
                int defaultEventDuration = Settings.EventDefaults.getStandardEventTime(mActivity);
                cal.add(Calendar.MINUTE, defaultEventDuration);

                endMinute += defaultEventDuration;
            }

            event.setEnd(cal.getTimeInMillis());
            event.setEndMinute(endMinute);

        } else {
            // A Task has no duration, so end equals begin.
            event.setEnd(event.getBegin());
            event.setEndMinute(event.getStartMinute());
        }
    }

}
