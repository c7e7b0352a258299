package com.welmerel.androidextensions.stickyrecyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter over an array of items that are grouped under headers. Items with the
 * same {@link #getHeaderId(int)} next to each other form a group; the group's header is drawn
 * above its first item and stays pinned at the top while the group scrolls (see
 * {@link StickyHeadersItemDecoration}, which the adapter adds to every RecyclerView it is attached
 * to). A header id of -1 means the item has no header. Headers are no adapter rows, so adapter
 * positions are item positions.
 */
public abstract class StickyHeadersRecyclerViewAdapter extends RecyclerView.Adapter<BindableViewHolder> {

    public static final long NO_HEADER_ID = -1L;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position, long id);
    }

    protected final Context mContext;
    private Object[] mItems;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private final StickyHeadersItemDecoration mHeadersDecoration;

    public StickyHeadersRecyclerViewAdapter(Context context) {
        mContext = context;
        mHeadersDecoration = new StickyHeadersItemDecoration(this);
    }

    /**
     * Groups items: neighbouring items with equal ids share one header; -1 means no header.
     */
    public abstract long getHeaderId(int position);

    public abstract BindableViewHolder getHeaderViewHolderInstance(ViewGroup parent, int type);

    /**
     * One holder per item view type; the holder for type t (1-based, see
     * {@link #getNumberOfDifferentItemViewTypes(int)}) is element t - 1.
     */
    public abstract BindableViewHolder[] getItemViewHolderInstances(ViewGroup parent, int type);

    /**
     * The item view type (1-based) of the item at position.
     */
    public abstract int getNumberOfDifferentItemViewTypes(int position);

    /**
     * Replaces the items (null clears them); with notify the list redraws at once.
     */
    public void setItems(Object[] items, boolean notify) {
        mItems = items;
        if (notify) {
            notifyChangedAndRefreshFull();
        }
    }

    /**
     * The item at position, or null when position is outside the items.
     */
    public Object getItem(int position) {
        if (mItems == null || position < 0 || position >= mItems.length) {
            return null;
        }
        return mItems[position];
    }

    /**
     * Rebinds all rows and drops the cached header views, so headers show changed data too.
     */
    public void notifyChangedAndRefreshFull() {
        mHeadersDecoration.clearHeaderCache();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    /**
     * True when the item at position starts a group that has a header.
     */
    public boolean hasHeaderAbove(int position) {
        if (position < 0 || position >= getItemCount()) {
            return false;
        }
        long headerId = getHeaderId(position);
        if (headerId == NO_HEADER_ID) {
            return false;
        }
        return position == 0 || getHeaderId(position - 1) != headerId;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.length : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return getNumberOfDifferentItemViewTypes(position);
    }

    @NonNull
    @Override
    public BindableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BindableViewHolder[] holders = getItemViewHolderInstances(parent, viewType);
        int index = Math.max(0, Math.min(viewType - 1, holders.length - 1));
        return holders[index];
    }

    /**
     * The adapter's click listeners go on the row first, so a holder that sets its own listener
     * on the row in bind() keeps it. A listener set to null later makes the row's click do nothing.
     */
    @Override
    public void onBindViewHolder(@NonNull final BindableViewHolder holder, int position) {
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                int pos = holder.getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, pos, getItemId(pos));
                }
            });
        }
        if (mOnItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(v -> {
                int pos = holder.getBindingAdapterPosition();
                return pos != RecyclerView.NO_POSITION && mOnItemLongClickListener != null
                        && mOnItemLongClickListener.onItemLongClick(v, pos, getItemId(pos));
            });
        }
        holder.bind(mContext, getItem(position), position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.removeItemDecoration(mHeadersDecoration);
        recyclerView.addItemDecoration(mHeadersDecoration);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.removeItemDecoration(mHeadersDecoration);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * A header holder bound to the group of the item at position; used by the decoration.
     */
    BindableViewHolder createHeader(ViewGroup parent, int position) {
        BindableViewHolder holder = getHeaderViewHolderInstance(parent, getNumberOfDifferentItemViewTypes(position));
        holder.bind(mContext, getItem(position), position);
        return holder;
    }
}
