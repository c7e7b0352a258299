/*
 * Builds the attachment settings from the attachment users the activity's view model reports. Each
 * account gets a non-persistent row keyed by prefix plus user id, and the upload-target list gets
 * the device first and the accounts after it. updateView rebuilds both; it runs in onCreate, after
 * a target is stored or cleared, and when an account is revoked. The chosen upload account is
 * saved as Gson JSON of the whole User under the list's own key, so the change listener writes it
 * itself and returns false.
 */
package com.welmerel.bizcal.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceManager;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.preference.ListPreference;
import com.welmerel.bizcal.ui.BasePreferenceFragment;
import com.welmerel.bizcal.ui.dialogs.MessageDialogFragment;
import com.welmerel.bizcal.ui.noos.authlistener.OnAccountRevokedListener;
import com.welmerel.bizcal.ui.noos.authlistener.OnUserAddedListener;
import com.welmerel.bizcal.util.Util;
import com.dorderex.noos.auth.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Attachment settings (SettingsActivity lets them in only with the creation/manipulation pro
 * feature): the storage accounts signed in for attachments (a tap offers to remove one), signing
 * in another one, and where new attachments are uploaded to. SettingsActivity calls
 * {@link #updateView()} when the users change.
 */
public class AttachmentPreferences extends BasePreferenceFragment
        implements Preference.OnPreferenceChangeListener, OnAccountRevokedListener {

    private static final String KEY_ACCOUNTS_CATEGORY = "attachment_accounts_category";
    private static final String KEY_ADD_ACCOUNT = "attachment_add_account";
    /**
     * The list preference shares its key with the stored upload user, so what is saved under it is
     * JSON, not one of the list's entry values.
     */
    private static final String KEY_UPLOAD_TARGET = SettingsHelper.Attachments.PREF_DEFAULT_UPLOAD_USER;
    /**
     * Account rows get this prefix plus the user id as key; onPreferenceTreeClick strips it again,
     * so "attachment_user_abc" leads back to user "abc".
     */
    private static final String KEY_USER_PREFIX = "attachment_user_";

    /** Upload target value of the device storage. */
    private static final String VALUE_LOCAL = "local";

    private PreferenceCategory mAccountsCategory;
    private ListPreference mPrefUploadTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_attachments);

        mAccountsCategory = findPreference(KEY_ACCOUNTS_CATEGORY);
        mPrefUploadTarget = findPreference(KEY_UPLOAD_TARGET);
        if (mPrefUploadTarget != null) {
            mPrefUploadTarget.setOnPreferenceChangeListener(this);
        }
        updateView();
    }

    /** Lists the attachment accounts again and the upload targets they offer. */
    public void updateView() {
        // onCreate calls this as well, possibly before the fragment is attached or the view model
        // exists; then there is nothing to list yet.
        if (!isAdded() || mActivity == null || mActivity.mUserServiceViewModel == null) {
            return;
        }
        List<User> users = mActivity.mUserServiceViewModel.getAttachmentUsers();
        if (users == null) {
            users = new ArrayList<>();
        }

        if (mAccountsCategory != null) {
            // Emptied first so that repeated calls do not add each account twice.
            mAccountsCategory.removeAll();
            for (User user : users) {
                Preference userPref = new Preference(requireContext());
                userPref.setKey(KEY_USER_PREFIX + user.getId());
                // A row only shows an account; nothing is stored under its key.
                userPref.setPersistent(false);
                userPref.setTitle(user.getEmail());
                userPref.setSummary(user.getType().name());
                mAccountsCategory.addPreference(userPref);
            }
        }

        if (mPrefUploadTarget != null) {
            // One slot more than there are accounts, because index 0 is the device: with two
            // accounts, entries hold the device label and both emails, and values hold "local" and
            // both ids.
            String[] entries = new String[users.size() + 1];
            String[] values = new String[users.size() + 1];
            entries[0] = getString(R.string.attachments_upload_to_device);
            values[0] = VALUE_LOCAL;
            for (int i = 0; i < users.size(); i++) {
                entries[i + 1] = users.get(i).getEmail();
                values[i + 1] = users.get(i).getId();
            }
            mPrefUploadTarget.setEntries(entries);
            mPrefUploadTarget.setEntryValues(values);
            // The summary comes from the stored JSON rather than the list value; with no stored
            // account, or one that cannot be parsed, it shows the device label.
            User uploadUser = getUploadUser(requireContext());
            mPrefUploadTarget.setSummary(uploadUser != null ? uploadUser.getEmail() : entries[0]);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();
        if (KEY_ADD_ACCOUNT.equals(key) && mActivity != null) {
            // Only the storage services are offered
            mActivity.showAddUserDialog(false, false, false, false, true, true,
                    mActivity instanceof OnUserAddedListener ? (OnUserAddedListener) mActivity : null, null, null);
            return true;
        }
        if (key != null && key.startsWith(KEY_USER_PREFIX) && mActivity != null) {
            // The id is matched against the current accounts; if the account is no longer listed,
            // the tap falls through to the default handling.
            String userId = key.substring(KEY_USER_PREFIX.length());
            for (User user : mActivity.mUserServiceViewModel.getAttachmentUsers()) {
                if (user.getId().equals(userId)) {
                    mActivity.showDeleteAccountDialog(user, this);
                    return true;
                }
            }
        }
        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == mPrefUploadTarget && mActivity != null) {
            // Choosing the device changes nothing yet; only OK in the confirmation dialog clears
            // the stored account.
            if (VALUE_LOCAL.equals(newValue)) {
                // Confirmed in the dialog, which calls setLocalStorageUploadPref
                MessageDialogFragment.showDialog(mActivity, this, "TAG:message.dialog.fragment.local.storage.upload",
                        R.string.cancel, R.string.ok, bundle -> setLocalStorageUploadPref(), null,
                        getString(R.string.attachments_upload_to_device),
                        getString(R.string.attachments_upload_to_device_message));
            } else {
                for (User user : mActivity.mUserServiceViewModel.getAttachmentUsers()) {
                    if (user.getId().equals(newValue)) {
                        // The whole User is stored as JSON, so getUploadUser can rebuild it
                        // without the view model.
                        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                                .putString(KEY_UPLOAD_TARGET, Util.getGson().toJson(user)).apply();
                        break;
                    }
                }
                // Rebuilt so that the summary shows the account just stored.
                updateView();
            }
            // The user is stored as JSON above, not as the list's value
            return false;
        }
        return true;
    }

    /**
     * New attachments stay on the device: no upload account is chosen any more. (Attachments then
     * go to the default attachment account when there is one.)
     */
    public void setLocalStorageUploadPref() {
        if (!isAdded()) {
            return;
        }
        // Removes the stored account rather than storing "local", so getUploadUser finds no
        // account afterwards.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit().remove(KEY_UPLOAD_TARGET).apply();
        updateView();
    }

    @Override
    public void onAccountRevoked(String userId) {
        // Rebuilds the rows and targets from the view model's current accounts after one is
        // removed.
        updateView();
    }

    @Override
    public void onAccountRevokedCancelled(String userId) {
    }

    private static User getUploadUser(Context context) {
        String json = SettingsHelper.Attachments.getDefaultUploadUser(context);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Parse errors count as "no upload account", so bad stored JSON falls back to the
            // device label instead of breaking the screen.
            return Util.getGson().fromJson(json, User.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
