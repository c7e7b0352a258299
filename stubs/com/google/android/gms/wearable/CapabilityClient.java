/*
 * Stand-in for play-services-wearable (Google Play services Wear OS data layer), which needs Google
 * Play services and a paired device. Only the members the project calls. Delivery and records are
 * kept by DataLayerStandIn: messages and data items go to the listeners registered in this process.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Finds the connected nodes that announce a capability (e.g. the phone app being installed). */
public class CapabilityClient {

    public static final int FILTER_ALL = 0;
    public static final int FILTER_REACHABLE = 1;

    public interface OnCapabilityChangedListener {
        void onCapabilityChanged(CapabilityInfo capabilityInfo);
    }

    CapabilityClient() {
    }

    /**
     * FILTER_REACHABLE keeps the connected nodes only.
     */
    public Task<CapabilityInfo> getCapability(String capability, int nodeFilter) {
        return Tasks.forResult(DataLayerStandIn.getCapability(capability, nodeFilter == FILTER_REACHABLE));
    }

    public Task<Void> addListener(OnCapabilityChangedListener listener, String capability) {
        DataLayerStandIn.addCapabilityListener(listener, capability);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnCapabilityChangedListener listener) {
        return Tasks.forResult(DataLayerStandIn.removeCapabilityListener(listener));
    }

    /** Announces a capability of the local node. */
    public Task<Void> addLocalCapability(String capability) {
        DataLayerStandIn.addCapability(capability, DataLayerStandIn.getLocalNode().getId());
        return Tasks.forResult(null);
    }
}
