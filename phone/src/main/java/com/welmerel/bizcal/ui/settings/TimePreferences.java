/*
 * Preference screen for the week start day, the start and end times of the day, and the home time
 * zone. onCreate loads the XML, registers this fragment as change listener, keeps the time zone
 * picker enabled only while its checkbox is ticked, and fills an empty time zone with the device
 * default. onPreferenceChange flags settings for syncing to the watch on week-start and time
 * changes and passes time changes to the static handleTimePreferenceChange, which can check any
 * start and end pair.
 */
package com.welmerel.bizcal.ui.settings;

import android.os.Bundle;

import androidx.preference.Preference;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.preference.CheckBoxPreference;
import com.welmerel.bizcal.preference.IntListPreference;
import com.welmerel.bizcal.preference.TimePreference;
import com.welmerel.bizcal.preference.TimezonePreference;
import com.welmerel.bizcal.ui.BasePreferenceFragment;

import java.util.TimeZone;

public class TimePreferences extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {

    IntListPreference mWeekStartDay;
    TimePreference mStart;
    TimePreference mEnd;
    CheckBoxPreference mUseHomeTimezone;
    public TimezonePreference mHomeTimezone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_time);

        mWeekStartDay = (IntListPreference) findPreference("week_start_day");
        if (mWeekStartDay != null) {
            mWeekStartDay.setOnPreferenceChangeListener(this);
        }
        mStart = (TimePreference) findPreference("start_time");
        if (mStart != null) {
            mStart.setOnPreferenceChangeListener(this);
        }
        mEnd = (TimePreference) findPreference("end_time");
        if (mEnd != null) {
            mEnd.setOnPreferenceChangeListener(this);
        }

        mHomeTimezone = (TimezonePreference) findPreference("home_time_zone");
        if (mHomeTimezone != null) {
            mHomeTimezone.setFragment(this);
        }
        mUseHomeTimezone = (CheckBoxPreference) findPreference("use_home_time_zone");
        if (mUseHomeTimezone != null) {
            mUseHomeTimezone.setOnPreferenceChangeListener(this);
            // The picker is editable only while the checkbox is ticked; onPreferenceChange keeps
            // the two in step afterwards.
            mHomeTimezone.setEnabled(mUseHomeTimezone.isChecked());
        }

        String timezone = mHomeTimezone.getValue();
        // An empty stored zone is replaced by the device's default zone id, so the picker always
        // shows a real zone.
        if ("".equals(timezone)) {
            mHomeTimezone.setValue(TimeZone.getDefault().getID());
        }

        IntListPreference weeknumberFormat = (IntListPreference) findPreference("weeknumber_format");
        if (weeknumberFormat != null) {
            // The summary is a fixed string, not the selected format.
            weeknumberFormat.setSummary(mActivity.getString(R.string.pref_week_weeknumber_format_sum));
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Toggling the checkbox only changes whether the picker is enabled; the change is always
        // accepted.
        if (preference == mUseHomeTimezone) {
            final boolean value = (boolean) newValue;
            mHomeTimezone.setEnabled(value);
            return true;
        } else if (preference == mWeekStartDay) {
            SettingsHelper.Watch.setSyncSettingsToWatch(preference.getContext(), true);
            return true;
        }

        // The start and end times don't go from one day to the next. Ensure that the new start is
        // before the end and the end is after the start. If either they are adjusted to still
        // be valid.
        SettingsHelper.Watch.setSyncSettingsToWatch(preference.getContext(), true);
        return handleTimePreferenceChange(preference, newValue, mStart, mEnd);
    }

    /**
     * Times are minutes of the day, 24*60 = 1440 being midnight at the end of the day. Returning
     * true lets the preference store newValue; returning false rejects it because this method has
     * already written a corrected value. Example: start 600 (10:00) with a new end of 540 fails
     * start < end, and since 600 is not above 1380 the end becomes 660 and false is returned, so
     * 660 is kept instead of 540.
     */
    public static boolean handleTimePreferenceChange(Preference preference, Object newValue,
                                                     TimePreference start, TimePreference end) {

        int startTime = 0;
        int endTime = 0;
        if (preference == start) {
            startTime = (int) newValue;
            endTime = end.getValue();
        } else {
            startTime = start.getValue();
            endTime = (int) newValue;
        }

        boolean changeStartValue = false;
        // An end of 0 is read as the end of the day and stored as 1440; the change is rejected
        // whichever of the two preferences triggered it.
        if (endTime == 0) {
            // Set end time to 24:00
            end.setValue(24 * 60);
            return false;
        }

        if (startTime < endTime) {
            // start time is valid
            return true;
        }

        // A start after 23:00 (1380) cannot have an end one hour later within the day, so the
        // start is moved to one hour before the end instead. Example: new start 1400 with end 600
        // gives start 540.
        changeStartValue = startTime > 23 * 60;
        if (changeStartValue) {
            startTime = endTime - 60;
            start.setValue(startTime);
            // The result is false when the corrected preference is the one being changed, so
            // newValue does not overwrite the correction.
            return preference != start;
        } else {
            endTime = startTime + 60;
            end.setValue(endTime);
            return preference != end;
        }
    }

}
