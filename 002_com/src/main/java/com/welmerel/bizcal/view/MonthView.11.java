package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import androidx.core.view.GestureDetectorCompat;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.ColorizedDay;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.Util;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class MonthView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, View.OnGenericMotionListener {
    protected boolean mDisableVerticalScrolling = false;
    private ActionModeColorizeDaysListener mActionModeColorizedDaysListener;
    private final Rect mBounds = new Rect();
    private final Calendar mCalendarScroller = Calendar.getInstance();
    private int mColorizeDaysColor;
    private boolean mColorizeDaysSelectionActive = false;
    private HashMap mColorizedDays;
    private HashMap mColorizedDaysAdded;
    private ArrayList mColorizedDaysRemoved;
    private ArrayList mColorizedDaysUndoList;
    protected Context mContext;
    private boolean mDatePickerActive = false;
    private int mDatePickerDragMode = 0;
    private boolean mDatePickerEndDatePressed;
    private int mDatePickerEndDay;
    private Rect mDatePickerRectHandleLeft;
    private Rect mDatePickerRectHandleRight;
    private boolean mDatePickerShowHandles = false;
    private int mDatePickerStartDay;
    protected int mDaysPerRow;
    protected GestureDetectorCompat mDetector;
    private boolean mDoNotAcceptMoreTaps = false;
    private List mEventList;
    protected int mEventListSize;
    private boolean mFlingActive = false;
    protected float mHeightPerDay;
    private int mJulianActiveDay = -1;
    private int mJulianEventCreationDay = -1;
    private final List mJulianSelectedDays = new ArrayList<>();
    private boolean mManualScrollActive = false;
    private BaseItem[] mMoveEvents;
    private boolean mMultiCopyMoveEvents = false;
    private boolean mMultiDaySelectionActive = false;
    private int mMultiDaySelectionEndCell;
    private int mMultiDaySelectionStartCell;
    private OnCreateNewEventListener mOnCreateNewEventListener;
    private OnMultiDaysSelectedListener mOnMultiDaysSelectedListener;
    private OnMultiSingleDaysSelectedListener mOnMultiSingleDaysSelectedListener;
    protected OnSingleDaySelectionChangedListener mOnSingleDaySelectionChangedListener;
    private final boolean mRightToLeftLayout;
    private boolean mShowSaturday;
    private boolean mShowSunday;
    protected long mStartDay;
    private float mTranslateY = 0.0F;
    private final int mWeekStartDay;
    protected float mWidthPerDay;

    public interface OnSingleDaySelectionChangedListener {
        void onSingleDaySelectionChanged(long dayMillis, boolean selected, int julianDay, Rect touchedRect);
    }

    public interface OnMultiSingleDaysSelectedListener {
        void onMultiSingleDaysSelected(List<Integer> julianDays);
    }

    public interface OnMultiDaysSelectedListener {
        void onMultiDaysSelected(long startMillis, long endMillis, int startCell, int endCell);
    }

    public interface OnCreateNewEventListener {
        void onCreateNewEvent(long dayMillis);
    }

    public interface ActionModeColorizeDaysListener {
        void onUndoIconVisibilityChanged(boolean visible, boolean enabled);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only touches that the gesture detector did not consume, and that arrive while no fling
        // is running, get this extra handling.
        if (!mDetector.onTouchEvent(event) && !mFlingActive) {
            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    mManualScrollActive = false;
                    checkEventLoading(SharedDateTimeUtil.getJulianDay(mCalendarScroller), false);
                    mDatePickerDragMode = 0;
                    // A scroll that stopped between rows is snapped back to a full week.
                    if (mTranslateY != 0) {
                        snapToWeek();
                    }
                    if (mColorizeDaysSelectionActive) {
                        // A difference above zero means the drag covered at least two cells. A
                        // single cell is handled by onSingleTapUp.
                        if (Math.abs(mMultiDaySelectionEndCell - mMultiDaySelectionStartCell) > 0) {
                            colorizeMultipleDays();
                        }
                        resetMultiDaySelection();
                        // While colorizing, the gesture ends here, so no range-selection listeners
                        // are notified.
                        return true;
                    }
                    if (mMultiDaySelectionActive && mOnMultiDaysSelectedListener != null) {
                        if (Math.abs(mMultiDaySelectionEndCell - mMultiDaySelectionStartCell) > 0) {
                            showSelectedDays();
                        } else {
                            resetMultiDaySelection();
                        }
                    }
                    if (mOnMultiSingleDaysSelectedListener != null
                            && Math.abs(mMultiDaySelectionEndCell - mMultiDaySelectionStartCell) > 0) {
                        setMultiSelectedSingleDays();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The three-finger gesture is ignored while the date picker or colorize mode
                    // is active.
                    if (event.getPointerCount() == 3 && !mDatePickerActive && !mColorizeDaysSelectionActive) {
                        if (mContext instanceof MainActivity) {
                            Util.performThreeFingerTab((MainActivity) mContext, 1);
                        }
                    }
                    break;
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if (mColorizeDaysSelectionActive) {
            return;
        }
        if (mOnCreateNewEventListener != null) {
            performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(mStartDay);
            // The cell index is an offset in days from mStartDay, so the same number is added both
            // to the Julian day and to the calendar.
            int dayNumber = getCellNumber(event.getX(), event.getY());

            mJulianActiveDay = SharedDateTimeUtil.getJulianDay(cal) + dayNumber;
            cal.add(Calendar.DAY_OF_YEAR, dayNumber);
            mOnCreateNewEventListener.onCreateNewEvent(cal.getTimeInMillis());
            invalidate();

            // clear the highlighted day shortly after
            Runnable runnable = () -> mJulianActiveDay = -1;
            new Handler(Looper.getMainLooper()).postDelayed(runnable, 150);
        }
    }

    @Override
    public boolean onDown(MotionEvent event) {
        if (mDoNotAcceptMoreTaps) {
            return true;
        }

        // A touch on a visible date-picker handle starts a handle drag (1 = left, 2 = right) and
        // does not start a new range.
        if (mDatePickerActive && mDatePickerShowHandles) {
            if (mDatePickerRectHandleLeft != null && touchedRect(mDatePickerRectHandleLeft, event)) {
                // dragging the left handle
                mDatePickerDragMode = 1;
                return true;
            }
            if (mDatePickerRectHandleRight != null && touchedRect(mDatePickerRectHandleRight, event)) {
                // dragging the right handle
                mDatePickerDragMode = 2;
                return true;
            }
        }

        // A new drag starts and ends on the touched cell until the drag extends it.
        mMultiDaySelectionStartCell = getCellNumber(event.getX(), event.getY());
        mMultiDaySelectionEndCell = mMultiDaySelectionStartCell;
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Taps are ignored while events are being moved and the event list is not loaded yet, or
        // while taps are blocked.
        if ((mMoveEvents != null && mEventList == null) || mDoNotAcceptMoreTaps) {
            return true;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mStartDay);
        int dayNumber = getCellNumber(event.getX(), event.getY());
        int julianDay = SharedDateTimeUtil.getJulianDay(cal) + dayNumber;
        cal.add(Calendar.DAY_OF_YEAR, dayNumber);

        if (mColorizeDaysSelectionActive) {
            Integer colorInArray = (Integer) mColorizedDays.get(julianDay);
            // Integer.MAX_VALUE as the color is the eraser. Tapping a day that already has the
            // selected color also clears it.
            if ((colorInArray != null && colorInArray == mColorizeDaysColor) ||
                    (mColorizeDaysColor == Integer.MAX_VALUE)) { // some color was tapped, remove the color
                if (mColorizedDays.containsKey(julianDay)) {
                    // The undo entry stores the color the day had before this change, so it must
                    // be recorded before the maps change.
                    addToColorizedDaysUndoList(julianDay);
                    mColorizedDays.remove(julianDay);
                    mColorizedDaysAdded.remove(julianDay);
                    mColorizedDaysRemoved.add(julianDay);
                }
            } else if (mColorizedDays.get(julianDay) == null
                    || (Integer) mColorizedDays.get(julianDay) != mColorizeDaysColor) {
                addToColorizedDaysUndoList(julianDay);
                mColorizedDays.put(julianDay, mColorizeDaysColor);
                mColorizedDaysAdded.put(julianDay, mColorizeDaysColor);
                // Boxing forces remove(Object). A plain int would call remove(int index) on the
                // list.
                mColorizedDaysRemoved.remove(Integer.valueOf(julianDay));
            }
        } else if (mMultiCopyMoveEvents) {
            if (mJulianSelectedDays.contains(julianDay)) {
                // Boxed for the same reason, so the day is removed by value and not by position.
                mJulianSelectedDays.remove(Integer.valueOf(julianDay));
            } else {
                mJulianSelectedDays.add(julianDay);
            }

            if (mOnMultiSingleDaysSelectedListener != null) {
                mOnMultiSingleDaysSelectedListener.onMultiSingleDaysSelected(mJulianSelectedDays);
            }
        } else if (mJulianActiveDay == julianDay && !mDatePickerActive) { // a day that is already selected was tapped
            // A second tap on an empty, already selected day creates an event there. The first tap
            // only armed it.
            if (mJulianEventCreationDay == julianDay && mOnCreateNewEventListener != null) {
                mOnCreateNewEventListener.onCreateNewEvent(cal.getTimeInMillis());
            }

            mJulianActiveDay = -1;
            mJulianEventCreationDay = -1;

            if (mOnSingleDaySelectionChangedListener != null) {
                mOnSingleDaySelectionChangedListener.onSingleDaySelectionChanged(cal.getTimeInMillis(), false, julianDay,
                        getTouchedRect(dayNumber));
            }
        } else { // a day that is not selected was tapped
            mJulianActiveDay = julianDay;

            if (mOnSingleDaySelectionChangedListener != null) {
                mOnSingleDaySelectionChangedListener.onSingleDaySelectionChanged(cal.getTimeInMillis(), true, julianDay,
                        getTouchedRect(dayNumber));
            }

            if (mDatePickerActive) {
                // The start day moves only for the first pick, or when the tapped day comes before
                // the current start. The end day always follows the tap.
                if (!mDatePickerEndDatePressed || mJulianActiveDay <= mDatePickerStartDay) {
                    mDatePickerStartDay = mJulianActiveDay;
                }
                mDatePickerEndDay = mJulianActiveDay;

            } else if (!eventsExistingForJulianDay(julianDay) && !mDisableVerticalScrolling) {
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                mJulianEventCreationDay = julianDay;
            } else {
                mJulianEventCreationDay = -1;
            }
        }

        invalidate();
        return true;
    }

    private void addToColorizedDaysUndoList(Integer julianDay) {
        mColorizedDaysUndoList.add(new ColorizedDay(julianDay, (Integer) mColorizedDays.get(julianDay)));

        if (mActionModeColorizedDaysListener != null) {
            mActionModeColorizedDaysListener.onUndoIconVisibilityChanged(true, true);
        }
    }

    private boolean eventsExistingForJulianDay(int julianDay) {
        // The early exit assumes mEventList is sorted by start day in ascending order.
        if (mEventList == null || mEventListSize == 0) {
            return false;
        }
        for (int i = 0; i < mEventListSize; i++) {
            int nextDay = ((BaseItem) mEventList.get(i)).getStartDay();
            if (nextDay == julianDay) {
                return true;
            } else if (nextDay > julianDay) {
                return false;
            }
        }

        return false;
    }

    private boolean touchedRect(Rect rect, MotionEvent event) {
        // The edges count as inside the rect.
        return event.getX() >= rect.left && event.getX() <= rect.right
                && event.getY() >= rect.top && event.getY() <= rect.bottom;
    }

    private Rect getTouchedRect(int dayNumber) {
        // Turns a cell index (weekDay * 7 + column, counted from mStartDay) back into pixel
        // bounds, undoing the column shifts that getCellNumber applies. The returned Rect is the
        // shared mBounds, so the next call overwrites it. Example: cell 9 with mWidthPerDay 100
        // and mHeightPerDay 80 gives row 1, column 2, and bounds (200, 80, 300, 160).
        int weekDay = dayNumber / 7;

        if (dayNumber > 6) {
            dayNumber -= 7 * weekDay;
        }

        // A hidden weekend day still counts in the 7-day cell index, so every visible column after
        // it sits one position further left on screen.
        if (!mShowSaturday || !mShowSunday) {
            if (!mShowSaturday && weekDayIsBetween(java.util.Calendar.SATURDAY, mWeekStartDay, dayNumber + 1)) {
                dayNumber--;
            }

            if (!mShowSunday && weekDayIsBetween(java.util.Calendar.SUNDAY, mWeekStartDay, dayNumber + 1)) {
                dayNumber--;
            }
        }

        // Mirror the column so that column 0 is drawn at the right edge.
        if (mRightToLeftLayout) {
            dayNumber = mDaysPerRow - 1 - dayNumber;
        }

        int top = (int) (weekDay * mHeightPerDay);
        int bottom = (int) ((weekDay + 1) * mHeightPerDay);

        int left;
        int right;

        if (dayNumber == 0) {
            left = 0;
            right = (int) Math.floor(mWidthPerDay);
        } else {
            left = (int) Math.floor((dayNumber + 1) * mWidthPerDay - mWidthPerDay);
            right = (int) Math.floor((dayNumber + 1) * mWidthPerDay);
        }

        mBounds.set(left, top, right, bottom);
        return mBounds;
    }

    private int getCellNumber(float x, float y) {
        // Cell indices always use a full 7-day week, even when Saturday or Sunday columns are
        // hidden. The row is measured after removing the scroll offset mTranslateY. Example: x 250
        // and y 170 with width 100, height 80 and offset 0 give column 2, row 2, and cell 16.
        int dayNumber = (int) Math.floor(x / mWidthPerDay);

        if (mRightToLeftLayout) {
            dayNumber = mDaysPerRow - 1 - dayNumber;
        }

        int weekDay = (int) Math.floor((y - mTranslateY) / mHeightPerDay);

        // Skip past hidden weekend days so the result keeps matching the 7-day cell numbering used
        // by getTouchedRect and the day arithmetic.
        if (!mShowSaturday || !mShowSunday) {
            if (!mShowSaturday && weekDayIsBetween(java.util.Calendar.SATURDAY, mWeekStartDay, dayNumber + 1)) {
                dayNumber++;
            }
            if (!mShowSunday && weekDayIsBetween(java.util.Calendar.SUNDAY, mWeekStartDay, dayNumber + 1)) {
                dayNumber++;
            }
        }

        return weekDay * 7 + dayNumber;
    }

    private int getDraggedCellNumber(float x, float y, boolean endDay) {
        // Rounds to the nearest cell boundary instead of flooring, because a handle drag picks the
        // gap between two cells. The end handle refers to the cell before that boundary, so it
        // steps back one column and one row.
        int dayNumber = Math.round((x / mWidthPerDay));
        int weekDay = Math.round((y - mTranslateY) / mHeightPerDay);

        if (mRightToLeftLayout) {
            dayNumber = mDaysPerRow - 1 - dayNumber;
        }

        if (mRightToLeftLayout) {
            if (!endDay) {
                dayNumber++;
            } else {
                weekDay--;
            }
        } else {
            if (endDay) {
                dayNumber--;
                weekDay--;
            }
        }

        // Clamp so that a drag past the top or the leading edge selects the first cell instead of
        // a negative one.
        if (dayNumber < 0) {
            dayNumber = 0;
        }

        if (weekDay < 0) {
            weekDay = 0;
        }

        if (!mShowSaturday || !mShowSunday) {
            if (!mShowSaturday && weekDayIsBetween(java.util.Calendar.SATURDAY, mWeekStartDay, dayNumber + 1)) {
                dayNumber++;
            }
            if (!mShowSunday && weekDayIsBetween(java.util.Calendar.SUNDAY, mWeekStartDay, dayNumber + 1)) {
                dayNumber++;
            }
        }

        return weekDay * 7 + dayNumber;
    }

    private void showSelectedDays() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mStartDay);
        // min and max make a drag in either direction produce start <= end. The listener still
        // gets the raw cells in drag order.
        cal.add(java.util.Calendar.DAY_OF_YEAR, Math.min(mMultiDaySelectionStartCell, mMultiDaySelectionEndCell));
        long start = cal.getTimeInMillis();
        if (mDatePickerActive) {
            mDatePickerStartDay = SharedDateTimeUtil.getJulianDay(cal);
        }

        cal.setTimeInMillis(mStartDay);
        cal.add(java.util.Calendar.DAY_OF_YEAR, Math.max(mMultiDaySelectionStartCell, mMultiDaySelectionEndCell));
        long end = cal.getTimeInMillis();
        if (mDatePickerActive) {
            mDatePickerEndDay = SharedDateTimeUtil.getJulianDay(cal);
            mDatePickerShowHandles = true;
        }

        if (mOnMultiDaysSelectedListener != null) {
            mOnMultiDaysSelectedListener.onMultiDaysSelected(start, end, mMultiDaySelectionStartCell, mMultiDaySelectionEndCell);
        }

        resetMultiDaySelection();
    }

    private void setMultiSelectedSingleDays() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mStartDay);
        cal.add(java.util.Calendar.DAY_OF_YEAR, Math.min(mMultiDaySelectionStartCell, mMultiDaySelectionEndCell));
        long start = SharedDateTimeUtil.getJulianDay(cal);
        cal.setTimeInMillis(mStartDay);
        cal.add(java.util.Calendar.DAY_OF_YEAR, Math.max(mMultiDaySelectionStartCell, mMultiDaySelectionEndCell));
        long end = SharedDateTimeUtil.getJulianDay(cal);

        // Adds each day in the range once. Days that are already selected are not added again.
        for (int curJulianDay = (int) start; curJulianDay <= end; curJulianDay++) {
            if (!mJulianSelectedDays.contains(curJulianDay)) {
                mJulianSelectedDays.add(curJulianDay);
            }
        }

        if (mOnMultiSingleDaysSelectedListener != null) {
            mOnMultiSingleDaysSelectedListener.onMultiSingleDaysSelected(mJulianSelectedDays);
        }

        mMultiDaySelectionActive = false;
    }

    private void colorizeMultipleDays() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(mStartDay);
        cal.add(java.util.Calendar.DAY_OF_YEAR, Math.min(mMultiDaySelectionStartCell, mMultiDaySelectionEndCell));
        int start = SharedDateTimeUtil.getJulianDay(cal);
        cal.setTimeInMillis(mStartDay);
        cal.add(java.util.Calendar.DAY_OF_YEAR, Math.max(mMultiDaySelectionStartCell, mMultiDaySelectionEndCell));
        long end = SharedDateTimeUtil.getJulianDay(cal);
        // Toggle rule: if every day in the range already has the selected color, the whole range
        // is cleared. Otherwise every day gets that color. Example: three red days dragged with
        // red clear all three. If one of them is blue, all three become red.
        boolean removeAll = true;

        // In eraser mode removeAll stays true, so the range is always cleared.
        if (mColorizeDaysColor != Integer.MAX_VALUE) {
            for (int julianDay = start; julianDay <= end; julianDay++) {
                Integer colorInArray = (Integer) mColorizedDays.get(julianDay);

                if (colorInArray == null || colorInArray != mColorizeDaysColor) {
                    removeAll = false;
                    break;
                }
            }
        }

        for (int julianDay = start; julianDay <= end; julianDay++) {
            if (removeAll) { // remove colors
                // Only days that have a color get an undo entry and are marked as removed.
                if (mColorizedDays.containsKey(julianDay)) {
                    addToColorizedDaysUndoList(julianDay);

                    mColorizedDays.remove(julianDay);
                    mColorizedDaysAdded.remove(julianDay);
                    mColorizedDaysRemoved.add(julianDay);
                }
            } else {
                if (mColorizedDays.get(julianDay) == null
                        || (Integer) mColorizedDays.get(julianDay) != mColorizeDaysColor) {
                    addToColorizedDaysUndoList(julianDay);

                    mColorizedDays.put(julianDay, mColorizeDaysColor);
                    mColorizedDaysAdded.put(julianDay, mColorizeDaysColor);
                    mColorizedDaysRemoved.remove(Integer.valueOf(julianDay));
                }
            }
        }
    }

}
