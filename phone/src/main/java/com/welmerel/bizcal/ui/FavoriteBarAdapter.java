/*
 * Turns a raw favourites list into a list of BaseCollection entries and builds one TextView button
 * for each from its colour, visibility and name. The button size follows the favourite bar height
 * setting and whether the bar is vertical or horizontal. A tap flips the favourite's visibility
 * through setCollectionVisible, which saves it, adjusts the running visible count and redraws, and
 * only then tells the registered listener.
 */
package com.welmerel.bizcal.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.CollectionGroup;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.view.FavoriteBarLayout;
import com.welmerel.bizcal.view.FavoriteBarVerticalLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds the favourite bar: one button per favourite calendar, task list, birthday type or
 * collection group, filled with its colour while it is shown and outlined while it is hidden.
 * Tapping a button shows or hides that collection (and saves it); the listener then reloads the
 * views.
 */
public class FavoriteBarAdapter extends BaseAdapter {

    /** Height of a button at 100 % favourite bar height. */
    private static final int ITEM_HEIGHT_DP = 36;
    /**
     * Used as the margin on all four sides and as the left and right text padding, in dp scaled by
     * the screen density.
     */
    private static final int ITEM_MARGIN_DP = 2;

    private final Context mContext;
    private final FavoriteBarLayout mFavoriteBar;
    private final List<BaseCollection> mFavorites = new ArrayList<>();
    /**
     * Starts from the caller's value in setFavorites and then moves by one on each toggle. It is
     * never recounted from the list.
     */
    private int mVisibleCount;
    private FavoriteBarFragment.FavoriteBarClickedListener mFavoriteBarClickedListener;

    public FavoriteBarAdapter(Context context, FavoriteBarLayout favoriteBar) {
        mContext = context;
        mFavoriteBar = favoriteBar;
    }

    /** @param visibleCount how many of the favourites are shown at the moment */
    public void setFavorites(List favorites, int visibleCount) {
        // Entries that are not BaseCollection are dropped and order is kept, so a null list gives
        // an empty bar.
        mFavorites.clear();
        if (favorites != null) {
            for (Object favorite : favorites) {
                if (favorite instanceof BaseCollection) {
                    mFavorites.add((BaseCollection) favorite);
                }
            }
        }
        mVisibleCount = visibleCount;
        notifyDataSetChanged();
    }

    public int getVisibleCount() {
        return mVisibleCount;
    }

    public void setFavoriteBarClickedListener(FavoriteBarFragment.FavoriteBarClickedListener listener) {
        mFavoriteBarClickedListener = listener;
    }

    /** Redraws the bar, e.g. after its height or the theme changed. */
    public void updateFavoriteBar() {
        notifyDataSetChanged();
        if (mFavoriteBar != null) {
            mFavoriteBar.requestLayout();
        }
    }

    /**
     * Shows the favourite with the given id if it is hidden.
     *
     * @return false when no favourite has that id
     */
    public boolean activateCollection(String id) {
        for (BaseCollection collection : mFavorites) {
            // TextUtils.equals counts two nulls as equal, so a null id matches a favourite whose
            // id is null.
            if (TextUtils.equals(collection.getId(), id)) {
                // A favourite that is already shown still returns true, but nothing is saved and
                // the count stays the same.
                if (!collection.isVisible()) {
                    setCollectionVisible(collection, true);
                }
                return true;
            }
        }
        return false;
    }

    private void setCollectionVisible(BaseCollection collection, boolean visible) {
        if (collection instanceof CollectionGroup) {
            CollectionGroupVisibility.setVisible(mContext, (CollectionGroup) collection, visible);
        } else {
            collection.setVisible(visible);
            collection.save(mContext);
        }
        // The count is not checked against the old state; both callers here only call when the
        // visibility really flips.
        mVisibleCount += visible ? 1 : -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFavorites.size();
    }

    @Override
    public BaseCollection getItem(int position) {
        return mFavorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever setFavorites reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a recycled TextView is reused; every property is set again below, so no state from
        // an earlier favourite remains.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        final BaseCollection collection = getItem(position);
        float density = mContext.getResources().getDisplayMetrics().density;
        boolean vertical = mFavoriteBar instanceof FavoriteBarVerticalLayout;

        // A setting of 0 or less becomes 1. For example, density 2 and 50 % give 36 × 2 × 50 / 100
        // = 36 px, never below 1 px.
        int heightPercent = Math.max(1, Settings.Ui.getFavoriteBarHeight(mContext));
        int height = Math.max(1, (int) (ITEM_HEIGHT_DP * density * heightPercent / 100f));
        int margin = (int) (ITEM_MARGIN_DP * density);
        LinearLayout.LayoutParams params = vertical
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                : new LinearLayout.LayoutParams(0, height, 1f);
        params.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(params);

        int color = collection.getColor();
        boolean visible = collection.isVisible();
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(4 * density);
        if (visible) {
            background.setColor(color);
            view.setTextColor(ThemeUtil.computeTextColorOnColoredBgIsWhite(color) ? Color.WHITE : Color.BLACK);
        } else {
            background.setColor(Color.TRANSPARENT);
            // The outline is at least 1 px thick even on low-density screens.
            background.setStroke((int) Math.max(1, density), color);
            view.setTextColor(color);
        }
        view.setBackground(background);
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setPadding(margin, 0, margin, 0);
        // At 1 % height the label is left out, but the content description below still gives the
        // name.
        view.setText(heightPercent > 1 ? collection.getName() : null);
        view.setContentDescription(collection.getName());
        view.setSelected(visible);

        // The click handler is set again on every bind, so it acts on the favourite shown at this
        // position now; the visibility is saved before the listener reloads.
        view.setOnClickListener(v -> {
            setCollectionVisible(collection, !collection.isVisible());
            if (mFavoriteBarClickedListener != null) {
                mFavoriteBarClickedListener.onFavoritebarClicked(collection);
            }
        });
        return view;
    }
}
