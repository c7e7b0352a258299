/*
 * Builds an ICU locale whose calendar system comes from the lunar-calendar setting, and uses it to
 * format dates, date ranges and the parenthesized time text of calendar items, and to pick the
 * first day shown in the week view. getULocale caches that locale in a static field until
 * resetULocale clears it, and every formatter and week-view calculation goes through it. The
 * formatting helpers share one static StringBuffer and FieldPosition, which each call clears
 * before use. The current lunar and Gregorian years and the arrow spans are also computed once and
 * cached in static fields.
 */
package com.welmerel.bizcal.util;

import android.content.Context;
import android.graphics.Typeface;
import android.icu.text.DateIntervalFormat;
import android.icu.util.Calendar;
import android.icu.util.ULocale;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.misc.CalligraphyTypefaceSpan;

import java.text.FieldPosition;
import java.util.Locale;

/**
 * Abstract only so it is never instantiated; every member is static.
 */
public abstract class LunarDateTimeUtil {

    /**
     * Null until the first getULocale call, and again after resetULocale.
     */
    private static ULocale sULocale;

    /**
     * Shared by all format methods, which empty it before formatting because ICU appends to the
     * buffer it is given.
     */
    private static StringBuffer sStringBuffer;
    private static FieldPosition sFieldPosition;

    /**
     * A value of -1 means not yet computed. getCurrentLunarYear fills it once, and resetULocale
     * does not clear it, so it keeps the year in the calendar system active at the first call.
     */
    public static int sCurrentLunarYear = -1;
    public static int sCurrentGregorianYear = -1;

    /**
     * Created lazily and reused for every arrow. The size span keeps the font-size setting read
     * when it was first built.
     */
    private static CalligraphyTypefaceSpan mArrowFontSpan;
    private static AbsoluteSizeSpan mArrowSizeSpan;
    private static ForegroundColorSpan mArrowColorSpan;

