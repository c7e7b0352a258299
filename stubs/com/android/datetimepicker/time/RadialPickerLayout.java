/*
 * Stand-in for AOSP frameworks/opt/datetimepicker com.android.datetimepicker.time.RadialPickerLayout
 * (not on Maven): the clock face of the time picker. Here it wraps the framework's clock-mode
 * android.widget.TimePicker. Only the members the project calls.
 */
package com.android.datetimepicker.time;

import android.content.Context;
import android.widget.FrameLayout;

public class RadialPickerLayout extends FrameLayout {

    private final android.widget.TimePicker mClock;

    public RadialPickerLayout(Context context) {
        super(context);
        mClock = new android.widget.TimePicker(context);
        addView(mClock);
    }

    void setTime(int hourOfDay, int minute, boolean is24HourMode) {
        mClock.setIs24HourView(is24HourMode);
        mClock.setHour(hourOfDay);
        mClock.setMinute(minute);
    }

    public int getHours() {
        return mClock.getHour();
    }

    public int getMinutes() {
        return mClock.getMinute();
    }
}
