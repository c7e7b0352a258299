/*
 * Stand-in for the device's Calendar Provider (authority com.android.calendar): calendars, events, reminders,
 * attendees, colors and extended properties in an in-memory SQLite database, with the instance views
 * (instances/when, instances/whenbyday, instances/search) expanded from the events on each query, recurring events
 * through calendarcommon2's RecurrenceProcessor. Queries run as real SQL with the caller's projection, selection,
 * selection args and sort order over views that join each row with its calendar, as the provider's own views do.
 */
package com.welmerel.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.Time;

import com.android.calendarcommon2.RecurrenceProcessor;
import com.android.calendarcommon2.RecurrenceSet;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarProviderStandIn extends ContentProvider {

    public static final String AUTHORITY = CalendarContract.AUTHORITY;

    private static final String[] CALENDAR_COLUMNS = {
            "account_name", "account_type", "_sync_id", "dirty", "mutators", "name", "calendar_displayName",
            "calendar_color", "calendar_color_index", "calendar_access_level", "visible", "sync_events",
            "calendar_location", "calendar_timezone", "ownerAccount", "isPrimary", "canOrganizerRespond",
            "canModifyTimeZone", "canPartiallyUpdate", "maxReminders", "allowedReminders", "allowedAvailability",
            "allowedAttendeeTypes", "deleted", "cal_sync1", "cal_sync2", "cal_sync3", "cal_sync4", "cal_sync5",
            "cal_sync6", "cal_sync7", "cal_sync8", "cal_sync9", "cal_sync10"};

    private static final String[] EVENT_COLUMNS = {
            "_sync_id", "dirty", "mutators", "lastSynced", "calendar_id", "title", "description", "eventLocation",
            "eventColor", "eventColor_index", "eventStatus", "selfAttendeeStatus", "dtstart", "dtend", "duration",
            "eventTimezone", "eventEndTimezone", "allDay", "accessLevel", "availability", "hasAlarm",
            "hasExtendedProperties", "rrule", "rdate", "exrule", "exdate", "original_id", "original_sync_id",
            "originalInstanceTime", "originalAllDay", "lastDate", "hasAttendeeData", "guestsCanModify",
            "guestsCanInviteOthers", "guestsCanSeeGuests", "organizer", "isOrganizer", "customAppPackage",
            "customAppUri", "uid2445", "deleted", "sync_data1", "sync_data2", "sync_data3", "sync_data4",
            "sync_data5", "sync_data6", "sync_data7", "sync_data8", "sync_data9", "sync_data10"};

    /** Calendar columns the event views carry (the calendar's _sync_id stays the event's). */
    private static final String[] CALENDAR_VIEW_COLUMNS = {
            "account_name", "account_type", "calendar_displayName", "calendar_color", "calendar_color_index",
            "calendar_access_level", "visible", "sync_events", "calendar_timezone", "ownerAccount", "isPrimary",
            "canOrganizerRespond", "canModifyTimeZone", "canPartiallyUpdate", "maxReminders", "allowedReminders",
            "allowedAvailability", "allowedAttendeeTypes", "cal_sync1", "cal_sync2", "cal_sync3", "cal_sync4",
            "cal_sync5", "cal_sync6", "cal_sync7", "cal_sync8", "cal_sync9", "cal_sync10"};

    private static final int CALENDARS = 1, CALENDAR_ID = 2, EVENTS = 3, EVENT_ID = 4, INSTANCES_WHEN = 5,
            INSTANCES_WHENBYDAY = 6, INSTANCES_SEARCH = 7, REMINDERS = 8, REMINDER_ID = 9, ATTENDEES = 10,
            ATTENDEE_ID = 11, COLORS = 12, EXTENDED = 13, EXTENDED_ID = 14, EVENT_DAYS = 15;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "calendars", CALENDARS);
        MATCHER.addURI(AUTHORITY, "calendars/#", CALENDAR_ID);
        MATCHER.addURI(AUTHORITY, "events", EVENTS);
        MATCHER.addURI(AUTHORITY, "events/#", EVENT_ID);
        MATCHER.addURI(AUTHORITY, "instances/when/*/*", INSTANCES_WHEN);
        MATCHER.addURI(AUTHORITY, "instances/whenbyday/*/*", INSTANCES_WHENBYDAY);
        MATCHER.addURI(AUTHORITY, "instances/search/*/*/*", INSTANCES_SEARCH);
        MATCHER.addURI(AUTHORITY, "instances/searchbyday/*/*/*", INSTANCES_SEARCH);
        MATCHER.addURI(AUTHORITY, "instances/groupbyday/*/*", EVENT_DAYS);
        MATCHER.addURI(AUTHORITY, "reminders", REMINDERS);
        MATCHER.addURI(AUTHORITY, "reminders/#", REMINDER_ID);
        MATCHER.addURI(AUTHORITY, "attendees", ATTENDEES);
        MATCHER.addURI(AUTHORITY, "attendees/#", ATTENDEE_ID);
        MATCHER.addURI(AUTHORITY, "colors", COLORS);
        MATCHER.addURI(AUTHORITY, "extendedproperties", EXTENDED);
        MATCHER.addURI(AUTHORITY, "extendedproperties/#", EXTENDED_ID);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns(CALENDAR_COLUMNS) + ")");
        db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns(EVENT_COLUMNS) + ")");
        db.execSQL("CREATE TABLE Instances (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, begin INTEGER, "
                + "end INTEGER, startDay INTEGER, endDay INTEGER, startMinute INTEGER, endMinute INTEGER)");
        db.execSQL("CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER, "
                + "method INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE Attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, attendeeName, "
                + "attendeeEmail, attendeeStatus INTEGER, attendeeRelationship INTEGER, attendeeType INTEGER, "
                + "attendeeIdentity, attendeeIdNamespace)");
        db.execSQL("CREATE TABLE Colors (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name, account_type, data, "
                + "color_type INTEGER, color_index, color INTEGER)");
        db.execSQL("CREATE TABLE ExtendedProperties (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, name, value)");

        StringBuilder calendarView = new StringBuilder();
        for (String c : CALENDAR_VIEW_COLUMNS) calendarView.append(", Calendars.").append(c).append(" AS ").append(c);
        StringBuilder eventView = new StringBuilder();
        for (String c : EVENT_COLUMNS) eventView.append(", Events.").append(c).append(" AS ").append(c);
        String displayColor = ", COALESCE(Events.eventColor, Calendars.calendar_color) AS displayColor";
        db.execSQL("CREATE VIEW view_events AS SELECT Events._id AS _id" + eventView + calendarView + displayColor
                + " FROM Events JOIN Calendars ON Events.calendar_id = Calendars._id WHERE Events.deleted = 0");
        db.execSQL("CREATE VIEW view_instances AS SELECT Instances._id AS _id, Instances.event_id AS event_id, "
                + "Instances.begin AS begin, Instances.end AS end, Instances.startDay AS startDay, "
                + "Instances.endDay AS endDay, Instances.startMinute AS startMinute, Instances.endMinute AS endMinute"
                + eventView + calendarView + displayColor
                + " FROM Instances JOIN Events ON Instances.event_id = Events._id "
                + "JOIN Calendars ON Events.calendar_id = Calendars._id WHERE Events.deleted = 0");
        return true;
    }

    private static String columns(String[] names) {
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(n);
            if (n.equals("deleted") || n.equals("dirty")) sb.append(" INTEGER DEFAULT 0");
            else if (n.equals("visible") || n.equals("sync_events")) sb.append(" INTEGER DEFAULT 1");
            // as the provider declares it: a selection's text argument ("access level >= ?") is compared as a number
            else if (n.equals("calendar_access_level")) sb.append(" INTEGER");
        }
        return sb.toString();
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // One query at a time: the instance queries expand into one shared Instances table, so two running together
        // (the app's loaders) read each other's rows twice or after the other's delete.
        int match = MATCHER.match(uri);
        String table;
        switch (match) {
            case CALENDARS: table = "Calendars"; break;
            case CALENDAR_ID: table = "Calendars"; selection = byId(uri, selection); selectionArgs = withId(uri, selectionArgs); break;
            case EVENTS: table = "view_events"; break;
            case EVENT_ID: table = "view_events"; selection = byId(uri, selection); selectionArgs = withId(uri, selectionArgs); break;
            case REMINDERS: table = "Reminders"; break;
            case ATTENDEES: table = "Attendees"; break;
            case COLORS: table = "Colors"; break;
            case EXTENDED: table = "ExtendedProperties"; break;
            case INSTANCES_WHEN:
            case INSTANCES_WHENBYDAY:
            case INSTANCES_SEARCH: {
                List<String> segments = uri.getPathSegments();
                boolean byDay = match == INSTANCES_WHENBYDAY || "searchbyday".equals(segments.get(1));
                long a = Long.parseLong(segments.get(2));
                long b = Long.parseLong(segments.get(3));
                long begin = byDay ? julianDayStartMillis((int) a) : a;
                long end = byDay ? julianDayStartMillis((int) b + 1) : b;
                expandInstances(begin, end);
                table = "view_instances";
                // The by-day views hold the instances that touch the day range, the others those that overlap [begin, end).
                String range = byDay ? "startDay <= " + b + " AND endDay >= " + a : "begin < " + end + " AND end > " + begin;
                if (match == INSTANCES_SEARCH) {
                    String text = "%" + segments.get(4) + "%";
                    range += " AND (title LIKE ? OR description LIKE ? OR eventLocation LIKE ?)";
                    String[] args = new String[(selectionArgs == null ? 0 : selectionArgs.length) + 3];
                    args[0] = args[1] = args[2] = text;
                    if (selectionArgs != null) System.arraycopy(selectionArgs, 0, args, 3, selectionArgs.length);
                    selectionArgs = args;
                }
                selection = TextUtils.isEmpty(selection) ? range : range + " AND (" + selection + ")";
                if (sortOrder == null) sortOrder = "begin ASC";
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown calendar uri " + uri);
        }
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.getCount(); // read now, while no other expansion can change the table
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** Fills Instances with the occurrences of every event that overlap [begin, end). */
    private void expandInstances(long begin, long end) {
        db.delete("Instances", null, null);
        try (Cursor c = db.query("Events", new String[]{"_id", "dtstart", "dtend", "duration", "allDay", "rrule",
                "rdate", "exrule", "exdate", "eventTimezone"}, "deleted = 0 AND dtstart IS NOT NULL", null, null, null, null)) {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                long start = c.getLong(1);
                boolean allDay = c.getInt(4) != 0;
                String rrule = c.getString(5);
                String rdate = c.getString(6);
                long length = c.isNull(2) ? durationMillis(c.getString(3)) : c.getLong(2) - start;
                ZoneId zone = allDay ? ZoneOffset.UTC : ZoneId.systemDefault();
                if (TextUtils.isEmpty(rrule) && TextUtils.isEmpty(rdate)) {
                    addInstance(id, start, start + length, allDay, zone, begin, end);
                    continue;
                }
                Time time = new Time(allDay ? Time.TIMEZONE_UTC : (c.isNull(9) ? zone.getId() : c.getString(9)));
                time.set(start);
                RecurrenceSet set = new RecurrenceSet(rrule, rdate, c.getString(7), c.getString(8));
                for (long s : new RecurrenceProcessor().expand(time, set, begin - length, end)) {
                    addInstance(id, s, s + length, allDay, zone, begin, end);
                }
            }
        }
    }

    private void addInstance(long eventId, long start, long stop, boolean allDay, ZoneId zone, long begin, long end) {
        if (start >= end || (stop <= begin && !(stop == start && start >= begin))) return;
        ZonedDateTime s = Instant.ofEpochMilli(start).atZone(allDay ? ZoneOffset.UTC : zone);
        // An instance ending exactly at midnight belongs to the day before (as the provider counts endDay).
        ZonedDateTime e = Instant.ofEpochMilli(Math.max(start, stop - (stop > start ? 1 : 0))).atZone(allDay ? ZoneOffset.UTC : zone);
        ContentValues v = new ContentValues();
        v.put("event_id", eventId);
        v.put("begin", start);
        v.put("end", stop);
        v.put("startDay", julianDay(s.toLocalDate()));
        v.put("endDay", julianDay(e.toLocalDate()));
        v.put("startMinute", s.getHour() * 60 + s.getMinute());
        ZonedDateTime stopTime = Instant.ofEpochMilli(stop).atZone(allDay ? ZoneOffset.UTC : zone);
        v.put("endMinute", stopTime.toLocalDate().isAfter(e.toLocalDate()) ? 24 * 60 : stopTime.getHour() * 60 + stopTime.getMinute());
        db.insert("Instances", null, v);
    }

    private static int julianDay(LocalDate date) {
        return (int) (date.toEpochDay() + 2440588);
    }

    private static long julianDayStartMillis(int julianDay) {
        return LocalDate.ofEpochDay(julianDay - 2440588L).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static final Pattern DURATION = Pattern.compile("([+-])?P(?:(\\d+)W)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?(?:(\\d+)S)?");

    /** RFC 5545 duration (P1D, PT1H30M, P3600S ...) in millis; 0 when absent or unreadable. */
    static long durationMillis(String duration) {
        if (duration == null) return 0;
        Matcher m = DURATION.matcher(duration.trim());
        if (!m.matches()) return 0;
        long seconds = num(m.group(2)) * 7 * 86400 + num(m.group(3)) * 86400 + num(m.group(4)) * 3600
                + num(m.group(5)) * 60 + num(m.group(6)) + num(m.group(7));
        return ("-".equals(m.group(1)) ? -seconds : seconds) * 1000;
    }

    private static long num(String s) {
        return s == null ? 0 : Long.parseLong(s);
    }

    private static String byId(Uri uri, String selection) {
        return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] withId(Uri uri, String[] args) {
        String[] out = new String[(args == null ? 0 : args.length) + 1];
        out[0] = uri.getLastPathSegment();
        if (args != null) System.arraycopy(args, 0, out, 1, args.length);
        return out;
    }

    private static String tableFor(int match) {
        switch (match) {
            case CALENDARS: case CALENDAR_ID: return "Calendars";
            case EVENTS: case EVENT_ID: return "Events";
            case REMINDERS: case REMINDER_ID: return "Reminders";
            case ATTENDEES: case ATTENDEE_ID: return "Attendees";
            case COLORS: return "Colors";
            case EXTENDED: case EXTENDED_ID: return "ExtendedProperties";
            default: return null;
        }
    }

    private static boolean isItem(int match) {
        return match == CALENDAR_ID || match == EVENT_ID || match == REMINDER_ID || match == ATTENDEE_ID || match == EXTENDED_ID;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        String table = tableFor(match);
        if (table == null || isItem(match)) throw new IllegalArgumentException("Cannot insert into " + uri);
        ContentValues v = new ContentValues(values);
        // Only the columns a table has are kept (callers and sync adapters may pass more, such as query parameters).
        for (String key : new ArrayList<>(v.keySet())) {
            if (!hasColumn(table, key)) v.remove(key);
        }
        long id = db.insertOrThrow(table, null, v);
        if (match == REMINDERS && values.containsKey("event_id")) {
            ContentValues alarm = new ContentValues();
            alarm.put("hasAlarm", 1);
            db.update("Events", alarm, "_id = ?", new String[]{values.getAsString("event_id")});
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = tableFor(match);
        if (table == null) throw new IllegalArgumentException("Cannot update " + uri);
        if (isItem(match)) {
            selection = byId(uri, selection);
            selectionArgs = withId(uri, selectionArgs);
        }
        ContentValues v = new ContentValues(values);
        for (String key : new ArrayList<>(v.keySet())) {
            if (!hasColumn(table, key)) v.remove(key);
        }
        int count = v.size() == 0 ? 0 : db.update(table, v, selection, selectionArgs);
        if (count > 0) notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String table = tableFor(match);
        if (table == null) throw new IllegalArgumentException("Cannot delete " + uri);
        if (isItem(match)) {
            selection = byId(uri, selection);
            selectionArgs = withId(uri, selectionArgs);
        }
        if ("Events".equals(table) && selection != null && selection.contains("account_")) {
            // as the platform's provider: an events selection may name its calendar's account (the holidays update does)
            selection = "_id IN (SELECT _id FROM (SELECT Events.*, Calendars.account_name AS account_name, "
                    + "Calendars.account_type AS account_type FROM Events JOIN Calendars ON Events.calendar_id = Calendars._id) WHERE " + selection + ")";
        }
        int count = db.delete(table, selection, selectionArgs);
        if (count > 0) notifyChange(uri);
        return count;
    }

    private boolean hasColumn(String table, String column) {
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                if (column.equals(c.getString(1))) return true;
            }
        }
        return false;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(CalendarContract.CONTENT_URI, null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    // ----- small helpers for tests -----

    /** Inserts a local calendar and returns its id. */
    public long addCalendar(String accountName, String displayName, int color) {
        ContentValues v = new ContentValues();
        v.put("account_name", accountName);
        v.put("account_type", CalendarContract.ACCOUNT_TYPE_LOCAL);
        v.put("name", displayName);
        v.put("calendar_displayName", displayName);
        v.put("calendar_color", color);
        v.put("calendar_access_level", CalendarContract.Calendars.CAL_ACCESS_OWNER);
        v.put("ownerAccount", accountName);
        v.put("calendar_timezone", ZoneId.systemDefault().getId());
        v.put("visible", 1);
        v.put("sync_events", 1);
        v.put("isPrimary", 1);
        v.put("maxReminders", 5);
        v.put("allowedReminders", "0,1,2");
        v.put("allowedAvailability", "0,1,2");
        v.put("allowedAttendeeTypes", "0,1,2");
        return db.insertOrThrow("Calendars", null, v);
    }

    /** Inserts a timed, non-recurring event and returns its id. */
    public long addEvent(long calendarId, String title, long start, long end) {
        ContentValues v = new ContentValues();
        v.put("calendar_id", calendarId);
        v.put("title", title);
        v.put("dtstart", start);
        v.put("dtend", end);
        v.put("eventTimezone", ZoneId.systemDefault().getId());
        v.put("allDay", 0);
        v.put("eventStatus", CalendarContract.Events.STATUS_CONFIRMED);
        v.put("selfAttendeeStatus", CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED);
        v.put("accessLevel", 0);
        v.put("availability", 0);
        v.put("hasAlarm", 0);
        v.put("hasAttendeeData", 1);
        v.put("guestsCanModify", 0);
        v.put("guestsCanInviteOthers", 1);
        v.put("guestsCanSeeGuests", 1);
        return db.insertOrThrow("Events", null, v);
    }
}
