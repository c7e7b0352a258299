/*
 * Sends a message through the Wearable message API to nearby connected nodes, then reports the
 * boolean result and the path to an optional listener. With a null path or message it only checks
 * that such a node exists. Tasks.await blocks, so all of this work runs inside the thread's run().
 */
package com.welmerel.bizcal.watch.misc;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class SendMessage extends Thread {

    private final ConnectionInfoListener mConnectionInfoListener;

    private final String mPath;

    private final String mMessage;

    private final Context mContext;

    public SendMessage(String path, String message, ConnectionInfoListener listener, Context context) {
        mPath = path;
        mMessage = message;
        mConnectionInfoListener = listener;
        mContext = context;
    }

    public void run() {

        // Retrieve connected nodes
        Task<List<Node>> nodeListTask = Wearable.getNodeClient(mContext).getConnectedNodes();
        // Stays false unless a nearby node is found, and any failure while listing nodes leaves it
        // false, so the listener gets "not connected" rather than an exception.
        boolean deviceConnected = false;
        try {
            List<Node> nodes = Tasks.await(nodeListTask);
            for (Node node : nodes) {
                // Found connected node
                if (node.isNearby()) {
                    // Send message to node if a path is provided else it's just a connection check
                    if (mPath != null && mMessage != null) {
                        // The loop does not break after a send, so the message goes to every
                        // nearby node, and one successful send is enough to report true even if
                        // others fail.
                        Task<Integer> task = Wearable.getMessageClient(mContext).sendMessage(
                                node.getId(), mPath, mMessage.getBytes());
                        try {
                            Tasks.await(task);
                            deviceConnected = true;
                        } catch (ExecutionException | InterruptedException ignored) {}
                    } else {
                        // When only checking the connection, the first nearby node settles the
                        // answer, so the loop stops there.
                        deviceConnected = true;
                        break;
                    }
                }
            }
        } catch (ExecutionException | InterruptedException ignored) {}
        if (mConnectionInfoListener != null) {
            // autocheck is always true
            mConnectionInfoListener.isDeviceConnectedResult(deviceConnected, mPath, true);
        }

    }

}
