/*
 * Resolves the device's current position to street-address strings, narrowed where possible to one
 * address the user already has in location history or contacts. onPreExecute runs on the UI thread
 * and registers a listener with every enabled location provider, keeping the providers active.
 * doInBackground then polls getLastKnownLocation, geocodes the newest fix and matches the results.
 * onPostExecute unregisters those listeners and hands the strings and the geocoder Address objects
 * to the caller. mLocationManager is set in onPreExecute and used by both later steps, so the task
 * only works when started through the AsyncTask lifecycle that runTask triggers.
 */
package com.welmerel.bizcal.ui.content;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.util.LogUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Results are delivered once, on the UI thread, through the listener; the activity is held weakly
 * so the running task does not keep it from being garbage collected.
 */
public class GetAddressFromLocationProviderAsyncTask extends AsyncTask<Void, Integer, Void> {

    /**
     * Notified before the lookup starts and with its results when it has finished.
     */
    public interface OnGpsAsyncTaskMethodsCalledListener {
        void onPreExecuteCalled();
        /**
         * results is null when no provider had any last known location; geoResults is never null.
         */
        void onPostExecuteCalled(ArrayList<String> results, ArrayList<Address> geoResults);
    }

    private final OnGpsAsyncTaskMethodsCalledListener mListener;
    private final WeakReference<Activity> mActivityRef;

    /**
     * Stays null after doInBackground only if every attempt found no usable fix.
     */
    private ArrayList<String> mAddressResult = new ArrayList<>();
    /**
     * Appended to for each geocoded address whose line was not a duplicate; it is not narrowed
     * when the string list is reduced to a single match.
     */
    private ArrayList<Address> mGeoResults = new ArrayList<>();

    /**
     * Keyed by provider name so onPostExecute can remove exactly the listeners registered here.
     */
    private final HashMap<String, MyLocationListener> mLocationListenerMap = new HashMap<>();
    private LocationManager mLocationManager;

    private GetAddressFromLocationProviderAsyncTask(Activity activity,
                                                    OnGpsAsyncTaskMethodsCalledListener listener) {
        mActivityRef = new WeakReference<>(activity);
        mListener = listener;
    }

