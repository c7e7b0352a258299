/*
 * Moves one kind of synced row between the content provider and the backend. On download,
 * writeItem(Gson, ...) ignores items of other kinds. It then deletes, updates or inserts the local
 * row, but leaves alone any row whose sync_changed_flag is set. On upload, syncItems sends each
 * loaded item as an entity.put call and clears its sync state once the call succeeds.
 */
package com.welmerel.bizcal.data.sync;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.welmerel.bizcal.backend.Backend;
import com.welmerel.bizcal.backend.model.Item;
import com.welmerel.bizcal.data.model.sync.SyncItem;
import com.welmerel.bizcal.util.Util;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;

public class WelmerelSimpleSync<T extends SyncItem<T>> extends AbstractSimpleSync<T> {

    public WelmerelSimpleSync(ContentResolver contentResolver, Uri uri, String kind, T entry, Class<T> entryClass) {
        super(contentResolver, uri, kind, entry, entryClass);
    }

    @Override
    protected Uri getUri(Uri uri) {
        // getUri adds this query parameter to every insert, update and delete here. The read in
        // writeItem uses getNoneUri instead.
        return uri.buildUpon().appendQueryParameter("caller_is_sync_adapter", "welmerel").build();
    }

    public void writeItem(T item) {
        Uri uri = this.uri.buildUpon().appendPath(item.getId()).build();
        Cursor c = mContentResolver.query(getNoneUri(uri), null, null, null, null);
        // An existing row is updated in place. A missing one is inserted at the collection URI,
        // not the item URI.
        if (c.moveToFirst()) {
            // Local changes that are not yet uploaded win over the server version
            boolean syncFlagSet = c.getInt(c.getColumnIndex("sync_changed_flag")) != 0;
            if (!syncFlagSet) {
                mContentResolver.update(getUri(uri), item.toValues(), null, null);
            }
        } else {
            mContentResolver.insert(getUri(this.uri), item.toValues());
        }
        c.close();
    }

    public void writeItem(Gson gson, Item item, String kind, String id) {
        if (kind.equals(this.kind)) {
            if (item.getDeleted()) {
                // A server-side deletion removes the local row only if it has no pending local
                // change.
                deleteItem(id);
            } else {
                T cloudItem = gson.fromJson(item.getObject(), cls);
                writeItem(cloudItem);
            }
        }
    }

    public void deleteItem(String id) {
        Uri uri = this.uri.buildUpon().appendPath(id).build();
        // The where clause keeps rows with unsent local edits, so a concurrent local change
        // survives a remote delete.
        mContentResolver.delete(getUri(uri), "sync_changed_flag = 0", null);
    }

    public void syncItems(Backend service, String gcmId) {
        List<T> items = this.items;
        for (T item : items) {
            try {
                Item backendItem = new Item();
                // Ids take the form kind|id, for example "kind_task|42", which syncDown splits
                // back apart.
                backendItem.setItemId(kind + "|" + item.getId());
                backendItem.setDeleted(item.isDeleted());
                // Deleted items are sent without an object payload.
                if (!backendItem.getDeleted()) {
                    String jsonObject = Util.getGson().toJson(item);
                    backendItem.setObject(jsonObject);
                }
                service.entity().put(backendItem).setGcmId(gcmId).execute();
                // Runs only after execute returns. On an IOException the item keeps its sync state
                // and is sent again on the next run. Other items still go through.
                clearItemSyncState(item.getId(), null, item.isDeleted());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
