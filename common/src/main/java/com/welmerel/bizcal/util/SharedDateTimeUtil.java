package com.welmerel.bizcal.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time helpers used by both the phone app and the watch app.
 * <p>
 * Julian days follow android.text.format.Time: day 2440588 is 1970-01-01, counted in the zone whose
 * offset is given (for a Calendar, its own zone).
 * <p>
 * Date format codes used by the formatMonthDay methods: 0 = month as text ("March 5"),
 * 1 = abbreviated month ("Mar 5"), 2 = numeric ("3/5"); a negative code means "as the abbreviate
 * flag says". Several callers pass the current year in the same int slot, so an int of 1000 or
 * more is taken as the current year (the year is then left out for dates in that year) and a
 * smaller one as a format code.
 */
public final class SharedDateTimeUtil {

	/** Julian day of 1970-01-01. */
	public static final int EPOCH_JULIAN_DAY = 2440588;

	private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;
	private static final int FORMAT_TEXT = 0;
	private static final int FORMAT_ABBREV = 1;
	private static final int FORMAT_NUMERIC = 2;

	private SharedDateTimeUtil() {
	}

	// ---------------------------------------------------------------- julian days

	public static int getJulianDay(Calendar calendar) {
		long millis = calendar.getTimeInMillis();
		return getJulianDay(millis, calendar.getTimeZone().getOffset(millis));
	}

	/**
	 * @param millis      UTC milliseconds
	 * @param offsetMillis offset of the zone to count in, in milliseconds (0 for UTC)
	 */
	public static int getJulianDay(long millis, long offsetMillis) {
		long localMillis = millis + offsetMillis;
		return (int) Math.floorDiv(localMillis, DAY_MILLIS) + EPOCH_JULIAN_DAY;
	}

	/** @return {year, month (1-12), day of month} of the given Julian day. */
	public static int[] julianToGregorian(long julianDay) {
		// Fliegel & Van Flandern
		long l = julianDay + 68569;
		long n = (4 * l) / 146097;
		l = l - (146097 * n + 3) / 4;
		long i = (4000 * (l + 1)) / 1461001;
		l = l - (1461 * i) / 4 + 31;
		long j = (80 * l) / 2447;
		int day = (int) (l - (2447 * j) / 80);
		l = j / 11;
		int month = (int) (j + 2 - 12 * l);
		int year = (int) (100 * (n - 49) + i + l);
		return new int[]{year, month, day};
	}

	// ---------------------------------------------------------------- calendar helpers

	/** Sets the calendar to 00:00:00.000 of its day and returns it. */
	public static Calendar setToMidnight(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	public static boolean isSameDay(Calendar first, Calendar second) {
		if (first == null || second == null) {
			return false;
		}
		return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
				&& first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
	}

	/** @param month 0-based month as in {@link Calendar#MONTH} */
	public static int getDaysInMonth(int month, int year) {
		Calendar calendar = new GregorianCalendar(year, month, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** @return start of the next day in the default time zone, UTC milliseconds. */
	public static long getStartOfTomorrow() {
		Calendar calendar = setToMidnight(Calendar.getInstance());
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTimeInMillis();
	}

	// ---------------------------------------------------------------- patterns

	private static boolean amPmFirst(String language) {
		return "ko".equals(language) || "ja".equals(language) || "zh".equals(language);
	}

	/**
	 * @param is24HourFormat 24 hour clock
	 * @param showMinutes    include the minutes
	 * @param showAmPm       include the am/pm marker (12 hour clock only)
	 * @param language       ISO language of the locale the pattern is used with
	 */
	public static String getSimpleDateFormatPatternForTime(boolean is24HourFormat, boolean showMinutes, boolean showAmPm, String language) {
		if (is24HourFormat) {
			return showMinutes ? "HH:mm" : "HH";
		}
		String time = showMinutes ? "h:mm" : "h";
		if (!showAmPm) {
			return time;
		}
		return amPmFirst(language) ? "a " + time : time + " a";
	}

	public static String getSimpleDateFormatPatternOnlyHours(boolean is24HourFormat, boolean showAmPm, String language) {
		return getSimpleDateFormatPatternForTime(is24HourFormat, false, showAmPm, language);
	}

	// ---------------------------------------------------------------- time texts

	/**
	 * Formats a minute of the day with the given format. The calendar is moved to that minute of its
	 * current day.
	 *
	 * @param compactAmPm for a 12 hour clock: drop the space before the am/pm marker and write it in
	 *                    lower case ("3pm")
	 */
	public static String getTimeAsText(int minuteOfDay, Calendar calendar, SimpleDateFormat format, boolean compactAmPm) {
		calendar.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60);
		calendar.set(Calendar.MINUTE, minuteOfDay % 60);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		format.setTimeZone(calendar.getTimeZone());
		String text = format.format(calendar.getTime());
		if (compactAmPm) {
			text = text.replace(" ", "").replace("\u00A0", "").toLowerCase(Locale.getDefault());
		}
		return text;
	}

	/** Formats a minute of the day (0..1440) as a time, e.g. "14:30" or "2:30 PM". */
	public static String getTimeAsText(int minuteOfDay, boolean is24HourFormat, Locale locale) {
		if (locale == null) {
			locale = Locale.getDefault();
		}
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), locale);
		calendar.clear();
		calendar.set(1970, Calendar.JANUARY, 1);
		SimpleDateFormat format = new SimpleDateFormat(getSimpleDateFormatPatternForTime(is24HourFormat, true, true, locale.getLanguage()), locale);
		return getTimeAsText(minuteOfDay, calendar, format, false);
	}

