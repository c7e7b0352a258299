/*
 * Fetches typeahead search suggestions from the TomTom search endpoint and turns them into a
 * Cursor for the adapter's drop-down list. The constructor fixes the user location, the upper-case
 * country, the language and the result limit. runQueryOnBackgroundThread picks entity types by
 * mode, enqueues the request and blocks on a one-slot queue until the Retrofit callback hands back
 * a cursor. In mode 0, POI results are ordered by distance or by relevance score, street results
 * by distance, and both follow history and contact rows. Other modes return the addresses alone,
 * and empty or failed responses yield the failed-request cursor.
 */
package com.welmerel.bizcal.ui.content;

import android.app.Activity;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.MergeCursor;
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
 * Only request building and response parsing live here; mMode, mShowSearchResults, mShowPoi,
 * mApiCursor and mService are inherited from LocationAdapter.
 */
public class LocationAdapterTomTom extends LocationAdapter {

    /**
     * Upper-cased, so for example "de" is sent as "DE".
     */
    private final String mCountry;
    private final boolean mUseDistance;
    /**
     * Latitude at index 0 and longitude at index 1; both are passed straight to getSuggestions and
     * may be null.
     */
    private final String[] mLatLon;
    /**
     * Null selects the getSuggestions overload that sends no language.
     */
    private final String mLanguage;
    private final String mLimit;