    /**
     * Changes the given calendar in place and returns the same instance so the call can be
     * chained.
     */
    public static Calendar setToMidnight(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Turns the start time into a midnight calendar in the configured locale, reads the week-view
     * start setting and hands both to the overload below.
     */
    public static Calendar getWeekViewStartCalendar(Context context, long startTime, boolean showLunarCalendar, boolean always3Days, int maxDays) {
        Calendar weekviewStartDay = Calendar.getInstance(getULocale(context));
        weekviewStartDay.setTimeInMillis(startTime);
        setToMidnight(weekviewStartDay);
        int weekViewStartsAt = Settings.Week.getWeekViewStartsAt(context);

        return getWeekViewStartCalendar(context, showLunarCalendar, always3Days, maxDays, weekViewStartsAt, weekviewStartDay);
    }

    /**
     * Moves the given calendar in place and returns it. When always3Days is set, backward moves
     * are capped at maxDays and forward moves are skipped.
     */
    public static Calendar getWeekViewStartCalendar(Context context, boolean showLunarCalendar, boolean always3Days, int maxDays, int weekViewStartsAt, Calendar weekviewStartDay) {
        if (showLunarCalendar) {
            // With a lunar calendar shown, the view always starts on the given day.
            weekViewStartsAt = 0;
        }
        // Values not handled below keep the given day as start.
        switch (weekViewStartsAt) {
            // The offset counts days since the configured week start, assuming the setting uses
            // Calendar DAY_OF_WEEK numbering. For example, Tuesday (3) with a Monday (2) start
            // gives 1, and Sunday (1) with a Monday start gives -1, which wraps to 6.
            case 1: // first day of the current week
                int weekdayStart = Settings.Time.getWeekStartDay(context);
                int offset = weekviewStartDay.get(Calendar.DAY_OF_WEEK) - weekdayStart;
                if (offset < 0)
                    offset += 7;
                if (always3Days) {
                    // For example, an offset of 6 with maxDays 3 moves back only 3 days.
                    weekviewStartDay.add(Calendar.DAY_OF_YEAR, -Math.min(offset, maxDays));
                } else {
                    weekviewStartDay.add(Calendar.DAY_OF_YEAR, -offset);
                }
                break;
            case 4: // one day back
                if (always3Days) {
                    // With maxDays 0, Math.min yields 0 and the day stays put.
                    weekviewStartDay.add(Calendar.DAY_OF_YEAR, -Math.min(1, maxDays));
                } else {
                    weekviewStartDay.add(Calendar.DAY_OF_YEAR, -1);
                }
                break;
            case 5: // two days back
                if (always3Days) {
                    weekviewStartDay.add(Calendar.DAY_OF_YEAR, -Math.min(2, maxDays));
                } else {
                    weekviewStartDay.add(Calendar.DAY_OF_YEAR, -2);
                }
                break;
            case 6: // three days back
                if (always3Days) {
                    weekviewStartDay.add(Calendar.DAY_OF_YEAR, -Math.min(3, maxDays));
                } else {
                    weekviewStartDay.add(Calendar.DAY_OF_YEAR, -3);
                }
                break;
            case 7: // one day ahead
                if (!always3Days) {
                    weekviewStartDay.add(Calendar.DAY_OF_YEAR, 1);
                }
                break;
            // Jumps to the week start after the current week. For example, Wednesday (4) with a
            // Monday (2) start gives offset 2 and adds 5 days. On the week-start day itself the
            // offset is 0, so it adds a full 7 days.
            case 3: // first day of the next week
                if (!always3Days) {
                    int weekdayStart2 = Settings.Time.getWeekStartDay(context);
                    int offset2 = weekviewStartDay.get(Calendar.DAY_OF_WEEK) - weekdayStart2;
                    if (offset2 < 0)
                        offset2 += 7;
                    weekviewStartDay.add(Calendar.DAY_OF_YEAR, -offset2 + 7);
                }
                break;
        }

        return weekviewStartDay;
    }

    /**
     * The skeleton is an ICU pattern skeleton. Passing the same calendar as start and end yields a
     * single date. The result is copied with toString, so later reuse of the shared buffer does
     * not change it.
     */
    public static String formatDateRange(Context context, Calendar start, Calendar end, String skeleton) {

        if (sStringBuffer == null) {
            sStringBuffer = new StringBuffer();
        }
        else {
            sStringBuffer.setLength(0);
        }

        if (sFieldPosition == null) {
            sFieldPosition = new FieldPosition(0);
        }

        DateIntervalFormat dateIntervalFormat = DateIntervalFormat.getInstance(skeleton, getULocale(context));
        return dateIntervalFormat.format(start, end, sStringBuffer, sFieldPosition).toString();
    }

    /**
     * Formats the month and the year separately and always joins them as month, space, year,
     * whatever the locale's own order.
     */
    public static String formatMonthYear(Context context, Calendar calendar) {
        if (sStringBuffer == null) {
            sStringBuffer = new StringBuffer();
        }
        else {
            sStringBuffer.setLength(0);
        }

        if (sFieldPosition == null) {
            sFieldPosition = new FieldPosition(0);
        }

        DateIntervalFormat dateIntervalFormat = DateIntervalFormat.getInstance("MMMM", getULocale(context));
        String format = dateIntervalFormat.format(calendar, calendar, sStringBuffer, sFieldPosition).toString();
        // Without this reset the year result would also contain the month text already in the
        // buffer.
        sStringBuffer.setLength(0);

        DateIntervalFormat dateIntervalFormat2 = DateIntervalFormat.getInstance("y", getULocale(context));

        return format.concat(" ").concat(dateIntervalFormat2.format(calendar, calendar, sStringBuffer, sFieldPosition).toString());
    }

    /**
     * Same approach as formatMonthYear, but with day and month first, then a comma and the year.
     */
    public static String formatMonthDayYear(Context context, Calendar calendar) {
        if (sStringBuffer == null) {
            sStringBuffer = new StringBuffer();
        }
        else {
            sStringBuffer.setLength(0);
        }

        if (sFieldPosition == null) {
            sFieldPosition = new FieldPosition(0);
        }

        DateIntervalFormat dateIntervalFormat = DateIntervalFormat.getInstance("MMMMd", getULocale(context));
        String format = dateIntervalFormat.format(calendar, calendar, sStringBuffer, sFieldPosition).toString();
        sStringBuffer.setLength(0);

        DateIntervalFormat dateIntervalFormat2 = DateIntervalFormat.getInstance("y", getULocale(context));

        return format.concat(", ").concat(dateIntervalFormat2.format(calendar, calendar, sStringBuffer, sFieldPosition).toString());
    }

    /**
     * Picks the skeleton. For example, a date in year 2024 with currentLunarYear 2024 and yearDiff
     * 0 gives "MMMd", or "MMMEd" with weekdays. A date in another year, or any positive yearDiff,
     * adds the year, as in "yMMMd".
     */
    public static String formatMonthDay(Context context, Calendar calendar, int currentLunarYear, boolean showWeekdays, int yearDiff) {

        String skeleton = "MMMd";
        if (showWeekdays) {
            skeleton = "MMMEd";
        }

        if (calendar.get(Calendar.YEAR) != currentLunarYear || yearDiff > 0) {
            skeleton = "y" + skeleton;
        }

        return formatDateRange(context, calendar, calendar, skeleton);
    }

    /**
     * Returns null for items whose start is Long.MAX_VALUE. Otherwise builds "(start - end)" text
     * with an optional arrow and overdue note. For overdue tasks it can mutate the task through
     * moveOverdueToToday.
     */
    public static CharSequence getTimeText(Context context, BaseItem item, boolean ignoreTimezone, boolean highlightOverdue, int todayJulianDay, boolean formatAlwaysToWeekday, int yearDiff, boolean useCalligraphy) {
        if (item.getDtstart() == Long.MAX_VALUE) {
            return null;
        }

        // An overdue note is only possible when highlighting is on, a positive today day is given
        // and the item is a Task.
        boolean overdueDate = highlightOverdue && todayJulianDay > 0 && item instanceof Task;

        if (overdueDate) {
            Task task = (Task) item;
            // The move runs only while getBeginBeforeMoveToToday returns 0. The overdue note
            // further down reads that same value.
            if (task.getBeginBeforeMoveToToday() == 0) {
                task.moveOverdueToToday();
            }
        }

        // All-day items are read in UTC so their stored day is not shifted by the device offset.
        // Timed items use either the device zone or the item's own zone id.
        android.icu.util.TimeZone tz;
        if (item.isAllDay()) {
            tz = android.icu.util.TimeZone.getTimeZone("UTC");
        }
        else {
            if (ignoreTimezone) {
                tz = android.icu.util.TimeZone.getDefault();
            }
            else {
                tz = android.icu.util.TimeZone.getTimeZone(item.getTimeZone());
            }
        }

        // Starts from the multi-day original begin, not from dtstart.
        android.icu.util.Calendar startCalendar = android.icu.util.Calendar.getInstance(tz, getULocale(context));
        startCalendar.setTimeInMillis(item.getMultiDayOriginalBegin());

        android.icu.util.Calendar endCalendar;

        final SpannableStringBuilder time = new SpannableStringBuilder("(");

        if (item.isAllDay() || item.isExchangeAllDay()) {
            int singleDayCheck = 0;

            // The birthday's stored year is set on a java.util.Calendar, and the resulting instant
            // is then copied into the ICU calendar.
            if (item instanceof Birthday) {
                if (yearDiff > 0) {
                    java.util.Calendar oldCalendar = java.util.Calendar.getInstance(Locale.getDefault());
                    oldCalendar.setTimeInMillis(item.getMultiDayOriginalBegin());
                    oldCalendar.set(java.util.Calendar.YEAR, ((Birthday) item).year);
                    startCalendar.setTimeInMillis(oldCalendar.getTimeInMillis());
                }
            }
            else {
                if (yearDiff > 0) {
                    // For example, a YEAR of 2024 with a current Gregorian year of 2024 and
                    // yearDiff 3 sets YEAR to 2024 - 2021 = 3.
                    startCalendar.set(android.icu.util.Calendar.YEAR, startCalendar.get(android.icu.util.Calendar.YEAR) - (getCurrentGregorianYear() - yearDiff));
                }
            }

            time.append(formatMonthDay(context, startCalendar, getCurrentLunarYear(context), formatAlwaysToWeekday, yearDiff));

            // An exchange all-day item ending at midnight of the next day covers a single day
            if (item.isExchangeAllDay() && item.getEndDay() == item.getMultiDayOriginalStartDay() + 1 && item.getEndMinute() == 0) {
                // A nonzero value suppresses the end date below.
                singleDayCheck = 1;
            }

            if (item.getMultiDayOriginalStartDay() != item.getEndDay() && singleDayCheck == 0) {
                // The arrow icon is used only with calligraphy in left-to-right layouts; otherwise
                // a plain hyphen separates the dates.
                if (useCalligraphy && !Util.isRightToLeft(context)) {
                    time.append("  ");
                    setArrowSpan(context, time);
                    time.append("  ");
                }
                else {
                    time.append("  -  ");
                }
                endCalendar = android.icu.util.Calendar.getInstance(tz, getULocale(context));

                // All-day ends are exclusive, so 1 ms earlier lands on the last covered day. For
                // example, an end at midnight of the next day shows the previous date.
                endCalendar.setTimeInMillis(item.getEnd() - 1);
                time.append(formatMonthDay(context, endCalendar, getCurrentLunarYear(context), formatAlwaysToWeekday, yearDiff));
            }
        }
        else {
            if (Util.isRightToLeft(context)) {
                // A right-to-left mark so the text that follows starts in right-to-left direction.
                time.append("\u200F");
            }

            // Timed items show the start date only when they span days; a single-day item shows
            // just its end date.
            if (item.getMultiDayOriginalStartDay() != item.getEndDay()) {
                time.append(formatMonthDay(context, startCalendar, getCurrentLunarYear(context), formatAlwaysToWeekday, yearDiff));
                time.append("  ");
                if (!Util.isRightToLeft(context)) {
                    setArrowSpan(context, time);
                }
                else {
                    time.append("-");
                }
                time.append("  ");
            }
            endCalendar = android.icu.util.Calendar.getInstance(tz, getULocale(context));

            // Unlike the all-day branch, the end instant is used unchanged.
            endCalendar.setTimeInMillis(item.getEnd());
            time.append(formatMonthDay(context, endCalendar, getCurrentLunarYear(context), formatAlwaysToWeekday, yearDiff));
        }

        if (overdueDate) {
            long overdueBegin = ((Task) item).getBeginBeforeMoveToToday();
            if (overdueBegin > 0) {
                startCalendar.setTimeInMillis(overdueBegin);

                // The note is added only when the pre-move begin falls on a day before
                // todayJulianDay.
                if (SharedDateTimeUtil.getJulianDay(startCalendar.getTimeInMillis(), 0) < todayJulianDay) {
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    sb.append(formatMonthDay(context, startCalendar, getCurrentLunarYear(context), formatAlwaysToWeekday, yearDiff));
                    time.append(' ');

                    // The resource string is used as a format pattern, with the formatted date as
                    // its argument.
                    String resultString = String.format(context.getString(R.string.overdue_since), sb);
                    time.append(resultString);

                    if (useCalligraphy) {
                        // Finds the translated overdue word case-insensitively inside the note
                        // just appended.
                        String overdueWordTranslated = context.getString(R.string.overdue).toLowerCase();
                        String resultStringLowercase = resultString.toLowerCase();

                        int overdueWordStart = resultStringLowercase.indexOf(overdueWordTranslated);

                        if (overdueWordStart >= 0) {
                            Typeface mRobotoMedium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                            // The note is the last text in the builder, so its offset is counted
                            // back from the end. For example, a builder length of 40, a note
                            // length of 25 and the word at 0 give a start of 15.
                            overdueWordStart = time.length() - resultStringLowercase.length() + overdueWordStart;
                            int overdueWordEnd = overdueWordStart + overdueWordTranslated.length();
                            time.setSpan(new CalligraphyTypefaceSpan(mRobotoMedium), overdueWordStart, overdueWordEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                            // The dimension is scaled by the font-size percentage setting. For
                            // example, 120 gives 1.2 times the base size.
                            int timeSize = (int) (context.getResources().getDimensionPixelSize(R.dimen.detail_event_times_time) * Settings.UiFontsize.getFontEventDate(context) / 100.0F);
                            AbsoluteSizeSpan mRobotoMediumSize = new AbsoluteSizeSpan(timeSize);
                            time.setSpan(mRobotoMediumSize, overdueWordStart, overdueWordEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }

        time.append(")");
        return time;
    }

    /**
     * Appends the arrow icon and applies the cached font, size and color spans to the last
     * character only.
     */
    private static void setArrowSpan(Context context, SpannableStringBuilder time) {

        int arrowStartPos;

        time.append(IconFontUtil.getIconSpannable(IconFontUtil.ICONS.ARROW_FORWARD));
        arrowStartPos = time.length() - 1;
        time.setSpan(getArrowFontSpan(context), arrowStartPos, time.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        time.setSpan(getArrowSizeSpan(context), arrowStartPos, time.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        time.setSpan(getArrowColorSpan(), arrowStartPos, time.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Maps the lunar-calendar setting index to an ICU locale tag with a calendar keyword. Index 0,
     * which showLunarCalendar treats as off, and any unknown index return an empty tag.
     */
    public static String getULocaleCalendarTag(Context context) {
        int lunarCalendarIndex = Settings.SpecialCalendars.getLunarCalendar(context);
        switch (lunarCalendarIndex) {
            case 1:
                return "zh-CN@calendar=chinese";
            case 2:
                return "zh-TW@calendar=chinese";
            case 3:
                return "@calendar=hebrew";
            case 4:
                return "@calendar=islamic";
            case 5:
                return "@calendar=islamic-civil";
            case 6:
                return "@calendar=islamic-umalqura";
            case 7:
                return "@calendar=indian";
            case 8:
                return "ko@calendar=dangi";
            case 9:
                return "@calendar=persian";
        }

        return "";
    }

    /**
     * Computed once in the calendar system of getULocale and then served from the cache.
     */
    public static int getCurrentLunarYear(Context context) {
        if (sCurrentLunarYear == -1) {
            sCurrentLunarYear = android.icu.util.Calendar.getInstance(getULocale(context)).get(android.icu.util.Calendar.YEAR);
        }
        return sCurrentLunarYear;
    }

    public static int getCurrentGregorianYear() {
        if (sCurrentGregorianYear == -1) {
            sCurrentGregorianYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        }
        return sCurrentGregorianYear;
    }

    /**
     * Built once from the setting; after the setting changes, resetULocale must run before a new
     * locale is built.
     */
    public static ULocale getULocale(Context context) {
        if (sULocale == null) {
            String ULocaleCalendarTag = getULocaleCalendarTag(context);
            ULocaleCalendarTag = getULocaleCalendarTagWithLanguage(ULocaleCalendarTag);
            sULocale = new ULocale(ULocaleCalendarTag);
        }
        return sULocale;
    }

    private static String getULocaleCalendarTagWithLanguage(String ULocaleCalendarTag) {
        String currentLocale = Locale.getDefault().toLanguageTag();

        if (ULocaleCalendarTag.contains("islamic") && "ar".equals(currentLocale)) {
            ULocaleCalendarTag = "ar".concat(ULocaleCalendarTag);
        }
        else if (ULocaleCalendarTag.contains("islamic") && "tr".equals(currentLocale)) {
            ULocaleCalendarTag = "tr".concat(ULocaleCalendarTag);
        }
        else if (ULocaleCalendarTag.contains("hebrew") && "he".equals(currentLocale)) {
            ULocaleCalendarTag = "he".concat(ULocaleCalendarTag);
        }
        else if (ULocaleCalendarTag.contains("persian") && "fa".equals(currentLocale)) {
            ULocaleCalendarTag = "fa".concat(ULocaleCalendarTag);
        }

        return ULocaleCalendarTag;
    }

    /**
     * Clears only the cached locale; the cached years and spans stay as they are.
     */
    public static void resetULocale() {
        if (sULocale != null) {
            sULocale = null;
        }
    }

    public static boolean showLunarCalendar(Context context) {
        return Settings.SpecialCalendars.getLunarCalendar(context) != 0;
    }

    private static CalligraphyTypefaceSpan getArrowFontSpan(Context context) {
        if (mArrowFontSpan == null) {
            mArrowFontSpan = new CalligraphyTypefaceSpan(IconFontUtil.getBC2IconFont(context));
        }
        return mArrowFontSpan;
    }

    /**
     * The arrow dimension is scaled by the font-size percentage and fixed at first creation.
     */
    private static AbsoluteSizeSpan getArrowSizeSpan(Context context) {
        if (mArrowSizeSpan == null) {
            mArrowSizeSpan = new AbsoluteSizeSpan((int) (context.getResources().getDimensionPixelSize(R.dimen.detail_event_times_arrow) * Settings.UiFontsize.getFontEventDate(context) / 100.0F));
        }
        return mArrowSizeSpan;
    }

    private static ForegroundColorSpan getArrowColorSpan() {
        if (mArrowColorSpan == null) {
            mArrowColorSpan = new ForegroundColorSpan(0xFFB3B3B3);
        }
        return mArrowColorSpan;
    }

    /**
     * Returns 31 labels, where index i holds day i + 1 in language-specific digits, for example
     * "(5)" with parentheses.
     */
    public static String[] getLunarDaysInMonth(boolean useParenthesis, boolean rightToLeft) {
        String[] daysInMonth = new String[31];
        for (int i = 0; i < 31; i++) {
            if (useParenthesis) {
                daysInMonth[i] = "(".concat(Util.getLanguageSpecificDigit(i + 1, rightToLeft)).concat(")");
            }
            else {
                daysInMonth[i] = Util.getLanguageSpecificDigit(i + 1, rightToLeft);
            }
        }

        return daysInMonth;
    }

    /**
     * Compares the view calendar's type with the type selected now. Indexes 1 and 2 both map to
     * "chinese", so switching between them does not count as a change.
     */
    public static boolean lunarCalendarChanged(Context context, Calendar viewCalendar) {
        int newIndex = Settings.SpecialCalendars.getLunarCalendar(context);
        String oldType = viewCalendar.getType();
        String newType = getTypeFromSelectedLunarCalendar(newIndex);

        return !oldType.equals(newType);
    }

    /**
     * Uses the same index order and calendar keywords as getULocaleCalendarTag; any other index
     * gives an empty type.
     */
    private static String getTypeFromSelectedLunarCalendar(int index) {
        String type = "";
        switch (index) {
            case 1:
                type = "chinese";
                break;
            case 2:
                type = "chinese";
                break;
            case 3:
                type = "hebrew";
                break;
            case 4:
                type = "islamic";
                break;
            case 5:
                type = "islamic-civil";
                break;
            case 6:
                type = "islamic-umalqura";
                break;
            case 7:
                type = "indian";
                break;
            case 8:
                type = "dangi";
                break;
            case 9:
                type = "persian";
                break;
        }

        return type;
    }
}
