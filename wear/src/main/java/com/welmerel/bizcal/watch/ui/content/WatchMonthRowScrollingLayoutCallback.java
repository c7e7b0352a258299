package com.welmerel.bizcal.watch.ui.content;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.WearableLinearLayoutManager;

/**
 * Fades week rows of the month view that reach into the top or bottom band of the round screen,
 * so the rows in the middle stand out. Unlike the agenda list the rows keep their size: the month
 * grid must stay aligned.
 */
public class WatchMonthRowScrollingLayoutCallback extends WearableLinearLayoutManager.LayoutCallback {

    /** In pixels, the same unit as child.getY(). */
    private static final float DISTANCE_FROM_BORDER = 10f;
    private static final float MIN_ALPHA = 0.4f;

    @Override
    public void onLayoutFinished(View child, RecyclerView parent) {
        final boolean isAboveBorderArea = child.getY() < DISTANCE_FROM_BORDER;
        final boolean isBelowBorderArea = child.getY() + child.getHeight() > parent.getHeight() - DISTANCE_FROM_BORDER;

        if ((isAboveBorderArea || isBelowBorderArea) && child.getHeight() > 0) {
            // Fraction of the row that lies in the band, 0..1.
            float outside;
            if (isAboveBorderArea) {
                outside = (DISTANCE_FROM_BORDER - child.getY()) / child.getHeight();
            } else {
                outside = (child.getY() + child.getHeight() + DISTANCE_FROM_BORDER - parent.getHeight()) / child.getHeight();
            }
            outside = Math.max(0f, Math.min(1f, outside));
            child.setAlpha(1f - outside * (1f - MIN_ALPHA));
        } else {
            // Reused rows may carry an earlier alpha.
            child.setAlpha(1f);
        }
    }
}
