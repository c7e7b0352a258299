package com.welmerel.bizcal.data.sync;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.welmerel.bizcal.data.model.sync.SyncItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The sync of one table of the tasks provider (accounts, task lists, tasks, reminders) with a
 * server: {@link #getItems} collects the rows with local changes (sync_changed_flag or
 * sync_deleted_flag set), the subclass sends them, and {@link #clearItemSyncState} marks a row as
 * sent. Reads go through {@link #getNoneUri} (every row); writes through the subclass's
 * {@link #getUri}, which names the calling sync adapter so the provider does not flag them as
 * local changes again.
 */
public abstract class AbstractSimpleSync<T extends SyncItem<T>> {

    protected static final String SYNC_CHANGED_FLAG = "sync_changed_flag";
    protected static final String SYNC_DELETED_FLAG = "sync_deleted_flag";
    protected static final String SYNC_EXTERNAL_ID = "sync_external_id";

    protected final ContentResolver mContentResolver;
    protected final Uri uri;
    protected final String kind;
    protected final T entry;
    protected final Class<T> cls;
    protected List<T> items = new ArrayList<>();

    protected AbstractSimpleSync(ContentResolver contentResolver, Uri uri, String kind, T entry, Class<T> entryClass) {
        this.mContentResolver = contentResolver;
        this.uri = uri;
        this.kind = kind;
        this.entry = entry;
        this.cls = entryClass;
    }

    /** {@code uri} as written by this sync adapter. */
    protected abstract Uri getUri(Uri uri);

    /** {@code uri} for reading every row, whatever its sync state. */
    public static Uri getNoneUri(Uri uri) {
        return uri.buildUpon().appendQueryParameter("caller_is_sync_adapter", "none").build();
    }

    public String getKind() {
        return kind;
    }

    /**
     * Loads the rows with local changes (of the account {@code accountName}, or of every account
     * when it is null) into {@link #items} and returns them.
     */
    public List<T> getItems(Context context, String accountName) {
        List<T> result = new ArrayList<>();
        StringBuilder selection = new StringBuilder("(").append(SYNC_CHANGED_FLAG).append(" != 0 OR ")
                .append(SYNC_DELETED_FLAG).append(" != 0");
        if (isTaskOrReminderTable()) {
            // Deleting a list marks its tasks through the list's flag.
            selection.append(" OR tasklist_sync_deleted_flag != 0");
        }
        selection.append(")");
        String[] args = null;
        if (accountName != null) {
            selection.append(" AND ").append(isAccountTable() ? "account_name" : "tasklist_account_name").append(" = ?");
            args = new String[]{accountName};
        }
        Cursor cursor = mContentResolver.query(getNoneUri(uri), null, selection.toString(), args, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    T item = entry.newInstance();
                    result.add(item.fromCursor(cursor, context));
                }
            } finally {
                cursor.close();
            }
        }
        items = result;
        return result;
    }

    /**
     * Marks the row {@code id} as sent: a deleted row is removed for good, any other gets its
     * change flag cleared and, when given, the server's id.
     */
    protected void clearItemSyncState(String id, String externalId, boolean deleted) {
        Uri itemUri = getUri(uri.buildUpon().appendPath(id).build());
        if (deleted) {
            mContentResolver.delete(itemUri, null, null);
        } else {
            ContentValues values = new ContentValues();
            values.put(SYNC_CHANGED_FLAG, 0);
            if (externalId != null) {
                values.put(SYNC_EXTERNAL_ID, externalId);
            }
            mContentResolver.update(itemUri, values, null, null);
        }
    }

    protected boolean isAccountTable() {
        return "accounts".equals(uri.getLastPathSegment());
    }

    protected boolean isTasklistTable() {
        return "tasklists".equals(uri.getLastPathSegment());
    }

    protected boolean isTaskOrReminderTable() {
        String table = uri.getLastPathSegment();
        return "tasks".equals(table) || "reminders".equals(table);
    }
}