    /**
     * Runs on the thread pool executor so the task does not queue behind other AsyncTasks on the
     * default serial executor; the task is returned so the caller can cancel it.
     */
    public static GetAddressFromLocationProviderAsyncTask runTask(Activity activity,
                                                                  OnGpsAsyncTaskMethodsCalledListener listener) {
        GetAddressFromLocationProviderAsyncTask task = new GetAddressFromLocationProviderAsyncTask(activity, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return task;
    }

    @Override
    protected void onPreExecute() {
        // Registration happens here rather than in doInBackground because requestLocationUpdates
        // without an explicit Looper needs the calling thread to have one, and the UI thread does.
        mLocationManager = (LocationManager) mActivityRef.get().getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager != null) {
            List<String> providers = mLocationManager.getProviders(true);
            for (String providerName : providers) {
                mLocationListenerMap.put(providerName, new MyLocationListener());
                MyLocationListener locationListener = mLocationListenerMap.get(providerName);
                if (locationListener != null) {
                    try {
                        // Zero minimum time and distance ask for every update. The listener
                        // ignores them; registration only keeps the provider producing fixes for
                        // getLastKnownLocation. Catching RuntimeException also covers the
                        // SecurityException thrown when location permission is missing.
                        mLocationManager.requestLocationUpdates(providerName, 0, 0, locationListener);
                    } catch (RuntimeException e) {
                        LogUtil.logException(e);
                    }
                }
            }
        }
        if (mListener!= null) {
            mListener.onPreExecuteCalled();
        }
    }
    @Override
    protected Void doInBackground(Void... params) {
        // The first attempt only accepts fixes younger than 30 minutes.
        mAddressResult = getAddressesFromLocationManager(mActivityRef.get(), false);

        // Retries up to five more times, 300 ms apart (about 1.5 s), for a fresh fix. If there is
        // still none, a final call accepts a fix of any age, so a stale position beats no
        // position.
        if (mAddressResult == null) {
            int counter = 0;
            while (counter < 5 && mAddressResult == null) {
                counter++;
                try {
                    // An interruption is only logged and the loop keeps polling.
                    Thread.sleep(300);
                } catch(RuntimeException | InterruptedException e) {
                    LogUtil.logException(e);
                }
                mAddressResult = getAddressesFromLocationManager(mActivityRef.get(), false);
            }

            if (mAddressResult == null) {
                mAddressResult = getAddressesFromLocationManager(mActivityRef.get(), true);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Removing every registered listener stops the providers from delivering updates after the
        // task ends. The map is only filled when mLocationManager was non-null, so removeUpdates
        // never runs on null.
        if (mLocationListenerMap != null) {
            for (String key : mLocationListenerMap.keySet()) {
                if (mLocationListenerMap.get(key) == null) {
                    continue;
                }
                MyLocationListener listener = mLocationListenerMap.get(key);
                if (listener != null) {
                    mLocationManager.removeUpdates(listener);
                }
            }
        }
        if (mListener!= null) {
            mListener.onPostExecuteCalled(mAddressResult, mGeoResults);
        }
    }


    /**
     * Picks the newest last-known fix across enabled providers and returns null if there is none,
     * or if it is too old and acceptAnyAge is false. Otherwise it stores the coordinates, geocodes
     * up to three addresses, deduplicates them and lets the history/contacts matching choose. A
     * geocoder failure yields an empty, non-null list, which also ends the retry loop.
     */
    private ArrayList<String> getAddressesFromLocationManager(Context context,
                                                              boolean acceptAnyAge) {
        ArrayList<String> result = new ArrayList<>();
        // Parallel lists: index i in each refers to the same geocoded Address as result.get(i).
        ArrayList<String> thoroughfares = new ArrayList<>();
        ArrayList<String> postalCodes = new ArrayList<>();
        ArrayList<String> subThoroughfaresO = new ArrayList<>();

        Location bestLocation = null;

        //get best location
        if (mLocationManager != null) {
            List<String> matchingProviders = mLocationManager.getProviders(true);
            for (String provider : matchingProviders) {
                Location location = null;
                try {
                    location = mLocationManager.getLastKnownLocation(provider);
                } catch (SecurityException | IllegalArgumentException e) {
                    LogUtil.logException(e);
                }

                if (location != null && locationIsBetter(bestLocation, location)) {
                    bestLocation = location;
                }
            }
        }
        // Example: a fix taken 40 minutes ago (2,400,000 ms) fails the age test and is only used
        // when acceptAnyAge is true.
        if (bestLocation != null && (System.currentTimeMillis() - bestLocation.getTime() < 1800000 //age of location < 30 min
                || acceptAnyAge)) {
            final double lat = bestLocation.getLatitude();
            final double lon = bestLocation.getLongitude();

            //store last location click
            SettingsHelper.Setup.setLastLocationFromGpsClick(context, String.valueOf(lat).concat(
                    ",").concat(String.valueOf(lon)));

            // Build the geocoder.
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = new ArrayList<>();
            try {
                // Blocking network call, acceptable here because it runs on the background thread.
                addresses = geocoder.getFromLocation(lat, lon, 3);
            } catch (IOException | IllegalArgumentException e) {
                LogUtil.logException(e);
            }

            // Walk the list of addresses
            if (addresses != null && addresses.size() > 0) {
                for (Address a : addresses) {
                    if (a == null) {
                        continue;
                    }
                    // getMaxAddressLineIndex returns -1 when the Address has no lines, so such
                    // entries are skipped.
                    if (a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null) {
                        String addressline = getAddressLineWithoutCountry(a.getAddressLine(0),
                                a.getCountryName());
                        // Dedup happens after country stripping, so two results whose first line
                        // differs only in the trailing country keep just the first, along with its
                        // parallel fields.
                        if (!result.contains(addressline)) {
                            result.add(addressline);
                            mGeoResults.add(a);
                            thoroughfares.add(a.getThoroughfare());
                            postalCodes.add(a.getPostalCode());
                            subThoroughfaresO.add(a.getSubThoroughfare());
                        }
                    }
                }
            }
            // Always returns a non-null list on this path, even if it is empty.
            return gpsAddressMatchesHistoryOrContacts(context, result, thoroughfares, postalCodes,
                    subThoroughfaresO);
        } else {
            return null;
        }
    }


    /**
     * Tries matches in a fixed order and returns the first hit as a one-element list. The order
     * is: exact history entry, exact contact address, then history or contact containing
     * thoroughfare plus postal code, then thoroughfare plus street number. Without a hit the GPS
     * list is returned unchanged; a null history cursor skips all matching.
     */
    private ArrayList<String> gpsAddressMatchesHistoryOrContacts(Context context,
                                                                 ArrayList<String> addressFromGpsList, ArrayList<String> thoroughfareList,
                                                                 ArrayList<String> postalCodeList, ArrayList<String> subThoroughfarList) {
        Cursor historyCursor = new com.welmerel.bizcal.data.ops.LocationManager(context)
                .getItemsCursor(SettingsHelper.Eventdefaults.getLocationHistorySort(context), null, true);
        if (historyCursor == null) {
            return addressFromGpsList;
        }
        // get and store history addresses
        historyCursor.moveToPosition(-1);
        int cursorCount = historyCursor.getCount();
        // Indexed by cursor position (0 to count-1) so the history can be scanned repeatedly after
        // the cursor is closed.
        HistoryItem[] historyArray = new HistoryItem[cursorCount];
        HistoryItem item;
        if (cursorCount > 0) {
            while (historyCursor.moveToNext()) {
                item = new HistoryItem().fromCursor(historyCursor);
                historyArray[historyCursor.getPosition()] = item;
            }
            // Closed before the contacts query so only one cursor is open at a time.
            historyCursor.close();

            for (int i = 0; i < cursorCount; i++) {
                item = historyArray[i];
                if (item.getContent() == null) {
                    continue;
                }
                // Exact match: the whole history entry must equal one of the geocoded address
                // lines.
                if (addressFromGpsList.contains(item.getContent())) {
                    ArrayList<String> resultList = new ArrayList<>();
                    resultList.add(item.getContent());
                    return resultList;
                }
            }

            // if there are no history matches, check the contacts for matching addresses
            ArrayList<String> contactsAddressList = new ArrayList<>();
            // Without contacts permission the list stays empty, so every contacts loop below does
            // nothing.
            if (PermissionGroupHelper.hasContactsPermission(context)) {
                contactsAddressList = getContactsAddresses(context);
            }
            for (String addressFromContact : contactsAddressList) {
                if (addressFromContact == null) {
                    continue;
                }
                if (addressFromGpsList.contains(addressFromContact)) {
                    ArrayList<String> resultList = new ArrayList<>();
                    resultList.add(addressFromContact);
                    return resultList;
                }
            }

            // if there was no 100% match, at least a part of the address could be the same, so we check that
            if (thoroughfareList.size() == postalCodeList.size()) {
                for (int i=0; i < thoroughfareList.size(); i++) {
                    for (int j = 0; j < cursorCount; j++) {
                        item = historyArray[j];
                        //check history
                        if (item.getContent() == null || thoroughfareList.get(i) == null) {
                            continue;
                        }
                        // Substring test, e.g. thoroughfare "Main Street" and postal code "12345"
                        // both occur in "Main Street 5, 12345 Town", so that entry is returned.
                        // For each geocoded candidate, history is checked before contacts.
                        if (item.getContent().contains(thoroughfareList.get(i))) {
                            if (postalCodeList.get(i) == null) {
                                continue;
                            }
                            if (item.getContent().contains(postalCodeList.get(i))) {
                                ArrayList<String> resultList = new ArrayList<>();
                                resultList.add(item.getContent());
                                return resultList;
                            }
                        }
                    }
                    //check contacts
                    for (String addressFromContact : contactsAddressList) {
                        if (addressFromContact == null || thoroughfareList.get(i) == null) {
                            continue;
                        }
                        if (addressFromContact.contains(thoroughfareList.get(i))) {
                            if (postalCodeList.get(i) == null) {
                                continue;
                            }
                            if (addressFromContact.contains(postalCodeList.get(i))) {
                                ArrayList<String> resultList = new ArrayList<>();
                                resultList.add(addressFromContact);
                                return resultList;
                            }
                        }
                    }
                }
            }
            // Same partial match, but with the house number instead of the postal code; a short
            // number such as "5" occurs in many strings, so this pass is looser.
            if (thoroughfareList.size() == subThoroughfarList.size()) {
                for (int i=0; i < thoroughfareList.size(); i++) {
                    for (int j = 0; j < cursorCount; j++) {
                        item = historyArray[j];
                        // check history
                        if (item.getContent() == null || thoroughfareList.get(i) == null) {
                            continue;
                        }
                        if (item.getContent().contains(thoroughfareList.get(i))) {
                            if (subThoroughfarList.get(i) == null) {
                                continue;
                            }
                            if (item.getContent().contains(subThoroughfarList.get(i))) {
                                ArrayList<String> resultList = new ArrayList<>();
                                resultList.add(item.getContent());
                                return resultList;
                            }
                        }
                    }
                    //check contacts
                    for (String addressFromContact : contactsAddressList) {
                        if (addressFromContact == null || thoroughfareList.get(i) == null) {
                            continue;
                        }
                        if (addressFromContact.contains(thoroughfareList.get(i))) {
                            if (subThoroughfarList.get(i) == null) {
                                continue;
                            }
                            if (addressFromContact.contains(subThoroughfarList.get(i))) {
                                ArrayList<String> resultList = new ArrayList<>();
                                resultList.add(addressFromContact);
                                return resultList;
                            }
                        }
                    }
                }
            }
        } else {
            // With an empty history, the contacts are not checked and the geocoded list is
            // returned as is.
            historyCursor.close();
        }
        return addressFromGpsList;
    }

    /**
     * Method to get all postal addresses from the user's contacts. Can be very long operation
     * if the user has many contacts.
     */
    private ArrayList<String> getContactsAddresses(Context context) {
        ArrayList<String> result = new ArrayList<>();
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS};

        // Reads only the formatted postal address column; getString can yield null for a row, and
        // callers skip null entries.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                projection, null, null, null);

        if (cursor != null) {
            cursor.moveToPosition(-1);
            while(cursor.moveToNext()) {
                result.add(cursor.getString(cursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS)));
            }
            cursor.close();
        }
        return result;
    }

    //cuts out the country information from the address line
    private String getAddressLineWithoutCountry(String addressline, String country) {
        // Example: "Main St 1, Berlin, Germany" with country "Germany" becomes "Main St 1,
        // Berlin"; only an exact ", " + country suffix is removed.
        if (country != null && addressline.endsWith(", "  + country)) {
            addressline = addressline.substring(0, addressline.length() -  (", "  + country).length());
        }
        return addressline;
    }

    /**
     * A newer fix always wins; on equal timestamps, the smaller accuracy radius (in meters) wins.
     * A null current best accepts any candidate.
     */
    private boolean locationIsBetter(Location bestLocat, Location candidateLocat) {
        if (bestLocat == null) {
            return true;
        }
        return (candidateLocat.getTime() == bestLocat.getTime()) ? (
                candidateLocat.getAccuracy() < bestLocat.getAccuracy()) :
                (candidateLocat.getTime() > bestLocat.getTime());
    }


    /**
     * Every callback is empty because only the registration matters, not the delivered locations.
     */
    private static class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    }
}
