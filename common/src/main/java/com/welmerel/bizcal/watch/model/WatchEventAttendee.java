package com.welmerel.bizcal.watch.model;

/**
 * An attendee of an event as sent with "/attendees". Status follows
 * CalendarContract.Attendees.ATTENDEE_STATUS_*: 1 accepted, 2 declined, 4 tentative.
 */
public class WatchEventAttendee {

    private String name;
    private int status;

    public WatchEventAttendee(String name, int status) {
        this.name = name;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }
}
