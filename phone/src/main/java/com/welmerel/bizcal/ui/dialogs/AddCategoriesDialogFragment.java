/*
 * Shows a dialog for adding categories to a list of items and removing categories from them, with
 * a choice to add before or after. Each spinner button opens a multi-selection category picker
 * whose result is routed back to setCategoriesToAdd or setCategoriesToRemove. Those methods
 * replace the stored selection and redraw the button as a colored, comma-separated list. The
 * selections and the before/after choice survive recreation through the saved-state keys, and
 * returnValues sends them with the items to the finished listener.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.Category;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;
import com.welmerel.bizcal.util.ColorUtil;
import com.welmerel.bizcal.view.SpinnerButton;

import java.util.ArrayList;
import java.util.List;

public class AddCategoriesDialogFragment extends DialogContentFragment implements View.OnClickListener {

    public static void showDialog(BaseActivity activity, Fragment parentFragment, String tag, int targetCode, int finishCode, OnDialogFinishedListener dialogFinishedListener, List items){
        showDialog(AddCategoriesDialogFragment.class, activity, parentFragment, tag, targetCode, finishCode, null, null, null, dialogFinishedListener, items);
    }

    private ArrayList mItems;
    private SpinnerButton mCategoriesToAddButton;
    private SpinnerButton mCategoriesToRemoveButton;
    private AppCompatRadioButton mRadioButtonAddBefore;
    private AppCompatRadioButton mRadioButtonAddAfter;
    /**
     * Only the seed for the radio buttons when the view is built; after that the buttons
     * themselves hold the choice.
     */
    private boolean mAddBeforeChecked = false;
    private ArrayList mCategoriesToAdd;
    private ArrayList mCategoriesToRemove;

    public AddCategoriesDialogFragment() {}

    public AddCategoriesDialogFragment(int targetCode, int finishCode, Fragment parentFragment, OnPositiveButtonClickedListener positiveButtonListener, OnNegativeButtonClickedListener negativeButtonListener, OnCancelledListener cancelledListener, OnDialogFinishedListener dialogFinishedListener, Object... parameters){
        super(targetCode, finishCode, parentFragment, positiveButtonListener, negativeButtonListener, cancelledListener, dialogFinishedListener);
        if(parameters != null && parameters.length == 1 && parameters[0] != null && parameters[0] instanceof List){
            // The items list is taken only when it is the sole parameter.
            mItems = (ArrayList) parameters[0];
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the selections come from saved state; on a fresh start both selections
        // begin as empty lists.
        if(savedInstanceState != null){
            mItems = savedInstanceState.getParcelableArrayList("key.extra.items");
            mCategoriesToAdd = savedInstanceState.getParcelableArrayList("key.extra.categories.to.add");
            mCategoriesToRemove = savedInstanceState.getParcelableArrayList("key.extra.categories.to.remove");
            mAddBeforeChecked = savedInstanceState.getBoolean("key.extra.add.before.checked");
        }else{
            mCategoriesToAdd = new ArrayList();
            mCategoriesToRemove = new ArrayList();
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.add_categories);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("key.extra.items", new ArrayList(mItems));
        outState.putParcelableArrayList("key.extra.categories.to.add", new ArrayList(mCategoriesToAdd));
        outState.putParcelableArrayList("key.extra.categories.to.remove", new ArrayList(mCategoriesToRemove));
        // Reads the radio button rather than mAddBeforeChecked, so a choice made after the view
        // was built is kept; before the view exists it saves false.
        outState.putBoolean("key.extra.add.before.checked", mRadioButtonAddBefore != null && mRadioButtonAddBefore.isChecked());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void handleListenersOrientationChange(String tag) {
        if(mActivity instanceof MainActivity && "TAG:dialog.fragment.add.categories".equals(tag)){
            // Rebinds the finished listener to the activity after recreation, but only for this
            // dialog's tag.
            setDialogFinishedListener(((MainActivity) mActivity)::addCategoriesToItemsImpl);
        }
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        View contentView = inflateThemedView(mActivity, R.layout.dialog_add_categories);
        mCategoriesToAddButton = (SpinnerButton) contentView.findViewById(R.id.dialog_add_categories_select_categories_to_add);
        mCategoriesToRemoveButton = (SpinnerButton) contentView.findViewById(R.id.dialog_add_categories_select_categories_to_remove);
        mRadioButtonAddBefore = (AppCompatRadioButton) contentView.findViewById(R.id.dialog_add_categories_radio_button_add_before);
        mRadioButtonAddAfter = (AppCompatRadioButton) contentView.findViewById(R.id.dialog_add_categories_radio_button_add_after);
        mCategoriesToAddButton.setOnClickListener(this);
        mCategoriesToRemoveButton.setOnClickListener(this);
        mRadioButtonAddBefore.setOnClickListener(this);
        mRadioButtonAddAfter.setOnClickListener(this);
        // With no saved choice, "add after" starts checked.
        mRadioButtonAddAfter.setChecked(!mAddBeforeChecked);
        mRadioButtonAddBefore.setChecked(mAddBeforeChecked);

        // Empty selections keep the button's layout-defined text instead of the "no categories"
        // text.
        if(mCategoriesToAdd.size() > 0) {
            mCategoriesToAddButton.setText(getSpannableStringForCategories(mCategoriesToAdd));
        }
        if(mCategoriesToRemove.size() > 0) {
            mCategoriesToRemoveButton.setText(getSpannableStringForCategories(mCategoriesToRemove));
        }
        return contentView;
    }

    @Override
    public void onClick(View v) {
        if(v == mCategoriesToAddButton || v == mCategoriesToRemoveButton){
            // The tag, the result callback and the preselected categories all follow whichever
            // button was clicked. The picker is scoped to the account of the first item, so mItems
            // must not be empty here.
            CategoriesPickerDialogFragment.showDialog(mActivity, this,
                    (v == mCategoriesToAddButton) ? "TAG:categories.picker.dialog.fragment.add.categories.multi.selection" : "TAG:categories.picker.dialog.fragment.remove.categories.multi.selection",
                    (v == mCategoriesToAddButton) ? this::setCategoriesToAdd : this::setCategoriesToRemove,
                    (Category[]) ((v == mCategoriesToAddButton) ? mCategoriesToAdd.toArray(new Category[0]) : mCategoriesToRemove.toArray(new Category[0])),
                    ((BaseItem) mItems.get(0)).getAccountName(),
                    0, false, false);
        }else if(v == mRadioButtonAddBefore){
            // Each click sets one radio button and clears the other, keeping exactly one checked.
            mRadioButtonAddBefore.setChecked(true);
            mRadioButtonAddAfter.setChecked(false);
        }else if(v == mRadioButtonAddAfter){
            mRadioButtonAddBefore.setChecked(false);
            mRadioButtonAddAfter.setChecked(true);
        }
    }

    /**
     * Picker callback: a null result leaves both the selection and the button text unchanged.
     */
    public void setCategoriesToAdd(Bundle result){
        if(result != null){
            ArrayList selectedCategories = result.getParcelableArrayList("key.extra.selected.categories");
            mCategoriesToAdd = selectedCategories;
            mCategoriesToAddButton.setText(getSpannableStringForCategories(selectedCategories));
        }
    }

    public void setCategoriesToRemove(Bundle result){
        if(result != null){
            ArrayList selectedCategories = result.getParcelableArrayList("key.extra.selected.categories");
            mCategoriesToRemove = selectedCategories;
            mCategoriesToRemoveButton.setText(getSpannableStringForCategories(selectedCategories));
        }
    }

    /**
     * Builds text such as "Work, Home", coloring each name with a readable variant of its category
     * color. Each span covers just that name. The separator appended after every name is trimmed
     * by deleting the last two characters. A null or empty list gives the "no categories selected"
     * text.
     */
    private SpannableStringBuilder getSpannableStringForCategories(ArrayList categories){
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if(categories != null && categories.size() > 0){
            // Each category name is colored with its own (readable) category color
            for(Object c : categories){
                Category category = (Category) c;
                builder.append(category.getName());
                builder.setSpan(new ForegroundColorSpan(ColorUtil.getReadableColorOnDefaultBackground(category.getColor(), mActivity)), builder.length() - category.getName().length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                builder.append(", ");
            }
            builder.delete(builder.length() - 2, builder.length());
        }else{
            builder.append(getString(R.string.no_categories_selected));
        }
        return builder;
    }

    @Override
    protected Bundle returnValues() {
        Bundle ret = new Bundle();
        ret.putParcelableArrayList("key.extra.items" ,new ArrayList(mItems));
        ret.putParcelableArrayList("key.extra.categories.to.add", mCategoriesToAdd);
        ret.putParcelableArrayList("key.extra.categories.to.remove", mCategoriesToRemove);
        // Requires the view to have been built, since it reads the radio button directly.
        ret.putBoolean("key.extra.add.before.checked", mRadioButtonAddBefore.isChecked());
        return ret;
    }
}
