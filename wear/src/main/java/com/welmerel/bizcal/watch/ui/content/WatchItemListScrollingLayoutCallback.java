package com.welmerel.bizcal.watch.ui.content;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.wear.widget.WearableLinearLayoutManager;

import com.welmerel.bizcal.R;

/**
 * Scales items in the RecyclerView which are outside the scrolling area.
 */
public class WatchItemListScrollingLayoutCallback extends WearableLinearLayoutManager.LayoutCallback {

    /**
     * In pixels, the same unit as child.getY().
     */
    private static final float DISTANCE_FROM_BORDER = 10f;
    private static final float MAX_ICON_PROGRESS = 0.65f;

    @Override
    public void onLayoutFinished(View child, RecyclerView parent) {
        // Try to get item layout
        LinearLayout itemLayout = child.findViewById(R.id.item_layout);
        // Rows without an item_layout child must themselves be LinearLayouts, or this cast fails.
        if (itemLayout == null) {
            // Use the normal layout
            itemLayout = ((LinearLayout) child);
        }

        // Check if item is outside the border area
        final boolean isAboveBorderArea = child.getY() < DISTANCE_FROM_BORDER;
        final boolean isBelowBorderArea = child.getY() + child.getHeight() > parent.getHeight() - DISTANCE_FROM_BORDER;

        if (isAboveBorderArea || isBelowBorderArea) {
            // Set item size depending on how far the item reaches into the border area
            float left;
            if (isAboveBorderArea) {
                // left is how far the item extends past the band edge, as a fraction of its
                // height. For example, height 100 and y -40 give |(-40 - 10) / 100| = 0.5. Times
                // 0.65 that is 0.325, so the scale is 0.675 and the background alpha is
                // round(0.8375 * 255) = 214.
                left = Math.abs((child.getY() - DISTANCE_FROM_BORDER) / child.getHeight());
            } else {
                // Item reaches into the bottom border area
                left = Math.abs((child.getY() + child.getHeight() + DISTANCE_FROM_BORDER - parent.getHeight()) / child.getHeight());
            }

            // Set progress to maximum of 65%
            left = left * MAX_ICON_PROGRESS;

            itemLayout.setScaleX(1f - left);
            itemLayout.setScaleY(1f - left);
            itemLayout.setPivotX(itemLayout.getWidth() / 2f);

            // Define the pivot depending whether item is above or below border area
            if (isAboveBorderArea) {
                // Shrinks toward the edge facing the visible area, so the item stays next to its
                // neighbour.
                itemLayout.setPivotY(itemLayout.getHeight());
            } else {
                itemLayout.setPivotY(0);
            }

            // Reduce alpha
            Drawable background = child.getBackground();
            if (background != null) {
                int alpha = Math.round((1f - (left / 2f)) * 255F);
                background.setAlpha(alpha);
            }
        } else {
            // Resets everything, because reused views may carry an earlier scale, pivot or alpha.
            itemLayout.setScaleX(1f);
            itemLayout.setScaleY(1f);
            itemLayout.setPivotX(itemLayout.getWidth() / 2f);
            itemLayout.setPivotY(itemLayout.getHeight() / 2f);

            // Set alpha
            Drawable background = child.getBackground();
            if (background != null) {
                background.setAlpha(255);
            }
        }
    }
}
