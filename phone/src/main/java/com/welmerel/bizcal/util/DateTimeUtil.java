/*
 * Turns event and task times, durations and reminder offsets into display text, and picks the
 * first day shown by a week view. getTimeText builds a styled SpannableStringBuilder for a single
 * item, and getListItemTimes fills a four-slot array that a list row reads as hour, minutes, AM/PM
 * and range text. Most of the actual date and time text comes from SharedDateTimeUtil. User
 * preferences come from Settings and the Context's resources. getTimeText can call
 * moveOverdueToToday on the Task it is given, so the item passed in may be changed by the call.
 */
package com.welmerel.bizcal.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.misc.CalligraphyTypefaceSpan;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds only static helpers and a nested formatter, so it is used without creating an instance.
 */
public abstract class DateTimeUtil {

    /**
     * Passes the Calendar itself as the argument of the localized year_date pattern. When both
     * calendars fall in the same year only the start is formatted; otherwise the start and end are
     * joined with " / ".
     */
    public static String formatYearRange(final Context context, final Calendar c, final Calendar end) {
        if(c.get(Calendar.YEAR) == end.get(Calendar.YEAR)) {
            return String.format(context.getString(R.string.year_date), c);
        } else {
            return String.format(context.getString(R.string.year_date), c) + " / " +
                    String.format(context.getString(R.string.year_date), end);
        }
    }

    public static String formatMonth(final Context context, final Calendar c) {
        // The same instant is passed as both start and end, and the flags drop the day and the
        // year, so only the month text remains, shown in the calendar's own time zone.
        return SharedDateTimeUtil.formatDateRange(context, c.getTimeInMillis(), c.getTimeInMillis(), DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR, c.getTimeZone().getID());
    }

    /**
     * Returns a Calendar object that is set to the start of a WeekView column
     * @param startMillis The date this WeekView get's focussed to
     * @param firstIsSunday ignore the configured start setting and keep the given day
     * @param limitDays limit how far back the start may move to at most dayCount days
     */
    public static Calendar getWeekViewStartCalendar(Context context, long startMillis, boolean firstIsSunday, boolean limitDays, int dayCount) {
        // Builds the calendar in the default time zone at the focus instant, then passes it
        // through SharedDateTimeUtil.setToMidnight before any weekday shifting is applied.
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(startMillis);
        SharedDateTimeUtil.setToMidnight(startCal);
        // The user's week-view start setting picks which shift rule the overload applies.
        return getWeekViewStartCalendar(
                context,
                firstIsSunday,
                limitDays,
                dayCount,
                Settings.Week.getWeekViewStartsAt(context),
                startCal);
    }

    /**
     * Moves startCal in place and returns that same object, so callers must not reuse it expecting
     * the original date. weekViewsStartsAt picks the rule: 1 goes back to the configured week
     * start day, 3 jumps to the next week start, 7 moves to tomorrow, and 4, 5 and 6 go back 1, 2
     * and 3 days. A value of 0, which firstIsSunday forces, and any other value leave the date
     * unchanged.
     */
    public static Calendar getWeekViewStartCalendar(Context context, boolean firstIsSunday, boolean limitDays, int dayCount, int weekViewsStartsAt, Calendar startCal) {
        int weekStartsAt = firstIsSunday ? 0 : weekViewsStartsAt;
        int diff;
        switch (weekStartsAt) {
        case 1:
            int dayOfWeek = startCal.get(Calendar.DAY_OF_WEEK);
            int weekStartDay = Settings.Time.getWeekStartDay(context);
            // Counts the days back to the configured week start, wrapping into 0..6. For example,
            // a Thursday (DAY_OF_WEEK 5) with a Monday start (2) gives 3, so the start moves back
            // to Monday. A Sunday (1) gives -1, which is wrapped to 6.
            diff = dayOfWeek - weekStartDay;
            if (diff < 0)
                diff += 7;
            if (limitDays) {
                // The backward move is capped at dayCount days. For example, a diff of 6 with a
                // dayCount of 3 moves the start back only 3 days.
                diff = Math.min(diff, dayCount);
            }
            startCal.add(Calendar.DAY_OF_YEAR, -diff);
            break;
        case 3:
            // start at the beginning of the next week
            if (!limitDays) {
                dayOfWeek = startCal.get(Calendar.DAY_OF_WEEK);
                weekStartDay = Settings.Time.getWeekStartDay(context);
                diff = dayOfWeek - weekStartDay;
                if (diff < 0)
                    diff += 7;
                // Moves to the following week start. For example, a Thursday with a Monday start
                // gives -3 + 7 = 4, which lands on next Monday. On the week start day itself diff
                // is 0, so the start jumps a full 7 days ahead.
                startCal.add(Calendar.DAY_OF_YEAR, -diff + 7);
            }
            break;
        case 7:
            // start at tomorrow
            if (!limitDays) {
                startCal.add(Calendar.DAY_OF_YEAR, 1);
            }
            break;
        case 4:
            // With limitDays set, the one-day step back is capped by dayCount. A dayCount of 0
            // leaves the date where it is.
            startCal.add(Calendar.DAY_OF_YEAR, limitDays ? -Math.min(1, dayCount) : -1);
            break;
        case 5:
            startCal.add(Calendar.DAY_OF_YEAR, limitDays ? -Math.min(2, dayCount) : -2);
            break;
        case 6:
            startCal.add(Calendar.DAY_OF_YEAR, limitDays ? -Math.min(3, dayCount) : -3);
            break;
        }
        return startCal;
    }

