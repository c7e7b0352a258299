/*
 * Recognises German weekday names with an optional "last", "next" or "this" word before them, or a
 * "... Woche" phrase after them, and dates them from the reference date. A bare weekday gets the
 * next day with that weekday, today included, as an implied date. Any qualifier makes the date
 * certain. The weekday itself is always certain, so Chrono treats the result as a date.
 */
package com.zaltebex.chrono.parser.de;

import com.zaltebex.chrono.ChronoOption;
import com.zaltebex.chrono.ParsedDateComponent.Components;
import com.zaltebex.chrono.ParsedResult;
import com.zaltebex.chrono.parser.ParserAbstract;
import com.zaltebex.chrono.utils.ChronoUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * German weekdays: "Montag", "montags", "am Freitag", "nächsten Dienstag", "letzten Sonntag",
 * "diesen Freitag", "Montag nächste Woche". A weekday followed by a day and month ("Freitag, 5. Mai")
 * is left to the month parser.
 */
public class DEWeekdayParser extends ParserAbstract {

    // Groups: 1 delimiter, 2 prefix, 3 weekday, 4 suffix.
    private static final String PATTERN = "(\\W|^)(?:am\\s+)?(?:(nächste[nrm]?|naechste[nrm]?|kommende[nrm]?|diese[nrm]?|letzte[nrm]?|vergangene[nrm]?)\\s+)?"
            + "(sonntag|montag|dienstag|mittwoch|donnerstag|freitag|samstag)s?"
            + "(?!\\s*,?\\s*(?:de[nm]\\s+|am\\s+)?\\d{1,2}\\.)"
            + "(?:\\s+(nächste|naechste|kommende|diese|letzte)\\s+woche)?(?=\\W|$)";

    /**
     * Indexed from Sunday, so Calendar.SUNDAY + index gives Calendar's DAY_OF_WEEK value, e.g.
     * "freitag" at 5 becomes 6.
     */
    private static final String[] DAYS = {"sonntag", "montag", "dienstag", "mittwoch", "donnerstag", "freitag", "samstag"};

    @Override
    protected Pattern pattern() {
        return Pattern.compile(PATTERN, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    @Override
    protected ParsedResult extract(String text, Date refDate, Matcher matcher, ChronoOption option) {
        String dayName = matcher.group(3).toLowerCase(Locale.GERMAN);
        int weekday = -1;
        for (int i = 0; i < DAYS.length; i++) {
            if (DAYS[i].equals(dayName)) {
                weekday = Calendar.SUNDAY + i;
            }
        }
        if (weekday == -1) {
            // Returning null makes execute search again one character after this match.
            return null;
        }
        // The text drops only the delimiter, so a leading "am" stays in it.
        ParsedResult result = new ParsedResult(this, matcher.start() + matcher.group(1).length(),
                matcher.group().substring(matcher.group(1).length()));
        // A word before the weekday takes precedence over a "... Woche" suffix.
        String prefix = matcher.group(2) != null ? matcher.group(2).toLowerCase(Locale.GERMAN)
                : matcher.group(4) != null ? matcher.group(4).toLowerCase(Locale.GERMAN) : "";

        Calendar c = Calendar.getInstance();
        c.setTime(refDate);
        int refWeekday = c.get(Calendar.DAY_OF_WEEK);
        // Days ahead, in 0..6; e.g. from Wednesday (4) to Montag (2): (2 - 4 + 7) % 7 = 5.
        int days = (weekday - refWeekday + 7) % 7;
        boolean sure = false;
        if (prefix.startsWith("letzte") || prefix.startsWith("vergangene")) {
            // The prefix form steps into the past: "letzten Freitag" from Wednesday gives (6 - 4 +
            // 7) % 7 - 7 = -5, and the same weekday gives -7. The "... letzte Woche" form instead
            // uses the ChronoUtils.getDayNumber values for weekStartDay.
            days = matcher.group(2) == null
                    ? ChronoUtils.getDayNumber(weekday, option.weekStartDay) - ChronoUtils.getDayNumber(refWeekday, option.weekStartDay) - 7
                    : days == 0 ? -7 : days - 7;
            sure = true;
        } else if (prefix.startsWith("nächste") || prefix.startsWith("naechste")) {
            int refPos = ChronoUtils.getDayNumber(refWeekday, option.weekStartDay);
            int dayPos = ChronoUtils.getDayNumber(weekday, option.weekStartDay);
            // The same weekday gives equal values and so 7 days, e.g. "nächsten Mittwoch" on a
            // Wednesday is a week ahead.
            days = 7 - refPos + dayPos;
            sure = true;
        } else if (prefix.startsWith("diese") || prefix.startsWith("kommende")) {
            sure = true;
        }
        c.add(Calendar.DAY_OF_MONTH, days);
        result.start.assign(Components.DayOfWeek, weekday);
        // "diese" and "kommende" keep the 0..6 offset but still make the date certain.
        if (sure) {
            result.start.assign(Components.DayOfMonth, c.get(Calendar.DAY_OF_MONTH));
            result.start.assign(Components.Month, c.get(Calendar.MONTH) + 1);
            result.start.assign(Components.Year, c.get(Calendar.YEAR));
        } else {
            result.start.imply(Components.DayOfMonth, c.get(Calendar.DAY_OF_MONTH));
            result.start.imply(Components.Month, c.get(Calendar.MONTH) + 1);
            result.start.imply(Components.Year, c.get(Calendar.YEAR));
        }
        return result;
    }
}
