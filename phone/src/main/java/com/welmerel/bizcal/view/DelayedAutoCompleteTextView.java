package com.welmerel.bizcal.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * An auto-complete field that waits until typing pauses before it filters, so suggestions that
 * come from a slow source (e.g. place search) are not requested for every single keystroke.
 */
public class DelayedAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public static final int DEFAULT_AUTOCOMPLETE_DELAY = 750;
    private static final int MESSAGE_TEXT_CHANGED = 100;

    private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_TEXT_CHANGED) {
                DelayedAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
            }
        }
    };

    public DelayedAutoCompleteTextView(Context context) {
        super(context);
    }

    public DelayedAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DelayedAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The pause in milliseconds after the last keystroke before filtering starts.
     */
    public void setAutoCompleteDelay(int autoCompleteDelay) {
        mAutoCompleteDelay = Math.max(0, autoCompleteDelay);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, keyCode, 0, text), mAutoCompleteDelay);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        super.onDetachedFromWindow();
    }
}
