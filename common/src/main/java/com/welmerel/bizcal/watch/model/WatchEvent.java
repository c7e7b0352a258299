/*
 * Event form of the shared item model: both overrides only delegate to the parent and narrow the
 * return type to WatchEvent, so chained calls keep the subtype.
 */
package com.welmerel.bizcal.watch.model;

import java.util.Calendar;

/**
 * A calendar event on the watch.
 */
public class WatchEvent extends WatchBaseItem {

    @Override
    public WatchEvent fromMinimalBaseItem(MinimalBaseItem item, Calendar calendar) {
        super.fromMinimalBaseItem(item, calendar);
        return this;
    }

    @Override
    public WatchEvent fromData(String itemId, String title, String location, String description, long begin, long end,
                               int color, boolean allDay, String rrule, boolean synced, String collectionId) {
        super.fromData(itemId, title, location, description, begin, end, color, allDay, rrule, synced, collectionId);
        return this;
    }
}
