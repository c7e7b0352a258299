/*
 * Not part of play-services-wearable: the in-process "network" behind the data layer stand-in in
 * this package (Google Play services and a paired device are not available here).
 * The clients deliver messages and data items to every listener and WearableListenerService
 * registered in this process (on the main looper, as Play services calls listeners) and record
 * what was sent. Tests and the local setup use the public static methods to connect nodes,
 * announce capabilities and read the records.
 */
package com.google.android.gms.wearable;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps all state in static fields guarded by the class monitor, so the clients and the tests in
 * one process share it, and it lasts until reset() is called. The clients call the package-private
 * methods; tests call the public ones. putDataItem, sendMessage and notifyCapability each copy the
 * current receivers while holding the lock, then post the callbacks outside it. Because of that
 * copy, a listener added after a send does not get that send. sDataItems keeps only the latest
 * item for each path, while sPutHistory keeps every put in order.
 */
public final class DataLayerStandIn {

    public static final String LOCAL_NODE_ID = "local-node";

    /** A message sent through MessageClient. */
    public static final class SentMessage {
        public final String nodeId;
        public final String path;
        public final byte[] data;

        SentMessage(String nodeId, String path, byte[] data) {
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
        }

        public String getDataAsString() {
            return data != null ? new String(data) : null;
        }
    }

    static final class SimpleNode implements Node {
        private final String mId;
        private final String mDisplayName;
        private final boolean mNearby;

        SimpleNode(String id, String displayName, boolean nearby) {
            mId = id;
            mDisplayName = displayName;
            mNearby = nearby;
        }

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public String getDisplayName() {
            return mDisplayName;
        }

        @Override
        public boolean isNearby() {
            return mNearby;
        }
    }

    static final class StoredDataItem implements DataItem {
        private final Uri mUri;
        private final DataMap mDataMap;

        StoredDataItem(Uri uri, DataMap dataMap) {
            mUri = uri;
            mDataMap = dataMap;
        }

        @Override
        public Uri getUri() {
            return mUri;
        }

        /** The payload as text (the real item holds serialized bytes). */
        @Override
        public byte[] getData() {
            return mDataMap.toString().getBytes();
        }

        DataMap getDataMap() {
            return mDataMap;
        }
    }

    private static final class Event implements DataEvent {
        private final int mType;
        private final DataItem mItem;

        Event(int type, DataItem item) {
            mType = type;
            mItem = item;
        }

        @Override
        public int getType() {
            return mType;
        }

        @Override
        public DataItem getDataItem() {
            return mItem;
        }
    }

    private static final class Message implements MessageEvent {
        private final String mPath;
        private final byte[] mData;
        private final String mSource;
        private final int mRequestId;

        Message(String path, byte[] data, String source, int requestId) {
            mPath = path;
            mData = data;
            mSource = source;
            mRequestId = requestId;
        }

        @Override
        public String getPath() {
            return mPath;
        }

        @Override
        public byte[] getData() {
            return mData;
        }

        @Override
        public String getSourceNodeId() {
            return mSource;
        }

        @Override
        public int getRequestId() {
            return mRequestId;
        }
    }

    private static final class Info implements CapabilityInfo {
        private final String mName;
        private final Set<Node> mNodes;

        Info(String name, Set<Node> nodes) {
            mName = name;
            mNodes = nodes;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public Set<Node> getNodes() {
            return mNodes;
        }
    }

    private static final Node LOCAL_NODE = new SimpleNode(LOCAL_NODE_ID, "This device", true);
    private static final Map<String, Node> sConnectedNodes = new LinkedHashMap<>();
    private static final Map<String, Set<String>> sCapabilities = new LinkedHashMap<>();
    private static final List<DataClient.OnDataChangedListener> sDataListeners = new ArrayList<>();
    private static final List<MessageClient.OnMessageReceivedListener> sMessageListeners = new ArrayList<>();
    private static final Map<CapabilityClient.OnCapabilityChangedListener, String> sCapabilityListeners = new IdentityHashMap<>();
    private static final List<WearableListenerService> sServices = new ArrayList<>();
    private static final Map<String, StoredDataItem> sDataItems = new LinkedHashMap<>();
    private static final List<StoredDataItem> sPutHistory = new ArrayList<>();
    private static final List<SentMessage> sSentMessages = new ArrayList<>();
    private static int sNextRequestId = 1;

    private DataLayerStandIn() {
    }

    // ---- control (tests, local setup) ----

    /** Forgets nodes, capabilities, listeners, services, data items and records. */
    public static synchronized void reset() {
        sConnectedNodes.clear();
        sCapabilities.clear();
        sDataListeners.clear();
        sMessageListeners.clear();
        sCapabilityListeners.clear();
        sServices.clear();
        sDataItems.clear();
        sPutHistory.clear();
        sSentMessages.clear();
        sNextRequestId = 1;
    }

    public static Node connectNode(String id, String displayName, boolean nearby) {
        Node node = new SimpleNode(id, displayName, nearby);
        synchronized (DataLayerStandIn.class) {
            sConnectedNodes.put(id, node);
        }
        return node;
    }

    public static synchronized void disconnectNode(String id) {
        sConnectedNodes.remove(id);
    }

    /** Announces a capability of a node and tells the capability listeners. */
    public static void addCapability(String capability, String nodeId) {
        synchronized (DataLayerStandIn.class) {
            Set<String> nodes = sCapabilities.get(capability);
            if (nodes == null) {
                nodes = new LinkedHashSet<>();
                sCapabilities.put(capability, nodes);
            }
            nodes.add(nodeId);
        }
        notifyCapability(capability);
    }

