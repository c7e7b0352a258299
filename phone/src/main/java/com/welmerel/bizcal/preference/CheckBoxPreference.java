package com.welmerel.bizcal.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's check box preference (the screens' XML names this class).
 */
public class CheckBoxPreference extends androidx.preference.CheckBoxPreference {

    public CheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxPreference(Context context) {
        super(context);
    }
}
