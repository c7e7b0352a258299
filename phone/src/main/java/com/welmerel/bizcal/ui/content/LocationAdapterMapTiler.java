/*
 * Fetches geocoding suggestions for the typed text from the MapTiler geocoding endpoint and turns
 * them into a Cursor for the adapter's drop-down list. The constructor fixes the user location,
 * country, language, place types and proximity once. runQueryOnBackgroundThread then builds and
 * enqueues the request and blocks on a one-slot queue until the Retrofit callback hands back a
 * cursor. In mode 0, results are split into addresses and other places, ordered by distance when a
 * user location is known, and placed after history and contact rows. Other modes return the API
 * rows alone, and a missing or unsuccessful response yields the failed-request cursor.
 */
package com.welmerel.bizcal.ui.content;

import android.app.Activity;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.MergeCursor;
import android.location.Location;
import android.net.Uri;

import com.welmerel.bizcal.data.api.PlacesAutoComplete;
import com.welmerel.bizcal.util.LocationUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.PlacesUtil;
import com.welmerel.bizcal.util.Util;

import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Only request building and response parsing live here; mMode, mShowPoi, mApiCursor, mService and
 * the cursor helpers are inherited from LocationAdapter.
 */
public class LocationAdapterMapTiler extends LocationAdapter {

    /**
     * True only when a user latitude is known; it selects distance-sorted output over plain
     * response order in mode 0.
     */
    private final boolean mUseDistance;
    /**
     * Latitude at index 0 and longitude at index 1, as distanceToUser and getProximity read them;
     * entries are null when no location is known.
     */
    private final String[] mLatLon;
    /**
     * Single-element array holding the user's country code, sent as the country filter.
     */
    private final String[] mCountry;
    private final String mLanguage;
    private final String mTypes;
    /**
     * Longitude-first "lon,lat" string, or null when either coordinate is missing.
     */
    private final String mProximity;

