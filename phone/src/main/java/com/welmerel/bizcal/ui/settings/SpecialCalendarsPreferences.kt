/*
 * Builds the special calendars settings screen from XML and keeps the moon phase multi-select
 * summary in step with the chosen phases. It also removes the daylight saving time entry where
 * that feature is unsupported. The first summary comes from the stored selection, and later
 * summaries come from each incoming change value.
 */
package com.welmerel.bizcal.ui.settings

import android.os.Bundle

import androidx.preference.Preference

import com.welmerel.bizcal.R
import com.welmerel.bizcal.data.settings.Settings
import com.welmerel.bizcal.preference.MultiSelectListPreference
import com.welmerel.bizcal.ui.BasePreferenceFragment
import com.welmerel.bizcal.util.specialcalendars.DaylightSavingTimeChangeUtil
import com.welmerel.bizcal.util.specialcalendars.MoonPhaseUtil

class SpecialCalendarsPreferences : BasePreferenceFragment(), Preference.OnPreferenceChangeListener {

    /**
     * Null until onCreate runs, and stays null if the XML has no moon_phases entry; the summary
     * updates then do nothing.
     */
    private var moonPhases: MultiSelectListPreference? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        addPreferencesFromResource(R.xml.preferences_special_calendars)

        moonPhases = findPreference("moon_phases") as MultiSelectListPreference?
        moonPhases?.let {
            it.entryValues = MoonPhaseUtil.PHASE_ENTRY_VALUES
            it.onPreferenceChangeListener = this
        }
        setMoonPhasesSummary(Settings.SpecialCalendars.getMoonPhases(requireContext()))

        if (!DaylightSavingTimeChangeUtil.isSupported()) {
            val dstPref: Preference? = findPreference("daylight_saving_time_changes")
            if (dstPref != null) {
                val category = dstPref.parent
                category?.removePreference(dstPref)
            }
        }
    }

    /**
     * This runs before the new value is stored, so the summary uses newValue rather than reading
     * Settings; returning true always lets the change be saved.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        if (preference == moonPhases) {
            setMoonPhasesSummary(if (newValue is Set<*>) newValue else null)
        }

        return true
    }

    private fun setMoonPhasesSummary(selectedPhases: Set<*>?) {
        moonPhases?.let {
            @Suppress("UNCHECKED_CAST")
            it.summary = MoonPhaseUtil.getPhasesSummary(requireContext(), selectedPhases as Set<String>?)
        }
    }
}
