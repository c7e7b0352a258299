/*
 * Reads and writes per-day background colors kept in the tasks content provider, keyed by julian
 * day. loadColorizedDays queries an inclusive day range and returns a map from day to color,
 * adjusting colors that match the theme palette. updateColorizedDays turns deleted ids and a
 * day-to-color map into delete, insert or update operations. It calls loadColorizedDays with
 * deleted rows included to choose between insert and update. It then hands all operations to one
 * CalendarQueryHandler to run asynchronously.
 */
package com.welmerel.bizcal.data.ops;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.ui.settings.ThemeColorPreferences;
import com.welmerel.bizcal.util.SharedColorUtil;
import com.welmerel.bizcal.util.ThemeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public abstract class ColorizedDaysOperations {

	/**
	 * Both bounds are inclusive. Returns null when the resolver gives no cursor; otherwise maps
	 * column 0 (the julian day) to column 1 (the color). When two rows share a day, the later
	 * row's color overwrites the earlier one.
	 */
	public static HashMap loadColorizedDays(Context context, int dayRangeStart, int dayRangeEnd, boolean includeDeleted) {
		String selection = "julian_day >= ? AND julian_day <= ?";
		String[] selectionArgs = {String.valueOf(dayRangeStart), String.valueOf(dayRangeEnd)};
		// Sync-deleted rows are left out unless asked for. updateColorizedDays asks for them, so a
		// day whose row was only flagged as deleted gets an update rather than a second insert.
		if (!includeDeleted) selection += " AND sync_deleted_flag = 0";
		String sortOrder = "julian_day ASC";

		Cursor c = context.getContentResolver().query(TasksContract.ColorizedDays.CONTENT_URI, null, selection, selectionArgs, sortOrder);
		if (c == null) return null;
		boolean isDarkTheme = ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(context));
		// The palette is deliberately the opposite of the theme: on a dark theme the light palette
		// is searched, and the dark one otherwise.
		int[] sourceColors = isDarkTheme ? ThemeColorPreferences.LIGHT_COLORS_COLORIZE_DAYS : ThemeColorPreferences.DARK_COLORS_COLORIZE_DAYS;
		HashMap dayColors = new HashMap();
		// Rewinding to -1 makes the first moveToNext land on the first row.
		c.moveToPosition(-1);
		while (c.moveToNext()) {
			int color = c.getInt(1);
			int colorIndex = -1;
			for (int i = 0; i < sourceColors.length; i++) {
				if (sourceColors[i] == color) {
					colorIndex = i;
					break;
				}
			}
			// Only a color that exactly equals a palette entry is adjusted: darkened on a dark
			// theme, lightened by .65 otherwise. Any other stored color is returned unchanged.
			if (colorIndex != -1) {
				if (isDarkTheme) {
					color = SharedColorUtil.getDarkerColor(color, 230);
				} else {
					color = SharedColorUtil.getLighterCalendarColor(color, .65f);
				}
			}
			dayColors.put(c.getInt(0), color);
		}
		c.close();
		return dayColors;
	}
	
	/**
	 * Deletes are queued first, then one insert or update per map entry. Nothing runs
	 * synchronously; the batch goes to CalendarQueryHandler at the end. Either argument may be
	 * null or empty.
	 */
	public static void updateColorizedDays(HashMap dayColorMap, ArrayList deletedColorizedDayIds, Context context) {
		// Prepare ops for bulk save.
		ArrayList<CalendarOperation> ops = new ArrayList<CalendarOperation>();

		if (deletedColorizedDayIds != null && !deletedColorizedDayIds.isEmpty()) {
			for (Integer dayId : (ArrayList<Integer>) deletedColorizedDayIds) {
				Uri uri = TasksContract.ColorizedDays.CONTENT_URI.buildUpon().appendPath(String.valueOf(dayId)).build();
				ops.add(new CalendarOperation(context, 4, ContentProviderOperation.newDelete(uri).build()));
			}
		}

		if (dayColorMap != null && !dayColorMap.isEmpty()) {
			Set<Integer> days = dayColorMap.keySet();
			// Finds the smallest and largest key so a single query covers every day in the map.
			// For example, keys 2459001 and 2459005 give one query over 2459001..2459005.
			int rangeStart = Integer.MAX_VALUE;
			int rangeEnd = 0;
			for (int day : days) {
				if (day < rangeStart) rangeStart = day;
				if (day > rangeEnd) rangeEnd = day;
			}
			// Only the keys of the result are used, to tell whether a row already exists for a
			// day; the stored colors are ignored.
			HashMap existingItems = loadColorizedDays(context, rangeStart, rangeEnd, true);

			for (int julianDay : days) {
				ContentValues cv = new ContentValues();
				cv.put("julian_day", julianDay);
				cv.put("day_bg_color", (Integer) dayColorMap.get(julianDay));

				// A null result, meaning the query gave no cursor, makes every day an insert.
				if (existingItems == null || !existingItems.containsKey(julianDay)) {
					ops.add(new CalendarOperation(context, 2, ContentProviderOperation.newInsert(TasksContract.ColorizedDays.CONTENT_URI).withValues(cv).build()));
				} else {
					// Updates address the row by its julian day appended to the URI path.
					Uri uri = TasksContract.ColorizedDays.CONTENT_URI.buildUpon().appendPath(String.valueOf(julianDay)).build();
					ops.add(new CalendarOperation(context, 3, ContentProviderOperation.newUpdate(uri).withValues(cv).build()));
				}
			}
		}

		// Start async operation.
		if (!ops.isEmpty()) {
			// The handler is only created when at least one operation was queued.
			CalendarQueryHandler handler = new CalendarQueryHandler(context);
			handler.startOperation(ops.toArray(new CalendarOperation[ops.size()]));
		}
	}
}
