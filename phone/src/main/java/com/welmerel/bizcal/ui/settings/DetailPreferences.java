/*
 * Configures the event detail settings screen and keeps the map options in step with the show-map
 * check box. onCreate removes the attachments card preference when pro features are hidden and
 * removes the whole map category when MapUtil reports no map view support, then enables map size
 * and type only while the check box is ticked. When the box is ticked, onPreferenceChange calls
 * activateMapView, which refreshes the user location only with location permission and then
 * initializes the map SDK.
 */
package com.welmerel.bizcal.ui.settings;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.preference.CheckBoxPreference;
import com.welmerel.bizcal.preference.IntListPreference;
import com.welmerel.bizcal.ui.BasePreferenceFragment;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.mapview.MapUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

public class DetailPreferences extends BasePreferenceFragment implements Preference.OnPreferenceChangeListener {
	private CheckBoxPreference mShowMapView;
	private IntListPreference mMapViewSize;
	private IntListPreference mMapType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_detail);

		if (StoreUtil.hideNotActivatedProFeatures()) {
			Preference pref = findPreference("attachments_always_show_card_in_detail");
			getPreferenceScreen().removePreference(pref);
		}

		PreferenceCategory mapViewCategory = (PreferenceCategory) findPreference("detail_map_view_category");
		if (!MapUtil.isMapViewSupported(mActivity) && mapViewCategory != null) {
			getPreferenceScreen().removePreference(mapViewCategory);
		}

		mShowMapView = (CheckBoxPreference) findPreference("detail_show_map_view");
		mMapViewSize = (IntListPreference) findPreference("detail_map_view_height");
		mMapType = (IntListPreference) findPreference("detail_map_type");

		// Skips the wiring when the check box is not found, as after its category was removed;
		// size and type are assumed present whenever it is.
		if (mShowMapView != null) {
			mShowMapView.setOnPreferenceChangeListener(this);

			mMapViewSize.setEnabled(mShowMapView.isChecked());
			mMapType.setEnabled(mShowMapView.isChecked());
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference == mShowMapView) {
			Boolean isEnabled = (Boolean) newValue;

			// Activation runs only on switching on; switching off just disables the dependent
			// options.
			if (isEnabled) {
				activateMapView();
			}

			mMapViewSize.setEnabled(isEnabled);
			mMapType.setEnabled(isEnabled);
		}
		return true;
	}

	private void activateMapView() {
		if (PermissionGroupHelper.hasLocationPermission(mActivity)) {
			updateUserLocation();
		}
		MapUtil.initializeMapSdk(mActivity);
	}

	private void updateUserLocation() {
		// The check time is recorded before the location request is made, so it is set even if no
		// location arrives.
		SettingsHelper.Detail.setMapViewLastLocationCheckTime(mActivity, System.currentTimeMillis());
		FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(mActivity);

		MapUtil.updateLocationFromClient(mActivity, fusedLocationClient);
	}
}
