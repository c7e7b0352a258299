/*
 * Stand-in for play-services-wearable (Google Play services Wear OS data layer), which needs Google
 * Play services and a paired device. Only the members the project calls. Delivery and records are
 * kept by DataLayerStandIn: messages and data items go to the listeners registered in this process.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Sends messages to nodes. */
public class MessageClient {

    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    MessageClient() {
    }

    public Task<Void> addListener(OnMessageReceivedListener listener) {
        DataLayerStandIn.addMessageListener(listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
        return Tasks.forResult(DataLayerStandIn.removeMessageListener(listener));
    }

    /**
     * Fails (as the real client does) when the node is not connected; the answer is the request
     * id.
     */
    public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        Integer requestId = DataLayerStandIn.sendMessage(nodeId, path, data);
        if (requestId == null) {
            return Tasks.forException(new IllegalStateException("Node " + nodeId + " is not connected"));
        }
        return Tasks.forResult(requestId);
    }
}
