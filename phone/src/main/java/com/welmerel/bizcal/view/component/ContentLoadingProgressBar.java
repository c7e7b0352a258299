package com.welmerel.bizcal.view.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The progress spinner of account rows. show() and hide() (from androidx) avoid flicker: the bar
 * appears only if the work takes a moment and, once shown, stays for a minimum time. The bar
 * takes the theme's accent colour.
 */
public class ContentLoadingProgressBar extends androidx.core.widget.ContentLoadingProgressBar {

    public ContentLoadingProgressBar(Context context) {
        this(context, null);
    }

    public ContentLoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
