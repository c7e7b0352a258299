/*
 * Settings screen for what the app does after a missed call: an action choice, plus a task list, a
 * creation mode and a title format that apply only while the action is active. Choosing an active
 * action without phone permission is held back: the chosen value is parked, the permission flow
 * runs through the activity's phone permission handler, and the callbacks from that handler apply
 * the parked value once access is granted. Any accepted change to the action, the creation mode or
 * a granted permission clears the stored missed calls.
 */
package com.welmerel.bizcal.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.preference.Preference;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.data.ops.TasklistLoaderHelper;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroup;
import com.welmerel.bizcal.permissions.PermissionGroupHandlerCallback;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.permissions.PhonePermissionGroupHandler;
import com.welmerel.bizcal.preference.IntListPreference;
import com.welmerel.bizcal.preference.ListPreference;
import com.welmerel.bizcal.ui.BasePreferenceFragment;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.PermissionDialogFragment;

import java.util.Arrays;

public class ReminderCallPreferences extends BasePreferenceFragment implements PermissionGroupHandlerCallback {

	/**
	 * Holds ints, and the value 2 is the one that disables the other three preferences.
	 */
	private IntListPreference mPrefAction;
	private ListPreference mPrefTaskList;
	private IntListPreference mPrefCreation;
	private IntListPreference mPrefTitle;
	// 2 means the missed call action is disabled
	private int newActionValue = 2;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings_reminder_call);
		mPrefAction = (IntListPreference) findPreference("missed_call_action");
        mPrefTaskList = (ListPreference) findPreference("missed_call_tasklist");
        mPrefCreation = (IntListPreference) findPreference("missed_call_task_creation");
        mPrefTitle = (IntListPreference) findPreference("missed_call_title");

        // The handler lives on the activity and is given this fragment as its callback, so
        // rationale, settings and grant events come back here.
        mActivity.mPhonePermissionGroupHandler = new PhonePermissionGroupHandler(mActivity, this);

        mPrefAction.setOnPreferenceChangeListener(mActionListener);
        // Syncs the enabled state with the stored value, and if an active action is stored without
        // phone permission it is reset to 2 here; the boolean result is ignored.
        setSecondaryPrefsEnabled(mPrefAction.getValue());

		mPrefCreation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Changing how tasks are created discards missed calls collected so far.
				removeStoredMissedCalls();
				return true;
			}
		});

        String[] entries = mPrefTitle.getEntries();
        // Overwrites the first two entries in place, so the title entry array must have at least
        // two items; each label is the event or task string formatted with "..." and wrapped in
        // quotes.
        entries[0] = "\"" + getString(R.string.event, "...") + "\"";
        entries[1] = "\"" + getString(R.string.task, "...") + "\"";
        mPrefTitle.setEntries(entries);

		// Names, ids and colors are copied index by index, so entry i, value i and color i
		// describe the same task list.
		Tasklist[] tasklists = TasklistLoaderHelper.loadTasklists(getActivity(), null, true, false, true);
	    String[] names = new String[tasklists.length];
        String[] ids = new String[tasklists.length];
        int[] colors = new int[tasklists.length];
        for (int i = 0; i < tasklists.length; i++) {
        	names[i] = tasklists[i].getName();
            ids[i] = tasklists[i].getId();
            colors[i] = tasklists[i].getColor();
        }    
        mPrefTaskList.setEntries(names);
        mPrefTaskList.setEntryValues(ids);
        mPrefTaskList.setColors(colors);

        // With no stored task list, the first loaded list becomes the default, for example ids[0]
        // when three lists load; with zero lists nothing is selected.
        if (tasklists.length > 0) {
	        if (Settings.ReminderCalls.getMissedCallTasklist(getActivity()) == null) {
	        	mPrefTaskList.setValue(ids[0]);
	        }
        }


	}

    private Preference.OnPreferenceChangeListener mActionListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // Returning false below rejects the change, so the preference keeps its old value
            // until permissionGranted sets it.
            int newValue = (int) value;

            if (newValue != 2 &&
                    !PermissionGroupHelper.hasPhonePermission(getActivity())) {
                // Remembers the requested action so it can be applied after the permission is
                // granted.
                newActionValue = newValue;
                doPermissionPhoneRequest();
                return false;
            } else {
                setSecondaryPrefsEnabled(newValue);
                removeStoredMissedCalls();
                return true;
            }
        }

    };

    /* Returns if value accepted */
    private boolean setSecondaryPrefsEnabled(int newValue) {
        // All three follow the action: enabled for any value except 2.
        mPrefTaskList.setEnabled(newValue != 2);
        mPrefCreation.setEnabled(newValue != 2);
        mPrefTitle.setEnabled(newValue != 2);

        // Returns false and forces the action back to 2 when an active value lacks phone
        // permission; otherwise returns true.
        if (newValue != 2 &&
                !PermissionGroupHelper.hasPhonePermission(getActivity())) {
            mPrefAction.setValue(2);

            return false;
        } else
            return true;
    }

    /**
     * Removes the currently stored missed calls.
     */
    private void removeStoredMissedCalls() {
        // Passing null clears the stored list.
        SettingsHelper.MissedCalls.setMissedCalls(mActivity, null);
    }

    private void doPermissionPhoneRequest() {
        if (mActivity.mPhonePermissionGroupHandler != null) {
            mActivity.mPhonePermissionGroupHandler.requestPermissionAfterEducation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 101 is the request code used by showRationaleMessage, so confirming the rationale
            // dialog continues the system permission request.
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    if (mActivity.mPhonePermissionGroupHandler != null) {
                        mActivity.mPhonePermissionGroupHandler.requestPermissionFromRationale();
                    }
                }
                break;
        }
    }

    @Override
    public void showRationaleMessage(String[] permissions) {
        if (permissions != null) {
            // Only the exact phone permission group opens the dialog; any other array or null does
            // nothing.
            if (Arrays.equals(permissions, PermissionGroup.PHONE)) {
                DialogActivity.open(this, 101, PermissionDialogFragment.class,
                        PermissionDialogFragment.createBundle(permissions, getString(R.string.permissions_missed_calls_phone), false));
            }
        }
    }

    @Override
    public void showSystemSettingsMessage(String[] permissions, Intent systemSettingsIntent) {
        if (permissions != null) {
            if (Arrays.equals(permissions, PermissionGroup.PHONE)) {
                // This dialog is opened with request code 0, which the switch in onActivityResult
                // passes over.
                DialogActivity.open(this, 0, PermissionDialogFragment.class,
                        PermissionDialogFragment.createBundle(permissions, getString(R.string.permissions_missed_calls_phone), true));
            }
        }
    }

    @Override
    public void permissionGranted(String[] grantedPermissions) {
        // Applies the parked action, updates dependent preferences, then resets the pending value
        // to 2 for the next request.
        mPrefAction.setValue(newActionValue);
        setSecondaryPrefsEnabled(newActionValue);
        removeStoredMissedCalls();
        newActionValue = 2;
    }
}
