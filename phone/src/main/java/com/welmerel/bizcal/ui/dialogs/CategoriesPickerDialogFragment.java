/*
 * Provides the content of a dialog for picking categories for one account, and tracks a single
 * color for the title bar and the result. showDialog passes the arguments as a positional varargs
 * array, which the constructor unpacks. After recreation, onCreate restores the same fields from
 * the saved Bundle. The content view loads the account's categories into an adapter that reports
 * changes of the primary category back through onPrimaryCategoryChanged. returnValues packs the
 * color and the selection for the positive-button listener, and handleListenersOrientationChange
 * re-attaches that listener according to the dialog tag.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.Category;
import com.welmerel.bizcal.data.ops.CategoriesLoaderHelper;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.EditActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.content.CategoriesRecyclerViewAdapter;
import com.welmerel.bizcal.ui.content.detailfragment.DetailFragment;
import com.welmerel.bizcal.ui.content.detailfragment.DetailFragmentPage;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;

import java.util.ArrayList;
import java.util.Arrays;

public class CategoriesPickerDialogFragment extends DialogContentFragment implements CategoriesRecyclerViewAdapter.CategoriesUpdatedListener {
    private CategoriesRecyclerViewAdapter mCategoriesAdapter;
    private ArrayList mSelectedCategories;
    private String mAccountName;
    private int mCalendarOrCustomColor;
    private boolean mIsCustomColor;
    private int mInitialCategoryColor;
    private boolean mColorizeHeader;
    private int mColor;

    /**
     * The five trailing arguments must stay in this order (selected categories, account name,
     * color, custom-color flag, header flag), because the constructor reads them by fixed index.
     */
    public static void showDialog(BaseActivity activity, @Nullable Fragment callerFragment, String dialogTag, OnPositiveButtonClickedListener positiveButtonClickedListener, Category[] selectedCategories, String accountName, int calendarOrCustomColor, boolean isCustomColor, boolean colorizeHeader) {
        DialogContentFragment.showDialog(CategoriesPickerDialogFragment.class, activity, callerFragment, dialogTag, R.string.cancel, R.string.ok, positiveButtonClickedListener, null, null, null, selectedCategories, accountName, calendarOrCustomColor, isCustomColor, colorizeHeader);
    }

    public CategoriesPickerDialogFragment() {
        // needed for dialog fragment
        super();
    }

    @SuppressWarnings("unchecked")
    public CategoriesPickerDialogFragment(int dialogLayout, int dialogColor, @Nullable Fragment callerFragment, @Nullable OnPositiveButtonClickedListener positiveButtonClickedListener, @Nullable OnNegativeButtonClickedListener negativeButtonClickedListener, @Nullable OnCancelledListener cancelledListener, @Nullable OnDialogFinishedListener onDialogFinishedListener, Object... objects) {
        super(dialogLayout, dialogColor, callerFragment, positiveButtonClickedListener, negativeButtonClickedListener, cancelledListener, onDialogFinishedListener);

        // If objects is null, every field keeps its Java default. If objects[0] is null,
        // mSelectedCategories stays null and mInitialCategoryColor stays 0. An empty array gives
        // an empty list and also leaves the initial color at 0.
        int i = 0;
        if (objects != null) {
            if (objects[i] != null && (mSelectedCategories = new ArrayList<>(Arrays.asList((Category[]) objects[i]))).size() > 0) {
                mInitialCategoryColor = ((Category) mSelectedCategories.get(0)).getColor();
            }

            int j = 1;
            // Indexes 1 to 4 are cast and unboxed directly, so a null Integer or Boolean here
            // throws a NullPointerException.
            mAccountName = (String) objects[j];
            mCalendarOrCustomColor = (Integer) objects[++j];
            mIsCustomColor = (Boolean) objects[++j];
            mColorizeHeader = (Boolean) objects[++j];

            // Only a calendar color defers to the first selected category. For example, with
            // isCustomColor false and a selection whose first category is red, mColor is red. With
            // isCustomColor true, mColor is calendarOrCustomColor whatever is selected.
            if (!mIsCustomColor && mSelectedCategories != null && mSelectedCategories.size() > 0) {
                mColor = ((Category) mSelectedCategories.get(0)).getColor();
            } else {
                mColor = mCalendarOrCustomColor;
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Bundle is read only when one exists; otherwise the constructor's values stand. The
        // restored list is the adapter's selection at save time, so it can differ from the list
        // originally passed in.
        if (savedInstanceState != null) {
            mSelectedCategories = savedInstanceState.getParcelableArrayList("key.extra.selected.categories");
            mAccountName = savedInstanceState.getString("key.extra.account.name");
            mCalendarOrCustomColor = savedInstanceState.getInt("key.extra.calendar.or.custom.color");
            mIsCustomColor = savedInstanceState.getBoolean("key.extra.is.custom.color");
            mInitialCategoryColor = savedInstanceState.getInt("key.extra.initial.category.color");
            mColorizeHeader = savedInstanceState.getBoolean("key.extra.colorize.header");
            mColor = savedInstanceState.getInt("key.extra.color");
        }
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        return getCategoriesPickerContentView();
    }

    @SuppressWarnings("unchecked")
    protected View getCategoriesPickerContentView() {
        View contentView = inflateThemedView(mActivity, R.layout.dialog_categories);

        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.dialog_categories_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        // Without a colored header, the top padding of the list is halved.
        if (!mColorizeHeader) {
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop() / 2, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        }

        // The adapter receives the possibly null selection and this fragment as its listener, so
        // its primary-category changes come back to onPrimaryCategoryChanged.
        mCategoriesAdapter = new CategoriesRecyclerViewAdapter(mActivity, mSelectedCategories, mColorizeHeader, this);

        ArrayList categories = CategoriesLoaderHelper.loadCategories(mActivity, mAccountName);
        mCategoriesAdapter.setItems(categories);

        recyclerView.setAdapter(mCategoriesAdapter);

        // An empty category list hides the RecyclerView and shows the empty view instead. The hint
        // is considered only when categories exist, a custom color is in use and the stored
        // setting still allows the hint.
        if (categories.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            contentView.findViewById(R.id.dialog_categories_empty_view).setVisibility(View.VISIBLE);
        } else if (mIsCustomColor && SettingsHelper.Setup.getShowCustomColorOverridesCategoryColorHint(mActivity)) {
            final FrameLayout hintContainer = (FrameLayout) contentView.findViewById(R.id.dialog_categories_hint_container);
            final ImageView cancelButton = (ImageView) contentView.findViewById(R.id.dialog_categories_hint_cancel);
            hintContainer.setVisibility(View.VISIBLE);
            // Dismissing the hint writes false to the setting, so later dialogs skip the hint.
            cancelButton.setOnClickListener(v -> {
                hintContainer.setVisibility(View.GONE);
                SettingsHelper.Setup.setShowCustomColorOverridesCategoryColorHint(mActivity, false);
            });
        }

        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the adapter's live selection rather than mSelectedCategories, so picks made in the
        // open dialog survive. This relies on mCategoriesAdapter having been created in
        // getCategoriesPickerContentView.
        outState.putParcelableArrayList("key.extra.selected.categories", mCategoriesAdapter.getSelectedCategories());
        outState.putString("key.extra.account.name", mAccountName);
        outState.putInt("key.extra.calendar.or.custom.color", mCalendarOrCustomColor);
        outState.putBoolean("key.extra.is.custom.color", mIsCustomColor);
        outState.putInt("key.extra.initial.category.color", mInitialCategoryColor);
        outState.putBoolean("key.extra.colorize.header", mColorizeHeader);
        outState.putInt("key.extra.color", mColor);
        super.onSaveInstanceState(outState);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleListenersOrientationChange(String tag) {
        // Each known tag is tied to one expected caller type. The listener is replaced only when
        // mActivity or mCallerFragment has that type; other tags and mismatched types leave the
        // listener unchanged.
        switch (tag) {
            case "TAG:categories.picker.dialog.fragment.search.select.categories":
                if (mActivity instanceof MainActivity) {
                    setOnPositiveButtonClickedListener(((MainActivity) mActivity)::setCategoriesForSearch);
                }
                break;
            case "TAG:categories.picker.dialog.fragment.add.categories.multi.selection":
                if (mCallerFragment instanceof AddCategoriesDialogFragment) {
                    setOnPositiveButtonClickedListener(((AddCategoriesDialogFragment) mCallerFragment)::setCategoriesToAdd);
                }
                break;
            case "TAG:categories.picker.dialog.fragment.remove.categories.multi.selection":
                if (mCallerFragment instanceof AddCategoriesDialogFragment) {
                    setOnPositiveButtonClickedListener(((AddCategoriesDialogFragment) mCallerFragment)::setCategoriesToRemove);
                }
                break;
            case "TAG:categories.picker.dialog.fragment.template.edit.categories":
                if (mCallerFragment instanceof TemplateDialogFragment) {
                    setOnPositiveButtonClickedListener(((TemplateDialogFragment) mCallerFragment)::setCategories);
                }
                break;
            case "TAG:categories.picker.dialog.fragment.edit.categories":
                // In MainActivity the result goes to the view of the detail page currently shown.
                // It is skipped when there is no detail fragment or no current page.
                if (mActivity instanceof MainActivity) {
                    DetailFragment detailFragment = ((MainActivity) mActivity).getDetailFragment();
                    if (detailFragment != null) {
                        DetailFragmentPage page = detailFragment.mPagerAdapter.getCurrentDetailFragmentPage();
                        if (page != null) {
                            setOnPositiveButtonClickedListener(page.getPageView()::setCategory);
                        }
                    }
                } else if (mActivity instanceof EditActivity) {
                    setOnPositiveButtonClickedListener(((EditActivity) mActivity)::setCategories);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.categorize);
    }

    @Override
    public int getTitleBarBackgroundColor() {
        // Returns 0 instead of mColor when the header is not colorized.
        return mColorizeHeader ? mColor : 0;
    }

    @Override
    protected Bundle returnValues() {
        Bundle result = new Bundle();
        // The boolean is the inverse of mIsCustomColor. The selection again comes from the
        // adapter, and the initial category color captured at construction is returned beside the
        // current mColor.
        result.putInt("content_selected_color", mColor);
        result.putBoolean("content_calendar_color_selected", !mIsCustomColor);
        result.putParcelableArrayList("key.extra.selected.categories", mCategoriesAdapter.getSelectedCategories());
        result.putInt("key.extra.initial.category.color", mInitialCategoryColor);
        return result;
    }

    @Override
    public void onPrimaryCategoryChanged(int newCategoryColor) {
        // The old color is captured before mColor changes because it is the start of the
        // animation. A value of -1 falls back to calendarOrCustomColor. Otherwise mColor follows
        // the new category only for a calendar color; with a custom color it stays put, and the
        // animation runs from a color to itself.
        final int sourceColor = mColor;
        if (newCategoryColor == -1) {
            mColor = mCalendarOrCustomColor;
        } else if (!mIsCustomColor) {
            mColor = newCategoryColor;
        }

        if (mColorizeHeader) {
            final int startRed = Color.red(sourceColor);
            final int startBlue = Color.blue(sourceColor);
            final int startGreen = Color.green(sourceColor);
            final int endRed = Color.red(mColor);
            final int endBlue = Color.blue(mColor);
            final int endGreen = Color.green(mColor);

            // The animation lasts 120 ms with 1 ms ticks. Each channel is interpolated linearly
            // while timeLeft falls from 120 toward 0. For example, with a start red of 200, an end
            // red of 80 and timeLeft 60, red is 80 + 120 * 60 / 120 = 140. Color.rgb drops alpha,
            // so each step is opaque.
            new CountDownTimer(120, 1) {
                public void onTick(long timeLeft) {
                    int red = (int) (endRed + (startRed - endRed) * timeLeft / 120);
                    int blue = (int) (endBlue + (startBlue - endBlue) * timeLeft / 120);
                    int green = (int) (endGreen + (startGreen - endGreen) * timeLeft / 120);
                    setTitleBarBackgroundColor(Color.rgb(red, green, blue));
                }

                public void onFinish() {
                    // The last tick need not land on timeLeft 0, so onFinish sets the exact target
                    // color.
                    setTitleBarBackgroundColor(mColor);
                }
            }.start();
        }
    }
}
