/*
 * Specialises the location adapter for Google Places predictions: it points the service at the
 * places path, adds a header row at position 0, and either builds a local-only cursor or sends a
 * prediction request. The request is enqueued asynchronously while the filter's background thread
 * blocks on a one-slot queue until onResponse or onFailure puts a cursor into it. getCount,
 * getItem and getItemId and the header branch of getView must stay in step, since each maps list
 * position p to cursor row p-1.
 */
package com.welmerel.bizcal.ui.content;

import android.app.Activity;
import android.database.Cursor;
import android.database.MergeCursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.api.PlacesAutoComplete;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.PlacesUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocationAdapterGoogle extends LocationAdapter {

    public LocationAdapterGoogle(Activity context, int mode) {
        super(context, mode);

        // Replaces the service the superclass built; the system property only changes the host,
        // and the places path is always appended.
        mService = PlacesAutoComplete.getService(mActivity, System.getProperty("bizcal.places.url", "https://maps.googleapis.com/") + "maps/api/place/");
    }

    // One extra row at position 0 for the Google dropdown header
    @Override
    public int getCount() {
        // With 3 cursor rows the list reports 4; an empty cursor reports 0, so a header is never
        // shown on its own.
        int count = super.getCount();
        if (count > 0) {
            return count + 1;
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // The header has no cursor row behind it, so null is returned and every later position is
        // shifted back by one.
        if (position == 0) {
            return null;
        }
        return super.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        if (position == 0) {
            return -1;
        }
        return super.getItemId(position - 1);
    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // With every source off and not in mode 1, filtering yields no cursor.
        if (!mPlacesAutocomplete) {
            return null;
        }

        if (constraint == null) {
            mConstraintLowerCase = null;
            return null;
        } else if (constraint.length() == 0) {
            mConstraintLowerCase = constraint.toString().toLowerCase();
            return null;
        } else {
            mConstraintLowerCase = constraint.toString().toLowerCase();

            // When PlacesUtil decides against a request, local sources plus any cached API rows
            // that still match are returned.
            if (!PlacesUtil.doApiCall(mActivity, mMode, mCallMode, true, constraint)) {
                return getNoApiCallCursor(constraint);
            }

            // The location bias comes from the last weather location, else from event locations;
            // an empty value means no bias, and the radius "20" is sent only together with a bias.
            String bias = SettingsHelper.Weather.getLastLocationLatLong(mActivity);
            if (TextUtils.isEmpty(bias)) {
                bias = SettingsHelper.Setup.getLocationFromEventsLatlong(mActivity);
                if (TextUtils.isEmpty(bias)) {
                    bias = null;
                }
            }

            String mRadius = null;
            if (bias != null) {
                mRadius = "20";
            }

            Call<PlacesAutoComplete.AutocompleteResponseGoogle> call = null;
            // In mode 0 the request also needs mDoApiCall; other modes always request.
            if (mMode == 0) {
                if (mDoApiCall) {
                    call = mService.getPredictions(constraint.toString(), bias, mRadius, PlacesAutoComplete.getLanguage());
                }
            } else {
                call = mService.getPredictions(constraint.toString(), bias, mRadius, PlacesAutoComplete.getLanguage());
            }

            // Hands the cursor built in the asynchronous callback back to this background thread
            final BlockingQueue<Cursor> saveMeInHere = new ArrayBlockingQueue<>(1);

            if (call != null) {
                // A fresh cache is created before enqueueing, so the callback fills it and it
                // becomes the set that getNoApiCallCursor filters for later queries.
                mApiCursor = PlacesUtil.createMatrixCursor(2);
                call.enqueue(new Callback<PlacesAutoComplete.AutocompleteResponseGoogle>() {
                    @Override
                    public void onResponse(Call<PlacesAutoComplete.AutocompleteResponseGoogle> call, Response<PlacesAutoComplete.AutocompleteResponseGoogle> response) {
                        if (response.isSuccessful()) {
                            PlacesAutoComplete.AutocompleteResponseGoogle result = response.body();
                            if (result != null) {
                                if (mMode == 0) {
                                    // Mode 0 keeps only route, establishment and transit_station
                                    // predictions, each row's id being the prediction's index, so
                                    // ids can skip numbers.
                                    for (int i = 0; i < result.predictions.length; i++) {
                                        PlacesAutoComplete.Prediction prediction = result.predictions[i];
                                        if (prediction.types != null && prediction.description != null && (prediction.types.contains("route") || prediction.types.contains("establishment")
                                                || prediction.types.contains("transit_station"))) {
                                            mApiCursor.addRow(new Object[]{i, prediction.description, ""});
                                        }
                                    }

                                    // Same limits as a long constraint in getNoApiCallCursor: 2
                                    // history rows and contact limit mode 2 or 1; no GPS cursor is
                                    // merged here.
                                    Cursor historyApiCursor = mShowHistory ? PlacesUtil.getHistoryMatrixCursor(mActivity, constraint, mSortOrderHistory, 2)
                                            : PlacesUtil.createMatrixCursor(0);
                                    int limitMode = historyApiCursor.getCount() == 0 ? 2 : 1;
                                    Cursor contactApiCursor = mShowContacts ? PlacesUtil.getContactsAddressCursor(mActivity, constraint, limitMode, historyApiCursor)
                                            : PlacesUtil.createMatrixCursor(1);
                                    saveMeInHere.add(new MergeCursor(new Cursor[]{historyApiCursor, contactApiCursor, mApiCursor}));
                                    return;
                                } else {
                                    // Other modes keep only locality and
                                    // administrative_area_level_3 predictions, with no local
                                    // sources.
                                    for (int i = 0; i < result.predictions.length; i++) {
                                        PlacesAutoComplete.Prediction prediction = result.predictions[i];
                                        if (prediction.types != null && prediction.description != null && (prediction.types.contains("locality") || prediction.types.contains("administrative_area_level_3"))) {
                                            mApiCursor.addRow(new Object[]{i, prediction.description, ""});
                                        }
                                    }

                                    saveMeInHere.add(new MergeCursor(new Cursor[]{mApiCursor}));
                                    return;
                                }

                            }
                        }
                        // An unsuccessful response or an empty body falls back to the local cursor
                        // with whatever API rows are cached.
                        saveMeInHere.add(getFailedRequestCursor(constraint));
                    }

                    @Override
                    public void onFailure(Call<PlacesAutoComplete.AutocompleteResponseGoogle> call, Throwable t) {
                        saveMeInHere.add(getFailedRequestCursor(constraint));
                    }
                });

                try {
                    // Each callback path adds exactly one cursor, so take returns after the
                    // response; an interrupt is logged and yields no cursor.
                    return saveMeInHere.take();
                } catch (InterruptedException ex) {
                    LogUtil.logException(ex);
                    return null;
                }
            } else {
                // Reached in mode 0 with API calls off, so only local sources are shown.
                return getExplicitNoApiCursor(constraint);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The header is inflated anew each time instead of reusing convertView.
        if (position == 0) {
            return LayoutInflater.from(mActivity).inflate(R.layout.autocomplete_google_dropdown, parent, false);
        }
        Cursor cursor = (Cursor) getItem(position);
        View ret = convertView;
        // A missing convertView, or one that is an ImageView, is replaced by a new row inflated
        // for this cursor's view type.
        if (convertView == null || convertView instanceof ImageView) {
            ret = newView(mActivity, cursor, parent);
        }
        bindView(ret, mActivity, cursor);

        return ret;
    }
}
