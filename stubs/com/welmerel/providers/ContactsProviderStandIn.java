/*
 * Stand-in for the device's Contacts Provider (authority com.android.contacts): the data rows of contacts with
 * the columns of their raw contact and contact joined in, as the provider's data view has them, in an in-memory SQLite
 * table. Queries of data, of email addresses (all, or those whose name or address starts with a filter), of contacts
 * (one row per contact), of one contact and of its entity directory, and of contact groups with their member counts run
 * as real SQL with the caller's projection, selection and sort order.
 */
package com.welmerel.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;

import java.util.List;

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
        db.execSQL("CREATE VIEW emails AS SELECT *, display_name AS data4, 0 AS times_contacted FROM data WHERE mimetype = '" + Email.CONTENT_ITEM_TYPE + "'");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title)");
        db.execSQL("CREATE VIEW groups_summary AS SELECT _id, title, (SELECT COUNT(DISTINCT contact_id) FROM data WHERE mimetype = '"
                + GroupMembership.CONTENT_ITEM_TYPE + "' AND data1 = groups._id) AS summ_count FROM groups");
        // a contact's entity directory (Contacts.Entity): one row per data row, _id the contact's, data_id the row's
        db.execSQL("CREATE VIEW entities AS SELECT contact_id AS _id, _id AS data_id, contact_id, raw_contact_id, display_name, "
                + "lookup, photo_thumb_uri, photo_uri, sourceid, account_type, account_name, mimetype, data1, data2, data3 FROM data");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String path = segments.isEmpty() ? "" : segments.get(0);
        String table = "data".equals(path) ? "data" : "contacts".equals(path) ? "contacts" : "groups_summary".equals(path) ? "groups_summary" : null;
        if (table == null) throw new IllegalArgumentException("Unknown contacts uri " + uri);
        if ("data".equals(path) && segments.size() > 1 && "emails".equals(segments.get(1))) {
            table = "emails";
            if (segments.size() > 3 && "filter".equals(segments.get(2))) {
                String typed = segments.get(3) + "%";
                selection = DatabaseUtils.concatenateWhere(selection, "display_name LIKE ? OR data1 LIKE ?");
                selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{typed, typed});
            }
        }
        // one contact (contacts/<id>, contacts/lookup/<key>/<id>) or its entity directory (.../entity)
        boolean entity = ContactsContract.Contacts.Entity.CONTENT_DIRECTORY.equals(uri.getLastPathSegment());
        String id = segments.size() > 1 ? segments.get(segments.size() - (entity ? 2 : 1)) : "";
        if ("contacts".equals(table) && id.matches("\\d+")) {
            table = entity ? "entities" : "contacts";
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{id});
        }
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

    /** Adds an email address of a contact (a new contact for a new id) in a device account. */
    public void addContactEmail(long contactId, String name, String email) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.CONTACT_ID, contactId);
        v.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
        v.put(ContactsContract.Data.DISPLAY_NAME, name);
        v.put(ContactsContract.Data.LOOKUP_KEY, "lookup-" + contactId);
        v.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
        v.put(Email.ADDRESS, email);
        db.insertOrThrow("data", null, v);
    }

    /** Adds a contact group with the given contacts as its members and returns its id. */
    public long addGroup(String title, long... memberContactIds) {
        ContentValues group = new ContentValues();
        group.put(ContactsContract.Groups.TITLE, title);
        long groupId = db.insertOrThrow("groups", null, group);
        for (long contactId : memberContactIds) {
            ContentValues v = new ContentValues();
            v.put(ContactsContract.Data.CONTACT_ID, contactId);
            v.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
            v.put(ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
            v.put(GroupMembership.GROUP_ROW_ID, String.valueOf(groupId)); // data columns hold text, as the device provider's do
            db.insertOrThrow("data", null, v);
        }
        return groupId;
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
