package com.zaltebex.chrono.parser.en;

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
 * Weekdays: "Monday", "on Fridays", "on Friday", "next Tuesday", "last Sunday", "this Friday", "Monday next week".
 * A bare weekday is the next such day (today counts); "next" means the one in the following week.
 */
public class ENWeekdayParser extends ParserAbstract {

    private static final String PATTERN = "(\\W|^)(?:on\\s+)?(?:(this|last|past|next|coming)\\s+)?"
            + ENConstants.WEEKDAY_PATTERN + "s?(?:\\s+(this|last|past|next)\\s+week)?(?=\\W|$)";

    @Override
    protected Pattern pattern() {
        return Pattern.compile(PATTERN, Pattern.CASE_INSENSITIVE);
    }

    @Override
    protected ParsedResult extract(String text, Date refDate, Matcher matcher, ChronoOption option) {
        // "mon" and "sat" etc. inside other words are excluded by the \W boundaries; "sun" and
        // "wed" alone are taken as weekdays.
        int weekday = ENConstants.valueForDayOfWeek(matcher.group(3));
        if (weekday == -1) {
            return null;
        }
        ParsedResult result = new ParsedResult(this, matcher.start() + matcher.group(1).length(),
                matcher.group().substring(matcher.group(1).length()));
        String prefix = matcher.group(2) != null ? matcher.group(2).toLowerCase(Locale.ENGLISH)
                : matcher.group(4) != null ? matcher.group(4).toLowerCase(Locale.ENGLISH) : "";

        Calendar c = Calendar.getInstance();
        c.setTime(refDate);
        int refWeekday = c.get(Calendar.DAY_OF_WEEK);
        int days = (weekday - refWeekday + 7) % 7;
        boolean sure = false;
        if (prefix.equals("last") || prefix.equals("past")) {
            days = matcher.group(2) == null
                    ? ChronoUtils.getDayNumber(weekday, option.weekStartDay) - ChronoUtils.getDayNumber(refWeekday, option.weekStartDay) - 7
                    : days == 0 ? -7 : days - 7;
            sure = true;
        } else if (prefix.equals("next")) {
            // "next Friday" is the Friday of next week.
            int refPos = ChronoUtils.getDayNumber(refWeekday, option.weekStartDay);
            int dayPos = ChronoUtils.getDayNumber(weekday, option.weekStartDay);
            days = 7 - refPos + dayPos;
            sure = true;
        } else if (prefix.equals("this") || prefix.equals("coming")) {
            sure = true;
        }
        c.add(Calendar.DAY_OF_MONTH, days);
        result.start.assign(Components.DayOfWeek, weekday);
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
