/*
 * Turns the current row of a Calendar Provider calendars cursor into this model. fromCursor reads
 * each column through two helpers that cope with a missing column or a NULL value, hands the
 * values to the inherited fromData and returns this so that calls can be chained.
 */
package com.welmerel.bizcal.watch.model;

import android.database.Cursor;
import android.provider.CalendarContract;

/**
 * A calendar of the Calendar Provider.
 */
public class WatchCalendarModel extends WatchBaseCollection {

    /**
     * Reads the current row of a CalendarContract.Calendars cursor; missing columns keep their
     * defaults (visible, not primary, no access).
     */
    public WatchCalendarModel fromCursor(Cursor cursor) {
        String id = getString(cursor, CalendarContract.Calendars._ID);
        String name = getString(cursor, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
        String accountType = getString(cursor, CalendarContract.Calendars.ACCOUNT_TYPE);
        String accountName = getString(cursor, CalendarContract.Calendars.ACCOUNT_NAME);
        int color = getInt(cursor, CalendarContract.Calendars.CALENDAR_COLOR, 0);
        // IS_PRIMARY and VISIBLE are stored as integers and only the value 1 counts as true, so a
        // row without a visible column reads as visible through the default of 1.
        boolean primary = getInt(cursor, CalendarContract.Calendars.IS_PRIMARY, 0) == 1;
        boolean visible = getInt(cursor, CalendarContract.Calendars.VISIBLE, 1) == 1;
        int accessLevel = getInt(cursor, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_NONE);
        fromData(id, name, accountType, accountName, color, primary, visible, accessLevel);
        return this;
    }

    private static String getString(Cursor cursor, String column) {
        // getColumnIndex returns -1 when the cursor's projection lacks the column; that case and
        // an SQL NULL both give null here instead of an exception.
        int index = cursor.getColumnIndex(column);
        return index >= 0 && !cursor.isNull(index) ? cursor.getString(index) : null;
    }

    private static int getInt(Cursor cursor, String column, int defaultValue) {
        int index = cursor.getColumnIndex(column);
        return index >= 0 && !cursor.isNull(index) ? cursor.getInt(index) : defaultValue;
    }
}
