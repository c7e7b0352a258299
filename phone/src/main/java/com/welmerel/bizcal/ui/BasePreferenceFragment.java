package com.welmerel.bizcal.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.welmerel.bizcal.ui.noos.BaseAuthActivity;

/**
 * Base of the settings screens. Subclasses add their preferences in onCreate
 * (addPreferencesFromResource) and reach their host, usually SettingsActivity, as
 * {@link #mActivity}.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {

    /** The host activity; null while detached or when the host is no BaseAuthActivity. */
    protected BaseAuthActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context instanceof BaseAuthActivity ? (BaseAuthActivity) context : null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /** The preferences are added in the subclasses' onCreate. */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
