/*
 * Guesses the user's location from stored location entries when no location is otherwise known,
 * running as a one-off background job. scheduleWork enqueues the job at most once a week, and only
 * when neither a weather location nor a GPS-based location is saved. doWork then reads the entries
 * newest first, geocodes them, and saves the chosen coordinates (or null) in settings. The
 * geocoded results are tallied by street, city and country, weighted by each entry's count, and
 * the most frequent values decide which geocoded address supplies the coordinates.
 */
package com.welmerel.bizcal.data.ops;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welmerel.bizcal.data.model.LocationItem;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LocationFinderWorker extends Worker {
    public LocationFinderWorker(final Context context, final WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Geocodes each entry's text to at most one address and tallies country, city and street
     * weighted by the entry's count. It then picks an address matching the winners under
     * progressively looser rules: street, city and country; then city and country; then country
     * alone. Returns "lat,long", or null when no address was found or none matched.
     */
    private String getLocationFromHistoryItems(final Context context, final ArrayList<LocationItem> items) {
        final Geocoder coder = new Geocoder(context);
        final ArrayList<Address> locationList = new ArrayList<>();

        int total = 0;
        int tested = 0;
        final HashMap<String, Integer> countries = new HashMap<>();
        final HashMap<String, Integer> cities = new HashMap<>();
        final HashMap<String, Integer> addresses = new HashMap<>();

        for (final LocationItem item : items) {
            try {
                // A lookup that throws advances neither counter, so failing lookups never end the
                // loop early.
                final List<Address> namedLocation = coder.getFromLocationName(item.getLocation(), 1);
                if (namedLocation != null && !namedLocation.isEmpty()) {
                    final Address address = namedLocation.get(0);

                    locationList.add(address);

                    if (address.getCountryName() != null) {
                        addToMapOrIncreaseCount(countries, address.getCountryName(), item.getCount());
                    }
                    if (address.getLocality() != null) {
                        addToMapOrIncreaseCount(cities, address.getLocality(), item.getCount());
                    }
                    if (address.getThoroughfare() != null) {
                        addToMapOrIncreaseCount(addresses, address.getThoroughfare(), item.getCount());
                    }
                    total++;
                }
                tested++;
            } catch (final Exception e) {
                LogUtil.logException(e);
            }
            // Stops after 11 addresses have been found or 21 lookups have completed, which caps
            // the number of geocoder calls.
            if (total > 10 || tested > 20) {
                break;
            }
        }

        final String detectedAddress = getKeyForHighestValueFromMap(addresses);
        final String detectedCity = getKeyForHighestValueFromMap(cities);
        final String detectedCountry = getKeyForHighestValueFromMap(countries);

        Address finalAddress = null;
        for (final Address address : locationList) {
            // When no street was detected, any street matches; city and country must still match.
            if ((detectedAddress != null && (address.getThoroughfare() == null || !address.getThoroughfare().equals(detectedAddress))) ||
                    address.getLocality() == null || !address.getLocality().equals(detectedCity) ||
                    address.getCountryName() == null || !address.getCountryName().equals(detectedCountry)) {
                continue;
            }
            finalAddress = address;
            break;
        }

        if (finalAddress == null) {
            // Second pass drops the street requirement; if no city was detected, any city is
            // accepted.
            for (final Address address : locationList) {
                if ((detectedCity != null && (address.getLocality() == null || !address.getLocality().equals(detectedCity))) ||
                        address.getCountryName() == null || !address.getCountryName().equals(detectedCountry)) {
                    continue;
                }
                finalAddress = address;
                break;
            }
        }

        if (finalAddress == null) {
            // Last resort; unlike the passes above there is no break, so the last address with the
            // detected country wins.
            for (final Address address : locationList) {
                if (address.getCountryName() == null || !address.getCountryName().equals(detectedCountry)) {
                    continue;
                }
                finalAddress = address;
            }
        }

        if (finalAddress != null) {
            LogUtil.log("BC2_Location", "location from events: " + finalAddress.getLocality() + ", " + finalAddress.getCountryName());
            // Locale.US keeps the decimal separator a dot, giving for example
            // "12.500000,-3.250000" with six decimals each.
            return String.format(Locale.US, "%f,%f", finalAddress.getLatitude(), finalAddress.getLongitude());
        }
        return null;
    }

    /**
     * Only a strictly larger count replaces the current winner, so on a tie the key met first in
     * HashMap iteration order wins. An empty map, or one with no count above zero, gives null.
     * Example: {A=3, B=5, C=5} returns B or C depending on iteration order.
     */
    private static String getKeyForHighestValueFromMap(final HashMap<String, Integer> map) {
        String result = null;
        int highestValue = 0;
        for (final String key : map.keySet()) {
            final Integer currentValue = map.get(key);
            if (currentValue != null && currentValue > highestValue) {
                result = key;
                highestValue = currentValue;
            }
        }
        return result;
    }

    /**
     * Null or empty keys are ignored. Example: adding "Rome" with increment 4 and later with 2
     * leaves 6.
     */
    private static void addToMapOrIncreaseCount(final HashMap<String, Integer> map, final String key, final int increment) {
        if (key != null && !key.isEmpty()) {
            if (!map.containsKey(key)) {
                map.put(key, increment);
            } else {
                final Integer currentValue = map.get(key);
                if (currentValue != null) {
                    map.put(key, currentValue + increment);
                }
            }
        }
    }

    /**
     * Skips scheduling when a location from the weather settings or from a GPS click is already
     * stored.
     */
    public static void scheduleWork(final Context context) {
        if (!TextUtils.isEmpty(SettingsHelper.Weather.getLastLocationLatLong(context)) ||
                !TextUtils.isEmpty(SettingsHelper.Setup.getLastLocationFromGpsClick(context))) {
            return;
        }

        final long lastLocationFromEventsTime = SettingsHelper.Setup.getLastLocationFromEventsTime(context);
        final long currentTime = System.currentTimeMillis();
        // run at most once a week
        if (currentTime - 604800000L > lastLocationFromEventsTime) {
            // The timestamp is saved before enqueueing, so the week counts from this call whether
            // or not the work later succeeds; KEEP leaves an already pending job with the same
            // unique name in place.
            SettingsHelper.Setup.setLastLocationFromEventsTime(context, currentTime);
            final OneTimeWorkRequest findLocationsWorkRequest = new OneTimeWorkRequest.Builder(LocationFinderWorker.class)
                    .addTag("BC2_" + LocationFinderWorker.class.getSimpleName()).build();
            WorkManager.getInstance(context).enqueueUniqueWork(
                    LocationFinderWorker.class.getName(),
                    ExistingWorkPolicy.KEEP,
                    findLocationsWorkRequest);
        }
    }

    @Override
    public Result doWork() {
        final Context context = getApplicationContext();
        final LocationManager locationManager = new LocationManager(context);
        // Sort type 1 orders by timestamp descending, so the most recent entries are geocoded
        // first and the stop limits favour them.
        final ArrayList<LocationItem> items = locationManager.getItems(1);
        final String latLong = getLocationFromHistoryItems(context, items);
        // The result is stored as given, even when null, and the job reports success either way.
        SettingsHelper.Setup.setLocationFromEventsLatlong(context, latLong);

        return Result.success();
    }
}
