/*
 * Reads and writes location entries through the content provider at
 * TasksContract.Location.CONTENT_URI, using the given Context's ContentResolver for every call.
 * Single lookups match one column exactly and return the first row. List queries build an optional
 * name filter and one of three sort orders in getItemsCursor, which getItems turns into
 * LocationItem objects. New items get a random UUID as their id, and updates and deletes address a
 * row by appending that id to the content URI.
 */
package com.welmerel.bizcal.data.ops;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.LocationItem;
import com.welmerel.bizcal.util.LogUtil;

import java.util.ArrayList;
import java.util.UUID;

public class LocationManager {
    private final Context mContext;

    public LocationManager(final Context context) {
        mContext = context;
    }

    /**
     * Returns the first row whose address equals the argument, or null when nothing matches or the
     * query returns no cursor.
     */
    public LocationItem getItemFromAddress(final String address) {
        LocationItem item = null;
        final String selection = "address = ?";
        final String[] selectionArgs = new String[]{address};
        final Cursor cursor = mContext.getContentResolver().query(TasksContract.Location.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = new LocationItem().fromCursor(cursor);
            }
            cursor.close();
        }
        return item;
    }

    /**
     * Same as getItemFromAddress, but matches the location column instead.
     */
    public LocationItem getItemFromLocation(final String title) {
        LocationItem item = null;
        final String selection = "location = ?";
        final String[] selectionArgs = new String[]{title};
        final Cursor cursor = mContext.getContentResolver().query(TasksContract.Location.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                item = new LocationItem().fromCursor(cursor);
            }
            cursor.close();
        }
        return item;
    }

    /**
     * A null id marks a new item: its count is reset to 0 and a fresh UUID is written into the
     * passed object before inserting. Insert failures are only logged, while errors from update
     * are not caught.
     */
    public void addOrEditItem(final LocationItem item) {
        if (item.getId() == null) {
            // set defaults for new item and insert in database
            item.setCount(0);
            item.setId(UUID.randomUUID().toString());
            try {
                mContext.getContentResolver().insert(TasksContract.Location.CONTENT_URI, item.toValues());
            } catch (final Exception e) {
                LogUtil.logException(e);
            }
        } else {
            // update existing item in database
            final Uri uri = TasksContract.Location.CONTENT_URI.buildUpon().appendPath(item.getId()).build();
            mContext.getContentResolver().update(uri, item.toValues(), null, null);
        }
    }

    /**
     * Every item gets a new UUID, overwriting any id it had, so this always adds rows; counts are
     * kept as the caller set them.
     */
    public void bulkInsert(final LocationItem[] items) {
        final ContentValues[] values = new ContentValues[items.length];
        for (int i = 0; i < items.length; i++) {
            items[i].setId(UUID.randomUUID().toString());
            values[i] = items[i].toValues();
        }
        mContext.getContentResolver().bulkInsert(TasksContract.Location.CONTENT_URI, values);
    }

    public ArrayList<LocationItem> getItems() {
        return getItems(-1);
    }

    /**
     * Returns null, not an empty list, when the query gives no cursor.
     */
    public ArrayList<LocationItem> getItems(final int sortType) {
        ArrayList<LocationItem> result = null;
        final Cursor cursor = getItemsCursor(sortType, null, false);
        if (cursor != null) {
            // Positions before the first row so the moveToNext loop visits every row.
            cursor.moveToPosition(-1);
            result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(new LocationItem().fromCursor(cursor));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Builds the query for the list of entries; the caller must close the returned cursor.
     */
    public Cursor getItemsCursor(final int sortType,
                                 final CharSequence nameFilter,
                                 final boolean exactNameFilter) {
        String selection = null;
        String[] selectionArgs = null;
        final boolean filterActive = nameFilter != null && nameFilter.length() > 0;
        if (filterActive) {
            final String filter = nameFilter.toString();
            // Short filters (under 3 characters) or exact filters match only entries starting with
            // the text, e.g. "Pa" gives "Pa%". An entry equal to the filter is always excluded.
            if (nameFilter.length() < 3 || exactNameFilter) {
                selection = "location LIKE ? AND location != ?";
                selectionArgs = new String[]{filter + "%", filter};
            } else {
                selection = (selection != null ? " (" + selection : "")
                        + "location LIKE ? OR location LIKE ?) AND location != ?";
                // Longer filters also match the text at the start of any later word, e.g. "Park"
                // matches "Central Park" through "% Park%".
                selectionArgs = new String[]{filter + "%", "% " + filter + "%", filter};
            }
        }

        String sortFullLoc;
        // 1 sorts by recency, 2 by use count, and anything else (such as -1 from getItems())
        // alphabetically ignoring case; the remaining keys break ties.
        if (sortType == 1) {
            sortFullLoc = "timestamp DESC, " +
                    "count DESC, " +
                    "location COLLATE NOCASE ASC";

        } else if (sortType == 2) {
            sortFullLoc = "count DESC, " +
                    "timestamp DESC, " +
                    "location COLLATE NOCASE ASC";
        } else {
            sortFullLoc =
                    "location COLLATE NOCASE ASC, " +
                    "timestamp DESC, " +
                    "count DESC";
        }
        return mContext.getContentResolver().query(TasksContract.Location.CONTENT_URI, null, selection, selectionArgs, sortFullLoc);
    }

    public void deleteItem(final LocationItem item) {
        // Items that were never stored have no id and nothing to delete.
        if (item.getId() == null) {
            return;
        }

        final Uri uri = TasksContract.Location.CONTENT_URI.buildUpon().appendPath(item.getId()).build();
        mContext.getContentResolver().delete(uri, null, null);
    }
}
