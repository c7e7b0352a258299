/*
 * Static helpers turn calendar item times and reminder offsets into display text for the watch.
 * The week-bound methods move a caller's Calendar in place to a week boundary. getListItemTimes
 * picks a short row label by item kind (timed, multi-day duplicate, all-day or Exchange all-day),
 * optionally as a "start → end" span built by getStartEndTimeSpan, while getTimeText builds a
 * longer detail line with an optional zone name. formatMinutes and
 * formatBirthdayAndAllDayReminderTime turn minute counts into localized reminder text from string
 * and plural resources.
 */
package com.welmerel.bizcal.watch.model.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;

import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.watch.model.R;
import com.welmerel.bizcal.watch.model.WatchBaseItem;
import com.welmerel.bizcal.watch.model.WatchEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public abstract class WatchModelDateTimeUtil {

    /**
     * Mutates calendar: resets it to midnight, then steps back to the latest startDay on or before
     * today. E.g. startDay 2 on a Wednesday (4) gives -2; on a Sunday (1) gives 1, which becomes
     * -6, the previous Monday.
     */
    public static long getWeekStartTime(Calendar calendar, int startDay) {
        SharedDateTimeUtil.setToMidnight(calendar);

        int startPosition = startDay - calendar.get(Calendar.DAY_OF_WEEK);
        if (startPosition > 0) {
            startPosition = startPosition - 7;
        }

        calendar.add(Calendar.DAY_OF_MONTH, startPosition);

        return calendar.getTimeInMillis();
    }

    /**
     * Does not reset to midnight; steps forward to the next startDay, a full 7 days when today is
     * startDay. E.g. Wednesday (4), startDay 2: 7-(4-2)=5 days ahead; Sunday (1): 7-(1-2)=8,
     * reduced to 1.
     */
    public static long getWeekEndTime(Calendar calendar, int startDay) {
        int endPosition = 7 - (calendar.get(Calendar.DAY_OF_WEEK) - startDay);
        if(endPosition > 7) {
            endPosition = endPosition - 7;
        }
        calendar.add(Calendar.DAY_OF_MONTH, endPosition);

        return calendar.getTimeInMillis();
    }

    // Builds "start → end", coloring the arrow and the end text
    private static SpannableStringBuilder getStartEndTimeSpan(String startTimeText, String endTimeText, ForegroundColorSpan span) {
        SpannableStringBuilder timeSpan = new SpannableStringBuilder();
        // Without a caller span the arrow and end text are drawn in a fixed gray.
        if(span == null) {
            span = new ForegroundColorSpan(0xFF979797);
        }

        timeSpan.append(startTimeText);
        timeSpan.append("  ");
        // Taken after the start text and its spacing, so the color covers the arrow, the spaces
        // and the end text but not the start.
        int start = timeSpan.length();
        timeSpan.append(WatchModelUtil.fromHtml("&rarr"));
        timeSpan.append("  ");
        timeSpan.append(endTimeText);

        timeSpan.setSpan(span, start, timeSpan.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return timeSpan;
    }

    /**
     * Passes a null span, so the gray default is used.
     */
    public static CharSequence getListItemTimes(Context context, WatchBaseItem item, boolean useFooter, int dateFormat, boolean useAbbreviated, boolean useSpan) {
        return getListItemTimes(context, item, useFooter, dateFormat, useAbbreviated, useSpan, null);
    }

    public static CharSequence getListItemTimes(Context context, WatchBaseItem item, boolean useFooter, int dateFormat, boolean useAbbreviated, boolean useSpan, ForegroundColorSpan span) {
        CharSequence timeText;
        SpannableStringBuilder textBuilder = new SpannableStringBuilder();

        // Day numbers are compared as whole days against getEndDay below; minutes of day decide
        // the edge cases.
        long itemDayFromBegin = item.getStartDay();

        if(!item.isAllDay() && !item.isExchangeAllDay()) {
            // Duplicate copies of a multi-day item show the original start date instead of a begin
            // time.
            if(item.isMultiDayDuplicate()) {
                if(item.getEndDay() == itemDayFromBegin) { // multi-day duplicate ending on this day
                    String startDate = SharedDateTimeUtil.formatMonthDay(context, item.getMultiDayOriginalBegin(), TimeZone.getDefault(), dateFormat, useAbbreviated);
                    if(useFooter) { // original start date and end time
                        if(useSpan) {
                            timeText = getStartEndTimeSpan(startDate, SharedDateTimeUtil.formatTime(context, item.getEnd(), TimeZone.getDefault()), span);
                        } else {
                            timeText = context.getString(R.string.range, startDate, SharedDateTimeUtil.formatTime(context, item.getEnd(), TimeZone.getDefault()));
                        }
                    } else { // original start date only
                        timeText = startDate;
                    }
                } else { // multi-day duplicate ending on a later day
                    String startDate = SharedDateTimeUtil.formatMonthDay(context, item.getMultiDayOriginalBegin(), TimeZone.getDefault(), dateFormat, useAbbreviated);

                    // The end appears only in footer mode and only for WatchEvent instances;
                    // otherwise just the start date.
                    if(useFooter && item instanceof WatchEvent) {
                        String endDate;
                        // An end at minute 0 of the following day shows as a time only, not as a
                        // date.
                        boolean endsOnLastHour = item.getEndDay() == itemDayFromBegin + 1L && item.getEndMinute() == 0;
                        if(endsOnLastHour) { // ends at midnight of the next day: show the time only
                            endDate = SharedDateTimeUtil.formatTime(context, item.getEnd(), TimeZone.getDefault());
                        } else {
                            endDate = SharedDateTimeUtil.formatMonthDay(context, item.getEnd(), TimeZone.getDefault(), dateFormat, useAbbreviated);
                        }
                        if(useSpan) {
                            timeText = getStartEndTimeSpan(startDate, endDate, span);
                        } else {
                            timeText = context.getString(R.string.range, startDate, endDate);
                        }
                    } else {
                        timeText = startDate;
                    }
                }

                textBuilder.append(timeText);
            } else if(useFooter && (item instanceof WatchEvent)) {
                // True when the end falls beyond tomorrow, or tomorrow at or after the start's
                // minute of day. E.g. 22:00 to 01:00 next day gives 60 >= 1320 false, so only the
                // time is shown; 10:00 to 11:00 next day shows the end date.
                boolean endsOnDifferentDate = (item.getEndDay() != itemDayFromBegin && item.getEndDay() != itemDayFromBegin + 1) || (item.getEndDay() == itemDayFromBegin + 1 && item.getEndMinute() >= item.getStartMinute());
                String endDate;
                if(endsOnDifferentDate) {
                    endDate = SharedDateTimeUtil.formatMonthDay(context, item.getEnd(), TimeZone.getDefault(), dateFormat, useAbbreviated);
                } else {
                    endDate = SharedDateTimeUtil.formatTime(context, item.getEnd(), TimeZone.getDefault());
                }
                if(useSpan) {
                    timeText = getStartEndTimeSpan(SharedDateTimeUtil.formatTime(context, item.getBegin(), TimeZone.getDefault()), endDate, span);
                } else {
                    timeText = context.getString(R.string.range, SharedDateTimeUtil.formatTime(context, item.getBegin(), TimeZone.getDefault()), endDate);
                }

                textBuilder.append(timeText);
            } else {
                textBuilder.append(SharedDateTimeUtil.formatTime(context, item.getBegin(), TimeZone.getDefault()));
            }
        } else {
            // True all-day items are formatted in UTC; Exchange all-day items use the item's own
            // zone.
            TimeZone timeZone = TimeZone.getTimeZone(item.isAllDay() ? "UTC" : item.getTimeZone());

            // An Exchange all-day item that ends at midnight right after its first day counts as a
            // single day and shows "all day".
            boolean exchangeOneDayAllDay = item.isExchangeAllDay() && (item.getEndDay() == item.getMultiDayOriginalStartDay() + 1 && item.getEndMinute() == 0);

            if(useFooter && (item instanceof WatchEvent) && item.getEndDay() != item.getMultiDayOriginalStartDay() && !exchangeOneDayAllDay) {
                String startDate = SharedDateTimeUtil.formatMonthDay(context, item.getMultiDayOriginalBegin(), timeZone, dateFormat, useAbbreviated);
                // One millisecond is taken off because the end is an exclusive midnight, so an
                // item ending at the start of the 3rd shows the 2nd.
                String endDate = SharedDateTimeUtil.formatMonthDay(context, item.getEnd() -1, timeZone, dateFormat, useAbbreviated);
                if(useSpan) {
                    // Replaces the empty builder with the span, since both branches return
                    // textBuilder.
                    textBuilder = getStartEndTimeSpan(startDate, endDate, span);
                } else {
                    textBuilder.append(context.getString(R.string.range, startDate, endDate));
                }
            } else {
                textBuilder.append(context.getString(R.string.all_day));
            }
        }
        return textBuilder;
    }

    /**
     * The zone is UTC for all-day items, the device zone when useDefaultZone is set, else the
     * item's zone; currentYear is read in that zone before the calendar is moved and passed to
     * formatMonthDay with showYear.
     */
    public static CharSequence getTimeText(Context context, WatchBaseItem item, boolean useEndStamp, boolean useDefaultZone, int dateFormat, boolean showYear) {
        TimeZone timeZone;
        if(item.isAllDay()) {
            timeZone = TimeZone.getTimeZone("UTC");
        } else if(useDefaultZone) {
            timeZone = TimeZone.getDefault();
        } else {
            timeZone = TimeZone.getTimeZone(item.getTimeZone());
        }
        Calendar calendar = Calendar.getInstance(timeZone);
        int currentYear = calendar.get(Calendar.YEAR);

        long date = item.getMultiDayOriginalBegin();
        calendar.setTimeInMillis(date);

        SpannableStringBuilder dateBuilder = new SpannableStringBuilder();

        if(item.isAllDay()) {
            dateBuilder.append(SharedDateTimeUtil.formatMonthDay(context, useEndStamp,
                    date, timeZone, currentYear, showYear, dateFormat));

            // Multi-day all-day items add the last covered day, again one millisecond before the
            // exclusive end.
            if(item.getMultiDayOriginalStartDay() != item.getEndDay()) {
                dateBuilder.append("  -  ");

                calendar.setTimeInMillis(item.getEnd()-1);
                dateBuilder.append(SharedDateTimeUtil.formatMonthDay(context,
                        useEndStamp, item.getEnd()-1, timeZone, currentYear, showYear, dateFormat));
            }
        } else {
            // Timed items show the begin time, plus the begin date only when the item spans more
            // than one day.
            dateBuilder.append(SharedDateTimeUtil.formatTime(context, date, timeZone));

            if(item.getMultiDayOriginalStartDay() != item.getEndDay()) {
                dateBuilder.append(" ");
                dateBuilder.append(SharedDateTimeUtil.formatMonthDay(context, useEndStamp,
                        date, timeZone, currentYear, showYear, dateFormat));
            }

            // A zero-length item skips the " - end time" part but still gets its end date below.
            boolean finishAtSameMilliseconds = item.getEnd() == item.getMultiDayOriginalBegin();
            if(!finishAtSameMilliseconds) {
                dateBuilder.append("  -  ");
                dateBuilder.append(SharedDateTimeUtil.formatTime(context, item.getEnd(), timeZone));
            }

            dateBuilder.append(" ");
            // Moves the calendar to the end so the zone's short name reflects daylight time at the
            // end moment.
            calendar.setTimeInMillis(item.getEnd());
            dateBuilder.append(SharedDateTimeUtil.formatMonthDay(context, useEndStamp, item.getEnd(), timeZone, currentYear, showYear, dateFormat));
        }

        // A zone label appears only for timed items shown in their own zone.
        boolean showZone = !useDefaultZone && !item.isAllDay();
        if (showZone) {
            dateBuilder.append(" (");
            dateBuilder.append(timeZone.getDisplayName(timeZone.inDaylightTime(calendar.getTime()), TimeZone.SHORT));
            dateBuilder.append(")");
        }

        return dateBuilder;
    }

    /**
     * Short mode gives one unit: days from 1440, hours from 240 or on whole hours, else minutes;
     * e.g. 90 gives minutes, 120 gives 2 hours, 300 gives 5 hours. Long mode lists parts, e.g.
     * 1530 gives 1 day, 1 hour, 30 minutes.
     */
    public static String formatMinutes(Context context, int minutes, boolean short24Format) {
        if (short24Format) {
            if (minutes >= 24 * 60) {
                return context.getString(R.string.day_number_short, minutes / (24 * 60));
            } else if(minutes >= 4 * 60 || minutes % 60 == 0) {
                return context.getString(R.string.hour_number_short, minutes / 60);
            } else {
                return context.getString(R.string.minute_number_short, minutes);
            }
        }
        StringBuilder builder = new StringBuilder();
        if (minutes >= 24 * 60) {
            builder.append(context.getResources().getQuantityString(R.plurals.day_number, minutes / (24 * 60), minutes / (24 * 60)));
            minutes = minutes % 1440;
        }
        if (minutes >= 60) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(context.getResources().getQuantityString(R.plurals.hour_number, minutes / 60, minutes / 60));
            minutes = minutes % 60;
        }


        // Negative values pass the positive blocks unchanged. E.g. -1530 gives 1 day, leaving -90,
        // then 1 hour, then 30 minutes, followed by the after-due-date suffix.
        boolean daysUsed = false;
        if (minutes <= -24 * 60) {
            minutes = minutes * -1;
            builder.append(context.getResources().getQuantityString(R.plurals.day_number, minutes / (24 * 60), minutes / (24 * 60)));
            minutes = minutes % (24 * 60) * -1;
            daysUsed = true;
        }

        boolean hoursUsed = false;
        if (minutes <= -60) {
            minutes = minutes * -1;

            if (builder.length() > 0) {
                builder.append(", ");
            }
            if (daysUsed) {
                builder.append(context.getResources().getQuantityString(R.plurals.hour_number, minutes / 60, minutes / 60));
            } else {
                // Without days, a negative hour count is rendered as a time of day through
                // getTimeAsText, and hoursUsed stops the minute part from being added.
                builder.append(" ");
                builder.append(SharedDateTimeUtil.getTimeAsText(minutes, DateFormat.is24HourFormat(context), null));
                hoursUsed = true;
            }
            minutes = minutes % 60;
        }
        // Leftover minutes under an hour after days are made positive, e.g. -1470 leaves -30,
        // shown as 30 minutes.
        if (daysUsed && minutes < 0) {
            minutes = minutes * -1;
        }
        // Zero input still yields a minute string, since the builder is empty.
        if ((minutes > 0 || builder.length() == 0) && !hoursUsed) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(context.getResources().getQuantityString(R.plurals.minute_number, minutes, minutes));
        }

        if (daysUsed) {
            builder.append(" ");
            builder.append(context.getString(R.string.task_negative_reminder_after_due_date));
        }

        return builder.toString();
    }

    /**
     * Negative input is a time on the same day. Positive input counts back from midnight, e.g. 900
     * gives 1 day before at 1440-900=540 minutes, which is 09:00.
     */
    public static String formatBirthdayAndAllDayReminderTime(Context context, int minutesAfterMidnight, boolean allDay) {
        int days;
        int reminderMinuteOfDay;
        if(minutesAfterMidnight < 0) {
            days = 0;
            reminderMinuteOfDay = minutesAfterMidnight * -1;
        } else {
            // Any remainder rounds days up. An exact multiple such as 2880 gives 2 days and minute
            // 1440, i.e. hour 24, which the lenient Calendar rolls to midnight when formatted.
            days = minutesAfterMidnight / (24 * 60);
            reminderMinuteOfDay = minutesAfterMidnight % (24 * 60);

            if(reminderMinuteOfDay != 0) {
                ++days;
            }

            reminderMinuteOfDay = (24 * 60 - reminderMinuteOfDay);
        }

        int hours = reminderMinuteOfDay / 60;
        int minutes = reminderMinuteOfDay % 60;

        Calendar calendar = Calendar.getInstance();
        // Only the hour and minute matter; the date part is never shown.
        calendar.set(0, 0, 0, hours, minutes);

        Locale locale = Locale.getDefault();
        boolean is24HourFormat = DateFormat.is24HourFormat(context);
        // Pattern is chosen from the device 12/24-hour setting and the default locale's language.
        String pattern = SharedDateTimeUtil.getSimpleDateFormatPatternForTime(is24HourFormat, true, false, locale.getLanguage());
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, locale);
        String time = dateFormat.format(calendar.getTime());

        // Zero days uses the same-day string; otherwise the plural is picked by the day count,
        // with allDay choosing between the two wordings.
        if(days == 0) {
            return context.getString(R.string.birthday_reminder_same_day, time);
        } else {
            if (allDay) {
                return context.getResources().getQuantityString(R.plurals.all_day_reminder_short_days_before, days, days, time);
            } else {
                return context.getResources().getQuantityString(R.plurals.birthday_reminder_days_before, days, days, time);
            }
        }
    }
}
