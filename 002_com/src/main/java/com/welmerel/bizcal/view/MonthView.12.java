package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.welmerel.Weather;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.ColorizedDay;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MonthView extends View implements View.OnTouchListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
        View.OnGenericMotionListener {
    private final Calendar mCalendarScroller = Calendar.getInstance();
    private float mFlingMinDistanceY;
    private float mFlingMinVelocityY;
    private long mLastMonthChange;
    private boolean mFlingActive = false;
    private boolean mFastScroll = false;
    private boolean mManualScrollActive = false;
    private boolean mDoNotAcceptMoreTaps = false;
    private boolean mMultiDaySelectionActive = false;
    private OnMonthViewChangedListener mMonthViewChangedListener;
    private OnMultiDaysSelectedListener mOnMultiDaysSelectedListener;
    private int mMultiDaySelectionStartCell;
    private int mMultiDaySelectionEndCell;
    private ArrayList mColorizedDaysUndoList;
    /**
     * -1 means no day is active.
     */
    private int mJulianActiveDay = -1;
    private int mJulianEventCreationDay = -1;
    private boolean mShowWeekNumbers;
    protected int[] mColorBGWeekDays = new int[7];
    private ArrayList mColorizedDaysRemoved;
    private HashMap mColorizedDaysAdded;
    private HashMap mColorizedDays;
    private int mColorizeDaysColor;
    private boolean mColorizeDaysSelectionActive = false;
    private boolean mMultiCopyMoveEvents = false;
    private ActionModeColorizeDaysListener mActionModeColorizedDaysListener;
    private int mDatePickerStartDay;
    private int mDatePickerEndDay;
    private int mCurrentMonth;
    private int mCurrentYear;
    private int mWeeksToDraw;

    protected Paint mPaintLine = new Paint();
    protected Paint mPaintDayNumberPresent = new Paint();
    protected Paint mPaintDayNumberPast = new Paint();

    protected int mColorDayNumberToday;
    protected int mColorMonthGridBGPast;
    protected int mColorBGToday;
    protected boolean mShowDayNumberOnTop;
    protected Weather mCurrentWeather;
    protected Weather[] mWeather;

    protected OnSingleDaySelectionChangedListener mOnSingleDaySelectionChangedListener;
    protected Context mContext;
    protected long mStartDay;

    public void performUndoColorizedDays() {
        if (mColorizedDaysUndoList != null && mColorizedDaysUndoList.size() > 0) {
            // The undo list is used as a stack: the newest change is undone first.
            ColorizedDay undoItem = (ColorizedDay) mColorizedDaysUndoList.get(mColorizedDaysUndoList.size() - 1);

            // A null color means the day had no color before the change, so undo removes it from
            // both maps instead of restoring a color.
            if (undoItem.getBgColor() == null) {
                mColorizedDays.remove(undoItem.getJulianDay());
                mColorizedDaysAdded.remove(undoItem.getJulianDay());
            } else {
                if (!mColorizedDays.containsKey(undoItem.getJulianDay())) {
                    // The day is not colored now, so it was uncolored in this session; restoring
                    // it cancels that removal. Integer.valueOf makes this remove by value rather
                    // than by index.
                    mColorizedDaysRemoved.remove(Integer.valueOf(undoItem.getJulianDay()));
                }

                mColorizedDays.put(undoItem.getJulianDay(), undoItem.getBgColor());
                mColorizedDaysAdded.put(undoItem.getJulianDay(), undoItem.getBgColor());
            }

            mColorizedDaysUndoList.remove(mColorizedDaysUndoList.size() - 1);

            if (mActionModeColorizedDaysListener != null) {
                mActionModeColorizedDaysListener.onUndoIconVisibilityChanged(mColorizedDaysUndoList.size() > 0, true);
            }

            invalidate();
        }
    }

    public HashMap<Integer, Integer> getColorizedDaysAdded() {
        return mColorizedDaysAdded;
    }

    public ArrayList<Integer> getColorizedDaysRemoved() {
        return mColorizedDaysRemoved;
    }

    public ArrayList<ColorizedDay> getColorizedDaysUndoList() {
        return mColorizedDaysUndoList;
    }

    public int getColorizeDaysColor() {
        return mColorizeDaysColor;
    }

    /**
     * Collapses the range to its end cell, so no cells stay selected.
     */
    private void resetMultiDaySelection() {
        mMultiDaySelectionActive = false;
        mMultiDaySelectionStartCell = mMultiDaySelectionEndCell;
        invalidate();
    }

    /**
     * Does nothing when no day is active (-1) or while events are being copied or moved. The
     * listener must be set when a day is active.
     */
    private void resetActiveDay() {
        if (mJulianActiveDay != -1 && !mMultiCopyMoveEvents) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mStartDay);
            int localJulianDay = SharedDateTimeUtil.getJulianDay(calendar);
            // Converts the active Julian day to millis by shifting mStartDay by the difference in
            // Julian days. For example, start 2460000 and active 2460005 adds 5 days.
            calendar.add(Calendar.DAY_OF_YEAR, mJulianActiveDay - localJulianDay);
            mOnSingleDaySelectionChangedListener.onSingleDaySelectionChanged(calendar.getTimeInMillis(), false, 0, null);
            mJulianActiveDay = -1;
            mJulianEventCreationDay = -1;
        }
    }

    public interface OnMultiSingleDaysSelectedListener {
        void onMultiSingleDaysSelected(List<Integer> selectedDays);
    }

    public interface OnMultiDaysSelectedListener {
        void onMultiDaysSelected(long startDay, long endDay, int startCell, int endCell);
    }

    public Bundle getDatePickerSelectionBundle() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mStartDay);
        int actualJulianDay = SharedDateTimeUtil.getJulianDay(calendar);
        // The start time uses the same Julian-offset conversion. The end is then shifted by the
        // span, so both keep mStartDay's time of day.
        calendar.add(Calendar.DAY_OF_YEAR, mDatePickerStartDay - actualJulianDay);
        long startTime = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_YEAR, mDatePickerEndDay - mDatePickerStartDay);
        long endTime = calendar.getTimeInMillis();
        Bundle datePickerBundle = new Bundle();
        datePickerBundle.putLong("month.view.date.picker.selection.time.start", startTime);
        datePickerBundle.putLong("month.view.date.picker.selection.time.end", endTime);
        return datePickerBundle;
    }

    /**
     * Only date fields are set, so the result keeps the current time of day, not midnight.
     */
    public long getStartTimeCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, mCurrentYear);
        calendar.set(Calendar.MONTH, mCurrentMonth);
        return calendar.getTimeInMillis();
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // Double tap starts a multi-day selection of one cell. It is ignored while days are being
        // colorized, and further taps are blocked until the selection ends.
        if (mOnMultiDaysSelectedListener != null && !mColorizeDaysSelectionActive) {
            mMultiDaySelectionStartCell = getCellNumber(event.getX(), event.getY());
            mMultiDaySelectionEndCell = mMultiDaySelectionStartCell;
            showSelectedDays();
            mDoNotAcceptMoreTaps = true;
            return true;
        }
        return false;
    }

    public interface ActionModeColorizeDaysListener {
        void onUndoIconVisibilityChanged(boolean visible, boolean animate);
    }

    private class RunScrollerVertical implements Runnable {
        private float mMinimumSpeedY;
        private long mFreeSpinTime;
        private float mDy;
        private float mScrolled, mScrollDistanceY;
        private boolean mFreeFling;

        public void init(float distanceY, float velocity, boolean freeFling, boolean sloppy) {
            mScrollDistanceY = distanceY;
            // Per-frame step, opposite in sign to the velocity. It is reposted every 16 ms, which
            // is about one display frame.
            mDy = -velocity * 0.022f;
            mFreeFling = freeFling;
            float scale = getResources().getDisplayMetrics().density;

            if (!sloppy) {
                // The minimum speed is in dp: 15 dp normally, 1 dp for a sloppy scroll.
                mMinimumSpeedY = 15 * scale;
            } else {
                mMinimumSpeedY = scale;
            }

            mFreeSpinTime = System.currentTimeMillis() + 180;
            mScrolled = 0;
            mFlingActive = true;
            // Any single-day selection is cleared before the view starts moving.
            resetActiveDay();
        }

        @Override
        public void run() {
            // After the first 180 ms, speed decays by 30% per frame. A targeted fast scroll keeps
            // full speed unless it is a free fling.
            if (System.currentTimeMillis() > mFreeSpinTime && (!mFastScroll || mFreeFling)) {
                mDy *= 0.7f;
            }

            if (mFreeFling) {
                // A free fling ends once the per-frame step drops to 15 px or less, then snaps to
                // a week boundary.
                if (Math.abs(mDy) > 15) {
                    scrollVertically(mDy, false);
                    postDelayed(this, 16);
                } else {
                    snapToWeek();
                }
            } else {
                float localDy = mDy;

                //make sure that the speed stays > mMinimumSpeedY because of the previous step
                if (Math.abs(localDy) < mMinimumSpeedY) {
                    // Raise the step to the minimum speed, keeping its sign. Without this, the 0.7
                    // decay would shrink the step toward zero and a targeted scroll might never
                    // cover mScrollDistanceY.
                    mDy = localDy < 0 ? -mMinimumSpeedY : mMinimumSpeedY;
                }

                mScrolled += mDy;

                boolean lastStep = Math.abs(mScrolled) >= Math.abs(mScrollDistanceY);

                if (!lastStep) {
                    scrollVertically(mDy, false);
                    postDelayed(this, 16);
                } else {
                    mFastScroll = false;
                    // Final frame: scroll only the rest of the distance, because mScrolled already
                    // includes this frame's mDy. For example, distance 100 with steps of 40
                    // reaches 120, so this frame scrolls 100 - 80 = 20 and lands exactly on the
                    // target.
                    scrollVertically(mScrollDistanceY - (mScrolled - mDy), true);
                    mFlingActive = false;
                    mManualScrollActive = false;
                    checkEventLoading(SharedDateTimeUtil.getJulianDay(mCalendarScroller), false);
                }
            }
        }
    }

    public void goToNextPreviousMonth(boolean next) {
        int goTo = next ? 1 : -1;
        Calendar calendar = Calendar.getInstance();
        // Day 1 keeps the month from rolling over when today is the 31st and the target month is
        // shorter.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, mCurrentMonth);
        calendar.set(Calendar.YEAR, mCurrentYear);

        // Within 100 ms of mLastMonthChange the month is not advanced, so the view scrolls to the
        // month already shown instead of skipping one.
        if (System.currentTimeMillis() - mLastMonthChange > 100) {
            calendar.add(Calendar.MONTH, goTo);
        }

        if (mMonthViewChangedListener != null) {
            mMonthViewChangedListener.onMouseOrKeyboardScrollInitiated();
        }

        // Twice the minimum fling velocity, with its sign set by the direction.
        scrollToMonth(calendar, -mFlingMinVelocityY * goTo * 2f, false, false);
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                float value = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                // A negative vertical scroll value (wheel moved down) goes to the next month.
                goToNextPreviousMonth(value < 0);
                return true;
            }
        }
        return false;
    }

    /**
     * Adds one label per shown weekday, starting from the configured first day of the week. Each
     * label has weight 1, so the labels share the width equally.
     */
    public static void addWeekdaysToHeaderLayout(Context context, LayoutInflater inflater, LinearLayout layout, boolean dialog) {
        TextView weekdayView;
        LinearLayout.LayoutParams weekdayParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        int startWeek = Settings.Time.getWeekStartDay(context);
        boolean showSaturday = Settings.Month.getMonthShowSaturday(context);
        boolean showSunday = Settings.Month.getMonthShowSunday(context);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, startWeek);

        SimpleDateFormat sdfWeekday = new SimpleDateFormat("E", Locale.getDefault());

        int weekdaysTextColor;
        int theme = Settings.Themecolor.getTheme(context);

        if (dialog) {
            weekdaysTextColor = ThemeUtil.isDialogDarkThemed(theme) ? ContextCompat.getColor(context, R.color.dark_month_header_weekdays) : ContextCompat.getColor(context, R.color.month_header_weekdays);
        } else {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(R.attr.month_header_weekdays, typedValue, true);
            weekdaysTextColor = ContextCompat.getColor(context, typedValue.resourceId);
        }

        for (int i = 0; i < 7; i++) {
            // Hidden Saturdays and Sundays still advance the calendar, so the following labels
            // stay on the right day.
            if (!showSaturday && calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                continue;
            }

            if (!showSunday && calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                continue;
            }

            // Without an inflater, the label is inflated through the dialog's themed context.
            if (inflater != null) {
                weekdayView = (TextView) inflater.inflate(R.layout.month_header_weekday, layout, false);
            } else {
                weekdayView = (TextView) DialogContentFragment.inflateThemedView(context, R.layout.month_header_weekday);
            }

            weekdayView.setLayoutParams(weekdayParams);
            String dayText = sdfWeekday.format(calendar.getTime());
            weekdayView.setText(dayText);
            weekdayView.setTextColor(weekdaysTextColor);
            layout.addView(weekdayView);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        ThemeUtil.updateWeekdayElevation(context, layout);
    }

    public interface OnCreateNewEventListener {
        void onCreateNewEvent(long startTime);
    }

    public interface OnSingleDaySelectionChangedListener {
        void onSingleDaySelectionChanged(long startTime, boolean changeCell, int adaptTextColor, Rect cells);
    }

    public interface OnMonthViewChangedListener {
        void onFirstWeekChanged(int weekDiff, boolean smooth);

        void onMouseOrKeyboardScrollInitiated();

        void onMonthChanged(Calendar changeDate);
    }

    public interface LoadRequestListener {
        void onLoadRequest(int loadedStartDay, int loadedEndDay, int loadEventFrom, int loadEventTo);
    }

    public void setJulianActiveDay(int activeDay) {
        mJulianActiveDay = activeDay;
    }

    public int getJulianActiveDay() {
        return mJulianActiveDay;
    }

    public int getCurrentMonth() {
        return mCurrentMonth;
    }

    public int getCurrentYear() {
        return mCurrentYear;
    }

    public long getStartDay() {
        return mStartDay;
    }

    public void setColorBGToday(int color) {
        mColorBGToday = color;
        invalidate();
    }

    public void setColorBGWeekDays(int[] colors) {
        mColorBGWeekDays = colors;
    }

    public void invalidateWeekdays() {
        // Index 0 is Sunday, matching Calendar.DAY_OF_WEEK - 1.
        mColorBGWeekDays[0] = SettingsHelper.Themecolor.getSundayColor(mContext);
        mColorBGWeekDays[1] = SettingsHelper.Themecolor.getMondayColor(mContext);
        mColorBGWeekDays[2] = SettingsHelper.Themecolor.getTuesdayColor(mContext);
        mColorBGWeekDays[3] = SettingsHelper.Themecolor.getWednesdayColor(mContext);
        mColorBGWeekDays[4] = SettingsHelper.Themecolor.getThursdayColor(mContext);
        mColorBGWeekDays[5] = SettingsHelper.Themecolor.getFridayColor(mContext);
        mColorBGWeekDays[6] = SettingsHelper.Themecolor.getSaturdayColor(mContext);
        invalidate();
    }

    public void setShowWeekNumbers(boolean showWeekNumbers) {
        mShowWeekNumbers = showWeekNumbers;
        invalidate();
    }

    public void setShowDayNumberOnTop(boolean show) {
        mShowDayNumberOnTop = show;
        invalidate();
    }

    public void invalidateLastNextMonthBackgroundColor(int color) {
        mColorMonthGridBGPast = ThemeUtil.getLastNextMonthColor(getContext(), color);
    }

    public void setLastNextMonthBackgroundColor(int color) {
        mColorMonthGridBGPast = color;
        invalidate();
    }

    public void setPaintLineColor(int color) {
        mPaintLine.setColor(color);
    }

    public void setDayNumberPresentColor(int color) {
        mPaintDayNumberPresent.setColor(color);
    }

    public void setDayNumberPastColor(int color) {
        mPaintDayNumberPast.setColor(color);
    }

    public void setDayNumberTodayColor(int color) {
        mColorDayNumberToday = color;
    }

    public void updateWeather(Weather currentWeather, Weather[] weather) {
        mCurrentWeather = currentWeather;
        mWeather = weather;
        invalidate();
    }

    public void setWeeksToDraw(int weeksToDraw) {
        mWeeksToDraw = weeksToDraw;
        // Fling thresholds depend on mWeeksToDraw, so they are recalculated after it is set and
        // before the month-changed callback.
        setFlingValues();
        invalidate();
        callMonthChanged();
    }

    private void setFlingValues() {
        mFlingMinDistanceY = getResources().getDimension(R.dimen.month_fling_min_distance_y);
        // The minimum fling velocity is eight times the minimum distance. With fewer than five
        // weeks shown it is multiplied again by (7 - weeks): 4 weeks gives x3, 2 weeks gives x5.
        mFlingMinVelocityY = mFlingMinDistanceY * 8;

        if (mWeeksToDraw < 5) {
            mFlingMinVelocityY *= (7 - mWeeksToDraw);
        }
    }

    /**
     * Returns whether weekDay (Calendar.SUNDAY..SATURDAY, 1..7) lies in the run of `weeks` days
     * that starts at startWeekDay and wraps past Saturday. For example, start 6 with weeks 3 gives
     * end 9, which wraps to 2, so 6, 7 and 1 are inside and 2 is not. When weeks is 7, end equals
     * start and every weekday counts as inside.
     */
    private static boolean weekDayIsBetween(int weekDay, int startWeekDay, int weeks) {
        int endWeekDay = startWeekDay + weeks;
        endWeekDay = endWeekDay > 7 ? endWeekDay - 7 : endWeekDay;

        if (weekDay >= startWeekDay && (weekDay < endWeekDay || endWeekDay <= startWeekDay)) {
            return true;
        } else if (weekDay < endWeekDay && endWeekDay <= startWeekDay) {
            return true;
        }

        return false;
    }

    //Unused GestureDetector.OnGestureListener and GestureDetector.OnDoubleTapListener methods
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }
}
