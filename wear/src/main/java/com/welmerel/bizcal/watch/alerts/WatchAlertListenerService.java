/*
 * Receives data item changes from the phone and turns each changed "/alert_items" item into watch
 * notifications. The data map holds a JSON array of minimal items under "Items", plus optional
 * per-item entries whose keys are a prefix followed by the item id. Linked contacts and their
 * images are collected into maps keyed by item id and passed, with the full item list, to
 * WatchNotificationUtil.postNotification. Images arrive as Assets and are decoded by
 * loadBitmapFromAsset.
 */
package com.welmerel.bizcal.watch.alerts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welmerel.bizcal.watch.model.MinimalBaseItem;
import com.welmerel.bizcal.watch.model.WatchLinkedContact;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;
import com.welmerel.bizcal.watch.util.WatchNotificationUtil;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class WatchAlertListenerService extends WearableListenerService {

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent dataEvent : dataEvents) {
            // Deletions and items on other paths are skipped, and each matching change posts its
            // own batch.
            if (dataEvent.getType() == DataEvent.TYPE_CHANGED) {
                DataItem item = dataEvent.getDataItem();
                if (item.getUri().getPath().equals("/alert_items")) {
                    DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
                    String json = dataMap.getString("Items");
                    MinimalBaseItem[] items = WatchModelUtil.getGson().fromJson(json, MinimalBaseItem[].class);
                    ArrayList<MinimalBaseItem> itemList = new ArrayList<>(Arrays.asList(items));

                    HashMap<String, WatchLinkedContact> linkedContactMap = new HashMap<>();
                    HashMap<String, Bitmap> imageMap = new HashMap<>();
                    for (MinimalBaseItem minimalBaseItem : itemList) {
                        // For item id "42" the keys are "LinkedContact42" and "Bitmap42". An image
                        // is looked up only when a contact exists for that item, and items without
                        // a contact still go to the notification list.
                        if (dataMap.containsKey("LinkedContact" + minimalBaseItem.getItemId())) {
                            json = dataMap.getString("LinkedContact" + minimalBaseItem.getItemId());
                            // Contacts are parsed with the simple Gson, while the item array uses
                            // the regular one.
                            WatchLinkedContact contact = WatchModelUtil.getSimpleGson().fromJson(json, WatchLinkedContact.class);
                            linkedContactMap.put(minimalBaseItem.getItemId(), contact);
                            if (dataMap.containsKey("Bitmap" + minimalBaseItem.getItemId())) {
                                Asset asset = dataMap.getAsset("Bitmap" + minimalBaseItem.getItemId());
                                if (asset != null) {
                                    Bitmap bitmap = loadBitmapFromAsset(asset);
                                    if (bitmap != null) {
                                        imageMap.put(minimalBaseItem.getItemId(), bitmap);
                                    }
                                }
                            }
                        }
                    }
                    WatchNotificationUtil.postNotification(itemList, linkedContactMap, imageMap, this);
                }
            }
        }
    }

    /**
     * Returns null on any failure to fetch the descriptor or to decode it, and the caller then
     * leaves that item out of the image map.
     */
    private Bitmap loadBitmapFromAsset(Asset asset) {
        // Convert asset into a file descriptor and block until it's ready
        InputStream assetInputStream;
        try {
            assetInputStream = Tasks.await(Wearable.getDataClient(this).getFdForAsset(asset)).getInputStream();
        } catch (Exception e) {
            // Any failure from the await, including interruption, counts as no image.
            return null;
        }

        // Decode the stream into a bitmap
        try (InputStream in = assetInputStream) {
            // The try-with-resources closes the stream whether or not decoding succeeds.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
