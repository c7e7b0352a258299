/*
 * Reads "in" or "within" plus an amount and a unit as the moment that far after the reference
 * date. extract converts the amount with ENConstants.valueForNumber and adds it to a Calendar
 * holding refDate, in the field named by the unit. It then assigns the resulting date. Only minute
 * and hour units also assign the hour and minute.
 */
package com.zaltebex.chrono.parser.en;

import com.zaltebex.chrono.ChronoOption;
import com.zaltebex.chrono.ParsedDateComponent.Components;
import com.zaltebex.chrono.ParsedResult;
import com.zaltebex.chrono.parser.ParserAbstract;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Relative dates: "in 3 days", "within 2 weeks", "in an hour", "in 30 minutes", "in a month".
 */
public class ENDeadlineFormatParser extends ParserAbstract {

    // Groups: 1 delimiter, 2 amount, 3 unit.
    private static final String PATTERN = "(\\W|^)(?:within|in)\\s+(\\d+|an?|one|two|three|four|five|six|seven|eight|nine|ten|eleven|twelve|a\\s+few|few|a\\s+couple(?:\\s+of)?)"
            + "\\s*(minutes?|mins?|hours?|hrs?|days?|weeks?|months?|years?)(?=\\W|$)";

    @Override
    protected Pattern pattern() {
        return Pattern.compile(PATTERN, Pattern.CASE_INSENSITIVE);
    }

    @Override
    protected ParsedResult extract(String text, Date refDate, Matcher matcher, ChronoOption option) {
        int amount = ENConstants.valueForNumber(matcher.group(2));
        // -1 means the amount text was not a known number word, and the match is dropped.
        if (amount < 0) {
            return null;
        }
        // The result text runs from after the delimiter to the end of the unit, for example "in 3
        // days" rather than " in 3 days".
        ParsedResult result = new ParsedResult(this, matcher.start() + matcher.group(1).length(),
                matcher.group().substring(matcher.group(1).length()));
        String unit = matcher.group(3).toLowerCase(Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        c.setTime(refDate);
        boolean withTime = false;
        // Order matters. "mins" and "months" both start with "m", so "min" is tested before "mo".
        // "hrs" and "hours" both reach the "h" branch, and only "year(s)" is left for the final
        // branch.
        if (unit.startsWith("min")) {
            c.add(Calendar.MINUTE, amount);
            withTime = true;
        } else if (unit.startsWith("h")) {
            c.add(Calendar.HOUR_OF_DAY, amount);
            withTime = true;
        } else if (unit.startsWith("d")) {
            // Calendar.add carries across month ends, so 30 January plus 3 days gives 2 February.
            c.add(Calendar.DAY_OF_MONTH, amount);
        } else if (unit.startsWith("w")) {
            // Adding one week moves the date by seven days.
            c.add(Calendar.WEEK_OF_YEAR, amount);
        } else if (unit.startsWith("mo")) {
            // Month addition clamps to the target month's last day, so 31 January plus 1 month
            // gives 28 or 29 February.
            c.add(Calendar.MONTH, amount);
        } else {
            c.add(Calendar.YEAR, amount);
        }
        result.start.assign(Components.Year, c.get(Calendar.YEAR));
        result.start.assign(Components.Month, c.get(Calendar.MONTH) + 1);
        result.start.assign(Components.DayOfMonth, c.get(Calendar.DAY_OF_MONTH));
        // Day and longer units leave hour and minute unassigned, so "in 3 days" carries only a
        // date.
        if (withTime) {
            result.start.assign(Components.Hour, c.get(Calendar.HOUR_OF_DAY));
            result.start.assign(Components.Minute, c.get(Calendar.MINUTE));
        }
        return result;
    }
}
