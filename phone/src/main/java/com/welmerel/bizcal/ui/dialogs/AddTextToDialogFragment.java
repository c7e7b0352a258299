/*
 * Builds its form in code: a text field, a radio group whose button ids are the reported option
 * codes, and a replace panel. The replace panel is shown only while option 3 is checked.
 * createBundle supplies the title and labels; getContentView and getTitle read them back. The OK
 * handler reads the widgets into a result intent for the hosting activity's finish. Cancel
 * finishes with RESULT_CANCELED and no data.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BaseDialogFragment;

/**
 * Bulk edit of the selected items' titles (mode 0) or descriptions (mode 1): the entered text is
 * put before or after the existing text, or (titles only) replaces a searched text or the whole
 * title. OK finishes with "text", "selected_button" (1 before, 2 after, 3 replace),
 * "text_to_replace" and "replace_complete_text"; the items travel as the untouched value.
 */
public class AddTextToDialogFragment extends BaseDialogFragment {

    /**
     * These are the argument keys written by createBundle. getContentView reads the three labels
     * and getTitle reads the title.
     */
    private static final String KEY_TITLE = "add.text.title";
    private static final String KEY_MODE = "add.text.mode";
    private static final String KEY_BEFORE = "add.text.before";
    private static final String KEY_AFTER = "add.text.after";
    private static final String KEY_REPLACE = "add.text.replace";

    private RadioGroup mOptions;
    private EditText mText;
    private EditText mTextToReplace;
    private CheckBox mReplaceComplete;
    private LinearLayout mReplaceLayout;

    /** @param replaceLabel label of the replace option, null to offer none */
    public static Bundle createBundle(String title, int mode, String beforeLabel, String afterLabel, String replaceLabel) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putInt(KEY_MODE, mode);
        bundle.putString(KEY_BEFORE, beforeLabel);
        bundle.putString(KEY_AFTER, afterLabel);
        bundle.putString(KEY_REPLACE, replaceLabel);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNegativeButton(R.string.cancel, v -> callFinish());
        setPositiveButton(R.string.ok, v -> finishWithText());
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no arguments an empty bundle is used, so the view still builds. In that case every
        // label is null and the replace option is not offered.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // This converts 16 dp to pixels; for example, density 2.0 gives 32 px. The bottom edge
        // gets no padding.
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, 0);

        mText = new EditText(mActivity);
        mText.setId(R.id.dialog_replace_text);
        mText.setHint(R.string.add_text_text_hint);
        layout.addView(mText);

        mOptions = new RadioGroup(mActivity);
        // The button ids double as the "selected_button" values in the result. Changing an id here
        // changes what the receiver is told.
        addOption(1, args.getString(KEY_BEFORE));
        addOption(2, args.getString(KEY_AFTER));
        // Option 3 exists only when a replace label was passed, so without one the replace panel
        // can never be shown.
        if (args.getString(KEY_REPLACE) != null) {
            addOption(3, args.getString(KEY_REPLACE));
        }
        // The check happens before the group listener is attached below, so it does not touch the
        // replace panel, which starts hidden anyway.
        mOptions.check(1);
        layout.addView(mOptions);

        mReplaceLayout = new LinearLayout(mActivity);
        mReplaceLayout.setId(R.id.dialog_replace_layout);
        mReplaceLayout.setOrientation(LinearLayout.VERTICAL);
        mReplaceComplete = new CheckBox(mActivity);
        mReplaceComplete.setId(R.id.dialog_replace_complete_toggle_button);
        mReplaceComplete.setText(R.string.add_text_replace_complete);
        mTextToReplace = new EditText(mActivity);
        mTextToReplace.setHint(R.string.add_text_text_to_replace);
        // Replacing the whole text needs no search text, so that field is hidden while the box is
        // checked. Its content is still sent.
        mReplaceComplete.setOnCheckedChangeListener((b, checked) -> mTextToReplace.setVisibility(checked ? View.GONE : View.VISIBLE));
        mReplaceLayout.addView(mReplaceComplete);
        mReplaceLayout.addView(mTextToReplace);
        mReplaceLayout.setVisibility(View.GONE);
        layout.addView(mReplaceLayout);
        // Only id 3 shows the replace panel. Checking 1 or 2 hides it again, but what was typed
        // there is kept.
        mOptions.setOnCheckedChangeListener((group, id) -> mReplaceLayout.setVisibility(id == 3 ? View.VISIBLE : View.GONE));
        return layout;
    }

    private void addOption(int id, String label) {
        RadioButton button = new RadioButton(mActivity);
        button.setId(id);
        button.setText(label);
        mOptions.addView(button);
    }

    private void finishWithText() {
        Intent result = new Intent();
        result.putExtra("text", mText.getText().toString());
        // getCheckedRadioButtonId returns -1 when nothing is checked; that case is reported as 1
        // (before).
        result.putExtra("selected_button", mOptions.getCheckedRadioButtonId() > 0 ? mOptions.getCheckedRadioButtonId() : 1);
        // Both replace fields are sent with every option, including when the panel was hidden.
        result.putExtra("text_to_replace", mTextToReplace.getText().toString());
        result.putExtra("replace_complete_text", mReplaceComplete.isChecked());
        mActivity.finish(Activity.RESULT_OK, result);
    }

    @Override
    public String getTitle(Resources resources) {
        // Without arguments there is no title, and null is returned.
        return getArguments() != null ? getArguments().getString(KEY_TITLE) : null;
    }

    @Override
    public void callFinish() {
        // Cancel reports nothing back, so the caller gets no text or option.
        mActivity.finish(Activity.RESULT_CANCELED, null);
    }
}
