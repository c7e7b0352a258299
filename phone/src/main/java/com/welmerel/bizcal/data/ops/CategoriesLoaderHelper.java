/*
 * Loads all categories, or those of one account when account is non-null, from the tasks provider,
 * sorted by account then name, skipping names that begin with "COME FROM :".
 */
package com.welmerel.bizcal.data.ops;

import android.content.Context;
import android.database.Cursor;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.Category;

import java.util.ArrayList;

public abstract class CategoriesLoaderHelper {

	public static ArrayList<Category> loadCategories(Context context, String account) {
		ArrayList<Category> categories = new ArrayList<>();
		StringBuilder where = new StringBuilder();
		String[] selectionArgs = null;
		if(account != null) {
			where.append("accountName =? AND ");
			selectionArgs = new String[]{account};
		}
		where.append("name NOT LIKE 'COME FROM :%'");

		Cursor cursor = context.getContentResolver().query(TasksContract.Categories.CONTENT_URI, null, where.toString(), selectionArgs, "accountName, name");
		if(cursor != null) {
			if(cursor.moveToFirst()) {
				do {
					categories.add(new Category().fromCategoriesCursor(cursor));
				} while(cursor.moveToNext());
			}
			cursor.close();
		}
		return categories;
	}
}
