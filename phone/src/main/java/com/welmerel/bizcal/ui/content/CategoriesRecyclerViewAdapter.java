/*
 * Backs a category picker with a sticky-header list: setItems stores the categories, decides
 * whether account headers are needed and hands the items to the base adapter, and both view
 * holders read mCategories by adapter position. A row click adds or removes that category in
 * mSelectedCategories, the list passed in by the caller, which is changed in place. Each selected
 * Category carries a position, and position 0 is the primary category. After every change the
 * listener gets the primary category's color and the whole list is refreshed.
 * getSelectedCategories sorts that same list by position before returning it.
 */
package com.welmerel.bizcal.ui.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welmerel.androidextensions.stickyrecyclerview.BindableViewHolder;
import com.welmerel.androidextensions.stickyrecyclerview.StickyHeadersRecyclerViewAdapter;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.Category;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.view.SelectableIconImageView;

import java.util.ArrayList;
import java.util.Comparator;

public class CategoriesRecyclerViewAdapter extends StickyHeadersRecyclerViewAdapter {

    /**
     * May be null; the click handler checks for null before calling it.
     */
    private final CategoriesUpdatedListener mCategoriesUpdatedListener;
    /**
     * The caller's list, mutated in place by clicks. The helper methods treat null as "nothing
     * selected".
     */
    private final ArrayList<Category> mSelectedCategories;
    /**
     * When false, no row is marked as primary, and the icon loses its left padding in the
     * constructor.
     */
    private final boolean mMarkPrimaryCategory;
    /**
     * Recomputed on every setItems call; getHeaderId reads it to turn grouping on or off.
     */
    private boolean mShowAccountHeaders;
    private ArrayList<Category> mCategories;
    private final LayoutInflater mInflater;

    public CategoriesRecyclerViewAdapter(Context context, ArrayList<Category> selectedCategories, boolean markPrimaryCategory, CategoriesUpdatedListener categoriesUpdatedListener) {
        super(context);
        mSelectedCategories = selectedCategories;
        mCategoriesUpdatedListener = categoriesUpdatedListener;
        mMarkPrimaryCategory = markPrimaryCategory;
        mInflater = LayoutInflater.from(context);
    }

    public void setItems(ArrayList<Category> categories) {
        mCategories = categories;
        mShowAccountHeaders = false;
        // Compares each adjacent pair, so one change of account anywhere turns headers on. Lists
        // with zero or one item leave them off; for example, accounts A, A, B switch them on at i
        // = 1.
        for (int i = 0; i < mCategories.size() - 1; i++) {
            if (!mCategories.get(i).getAccountName().equals(mCategories.get(i + 1).getAccountName())) {
                mShowAccountHeaders = true;
                break;
            }
        }
        setItems(mCategories.toArray(new Object[0]), true);
    }

    @Override
    public long getHeaderId(int position) {
        // When headers are on, rows with equal account names get equal ids and so share one
        // header. The value -1 is returned for every row when all categories belong to one
        // account.
        return mShowAccountHeaders ? mCategories.get(position).getAccountName().hashCode() : -1;
    }

    @Override
    public BindableViewHolder getHeaderViewHolderInstance(ViewGroup parent, int headerPosition) {
        View view = mInflater.inflate(R.layout.dialog_categories_picker_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public int getNumberOfDifferentItemViewTypes(int itemPosition) {
        return 1;
    }

    @Override
    public BindableViewHolder[] getItemViewHolderInstances(ViewGroup parent, int itemPosition) {
        View view = mInflater.inflate(R.layout.dialog_categories_picker_item, parent, false);
        BindableViewHolder categoryViewHolder = new CategoryViewHolder(view);
        return new BindableViewHolder[] {categoryViewHolder};
    }

    private class HeaderViewHolder extends BindableViewHolder {

        private final View divider;
        private final TextView nameText;

        HeaderViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.categories_picker_header_text);
            divider = itemView.findViewById(R.id.categories_picker_account_divider);
        }

        @Override
        public void bind(Context context, Object data, final int position) {
            // Takes the category from mCategories by position; the data argument is ignored.
            Category category = mCategories.get(position);

            // The first header in the list has nothing above it to separate from, so its divider
            // is hidden; headers further down show it.
            if (position == 0) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            // Strips a fixed provider suffix from the account name and trims the rest before
            // showing it.
            String name = category.getAccountName().replace(" (Microsoft)", "").trim();
            nameText.setText(name);
        }
    }

    private class CategoryViewHolder extends BindableViewHolder {

        SelectableIconImageView icon;
        TextView name;
        CheckBox checkBox;
        View completeView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            completeView = itemView;
            icon = itemView.findViewById(R.id.categories_picker_category_icon);
            name = itemView.findViewById(R.id.categories_picker_category_name);
            checkBox = itemView.findViewById(R.id.categories_picker_category_checkbox);

            // Keeps the top, right and bottom padding and zeroes only the left side.
            if (!mMarkPrimaryCategory) {
                icon.setPadding(0, icon.getPaddingTop(), icon.getPaddingRight(), icon.getPaddingBottom());
            }
        }

