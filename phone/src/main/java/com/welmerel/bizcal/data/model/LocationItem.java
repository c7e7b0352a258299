/*
 * Maps one row of the locations table to fields and back: fromCursor fills an instance from the
 * current cursor row by column name, and toValues turns it into ContentValues for writing. A
 * column missing from the cursor falls back to a default instead of failing, so a cursor with a
 * partial projection can still be read.
 */
package com.welmerel.bizcal.data.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A location that was entered before, with the address it was resolved to (TasksContract.Location).
 * Quality tells how well the address was resolved (higher is better; -1 unknown).
 */
public class LocationItem {

    private String id;
    private String location;
    private String address;
    private String addressLine;
    private String customName;
    private String latLng;
    /**
     * -1 means unknown; fromCursor also uses -1 when the column is absent.
     */
    private int quality = -1;
    /**
     * Milliseconds since the epoch, set from System.currentTimeMillis in the field constructor.
     */
    private long timestamp;
    private int count;

    public LocationItem() {
    }

    /**
     * Sets the timestamp to now; id stays null and count 0.
     */
    public LocationItem(String location, String address, String addressLine, String customName, String latLng, int quality) {
        this.location = location;
        this.address = address;
        this.addressLine = addressLine;
        this.customName = customName;
        this.latLng = latLng;
        this.quality = quality;
        this.timestamp = System.currentTimeMillis();
    }

    /** Reads the current row of a cursor over TasksContract.Location; columns are found by name. */
    public LocationItem fromCursor(Cursor c) {
        // Mutates this instance and returns it, so it reads as new LocationItem().fromCursor(c);
        // the cursor must already be positioned on a row.
        id = getString(c, "_id");
        location = getString(c, "location");
        address = getString(c, "address");
        addressLine = getString(c, "address_line");
        customName = getString(c, "custom_name");
        latLng = getString(c, "latLng");
        int idx = c.getColumnIndex("quality");
        // Missing columns give -1 for quality and 0 for timestamp and count, the same values a
        // freshly made object has.
        quality = idx == -1 ? -1 : c.getInt(idx);
        idx = c.getColumnIndex("timestamp");
        timestamp = idx == -1 ? 0 : c.getLong(idx);
        idx = c.getColumnIndex("count");
        count = idx == -1 ? 0 : c.getInt(idx);
        return this;
    }

    /**
     * Null when the cursor has no such column.
     */
    private static String getString(Cursor c, String column) {
        int idx = c.getColumnIndex(column);
        return idx == -1 ? null : c.getString(idx);
    }

    /** Values of the locations table (without the sync flags, which the provider sets). */
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        // A null id is put as NULL in the values.
        values.put("_id", id);
        // Location and address are written as empty strings rather than null; the other text
        // columns may be null.
        values.put("location", location != null ? location : "");
        values.put("address", address != null ? address : "");
        values.put("address_line", addressLine);
        values.put("custom_name", customName);
        values.put("latLng", latLng);
        values.put("quality", quality);
        values.put("timestamp", timestamp);
        values.put("count", count);
        return values;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressLine() {
        return addressLine;
    }

    public void setAddressLine(String addressLine) {
        this.addressLine = addressLine;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    /** "latitude,longitude", or null when not resolved. */
    public String getLatLng() {
        return latLng;
    }

    public void setLatLng(String latLng) {
        this.latLng = latLng;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
