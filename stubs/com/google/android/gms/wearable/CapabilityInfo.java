/*
 * Stand-in for play-services-wearable (Google Play services Wear OS data layer), which needs Google
 * Play services and a paired device. Only the members the project calls. Delivery and records are
 * kept by DataLayerStandIn: messages and data items go to the listeners registered in this process.
 */
package com.google.android.gms.wearable;

import java.util.Set;

/** The nodes that announce one capability. */
public interface CapabilityInfo {
    String getName();

    Set<Node> getNodes();
}
