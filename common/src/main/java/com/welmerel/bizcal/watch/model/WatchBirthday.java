package com.welmerel.bizcal.watch.model;

import java.util.Calendar;

/**
 * A birthday on the watch: always all-day and read-only.
 */
public class WatchBirthday extends WatchBaseItem {

    @Override
    public WatchBirthday fromMinimalBaseItem(MinimalBaseItem item, Calendar calendar) {
        super.fromMinimalBaseItem(item, calendar);
        return this;
    }
}
