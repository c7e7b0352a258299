/*
 * Builds map marker options for a list of items on a background thread, then on the UI thread adds
 * markers for the items not yet on the map and records each marker-item pair. It also builds a
 * direction marker view for every marked item except the main item, then hands the updated maps
 * back to the card. The three maps passed to the constructor are shared with the card: the task
 * reads them, adds to them and replaces the options map, then sets them on the card again.
 */
package com.welmerel.bizcal.data.ops;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.welmerel.bizcal.data.map.MarkerOptionsWrapper;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.mapview.DirectionMarkerUtil;
import com.welmerel.bizcal.util.mapview.MapUtil;
import com.welmerel.bizcal.view.component.MapViewCard;
import com.google.android.gms.maps.model.Marker;
import com.google.common.collect.BiMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class AddOtherMarkerTask extends AsyncTask<Void, Void, Exception> {

    /**
     * Weak references, so a pending task does not keep the activity or card alive; onPostExecute
     * stops early if the card has been cleared.
     */
    protected final WeakReference mActivity;
    protected final WeakReference mMapViewCard;
    protected final BaseItem mItem;
    protected final ArrayList mItems;
    protected LinkedHashMap mItemMarkerOptionMap;
    protected BiMap mMarkerItemMap;
    protected BiMap mDirectionMarkers;

    public AddOtherMarkerTask(Activity activity, MapViewCard mapViewCard, BaseItem item, ArrayList items, LinkedHashMap itemMarkerOptionMap, BiMap markerItemMap, BiMap directionMarkers) {
        this.mActivity = new WeakReference(activity);
        this.mMapViewCard = new WeakReference(mapViewCard);
        this.mItem = item;
        this.mItems = items;
        this.mItemMarkerOptionMap = itemMarkerOptionMap;
        this.mMarkerItemMap = markerItemMap;
        this.mDirectionMarkers = directionMarkers;
    }

    @Override
    protected Exception doInBackground(Void... voids) {
        try {
            HashMap itemUniqueLocation = MapUtil.createBaseItemsLocationItemMap((Context) mActivity.get(), mItems, mItem);
            // The main item's existing options are read from the old map before the field is
            // replaced with the newly built map.
            mItemMarkerOptionMap = MapUtil.createMarkerOptionsFromItems((Context) mActivity.get(), (MarkerOptionsWrapper) mItemMarkerOptionMap.get(mItem), mItem, mItems, itemUniqueLocation);
            ((MapViewCard) mMapViewCard.get()).setItemMarkerOptionMap(mItemMarkerOptionMap);
        } catch (Exception e) {
            LogUtil.logException(e);
            // Returning the exception rather than throwing lets onPostExecute choose its branch;
            // when it is non-null, no marker is added.
            return e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Exception e) {
        if (e == null) {
            MapViewCard mapViewCard = (MapViewCard) mMapViewCard.get();
            if (mapViewCard == null) {
                return;
            }

            for (Object item : mItemMarkerOptionMap.keySet()) {
                // Skips the main item, compared by hashCode, and any item already mapped to a
                // marker, so a rerun adds no duplicates; the containsValue check also avoids the
                // IllegalArgumentException a Guava BiMap throws when a value is already bound to
                // another key.
                if (((BaseItem) item).hashCode() != mItem.hashCode() && !mMarkerItemMap.containsValue(item)) {
                    MarkerOptionsWrapper wrapper = (MarkerOptionsWrapper) mItemMarkerOptionMap.get(item);
                    if (wrapper != null) {
                        Marker marker = mapViewCard.getGoogleMap().addMarker(wrapper.getMarkerOptions());
                        mMarkerItemMap.put(marker, item);
                    }
                }
            }

            mapViewCard.setMarkerItemMap(mMarkerItemMap);

            // Walks every item that has a marker, including ones placed by earlier runs, so their
            // direction views are rebuilt too.
            for (Object item : mMarkerItemMap.inverse().keySet()) {
                if (((BaseItem) item).hashCode() != mItem.hashCode()) {
                    mDirectionMarkers.put(item, DirectionMarkerUtil.createDirectionMarkerView((Context) mActivity.get(), (BaseItem) item, false));
                }
            }
            // The direction map is set before the click listener and the update, which work on the
            // markers just stored.
            mapViewCard.setDirectionMarker(mDirectionMarkers);
            mapViewCard.initDirectionMarkerClickListener();
            mapViewCard.updateDirectionMarkers();
            // Needs more than one item with options: the main item plus one other gives size 2,
            // which shows the button.
            mapViewCard.mShowAllMarkersButton.setVisibility(mItemMarkerOptionMap.size() > 1 ? View.VISIBLE : View.GONE);
        } else {
            LogUtil.logException(e);
        }
    }
}