	/** Time of day of the instant in the given zone, in the user's 12/24 hour setting. */
	public static String formatTime(Context context, long millis, TimeZone timeZone) {
		java.text.DateFormat format = android.text.format.DateFormat.getTimeFormat(context);
		format.setTimeZone(timeZone != null ? timeZone : TimeZone.getDefault());
		return format.format(millis);
	}

	// ---------------------------------------------------------------- date texts

	public static String formatDateRange(Context context, long startMillis, long endMillis, int flags, String timeZoneId) {
		Formatter formatter = new Formatter(new StringBuilder(50), Locale.getDefault());
		return DateUtils.formatDateRange(context, formatter, startMillis, endMillis, flags, timeZoneId).toString();
	}

	/**
	 * @param showTime false: dates only (the time flags are removed and the date is shown),
	 *                 true: the times are shown as well
	 */
	public static String formatDateRange(Context context, long startMillis, long endMillis, int flags, String timeZoneId, boolean showTime) {
		if (showTime) {
			flags |= DateUtils.FORMAT_SHOW_TIME;
		} else {
			flags &= ~DateUtils.FORMAT_SHOW_TIME;
			flags |= DateUtils.FORMAT_SHOW_DATE;
		}
		return formatDateRange(context, startMillis, endMillis, flags, timeZoneId);
	}

	/** Month and year of the calendar's date, e.g. "March 2025". */
	public static String formatMonthYear(Context context, Calendar calendar) {
		long millis = calendar.getTimeInMillis();
		return formatDateRange(context, millis, millis,
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR,
				calendar.getTimeZone().getID());
	}

	/** Date (and optionally time) of a file's modification time. */
	public static String formatFileDate(Context context, long millis, boolean showTime) {
		int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
		if (showTime) {
			flags |= DateUtils.FORMAT_SHOW_TIME;
		}
		return formatDateRange(context, millis, millis, flags, TimeZone.getDefault().getID());
	}

	/**
	 * Day and month of an instant, with the year when it is not the current year.
	 *
	 * @param abbreviate   abbreviated month name
	 * @param yearOrFormat the current year, or a date format code (see class comment)
	 * @param showWeekday  prefix the abbreviated weekday
	 * @param dateFormat   date format code, negative for the default
	 */
	public static String formatMonthDay(Context context, boolean abbreviate, long millis, TimeZone timeZone, int yearOrFormat, boolean showWeekday, int dateFormat) {
		if (timeZone == null) {
			timeZone = TimeZone.getDefault();
		}
		int currentYear;
		if (yearOrFormat >= 1000) {
			currentYear = yearOrFormat;
		} else {
			currentYear = Calendar.getInstance(timeZone).get(Calendar.YEAR);
			if (dateFormat < 0 && yearOrFormat > 0) {
				dateFormat = yearOrFormat;
			}
		}
		Calendar date = Calendar.getInstance(timeZone);
		date.setTimeInMillis(millis);

		int flags = DateUtils.FORMAT_SHOW_DATE;
		flags |= date.get(Calendar.YEAR) == currentYear ? DateUtils.FORMAT_NO_YEAR : DateUtils.FORMAT_SHOW_YEAR;
		if (dateFormat == FORMAT_NUMERIC) {
			flags |= DateUtils.FORMAT_NUMERIC_DATE;
		} else if (abbreviate || dateFormat == FORMAT_ABBREV) {
			flags |= DateUtils.FORMAT_ABBREV_MONTH;
		}
		if (showWeekday) {
			flags |= DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY;
		}
		return formatDateRange(context, millis, millis, flags, timeZone.getID());
	}

	public static String formatMonthDay(Context context, boolean abbreviate, long millis, TimeZone timeZone, int yearOrFormat, boolean showWeekday) {
		return formatMonthDay(context, abbreviate, millis, timeZone, yearOrFormat, showWeekday, -1);
	}

	public static String formatMonthDay(Context context, boolean abbreviate, Calendar calendar, int yearOrFormat, boolean showWeekday, int dateFormat) {
		return formatMonthDay(context, abbreviate, calendar.getTimeInMillis(), calendar.getTimeZone(), yearOrFormat, showWeekday, dateFormat);
	}

	/**
	 * @param yearOrFormat the current year, or a date format code (see class comment)
	 * @param abbreviate   abbreviated month name
	 */
	public static String formatMonthDay(Context context, long millis, TimeZone timeZone, int yearOrFormat, boolean abbreviate) {
		return formatMonthDay(context, abbreviate, millis, timeZone, yearOrFormat, false, -1);
	}

	public static String formatMonthDay(Context context, long millis, TimeZone timeZone, int yearOrFormat, boolean abbreviate, boolean showWeekday) {
		return formatMonthDay(context, abbreviate, millis, timeZone, yearOrFormat, showWeekday, -1);
	}
}
