package com.welmerel.bizcal.ui.settings;

import android.os.Bundle;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.preference.CheckBoxPreference;
import com.welmerel.bizcal.util.WeatherUtil;

/**
 * Day view settings: weather (the switch, or the location picker while there is neither a typed
 * place nor the location permission), birthdays and tasks in the day view. Opened from the day
 * widget's settings button too.
 */
public class DayPreferences extends WeatherLocationPreferenceFragment {

    private CheckBoxPreference mPrefShowWeather;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mPreferenceResourceID = R.xml.preferences_day;
        super.onCreate(savedInstanceState);

        mPrefShowWeather = findPreference("day_show_weather");
        if (mPrefShowWeather == null || mPrefWeatherLocation == null) {
            return;
        }

        if (WeatherUtil.removeWeatherReportSetting(requireContext())) {
            getPreferenceScreen().removePreference(mPrefShowWeather);
            getPreferenceScreen().removePreference(mPrefWeatherLocation);
        } else if ("".equals(Settings.Day.getDayWeatherLocation(requireContext()))
                && !PermissionGroupHelper.hasLocationPermission(requireContext())) {
            // Without a place to show weather for, the picker stands in for the switch
            getPreferenceScreen().removePreference(mPrefShowWeather);
            mPrefWeatherLocation.setTitle(mPrefShowWeather.getTitle());
        } else {
            getPreferenceScreen().removePreference(mPrefWeatherLocation);
        }
    }

    @Override
    public void switchPrefs(String fromWhichSource) {
        super.switchPrefs(fromWhichSource);
        if (mPrefShowWeather == null || mPrefWeatherLocation == null) {
            return;
        }
        if (fromWhichSource == null) {
            fromWhichSource = Settings.Day.getDayWeatherLocation(requireContext());
        }
        if ("".equals(fromWhichSource) && !PermissionGroupHelper.hasLocationPermission(requireContext())) {
            getPreferenceScreen().addPreference(mPrefWeatherLocation);
            getPreferenceScreen().removePreference(mPrefShowWeather);
        } else {
            // A place is known now: the switch comes back, already on
            mPrefShowWeather.setChecked(true);
            getPreferenceScreen().removePreference(mPrefWeatherLocation);
            getPreferenceScreen().addPreference(mPrefShowWeather);
        }
    }
}
