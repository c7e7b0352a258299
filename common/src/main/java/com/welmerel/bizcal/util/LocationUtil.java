package com.welmerel.bizcal.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Location helpers: the user's country, coordinates kept as "lat,lng" strings, geocoding of the
 * weather location, and the actions found in an event location (integer keys for the watch: the
 * {@link LocationAction} ordinals, 0 map, 1 phone, 2 mail, 3 website).
 * <p>
 * Used by the phone and the watch app; it needs only LocationAction and PatternParseUtil.
 */
public final class LocationUtil {

	public static final Pattern PATTERN_SIMPLE_NUMBER = PatternParseUtil.PATTERN_SIMPLE_NUMBER;

	private LocationUtil() {
	}

	/**
	 * Two-letter country code of the user, from the SIM, else the mobile network, else the device
	 * locale (upper case; "" if none is known).
	 */
	public static String getUserCountry(Context context) {
		if (context != null) {
			try {
				TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephony != null) {
					String country = telephony.getSimCountryIso();
					if (country != null && country.length() == 2) {
						return country.toUpperCase(Locale.ROOT);
					}
					if (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
						country = telephony.getNetworkCountryIso();
						if (country != null && country.length() == 2) {
							return country.toUpperCase(Locale.ROOT);
						}
					}
				}
			} catch (RuntimeException e) {
				Log.w("BC2_Location", "country from telephony", e);
			}
		}
		String country = Locale.getDefault().getCountry();
		return country != null ? country.toUpperCase(Locale.ROOT) : "";
	}

	public static boolean hasSystemFeatureLocation(Context context) {
		return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
	}

	/**
	 * @param latLng "lat,lng", e.g. "48.137,11.575"
	 * @return {lat, lng}, or null for an empty string
	 * @throws NumberFormatException           when a part is no number
	 * @throws ArrayIndexOutOfBoundsException when there is no comma
	 */
	public static double[] getLatLngDoubleFromLatLngString(String latLng) {
		if (TextUtils.isEmpty(latLng)) {
			return null;
		}
		String[] parts = latLng.split(",");
		return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
	}

	private static String toLatLngString(double latitude, double longitude) {
		return String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
	}

	private static String getAddressName(Address address) {
		if (!TextUtils.isEmpty(address.getLocality())) {
			return address.getLocality();
		}
		if (!TextUtils.isEmpty(address.getSubAdminArea())) {
			return address.getSubAdminArea();
		}
		if (!TextUtils.isEmpty(address.getAdminArea())) {
			return address.getAdminArea();
		}
		return address.getCountryName();
	}

	/**
	 * Name of the place (town) at the location and its coordinates.
	 *
	 * @return {name, "lat,lng"}; the name is null when no address is known there
	 * @throws IOException when the geocoder can not be reached
	 */
	public static String[] getNameAndLatLongFromLocation(Location location, Context context) throws IOException {
		if (location == null || context == null) {
			return null;
		}
		String name = null;
		if (Geocoder.isPresent()) {
			List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				name = getAddressName(addresses.get(0));
			}
		}
		return new String[]{name, toLatLngString(location.getLatitude(), location.getLongitude())};
	}

	/**
	 * Geocodes a place name (or takes "lat,lng" as it is).
	 *
	 * @return {name, "lat,lng"}, or null when the place is not found
	 * @throws IOException when the geocoder can not be reached
	 */
	public static String[] getNameAndLatLongFromLocationString(Context context, String locationName) throws IOException {
		if (context == null || TextUtils.isEmpty(locationName)) {
			return null;
		}
		try {
			double[] latLng = getLatLngDoubleFromLatLngString(locationName);
			if (latLng != null) {
				return new String[]{locationName, toLatLngString(latLng[0], latLng[1])};
			}
		} catch (RuntimeException notCoordinates) {
			// a place name
		}
		if (!Geocoder.isPresent()) {
			return null;
		}
		List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocationName(locationName, 1);
		if (addresses == null || addresses.isEmpty() || !addresses.get(0).hasLatitude() || !addresses.get(0).hasLongitude()) {
			return null;
		}
		Address address = addresses.get(0);
		String name = getAddressName(address);
		return new String[]{name != null ? name : locationName, toLatLngString(address.getLatitude(), address.getLongitude())};
	}

	/** The map address, phone numbers, mails and websites in a location, keyed by action ordinal. */
	@SuppressWarnings("unchecked")
	public static HashMap<Integer, String[]> getActionsFromLocationString(Context context, String location) {
		HashMap<Integer, String[]> actions = new HashMap<>();
		Map<LocationAction, String[]> found = PatternParseUtil.getActionsFromLocationString(location, getUserCountry(context));
		for (Map.Entry<LocationAction, String[]> entry : found.entrySet()) {
			actions.put(entry.getKey().ordinal(), entry.getValue());
		}
		return actions;
	}

	/**
	 * The action a tap on the location should do on a small screen: call when there is a phone
	 * number, else show the map (also when the map has no entry).
	 */
	public static int getMatchingLocationAction(HashMap actions) {
		if (actions != null && actions.containsKey(LocationAction.PHONE.ordinal())) {
			return LocationAction.PHONE.ordinal();
		}
		return LocationAction.MAP.ordinal();
	}
}
