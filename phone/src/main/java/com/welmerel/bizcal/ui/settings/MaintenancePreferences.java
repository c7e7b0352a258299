/*
 * Builds the maintenance settings screen, which has periodic sync frequency pickers for tasks and
 * events and entries that open ImportExportActivity in one of several modes. Each frequency picker
 * gets a change listener only when a matching sync is enabled, and each change is passed to
 * SyncUtil together with the current user list. An import or export click first checks storage
 * permission. If permission is missing, the entry's request code is kept in mClickedRequestCode
 * and permission is requested, and permissionGranted later rebuilds the same intent from that
 * code.
 */
package com.welmerel.bizcal.ui.settings;

import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.welmerel.bizcal.BizCalApplication;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.permissions.PermissionGroupHandlerCallback;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.preference.IntListPreference;
import com.welmerel.bizcal.ui.BasePreferenceFragment;
import com.welmerel.bizcal.ui.settings.importexport.ImportExportActivity;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.SyncUtil;

import java.util.Arrays;
import java.util.List;

public class MaintenancePreferences extends BasePreferenceFragment
        implements Preference.OnPreferenceChangeListener, PermissionGroupHandlerCallback {

    /**
     * The option trimming below uses both references whether or not the picker was removed from
     * its category.
     */
    private IntListPreference mPrefPeriodicEventSync, mPrefPeriodicTaskSync;
    /**
     * Request code of the last entry that asked for storage permission. It stays 0 until then,
     * which startImportExportActivity treats as no pending import or export.
     */
    private int mClickedRequestCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_maintenance);

        PreferenceCategory calendarCategory = findPreference("import_export_calendar_category");
        PreferenceCategory tasksCategory = findPreference("import_export_tasklists_category");
        mPrefPeriodicTaskSync = findPreference("sync_periodic_frequency");
        mPrefPeriodicEventSync = findPreference("sync_periodic_events_frequency");

        // Only show the periodic task sync if Google task sync or Microsoft sync is enabled
        if (!mActivity.isGoogleTaskSyncEnabled() && !BizCalApplication.isMicrosoftSyncEnabled()) {
            // When the category is not found, the picker stays on screen but gets no change
            // listener, so its changes are not forwarded to SyncUtil.
            if (tasksCategory != null) {
                tasksCategory.removePreference(mPrefPeriodicTaskSync);
            }
        } else {
            mPrefPeriodicTaskSync.setOnPreferenceChangeListener(this);
        }

        // Only show the periodic event sync if Google calendar sync or Microsoft sync is enabled
        if (!mActivity.isGoogleCalendarSyncEnabled() && !BizCalApplication.isMicrosoftSyncEnabled()) {
            if (calendarCategory != null) {
                calendarCategory.removePreference(mPrefPeriodicEventSync);
            }
        } else {
            mPrefPeriodicEventSync.setOnPreferenceChangeListener(this);
        }

        // Drop the first two frequency options
        int[] entryValues = mPrefPeriodicTaskSync.getEntryValues();
        if (entryValues.length == 8) {
            int[] newEntryValues = {entryValues[2], entryValues[3], entryValues[4], entryValues[5], entryValues[6], entryValues[7]};
            mPrefPeriodicTaskSync.setEntryValues(newEntryValues);
            mPrefPeriodicEventSync.setEntryValues(newEntryValues);
        }

        // Entries are trimmed separately from values by the same rule, so labels and values stay
        // aligned only when both arrays hold 8 items.
        String[] entries = mPrefPeriodicTaskSync.getEntries();
        if (entries.length == 8) {
            String[] newEntries = {entries[2], entries[3], entries[4], entries[5], entries[6], entries[7]};
            mPrefPeriodicTaskSync.setEntries(newEntries);
            mPrefPeriodicEventSync.setEntries(newEntries);
        }

        // Removes the whole calendar import/export category, including the event sync picker if it
        // is still in it.
        if(StoreUtil.hideNotActivatedProFeatures()) {
            if(calendarCategory != null) {
                getPreferenceScreen().removePreference(calendarCategory);
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // The intent is built up front but started only for a matched key, after the feature and
        // permission checks pass.
        Intent intent = new Intent(mActivity, ImportExportActivity.class);
        switch (preference.getKey()) {
            case "import_calendars":
                // Calendar import and export also need ProUtil to report the feature as enabled.
                // Returning false leaves the click unhandled and opens nothing.
                if (!ProUtil.isFeatureEnabled(mActivity, mActivity, 4)) {
                    return false;
                }
                if (!PermissionGroupHelper.hasStoragePermission(mActivity, 0)) {
                    // Each entry uses its own request code so startImportExportActivity can pick
                    // the same mode once permission arrives. For example, export_tasks stores
                    // 3038, which later maps back to mode 4.
                    doPermissionStorageRequest(3033);
                    return false;
                }
                intent.putExtra("mode", 2);
                break;
            case "export_calendars":
                if (!ProUtil.isFeatureEnabled(mActivity, mActivity, 4)) {
                    return false;
                }
                if (!PermissionGroupHelper.hasStoragePermission(mActivity, 0)) {
                    doPermissionStorageRequest(3034);
                    return false;
                }
                intent.putExtra("mode", 3);
                break;
            case "import_settings":
                if (!PermissionGroupHelper.hasStoragePermission(mActivity, 0)) {
                    doPermissionStorageRequest(3035);
                    return false;
                }
                intent.putExtra("mode", 0);
                break;
            case "export_settings":
                if (!PermissionGroupHelper.hasStoragePermission(mActivity, 0)) {
                    doPermissionStorageRequest(3036);
                    return false;
                }
                intent.putExtra("mode", 1);
                break;
            case "import_tasks":
                if (!PermissionGroupHelper.hasStoragePermission(mActivity, 0)) {
                    doPermissionStorageRequest(3037);
                    return false;
                }
                intent.putExtra("mode", 5);
                break;
            case "export_tasks":
                if (!PermissionGroupHelper.hasStoragePermission(mActivity, 0)) {
                    doPermissionStorageRequest(3038);
                    return false;
                }
                intent.putExtra("mode", 4);
                break;
            case "export_birthdays":
                if (!PermissionGroupHelper.hasStoragePermission(mActivity, 0)) {
                    doPermissionStorageRequest(3040);
                    return false;
                }
                intent.putExtra("mode", 6);
                break;
            case "import_birthdays":
                if (!PermissionGroupHelper.hasStoragePermission(mActivity, 0)) {
                    doPermissionStorageRequest(3039);
                    return false;
                }
                intent.putExtra("mode", 7);
                break;
            default:
                // Keys not listed here, such as the two sync frequency pickers, are handled by the
                // base class.
                return super.onPreferenceTreeClick(preference);
        }

        startActivity(intent);
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is cast to Integer. Returning true lets the new value be stored.
        if (preference == mPrefPeriodicTaskSync) {
            // The current user list from the activity's view model goes along with the new
            // frequency, and the event picker below does the same.
            List users =  mActivity.mUserServiceViewModel.getUsers();
            SyncUtil.setPeriodicTaskSync(mActivity, (Integer) newValue, users);
        } else if (preference == mPrefPeriodicEventSync) {
            List users =  mActivity.mUserServiceViewModel.getUsers();
            SyncUtil.setPeriodicEventSync(mActivity, (Integer) newValue, users);
        }
        return true;
    }

    private void doPermissionStorageRequest(int requestCode) {
        // The code must be stored before the request, because the result arrives through
        // permissionGranted, which has no other way to know which entry was clicked.
        mClickedRequestCode = requestCode;
        // This fragment is passed both as the requester and as the callback that receives
        // permissionGranted or permissionNotGranted.
        mActivity.requestStoragePermission(this, getString(R.string.permission_storage_desc),
                this, 0);
    }

    @Override
    public void permissionGranted(String[] permission) {
        // Arrays.equals needs the same permissions in the same order, so any other permission
        // result is ignored.
        if (permission != null && Arrays.equals(permission, PermissionGroupHelper.getStoragePermissionArray(0))) {
            startImportExportActivity();
        }
    }

    @Override
    public void permissionNotGranted(String[] permission, boolean neverShowAgain) { }

    private void startImportExportActivity() {
        // Only continue if an import or export entry requested the permission
        if(mClickedRequestCode >= 3033) {
            Intent intent = new Intent(mActivity, ImportExportActivity.class);
            // Maps each request code back to the mode used in onPreferenceTreeClick; for example,
            // 3033 gives mode 2 and 3039 gives mode 7. A code without a case would start the
            // activity with no mode extra.
            switch (mClickedRequestCode) {
                case 3033:
                    intent.putExtra("mode", 2);
                    break;
                case 3034:
                    intent.putExtra("mode", 3);
                    break;
                case 3035:
                    intent.putExtra("mode", 0);
                    break;
                case 3036:
                    intent.putExtra("mode", 1);
                    break;
                case 3037:
                    intent.putExtra("mode", 5);
                    break;
                case 3038:
                    intent.putExtra("mode", 4);
                    break;
                case 3040:
                    intent.putExtra("mode", 6);
                    break;
                case 3039:
                    intent.putExtra("mode", 7);
                    break;
            }
            startActivity(intent);
        }
    }
}
