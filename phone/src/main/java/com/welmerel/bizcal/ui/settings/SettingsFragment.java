package com.welmerel.bizcal.ui.settings;

import android.os.Bundle;

import androidx.preference.Preference;

import com.welmerel.bizcal.BizCalApplication;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.ui.BasePreferenceFragment;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.StoreUtil;

/**
 * The settings headers: one entry per settings screen. A tap goes to
 * SettingsActivity.onPreferenceStartFragment, which shows the entry's screen (next to the headers
 * in two panes). The attachment entry is left out where the app has no attachment service, and
 * where the store hides pro features the user has not unlocked.
 */
public class SettingsFragment extends BasePreferenceFragment {

    /** ProUtil feature of the attachments (SettingsActivity checks it too). */
    private static final int FEATURE_ATTACHMENTS = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_headers);

        Preference attachments = findPreference("header_attachments");
        if (attachments != null && (!BizCalApplication.isAttachmentServiceEnabled()
                || (StoreUtil.hideNotActivatedProFeatures()
                && !ProUtil.isFeatureEnabled(getActivity(), getContext(), FEATURE_ATTACHMENTS)))) {
            getPreferenceScreen().removePreference(attachments);
        }
    }
}
