package com.welmerel.bizcal.data.ops;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.LogUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LocationFinderTask extends AsyncTask<String, Integer, String> {

    /**
     * A weak reference, so the background task does not keep the context alive.
     */
    private final WeakReference<Context> mContext;

    private LocationFinderTask(Context context) {
        mContext = new WeakReference<>(context);
    }

    @Override
    @SuppressLint("MissingPermission")
    protected String doInBackground(String... params) {
        HistoryManager manager = new HistoryManager(mContext.get());
        ArrayList<HistoryItem> locations = manager.getItems(3, 1);

        return getLocationFromHistoryItems(locations);
    }

    @Override
    protected void onPostExecute(String locationCoordinates) {
        // A null result leaves any previously stored coordinates in place.
        if (locationCoordinates != null) {
            SettingsHelper.Setup.setLocationFromEventsLatlong(mContext.get(), locationCoordinates);
        }
    }

    /**
     * Returns "lat,long" for the chosen address, or null when no address matches the most frequent
     * country.
     */
    private String getLocationFromHistoryItems(ArrayList<HistoryItem> items) {
        Geocoder gc = new Geocoder(mContext.get());

        ArrayList<Address> addresses = new ArrayList<>();
        HashMap<String, Integer> countries = new HashMap<>();
        HashMap<String, Integer> locality = new HashMap<>();
        HashMap<String, Integer> streets = new HashMap<>();
        int count = 0;
        int index = 0;
        for (HistoryItem item : items) {
            try {
                // Asks for one geocoder result per history item. Country, locality and street
                // totals are each raised by the item's count, not by one.
                List<Address> addressList = gc.getFromLocationName(item.getContent(), 1);
                if (addressList != null && addressList.size() > 0) {
                    Address address = addressList.get(0);
                    addresses.add(address);

                    if (address.getCountryName() != null) {
                        addToMapOrIncreaseCount(countries, address.getCountryName(), item.getCount());
                    }
                    if (address.getLocality() != null) {
                        addToMapOrIncreaseCount(locality, address.getLocality(), item.getCount());
                    }
                    if (address.getThoroughfare() != null) {
                        addToMapOrIncreaseCount(streets, address.getThoroughfare(), item.getCount());
                    }
                    count++;
                }
                index++;
                // Stops after 11 geocoded hits or 21 processed items. An item that throws
                // IOException skips index++, so it does not count toward the 21.
                if (count > 10 || index > 20) {
                    break;
                }
            } catch (IOException e) {
                LogUtil.logException(e);
            }
        }

        // get the highest occurring values
        String street = getKeyForHighestValueFromMap(streets);
        String locLoc = getKeyForHighestValueFromMap(locality);
        String locCountry = getKeyForHighestValueFromMap(countries);

        // look for an address with matching street, locality and country name
        Address ret = null;
        // The first tier takes the first address that matches the most frequent street, locality
        // and country.
        for (Address address : addresses) {
            // A null street matches any street; locality and country must still match.
            if ((street == null || (address.getThoroughfare() != null &&
                    address.getThoroughfare().equals(street))) && address.getLocality() != null &&
                    address.getLocality().equals(locLoc) && address.getCountryName() != null &&
                    address.getCountryName().equals(locCountry)) {
                ret = address;
                break;
            }
        }

        // look for an address with matching locality and country name
        if (ret == null) {
            for (Address address : addresses) {
                // As above, a null locality matches any locality; the country must still match.
                if ((locLoc == null || (address.getLocality() != null &&
                        address.getLocality().equals(locLoc))) && address.getCountryName() != null &&
                        address.getCountryName().equals(locCountry)) {
                    ret = address;
                    break;
                }
            }
        }

        // look for an address with matching country name
        if (ret == null) {
            // Without a break, the last matching address wins here. If locCountry is null, no
            // address matches, because equals(null) is false.
            for (Address address : addresses) {
                if (address.getCountryName() != null &&
                        address.getCountryName().equals(locCountry)) {
                    ret = address;
                }
            }
        }

        // return the coordinates of the found address or null
        if (ret != null) {
            LogUtil.log("BC2_Location", "location from events: " + ret.getLocality() + ", " + ret.getCountryName());
            // Locale.US keeps the decimal point as a dot, so the comma separator stays
            // unambiguous. %f prints six decimals, for example "1.500000,-2.250000".
            return String.format(Locale.US, "%f,%f", ret.getLatitude(), ret.getLongitude());
        }

        return null;
    }

    /**
     * Only a strictly greater value replaces the current best. On a tie, the key seen first in
     * HashMap iteration order wins, and that order is unspecified. An empty map gives null.
     */
    private static String getKeyForHighestValueFromMap(HashMap<String, Integer> map) {
        String ret = null;
        int count = 0;
        Set<String> keys = map.keySet();
        for (String key : keys) {
            Integer value = map.get(key);
            if (value != null && value > count) {
                ret = key;
                count = value;
            }
        }

        return ret;
    }

    private static void addToMapOrIncreaseCount(HashMap<String, Integer> map, String key, int value) {
        // Null or empty keys are ignored. A new key starts at the item's count, which is then
        // added to on each later occurrence.
        if (key == null || key.isEmpty()) return;

        if (!map.containsKey(key)) {
            map.put(key, value);
        } else {
            Integer count = map.get(key);
            if (count != null) {
                map.put(key, count + value);
            }
        }
    }

    /**
     * Skips the lookup when a weather location or a location from a GPS click is already stored.
     * Otherwise it runs at most once every seven days.
     */
    public static void startLocationFinderTask(Context context) {
        String lastLocationLatLong = SettingsHelper.Weather.getLastLocationLatLong(context);
        if (!TextUtils.isEmpty(lastLocationLatLong)) {
            return;
        }

        String lastLocationFromGps = SettingsHelper.Setup.getLastLocationFromGpsClick(context);
        if (!TextUtils.isEmpty(lastLocationFromGps)) {
            return;
        }

        long lastTime = SettingsHelper.Setup.getLastLocationFromEventsTime(context);
        long currentTime = System.currentTimeMillis();

        if (currentTime - DateUtils.DAY_IN_MILLIS * 7 > lastTime) {
            // The time is saved before the task runs, so a lookup that fails or finds nothing
            // still waits seven days before the next attempt.
            SettingsHelper.Setup.setLastLocationFromEventsTime(context, currentTime);
            new LocationFinderTask(context).execute();
        }
    }

}
