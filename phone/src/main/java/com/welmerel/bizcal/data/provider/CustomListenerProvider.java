package com.welmerel.bizcal.data.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Holds no data: its uris only carry the app's own change notifications (a calendar, event,
 * Microsoft-synced event or birthday was written by the app, or an item got a new id), which
 * loaders and screens observe with ContentResolver.registerContentObserver. Every data call is
 * answered empty.
 */
public class CustomListenerProvider extends ContentProvider {

    /** The authority the build configuration names for this provider. */
    public static final String AUTHORITY = com.welmerel.bizcal.BuildConfig.BC2_CUSTOM_LISTENER_PROVIDER_AUTHORITY;

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static final Uri CALENDAR_URI = Uri.withAppendedPath(CONTENT_URI, "calendar");
    public static final Uri EVENT_URI = Uri.withAppendedPath(CONTENT_URI, "event");
    public static final Uri MS_EVENT_URI = Uri.withAppendedPath(CONTENT_URI, "ms_event");
    public static final Uri BIRTHDAY_URI = Uri.withAppendedPath(CONTENT_URI, "birthday");
    /** An item got a new id (e.g. after an insert); the old and new id follow as path segments. */
    public static final Uri ID_UPDATE_URI = Uri.withAppendedPath(CONTENT_URI, "id_update");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
