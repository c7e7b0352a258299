package com.welmerel.bizcal.sync;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;


import com.welmerel.providers.CalendarProviderStandIn;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Calendar Provider stand-in with what a sync adapter relies on besides the tables: the rules of the device's
 * provider for the two kinds of callers (an app's insert or update of an event marks it dirty, an app's delete only
 * marks it deleted and dirty, the sync adapter's writes do neither and its deletes remove the row), the sync adapter
 * seeing deleted events, and the per-account sync state table (CalendarContract.SyncState).
 */
public class SyncCalendarProvider extends CalendarProviderStandIn {

    public static SyncCalendarProvider register() {
        return Robolectric.setupContentProvider(SyncCalendarProvider.class, AUTHORITY);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        super.onCreate();
        try {
            Field f = CalendarProviderStandIn.class.getDeclaredField("db");
            f.setAccessible(true);
            db = (SQLiteDatabase) f.get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        typeColumns();
        db.execSQL("CREATE TABLE _sync_state (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name, account_type, data)");
        // the sync adapter's view of the events: the same columns, deleted rows included
        String sql;
        try (Cursor c = db.rawQuery("SELECT sql FROM sqlite_master WHERE name = 'view_events'", null)) {
            c.moveToFirst();
            sql = c.getString(0);
        }
        db.execSQL(sql.replace("VIEW view_events", "VIEW sync_view_events").replace(" WHERE Events.deleted = 0", ""));
        return true;
    }

    private static final Set<String> TEXT_COLUMNS = new HashSet<>(Arrays.asList(
            "_sync_id", "title", "description", "eventLocation", "duration", "eventTimezone", "eventEndTimezone", "rrule",
            "rdate", "exrule", "exdate", "original_sync_id", "organizer", "customAppPackage", "customAppUri", "uid2445",
            "mutators", "eventColor_index", "account_name", "account_type", "name", "calendar_displayName",
            "calendar_color_index", "calendar_location", "calendar_timezone", "ownerAccount", "allowedReminders",
            "allowedAvailability", "allowedAttendeeTypes", "attendeeName", "attendeeEmail", "attendeeIdentity",
            "attendeeIdNamespace", "value", "data", "color_index"));

    /**
     * The device's provider declares its columns (INTEGER, TEXT), so a selection argument (always a string) matches an
     * integer column; the stand-in's columns have no type. The empty tables are made again with the types, the views
     * over them as they were.
     */
    private void typeColumns() {
        List<String[]> views = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name, sql FROM sqlite_master WHERE type = 'view'", null)) {
            while (c.moveToNext()) views.add(new String[]{c.getString(0), c.getString(1)});
        }
        for (String[] v : views) db.execSQL("DROP VIEW " + v[0]);
        for (String table : new String[]{"Calendars", "Events", "Reminders", "Attendees", "Colors", "ExtendedProperties"}) {
            StringBuilder cols = new StringBuilder();
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (c.moveToNext()) {
                    String name = c.getString(1);
                    String dflt = c.isNull(4) ? null : c.getString(4);
                    if (cols.length() > 0) cols.append(", ");
                    if (name.equals("_id")) {
                        cols.append("_id INTEGER PRIMARY KEY AUTOINCREMENT");
                        continue;
                    }
                    cols.append(name).append(TEXT_COLUMNS.contains(name) || name.startsWith("cal_sync") || name.startsWith("sync_data")
                            ? " TEXT" : " INTEGER");
                    if (dflt != null) cols.append(" DEFAULT ").append(dflt);
                }
            }
            db.execSQL("DROP TABLE " + table);
            db.execSQL("CREATE TABLE " + table + " (" + cols + ")");
        }
        for (String[] v : views) db.execSQL(v[1]);
    }

    /** The database, for checks of what the sync wrote. */
    public SQLiteDatabase database() {
        return db;
    }

    static boolean isSyncAdapter(Uri uri) {
        return "true".equals(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER));
    }

    private static String first(Uri uri) {
        List<String> s = uri.getPathSegments();
        return s.isEmpty() ? "" : s.get(0);
    }

    private static boolean isEvents(Uri uri) {
        return "events".equals(first(uri));
    }

    private static String byId(Uri uri, String selection) {
        String id = "_id = " + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? id : id + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if ("syncstate".equals(first(uri))) {
            return db.query("_sync_state", projection, selection, selectionArgs, null, null, sortOrder);
        }
        if (isEvents(uri) && isSyncAdapter(uri)) {
            String sel = uri.getPathSegments().size() > 1 ? byId(uri, selection) : selection;
            return db.query("sync_view_events", projection, sel, selectionArgs, null, null, sortOrder);
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if ("syncstate".equals(first(uri))) {
            long id = db.insertOrThrow("_sync_state", null, values);
            return ContentUris.withAppendedId(CalendarContract.SyncState.CONTENT_URI, id);
        }
        ContentValues v = new ContentValues(values);
        if (isEvents(uri) && !isSyncAdapter(uri)) v.put(CalendarContract.Events.DIRTY, 1);
        return super.insert(uri, v);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if ("syncstate".equals(first(uri))) {
            return db.update("_sync_state", values, selection, selectionArgs);
        }
        ContentValues v = new ContentValues(values);
        if (isEvents(uri) && !isSyncAdapter(uri)) v.put(CalendarContract.Events.DIRTY, 1);
        return super.update(uri, v, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if ("syncstate".equals(first(uri))) {
            return db.delete("_sync_state", selection, selectionArgs);
        }
        if (isEvents(uri) && !isSyncAdapter(uri)) {
            ContentValues v = new ContentValues();
            v.put(CalendarContract.Events.DELETED, 1);
            v.put(CalendarContract.Events.DIRTY, 1);
            return super.update(uri, v, selection, selectionArgs);
        }
        if (isEvents(uri) && uri.getPathSegments().size() == 1) {
            // the device's provider picks the rows through its events view (calendar columns such as account_name
            // may be named), then removes them with their reminders and attendees
            List<String> ids = new ArrayList<>();
            try (Cursor c = db.query("sync_view_events", new String[]{"_id"}, selection, selectionArgs, null, null, null)) {
                while (c.moveToNext()) ids.add(c.getString(0));
            }
            int n = 0;
            for (String id : ids) {
                db.delete("Reminders", "event_id = ?", new String[]{id});
                db.delete("Attendees", "event_id = ?", new String[]{id});
                n += db.delete("Events", "_id = ?", new String[]{id});
            }
            if (n > 0) getContext().getContentResolver().notifyChange(CalendarContract.CONTENT_URI, null);
            return n;
        }
        return super.delete(uri, selection, selectionArgs);
    }
}
