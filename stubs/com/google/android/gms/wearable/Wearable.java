/*
 * Stand-in for play-services-wearable (Google Play services Wear OS data layer), which needs Google
 * Play services and a paired device. Only the members the project calls. Delivery and records are
 * kept by DataLayerStandIn: messages and data items go to the listeners registered in this process.
 */
package com.google.android.gms.wearable;

import android.content.Context;

/** Entry point to the data layer clients. */
public class Wearable {

    private Wearable() {
    }

    public static DataClient getDataClient(Context context) {
        return new DataClient();
    }

    public static MessageClient getMessageClient(Context context) {
        return new MessageClient();
    }

    public static NodeClient getNodeClient(Context context) {
        return new NodeClient();
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient();
    }
}
