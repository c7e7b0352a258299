/*
 * Builds a combine page from a list of items: a spinner whose positions match the list order, and
 * three checkboxes that all start checked. The list arrives through the constructor's additional
 * data, and saved state carries it over recreation. returnValues maps the spinner position back to
 * the list to find the kept item. The attendees choice counts only when at least one item is an
 * Event. After an orientation change the positive listener is reattached to MainActivity's
 * combineItems for one tag.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.ui.BaseActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.dialogs.base.DialogContentFragment;

import java.util.ArrayList;

/**
 * Combines several items into one: the user picks the item that stays and whether the others'
 * titles, descriptions and attendees are added to it. OK hands the positive listener the items
 * ("bundle.extras.return.values.items"), the kept item ("...resulting.item") and the three
 * choices ("...combine.title", "...combine.description", "...combine.attendees").
 */
public class CombineItemsDialogFragment extends DialogContentFragment {

    /**
     * Spinner position i always refers to mItems.get(i); starts empty, so a page given no list
     * shows an empty spinner.
     */
    private ArrayList<BaseItem> mItems = new ArrayList<>();
    private Spinner mResultingItem;
    private CheckBox mTitle;
    private CheckBox mDescription;
    private CheckBox mAttendees;

    /**
     * Used when the page is recreated; the list then comes from saved state in onCreate.
     */
    public CombineItemsDialogFragment() {
    }

    @SuppressWarnings("unchecked")
    public CombineItemsDialogFragment(int negativeButtonText, int positiveButtonText, Fragment callerFragment,
                                      OnPositiveButtonClickedListener onPositiveButtonClickedListener,
                                      OnNegativeButtonClickedListener onNegativeButtonClickedListener,
                                      OnCancelledListener onCancelledListener,
                                      OnDialogFinishedListener onDialogFinishedListener, Object... additionalData) {
        super(negativeButtonText, positiveButtonText, callerFragment, onPositiveButtonClickedListener,
                onNegativeButtonClickedListener, onCancelledListener, onDialogFinishedListener);
        // Accepts only a single ArrayList argument and does not check its elements; any other
        // shape leaves the list empty.
        if (additionalData != null && additionalData.length == 1 && additionalData[0] instanceof ArrayList) {
            mItems = (ArrayList<BaseItem>) additionalData[0];
        }
    }

    public static void showDialog(BaseActivity activity, Fragment callerFragment, String tag, int negativeButtonText,
                                  int positiveButtonText, OnPositiveButtonClickedListener listener, ArrayList<BaseItem> items) {
        // The item list is passed as the one additional datum, which is the shape the constructor
        // accepts.
        DialogContentFragment.showDialog(CombineItemsDialogFragment.class, activity, callerFragment, tag,
                negativeButtonText, positiveButtonText, listener, null, null, null, items);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // After recreation the constructor has left the list empty, so the saved list replaces
            // it; a missing entry keeps the empty list.
            ArrayList<BaseItem> items = savedInstanceState.getParcelableArrayList("key.extra.items");
            if (items != null) {
                mItems = items;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The whole list is saved, so returnValues can still hand it back after recreation.
        outState.putParcelableArrayList("key.extra.items", mItems);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getTitle() {
        return mActivity.getString(R.string.menu_title_combine);
    }

    @Override
    protected View getContentView(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, 0);

        TextView explanation = new TextView(mActivity);
        explanation.setId(R.id.dialog_combine_items_explanation);
        explanation.setText(R.string.combine_items_explanation);
        layout.addView(explanation);

        ArrayList<String> titles = new ArrayList<>();
        boolean anyEvent = false;
        for (BaseItem item : mItems) {
            // Titles are added in list order, which keeps spinner positions aligned with mItems.
            titles.add(item.getEventTitleOrNoTitle(mActivity));
            // Set once any item is an Event; it decides whether the attendees checkbox is shown.
            anyEvent |= item instanceof Event;
        }
        mResultingItem = new Spinner(mActivity);
        mResultingItem.setId(R.id.dialog_combine_items_resulting_item_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, titles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mResultingItem.setAdapter(adapter);
        layout.addView(mResultingItem);

        mTitle = checkBox(R.id.dialog_combine_items_title_checkbox, R.string.combine_items_titles, layout);
        mDescription = checkBox(R.id.dialog_combine_items_description_checkbox, R.string.combine_items_descriptions, layout);
        mAttendees = checkBox(R.id.dialog_combine_items_attendees_checkbox, R.string.combine_items_attendees, layout);
        // With no Event in the list the attendees box is hidden but still checked.
        mAttendees.setVisibility(anyEvent ? View.VISIBLE : View.GONE);
        return layout;
    }

    /**
     * Creates a checkbox with the given id and text, checks it by default and appends it to the
     * parent.
     */
    private CheckBox checkBox(int id, int text, LinearLayout parent) {
        CheckBox box = new CheckBox(mActivity);
        box.setId(id);
        box.setText(text);
        box.setChecked(true);
        parent.addView(box);
        return box;
    }

    @Override
    protected Bundle returnValues() {
        Bundle result = new Bundle();
        result.putParcelableArrayList("bundle.extras.return.values.items", mItems);
        // Falls back to position 0 before the view exists; an empty spinner reports -1, which the
        // range check turns into no resulting-item entry.
        int position = mResultingItem != null ? mResultingItem.getSelectedItemPosition() : 0;
        if (position >= 0 && position < mItems.size()) {
            result.putParcelable("bundle.extras.return.values.resulting.item", mItems.get(position));
        }
        result.putBoolean("bundle.extras.return.values.combine.title", mTitle != null && mTitle.isChecked());
        result.putBoolean("bundle.extras.return.values.combine.description", mDescription != null && mDescription.isChecked());
        // Requires the box to be visible, so a list without events always returns false even
        // though the hidden box is checked.
        result.putBoolean("bundle.extras.return.values.combine.attendees", mAttendees != null && mAttendees.isChecked()
                && mAttendees.getVisibility() == View.VISIBLE);
        return result;
    }

    @Override
    protected void handleListenersOrientationChange(String tag) {
        // Only this tag with MainActivity as host gets its positive listener back, and it is
        // routed to combineItems.
        if ("TAG:combine.items.dialog.fragment.title".equals(tag) && mActivity instanceof MainActivity) {
            OnPositiveButtonClickedListener listener = ((MainActivity) mActivity)::combineItems;
            setOnPositiveButtonClickedListener(listener);
        }
    }
}
