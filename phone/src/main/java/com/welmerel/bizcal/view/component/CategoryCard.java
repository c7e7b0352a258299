/*
 * Shows an item's categories as colored single-line chips that wrap into horizontal rows sized
 * from the screen width, or an empty-state text when there are none. setItem stores the item and
 * the screen mode and builds the chips, and refresh rebuilds them from the same item. Both go
 * through addCategories, which skips the rebuild when the category list's hash code matches the
 * last one built.
 */
package com.welmerel.bizcal.view.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.Category;
import com.welmerel.bizcal.util.ColorUtil;
import com.welmerel.bizcal.util.SharedColorUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.IconImageView;

import java.util.ArrayList;

public class CategoryCard extends LinearLayout {

    private Context mContext;
    private boolean mEditScreenMode = false;
    private TextView mCategoryEmptyText;

    private LinearLayout mCategoryLayout;
    private IconImageView mCategoryIcon;
    private BaseItem mItem;

    /**
     * Hash of the last rendered list, starting at 0. A null list on the first call therefore
     * hashes to 0 as well, builds nothing and leaves the empty text as the layout set it.
     */
    private int mCategoriesHashCode;

    public CategoryCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.comp_category_card, this, true);
        mCategoryEmptyText = view.findViewById(R.id.category_text_no_categories);
        mCategoryLayout = view.findViewById(R.id.category_layout);
        mCategoryIcon = view.findViewById(R.id.category_icon);
    }

    /**
     * Creates a row that uses the given params object itself. A non-zero marginTop is written into
     * that shared object, which the chips and every earlier row also use.
     */
    private LinearLayout getNewHorizontalLinearLayout(LinearLayout.LayoutParams params, int marginTop) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(params);
        if (marginTop != 0) {
            params.setMargins(params.getMarginStart(), marginTop, params.getMarginEnd(), 0);
        }
        return layout;
    }

    private void addCategories() {
        if (mCategoryLayout != null && mItem != null) {
            int hashCode = 0;
            ArrayList<Category> categories = mItem.getCategories(mContext);
            if (categories != null) {
                // An ArrayList hash combines its elements' hashes and starts at 1, so an empty
                // list hashes to 1. That differs from the initial 0, which is why an empty list
                // still shows the empty text.
                hashCode = categories.hashCode();
            }
            if (hashCode != mCategoriesHashCode) {
                mCategoryLayout.removeAllViews();
                if (categories == null || categories.isEmpty()) {
                    mCategoryEmptyText.setVisibility(VISIBLE);
                } else {
                    mCategoryEmptyText.setVisibility(GONE);

                    // The icon is measured unconstrained so its width is known before layout runs.
                    mCategoryIcon.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

                    // Width left for the category chips beside the icon
                    Resources r = getResources();
                    // Holds the screen width in pixels, converted from the configuration's dp
                    // value.
                    float screenWidthDp = ColorUtil.dpToPx(r, r.getConfiguration().screenWidthDp);
                    float horizontalMargins = mEditScreenMode ? r.getDimension(R.dimen.cardview_horizontal_margin) : r.getDimension(R.dimen.cardview_horizontal_margin_large);
                    // Example: screen 1080 px, margin 16 px, card padding 16 px, icon 48 px gives
                    // 1080 − 48 − 48 − 48 = 936 px per row.
                    int availableLayoutSize = Math.round(screenWidthDp - horizontalMargins * 3 - (r.getDimension(R.dimen.detail_card_padding) * 3) - (mCategoryIcon.getMeasuredWidth()));

                    // Chip padding comes from the icon padding dimension; the vertical padding and
                    // the top margin of wrapped rows are half of it, using integer division.
                    int dp8 = Math.round(mContext.getResources().getDimension(R.dimen.detail_card_icon_padding_right));
                    int dp4 = dp8 / 2;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout horizontalLinearLayout = getNewHorizontalLinearLayout(layoutParams, 0);
                    int horizontalLayoutWidth = 0;
                    for (Category category : categories) {
                        TextView textView = new TextView(mContext);
                        textView.setText(category.getName());
                        textView.setPadding(dp8, dp4, dp8, dp4);
                        layoutParams.setMarginEnd(dp8);
                        textView.setLayoutParams(layoutParams);
                        Drawable bgDrawable = AppCompatResources.getDrawable(mContext, R.drawable.category_drawable_bg);
                        textView.setBackground(Util.colorizeDrawable(bgDrawable, category.getColor()));
                        textView.setMinWidth(ColorUtil.dpToPx(r, 48));
                        textView.setTextColor(SharedColorUtil.getTextColorForBackground(category.getColor()));
                        textView.setLines(1);
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        // Zero specs are UNSPECIFIED, giving the chip's natural width. The sum
                        // below adds widths only, not the end margins.
                        textView.measure(0, 0);
                        horizontalLayoutWidth += textView.getMeasuredWidth();
                        // Example: with 936 px available and widths 400, 400 and 200, the first
                        // two fit (800). The third brings the sum to 1000, so the row is closed
                        // and a new one starts its count at 200.
                        if (horizontalLayoutWidth < availableLayoutSize) {
                            horizontalLinearLayout.addView(textView);
                        } else {
                            mCategoryLayout.addView(horizontalLinearLayout);
                            horizontalLinearLayout = getNewHorizontalLinearLayout(layoutParams, dp4);
                            horizontalLayoutWidth = textView.getMeasuredWidth();
                            horizontalLinearLayout.addView(textView);
                        }
                    }
                    // The last row is added here because inside the loop rows are added only when
                    // they overflow.
                    mCategoryLayout.addView(horizontalLinearLayout);
                }
            }
            // Stored even when nothing was rebuilt, which keeps it equal to the current list's
            // hash.
            mCategoriesHashCode = hashCode;
        }
    }

    /**
     * The mode chooses between the normal and the large horizontal margin in the width
     * calculation.
     */
    public void setItem(BaseItem baseItem, boolean editScreenMode) {
        mItem = baseItem;
        mEditScreenMode = editScreenMode;
        addCategories();
    }

    /**
     * Rebuilds only if the item's categories now hash differently.
     */
    public void refresh() {
        addCategories();
    }
}
