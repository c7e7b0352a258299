package com.welmerel.androidextensions.stickyrecyclerview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * A vertical LinearLayoutManager for lists with a {@link StickyHeadersRecyclerViewAdapter}.
 * Headers are no rows of their own (the adapter's item decoration draws them), so every position
 * here is an item position of the adapter.
 *
 * @param <T> the adapter type
 */
public class StickyHeadersLinearLayoutManager<T extends StickyHeadersRecyclerViewAdapter> extends LinearLayoutManager {

    private T mAdapter;

    public StickyHeadersLinearLayoutManager(Context context) {
        super(context);
    }

    public StickyHeadersLinearLayoutManager(Context context, T adapter) {
        super(context);
        mAdapter = adapter;
    }

    public StickyHeadersLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * The adapter given to the constructor, or null.
     */
    public T getAdapter() {
        return mAdapter;
    }

    /**
     * Scrolls so the item at itemPosition is offset pixels below the list top. The pinned header
     * is drawn over the list top, so the group header of an item that starts its group stays
     * visible above it.
     */
    public void scrollToItemPositionWithOffset(int itemPosition, int offset) {
        scrollToPositionWithOffset(itemPosition, offset);
    }
}