    /**
     * Returns true when rangeStart <= now < rangeEnd + 1 calendar day, so "now" may be up to one
     * day past rangeEnd. For example, a range ending at today's midnight still matches at 15:00
     * today.
     */
    public static boolean timeRangeIncludesToday(long rangeStart, long rangeEnd) {
        Calendar tmpCal = Calendar.getInstance();
        long now = tmpCal.getTimeInMillis();
        tmpCal.setTimeInMillis(rangeEnd);
        tmpCal.add(Calendar.DAY_OF_YEAR, 1);
        return rangeStart <= now && tmpCal.getTimeInMillis() > now;
    }

    public static String getTimeAsTextWithoutAMPM(boolean is24HourFormat, Calendar c) {
        // A null calendar means the current time is formatted.
        if(c == null) {
            c = Calendar.getInstance();
        }
        String pattern;
        // Neither pattern has an AM/PM marker. In 12-hour form the hour is not padded, so 14:05
        // prints as "2:05".
        if (!is24HourFormat) {
            pattern = "h:mm";
        } else {
            pattern = "HH:mm";
        }
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        return formatter.format(c.getTime());
    }

    public static String formatMinutes(Context context, int minutes, boolean short_form) {
        // The short form shows only the largest fitting unit and drops the remainder by integer
        // division. For example, 1500 gives 1 day, 300 gives 5 hours (at least 4 hours), 120 gives
        // 2 hours (an exact hour), and 90 stays as 90 minutes.
        if(short_form) {
            if(minutes >= 24*60) {
                return context.getString(R.string.day_number_short, minutes/(24*60));
            } else if(minutes >= 4*60 || minutes % 60 == 0) {
                return context.getString(R.string.hour_number_short, minutes / 60);
            } else {
                return context.getString(R.string.minute_number_short, minutes);
            }
        }
        // The long form joins days, hours and minutes with commas. For example, 1530 is split into
        // 1 day, then 90 left gives 1 hour, then 30 minutes.
        StringBuilder format = new StringBuilder();
        boolean hour_displayed = false;
        if(minutes >= 24 * 60) {
            format.append(context.getResources().getQuantityString(R.plurals.day_number, minutes / (24 * 60), minutes / (24 * 60)));
            minutes = minutes % (24 * 60);
        }
        if(minutes >= 60) {
            if(format.length() > 0) {
                format.append(", ");
            }
            format.append(context.getResources().getQuantityString(R.plurals.hour_number, minutes / 60, minutes / 60));
            minutes = minutes % 60;
        }
        boolean multiple_days_before = false;
        // Negative values of at least a full day are formatted from their absolute value. The
        // remainder is negated again so the hour block below still sees a negative number, and the
        // flag adds the after-due-date text at the end.
        if(minutes <= -24 * 60) {
            minutes *= -1;
            format.append(context.getResources().getQuantityString(R.plurals.day_number, minutes / (24 * 60), minutes / (24 * 60)));
            minutes = minutes % (24 * 60);
            minutes *= -1;
            multiple_days_before = true;
        }
        if(minutes <= -60) {
            minutes *= -1;
            if(format.length() > 0) {
                format.append(", ");
            }
            // Without a day part, a negative hour offset is printed as clock-style text via
            // getTimeAsText, and hour_displayed stops a separate minutes part from being added.
            if(multiple_days_before) {
                format.append(context.getResources().getQuantityString(R.plurals.hour_number, minutes / 60, minutes / 60));
            } else {
                format.append(" ");
                hour_displayed = true;
                format.append(SharedDateTimeUtil.getTimeAsText(minutes, DateFormat.is24HourFormat(context), null));
            }
            minutes = minutes % 60;
        }
        // A leftover negative remainder in the multi-day case is made positive so it prints as
        // minutes. For example, -1470 gives 1 day with -30 left, which becomes 30 minutes.
        if(multiple_days_before && minutes < 0) {
            minutes *= -1;
        }
        // Input 0 leaves format empty, so the minute plural is still appended with a quantity of
        // 0.
        if(minutes > 0 || format.length() == 0) {
            if(hour_displayed) {
                //Do nothing
            } else {
                if(format.length() > 0) {
                    format.append(", ");
                }
                format.append(context.getResources().getQuantityString(R.plurals.minute_number, minutes, minutes));
            }
        }
        if(multiple_days_before) {
            format.append(" ");
            format.append(context.getString(R.string.task_negative_reminder_after_due_date));
        }
        return format.toString();
    }

