package com.welmerel.bizcal.watch.model;

/**
 * Compact form of an event as the phone sends it to the watch.
 */
public class MinimalEvent extends MinimalBaseItem {

    public MinimalEvent() {
    }

    /**
     * Only whether syncId is non-null is kept.
     */
    public MinimalEvent(String itemId, String title, int color, long begin, long end, boolean allDay, String location,
                        String description, String rrule, String collectionId, String syncId) {
        this.i = itemId;
        this.t = title;
        this.c = color;
        this.b = begin;
        this.e = end;
        this.a = allDay ? 1 : 0;
        this.l = location;
        this.d = description;
        this.r = rrule;
        this.z = collectionId;
        this.s = syncId != null ? 1 : 0;
        cutLongStrings();
    }

    @Override
    public MinimalEvent fromWatchBaseItem(WatchBaseItem src) {
        super.fromWatchBaseItem(src);
        return this;
    }
}
