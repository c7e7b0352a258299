package com.welmerel.bizcal.watch.model.util;

/**
 * A reminder of an item: minutes before the begin (negative for task reminders after the due
 * time) and the CalendarContract.Reminders method.
 */
public class WatchReminder {

    private int minutes;
    private int method;

    public WatchReminder(int minutes, int method) {
        this.minutes = minutes;
        this.method = method;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getMethod() {
        return method;
    }
}