    public LocationAdapterMapTiler(Activity activity, int mode) {
        super(activity, mode);

        mService = PlacesAutoComplete.getService(mActivity, System.getProperty("bizcal.places.url", "https://api.tomtom.com/"));

        // User's location, used for the API call and for sorting results by distance
        mLatLon = Util.getUserLocation(mActivity);
        // Only the latitude entry is checked here.
        mUseDistance = mLatLon[0] != null;
        String country = LocationUtil.getUserCountry(mActivity);
        mCountry = new String[]{country};
        // The language code of the device's default locale, for example "de" for a German locale.
        mLanguage = Locale.getDefault().getLanguage();

        // Both calls must follow the assignments above because they read fields: getProximity
        // would see a null mLatLon and return null, and getTypes reads mMode and mShowPoi set by
        // the super constructor.
        mTypes = getTypes();
        mProximity = getProximity();
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        try {
            return super.getItem(position);
        } catch (CursorIndexOutOfBoundsException e) {
            LogUtil.logException(e);
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        try {
            return super.getItemId(position);
        } catch (CursorIndexOutOfBoundsException e) {
            LogUtil.logException(e);
            return 0;
        }
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // if mPlacesAutocomplete disabled or query string is null or empty, return null
        if (!mPlacesAutocomplete) return null;
        if (constraint == null) return null;
        if (constraint.length() == 0) return null;

        // Stored before the call-limit check, so the field holds the latest query even when no
        // request is sent.
        mConstraintLowerCase = constraint.toString().toLowerCase();

        // Location counts as available only with exactly two entries and a non-null latitude; the
        // result feeds the call-limit decision.
        boolean locationAvailable = mLatLon != null && mLatLon.length == 2 && mLatLon[0] != null;
        // CHECK FOR CALL LIMIT
        if (!PlacesUtil.doApiCall(mActivity, mMode, mCallMode, locationAvailable, constraint))
            return getNoApiCallCursor(constraint);

        // BUILD REQUEST URL WITH APPROPRIATE PARAMETERS
        String url = buildUrl(constraint.toString());

        // The limit is sent with the request as the maximum number of features to return.
        final int LIMIT = 10;

        Call<PlacesAutoComplete.AutocompleteResponseMapTiler> call = null;
        // In mode 0, a request is made only when mDoApiCall is set, while other modes always
        // request. A null call leads to getExplicitNoApiCursor at the end.
        if (mMode == 0) {
            if (mDoApiCall) {
                call = mService.getSuggestionsMapTiler(url, mTypes, mCountry, LIMIT, mProximity, mLanguage);
            }
        } else {
            call = mService.getSuggestionsMapTiler(url, mTypes, mCountry, LIMIT, mProximity, mLanguage);
        }

        // Capacity one is enough because every callback path adds exactly one cursor and then
        // returns. take() below waits for that cursor.
        final BlockingQueue<Cursor> blockingQueue = new ArrayBlockingQueue<>(1);

        if (call != null) {
            // A new cursor is built for each query. Every row added to it has three values: an id,
            // the display text and a coordinates string.
            mApiCursor = PlacesUtil.createMatrixCursor(2);
            call.enqueue(new Callback<PlacesAutoComplete.AutocompleteResponseMapTiler>() {
                @Override
                public void onResponse(Call<PlacesAutoComplete.AutocompleteResponseMapTiler> call, Response<PlacesAutoComplete.AutocompleteResponseMapTiler> response) {
                    // A null or non-2xx response skips this block and reaches the failed-request
                    // cursor at the end of onResponse.
                    if (response != null && response.isSuccessful()) {
                        PlacesAutoComplete.AutocompleteResponseMapTiler responseBody = response.body();
                        if (responseBody == null || responseBody.features == null) {
                            blockingQueue.add(getFailedRequestCursor(constraint));
                            return;
                        }

                        if (mMode == 0) {
                            // All three maps are keyed by distance in metres, and coordinatesMap
                            // serves both addresses and places. Two results at exactly the same
                            // distance share a key, so the later one replaces the earlier.
                            TreeMap<Double, String> allSortedResultsMap = new TreeMap<>();
                            TreeMap<Double, String> addressSortedResultsMap = new TreeMap<>();
                            TreeMap<Double, String> coordinatesMap = new TreeMap<>();

                            for (int i = 0; i < responseBody.features.length; i++) {
                                // A feature without a name, a center or at least one place type is
                                // dropped entirely.
                                if (responseBody.features[i] == null || responseBody.features[i].placeName == null || responseBody.features[i].center == null || responseBody.features[i].placeType == null || responseBody.features[i].placeType.length < 1) {
                                    continue;
                                } else {
                                    // customize the displayed address
                                    String customizedFreeformResult = buildAddressWithLeadingNumber(constraint, responseBody.features[i].placeName);

                                    // Only the first place type counts. "address", in any case,
                                    // goes to the address map and every other type goes to the
                                    // places map.
                                    String type = responseBody.features[i].placeType[0];
                                    double[] center = responseBody.features[i].center;

                                    if (mUseDistance) {
                                        if (type != null && center != null) {
                                            // center is longitude-first; distanceToUser reads
                                            // index 1 as latitude and index 0 as longitude.
                                            float distanceToUser = distanceToUser(mLatLon, center);

                                            if ("address".equalsIgnoreCase(type)) {
                                                addressSortedResultsMap.put((double)distanceToUser, customizedFreeformResult);
                                            } else {
                                                allSortedResultsMap.put((double)distanceToUser, customizedFreeformResult);
                                            }
                                            coordinatesMap.put((double)distanceToUser, convertMapTilerLatLonToLatLngString(center));
                                        }
                                    } else {
                                        if (center != null) {
                                            // Without a user location, rows are added in response
                                            // order with the feature index as id, and the sorting
                                            // block below is skipped.
                                            mApiCursor.addRow(new Object[] {i, customizedFreeformResult, convertMapTilerLatLonToLatLngString(center)});
                                        }
                                    }
                                }
                            }

                            if (mUseDistance) {
                                int id = 0;
                                // first add addresses sorted by distance
                                Set<Double> addressDistances = new TreeSet<>(addressSortedResultsMap.keySet());
                                for (Double distance : addressDistances) {
                                    // id starts at 0 and the loop stops once it passes 10, so at
                                    // most 11 address rows are added, with ids 0 to 10.
                                    if (id > 10) break;
                                    mApiCursor.addRow(new Object[] {id, addressSortedResultsMap.get(distance), coordinatesMap.get(distance)});
                                    id++;
                                }
                                // place ids continue after a gap following the address ids
                                id++;
                                // then add places sorted by distance
                                Set<Double> placeDistances =  new TreeSet<>(allSortedResultsMap.keySet());
                                // Example: with 3 addresses (ids 0, 1, 2), id is 3 after that loop
                                // and 4 after the skip, so places get ids 4, 5 and so on. At most
                                // 10 places are added.
                                int addedResultCount = 0;
                                for (Double distance : placeDistances) {
                                    if (addedResultCount >= 10)
                                        break;
                                    mApiCursor.addRow(new Object[] {id, allSortedResultsMap.get(distance), coordinatesMap.get(distance)});
                                    id++;
                                    addedResultCount++;
                                }
                            }

                            Cursor historyCursor = null;
                            // The history cursor comes first in the merged result.
                            if (mShowHistory) {
                                historyCursor = PlacesUtil.getHistoryMatrixCursor(mActivity, constraint, mSortOrderHistory, 2);
                            } else {
                                historyCursor = PlacesUtil.createMatrixCursor(0);
                            }

                            Cursor contactsCursor = null;
                            int insertPosition = 1;
                            // only when there are no history entries will contacts be preferred to be shown at the top
                            if (historyCursor.getCount() == 0) {
                                insertPosition++;
                            }

                            if (mShowContacts) {
                                contactsCursor = PlacesUtil.getContactsAddressCursor(mActivity, constraint, insertPosition, historyCursor);
                            } else {
                                // create cursor without content
                                contactsCursor = PlacesUtil.createMatrixCursor(1);
                            }
                            Cursor placesCursor = mApiCursor;

                            // MergeCursor concatenates its inputs in array order, so the drop-down
                            // shows history rows, then contact rows, then API rows.
                            Cursor mergedCursor = new MergeCursor(new Cursor[]{historyCursor, contactsCursor, placesCursor});

                            blockingQueue.add(mergedCursor);

                        } else {
                            // Modes other than 0 keep the features in response order with their
                            // index as id. They apply no type check and add no history or contact
                            // rows.
                            for (int i = 0; i < responseBody.features.length; i++) {
                                if (responseBody.features[i] != null && responseBody.features[i].placeName != null && responseBody.features[i].center != null) {

                                    mApiCursor.addRow(new Object[]{i, responseBody.features[i].placeName, convertMapTilerLatLonToLatLngString(responseBody.features[i].center)});
                                }
                            }

                            blockingQueue.add(new MergeCursor(new Cursor[]{mApiCursor}));
                        }

                        return;
                    }
                    blockingQueue.add(getFailedRequestCursor(constraint));
                }

                @Override
                public void onFailure(Call<PlacesAutoComplete.AutocompleteResponseMapTiler> call, Throwable t) {
                    // Transport errors and responses that cannot be converted arrive here. The
                    // waiting thread still receives a cursor, so take() does not wait forever.
                    blockingQueue.add(getFailedRequestCursor(constraint));
                }
            });

            try {
                // Waits until one of the callbacks has queued a cursor. An interruption is logged
                // and null is returned instead.
                return blockingQueue.take();
            } catch (InterruptedException e) {
                LogUtil.logException(e);
                return null;
            }

        } else return getExplicitNoApiCursor(constraint);
    }

    /**
     * The base URL comes from the bizcal.places.url system property when set. The query is
     * percent-encoded, so "10 Main St" becomes "geocoding/10%20Main%20St.json". Types, country,
     * limit, proximity and language are passed separately to getSuggestionsMapTiler.
     */
    private String buildUrl(String query) {
        return System.getProperty("bizcal.places.url", "https://api.maptiler.com/") + "geocoding/" + Uri.encode(query) + ".json" + "?key=" + "YOUR_MAPTILER_API_KEY";
    }

    private String convertMapTilerLatLonToLatLngString(double[] position) {
        return "";
    }

    /**
     * Mode 0 asks for "address,poi" when POIs are shown and for "address" otherwise; every other
     * mode asks for "locality".
     */
    private String getTypes() {
        if (mMode == 0) {
            if (mShowPoi) {
                return "address,poi";
            } else {
                return "address";
            }
        } else {
            return "locality";
        }
    }

    /**
     * The coordinates are swapped into longitude-first order, for example mLatLon {"48.14",
     * "11.58"} gives "11.58,48.14".
     */
    private String getProximity() {
        if (mLatLon != null && mLatLon[0] != null && mLatLon[1] != null) {
            return mLatLon[1] + "," + mLatLon[0];
        } else {
            return null;
        }
    }

    /**
     * Both user strings must parse as numbers. The coordinates array is longitude-first, so index
     * 1 is taken as latitude. Location.distanceBetween writes the distance in metres into
     * results[0].
     */
    public float distanceToUser(String[] userLatitudeLongitude, double[] coordinates) {

        double lat1 = Double.parseDouble(userLatitudeLongitude[0]);
        double lng1 = Double.parseDouble(userLatitudeLongitude[1]);

        double lat2 = coordinates[1];
        double lng2 = coordinates[0];

        float[] results = new float[1];

        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }
}
