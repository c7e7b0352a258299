/*
 * Reads collection groups from the tasks provider, either one by id or all of them sorted by name,
 * and can re-sort the list by favorite rank. The categories, filters and collections arguments are
 * passed unchanged to CollectionGroup.fromCursor for each row.
 */
package com.welmerel.bizcal.data.ops;

import android.content.Context;
import android.database.Cursor;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.CollectionGroup;

import java.util.ArrayList;
import java.util.Collections;

public abstract class CollectionGroupLoaderHelper {


	// loading
	public static CollectionGroup loadCollectionGroup(Context context, String collectiongroupId, ArrayList categories, ArrayList filters, BaseCollection[] collections) {
		// Stays null when no row matches the id or the query returns no cursor.
		CollectionGroup collectionGroup = null;
		String selection = "collectiongroup_id = ?";
		String[] selectionArgs = new String[]{String.valueOf(collectiongroupId)};
		Cursor cursor = context.getContentResolver().query(TasksContract.CollectionGroups.CONTENT_URI, null, selection, selectionArgs, null);
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				collectionGroup = new CollectionGroup().fromCursor(cursor, context, categories, filters, collections);
			}
			cursor.close();
		}
		return collectionGroup;
	}


	public static CollectionGroup[] loadCollectionGroups(Context context, boolean orderByFavorite, ArrayList categories, ArrayList filters, BaseCollection[] collections) {
		// Array form of loadCollectionGroupsList with the same ordering.
		return loadCollectionGroupsList(context, orderByFavorite, categories, filters, collections).toArray(new CollectionGroup[0]);
	}

	public static ArrayList<CollectionGroup> loadCollectionGroupsList(Context context, boolean orderByFavorite) {
		// Passes null categories, filters and collections to fromCursor.
		return loadCollectionGroupsList(context, orderByFavorite, null, null, null);
	}

	public static ArrayList<CollectionGroup> loadCollectionGroupsList(Context context, boolean orderByFavorite, ArrayList categories, ArrayList filters, BaseCollection[] collections) {
		ArrayList<CollectionGroup> result = new ArrayList<>();
		String order = "collectiongroup_name ASC";
		Cursor cursor = context.getContentResolver().query(TasksContract.CollectionGroups.CONTENT_URI, null, null, null, order);
		if(cursor != null) {
			// Resets to before the first row so the while loop visits every row, including the
			// first.
			cursor.moveToPosition(-1);
			while(cursor.moveToNext()) {
				result.add(new CollectionGroup().fromCursor(cursor, context, categories, filters, collections));
			}
			cursor.close();
		}

		if(orderByFavorite) {
			// Ranked groups come first in ascending favorite order and groups ranked -1 come last,
			// with names breaking ties, e.g. favorites 2, -1, 0 sort as 0, 2, -1.
			Collections.sort(result, (collectionGroup, t1) -> {
				if ((collectionGroup.getFavorite() == -1) || (t1.getFavorite() == -1)) {
					if (collectionGroup.getFavorite() != -1) return -1;
					if (t1.getFavorite() != -1) return 1;
				} else {
					if (collectionGroup.getFavorite() > t1.getFavorite())
						return 1;
					if (collectionGroup.getFavorite() < t1.getFavorite())
						return -1;
				}
				return collectionGroup.getName().compareTo(t1.getName());
			});
		}

		return result;
	}

}
