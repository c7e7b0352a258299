/*
 * Builds a date chooser in code from three NumberPicker wheels in a horizontal row above a confirm
 * button. Turning the month or year wheel recomputes the day wheel's maximum through
 * updateDayRange. updateDate sets year and month, then that range, then the day. The listener is
 * called only from the confirm button, never when a wheel turns, and the picker opens on today's
 * date.
 */
package com.zennorix.wear.datetimepicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Day, month and year wheels and a confirm button that reports the date to its
 * OnDateSetListener. Months are 0-based as in java.util.Calendar; the day wheel follows the
 * length of the chosen month.
 */
public class DatePicker extends LinearLayout {

    public interface OnDateSetListener {
        void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth);
    }

    private final NumberPicker mDayPicker;
    private final NumberPicker mMonthPicker;
    private final NumberPicker mYearPicker;
    /**
     * Null until setOnDateSetListener is called; the confirm click checks for null before calling
     * it.
     */
    private OnDateSetListener mListener;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);

        mDayPicker = new NumberPicker(context);
        // Only the minimum is set here; the maximum comes from updateDayRange, which first runs
        // through the updateDate call at the end of the constructor.
        mDayPicker.setMinValue(1);
        mMonthPicker = new NumberPicker(context);
        mMonthPicker.setMinValue(0);
        mMonthPicker.setMaxValue(11);
        // getShortMonths has a 13th, empty entry for lunar calendars.
        mMonthPicker.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
        mYearPicker = new NumberPicker(context);
        mYearPicker.setMinValue(1900);
        mYearPicker.setMaxValue(2100);

        // One listener serves both wheels because month length depends on both: February has 29
        // days in 2024 and 28 in 2023.
        NumberPicker.OnValueChangeListener updateDays = (picker, oldValue, newValue) -> updateDayRange();
        mMonthPicker.setOnValueChangedListener(updateDays);
        mYearPicker.setOnValueChangedListener(updateDays);

        wheels.addView(mDayPicker);
        wheels.addView(mMonthPicker);
        wheels.addView(mYearPicker);
        addView(wheels);

        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onDateSet(this, getYear(), getMonth(), getDayOfMonth());
            }
        });
        addView(confirm);

        Calendar today = Calendar.getInstance();
        updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    private void updateDayRange() {
        // GregorianCalendar takes the 0-based month exactly as the wheel holds it, and
        // getActualMaximum gives 28 to 31 for that month and year. If the selected day is above
        // the new maximum, NumberPicker lowers it to the maximum.
        int days = new GregorianCalendar(mYearPicker.getValue(), mMonthPicker.getValue(), 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        mDayPicker.setMaxValue(days);
    }

    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        mYearPicker.setValue(year);
        mMonthPicker.setValue(monthOfYear);
        // Year and month must be set before this call so the range matches them. The day is then
        // clamped: updateDate(2023, 1, 31) gets a maximum of 28 and selects day 28.
        updateDayRange();
        mDayPicker.setValue(Math.min(dayOfMonth, mDayPicker.getMaxValue()));
    }

    public int getYear() {
        return mYearPicker.getValue();
    }

    public int getMonth() {
        return mMonthPicker.getValue();
    }

    public int getDayOfMonth() {
        return mDayPicker.getValue();
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        mListener = listener;
    }
}
