/*
 * Stand-in for play-services-wearable (Google Play services Wear OS data layer), which needs Google
 * Play services and a paired device. Only the members the project calls. Delivery and records are
 * kept by DataLayerStandIn: messages and data items go to the listeners registered in this process.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

/** A DataItem read as a DataMap. */
public class DataMapItem {

    private final Uri mUri;
    private final DataMap mDataMap;

    private DataMapItem(Uri uri, DataMap dataMap) {
        mUri = uri;
        mDataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem dataItem) {
        if (dataItem instanceof DataLayerStandIn.StoredDataItem) {
            return new DataMapItem(dataItem.getUri(), new DataMap(((DataLayerStandIn.StoredDataItem) dataItem).getDataMap()));
        }
        return new DataMapItem(dataItem.getUri(), new DataMap());
    }

    public Uri getUri() {
        return mUri;
    }

    public DataMap getDataMap() {
        return mDataMap;
    }
}
