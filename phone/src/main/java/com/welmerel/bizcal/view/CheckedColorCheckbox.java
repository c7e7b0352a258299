package com.welmerel.bizcal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A ColorCheckbox in the theme's accent colour, for plain yes/no options (e.g. what to import).
 * Callers toggle it themselves with setChecked; a checked box is filled and shows the check mark,
 * an unchecked one is an outline.
 */
public class CheckedColorCheckbox extends ColorCheckbox {

    public CheckedColorCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)) {
            setBackgroundColor(value.data);
        }
    }
}
