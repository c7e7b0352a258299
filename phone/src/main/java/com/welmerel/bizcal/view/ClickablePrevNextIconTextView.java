package com.welmerel.bizcal.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerel.bizcal.R;

/**
 * The "next"/"go to app" button of the onboarding and permission screens: a label followed by a
 * chevron, both inside one clickable row. The label comes from android:text in the layout or
 * from setText.
 */
public class ClickablePrevNextIconTextView extends FrameLayout {

    // Set by ClickablePrevNextIconTextView_ViewBinding.
    LinearLayout mLayout;
    TextView mText;
    TextView mTextChevron;

    public ClickablePrevNextIconTextView(Context context) {
        this(context, null);
    }

    public ClickablePrevNextIconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickablePrevNextIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_clickable_prev_next_icon_text, this, true);
        new ClickablePrevNextIconTextView_ViewBinding(this, this);
        setClickable(true);
        setFocusable(true);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            CharSequence text = a.getText(0);
            a.recycle();
            if (text != null) {
                setText(text);
            }
        }
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }

    public CharSequence getText() {
        return mText.getText();
    }

    /**
     * Clicks anywhere on the row (label or chevron) reach the listener.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        if (mLayout != null) {
            mLayout.setOnClickListener(l);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mLayout.setEnabled(enabled);
        mText.setEnabled(enabled);
        mTextChevron.setEnabled(enabled);
    }
}
