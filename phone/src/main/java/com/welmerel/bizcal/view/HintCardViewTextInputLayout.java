package com.welmerel.bizcal.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

/**
 * A text input field drawn as a card: its hint always sits above the card as a label instead of
 * moving into the empty field, so the card keeps its height and look whether filled or not.
 */
public class HintCardViewTextInputLayout extends TextInputLayout {

    public HintCardViewTextInputLayout(Context context) {
        super(context);
        init();
    }

    public HintCardViewTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HintCardViewTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setExpandedHintEnabled(false);
        setHintAnimationEnabled(false);
    }
}
