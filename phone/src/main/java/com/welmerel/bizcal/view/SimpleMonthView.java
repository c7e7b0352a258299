/*
 * Lays out one month as a seven-column grid under a header and a weekday row, and maps taps back
 * to days. setMonthParams computes the number of days, the column of the 1st and today's day; the
 * heat map maximum is recomputed by both setMonthParams and setHeatMapValues, so they may be
 * called in either order. onDraw and dayAt share one geometry (header, one label row, then week
 * rows of mRowHeight), so a change to one must be mirrored in the other. A tap stores its Julian
 * day in the adapter and reports it to the listener.
 */
package com.welmerel.bizcal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.welmerel.bizcal.util.SharedDateTimeUtil;

import java.util.Calendar;
import java.util.Locale;

/**
 * One month of the year view, drawn without child views: the month name as header, a row of
 * weekday letters and the day numbers in week rows. Days with items are shaded by the heat map
 * (darker means more items or more time, relative to the busiest day), today is circled and the
 * selected day filled. A tap on a day reports it through {@link OnSingleDaySelected}.
 */
public class SimpleMonthView extends View {

    /**
     * Told about the day tapped in a month view.
     */
    public interface OnSingleDaySelected {
        void onSingleDaySelected(SimpleMonthView view, int year, int month, int dayOfMonth, int julianDay);
    }

    /**
     * Most weeks a month can touch: 31 days starting in the last column span six rows.
     */
    private static final int MAX_ROWS = 6;

    private final String[] mDayLabels;
    /**
     * Read as [month, year]: index 0 is compared with the 0-based month and index 1 with the year.
     */
    private final int[] mCurrentMonthAndYear;
    private final SimpleMonthAdapter mAdapter;

    private final Paint mDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHeaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHeatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mMiniDayNumberTextSize;
    private int mMonthLabelSize;
    private int mMonthDayLabelSize;
    private int mMonthHeaderSize;
    private int mRowHeight;

    /**
     * -1 means no month is bound; onDraw, onTouchEvent and the heat map maximum do nothing while
     * it is negative.
     */
    private int mMonth = -1;
    private int mYear;
    private int mSelectedDay = -1;
    private int mWeekStart = Calendar.MONDAY;
    private int mDaysInMonth;
    /**
     * Number of empty cells before the 1st in the first row, 0 to 6.
     */
    private int mFirstDayOffset;
    /**
     * Day of month of today when this view shows the current month, otherwise -1.
     */
    private int mTodayDay = -1;
    private SparseIntArray mHeatMapValues;
    /**
     * Largest heat value among this month's days, 0 when there is none; it is the shading scale.
     */
    private int mHeatMapMax;
    private int mAccentColor;
    private OnSingleDaySelected mOnSingleDaySelected;
    private final Calendar mCalendar = Calendar.getInstance();

    /**
     * @param dayLabels    one-letter weekday labels, starting with the first day of the week
     * @param monthAndYear the current month and year
     * @param adapter      the adapter the view belongs to (may be null)
     */
    public SimpleMonthView(Context context, String[] dayLabels, int[] monthAndYear, SimpleMonthAdapter adapter) {
        super(context);
        mDayLabels = dayLabels;
        mCurrentMonthAndYear = monthAndYear;
        mAdapter = adapter;
        float density = getResources().getDisplayMetrics().density;
        mMiniDayNumberTextSize = (int) (12 * density);
        mMonthLabelSize = (int) (14 * density);
        mMonthDayLabelSize = (int) (10 * density);
        mMonthHeaderSize = (int) (28 * density);
        mRowHeight = (int) (20 * density);

        TypedValue value = new TypedValue();
        // Falls back to a fixed blue when the theme has no accent colour.
        mAccentColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                ? value.data : 0xFF2196F3;
        mHeaderPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mHeaderPaint.setTextAlign(Paint.Align.CENTER);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mDayPaint.setTextAlign(Paint.Align.CENTER);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mHeatPaint.setStyle(Paint.Style.FILL);
        initViewTextSize();
    }

    public void setOnSingleDaySelectedListener(OnSingleDaySelected listener) {
        mOnSingleDaySelected = listener;
    }

    /**
     * Sizes in pixels: day numbers, month name, weekday labels, header height and row height.
     */
    public void setDimensions(int miniDayNumberTextSize, int monthLabelSize, int monthDayLabelSize, int monthHeaderSize, int rowHeight) {
        // Values of 0 or less keep the current size, so callers can change only some sizes.
        if (miniDayNumberTextSize > 0) mMiniDayNumberTextSize = miniDayNumberTextSize;
        if (monthLabelSize > 0) mMonthLabelSize = monthLabelSize;
        if (monthDayLabelSize > 0) mMonthDayLabelSize = monthDayLabelSize;
        if (monthHeaderSize > 0) mMonthHeaderSize = monthHeaderSize;
        if (rowHeight > 0) mRowHeight = rowHeight;
        requestLayout();
    }

