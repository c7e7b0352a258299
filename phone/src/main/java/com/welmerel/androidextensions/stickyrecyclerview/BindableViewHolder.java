package com.welmerel.androidextensions.stickyrecyclerview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A view holder that fills its views from one adapter item. Used for both item rows and the
 * headers of a {@link StickyHeadersRecyclerViewAdapter}.
 */
public abstract class BindableViewHolder extends RecyclerView.ViewHolder {

    public BindableViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * @param data     the adapter's item at position (for a header: its group's first item)
     * @param position the item position in the adapter
     */
    public abstract void bind(Context context, Object data, int position);
}
