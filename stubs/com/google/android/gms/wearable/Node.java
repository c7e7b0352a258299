/*
 * Stand-in for play-services-wearable (Google Play services Wear OS data layer), which needs Google
 * Play services and a paired device. Only the members the project calls. Delivery and records are
 * kept by DataLayerStandIn: messages and data items go to the listeners registered in this process.
 */
package com.google.android.gms.wearable;

/** A device of the Wear network. */
public interface Node {
    String getId();

    String getDisplayName();

    boolean isNearby();
}
