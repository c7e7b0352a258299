/*
 * getItemOffsets reserves each group's header height above its first row, and onDrawOver paints
 * into that gap, so both use the same measured view from one cache keyed by header id.
 * getHeaderView fills the cache, and findNextGroupHeaderTop gives the limit that pushes the pinned
 * header up. After clearHeaderCache, the next pass rebuilds every header from the adapter.
 */
package com.welmerel.androidextensions.stickyrecyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the headers of a {@link StickyHeadersRecyclerViewAdapter}: each group's first row gets
 * room for its header above it, and the header of the group at the top of the list stays pinned
 * there until the next group's header pushes it out. Header views are measured and drawn, not
 * attached, so they take no touches. Vertical lists only.
 */
class StickyHeadersItemDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeadersRecyclerViewAdapter mAdapter;
    /**
     * One view per header id, reused for every row of that group until clearHeaderCache; a header
     * whose content changes under the same id keeps showing the old view until then.
     */
    private final LongSparseArray<View> mHeaderViews = new LongSparseArray<>();
    private final Rect mTempRect = new Rect();

    StickyHeadersItemDecoration(StickyHeadersRecyclerViewAdapter adapter) {
        mAdapter = adapter;
    }

    void clearHeaderCache() {
        mHeaderViews.clear();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Rows without an adapter position get no inset, and neither do rows that don't start a
        // group; a group's first row gets a top inset equal to its header's measured height.
        if (position == RecyclerView.NO_POSITION || !mAdapter.hasHeaderAbove(position)) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        View header = getHeaderView(parent, position);
        outRect.set(0, header.getMeasuredHeight(), 0, 0);
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int childCount = parent.getChildCount();
        if (childCount == 0 || mAdapter.getItemCount() == 0) {
            return;
        }
        // Only the child at index 0 can be pinned; if it has no position or no header, nothing is
        // pinned this frame.
        long pinnedHeaderId = StickyHeadersRecyclerViewAdapter.NO_HEADER_ID;
        int top = parent.getPaddingTop();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            long headerId = mAdapter.getHeaderId(position);
            if (headerId == StickyHeadersRecyclerViewAdapter.NO_HEADER_ID) {
                continue;
            }
            boolean firstVisible = pinnedHeaderId == StickyHeadersRecyclerViewAdapter.NO_HEADER_ID && i == 0;
            // Other rows draw a header only where a group starts, in the gap their inset left; a
            // group start at index 0 is drawn once, as the pinned header.
            if (!firstVisible && !mAdapter.hasHeaderAbove(position)) {
                continue;
            }
            View header = getHeaderView(parent, position);
            int headerHeight = header.getMeasuredHeight();
            int headerTop = child.getTop() - headerHeight + (int) child.getTranslationY();
            if (firstVisible) {
                // Pinned: never above the list top, but pushed up by the next group's header.
                headerTop = Math.max(top, headerTop);
                int nextGroupTop = findNextGroupHeaderTop(parent, i, headerId);
                // Example: header 40 tall, first row top 10, padding 0: headerTop of -30 is raised
                // to 0; with the next group's header at 30, 30 < 0 + 40, so headerTop becomes -10
                // and the pinned header slides up.
                if (nextGroupTop != Integer.MIN_VALUE && nextGroupTop < headerTop + headerHeight) {
                    headerTop = nextGroupTop - headerHeight;
                }
                pinnedHeaderId = headerId;
            }
            canvas.save();
            canvas.translate(parent.getPaddingLeft(), headerTop);
            header.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Returns the decorated top, header inset included, of the first later row that starts another
     * group; Integer.MIN_VALUE when no such row is on screen.
     */
    private int findNextGroupHeaderTop(RecyclerView parent, int fromChild, long headerId) {
        for (int i = fromChild + 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            long id = mAdapter.getHeaderId(position);
            if (id != headerId && mAdapter.hasHeaderAbove(position)) {
                parent.getDecoratedBoundsWithMargins(child, mTempRect);
                return mTempRect.top;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Width is exactly the list's inner width and height is UNSPECIFIED, so a wrap-content header
     * takes its natural height; laid out at (0, 0), it is placed only by translating the canvas.
     */
    private View getHeaderView(RecyclerView parent, int position) {
        long headerId = mAdapter.getHeaderId(position);
        View header = mHeaderViews.get(headerId);
        if (header == null) {
            BindableViewHolder holder = mAdapter.createHeader(parent, position);
            header = holder.itemView;
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, 0, header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, 0, header.getLayoutParams().height);
            header.measure(childWidth, childHeight);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            if (width > 0) {
                // Before the first layout the list has no width; measure again once it has one.
                mHeaderViews.put(headerId, header);
            }
        }
        return header;
    }
}
