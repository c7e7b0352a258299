/*
 * Stand-in for the device's Calendar Provider with its calendar_alerts table (the reminder tests register it in
 * place of CalendarProviderStandIn): like the provider's alarm scheduler, every reminder of a non-recurring event gets
 * a scheduled alert row (alarmTime = begin - minutes) the first time the alerts are read; rows read the event's and
 * calendar's columns as the provider's alerts view does.
 */
package com.welmerel.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.CalendarAlerts;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class CalendarAlertsStandIn extends CalendarProviderStandIn {
    private static final List<String> OWN = Arrays.asList(CalendarAlerts._ID, CalendarAlerts.EVENT_ID, CalendarAlerts.BEGIN,
            CalendarAlerts.END, CalendarAlerts.ALARM_TIME, CalendarAlerts.CREATION_TIME, CalendarAlerts.RECEIVED_TIME,
            CalendarAlerts.NOTIFY_TIME, CalendarAlerts.STATE, CalendarAlerts.MINUTES);

    private SQLiteDatabase alerts;

    @Override
    public boolean onCreate() {
        alerts = SQLiteDatabase.create(null);
        alerts.execSQL("CREATE TABLE CalendarAlerts (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, begin INTEGER, "
                + "end INTEGER, alarmTime INTEGER, creationTime INTEGER, receivedTime INTEGER, notifyTime INTEGER, "
                + "state INTEGER, minutes INTEGER)");
        return super.onCreate();
    }

    private static boolean isAlerts(Uri uri) {
        return AUTHORITY.equals(uri.getAuthority()) && "calendar_alerts".equals(uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0));
    }

    private static String byId(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) return selection;
        String id = "_id = " + Long.parseLong(uri.getLastPathSegment());
        return TextUtils.isEmpty(selection) ? id : id + " AND (" + selection + ")";
    }

    /** Scheduled rows for the reminders that have none yet. */
    private void scheduleReminders() {
        try (Cursor r = super.query(CalendarContract.Reminders.CONTENT_URI, new String[]{"event_id", "minutes"}, null, null, null)) {
            while (r.moveToNext()) {
                long eventId = r.getLong(0);
                long minutes = r.getLong(1);
                try (Cursor e = super.query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId),
                        new String[]{"dtstart", "dtend", "rrule"}, null, null, null)) {
                    if (!e.moveToFirst() || !TextUtils.isEmpty(e.getString(2))) continue;
                    long begin = e.getLong(0);
                    long alarmTime = begin - minutes * 60_000L;
                    String[] args = {String.valueOf(eventId), String.valueOf(begin), String.valueOf(minutes)};
                    try (Cursor known = alerts.query("CalendarAlerts", new String[]{"_id"}, "event_id = ? AND begin = ? AND minutes = ?", args, null, null, null)) {
                        if (known.getCount() > 0) continue;
                    }
                    ContentValues v = new ContentValues();
                    v.put("event_id", eventId);
                    v.put("begin", begin);
                    v.put("end", e.getLong(1));
                    v.put("alarmTime", alarmTime);
                    v.put("creationTime", System.currentTimeMillis());
                    v.put("receivedTime", 0);
                    v.put("notifyTime", 0);
                    v.put("state", CalendarAlerts.STATE_SCHEDULED);
                    v.put("minutes", minutes);
                    alerts.insert("CalendarAlerts", null, v);
                }
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!isAlerts(uri)) return super.query(uri, projection, selection, selectionArgs, sortOrder);
        scheduleReminders();
        MatrixCursor out = new MatrixCursor(projection);
        try (Cursor a = alerts.query("CalendarAlerts", null, byId(uri, selection), selectionArgs, null, null, sortOrder)) {
            while (a.moveToNext()) {
                Object[] row = new Object[projection.length];
                long eventId = a.getLong(a.getColumnIndexOrThrow("event_id"));
                try (Cursor e = super.query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), null, null, null, null)) {
                    boolean hasEvent = e.moveToFirst();
                    for (int i = 0; i < projection.length; i++) {
                        Cursor from = OWN.contains(projection[i]) ? a : hasEvent ? e : null;
                        int col = from == null ? -1 : from.getColumnIndex(projection[i]);
                        row[i] = col < 0 || from.isNull(col) ? null
                                : from.getType(col) == Cursor.FIELD_TYPE_INTEGER ? (Object) from.getLong(col) : from.getString(col);
                    }
                }
                out.addRow(row);
            }
        }
        out.setNotificationUri(getContext().getContentResolver(), uri);
        return out;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!isAlerts(uri)) return super.insert(uri, values);
        ContentValues v = new ContentValues();
        for (String key : values.keySet()) if (OWN.contains(key)) v.put(key, values.getAsString(key));
        long id = alerts.insertOrThrow("CalendarAlerts", null, v);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(CalendarAlerts.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!isAlerts(uri)) return super.update(uri, values, selection, selectionArgs);
        ContentValues v = new ContentValues();
        for (String key : values.keySet()) if (OWN.contains(key)) v.put(key, values.getAsString(key));
        return v.size() == 0 ? 0 : alerts.update("CalendarAlerts", v, byId(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (!isAlerts(uri)) return super.delete(uri, selection, selectionArgs);
        return alerts.delete("CalendarAlerts", byId(uri, selection), selectionArgs);
    }

    /** The state of the alert rows of an event, by alarm time. */
    public int[] alertStates(long eventId) {
        try (Cursor c = alerts.query("CalendarAlerts", new String[]{"state"}, "event_id = ?", new String[]{String.valueOf(eventId)},
                null, null, "alarmTime ASC")) {
            int[] states = new int[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) states[i] = c.getInt(0);
            return states;
        }
    }
}
