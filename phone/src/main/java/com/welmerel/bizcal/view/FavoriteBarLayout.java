package com.welmerel.bizcal.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite bar: a row of favourite calendars/lists, one child view per adapter entry. The
 * children come from the adapter's getView and are rebuilt whenever the adapter reports a change
 * (or notifyDataSetChanged is called); old child views are handed back to getView for reuse.
 * In preview mode (theme preview screens) the entries take the given icon/text colour, the bar
 * the given background, and nothing reacts to touches.
 */
public class FavoriteBarLayout extends LinearLayout {

    private ListAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    private boolean mPreviewMode;
    private int mPreviewIconTextColor;
    private int mPreviewBackgroundColor;

    public FavoriteBarLayout(Context context) {
        super(context);
        init();
    }

    public FavoriteBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FavoriteBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init() {
        setOrientation(HORIZONTAL);
    }

    public void setFavoriteBarLayoutAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        populate();
    }

    public ListAdapter getFavoriteBarLayoutAdapter() {
        return mAdapter;
    }

    /**
     * Rebuilds the entries from the adapter.
     */
    public void notifyDataSetChanged() {
        populate();
    }

    public void setPreviewMode(boolean previewMode, int iconTextColor, int backgroundColor) {
        mPreviewMode = previewMode;
        mPreviewIconTextColor = iconTextColor;
        mPreviewBackgroundColor = backgroundColor;
        if (previewMode) {
            setBackgroundColor(backgroundColor);
        }
        populate();
    }

    public boolean isPreviewMode() {
        return mPreviewMode;
    }

    public int getPreviewIconTextColor() {
        return mPreviewIconTextColor;
    }

    public int getPreviewBackgroundColor() {
        return mPreviewBackgroundColor;
    }

    private void populate() {
        List<View> oldViews = new ArrayList<>(getChildCount());
        for (int i = 0; i < getChildCount(); i++) {
            oldViews.add(getChildAt(i));
        }
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View convertView = i < oldViews.size() ? oldViews.get(i) : null;
            View child = mAdapter.getView(i, convertView, this);
            if (child == null) {
                continue;
            }
            if (child.getParent() != null) {
                // A view of another parent can't be added here.
                continue;
            }
            if (mPreviewMode) {
                applyPreview(child);
            }
            addView(child);
        }
        requestLayout();
        invalidate();
    }

    private void applyPreview(View child) {
        child.setClickable(false);
        child.setLongClickable(false);
        child.setOnClickListener(null);
        child.setOnLongClickListener(null);
        if (child instanceof IconTextView) {
            ((IconTextView) child).setIconColor(mPreviewIconTextColor);
        }
        if (child instanceof IconImageView) {
            ((IconImageView) child).setIconColor(mPreviewIconTextColor);
        }
        if (child instanceof TextView) {
            ((TextView) child).setTextColor(mPreviewIconTextColor);
        }
    }
}
