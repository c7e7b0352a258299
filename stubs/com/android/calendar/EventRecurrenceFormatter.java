/*
 * Stand-in for the AOSP Calendar app's com.android.calendar.EventRecurrenceFormatter (not on
 * Maven): a readable sentence for a recurrence rule, e.g. "Every 2 weeks on Monday, Wednesday;
 * until Dec 31, 2025". Weekday and month names come from the locale; the connecting words are
 * English. Only the members the project calls.
 */
package com.android.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

import com.android.calendarcommon2.EventRecurrence;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class EventRecurrenceFormatter {

    private EventRecurrenceFormatter() {
    }

    /**
     * @param includeEndString whether the end of the series (COUNT or UNTIL) is named
     * @param timeZone         zone UNTIL dates are shown in (null: the device's)
     * @return the sentence, or null for a frequency the formatter doesn't describe
     */
    public static String getRepeatString(Context context, Resources r, EventRecurrence recurrence,
                                         boolean includeEndString, String timeZone) {
        // The Resources argument r is never read here, whereas the AOSP formatter takes its
        // phrases and plural forms from r's localized resources.
        int interval = recurrence.interval <= 1 ? 1 : recurrence.interval;
        StringBuilder s = new StringBuilder();
        switch (recurrence.freq) {
            case EventRecurrence.DAILY:
                s.append(interval == 1 ? "Daily" : "Every " + interval + " days");
                break;
            case EventRecurrence.WEEKLY:
                if (isWeekdays(recurrence)) {
                    s.append("Every weekday (Mon\u2013Fri)");
                } else {
                    s.append(interval == 1 ? "Weekly" : "Every " + interval + " weeks");
                    if (recurrence.bydayCount > 0) {
                        s.append(" on ").append(dayList(recurrence));
                    }
                }
                break;
            case EventRecurrence.MONTHLY:
                s.append(interval == 1 ? "Monthly" : "Every " + interval + " months");
                if (recurrence.bydayCount == 1) {
                    s.append(" (every ").append(ordinal(recurrence.bydayNum[0])).append(' ')
                            .append(dayName(recurrence.byday[0])).append(')');
                } else if (recurrence.bymonthdayCount == 1) {
                    s.append(" (on day ").append(recurrence.bymonthday[0]).append(')');
                }
                break;
            case EventRecurrence.YEARLY:
                s.append(interval == 1 ? "Yearly" : "Every " + interval + " years");
                break;
            default:
                return null;
        }
        if (includeEndString) {
            if (recurrence.until != null && recurrence.until.length() >= 8) {
                long until = parseUntil(recurrence.until, timeZone);
                s.append("; until ").append(DateUtils.formatDateTime(context, until,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
            } else if (recurrence.count > 0) {
                s.append("; for ").append(recurrence.count).append(recurrence.count == 1 ? " time" : " times");
            }
        }
        return s.toString();
    }

    private static boolean isWeekdays(EventRecurrence r) {
        if (r.bydayCount != 5 || (r.interval > 1)) {
            return false;
        }
        int mask = 0;
        for (int i = 0; i < r.bydayCount; i++) {
            if (r.bydayNum != null && r.bydayNum[i] != 0) {
                return false;
            }
            mask |= r.byday[i];
        }
        return mask == (EventRecurrence.MO | EventRecurrence.TU | EventRecurrence.WE | EventRecurrence.TH | EventRecurrence.FR);
    }

    private static String dayList(EventRecurrence r) {
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < r.bydayCount; i++) {
            if (i > 0) {
                days.append(", ");
            }
            days.append(dayName(r.byday[i]));
        }
        return days.toString();
    }

    private static String dayName(int day) {
        return new DateFormatSymbols(Locale.getDefault()).getWeekdays()[com.welmerel.eventrecurrence.EventRecurrence.day2CalendarDay(day)];
    }

    private static String ordinal(int num) {
        switch (num) {
            case -1:
                return "last";
            case 1:
                return "first";
            case 2:
                return "second";
            case 3:
                return "third";
            case 4:
                return "fourth";
            case 5:
                return "fifth";
            default:
                return String.valueOf(num);
        }
    }

    /** UNTIL as "YYYYMMDD" (a date in timeZone) or "YYYYMMDDTHHMMSS[Z]". */
    private static long parseUntil(String until, String timeZone) {
        boolean utc = until.endsWith("Z");
        TimeZone tz = utc ? TimeZone.getTimeZone("UTC")
                : (timeZone != null ? TimeZone.getTimeZone(timeZone) : TimeZone.getDefault());
        Calendar c = Calendar.getInstance(tz);
        c.clear();
        c.set(Integer.parseInt(until.substring(0, 4)), Integer.parseInt(until.substring(4, 6)) - 1,
                Integer.parseInt(until.substring(6, 8)));
        if (until.length() >= 15 && until.charAt(8) == 'T') {
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(until.substring(9, 11)));
            c.set(Calendar.MINUTE, Integer.parseInt(until.substring(11, 13)));
            c.set(Calendar.SECOND, Integer.parseInt(until.substring(13, 15)));
        }
        return c.getTimeInMillis();
    }
}
