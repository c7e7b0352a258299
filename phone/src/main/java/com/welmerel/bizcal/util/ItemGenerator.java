/*
 * Creates test data and removes it again: calendar events go through the system calendar provider,
 * and birthdays go into the app's own birthday store. generateEvents picks its target with
 * findWritableCalendar and inserts one row per event. generateBirthdays builds Birthday objects,
 * hands them to Birthday.insertBirthdays and inserts any rows that call returns itself.
 * deleteItems finds both kinds again only by the title and name prefixes, so these constants tie
 * generation and deletion together.
 */
package com.welmerel.bizcal.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.birthday.BirthdayType;
import com.welmerel.bizcal.data.provider.TasksContract;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;

/**
 * Test data of the debug screen: events and birthdays with recognisable names, which
 * {@link #deleteItems(Context)} removes again.
 */
public final class ItemGenerator {

	/**
	 * deleteItems matches on this prefix with LIKE, so it also removes any other event whose title
	 * begins with it. Changing the text leaves earlier generated events undeletable.
	 */
	public static final String EVENT_TITLE_PREFIX = "Generated event #";
	public static final String BIRTHDAY_NAME_PREFIX = "Generated person #";

	/**
	 * Shared by both generators, so dates, times and lengths differ from run to run.
	 */
	private static final Random RANDOM = new Random();

	private ItemGenerator() {
	}

	/** Id of the first writable, visible calendar, or -1. */
	private static long findWritableCalendar(Context context) {
		// Contributor access or higher means the calendar accepts new events; hidden calendars are
		// skipped.
		String selection = CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ? AND " + CalendarContract.Calendars.VISIBLE + " = ?";
		String[] args = {String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR), "1"};
		// Sorting by _ID makes the result the lowest matching id, not an arbitrary row.
		try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
				new String[]{CalendarContract.Calendars._ID}, selection, args, CalendarContract.Calendars._ID)) {
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		}
		return -1;
	}

	/**
	 * Inserts events into the first writable calendar, spread over the 30 days from today: mostly
	 * timed (30 to 180 minutes, between 7:00 and 20:00), every fifth one all-day.
	 */
	public static void generateEvents(Context context, int count) {
		if (context == null || count <= 0 || !PermissionGroupHelper.hasCalendarPermission(context)) {
			return;
		}
		long calendarId = findWritableCalendar(context);
		if (calendarId < 0) {
			return;
		}
		Calendar day = SharedDateTimeUtil.setToMidnight(Calendar.getInstance());
		// Numbering starts at 1 so that i % 5 marks events 5, 10, 15 and so on as all-day. With a
		// count of 12, events 5 and 10 are all-day.
		for (int i = 1; i <= count; i++) {
			ContentValues values = new ContentValues();
			values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
			values.put(CalendarContract.Events.TITLE, EVENT_TITLE_PREFIX + i);
			Calendar start = (Calendar) day.clone();
			start.add(Calendar.DAY_OF_MONTH, RANDOM.nextInt(30));
			if (i % 5 == 0) {
				// All-day rows need UTC midnight boundaries. The local date is copied field by
				// field into a cleared UTC calendar, and the end is exactly one day later.
				Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				utc.clear();
				utc.set(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
				values.put(CalendarContract.Events.DTSTART, utc.getTimeInMillis());
				values.put(CalendarContract.Events.DTEND, utc.getTimeInMillis() + 24L * 60 * 60 * 1000);
				values.put(CalendarContract.Events.ALL_DAY, 1);
				values.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
			} else {
				// The hour is 7 to 19 and the minute is 0, 15, 30 or 45, so the latest start is
				// 19:45.
				start.set(Calendar.HOUR_OF_DAY, 7 + RANDOM.nextInt(13));
				start.set(Calendar.MINUTE, RANDOM.nextInt(4) * 15);
				long begin = start.getTimeInMillis();
				values.put(CalendarContract.Events.DTSTART, begin);
				// The duration is 30 plus 0 to 5 times 30 minutes. For example, nextInt returning
				// 2 gives 90 minutes, which is 5,400,000 ms.
				values.put(CalendarContract.Events.DTEND, begin + (30 + RANDOM.nextInt(6) * 30) * 60000L);
				values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			}
			try {
				context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
			} catch (RuntimeException e) {
				LogUtil.logException(e);
				// One failed insert stops the loop; events already inserted stay in the calendar.
				return;
			}
		}
	}

	/** Adds birthdays (with year) on random days of the year to the app's own birthdays. */
	public static void generateBirthdays(Context context, int count) {
		if (context == null || count <= 0) {
			return;
		}
		ArrayList<Birthday> birthdays = new ArrayList<>();
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 1; i <= count; i++) {
			Birthday birthday = new Birthday();
			birthday.name = BIRTHDAY_NAME_PREFIX + i;
			birthday.setType(BirthdayType.Type.BIRTHDAY, context);
			birthday.setWithYear(true);
			Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			date.clear();
			// The birth year is 5 to 64 years before this year. The date is January 1 plus 0 to
			// 364 days, so the last day of a leap year never comes up.
			date.set(thisYear - 5 - RANDOM.nextInt(60), 0, 1);
			date.add(Calendar.DAY_OF_YEAR, RANDOM.nextInt(365));
			birthday.setDtstart(date.getTimeInMillis());
			birthdays.add(birthday);
		}
		ArrayList pending = Birthday.insertBirthdays(context, birthdays);
		if (pending != null) {
			// not on a looper thread: insert here
			for (Object values : pending) {
				context.getContentResolver().insert(TasksContract.Birthdays.CONTENT_URI, (ContentValues) values);
			}
		}
	}

	/** Deletes the generated events and birthdays. */
	public static void deleteItems(Context context) {
		if (context == null) {
			return;
		}
		try {
			// Without calendar permission, only the birthdays are deleted.
			if (PermissionGroupHelper.hasCalendarPermission(context)) {
				context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
						CalendarContract.Events.TITLE + " LIKE ?", new String[]{EVENT_TITLE_PREFIX + "%"});
			}
			context.getContentResolver().delete(TasksContract.Birthdays.CONTENT_URI,
					"birthday_name LIKE ?", new String[]{BIRTHDAY_NAME_PREFIX + "%"});
		} catch (RuntimeException e) {
			LogUtil.logException(e);
		}
	}
}
