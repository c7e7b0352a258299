/*
 * Turns alert rows of the calendar provider into EventAlert objects, each carrying an Event built
 * from the provider's joined event and calendar columns. Every list query goes through query(),
 * which checks the calendar permission, runs the resolver query with PROJECTION and builds one
 * object per row with fromCursor. getNextEventAlertTime reads only the alarm time of the earliest
 * scheduled alert. update and snoozeAlert write back to the same table by row id. The class adds
 * two fields to BaseAlert's parcel data and reads them back in the same order.
 */
package com.welmerel.bizcal.data.model.events;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.provider.CalendarContract.CalendarAlerts;

import com.welmerel.bizcal.data.model.BaseAlert;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.util.LogUtil;

import java.util.ArrayList;

/**
 * An alert of an event instance, a row of the calendar provider's CalendarAlerts (state 0
 * scheduled, 1 fired, 2 dismissed). The event is built from the columns of the alert row, which
 * the provider joins with the event and its calendar.
 */
public class EventAlert extends BaseAlert {

    /**
     * Column order matters here: fromCursor reads every value by its position in this array (4 is
     * the alarm time, 12 the self-attendee status, 16 and 17 the account). Inserting or reordering
     * an entry means changing those indexes too. The last two columns come from the Calendars
     * table through the provider's join.
     */
    private static final String[] PROJECTION = {
            CalendarAlerts._ID,                 // 0
            CalendarAlerts.EVENT_ID,            // 1
            CalendarAlerts.BEGIN,               // 2
            CalendarAlerts.END,                 // 3
            CalendarAlerts.ALARM_TIME,          // 4
            CalendarAlerts.STATE,               // 5
            CalendarAlerts.MINUTES,             // 6
            CalendarAlerts.TITLE,               // 7
            CalendarAlerts.EVENT_LOCATION,      // 8
            CalendarAlerts.DESCRIPTION,         // 9
            CalendarAlerts.ALL_DAY,             // 10
            CalendarAlerts.CALENDAR_ID,         // 11
            CalendarAlerts.SELF_ATTENDEE_STATUS,// 12
            CalendarAlerts.EVENT_TIMEZONE,      // 13
            CalendarAlerts.CALENDAR_DISPLAY_NAME, // 14
            CalendarAlerts.CALENDAR_COLOR,      // 15
            CalendarContract.Calendars.ACCOUNT_NAME, // 16
            CalendarContract.Calendars.ACCOUNT_TYPE, // 17
    };

    /**
     * Set from the self-attendee status column and true only for the declined status. No status,
     * invited and tentative all read as false.
     */
    private boolean declined;
    /**
     * Reminder minutes copied from the alert row; alerts inserted by snoozeAlert store 0 here.
     */
    private int minutes;

    public static final Parcelable.Creator<EventAlert> CREATOR = new Parcelable.Creator<EventAlert>() {
        @Override
        public EventAlert createFromParcel(Parcel in) {
            return new EventAlert(in);
        }

        @Override
        public EventAlert[] newArray(int size) {
            return new EventAlert[size];
        }
    };

    public EventAlert() {
    }

    /**
     * Fills this object from the cursor's current row and returns it, so query can build and fill
     * in one expression; the cursor is not moved.
     */
    private EventAlert fromCursor(Cursor c, Context context) {
        alertId = c.getString(0);
        alarmTime = c.getLong(4);
        alertState = c.getInt(5);
        minutes = c.getInt(6);
        declined = c.getInt(12) == CalendarContract.Attendees.ATTENDEE_STATUS_DECLINED;

        Event event = new Event();
        event.setItemId(c.getString(1));
        // The event id is used as both the item id and the id of the built Event.
        event.setId(c.getString(1));
        // A null title becomes an empty string, so the Event never holds a null title.
        event.setTitle(c.getString(7) != null ? c.getString(7) : "");
        event.setLocation(c.getString(8));
        event.setDescription(c.getString(9));
        event.setAllDay(c.getInt(10) == 1);
        // The alert's instance begin and end also fill dtstart and dtend, so the Event carries the
        // times of this instance, not of the series.
        event.setBegin(c.getLong(2));
        event.setEnd(c.getLong(3));
        event.setDtstart(c.getLong(2));
        event.setDtend(c.getLong(3));
        event.setCollectionId(c.getString(11));
        event.setTimeZone(c.getString(13));
        event.setCollectionName(c.getString(14));
        event.setCollectionColor(c.getInt(15));
        event.setColor(c.getInt(15), true);
        event.setAccountName(c.getString(16));
        event.setAccountType(c.getString(17));
        alertItem = event;

        if (context != null) {
            // The ringtone key is the calendar id followed directly by the account name: calendar
            // 5 of account name x gives key "5x". Without a stored value the field becomes null;
            // without a context it is not touched.
            customRingtoneUri = context.getSharedPreferences("Ringtone", Context.MODE_PRIVATE).getString(c.getString(11) + c.getString(16), null);
        }
        return this;
    }

