/*
 * Stand-in for play-services-wearable (Google Play services Wear OS data layer), which needs Google
 * Play services and a paired device. Only the members the project calls. Delivery and records are
 * kept by DataLayerStandIn: messages and data items go to the listeners registered in this process.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

/** A data item: a path ("wear://node/path") and its payload. */
public interface DataItem {
    Uri getUri();

    byte[] getData();
}