        public void bind(Context context, Object data, int position) {
            final Category category = mCategories.get(position);

            icon.setIconColor(category.getColor());
            // getPositionOfSelectedCategory returns -1 for unselected categories, so only the
            // selected entry at position 0 is highlighted.
            icon.setSelected(mMarkPrimaryCategory && getPositionOfSelectedCategory(category) == 0);

            name.setText(category.getName());
            // The text color is only overridden for light dialog themes; otherwise the layout's
            // color is kept.
            if (!ThemeUtil.isDialogDarkThemed(Settings.Themecolor.getTheme(context)))
                name.setTextColor(ContextCompat.getColor(context, R.color.detail_event_title));

            checkBox.setVisibility(View.VISIBLE);
            boolean categorySelected = isCategorySelected(category);
            checkBox.setChecked(categorySelected);

            // The checkbox is flipped first. The branch below is then chosen by the list state
            // from before the click.
            completeView.setOnClickListener(view -> {
                checkBox.setChecked(!checkBox.isChecked());

                int primaryCategoryColor;

                if (isCategorySelected(category)) {
                    // Falls back to 0 if no entry with the same id is found.
                    int oldPosition = 0;
                    // category is selected --> unselect category; remember its position:
                    for (Category selectedCategory : mSelectedCategories) {
                        if ((selectedCategory).getCategoryId().equals(category.getCategoryId())) {
                            oldPosition = selectedCategory.getPosition();
                        }
                    }

                    // remove category from list
                    removeCategoryFromList(category);

                    // adjust positions of remaining elements:
                    for (Category selectedCategory : mSelectedCategories) {
                        // Closes the gap left by the removal. For example, positions 0, 1, 2 with
                        // position 1 removed become 0, 1, so the positions stay contiguous.
                        if (selectedCategory.getPosition() > oldPosition) selectedCategory.decPosition();
                    }

                    // get new primary category color for indicator:
                    primaryCategoryColor = -1;
                    // The color stays -1 when the last selected category was just removed.
                    if (mSelectedCategories.size() > 0) {
                        for (Category selectedCategory : mSelectedCategories) {
                            if (selectedCategory.getPosition() == 0) {
                                primaryCategoryColor = selectedCategory.getColor();
                                break;
                            }
                        }
                    }

                } else {
                    // category is not selected --> select category and make it the primary category:

                    // increase position of other element, so that new category becomes first category
                    for (Category selectedCategory : mSelectedCategories) {
                        // Every existing selection moves back by one so the new one can take
                        // position 0. For example, A:0 and B:1 become A:1 and B:2, and the added C
                        // gets 0.
                        selectedCategory.incPosition();
                    }

                    // set position of this category to 0:
                    category.setPosition(0);

                    // add to list
                    mSelectedCategories.add(category);

                    // get new primary category color for indicator:
                    primaryCategoryColor = category.getColor();
                }

                if (mCategoriesUpdatedListener != null) {
                    mCategoriesUpdatedListener.onPrimaryCategoryChanged(primaryCategoryColor);
                }

                // A full refresh is needed so that the row which was primary before also rebinds
                // and drops its marker.
                notifyDataSetChanged();
            });
        }
    }

    /**
     * Matches by category id, not by object identity, because the selected list may hold different
     * Category instances.
     */
    private boolean isCategorySelected(Category category) {
        boolean categorySelected = false;
        if (mSelectedCategories != null) {
            for (Category checkCategory : mSelectedCategories) {
                if (checkCategory.getCategoryId().equals(category.getCategoryId())) {
                    categorySelected = true;
                    break;
                }
            }
        }
        return categorySelected;
    }

    /**
     * Returns the stored position of the entry with the same id, or -1 when the category is not
     * selected or the list is null.
     */
    private int getPositionOfSelectedCategory(Category category) {
        int position = -1;
        if (mSelectedCategories != null) {
            for (Category checkCategory : mSelectedCategories) {
                if (checkCategory.getCategoryId().equals(category.getCategoryId())) {
                    position = checkCategory.getPosition();
                    break;
                }
            }
        }
        return position;
    }

    /**
     * The break is required: removing inside a for-each and then continuing would throw
     * ConcurrentModificationException.
     */
    private void removeCategoryFromList(Category category) {
        if (mSelectedCategories != null) {
            for (Category checkCategory : mSelectedCategories) {
                if (checkCategory.getCategoryId().equals(category.getCategoryId())) {
                    mSelectedCategories.remove(checkCategory);
                    break;
                }
            }
        }
    }

    @Override
    public long getItemId(int itemPosition) {
        // Uses Category.hashCode as the stable row id.
        return mCategories.get(itemPosition).hashCode();
    }

    public ArrayList getSelectedCategories() {
        if (mSelectedCategories == null)
            return new ArrayList();

        // Sorts the caller's list in place so the primary category comes first, and returns that
        // same instance.
        mSelectedCategories.sort(Comparator.comparingInt(Category::getPosition));
        return mSelectedCategories;
    }

    /**
     * Receives -1 when no category remains selected.
     */
    public interface CategoriesUpdatedListener {
        void onPrimaryCategoryChanged(int primaryCategoryColor);
    }
}