    public static String formatBirthdayAndAllDayReminderTime(Context context, int minutesBefore) {
        return formatBirthdayAndAllDayReminderTime(context, minutesBefore, false);
    }

    /**
     * A positive minutesBefore counts back from the start of the item's day. days is rounded up,
     * and the time is what remains of that earlier day. For example, 900 gives days 1 and 1440 -
     * 900 = 540 minutes, which is 09:00 one day before. A negative value counts forward. For
     * example, -2000 gives 1 day and 560 minutes, which is 09:20 one day after.
     */
    public static String formatBirthdayAndAllDayReminderTime(Context context, int minutesBefore, boolean shortFormat) {
        //Multiple days = x days before
        boolean before = true;
        int days;
        int minutes;
        if(minutesBefore >= 0) {
            days = minutesBefore / 24 / 60;
            if(minutesBefore % (24 * 60) != 0) {
                //Handle fractions of days before
                ++days;
            }
            // An exact multiple of a day leaves 1440 minutes, so hours becomes 24. For example, 0
            // or 1440 end up as midnight.
            minutes = 24 * 60 - (minutesBefore % (24 * 60));
        } else {
            days = Math.abs(minutesBefore) / 24 / 60;
            minutes = Math.abs(minutesBefore) % (24 * 60);
            before = false;
        }
        int hours = minutes / 60;
        minutes = minutes % 60;
        //Format hours minutes
        Calendar tempCalendar = Calendar.getInstance();
        // The year, month and day are only placeholders because only the hour and minute are
        // formatted. The lenient Calendar rolls hour 24 over to 00:00.
        tempCalendar.set(0,0,0,hours, minutes);
        Locale currentLocale = Locale.getDefault();
        boolean is24HourFormat = DateFormat.is24HourFormat(context);
        String pattern = SharedDateTimeUtil.getSimpleDateFormatPatternForTime(is24HourFormat, true, false, currentLocale.getLanguage());
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, currentLocale);
        String time = sdf.format(tempCalendar.getTime());
        // When days is 0, the same-day text is used. This also covers negative offsets smaller
        // than one day.
        if(days == 0) {
            return context.getString(R.string.birthday_reminder_same_day, time);
        } else {
            // days is used both as the plural quantity and as the first format argument, and the
            // clock time is the second argument.
            return context.getResources().getQuantityString(
                    shortFormat ? (before ? R.plurals.all_day_reminder_short_days_before : R.plurals.all_day_reminder_days_after)
                            : (before ? R.plurals.birthday_reminder_days_before : R.plurals.all_day_reminder_days_after),
                    days,
                    days,
                    time);
        }
    }

    public static CharSequence getTimeText(Context context, BaseItem item, boolean abbrevRange,
            boolean includeDate, boolean withAnimation, int monthFormat, boolean showWeekDay, boolean formatOverdueTasks,
            int today) {
        //Handle tasks without date
        if (item.getDtstart() == Long.MAX_VALUE) {
            return context.getString(R.string.no_due_date);
        }
        // today is a Julian day number, compared below with SharedDateTimeUtil.getJulianDay. Only
        // Tasks get the overdue handling, and only when today is positive.
        boolean formatDate = formatOverdueTasks && today > 0 && item instanceof Task;
        TimeZone tz = null;
        if(formatDate) {
            Task task = (Task) item;
            //Handling of overdue tasks
            if(task.getAllDayBeforeMoveToToday()) {
                tz = TimeZone.getTimeZone("UTC");
            } else {
                tz = includeDate ? TimeZone.getDefault() : TimeZone.getTimeZone(item.getTimeZone());
            }

            // This changes the item passed in, so all the begin and end reads below happen after
            // the move.
            if(task.getBeginBeforeMoveToToday() == 0) {
                task.moveOverdueToToday();
            }
        }
        boolean RTL = Util.isRightToLeft(context);
        TimeZone timeZone;
        // All-day items are formatted in UTC. Timed items use the device zone when includeDate is
        // set, and otherwise the item's own zone, which is then named in brackets at the end.
        if (item.isAllDay()) {
            timeZone = TimeZone.getTimeZone("UTC");
        } else {
            timeZone = includeDate ? TimeZone.getDefault() : TimeZone.getTimeZone(item.getTimeZone());
        }
        Calendar calendar = Calendar.getInstance(timeZone);
        // Read before the calendar is set to the item, so this is the current year in that zone,
        // not the item's year.
        int currentYear = calendar.get(Calendar.YEAR);
        long startMillis = item.getMultiDayOriginalBegin();
        calendar.setTimeInMillis(startMillis);

        // Each shared span is attached to at most one arrow, because the two arrow blocks are in
        // exclusive all-day and timed branches.
        final CalligraphyTypefaceSpan typefaceSpanIconBc2 = new CalligraphyTypefaceSpan(IconFontUtil.getBC2IconFont(context));
        final AbsoluteSizeSpan absoluteSizeSpanEventDate = new AbsoluteSizeSpan((int) (context.getResources().getDimensionPixelSize(R.dimen.detail_event_times_arrow) * Settings.UiFontsize.getFontEventDate(context) / 100.0f));
        final ForegroundColorSpan foregroundColorEventTextAccent = new ForegroundColorSpan(0xFFB3B3B3);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (item.isAllDay() || item.isExchangeAllDay()) {
            sb.append(SharedDateTimeUtil.formatMonthDay(context, abbrevRange, startMillis, timeZone, currentYear, showWeekDay, monthFormat));
            // An Exchange all-day item that ends at 00:00 on the day after it starts is treated as
            // a single day, so no range is shown.
            boolean exchangeSingleAllDay = item.isExchangeAllDay() && item.getEndDay() == item.getMultiDayOriginalStartDay()+1 && item.getEndMinute() == 0;
            if (item.getMultiDayOriginalStartDay() != item.getEndDay() && !exchangeSingleAllDay) {
                if(withAnimation && !RTL) {
                    sb.append("  ");
                    CharSequence iconSpannable =
                            IconFontUtil.getIconSpannable(
                                    IconFontUtil.ICONS.ARROW_FORWARD
                            );
                    sb.append(iconSpannable);
                    sb.setSpan(typefaceSpanIconBc2, sb.length()-1, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    //Default size
                    sb.setSpan(absoluteSizeSpanEventDate, sb.length()-1, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    sb.setSpan(foregroundColorEventTextAccent, sb.length()-1, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    sb.append("  ");
                } else {
                    sb.append("  -  ");
                }
                // For example, an all-day item on the 5th ends at 00:00 on the 6th, so the end
                // instant minus 1 ms makes the range show the 5th.
                calendar.setTimeInMillis(item.getEnd()-1); // -1 is needed to handle fractions of a day correctly
                sb.append(SharedDateTimeUtil.formatMonthDay(context, abbrevRange, item.getEnd()-1, timeZone, currentYear, true, monthFormat));
            }
        } else {
            //Time
            Typeface tf = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            if(RTL) {
                // The right-to-left mark U+200F makes the time text that follows lay out right to
                // left.
                sb.append("\u200F");
            }
            sb.append(SharedDateTimeUtil.formatTime(context, startMillis, timeZone));
            if(withAnimation) {
                // The span starts at 0, so it covers the start time together with any leading
                // mark.
                sb.setSpan(new CalligraphyTypefaceSpan(tf), 0, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                sb.setSpan(new AbsoluteSizeSpan((int) (context.getResources().getDimensionPixelSize(R.dimen.detail_event_times_time) * Settings.UiFontsize.getFontEventDate(context) / 100.0f)), 0, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            //Date
            if (item.getMultiDayOriginalStartDay() != item.getEndDay()) {
                sb.append(" ");
                sb.append(SharedDateTimeUtil.formatMonthDay(context, abbrevRange, startMillis, timeZone, currentYear, true ,monthFormat));
            }

            //Time
            if(item.getEnd() != item.getMultiDayOriginalBegin()) {
                if(withAnimation && !RTL) {
                    sb.append("  ");
                    CharSequence iconSpannable =
                            IconFontUtil.getIconSpannable(
                                    IconFontUtil.ICONS.ARROW_FORWARD
                            );
                    sb.append(iconSpannable);
                    sb.setSpan(typefaceSpanIconBc2, sb.length()-1, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    //Default size
                    sb.setSpan(absoluteSizeSpanEventDate, sb.length()-1, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    sb.setSpan(foregroundColorEventTextAccent, sb.length()-1, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    sb.append("  ");
                } else {
                    sb.append("  -  ");
                }
                // The span start is recorded before the mark is added, so the styling covers the
                // mark as well.
                int start = sb.length();
                if(RTL) {
                    sb.append("\u200F");
                }
                sb.append(SharedDateTimeUtil.formatTime(context, item.getEnd(), timeZone));
                if(withAnimation) {
                    sb.setSpan(new CalligraphyTypefaceSpan(tf), start, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    sb.setSpan(new AbsoluteSizeSpan((int) (context.getResources().getDimensionPixelSize(R.dimen.detail_event_times_time) * Settings.UiFontsize.getFontEventDate(context) / 100.0f)), start, sb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            //Date
            sb.append(" ");
            // The calendar is left at the end instant, so the zone name below uses the daylight
            // state at the item's end.
            calendar.setTimeInMillis(item.getEnd());
            sb.append(SharedDateTimeUtil.formatMonthDay(context, abbrevRange, item.getEnd(), timeZone, currentYear, true, monthFormat));
        }

        // Only items shown in their own zone get the short zone name, because includeDate is false
        // in that case.
        if (!includeDate && !item.isAllDay()) {
            sb.append(" (").append(timeZone.getDisplayName(timeZone.inDaylightTime(calendar.getTime()),
                    TimeZone.SHORT)).append(")");
        }
        //Append the text "Overdue since"
        if(formatDate) {
            Task task = (Task) item;
            boolean allDay = task.getAllDayBeforeMoveToToday();
            long begin = task.getBeginBeforeMoveToToday();
            if(begin > 0) {
                calendar.setTimeInMillis(begin);
                // The overdue line is added only when the original begin falls on a Julian day
                // before today.
                if(SharedDateTimeUtil.getJulianDay(calendar) < today) {
                    SpannableStringBuilder dateTimeText = new SpannableStringBuilder();
                    if (!allDay) {
                        dateTimeText.append(SharedDateTimeUtil.formatTime(context, begin, tz)).append(" ");
                    }
                    dateTimeText.append(SharedDateTimeUtil.formatMonthDay(context, abbrevRange, begin, tz, currentYear, true));
                    sb.append('\n');
                    String overdueString = String.format(context.getString(R.string.overdue_since), dateTimeText);
                    sb.append(overdueString);
                    //Check if "Overdue:" can be styled/Special font
                    if(withAnimation) {
                        // Finds the localized word "overdue" in the sentence regardless of case,
                        // so it can be styled on its own.
                        String overdueLowerCase = context.getString(R.string.overdue).toLowerCase();
                        String overdueStringLowerCase = overdueString.toLowerCase();
                        int overdueStringStart = overdueStringLowerCase.indexOf(overdueLowerCase);
                        if (overdueStringStart >= 0) {
                            Typeface tf = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                            // overdueString was the last text appended, so its offset inside sb is
                            // sb.length() minus its length, plus the position of the word.
                            overdueStringStart = (sb.length() - overdueStringLowerCase.length()) + overdueStringStart;
                            int overdueStringEnd = overdueStringStart + overdueLowerCase.length();
                            sb.setSpan(new CalligraphyTypefaceSpan(tf), overdueStringStart, overdueStringEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            //Set size of overdue string
                            sb.setSpan(new AbsoluteSizeSpan((int) (context.getResources().getDimensionPixelSize(R.dimen.detail_event_times_time) * Settings.UiFontsize.getFontEventDate(context) / 100.0f)), overdueStringStart, overdueStringEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }
        return sb;
    }

    /**
     * Months are numbered 1 to 12.
     */
    public static int getNumberOfDaysInMonth(int month, int year) {
        //Handle special case of February (months are 1-based)
        if(month == 2) {
            return DateTimeUtil.isLeapYear(year) ? 29 : 28;
        } else {
            // Working from month - 1: January 0, March 2 and July 6 are even, so they have 31
            // days. August gives 7 % 7 = 0, which is 31. September gives 1 and November gives 3,
            // so both have 30. December gives 4, which is 31.
            return ((month - 1) % 7) % 2 == 0 ? 31 : 30;
        }
    }

    public static void getListItemTimes(String[] arr, BaseItem item, Context context, boolean is24HourFormat, boolean showSep, int monthFormat, int todayJulianDay, boolean shortDay, int itemFormat) {
        // Forwards with month set to true, so the range text includes the start part.
        getListItemTimes(arr, item, context, is24HourFormat, true, showSep, monthFormat, todayJulianDay, shortDay, itemFormat);
    }

    /**
     * Fills arr[0] with the start hour text, arr[1] with the minutes or unit, arr[2] with AM/PM
     * and arr[3] with the duration or range text. Branches are tried in order: open overdue task,
     * all-day, multi-day duplicate, then a plain timed item.
     */
    public static void getListItemTimes(String[] arr, BaseItem item, Context context, boolean is24HourFormat, boolean month, boolean showSep, int monthFormat, int todayJulianDay, boolean shortDay, int itemFormat) {
        if(arr == null || arr.length != 4) {
            throw new IllegalArgumentException("Array has to have a length of 4");
        }

        final boolean RTL = Util.isRightToLeft(context);

        final String start;
        String amPm = "", duration = "";
        String startMinutes = null;

        long startDay = item.getStartDay();

        // A task with isStatus false counts as overdue when it starts before today or was moved to
        // today. Its only text is the overdue label in arr[3].
        if(item instanceof Task && !((Task)item).isStatus()
                && (startDay < todayJulianDay || ((Task)item).isMovedToToday())) {
            start = "";
            startMinutes = "";
            amPm = "";
            duration = context.getString(R.string.overdue);//Overdue
        } else if (item.isAllDay() || item.isExchangeAllDay()) {
            //All day events
            if (itemFormat == 1 || itemFormat == 3) {
                start = RTL ? Util.getLanguageSpecificDigit(24) : context.getString(R.string.twentyfour);
                startMinutes = context.getString(R.string.hour_short);
            } else {
                start = " ";
                startMinutes = " ";
            }

            TimeZone timezone = TimeZone.getTimeZone(item.isAllDay() ? "UTC" : item.getTimeZone());
            boolean exchangeSingleAllDay = item.isExchangeAllDay() && item.getEndDay() == item.getMultiDayOriginalStartDay()+1 && item.getEndMinute() == 0;
            // A date range is shown only for Events that span several days and are not single
            // Exchange all-day items. When month is false, only the end date is shown.
            if (showSep && item instanceof Event && item.getEndDay() != item.getMultiDayOriginalStartDay() && !exchangeSingleAllDay) {
                String startDate = SharedDateTimeUtil.formatMonthDay(context, item.getMultiDayOriginalBegin(), timezone, monthFormat, shortDay);
                String endDate = SharedDateTimeUtil.formatMonthDay(context, item.getEnd() - 1, timezone, monthFormat, shortDay);

                duration = month ?
                        context.getString(R.string.range, startDate, endDate) : endDate;
            } else if (itemFormat == 2 || itemFormat == 3) {
                duration = context.getString(R.string.all_day);
            }

        } else if (item.isMultiDayDuplicate()) {

            // This is the last day of a multi-day item, so the hour slot shows the end hour. For
            // example, an end minute of 810 shows 13.
            if(item.getEndDay() == startDay) {
                //Multicalendar and endDay == startDay
                int durationHour = item.getEndMinute() / 60;

                start = RTL ? Util.getLanguageSpecificDigit(durationHour) : Integer.toString(durationHour);
                startMinutes = context.getString(R.string.hour_short);

                String startDate = SharedDateTimeUtil.formatMonthDay(context, item.getMultiDayOriginalBegin(), item.getFakeTimes() ? TimeZone.getTimeZone(item.getTimeZone()) : TimeZone.getDefault(), monthFormat, shortDay);

                if (showSep && (item instanceof Event)) {
                    String endDate = SharedDateTimeUtil.formatTime(context, item.getEnd(), item.getFakeTimes() ? TimeZone.getTimeZone(item.getTimeZone()) : TimeZone.getDefault());

                    duration = month ?
                            context.getString(R.string.range, startDate, endDate) : endDate;
                } else {
                    duration = month ?
                            startDate : "";
                }

            } else {
                //Multicalendar, span multiple days
                if(itemFormat == 1
                        || itemFormat == 3) {
                    start = RTL ? Util.getLanguageSpecificDigit(24) : context.getString(R.string.twentyfour);
                    startMinutes = context.getString(R.string.hour_short);
                } else {
                    start = " ";
                    startMinutes = " ";
                }

                String startDate = SharedDateTimeUtil.formatMonthDay(context, item.getMultiDayOriginalBegin(), item.getFakeTimes() ? TimeZone.getTimeZone(item.getTimeZone()) : TimeZone.getDefault(), monthFormat, shortDay);

                if (showSep && (item instanceof Event)) {
                    String endDate;
                    // A piece that ends at 00:00 on the next day shows only the end time, not a
                    // date.
                    if( item.getEndDay() == startDay+1 && item.getEndMinute() == 0) {
                        endDate = SharedDateTimeUtil.formatTime(context, item.getEnd(), item.getFakeTimes() ? TimeZone.getTimeZone(item.getTimeZone()) : TimeZone.getDefault());
                    } else {
                        endDate = SharedDateTimeUtil.formatMonthDay(context, item.getEnd(), item.getFakeTimes() ? TimeZone.getTimeZone(item.getTimeZone()) : TimeZone.getDefault(), monthFormat, shortDay);
                    }

                    duration = month ?
                            context.getString(R.string.range, startDate, endDate) : endDate;
                } else {
                    duration = month ?
                            startDate : "";
                }
            }
        } else {
            //Normal event, no allday etc.
            int startHour = item.getStartMinute() / 60;

            // In 12-hour form, for example, minute 810 is hour 13, which becomes "1" with PM. 0
            // becomes 12 AM and 720 becomes 12 PM.
            if (!is24HourFormat) {
                amPm = context.getString(startHour >= 12 ? R.string.pm : R.string.am);
                startHour = startHour % 12 == 0 ? 12 : startHour % 12;
            }

            start = RTL ? Util.getLanguageSpecificDigit(startHour) : Integer.toString(startHour);
            startMinutes = String.format(Locale.getDefault(), "%02d", item.getStartMinute()%60);

            if (showSep && (item instanceof Event)) {
                // An end on a later day shows the end date, except when the item ends the next day
                // before its start time of day. For example, 22:00 to 02:00 shows only the end
                // time.
                if(item.getEndDay() != startDay
                        && !(item.getEndDay() == startDay+1 && item.getEndMinute() < item.getStartMinute())) {
                    String endDate = SharedDateTimeUtil.formatMonthDay(context, item.getEnd(), item.getFakeTimes() ? TimeZone.getTimeZone(item.getTimeZone()) : TimeZone.getDefault(), monthFormat, shortDay);

                    String startTime = SharedDateTimeUtil.formatTime(context, item.getBegin(), item.getFakeTimes() ? TimeZone.getTimeZone(item.getTimeZone()) : TimeZone.getDefault());

                    duration = month ?
                            context.getString(R.string.range, startTime, endDate) : endDate;
                } else {
                    String endTime = SharedDateTimeUtil.formatTime(context, item.getEnd(), item.getFakeTimes() ? TimeZone.getTimeZone(item.getTimeZone()) : TimeZone.getDefault());
                    String startTime = SharedDateTimeUtil.formatTime(context, item.getBegin(), item.getFakeTimes() ? TimeZone.getTimeZone(item.getTimeZone()) : TimeZone.getDefault());

                    duration = month ?
                            context.getString(R.string.range, startTime, endTime) : endTime;
                }
            } else {
                duration = month ?
                        SharedDateTimeUtil.formatTime(context, item.getBegin(), item.getFakeTimes() ? TimeZone.getTimeZone(item.getTimeZone()) : TimeZone.getDefault()) : "";
            }
        }

        arr[0] = start;
        arr[1] = startMinutes;
        arr[2] = amPm;
        arr[3] = duration.toString();
    }

    /**
     * Returns null when context is null. With haveNextLine the date is replaced by the today,
     * yesterday or tomorrow word. Otherwise the date is wrapped in a matching template, or
     * returned as it is for other days.
     */
    public static String formatMonthDayWithName(Context context, Calendar c, int dateFormat, boolean showYearIfCurrentYear, int formatWithWeekday, boolean haveNextLine) {
        String dayText = null;
        if(context != null) {
            Calendar today = Calendar.getInstance();
            // Days are compared by Julian day number, so the time of day does not affect the
            // match.
            int todayJulianDay = SharedDateTimeUtil.getJulianDay(today);
            int julianDay = SharedDateTimeUtil.getJulianDay(c);
            if(haveNextLine) {
                if (julianDay == todayJulianDay) {
                    dayText = context.getString(R.string.today);
                } else if (julianDay == todayJulianDay - 1) {
                    dayText = context.getString(R.string.yesterday);
                } else if (julianDay == todayJulianDay + 1) {
                    dayText = context.getString(R.string.tomorrow);
                } else {
                    dayText = SharedDateTimeUtil.formatMonthDay(context, false, c, dateFormat, showYearIfCurrentYear, formatWithWeekday);
                }
            } else {
                String dateText = SharedDateTimeUtil.formatMonthDay(context, false, c, dateFormat, showYearIfCurrentYear, formatWithWeekday);
                if (julianDay == todayJulianDay) {
                    dayText = context.getString(R.string.date_today, dateText);
                } else if (julianDay == todayJulianDay - 1) {
                    dayText = context.getString(R.string.date_yesterday, dateText);
                } else if (julianDay == todayJulianDay + 1) {
                    dayText = context.getString(R.string.date_tomorrow, dateText);
                } else {
                    dayText = dateText;
                }
            }
        }
        return dayText;
    }

    public static boolean isLeapYear(int year) {
        // Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
        return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
    }

    /**
     * The week numbering rules come from the locale chosen by the setting: 1 uses Locale.GERMAN, 2
     * uses Locale.US, and anything else, or a null context, uses the default locale.
     */
    public static Calendar getWeekNumberCalendar(Context context) {
        if(context != null) {
            int weekNumberStartDay = Settings.Time.getWeeknumberFormat(context);
            switch (weekNumberStartDay) {
                case 1:
                    return Calendar.getInstance(Locale.GERMAN);
                case 2:
                    return Calendar.getInstance(Locale.US);
                default:
                    return Calendar.getInstance();
            }
        }
        return Calendar.getInstance();
    }

    /**
     * A SimpleDateFormat whose zone is always set to UTC, whichever constructor is used, so
     * instants are formatted without the device zone offset.
     */
    public static class UTCSimpleDateFormat extends SimpleDateFormat {
        public UTCSimpleDateFormat(String pattern) {
            super(pattern, Locale.getDefault());
            setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        public UTCSimpleDateFormat(String pattern, Locale l) {
            super(pattern, l);
            setTimeZone(TimeZone.getTimeZone("UTC"));
        }
    }
}