    private static ArrayList<EventAlert> query(Context context, String selection, String[] selectionArgs, String sortOrder) {
        ArrayList<EventAlert> alerts = new ArrayList<>();
        // Without a context or calendar permission the provider is not queried and the empty list
        // is returned.
        if (context == null || !PermissionGroupHelper.hasCalendarPermission(context)) {
            return alerts;
        }
        try (Cursor c = context.getContentResolver().query(CalendarAlerts.CONTENT_URI, PROJECTION, selection, selectionArgs, sortOrder)) {
            if (c != null) {
                // Puts the cursor before its first row, so the loop's first moveToNext lands on
                // row 0.
                c.moveToPosition(-1);
                while (c.moveToNext()) {
                    alerts.add(new EventAlert().fromCursor(c, context));
                }
            }
        } catch (RuntimeException e) {
            // A provider failure is logged, not thrown. The caller gets whatever alerts were read
            // before it, possibly none.
            LogUtil.logException(e);
        }
        return alerts;
    }

    /** Alerts that have not fired yet, by alarm time. */
    public static ArrayList<EventAlert> getScheduledEventAlerts(Context context) {
        // Selection arguments are strings, so the state constant is passed as its text.
        return query(context, CalendarAlerts.STATE + "=?", new String[]{String.valueOf(CalendarAlerts.STATE_SCHEDULED)},
                CalendarAlerts.ALARM_TIME + " ASC");
    }

    /** Scheduled alerts of one event at one alarm time. */
    public static ArrayList<EventAlert> getScheduledEventAlerts(Context context, String eventId, long alarmTime) {
        // The alarm time must match exactly, to the millisecond.
        return query(context, CalendarAlerts.STATE + "=? AND " + CalendarAlerts.EVENT_ID + "=? AND " + CalendarAlerts.ALARM_TIME + "=?",
                new String[]{String.valueOf(CalendarAlerts.STATE_SCHEDULED), eventId, String.valueOf(alarmTime)},
                CalendarAlerts.ALARM_TIME + " ASC");
    }

    /**
     * Alerts to show now: fired or scheduled, due by now and not older than three days; latest
     * event first.
     */
    public static ArrayList getActiveEventAlerts(Context context) {
        // The upper bound now + 1000 lets an alert due within the next second count as due.
        long now = System.currentTimeMillis();
        return query(context,
                "(" + CalendarAlerts.STATE + "=? OR " + CalendarAlerts.STATE + "=?) AND "
                        + CalendarAlerts.ALARM_TIME + "<=? AND " + CalendarAlerts.ALARM_TIME + ">=?",
                new String[]{String.valueOf(CalendarAlerts.STATE_FIRED), String.valueOf(CalendarAlerts.STATE_SCHEDULED),
                        String.valueOf(now + 1000), String.valueOf(now - QUERY_ACTIVE_ALERTS_TIME)},
                CalendarAlerts.BEGIN + " DESC");
    }

