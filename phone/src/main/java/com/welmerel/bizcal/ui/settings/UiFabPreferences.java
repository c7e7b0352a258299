/*
 * Sets up the floating action button settings screen: a checkbox that turns the button on, and two
 * multi-select lists whose labels come from string arrays and whose stored values are fixed number
 * strings. onCreate loads the XML, fills both lists, pushes default selections when Settings
 * returns null for them, and registers this fragment as change listener on all three preferences.
 * It then calls onPreferenceChange itself, so the summaries and enabled state match the stored
 * sets before any user edit. Emptying either list unchecks the checkbox and disables both lists.
 */
package com.welmerel.bizcal.ui.settings;

import android.os.Bundle;

import androidx.preference.Preference;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.preference.CheckBoxPreference;
import com.welmerel.bizcal.preference.MultiSelectListPreference;
import com.welmerel.bizcal.ui.BasePreferenceFragment;

import java.util.Set;

public class UiFabPreferences extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

	private CheckBoxPreference mEnabled;
	private MultiSelectListPreference mViews;
	private MultiSelectListPreference mActions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_ui_fab);

		mEnabled = (CheckBoxPreference) findPreference("fab_enabled");

		// Labels come from resources while the values below are matched by index, so label i is
		// shown for value i.
		final String[] FAB_VIEWS_ENTRIES = getResources().getStringArray(R.array.fab_views_entries);

		//This array should always have the same size as fab_views_entries
		final String[] FAB_VIEWS_VALUES = new String[]{
				String.valueOf(0),
				String.valueOf(1),
				String.valueOf(2),
				String.valueOf(3),
				String.valueOf(4),
				String.valueOf(6)};

		mViews = (MultiSelectListPreference) findPreference("fab_views");
		if (mViews != null) {
			mViews.setEntries(FAB_VIEWS_ENTRIES);
			mViews.setEntryValues(FAB_VIEWS_VALUES);
		}

		mActions = (MultiSelectListPreference) findPreference("fab_actions");

		final String[] FAB_ACTIONS_ENTRIES = getResources().getStringArray(R.array.pref_ui_fab_actions_entries);
		// Matched by index with FAB_ACTIONS_ENTRIES, so the string array must list its labels in
		// the same order and count.
		final String[] FAB_ACTIONS_VALUES = {
				String.valueOf(1),
				String.valueOf(2),
				String.valueOf(20),
				String.valueOf(10)
		};
		mActions.setEntries(FAB_ACTIONS_ENTRIES);
		mActions.setEntryValues(FAB_ACTIONS_VALUES);

		// Default actions, used only when nothing is stored; each is one of the values above.
		String[] fabActions = {String.valueOf(1),
				String.valueOf(2),
				String.valueOf(20)};
		// Default views; 1, 4 and 6 all appear in FAB_VIEWS_VALUES, so each maps to a label.
		String[] fabViews = {String.valueOf(1),String.valueOf(4),String.valueOf(6)};

		// A null result from Settings counts as no stored choice, and only then is the default
		// pushed into the preference.
		if(Settings.UiFab.getFabActions(mActivity) == null) {
			mActions.setValues(fabActions);
		}

		if(Settings.UiFab.getFabViews(mActivity) == null) {
			mViews.setValues(fabViews);
		}

		mEnabled.setOnPreferenceChangeListener(this);
		mViews.setOnPreferenceChangeListener(this);
		mActions.setOnPreferenceChangeListener(this);

		// Greys out both lists when the button is off, before their summaries are filled in.
		enablePreferences(Settings.UiFab.getFabEnabled(getActivity()));

		// Called directly rather than through a change event so the summaries show the current
		// counts; an empty stored set also clears the checkbox here.
		onPreferenceChange(mViews, Settings.UiFab.getFabViews(getActivity()));
		onPreferenceChange(mActions, Settings.UiFab.getFabActions(getActivity()));
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		switch (preference.getKey()) {
			case "fab_enabled":
				enablePreferences((Boolean) newValue);
				break;

			case "fab_views":
				// The count is passed twice: once to pick the plural form and once as the format
				// argument.
				mViews.setSummary(getResources().getQuantityString(R.plurals.fab_views_number, ((Set) newValue).size(), ((Set) newValue).size()));
				// An empty selection forces the feature off: the checkbox is cleared and both
				// lists are disabled.
				if(((Set) newValue).size() == 0) {
					mEnabled.setChecked(false);
					enablePreferences(false);
				}
				break;

			case "fab_actions":
				mActions.setSummary(getResources().getQuantityString(R.plurals.fab_actions_number, ((Set) newValue).size(), ((Set)newValue).size()));
				if(((Set) newValue).size() == 0) {
					mEnabled.setChecked(false);
					enablePreferences(false);
				}
				break;
		}
		return true;
	}

	/**
	 * Toggles both lists together; the checkbox itself stays enabled so the feature can be turned
	 * back on.
	 */
	private void enablePreferences(boolean enabled) {
		mViews.setEnabled(enabled);
		mActions.setEnabled(enabled);
	}
}
