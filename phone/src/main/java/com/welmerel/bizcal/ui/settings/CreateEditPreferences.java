/*
 * Adjusts the create and edit settings screen at runtime after inflating it from XML. onCreate
 * edits the option lists of two int list preferences: it drops the last option when the ProUtil
 * check with id 4 fails, and it adds a voice input option (value 100) only when voice input is
 * supported and available. It then fills the two autocompletion multi-selects with fixed value
 * codes, sets defaults when nothing is stored, and registers this fragment as their change
 * listener. onPreferenceChange turns the selected codes into a comma-separated summary, and
 * onCreate calls it directly once per multi-select to show the initial summary.
 */
package com.welmerel.bizcal.ui.settings;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.preference.Preference;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.preference.IntListPreference;
import com.welmerel.bizcal.preference.MultiSelectListPreference;
import com.welmerel.bizcal.ui.BasePreferenceFragment;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.languageparsing.LanguageParser;

import java.util.Set;

public class CreateEditPreferences extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {
	/**
	 * Kept as fields because onPreferenceChange writes the summaries on them directly rather than
	 * on the preference it receives.
	 */
	private MultiSelectListPreference mTitleAutocompletion;
	private MultiSelectListPreference mLocationAutocompletion;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_create_edit);

		IntListPreference createShows = (IntListPreference) findPreference("create_shows");
		IntListPreference editShows = (IntListPreference) findPreference("edit_shows");

		if (!ProUtil.isFeatureEnabled(mActivity, mActivity, 4) && createShows != null) {

			String[] entries = createShows.getEntries();
			int[] values = createShows.getEntryValues();

			// Trims only while the list still has as many entries as the resource array, so an
			// already shortened list is not cut again; for example, 5 entries become the first 4.
			if (entries.length == mActivity.getResources().getStringArray(R.array.pref_eventdefaults_createshows_entries).length) {
				String[] newEntries = new String[entries.length - 1];
				int[] newValues = new int[values.length - 1];
				for (int i = 0; i < entries.length - 1; i++) {
					newEntries[i] = entries[i];
					newValues[i] = values[i];
				}

				// A stored value of 4 is reset to 2 so that the saved value still matches one of
				// the remaining options.
				if (createShows.getValue() == 4) {
					createShows.setValue(2);
				}

				createShows.setEntries(newEntries);
				createShows.setEntryValues(newValues);
			}
		}

		// Offer the voice input option only when it is supported and available
		if (!LanguageParser.isSupportedVoiceInputLanguage() || !LanguageParser.isVoiceInputAvailable(mActivity)) {
			// Without voice input, a saved value of 100 would point at an option that is never
			// added below, so both lists fall back to 2.
			if (createShows != null && createShows.getValue() == 100) {
				createShows.setValue(2);
			}

			if (editShows != null && editShows.getValue() == 100) {
				editShows.setValue(2);
			}

		} else {
			if (createShows != null) {
				String[] entries = createShows.getEntries();
				int[] values = createShows.getEntryValues();
				// Copies the current options into arrays one longer and appends the voice option
				// last, after any trimming done above.
				String[] newEntries = new String[entries.length + 1];
				int[] newValues = new int[values.length + 1];

				for (int i = 0; i < entries.length; i++) {
					newEntries[i] = entries[i];
					newValues[i] = values[i];
				}
				newEntries[entries.length] = getResources().getString(R.string.voice_input_at_start);
				newValues[entries.length] = 100;
				createShows.setEntries(newEntries);
				createShows.setEntryValues(newValues);

				// The edit list is extended only inside this branch, so it gets the voice option
				// only when the create list was also found.
				if (editShows != null) {
					entries = editShows.getEntries();
					values = editShows.getEntryValues();

					newEntries = new String[entries.length + 1];
					newValues = new int[values.length + 1];

					for (int i = 0; i < entries.length; i++) {
						newEntries[i] = entries[i];
						newValues[i] = values[i];
					}
					newEntries[entries.length] = getResources().getString(R.string.voice_input_at_start);
					newValues[entries.length] = 100;

					IntListPreference editShowsPref = editShows;
					editShowsPref.setEntries(newEntries);
					editShowsPref.setEntryValues(newValues);
				}
			}
		}

		mTitleAutocompletion = (MultiSelectListPreference) findPreference("title_autocomplete_multi");
		String[] entries = getResources().getStringArray(R.array.pref_create_edit_title_autocompletion);

		if (!ProUtil.isFeatureEnabled(mActivity, mActivity, 4)) {
			for (int i = 0; i < entries.length; i++) {
				// Finds the templates entry by comparing display text and marks it with the pro
				// text suffix; the break stops after the first match.
				if (entries[i].equals(getResources().getString(R.string.pref_autocomplete_title_entry_templates))) {
					entries[i] = entries[i] + " (" + getResources().getString(R.string.pref_themecolor_color_view_pro_text) + ")";
					break;
				}
			}
		}

		// The codes "1", "2" and "3" stand for history, templates and contacts, matching the
		// checks in onPreferenceChange.
		String[] entryValues = {"1", "2", "3"};

		mTitleAutocompletion.setEntries(entries);
		mTitleAutocompletion.setEntryValues(entryValues);

		// With no stored selection, every title source starts selected.
		if (Settings.CreateEdit.getTitleAutocompleteMulti(mActivity) == null) {
			mTitleAutocompletion.setValues(entryValues);
		}

		mTitleAutocompletion.setOnPreferenceChangeListener(this);

		// Runs the listener by hand so that the summary reflects the stored set before the user
		// changes anything.
		onPreferenceChange(mTitleAutocompletion, Settings.CreateEdit.getTitleAutocompleteMulti(getActivity()));

		mLocationAutocompletion = (MultiSelectListPreference) findPreference("places_autocomplete_multi");
		entries = getResources().getStringArray(R.array.pref_create_edit_location_autocompletion);

		if (!ProUtil.isFeatureEnabled(mActivity, mActivity, 4)) {
			for (int i = 0; i < entries.length; i++) {
				// Unlike the title list, there is no break here, so both the proposals and the POI
				// entries can receive the suffix.
				if (entries[i].equals(getResources().getString(R.string.pref_autocomplete_location_entry_show_proposals)) ||
						entries[i].equals(getResources().getString(R.string.pref_autocomplete_location_entry_poi))) {
					entries[i] = entries[i] + " (" + getResources().getString(R.string.pref_themecolor_color_view_pro_text) + ")";
				}
			}
		}

		entryValues = new String[] {"1", "2", "3", "4"};
		// The default location selection leaves out code "2" (POI) and turns on "1", "3" and "4".
		String[] entryDefaultValues = new String[] {"1", "3", "4"};

		mLocationAutocompletion.setEntries(entries);
		mLocationAutocompletion.setEntryValues(entryValues);

		if (Settings.CreateEdit.getPlacesAutocompleteMulti(mActivity) == null) {
			mLocationAutocompletion.setValues(entryDefaultValues);
		}

		mLocationAutocompletion.setOnPreferenceChangeListener(this);

		onPreferenceChange(mLocationAutocompletion, Settings.CreateEdit.getPlacesAutocompleteMulti(getActivity()));

		// Removal happens after setup, so the listeners and summaries configured above are set on
		// preferences that are then taken off the screen.
		if (StoreUtil.hideNotActivatedProFeatures()) {
			MultiSelectListPreference prefToRemove;

			prefToRemove = (MultiSelectListPreference) findPreference("title_autocomplete_multi");
			getPreferenceScreen().removePreference(prefToRemove);

			prefToRemove = (MultiSelectListPreference) findPreference("places_autocomplete_multi");
			getPreferenceScreen().removePreference(prefToRemove);

			IntListPreference prefToRemove2 = (IntListPreference) findPreference("link_contact_fill_in");
			getPreferenceScreen().removePreference(prefToRemove2);
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Resources res = getResources();
		String summary = "";

		// Template and place suggestion codes only count when this check passes, so a non-pro user
		// whose set holds only "2" sees the no-autocompletion summary.
		boolean isProVersion = ProUtil.isFeatureEnabled(mActivity, mActivity, 4);

		//noinspection SwitchStatementWithoutDefaultBranch
		switch (preference.getKey()) {
			case "title_autocomplete_multi":
				Set<String> list = (Set<String>) newValue;
				if (list == null || list.size() == 0) {
					mTitleAutocompletion.setSummary(R.string.no_autocompletion);
					break;
				}

				if (list.contains("1")) {
					summary += res.getString(R.string.history) + ", ";
				}

				if (list.contains("2") && isProVersion) {
					summary += res.getString(R.string.templates) + ", ";
				}

				if (list.contains("3")) {
					summary += res.getString(R.string.permission_contacts) + ", ";
				}

				if (summary.length() > 0) {
					// Each part ends with ", ", so cutting the last two characters leaves a clean
					// list: {"1","3"} gives history, then ", ", then contacts.
					summary = summary.substring(0, summary.length() - 2);
					mTitleAutocompletion.setSummary(summary);
				} else {
					mTitleAutocompletion.setSummary(R.string.no_autocompletion);
				}
				break;

			case "places_autocomplete_multi":

				list = (Set<String>) newValue;
				if (list == null || list.size() == 0) {
					mLocationAutocompletion.setSummary(R.string.no_autocompletion);
					break;
				}

				if (list.contains("1") && isProVersion) {
					summary += res.getString(R.string.pref_autocomplete_location_summary_proposals) + ", ";
				}

				if (list.contains("2") && isProVersion) {
					summary += res.getString(R.string.pref_autocomplete_location_summary_poi) + ", ";
				}

				if (list.contains("3")) {
					summary += res.getString(R.string.history) + ", ";
				}

				if (list.contains("4")) {
					summary += res.getString(R.string.permission_contacts) + ", ";
				}

				if (summary.length() > 0) {
					summary = summary.substring(0, summary.length() - 2);
					mLocationAutocompletion.setSummary(summary);
				} else {
					mLocationAutocompletion.setSummary(R.string.no_autocompletion);
				}
				break;
		}

		// Returning true always accepts the new value so that it is stored.
		return true;
	}

}