    /** The next alarm time of a scheduled alert from now on (within 28 days), or Long.MAX_VALUE. */
    public static long getNextEventAlertTime(Context context) {
        // Stays Long.MAX_VALUE without permission, without a matching row, or when the query
        // fails.
        long next = Long.MAX_VALUE;
        if (context == null || !PermissionGroupHelper.hasCalendarPermission(context)) {
            return next;
        }
        long now = System.currentTimeMillis();
        // Only the alarm time is fetched, and ascending order makes moveToFirst read the earliest
        // one. The window end is 28L*24*60*60*1000 = 2,419,200,000 ms after now. The L keeps the
        // product in long arithmetic, because it exceeds Integer.MAX_VALUE (2,147,483,647).
        try (Cursor c = context.getContentResolver().query(CalendarAlerts.CONTENT_URI, new String[]{CalendarAlerts.ALARM_TIME},
                CalendarAlerts.STATE + "=? AND " + CalendarAlerts.ALARM_TIME + ">=? AND " + CalendarAlerts.ALARM_TIME + "<=?",
                new String[]{String.valueOf(CalendarAlerts.STATE_SCHEDULED), String.valueOf(now), String.valueOf(now + 28L * 24 * 60 * 60 * 1000)},
                CalendarAlerts.ALARM_TIME + " ASC")) {
            if (c != null && c.moveToFirst()) {
                next = c.getLong(0);
            }
        } catch (RuntimeException e) {
            LogUtil.logException(e);
        }
        // Math.max never returns less than now; Long.MAX_VALUE passes through unchanged.
        return Math.max(now, next);
    }

    /** Writes the values (e.g. the state) to the alert row. */
    @Override
    public void update(ContentValues values, Context context) {
        // Without a row id or values nothing is written, and alertState is left as it is.
        if (alertId == null || values == null) {
            return;
        }
        if (values.containsKey(CalendarAlerts.STATE)) {
            // Mirrors a new state into this object before the write, so the object matches the row
            // without being read again.
            alertState = values.getAsInteger(CalendarAlerts.STATE);
        }
        // alertId holds the _ID column as text; parsing it gives the single-row URI, e.g.
        // .../calendar_alerts/42.
        Uri uri = ContentUris.withAppendedId(CalendarAlerts.CONTENT_URI, Long.parseLong(alertId));
        context.getContentResolver().update(uri, values, null, null);
    }

    /** Dismisses this alert and schedules a new alert of the same instance at snoozeTime. */
    @Override
    public void snoozeAlert(long snoozeTime, Context context) {
        ContentValues dismiss = new ContentValues();
        dismiss.put(CalendarAlerts.STATE, CalendarAlerts.STATE_DISMISSED);
        // The old row is dismissed before the new one is inserted. Both writes run on the calling
        // thread through the content resolver.
        update(dismiss, context);

        ContentValues values = new ContentValues();
        // The new row reuses the event id and instance begin and end this alert carries. Minutes,
        // received time and notify time all start at 0, and the state is scheduled.
        values.put(CalendarAlerts.EVENT_ID, getItemId());
        values.put(CalendarAlerts.BEGIN, getBegin());
        values.put(CalendarAlerts.END, getEnd());
        values.put(CalendarAlerts.ALARM_TIME, snoozeTime);
        values.put(CalendarAlerts.CREATION_TIME, System.currentTimeMillis());
        values.put(CalendarAlerts.RECEIVED_TIME, 0);
        values.put(CalendarAlerts.NOTIFY_TIME, 0);
        values.put(CalendarAlerts.STATE, CalendarAlerts.STATE_SCHEDULED);
        values.put(CalendarAlerts.MINUTES, 0);
        context.getContentResolver().insert(CalendarAlerts.CONTENT_URI, values);
    }

    /** True when the user declined the event. */
    public boolean getDeclined() {
        return declined;
    }

    public int getMinutes() {
        return minutes;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The two own fields follow the base fields, as a byte then an int; the Parcel constructor
        // reads them in the same order.
        dest.writeByte((byte) (declined ? 1 : 0));
        dest.writeInt(minutes);
    }

    private EventAlert(Parcel in) {
        // Reads the base fields first, matching the super call in writeToParcel.
        super.baseAlert(in);
        declined = in.readByte() != 0;
        minutes = in.readInt();
    }
}
