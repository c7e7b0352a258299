package com.welmerel.bizcal.ui.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.preference.MultiSelectListPreference;
import com.welmerel.bizcal.ui.BasePreferenceFragment;

import java.util.HashSet;
import java.util.Set;

/**
 * Agenda view settings. The all-day indicator is a set of "0" (show "24h" as the time) and "1"
 * (show the "all day" text); as an int, bit 1 stands for "0" and bit 2 for "1" (3 = both, the
 * default), the form the agenda adapter and the widgets use.
 */
public class AgendaPreferences extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

    public static final String KEY_ALLDAY_INDICATOR = "agenda_allday_indicator";

    /** Both indicators, the default. */
    private static final int ALLDAY_INDICATOR_DEFAULT = 3;

    private MultiSelectListPreference mPrefAllDayIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_agenda);

        mPrefAllDayIndicator = findPreference(KEY_ALLDAY_INDICATOR);
        if (mPrefAllDayIndicator != null) {
            mPrefAllDayIndicator.setEntries(getAllDayIndicatorEntries(requireContext()));
            mPrefAllDayIndicator.setEntryValues(new String[]{"0", "1"});
            Set<String> values = getAllDayIndicatorSet(requireContext());
            mPrefAllDayIndicator.setValues(values);
            setSummary(requireContext(), mPrefAllDayIndicator, values);
            mPrefAllDayIndicator.setOnPreferenceChangeListener(this);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == mPrefAllDayIndicator && newValue instanceof Set) {
            setSummary(preference.getContext(), mPrefAllDayIndicator, (Set) newValue);
        }
        return true;
    }

    /** The two indicator labels, with the quoted "24h" and "all day" texts filled in. */
    public static String[] getAllDayIndicatorEntries(Context context) {
        String[] entries = context.getResources().getStringArray(R.array.agenda_allday_indicator_entries);
        if (entries.length == 2) {
            entries[0] = String.format(entries[0], "\"" + context.getString(R.string.twentyfour) + context.getString(R.string.hour_short) + "\"");
            entries[1] = String.format(entries[1], "\"" + context.getString(R.string.all_day) + "\"");
        }
        return entries;
    }

    /** Lists the chosen indicators in the summary. */
    public static void setSummary(Context context, MultiSelectListPreference preference, Set values) {
        String[] entries = getAllDayIndicatorEntries(context);
        StringBuilder summary = new StringBuilder();
        for (int i = 0; i < entries.length; i++) {
            if (values != null && values.contains(String.valueOf(i))) {
                if (summary.length() > 0) {
                    summary.append(", ");
                }
                summary.append(entries[i]);
            }
        }
        preference.setSummary(summary.toString());
    }

    /** Stores the default (both indicators) when no choice is stored yet. */
    public static void setAgendaIndicatorsDefValues(Context context) {
        if (Settings.Agenda.getAgendaAlldayIndicator(context) == null) {
            Settings.Agenda.setAgendaAlldayIndicator(context, toSet(ALLDAY_INDICATOR_DEFAULT));
        }
    }

    /** The stored indicators as an int (see the class comment). */
    public static int getAllDayIndicatorInt(Context context) {
        return transformAllDayIndicatorInt(Settings.Agenda.getAgendaAlldayIndicator(context));
    }

    /** The set as an int: "0" gives 1, "1" gives 2, both 3, none 0; no set at all the default, 3. */
    public static int transformAllDayIndicatorInt(Set indicatorsSet) {
        if (indicatorsSet == null) {
            return ALLDAY_INDICATOR_DEFAULT;
        }
        int indicators = 0;
        if (indicatorsSet.contains("0")) {
            indicators |= 1;
        }
        if (indicatorsSet.contains("1")) {
            indicators |= 2;
        }
        return indicators;
    }

    private static Set<String> getAllDayIndicatorSet(Context context) {
        return toSet(getAllDayIndicatorInt(context));
    }

    private static Set<String> toSet(int indicators) {
        Set<String> set = new HashSet<>();
        if ((indicators & 1) != 0) {
            set.add("0");
        }
        if ((indicators & 2) != 0) {
            set.add("1");
        }
        return set;
    }
}
