/*
 * Stand-in for AOSP frameworks/opt/datetimepicker com.android.datetimepicker.time.TimePicker (not
 * on Maven): a clock time picker view with its own Done/Cancel buttons that reports the chosen time
 * to a listener. Only the members the project calls.
 */
package com.android.datetimepicker.time;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

public class TimePicker extends LinearLayout {

    /** Receives the picked time (update: the picker is done) or the abort. */
    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, boolean update);

        void onAbort();
    }

    private final RadialPickerLayout mClock;
    private final LinearLayout mButtons;
    private OnTimeSetListener mListener;

    public TimePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mClock = new RadialPickerLayout(context);
        addView(mClock);
        mButtons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onAbort();
            }
        });
        Button done = new Button(context);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> setTimeAndFinish(true));
        mButtons.addView(cancel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mButtons.addView(done, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mButtons);
    }

    /** @param themeColor accent of the picker (the framework clock keeps the theme's). */
    public void initialize(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode, int themeColor) {
        mListener = listener;
        mClock.setTime(hourOfDay, minute, is24HourMode);
    }

    public void setButtonVisibility(boolean visible) {
        mButtons.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Reports the shown time to the listener; update true means the picker is done. */
    public void setTimeAndFinish(boolean update) {
        if (mListener != null) {
            mListener.onTimeSet(mClock, mClock.getHours(), mClock.getMinutes(), update);
        }
    }
}