    /**
     * Applies the text sizes to the paints; call after setDimensions.
     */
    public void initViewTextSize() {
        mDayPaint.setTextSize(mMiniDayNumberTextSize);
        mHeaderPaint.setTextSize(mMonthLabelSize);
        mLabelPaint.setTextSize(mMonthDayLabelSize);
        invalidate();
    }

    /**
     * @param selectedDay day of month to mark as selected, or -1
     * @param weekStart   first day of the week (Calendar.SUNDAY ...)
     * @param month       0-based month
     */
    public void setMonthParams(int selectedDay, int weekStart, int month, int year) {
        mSelectedDay = selectedDay;
        // Values outside SUNDAY..SATURDAY fall back to Monday.
        mWeekStart = weekStart >= Calendar.SUNDAY && weekStart <= Calendar.SATURDAY ? weekStart : Calendar.MONDAY;
        mMonth = month;
        mYear = year;
        // clear drops the current time fields, so only the date set next affects the day count and
        // weekday.
        mCalendar.clear();
        mCalendar.set(year, month, 1);
        mDaysInMonth = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // A month whose 1st is a Wednesday (4) with Monday (2) as week start gives (4 - 2 + 7) % 7
        // = 2, so the 1st sits in the third column; a Sunday (1) 1st gives 6.
        mFirstDayOffset = (mCalendar.get(Calendar.DAY_OF_WEEK) - mWeekStart + 7) % 7;
        Calendar today = Calendar.getInstance();
        mTodayDay = today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) == month
                ? today.get(Calendar.DAY_OF_MONTH) : -1;
        updateHeatMapMax();
        requestLayout();
        invalidate();
    }

    /**
     * Values per Julian day (item count or duration); null removes the shading.
     */
    public void setHeatMapValues(SparseIntArray heatMapValues) {
        mHeatMapValues = heatMapValues;
        updateHeatMapMax();
        invalidate();
    }

    /**
     * Clears what the view showed before it is bound to another month.
     */
    public void reuse() {
        mMonth = -1;
        mSelectedDay = -1;
        mHeatMapValues = null;
        mHeatMapMax = 0;
        requestLayout();
    }

    private void updateHeatMapMax() {
        mHeatMapMax = 0;
        // Without values or a bound month there is nothing to scale, and mDaysInMonth may belong
        // to an earlier month.
        if (mHeatMapValues == null || mMonth < 0) {
            return;
        }
        // Only this month's days count, so shading is relative to this month's busiest day even
        // when the map covers more days.
        for (int day = 1; day <= mDaysInMonth; day++) {
            mHeatMapMax = Math.max(mHeatMapMax, mHeatMapValues.get(julianDay(day), 0));
        }
    }

    private int julianDay(int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Fixed at 12:00, so the instant lies mid-day rather than at a day boundary.
        c.set(mYear, mMonth, dayOfMonth, 12, 0, 0);
        return SharedDateTimeUtil.getJulianDay(c);
    }

    private int rowCount() {
        // Weeks actually used: offset 6 with 31 days gives (6 + 31 + 6) / 7 = 6 rows, offset 0
        // with 28 days gives 4.
        return Math.min(MAX_ROWS, (mFirstDayOffset + mDaysInMonth + 6) / 7);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always reserves the weekday row plus six week rows, so every month gets the same height
        // whatever its row count.
        int height = mMonthHeaderSize + mRowHeight * (MAX_ROWS + 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMonth < 0) {
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float cellWidth = width / 7f;
        int textColor = resolveTextColor();

        // Header: month name (and the year when it isn't the current one).
        mCalendar.clear();
        mCalendar.set(mYear, mMonth, 1);
        String monthName = mCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        // The year is appended only when it differs from the current year.
        if (mCurrentMonthAndYear != null && mCurrentMonthAndYear.length > 1 && mCurrentMonthAndYear[1] != mYear) {
            monthName = monthName + " " + mYear;
        }
        boolean currentMonth = mCurrentMonthAndYear != null && mCurrentMonthAndYear.length > 1
                && mCurrentMonthAndYear[0] == mMonth && mCurrentMonthAndYear[1] == mYear;
        mHeaderPaint.setColor(currentMonth ? mAccentColor : textColor);
        // Centres the month name in the header: with a 28dp header and 14dp text the baseline sits
        // 21dp below the top padding.
        float headerBaseline = getPaddingTop() + (mMonthHeaderSize + mMonthLabelSize) / 2f;
        canvas.drawText(monthName, getPaddingLeft() + width / 2f, headerBaseline, mHeaderPaint);

        // Weekday labels.
        mLabelPaint.setColor(textColor);
        // setColor also sets the alpha, so the dimming must come after it.
        mLabelPaint.setAlpha(150);
        float labelBaseline = getPaddingTop() + mMonthHeaderSize + (mRowHeight + mMonthDayLabelSize) / 2f;
        for (int i = 0; i < 7 && mDayLabels != null && i < mDayLabels.length; i++) {
            if (mDayLabels[i] != null) {
                canvas.drawText(mDayLabels[i], getPaddingLeft() + cellWidth * (i + 0.5f), labelBaseline, mLabelPaint);
            }
        }

        // Days.
        float top = getPaddingTop() + mMonthHeaderSize + mRowHeight;
        float radius = Math.min(cellWidth, mRowHeight) / 2f - 1;
        // 0 stands for no touched day; the adapter's touched day is drawn as selected in any month
        // view that contains it.
        int touched = mAdapter != null ? mAdapter.getTouchedJulianDay() : 0;
        for (int day = 1; day <= mDaysInMonth; day++) {
            int index = mFirstDayOffset + day - 1;
            int row = index / 7;
            int column = index % 7;
            // Never true for offsets 0 to 6 and at most 31 days (last index 36 is row 5); it keeps
            // drawing inside the reserved rows.
            if (row >= MAX_ROWS) {
                break;
            }
            float cx = getPaddingLeft() + cellWidth * (column + 0.5f);
            float cy = top + mRowHeight * (row + 0.5f);
            int julian = julianDay(day);

            if (mHeatMapValues != null && mHeatMapMax > 0) {
                int value = mHeatMapValues.get(julian, 0);
                if (value > 0) {
                    // Alpha grows linearly from 40 to 220 with the value: with a maximum of 10, a
                    // value of 5 gives 40 + 90 = 130 and the busiest day gives 220.
                    int alpha = 40 + (int) (180f * value / mHeatMapMax);
                    mHeatPaint.setColor(mAccentColor);
                    mHeatPaint.setAlpha(Math.min(alpha, 220));
                    // Inset by 1px on each side so neighbouring shaded cells keep a gap.
                    canvas.drawRect(cx - cellWidth / 2f + 1, cy - mRowHeight / 2f + 1,
                            cx + cellWidth / 2f - 1, cy + mRowHeight / 2f - 1, mHeatPaint);
                }
            }
            boolean selected = day == mSelectedDay || (touched != 0 && julian == touched);
            if (selected) {
                mCirclePaint.setStyle(Paint.Style.FILL);
                mCirclePaint.setColor(mAccentColor);
                canvas.drawCircle(cx, cy, radius, mCirclePaint);
            } else if (day == mTodayDay) {
                mCirclePaint.setStyle(Paint.Style.STROKE);
                mCirclePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
                mCirclePaint.setColor(mAccentColor);
                canvas.drawCircle(cx, cy, radius, mCirclePaint);
            }
            mDayPaint.setColor(selected ? Color.WHITE : textColor);
            mDayPaint.setTypeface(day == mTodayDay ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // Subtracting half of descent + ascent centres the digits vertically on cy.
            canvas.drawText(String.valueOf(day), cx, cy - (mDayPaint.descent() + mDayPaint.ascent()) / 2f, mDayPaint);
        }
    }

    private int resolveTextColor() {
        TypedValue value = new TypedValue();
        // The attribute may point at a colour state list resource, whose default colour is used;
        // otherwise its raw colour value is used.
        if (getContext().getTheme().resolveAttribute(android.R.attr.textColorPrimary, value, true)) {
            if (value.resourceId != 0) {
                return getContext().getColorStateList(value.resourceId).getDefaultColor();
            }
            return value.data;
        }
        return Color.BLACK;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a bound month, or when not clickable, touches get the normal View handling.
        if (mMonth < 0 || !isClickable()) {
            return super.onTouchEvent(event);
        }
        // Returning true below claims the whole gesture so the ACTION_UP arrives; only the up
        // event selects a day.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int day = dayAt(event.getX(), event.getY());
            if (day > 0) {
                if (mAdapter != null) {
                    // Stored in the adapter, which onDraw reads back as the touched day.
                    mAdapter.setTouchedJulianDay(julianDay(day));
                }
                if (mOnSingleDaySelected != null) {
                    mOnSingleDaySelected.onSingleDaySelected(this, mYear, mMonth, day, julianDay(day));
                }
                performClick();
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        // Overridden together with onTouchEvent, which calls it for each tap on a day.
        return super.performClick();
    }

    /**
     * The day of month under a point, or -1.
     */
    private int dayAt(float x, float y) {
        float top = getPaddingTop() + mMonthHeaderSize + mRowHeight;
        // Taps on the header or the weekday row hit no day.
        if (y < top) {
            return -1;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int column = (int) ((x - getPaddingLeft()) / (width / 7f));
        int row = (int) ((y - top) / mRowHeight);
        // Rejects taps beyond the seven columns, such as in the right padding, or below the last
        // used week row.
        if (column < 0 || column > 6 || row < 0 || row >= rowCount()) {
            return -1;
        }
        // Inverts the cell index used by onDraw: with offset 2, row 0 column 2 gives day 1 and row
        // 1 column 0 gives day 6; blank cells before the 1st or after the last day fall outside
        // 1..mDaysInMonth.
        int day = row * 7 + column - mFirstDayOffset + 1;
        return day >= 1 && day <= mDaysInMonth ? day : -1;
    }
}
