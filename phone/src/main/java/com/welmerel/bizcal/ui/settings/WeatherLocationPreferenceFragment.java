package com.welmerel.bizcal.ui.settings;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHandlerCallback;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.preference.ListPreference;
import com.welmerel.bizcal.ui.BasePreferenceFragment;

/**
 * Base of the settings screens that show weather (month, day). Subclasses set
 * {@link #mPreferenceResourceID} before calling super.onCreate; the screen's XML holds the weather
 * location picker under the key {@link #KEY_WEATHER_LOCATION} (not persisted itself). The picker
 * offers the device location (which needs the location permission) or a place typed in; the
 * choice is stored as the day weather location ("" = device location) and
 * {@link #switchPrefs(String)} is called with it, so the screen can swap the picker for its
 * "show weather" switch.
 */
public abstract class WeatherLocationPreferenceFragment extends BasePreferenceFragment
        implements Preference.OnPreferenceChangeListener, PermissionGroupHandlerCallback {

    public static final String KEY_WEATHER_LOCATION = "day_weather_location";

    /** Value of the picker's "use my location" entry. */
    private static final String VALUE_MY_LOCATION = "my_location";
    /** Value of the picker's "enter manually" entry. */
    private static final String VALUE_MANUAL = "manual";

    /** The XML of the screen, set by the subclass before super.onCreate. */
    protected int mPreferenceResourceID;

    /** The weather location picker; null when the screen has none. */
    protected ListPreference mPrefWeatherLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(mPreferenceResourceID);

        mPrefWeatherLocation = findPreference(KEY_WEATHER_LOCATION);
        if (mPrefWeatherLocation != null) {
            mPrefWeatherLocation.setEntries(new String[]{getString(R.string.weather_location_my_location),
                    getString(R.string.manually_enter_location)});
            mPrefWeatherLocation.setEntryValues(new String[]{VALUE_MY_LOCATION, VALUE_MANUAL});
            mPrefWeatherLocation.setOnPreferenceChangeListener(this);
            updateLocationSummary();
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == mPrefWeatherLocation) {
            if (VALUE_MY_LOCATION.equals(newValue)) {
                if (PermissionGroupHelper.hasLocationPermission(requireContext())) {
                    useDeviceLocation();
                } else if (mActivity != null) {
                    mActivity.requestLocationPermission(this, getString(R.string.permission_location_desc_short), this);
                }
            } else if (VALUE_MANUAL.equals(newValue)) {
                showManualLocationDialog();
            }
            // The choice is stored by the steps above, not as the picker's value
            return false;
        }
        return true;
    }

    /**
     * Called after the weather location changed, with the new location ("" for the device
     * location), or null to use the stored one. The default updates the picker's summary.
     */
    public void switchPrefs(String fromWhichSource) {
        updateLocationSummary();
    }

    @Override
    public void permissionGranted(String[] permissions) {
        if (isAdded()) {
            useDeviceLocation();
        }
    }

    private void useDeviceLocation() {
        Settings.Day.setDayWeatherLocation(requireContext(), "");
        SettingsHelper.Weather.setWeatherFailedLocation(requireContext(), false);
        updateLocationSummary();
        switchPrefs("");
    }

    private void showManualLocationDialog() {
        final EditText input = new EditText(requireContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        input.setSingleLine(true);
        String current = Settings.Day.getDayWeatherLocation(requireContext());
        input.setText(current);
        input.setSelection(input.getText().length());

        FrameLayout container = new FrameLayout(requireContext());
        int padding = getResources().getDimensionPixelSize(R.dimen.import_export_padding_medium);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(input);

        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.manually_enter_location)
                .setView(container)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String location = input.getText().toString().trim();
                    if (TextUtils.isEmpty(location) || !isAdded()) {
                        return;
                    }
                    Settings.Day.setDayWeatherLocation(requireContext(), location);
                    SettingsHelper.Weather.setWeatherFailedLocation(requireContext(), false);
                    updateLocationSummary();
                    switchPrefs(location);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void updateLocationSummary() {
        if (mPrefWeatherLocation == null) {
            return;
        }
        String location = Settings.Day.getDayWeatherLocation(requireContext());
        if (!TextUtils.isEmpty(location)) {
            mPrefWeatherLocation.setSummary(location);
        } else if (PermissionGroupHelper.hasLocationPermission(requireContext())) {
            mPrefWeatherLocation.setSummary(R.string.weather_location_my_location);
        } else {
            mPrefWeatherLocation.setSummary(null);
        }
    }
}
