package com.welmerel.bizcal.misc;

import android.view.View;

import androidx.appcompat.widget.TooltipCompat;

/**
 * Tooltips before Android P (long press shows the text), through AppCompat's tooltip handler.
 */
public final class CustomTooltipCompatHandler {

    private CustomTooltipCompatHandler() {
    }

    public static void setTooltipText(View view, CharSequence tooltipText) {
        if (view != null) {
            TooltipCompat.setTooltipText(view, tooltipText);
        }
    }
}
