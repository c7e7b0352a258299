/*
 * Offers storages in a spinner built from User objects that travel through the arguments as Gson
 * JSON strings. onCreate parses them into mUsers before the view exists. getContentView labels
 * each entry and restores the chosen position, and getSelectedUser clamps the spinner position
 * into the list. On OK the chosen user is serialised again and saved as the default if the
 * checkbox is set. It is then returned together with the checkbox state, while cancel returns
 * RESULT_CANCELED with no data.
 */
package com.welmerel.bizcal.ui.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.dorderex.noos.auth.User;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.BaseDialogFragment;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.util.attachments.AttachmentUserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks which storage a new attachment goes to: the device or one of the cloud accounts. With
 * "keep selection" checked the choice becomes the default user of attachments and the dialog is
 * not needed again. OK finishes with RESULT_OK and the chosen user (JSON) in {@link #EXTRA_USER}.
 */
public class AttachmentSelectStorageDialogFragment extends BaseDialogFragment {
    public static final String EXTRA_USER = "extra.attachment.user";
    public static final String EXTRA_KEEP_SELECTION = "extra.attachment.keep.selection";
    /**
     * KEY_USERS lives only in the arguments, while KEY_SELECTED is used both in the arguments and
     * in the saved state.
     */
    private static final String KEY_USERS = "key.attachment.users";
    private static final String KEY_SELECTED = "key.attachment.selected";

    private Spinner mSpinner;
    private CheckBox mKeepSelection;
    /**
     * Filled once in onCreate and only read afterwards. Spinner positions equal indexes in this
     * list, since the adapter titles are built in the same order.
     */
    private final List<User> mUsers = new ArrayList<>();

    /**
     * @param users    the storages to offer (the local user for the device first, if offered)
     * @param selected position chosen at the start
     */
    public static Bundle createBundle(List<User> users, int selected) {
        // Each user becomes one JSON string so the list fits in a Bundle. A null list gives an
        // empty array, which onCreate replaces with the local user.
        ArrayList<String> json = new ArrayList<>();
        if (users != null) {
            for (User user : users) {
                json.add(Util.getGson().toJson(user));
            }
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(KEY_USERS, json);
        bundle.putInt(KEY_SELECTED, selected);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> json = getArguments() == null ? null : getArguments().getStringArrayList(KEY_USERS);
        if (json != null) {
            for (String s : json) {
                User user = Util.getGson().fromJson(s, User.class);
                // Strings that parse to null are skipped, so the list can be shorter than the
                // argument array.
                if (user != null) {
                    mUsers.add(user);
                }
            }
        }
        // A missing or empty list falls back to one local user. This guarantees at least one
        // entry, which getSelectedUser relies on when it indexes the list.
        if (mUsers.isEmpty()) {
            mUsers.add(AttachmentUserUtil.generateLocalUser());
        }
        setPositiveButton(R.string.ok, v -> finishWithSelection());
        setNegativeButton(R.string.cancel, v -> callFinish());
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_attachment_select_storage, container, false);
        mSpinner = view.findViewById(R.id.dialog_attachment_select_storage_spinner);
        mKeepSelection = view.findViewById(R.id.attachment_dialog_select_storage_keep_selection_cb);
        // Tapping the label next to the checkbox toggles it as well.
        view.findViewById(R.id.attachment_dialog_select_storage_keep_selection_text)
                .setOnClickListener(v -> mKeepSelection.toggle());
        List<String> titles = new ArrayList<>();
        for (User user : mUsers) {
            String title = AttachmentUserUtil.getStorageTitleFromUser(mActivity, user);
            // Cloud accounts are labelled "title (email)"; the local user, or an account with an
            // empty email, shows the title alone. getEmail is dereferenced here for non-local
            // users.
            titles.add(AttachmentUserUtil.isLocalUser(user) || user.getEmail().isEmpty() ? title : title + " (" + user.getEmail() + ")");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, titles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        // After recreation the saved position wins, and a missing saved key reads as 0. A value
        // outside the list is ignored and the spinner stays on its first entry.
        int selected = savedInstanceState != null ? savedInstanceState.getInt(KEY_SELECTED)
                : getArguments() == null ? 0 : getArguments().getInt(KEY_SELECTED, 0);
        if (selected >= 0 && selected < mUsers.size()) {
            mSpinner.setSelection(selected);
        }
        return view;
    }

    /** The storage the spinner shows. */
    public User getSelectedUser() {
        int position = mSpinner == null ? 0 : mSpinner.getSelectedItemPosition();
        // The clamp keeps the index valid: -1 (no selection) becomes 0, and a position past the
        // end, such as 5 with three users, becomes 2.
        return mUsers.get(Math.max(0, Math.min(position, mUsers.size() - 1)));
    }

    private void finishWithSelection() {
        User user = getSelectedUser();
        String json = Util.getGson().toJson(user);
        boolean keep = mKeepSelection != null && mKeepSelection.isChecked();
        // The default is written before finishing, so it persists whatever the caller does with
        // the result.
        if (keep) {
            SettingsHelper.Attachments.setDefaultUser(mActivity, json);
        }
        Intent result = new Intent();
        result.putExtra(EXTRA_USER, json);
        result.putExtra(EXTRA_KEEP_SELECTION, keep);
        mActivity.finish(Activity.RESULT_OK, result);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mSpinner != null) {
            // The current position is stored so that a recreated dialog shows the same entry.
            outState.putInt(KEY_SELECTED, mSpinner.getSelectedItemPosition());
        }
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.attachment_select_storage_title);
    }

    @Override
    public void callFinish() {
        // Cancel returns no user, and no default is saved.
        mActivity.finish(Activity.RESULT_CANCELED, null);
    }
}
