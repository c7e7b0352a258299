package com.welmerel.bizcal.data.model.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * A row of the tasks provider that the own sync service uploads and downloads: it is read with its
 * sync flags, identified by its id and written back with toValues.
 *
 * @param <T> the implementing class
 */
public interface SyncItem<T> {

    /** Reads the current row of a cursor over the item's table with the default projection. */
    T fromCursor(Cursor cursor, Context context);

    /** A new empty item of the same class, to read the next row into. */
    T newInstance();

    String getId();

    /** True when the item (or a row it belongs to) is marked as deleted. */
    boolean isDeleted();

    /** Values of the item's table row, sync flags included. */
    ContentValues toValues();
}