    public LocationAdapterTomTom(Activity activity, int mode) {
        super(activity, mode);

        mService = PlacesAutoComplete.getService(mActivity, System.getProperty("bizcal.places.url", "https://api.tomtom.com/"));

        // User's location, used for the API call and for sorting results by distance
        mLatLon = Util.getUserLocation(mActivity);
        mCountry = LocationUtil.getUserCountry(mActivity).toUpperCase();
        mUseDistance = mLatLon[0] != null;
        mLanguage = PlacesUtil.getIETFLanguageCodeSupportedByTomTom();
        // Mode 1 requests "5" results. Every other mode requests "10" when street results are on
        // and POIs are off, and "100" otherwise, for example mode 0 with POIs shown.
        mLimit = mMode == 1 ? "5" : mShowSearchResults && !mShowPoi ? "10" : "100";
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

        // Location counts as available only with exactly two entries and a non-null latitude.
        boolean locationAvailable = mLatLon != null && mLatLon.length == 2 && mLatLon[0] != null;
        // CHECK FOR CALL LIMIT
        if (!PlacesUtil.doApiCall(mActivity, mMode, mCallMode, locationAvailable, constraint))
            return getNoApiCallCursor(constraint);

        // ENTITY TYPES TO SEARCH FOR
        StringBuilder entityType = new StringBuilder();
        // In mode 0, both flags give "Str,POI", only POIs gives "POI", and neither gives an empty
        // string. Every other mode searches "GEO".
        if (mMode == 0) {
            if (mShowSearchResults) entityType.append("Str");
            if (mShowSearchResults && mShowPoi) entityType.append(",");
            if (mShowPoi) entityType.append("POI");

        } else {
            entityType.append("GEO");
        }

        // BUILD REQUEST URL WITH APPROPRIATE PARAMETERS
        String url = buildUrl(constraint.toString());

        // MAKE ASYNCHRONOUS REQUEST
        Call<PlacesAutoComplete.AutocompleteResponse> call = null;
        // Mode 0 requests only when mDoApiCall is set, while other modes always request. Each
        // branch picks the overload with or without language, and a null call ends in
        // getExplicitNoApiCursor.
        if (mMode == 0) {
            if (mDoApiCall) {
                if (mLanguage != null) {
                    call = mService.getSuggestions(url, mLatLon[0], mLatLon[1], mLanguage, mLimit, "2", "3", entityType.toString(), mCountry);
                } else {
                    call = mService.getSuggestions(url, mLatLon[0], mLatLon[1], mLimit, "2", "3", entityType.toString(), mCountry);
                }
            }
        } else {
            if (mLanguage != null) {
                call = mService.getSuggestions(url, mLatLon[0], mLatLon[1], mLanguage, mLimit, "2", "3", entityType.toString(), mCountry);
            } else {
                call = mService.getSuggestions(url, mLatLon[0], mLatLon[1], mLimit, "2", "3", entityType.toString(), mCountry);
            }
        }

        // Capacity one is enough because each callback path adds exactly one cursor. take() below
        // waits for it.
        final BlockingQueue<Cursor> blockingQueue = new ArrayBlockingQueue<>(1);

        // ON SUCCESS, ADD RESULTS TO DROP_DOWN LIST
        if (call != null) {
            // A new cursor is built for each query. Every row added to it holds an id, the display
            // text and a "lat,lon" string.
            mApiCursor = PlacesUtil.createMatrixCursor(2);
            call.enqueue(new Callback<PlacesAutoComplete.AutocompleteResponse>() {
                @Override
                public void onResponse(Call<PlacesAutoComplete.AutocompleteResponse> call, Response<PlacesAutoComplete.AutocompleteResponse> response) {
                    // A null or non-2xx response skips this block and reaches the failed-request
                    // cursor at the end.
                    if (response != null && response.isSuccessful()) {
                        PlacesAutoComplete.AutocompleteResponse responseBody = response.body();

                        if (mMode == 0) {
                            if (responseBody == null || responseBody.results == null) {
                                blockingQueue.add(getFailedRequestCursor(constraint));
                                return;
                            }

                            // POI text and coordinates are keyed by distance or by negated score,
                            // and street text and coordinates by distance. A later result with an
                            // equal key replaces an earlier one.
                            TreeMap<Double, String> allSortedResultsMap = new TreeMap<>();
                            TreeMap<Double, String> addressSortedResultsMap = new TreeMap<>();
                            TreeMap<Double, String> coordinatesMap = new TreeMap<>();
                            TreeMap<Double, String> placeCoordinatesMap = new TreeMap<>();
                            // Counts non-POI results when there is no location; it later becomes
                            // the base for POI row ids.
                            int streets = 0;

                            for (int i = 0; i < responseBody.results.length; i++) {
                                // A POI-typed result missing any of these fields is not dropped.
                                // It falls through to the street branches below.
                                if (responseBody.results[i].type != null &&
                                        responseBody.results[i].type.equalsIgnoreCase("POI") &&
                                        responseBody.results[i].poi.name != null &&
                                        responseBody.results[i].address != null &&
                                        responseBody.results[i].address.freeformAddress != null &&
                                        responseBody.results[i].score != null) {
                                    double score;

                                    // The key is the distance when known, otherwise the negated relevance
                                    // score. Either way, places are listed in ascending key order.
                                    if (mUseDistance && responseBody.results[i].dist != null) {
                                        // Example without distance: scores "7.5" and "3.2" become
                                        // keys -7.5 and -3.2. Ascending order then lists the 7.5
                                        // result first.
                                        score = Double.parseDouble(responseBody.results[i].dist);
                                    } else {
                                        score = -Double.parseDouble(responseBody.results[i].score);
                                    }

                                    String addressWithPoi = responseBody.results[i].poi.name + ", " + responseBody.results[i].address.freeformAddress;
                                    // Results with equal keys replace each other; POIs keep
                                    // their coordinates apart from addresses.
                                    allSortedResultsMap.put(score, addressWithPoi);
                                    placeCoordinatesMap.put(score, convertTomTomLatLonToLatLngString(responseBody.results[i].position));
                                } else if (mUseDistance) {
                                    if (responseBody.results[i].address != null && responseBody.results[i].address.freeformAddress != null && responseBody.results[i].dist != null) {
                                        // Street results need a distance here; ones without it are
                                        // left out of the sorted list.
                                        double dist = Double.parseDouble(responseBody.results[i].dist);
                                        // customize the displayed address
                                        String customizedFreeformResult = buildAddressWithLeadingNumber(constraint, responseBody.results[i].address.freeformAddress);

                                        addressSortedResultsMap.put(dist, customizedFreeformResult);
                                        coordinatesMap.put(dist, convertTomTomLatLonToLatLngString(responseBody.results[i].position));
                                    }
                                } else {
                                    if (responseBody.results[i].address != null &&
                                            responseBody.results[i].address.freeformAddress != null) {
                                        String freeformResult = responseBody.results[i].address.freeformAddress;
                                        // customize the displayed address
                                        String customizedFreeformResult = buildAddressWithLeadingNumber(constraint, freeformResult);
                                        // Without a location, street rows go in directly in
                                        // response order, with the result index as id.
                                        mApiCursor.addRow(new Object[]{i, customizedFreeformResult, convertTomTomLatLonToLatLngString(responseBody.results[i].position)});
                                    }
                                    // Incremented for every non-POI result reaching this branch,
                                    // even those skipped for lacking an address.
                                    streets++;
                                }
                            }

                            if (mUseDistance) {
                                int id = 0;
                                // first add addresses sorted by distance
                                Set<Double> addressDistances = new TreeSet<>(addressSortedResultsMap.keySet());
                                for (Double distance : addressDistances) {
                                    // id starts at 0 and the loop stops once it passes 10, so at
                                    // most 11 street rows are added, with ids 0 to 10.
                                    if (id > 10) break;
                                    mApiCursor.addRow(new Object[]{id, addressSortedResultsMap.get(distance), coordinatesMap.get(distance)});
                                    id++;
                                }
                                // With a location, the id base becomes the number of street rows
                                // actually written.
                                streets = id;
                            }

                            // place ids continue after a gap following the address ids
                            int id = streets + 1;
                            // then add places sorted by distance or score
                            Set<Double> placeDistances = new TreeSet<>(allSortedResultsMap.keySet());
                            // Example: 3 street rows make streets 3, so POI ids start at 4. At
                            // most 20 POI rows are added, whichever way they are keyed.
                            int addedResultCount = 0;
                            for (Double distance : placeDistances) {
                                if (addedResultCount >= 20)
                                    break;
                                mApiCursor.addRow(new Object[]{id, allSortedResultsMap.get(distance), placeCoordinatesMap.get(distance)});
                                id++;
                                addedResultCount++;
                            }

                            Cursor historyCursor;
                            // The history cursor comes first in the merged result.
                            if (mShowHistory) {
                                historyCursor = PlacesUtil.getHistoryMatrixCursor(mActivity, constraint, mSortOrderHistory, 2);
                            } else {
                                historyCursor = PlacesUtil.createMatrixCursor(0);
                            }

                            Cursor contactsCursor;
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

                            // MergeCursor concatenates in array order, so the list shows history
                            // rows, then contacts, then API rows.
                            Cursor mergedCursor = new MergeCursor(new Cursor[]{historyCursor, contactsCursor, placesCursor});

                            blockingQueue.add(mergedCursor);

                        } else {
                            // Modes other than 0 keep every result that has a freeform address, in
                            // response order with its index as id. They add no history or contact
                            // rows.
                            if (responseBody == null || responseBody.results == null) {
                                blockingQueue.add(getFailedRequestCursor(constraint));
                                return;
                            }

                            for (int i = 0; i < responseBody.results.length; i++) {
                                if (responseBody.results[i] != null) {
                                    if (responseBody.results[i].address != null && responseBody.results[i].address.freeformAddress != null) {
                                        mApiCursor.addRow(new Object[]{i, responseBody.results[i].address.freeformAddress, convertTomTomLatLonToLatLngString(responseBody.results[i].position)});
                                    }
                                }
                            }

                            blockingQueue.add(new MergeCursor(new Cursor[]{mApiCursor}));
                        }

                        return;
                    }
                    blockingQueue.add(getFailedRequestCursor(constraint));
                }

                @Override
                public void onFailure(Call<PlacesAutoComplete.AutocompleteResponse> call, Throwable t) {
                    // Transport errors and responses that cannot be converted arrive here. The
                    // waiting thread still receives a cursor, so take() does not wait forever.
                    blockingQueue.add(getFailedRequestCursor(constraint));
                }
            });

            try {
                // Waits for the callback's cursor. An interruption is logged and null is returned.
                return blockingQueue.take();
            } catch (InterruptedException e) {
                LogUtil.logException(e);
                return null;
            }

        } else return getExplicitNoApiCursor(constraint);
    }

    /**
     * The base URL comes from the bizcal.places.url system property when set. The query is
     * percent-encoded, so "Main St" becomes "search/2/search/Main%20St.json", and typeahead=true
     * is always appended. Location, language, limit, types and country go to getSuggestions as
     * separate arguments.
     */
    private String buildUrl(String query) {
        return System.getProperty("bizcal.places.url", "https://api.tomtom.com/") + "search/2/search/" + Uri.encode(query) + ".json" + "?key=" + "YOUR_TOMTOM_API_KEY&typeahead=true";
    }

    /**
     * Locale.US keeps a dot as the decimal separator whatever the device locale, and %f gives six
     * decimals with latitude first. For example, lat 52.52 and lon 13.405 give
     * "52.520000,13.405000". A null position gives an empty string.
     */
    private String convertTomTomLatLonToLatLngString(PlacesAutoComplete.LatLon position) {
        if (position != null) {
            return String.format(Locale.US, "%f,%f", position.lat, position.lon);
        } else {
            return "";
        }
    }
}
