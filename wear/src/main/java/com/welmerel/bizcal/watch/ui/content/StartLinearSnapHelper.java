package com.welmerel.bizcal.watch.ui.content;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps the row nearest to the top edge to the top of the list (LinearSnapHelper snaps to the
 * center), so a scrolled month view always starts with a whole week row.
 */
public class StartLinearSnapHelper extends LinearSnapHelper {

    private OrientationHelper mVerticalHelper;

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollVertically()) {
            OrientationHelper helper = getVerticalHelper(layoutManager);
            out[1] = helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
        return out;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof LinearLayoutManager) || !layoutManager.canScrollVertically()) {
            return super.findSnapView(layoutManager);
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
        if (firstPosition == RecyclerView.NO_POSITION) {
            return null;
        }
        // At the end of the list the last row stays where it is.
        if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
            return null;
        }
        View first = layoutManager.findViewByPosition(firstPosition);
        if (first == null) {
            return null;
        }
        OrientationHelper helper = getVerticalHelper(layoutManager);
        // More than half of the first row visible: snap to it, else to the next one.
        int visible = helper.getDecoratedEnd(first) - helper.getStartAfterPadding();
        if (visible >= helper.getDecoratedMeasurement(first) / 2) {
            return first;
        }
        return layoutManager.findViewByPosition(firstPosition + 1);
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (mVerticalHelper == null || mVerticalHelper.getLayoutManager() != layoutManager) {
            mVerticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return mVerticalHelper;
    }
}
