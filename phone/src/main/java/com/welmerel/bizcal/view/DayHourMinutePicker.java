/*
 * Lets the user pick a duration on three NumberPicker wheels and edit it from a hardware keyboard.
 * The wheels hold days, hours and minutes separately; getMinutes and setMinutes convert to and
 * from one total. mActiveField and mTypedValue are the state the keyboard path shares:
 * handleShortcuts sends each key to typeDigit, step or setActiveField, and any change of field
 * clears the typed digits. saveEntryState and restoreEntryState must use the same key to carry the
 * value and the active wheel across recreation.
 */
package com.welmerel.bizcal.view;

import android.content.Context;
import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * Picks a duration as days, hours and minutes (three wheels side by side, each value shown with
 * its localised unit). The value is read and set in total minutes. One wheel is the active one:
 * hardware keys type digits into it, Delete removes its last digit, and left/right (or Tab) move
 * to the neighbouring wheel.
 */
public class DayHourMinutePicker extends LinearLayout {

    /**
     * Upper bound of the day wheel; setMinutes clamps larger day counts to it, so the largest
     * total shown is (999 * 24 + 23) * 60 + 59 = 1,439,999 minutes.
     */
    public static final int MAX_DAYS = 999;

    /**
     * Indices into mPickers in layout order; setActiveField accepts only this range, so moving
     * past either end is ignored.
     */
    private static final int FIELD_DAYS = 0;
    private static final int FIELD_HOURS = 1;
    private static final int FIELD_MINUTES = 2;

    private final NumberPicker[] mPickers = new NumberPicker[3];
    private int mActiveField = FIELD_MINUTES;
    /** Digits typed into the active field since it became active. */
    private int mTypedValue = -1;

    public DayHourMinutePicker(Context context) {
        this(context, null);
    }

    public DayHourMinutePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        MeasureFormat format = MeasureFormat.getInstance(Locale.getDefault(), MeasureFormat.FormatWidth.SHORT);
        MeasureUnit[] units = {MeasureUnit.DAY, MeasureUnit.HOUR, MeasureUnit.MINUTE};
        int[] max = {MAX_DAYS, 23, 59};
        for (int i = 0; i < 3; i++) {
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(0);
            picker.setMaxValue(max[i]);
            final MeasureUnit unit = units[i];
            picker.setFormatter(value -> format.format(new Measure(value, unit)));
            // Keeps focus off the wheel's own child views, so digits reach this view only through
            // handleShortcuts.
            picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            final int field = i;
            // Turning a wheel by touch makes it the active one, so later keys go to the wheel last
            // used.
            picker.setOnValueChangedListener((p, oldVal, newVal) -> setActiveField(field));
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            addView(picker, params);
            mPickers[i] = picker;
        }
        // mActiveField already holds the minutes field, but this call is still needed to mark that
        // wheel activated and dim the other two.
        setActiveField(FIELD_MINUTES);
    }

    /**
     * The duration in minutes.
     */
    public int getMinutes() {
        // Example: 1 day, 2 hours and 5 minutes give (1 * 24 + 2) * 60 + 5 = 1565.
        return (mPickers[FIELD_DAYS].getValue() * 24 + mPickers[FIELD_HOURS].getValue()) * 60
                + mPickers[FIELD_MINUTES].getValue();
    }

    /**
     * Shows a duration of minutes (negative values count as their amount).
     *
     * @param activateLargestField true to make the largest non-zero field the active one
     */
    public void setMinutes(int minutes, boolean activateLargestField) {
        minutes = Math.abs(minutes);
        // Only the days are capped; hours and minutes come from the full total, so 1,500,000
        // minutes shows 999 days, 16 hours, 0 minutes, and getMinutes then returns less than was
        // set.
        int days = Math.min(minutes / (24 * 60), MAX_DAYS);
        int hours = (minutes / 60) % 24;
        int mins = minutes % 60;
        mPickers[FIELD_DAYS].setValue(days);
        mPickers[FIELD_HOURS].setValue(hours);
        mPickers[FIELD_MINUTES].setValue(mins);
        if (activateLargestField) {
            setActiveField(days > 0 ? FIELD_DAYS : hours > 0 ? FIELD_HOURS : FIELD_MINUTES);
        }
    }

    public void makeHoursActive() {
        setActiveField(FIELD_HOURS);
    }

    public void saveEntryState(Bundle outState, String key) {
        outState.putIntArray(key, new int[]{getMinutes(), mActiveField});
    }

    public void restoreEntryState(Bundle savedInstanceState, String key) {
        int[] state = savedInstanceState != null ? savedInstanceState.getIntArray(key) : null;
        // The array holds the total minutes, then the active field; the value is set without
        // choosing a field so the saved field wins.
        if (state != null && state.length == 2) {
            setMinutes(state[0], false);
            setActiveField(state[1]);
        }
    }

    /**
     * Handles a hardware key; true when it was used.
     */
    public boolean handleShortcuts(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            typeDigit(keyCode - KeyEvent.KEYCODE_0);
            return true;
        } else if (keyCode >= KeyEvent.KEYCODE_NUMPAD_0 && keyCode <= KeyEvent.KEYCODE_NUMPAD_9) {
            typeDigit(keyCode - KeyEvent.KEYCODE_NUMPAD_0);
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL: {
                NumberPicker picker = mPickers[mActiveField];
                // Delete drops the last decimal digit (45 becomes 4) and keeps the rest as typed
                // digits, so typing 7 next gives 47.
                picker.setValue(picker.getValue() / 10);
                mTypedValue = picker.getValue() == 0 ? -1 : picker.getValue();
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // In right-to-left layouts the wheels are mirrored, so the arrows swap direction.
                setActiveField(getLayoutDirection() == LAYOUT_DIRECTION_RTL ? mActiveField + 1 : mActiveField - 1);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                setActiveField(getLayoutDirection() == LAYOUT_DIRECTION_RTL ? mActiveField - 1 : mActiveField + 1);
                return true;
            case KeyEvent.KEYCODE_TAB:
                // Tab wraps from minutes to days, but Shift+Tab on days gives -1, which
                // setActiveField ignores.
                setActiveField(event != null && event.isShiftPressed() ? mActiveField - 1 : (mActiveField + 1) % 3);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                step(1);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                step(-1);
                return true;
            default:
                return false;
        }
    }

    private void typeDigit(int digit) {
        NumberPicker picker = mPickers[mActiveField];
        // Example on the hours wheel (max 23): typing 2 then 3 gives 23; a following 5 would make
        // 235, so the field restarts at 5.
        int value = mTypedValue < 0 ? digit : mTypedValue * 10 + digit;
        if (value > picker.getMaxValue()) {
            // Too large for the field: start over with the new digit.
            value = digit;
        }
        mTypedValue = value;
        picker.setValue(value);
    }

    private void step(int delta) {
        NumberPicker picker = mPickers[mActiveField];
        int value = picker.getValue() + delta;
        if (value >= picker.getMinValue() && value <= picker.getMaxValue()) {
            picker.setValue(value);
        }
        // An arrow step ends the typing run, so the next digit starts a new value.
        mTypedValue = -1;
    }

    private void setActiveField(int field) {
        if (field < FIELD_DAYS || field > FIELD_MINUTES) {
            return;
        }
        // Typed digits are cleared only on a real change of field, so selecting the active wheel
        // again keeps them.
        if (field != mActiveField) {
            mTypedValue = -1;
        }
        mActiveField = field;
        for (int i = 0; i < mPickers.length; i++) {
            mPickers[i].setActivated(i == field);
            mPickers[i].setAlpha(i == field ? 1f : 0.7f);
        }
    }
}
