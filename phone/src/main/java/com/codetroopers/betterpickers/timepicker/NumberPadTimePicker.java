/*
 * A LinearLayout that inflates the time picker layout, styles its set and cancel buttons, and
 * reports the chosen time or an abort to a handler. Callers must call initialize after the
 * constructor: it stores the callback and theme, resolves the colors, and only then inflates and
 * wires the views, so mSet and mPicker stay null until it runs. Hardware keys go through
 * handleShortcuts, which turns Enter into a click on the set button and turns digits and delete
 * into clicks on the picker's own buttons. The set button's enabled state controls both Enter and
 * the values that getHours and getMinutes return.
 */
package com.codetroopers.betterpickers.timepicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.codetroopers.betterpickers.R;

/**
 * Basic container for handling the soft-keyboard button press events of the time picker.
 */
public class NumberPadTimePicker extends LinearLayout {
    /**
     * Assigned in initialize and used without a null check by both button listeners.
     */
    private NumberPadTimePickerHandler mCallBack;
    private Button mSet;
    private TimePicker mPicker;
    /**
     * -1 means no theme: initialize keeps the dark defaults, and -1 is passed on to
     * mPicker.setTheme.
     */
    private int mTheme = -1;
    private ColorStateList mTextColor;
    private int mButtonBackgroundResId;
    private int mDividerColor;

    public interface NumberPadTimePickerHandler {
        public void onNumberPadAbort();
        public void onNumberPadTimeSet(int hourOfDay, int minuteOfHour);
    }

    /**
     * Initialize the view. Assign the callback
     */
    public void initialize(NumberPadTimePickerHandler callback, int theme) {

        mCallBack = callback;
        mTheme = theme;

        // Default values
        mTextColor = ContextCompat.getColorStateList(
                getContext(), R.color.dialog_text_color_holo_dark);
        mButtonBackgroundResId = R.drawable.button_background_dark;
        mDividerColor = ContextCompat.getColor(getContext(), R.color.default_divider_color_dark);

        // Theme attributes override the dark defaults set just above; the background and divider
        // reads fall back to those defaults.
        if (mTheme != -1) {
            // Theme values
            TypedArray themeColors = getContext().obtainStyledAttributes(
                    mTheme,
                    R.styleable.BetterPickersDialogFragment);
            mTextColor = themeColors.getColorStateList(R.styleable.BetterPickersDialogFragment_bpTextColor);
            mButtonBackgroundResId = themeColors.getResourceId(R.styleable.BetterPickersDialogFragment_bpButtonBackground, mButtonBackgroundResId);
            mDividerColor = themeColors.getColor(R.styleable.BetterPickersDialogFragment_bpDividerColor, mDividerColor);
            // Returns the TypedArray to the framework pool, so it must come after all three reads.
            themeColors.recycle();
        }

        // Inflation runs last so that initView applies the colors resolved above.
        initView();
    }

    private void initView() {
        // With attachToRoot true, inflate returns this container, so the lookups below search its
        // newly added children.
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.time_picker_dialog, this, true);

        // betterpickers 3.1.0 names the picker dialog's OK button done_button
        mSet = (Button) view.findViewById(R.id.done_button);
        Button cancel = (Button) view.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallBack.onNumberPadAbort();
            }
        });

        mPicker = (TimePicker) view.findViewById(R.id.time_picker);
        // The picker gets a reference to the same button whose enabled state is checked by
        // handleShortcuts, getHours and getMinutes.
        mPicker.setSetButton(mSet);

        mSet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hours and minutes are read from the picker at click time.
                mCallBack.onNumberPadTimeSet(mPicker.getHours(), mPicker.getMinutes());
            }
        });

        // Set theme
        View divider = view.findViewById(R.id.divider);
        // The layout may have no divider, and in that case the divider color is simply not used.
        if (divider != null) {
            divider.setBackgroundColor(mDividerColor);
        }
        mSet.setTextColor(mTextColor);
        mSet.setBackgroundResource(mButtonBackgroundResId);
        cancel.setTextColor(mTextColor);
        cancel.setBackgroundResource(mButtonBackgroundResId);
        mPicker.setTheme(mTheme);
    }

    /**
     * Basic constructor
     */
    public NumberPadTimePicker(Context context) {
        super(context);
    }

    /**
     * Pass the soft-keyboard button pressed on to the time picker
     */
    public boolean handleShortcuts(int keyCode, KeyEvent event) {
        // Enter is always consumed, even when the set button is disabled, so it is never passed on
        // to other handlers.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (mSet.isEnabled()) {
                mSet.performClick();
            }

            return true;
        } else {
            return pressPickerKey(keyCode);
        }
    }

    /** Digit and delete keys press the picker's own buttons (mNumbers[i] is digit i). */
    private boolean pressPickerKey(int keyCode) {
        // The digit keycodes are consecutive, so subtracting KEYCODE_0 gives the digit: KEYCODE_7
        // selects mNumbers[7].
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            Button key = mPicker.mNumbers[keyCode - KeyEvent.KEYCODE_0];
            // A missing or disabled key returns false, so the event is not marked as handled.
            return key != null && key.isEnabled() && key.performClick();
        } else if (keyCode == KeyEvent.KEYCODE_DEL && mPicker.mDelete != null) {
            return mPicker.mDelete.isEnabled() && mPicker.mDelete.performClick();
        }
        // Any other key is reported as unhandled.
        return false;
    }

    /**
     * Selected time values, or -1 while the set button is disabled
     */
    public int getHours() { return mSet.isEnabled() ? mPicker.getHours() : -1; }
    /**
     * Uses the same -1 rule as getHours, so either both values are valid or both are -1.
     */
    public int getMinutes() { return mSet.isEnabled() ? mPicker.getMinutes() : -1; }
}