    public static void removeCapability(String capability, String nodeId) {
        synchronized (DataLayerStandIn.class) {
            Set<String> nodes = sCapabilities.get(capability);
            if (nodes != null) {
                nodes.remove(nodeId);
            }
        }
        notifyCapability(capability);
    }

    public static synchronized List<SentMessage> getSentMessages() {
        return new ArrayList<>(sSentMessages);
    }

    /** Every data item put, oldest first. */
    public static synchronized List<DataItem> getPutDataItems() {
        return new ArrayList<DataItem>(sPutHistory);
    }

    /** The latest data item put under this path, or null. */
    public static synchronized DataItem getDataItem(String path) {
        return sDataItems.get(path);
    }

    public static synchronized List<WearableListenerService> getRegisteredServices() {
        return new ArrayList<>(sServices);
    }

    // ---- used by the clients ----

    static Node getLocalNode() {
        return LOCAL_NODE;
    }

    static synchronized List<Node> getConnectedNodes() {
        return new ArrayList<>(sConnectedNodes.values());
    }

    static synchronized CapabilityInfo getCapability(String capability, boolean reachableOnly) {
        Set<Node> nodes = new HashSet<>();
        Set<String> ids = sCapabilities.get(capability);
        if (ids != null) {
            for (String id : ids) {
                Node node = LOCAL_NODE_ID.equals(id) ? LOCAL_NODE : sConnectedNodes.get(id);
                if (node != null && (!reachableOnly || node.isNearby())) {
                    nodes.add(node);
                }
            }
        }
        return new Info(capability, Collections.unmodifiableSet(nodes));
    }

    static synchronized void addDataListener(DataClient.OnDataChangedListener listener) {
        if (!sDataListeners.contains(listener)) {
            sDataListeners.add(listener);
        }
    }

    static synchronized boolean removeDataListener(DataClient.OnDataChangedListener listener) {
        return sDataListeners.remove(listener);
    }

    static synchronized void addMessageListener(MessageClient.OnMessageReceivedListener listener) {
        if (!sMessageListeners.contains(listener)) {
            sMessageListeners.add(listener);
        }
    }

    static synchronized boolean removeMessageListener(MessageClient.OnMessageReceivedListener listener) {
        return sMessageListeners.remove(listener);
    }

    static synchronized void addCapabilityListener(CapabilityClient.OnCapabilityChangedListener listener, String capability) {
        sCapabilityListeners.put(listener, capability);
    }

    static synchronized boolean removeCapabilityListener(CapabilityClient.OnCapabilityChangedListener listener) {
        return sCapabilityListeners.remove(listener) != null;
    }

    static synchronized void registerService(WearableListenerService service) {
        if (!sServices.contains(service)) {
            sServices.add(service);
        }
    }

    static synchronized void unregisterService(WearableListenerService service) {
        sServices.remove(service);
    }

    static DataItem putDataItem(PutDataRequest request) {
        StoredDataItem item = new StoredDataItem(
                Uri.parse("wear://" + LOCAL_NODE_ID + request.getPath()), new DataMap(request.getDataMap()));
        final List<DataClient.OnDataChangedListener> receivers = new ArrayList<>();
        synchronized (DataLayerStandIn.class) {
            sDataItems.put(request.getPath(), item);
            sPutHistory.add(item);
            receivers.addAll(sDataListeners);
            receivers.addAll(sServices);
        }
        final List<DataEvent> events = new ArrayList<>();
        // Every put raises a TYPE_CHANGED event, even when its map equals the one already stored
        // under that path; Play services calls onDataChanged only when the data actually changes.
        events.add(new Event(DataEvent.TYPE_CHANGED, item));
        post(() -> {
            for (DataClient.OnDataChangedListener receiver : receivers) {
                receiver.onDataChanged(new DataEventBuffer(events));
            }
        });
        return item;
    }

    /** Returns the request id, or null when the node is not connected. */
    static Integer sendMessage(String nodeId, String path, byte[] data) {
        final List<MessageClient.OnMessageReceivedListener> receivers = new ArrayList<>();
        final int requestId;
        synchronized (DataLayerStandIn.class) {
            if (!sConnectedNodes.containsKey(nodeId) && !LOCAL_NODE_ID.equals(nodeId)) {
                return null;
            }
            byte[] copy = data != null ? data.clone() : new byte[0];
            sSentMessages.add(new SentMessage(nodeId, path, copy));
            requestId = sNextRequestId++;
            receivers.addAll(sMessageListeners);
            receivers.addAll(sServices);
        }
        final MessageEvent event = new Message(path, data != null ? data.clone() : new byte[0], LOCAL_NODE_ID, requestId);
        post(() -> {
            for (MessageClient.OnMessageReceivedListener receiver : receivers) {
                receiver.onMessageReceived(event);
            }
        });
        return requestId;
    }

    private static void notifyCapability(String capability) {
        final CapabilityInfo info = getCapability(capability, false);
        final List<CapabilityClient.OnCapabilityChangedListener> receivers = new ArrayList<>();
        synchronized (DataLayerStandIn.class) {
            for (Map.Entry<CapabilityClient.OnCapabilityChangedListener, String> entry : sCapabilityListeners.entrySet()) {
                if (capability.equals(entry.getValue())) {
                    receivers.add(entry.getKey());
                }
            }
            receivers.addAll(sServices);
        }
        post(() -> {
            for (CapabilityClient.OnCapabilityChangedListener receiver : receivers) {
                receiver.onCapabilityChanged(info);
            }
        });
    }

    private static void post(Runnable runnable) {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper == null) {
            // Where there is no main looper, the callbacks run at once on the caller's thread,
            // before the put or send returns; Play services always delivers them later, off the
            // calling path.
            runnable.run();
        } else {
            new Handler(mainLooper).post(runnable);
        }
    }
}
