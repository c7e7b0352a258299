/*
 * Stores a time of day as minutes since midnight, clamped to 0..1440. Each setValue persists the
 * value, rewrites the summary as clock text and notifies. A click opens the time picker at the
 * stored time. The picked time goes through the change listener before setValue.
 */
package com.welmerel.bizcal.preference;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import com.welmerel.bizcal.util.SharedDateTimeUtil;

/**
 * A time of day, stored as minutes since midnight (0..1440; 1440 is the end of the day). A click
 * opens the system time picker; the summary shows the time.
 */
public class TimePreference extends BasePreference {

    /**
     * Starts at 0, midnight.
     */
    private int mValue;

    public TimePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimePreference(Context context) {
        super(context);
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int minutes) {
        // Clamps the input, so -5 becomes 0 and 2000 becomes 1440.
        mValue = Math.max(0, Math.min(24 * 60, minutes));
        persistInt(mValue);
        // The summary follows the device's 12/24-hour setting.
        setSummary(SharedDateTimeUtil.getTimeAsText(mValue, DateFormat.is24HourFormat(getContext()), null));
        notifyChanged();
    }

    @Override
    protected void onClickPass() {
        // 615 opens at 10:15. 1440 gives hour 24 % 24 = 0, so the picker shows midnight.
        int hour = (mValue / 60) % 24;
        int minute = mValue % 60;
        new TimePickerDialog(getContext(), (view, hourOfDay, minuteOfHour) -> {
            // The picker gives at most 23:59, that is 1439. So 1440 can only come from setValue or
            // the default.
            int newValue = hourOfDay * 60 + minuteOfHour;
            if (callChangeListener(newValue)) {
                setValue(newValue);
            }
        }, hour, minute, DateFormat.is24HourFormat(getContext())).show();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // An integer attribute, 0 if absent.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        // When restoring, mValue is the fallback. A non-Integer default keeps mValue.
        setValue(restore ? getPersistedInt(mValue) : defaultValue instanceof Integer ? (Integer) defaultValue : mValue);
    }
}
