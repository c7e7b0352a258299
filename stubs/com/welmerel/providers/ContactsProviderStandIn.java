/*
 * Stand-in for the device's Contacts Provider (authority com.android.contacts): the data rows of contacts with
 * the columns of their raw contact and contact joined in, as the provider's data view has them, in an in-memory SQLite
 * table. Queries of data and of contacts (one row per contact) run as real SQL with the caller's projection,
 * selection and sort order.
 */
package com.welmerel.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;

public class ContactsProviderStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, raw_contact_id INTEGER, "
                + "display_name, lookup, photo_thumb_uri, photo_uri, sourceid, account_type, account_name, mimetype, "
                + "data1, data2, data3)");
        db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, display_name, lookup, photo_thumb_uri, photo_uri "
                + "FROM data GROUP BY contact_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        String table = "data".equals(path) ? "data" : "contacts".equals(path) ? "contacts" : null;
        if (table == null) throw new IllegalArgumentException("Unknown contacts uri " + uri);
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Adds a contact with one event (birthday, anniversary ...) in a device account and returns its contact id. */
    public long addContactEvent(long contactId, String name, String startDate, int eventType) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.CONTACT_ID, contactId);
        v.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
        v.put(ContactsContract.Data.DISPLAY_NAME, name);
        v.put(ContactsContract.Data.LOOKUP_KEY, "lookup-" + contactId);
        v.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.example.contacts");
        v.put(ContactsContract.RawContacts.ACCOUNT_NAME, "me@example.com");
        v.put(ContactsContract.RawContacts.SOURCE_ID, "source-" + contactId);
        v.put(ContactsContract.Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        v.put(Event.START_DATE, startDate);
        v.put(Event.TYPE, eventType);
        db.insertOrThrow("data", null, v);
        return contactId;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only stand-in");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only stand-in");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only stand-in");
    }
}
