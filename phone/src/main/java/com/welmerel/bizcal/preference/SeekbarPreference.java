package com.welmerel.bizcal.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SeekBarPreference;

/**
 * The app's slider preference (the widget settings' XML names this class); the value is an int.
 */
public class SeekbarPreference extends SeekBarPreference {

    public SeekbarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SeekbarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekbarPreference(Context context) {
        super(context);
    }
}
