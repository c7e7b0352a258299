/*
 * Builds a settings row in code: a vertical layout holding a title text, then a horizontal row
 * with the seek bar and its value text. The seek bar callbacks share mTracking, so a drag sends
 * one notification when it ends, while other user moves notify at once. setValue is the
 * programmatic route and never reaches the listener.
 */
package com.welmerel.bizcal.appwidgets.configuration.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welmerel.bizcal.R;

/**
 * A settings row of the widget appearance page: a title (android:title) above a seek bar from 0 to
 * 100 with the value shown as a percentage beside it, e.g. the background transparency. The
 * listener hears the value when the user lets go of the bar (or moves it by keys), not on every
 * step while dragging, since each change redraws the widget preview.
 */
public class PreferenceSeekBar extends LinearLayout {

    /** Receives the new value, 0 to 100. */
    public interface OnValueChangedListener {
        void onValueChanged(int newValue);
    }

    /**
     * Serves as both the seek bar's maximum and the upper clamp bound in setValue.
     */
    private static final int MAX = 100;

    private final TextView mTitle;
    private final TextView mValueText;
    private final SeekBar mSeekBar;
    private OnValueChangedListener mListener;
    /**
     * Set from touch start to touch stop; onProgressChanged checks it to hold back notifications
     * during a drag.
     */
    private boolean mTracking;

    public PreferenceSeekBar(Context context) {
        this(context, null);
    }

    public PreferenceSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);

        CharSequence title = null;
        if (attrs != null) {
            // Only android:title is requested, so index 0 of the TypedArray is that attribute;
            // recycle releases the array.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.title});
            title = a.getText(0);
            a.recycle();
        }

        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTitle.setText(title);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout row = new LinearLayout(context);
        row.setId(R.id.appwidget_preference_seekbar_layout);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);

        mSeekBar = new SeekBar(context);
        mSeekBar.setId(R.id.appwidget_seekbar);
        mSeekBar.setMax(MAX);
        // Width 0 with weight 1 gives the bar all the row width left after the value text.
        row.addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mValueText = new TextView(context);
        // A minimum of three ems keeps the value column from shrinking for short values such as
        // "5".
        mValueText.setMinEms(3);
        mValueText.setGravity(Gravity.END);
        row.addView(mValueText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showValue(progress);
                // fromUser is false for setProgress calls made by setValue, so those stay silent;
                // a key press moves the bar without tracking and notifies immediately.
                if (fromUser && !mTracking) {
                    notifyValue(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTracking = false;
                // Sends the final position once, e.g. a drag from 20 through 30 to 45 yields a
                // single call with 45.
                notifyValue(seekBar.getProgress());
            }
        });
        // Matches the bar's initial progress of 0 before any setValue.
        showValue(0);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    /** Shows the value (clamped to 0..100) without telling the listener. */
    public void setValue(int value) {
        // Out-of-range input is clamped, e.g. 150 becomes 100 and -5 becomes 0.
        int clamped = Math.max(0, Math.min(MAX, value));
        mSeekBar.setProgress(clamped);
        showValue(clamped);
    }

    public int getValue() {
        return mSeekBar.getProgress();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Enabling a layout does not change its children, so the seek bar is enabled or disabled
        // explicitly.
        mSeekBar.setEnabled(enabled);
    }

    private void showValue(int value) {
        mValueText.setText(getResources().getString(R.string.widget_seekbar_percent, value));
    }

    private void notifyValue(int value) {
        if (mListener != null) {
            mListener.onValueChanged(value);
        }
    }
}
