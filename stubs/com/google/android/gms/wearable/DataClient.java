/*
 * Stand-in for play-services-wearable (Google Play services Wear OS data layer), which needs Google
 * Play services and a paired device. Only the members the project calls. Delivery and records are
 * kept by DataLayerStandIn: messages and data items go to the listeners registered in this process.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** Puts data items and delivers their changes. */
public class DataClient {

    public interface OnDataChangedListener {
        void onDataChanged(DataEventBuffer dataEventBuffer);
    }

    /** The stream of an asset's content. */
    public abstract static class GetFdForAssetResponse {
        public abstract InputStream getInputStream();
    }

    DataClient() {
    }

    public Task<Void> addListener(OnDataChangedListener listener) {
        DataLayerStandIn.addDataListener(listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnDataChangedListener listener) {
        return Tasks.forResult(DataLayerStandIn.removeDataListener(listener));
    }

    public Task<DataItem> putDataItem(PutDataRequest request) {
        return Tasks.forResult(DataLayerStandIn.putDataItem(request));
    }

    public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) {
        if (asset == null) {
            return Tasks.forException(new IllegalArgumentException("asset is null"));
        }
        final byte[] data = asset.getData();
        return Tasks.forResult(new GetFdForAssetResponse() {
            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(data);
            }
        });
    }
}
