/*
 * Builds a time chooser from an hour wheel, a zero-padded minute wheel and an AM/PM wheel above a
 * confirm button. applyHourMode is the one place that sets the hour wheel's range and value and
 * the AM/PM wheel's visibility for the current mode, from a 0-23 hour. getHour turns the wheels
 * back into 0-23, so switching mode keeps the time of day. The listener is called only when
 * confirm is clicked.
 */
package com.zennorix.wear.datetimepicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * A round-screen friendly time picker: an hour and a minute wheel (24-hour, or 12-hour with an
 * AM/PM wheel) and a confirm button that reports the time to its OnTimeSetListener.
 */
public class TimePicker extends LinearLayout {

    public interface OnTimeSetListener {
        void onTimeSet(TimePicker timePicker, int hour, int minute);
    }

    private final NumberPicker mHourPicker;
    private final NumberPicker mMinutePicker;
    private final NumberPicker mAmPmPicker;
    /**
     * Starts in 24-hour mode; the constructor's applyHourMode(0) opens the picker at hour 0 with
     * the AM/PM wheel hidden.
     */
    private boolean mIs24HourView = true;
    private OnTimeSetListener mListener;

    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);

        mHourPicker = new NumberPicker(context);
        mMinutePicker = new NumberPicker(context);
        mMinutePicker.setMinValue(0);
        mMinutePicker.setMaxValue(59);
        mMinutePicker.setFormatter(value -> String.format(Locale.getDefault(), "%02d", value));
        mAmPmPicker = new NumberPicker(context);
        mAmPmPicker.setMinValue(0);
        mAmPmPicker.setMaxValue(1);
        // Literal labels, not localised; index 0 is AM and 1 is PM, which getHour and
        // applyHourMode rely on.
        mAmPmPicker.setDisplayedValues(new String[]{"AM", "PM"});

        wheels.addView(mHourPicker);
        wheels.addView(mMinutePicker);
        wheels.addView(mAmPmPicker);
        addView(wheels);

        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onTimeSet(this, getHour(), getMinute());
            }
        });
        addView(confirm);

        applyHourMode(0);
    }

    private void applyHourMode(int hourOfDay) {
        if (mIs24HourView) {
            mHourPicker.setMinValue(0);
            mHourPicker.setMaxValue(23);
            mHourPicker.setValue(hourOfDay);
            mAmPmPicker.setVisibility(GONE);
        } else {
            mHourPicker.setMinValue(1);
            mHourPicker.setMaxValue(12);
            // Midnight and noon both show 12: hour 0 gives 12 AM, hour 12 gives 12 PM, and hour 15
            // gives 3 PM.
            int hour12 = hourOfDay % 12;
            mHourPicker.setValue(hour12 == 0 ? 12 : hour12);
            mAmPmPicker.setValue(hourOfDay >= 12 ? 1 : 0);
            mAmPmPicker.setVisibility(VISIBLE);
        }
    }

    public void setIs24HourView(boolean is24HourView) {
        // The hour must be read before the flag changes, because getHour decodes the wheels by the
        // mode they are in now.
        int hour = getHour();
        mIs24HourView = is24HourView;
        applyHourMode(hour);
    }

    public boolean is24HourView() {
        return mIs24HourView;
    }

    /** Hour of day, 0-23, in either mode. */
    public int getHour() {
        if (mIs24HourView) {
            return mHourPicker.getValue();
        }
        // This reverses applyHourMode: 12 AM gives 0 + 0 = 0, 12 PM gives 0 + 12 = 12, and 3 PM
        // gives 3 + 12 = 15.
        return (mHourPicker.getValue() % 12) + (mAmPmPicker.getValue() == 1 ? 12 : 0);
    }

    public void setHour(int hourOfDay) {
        // Out-of-range input is clamped, so 25 becomes 23 and -1 becomes 0.
        applyHourMode(Math.max(0, Math.min(23, hourOfDay)));
    }

    public int getMinute() {
        return mMinutePicker.getValue();
    }

    public void setMinute(int minute) {
        mMinutePicker.setValue(Math.max(0, Math.min(59, minute)));
    }

    /**
     * The listener fires only on the confirm click, not when a wheel turns.
     */
    public void setOnTimeChangedListener(OnTimeSetListener listener) {
        mListener = listener;
    }
}
