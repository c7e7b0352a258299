/*
 * Stand-in for play-services-wearable (Google Play services Wear OS data layer), which needs Google
 * Play services and a paired device. Only the members the project calls. Delivery and records are
 * kept by DataLayerStandIn: messages and data items go to the listeners registered in this process.
 */
package com.google.android.gms.wearable;

/** A data item to put: path, data map and urgency. */
public class PutDataRequest {

    private final String mPath;
    private final DataMap mDataMap;
    private boolean mUrgent;

    PutDataRequest(String path, DataMap dataMap) {
        mPath = path;
        mDataMap = new DataMap(dataMap);
    }

    public String getPath() {
        return mPath;
    }

    DataMap getDataMap() {
        return mDataMap;
    }

    public PutDataRequest setUrgent() {
        mUrgent = true;
        return this;
    }

    public boolean isUrgent() {
        return mUrgent;
    }
}
