/*
 * Holds a reduced copy of a calendar item's fields, filled from a WatchBaseItem by
 * fromWatchBaseItem, with the all-day and synced flags stored as 0/1 integers. Subclasses can
 * shorten its text with cutLongStrings. The copy gives a content hash through WatchModelUtil and a
 * size estimate through getBytes.
 */
package com.welmerel.bizcal.watch.model;

import android.text.TextUtils;

import com.welmerel.bizcal.watch.model.util.WatchModelUtil;

public abstract class MinimalBaseItem {

    protected String itemId;

    protected String title;

    protected String location;

    protected String description;

    protected String rrule;

    protected String collectionId;

    protected long begin;

    protected long end;

    protected int color;

    protected int allDay;

    protected int synced;

    public MinimalBaseItem() {}

    /**
     * Overwrites every field from the given item and returns this, so a new instance can be filled
     * and used in one expression.
     */
    public MinimalBaseItem fromWatchBaseItem(WatchBaseItem baseItem) {

        this.itemId = baseItem.getItemId();
        this.title = baseItem.getTitle();
        this.begin = baseItem.getBegin();
        this.end = baseItem.getEnd();
        this.allDay = baseItem.isAllDay() ? 1 : 0;
        this.location = baseItem.getLocation();
        this.description = baseItem.getDescription();
        this.color = baseItem.getColor();
        this.rrule = baseItem.getRrule();
        // Any non-null sync id, even an empty one, marks the item as synced.
        this.synced = baseItem.getSyncId() != null ? 1 : 0;
        this.collectionId = baseItem.getCollectionId();

        return this;
    }

    /**
     * Cuts by UTF-16 characters to 80, 250 and 400 for title, location and description, so a
     * 100-character title keeps its first 80; null or shorter values are left unchanged.
     */
    protected void cutLongStrings() {
        if (title != null && title.length() > 80) {
            title = title.substring(0, 80);
        }
        if (location != null && location.length() > 250) {
            location = location.substring(0, 250);
        }
        if (description != null && description.length() > 400) {
            description = description.substring(0, 400);
        }
    }

    public String getTitle() {
        return title;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public int getColor() {
        return color;
    }

    public boolean isAllDay() {
        return allDay == 1;
    }

    public String getItemId() {
        return itemId;
    }

    public String getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    public String getRrule() {
        return rrule;
    }

    public boolean isSynced() {
        return synced == 1;
    }

    public String getCollectionId() {
        return collectionId;
    }

    /**
     * Leaves out itemId and synced, so two items with the same content give the same hash.
     */
    public long getHashCode() {
        return WatchModelUtil.getItemHashCode(title, begin, end, color, allDay == 1, location, description, rrule, collectionId);
    }

    public int getBytes() {

        int bytes = 0;
        if (!TextUtils.isEmpty(title)) {
            bytes += title.getBytes().length;
        }
        if (!TextUtils.isEmpty(location)) {
            bytes += location.getBytes().length;
        }
        if (!TextUtils.isEmpty(description)) {
            bytes += description.getBytes().length;
        }
        if (!TextUtils.isEmpty(rrule)) {
            bytes += rrule.getBytes().length;
        }

        // Unlike the text fields above, itemId and collectionId must be non-null here. These two
        // and the color are counted in characters, not bytes, so a color of -1 adds 2.
        bytes += itemId.length()
                + collectionId.length()
                + String.valueOf(color).length();

        return bytes;
    }

}
