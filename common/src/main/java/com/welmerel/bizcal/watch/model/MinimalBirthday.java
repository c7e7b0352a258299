package com.welmerel.bizcal.watch.model;

/**
 * Compact form of a birthday as the phone sends it to the watch; always all-day, never synced.
 */
public class MinimalBirthday extends MinimalBaseItem {

    public MinimalBirthday() {
    }

    public MinimalBirthday(String itemId, String title, int color, long begin, long end, String location,
                           String description, String rrule, String collectionId) {
        this.i = itemId;
        this.t = title;
        this.c = color;
        this.b = begin;
        this.e = end;
        this.a = 1;
        this.l = location;
        this.d = description;
        this.r = rrule;
        this.z = collectionId;
        this.s = 0;
        cutLongStrings();
    }
}
