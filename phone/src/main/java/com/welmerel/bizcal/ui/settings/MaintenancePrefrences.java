package com.welmerel.bizcal.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.welmerel.bizcal.preference.IntListPreference;
import com.welmerel.bizcal.ui.BasePreferenceFragment;
import com.welmerel.bizcal.ui.settings.importexport.ImportExportActivity;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.SyncUtil;
import com.welmerel.bizcal.util.Util;

public class MaintenancePrefrences extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

    private IntListPreference mPrefPeriodicSync;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(2131165204);
        mPrefPeriodicSync = (IntListPreference) findPreference("sync_periodic_frequency");

        // Without Google Play services the periodic sync option is removed from the screen, so
        // onPreferenceChange never sees it.
        if (Util.googlePlayServicesAvailable(getActivity())) {
            mPrefPeriodicSync.setOnPreferenceChangeListener(this);
        } else {
            getPreferenceScreen().removePreference(mPrefPeriodicSync);
        }
    }

    /**
     * Each import/export key opens ImportExportActivity with a "mode" extra: 1 exports settings, 0
     * imports them, 2 imports calendars, 3 exports calendars. Returning true marks the click as
     * handled, while any other key goes to the superclass.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        Intent intent = new Intent(getActivity(), ImportExportActivity.class);
        switch (preference.getKey()) {
            case "export_settings":
                intent.putExtra("mode", 1);
                break;

            case "import_settings":
                intent.putExtra("mode", 0);
                break;

            case "import_calendars":
                // Calendar import and export first pass through ProUtil.isFeatureEnabled; when it
                // refuses, false is returned and no activity is started.
                if (ProUtil.isFeatureEnabled(getActivity(), getActivity(), 4)) {
                    intent.putExtra("mode", 2);
                } else {
                    return false;
                }
                break;

            case "export_calendars":
                if (ProUtil.isFeatureEnabled(getActivity(), getActivity(), 4)) {
                    intent.putExtra("mode", 3);
                } else {
                    return false;
                }
                break;

            default:
                return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        startActivity(intent);

        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == mPrefPeriodicSync) {
            SyncUtil.setPeriodicSync((Integer) newValue);
        }
        return true;
    }
}
