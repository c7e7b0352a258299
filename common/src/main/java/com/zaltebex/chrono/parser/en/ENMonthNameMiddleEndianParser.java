/*
 * Matches a month name followed by a day, with an optional weekday, "the", a day range and a
 * four-digit year. It passes the numbers to ENConstants.fillDate and returns null when fillDate
 * rejects them. A day followed by ":" or "." and a digit is refused, so "July 10:30" does not
 * match, even after backtracking to "1".
 */
package com.zaltebex.chrono.parser.en;

import com.zaltebex.chrono.ChronoOption;
import com.zaltebex.chrono.ParsedResult;
import com.zaltebex.chrono.parser.ParserAbstract;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Month before day: "July 5", "Friday, July 5th, 2025", "July the 5th", "July 5 - 7".
 */
public class ENMonthNameMiddleEndianParser extends ParserAbstract {

    // Groups: 1 delimiter, 2 weekday, 3 month, 4 day, 5 end day, 6 year.
    private static final String PATTERN = "(\\W|^)(?:on\\s+)?(?:" + ENConstants.WEEKDAY_PATTERN + "\\s*,?\\s*)?"
            + ENConstants.MONTH_PATTERN + "\\s*(?:the\\s+)?"
            + "(\\d{1,2}(?:st|nd|rd|th)?|" + ENConstants.ORDINAL_WORDS_PATTERN + ")(?![:.]\\d)"
            + "(?:\\s*(?:to|-|–|until|through|till)\\s*(\\d{1,2}(?:st|nd|rd|th)?|" + ENConstants.ORDINAL_WORDS_PATTERN + ")(?![:.]\\d))?"
            + "(?:\\s*,?\\s*(\\d{4})(?!\\d))?(?=\\W|$)";

    @Override
    protected Pattern pattern() {
        return Pattern.compile(PATTERN, Pattern.CASE_INSENSITIVE);
    }

    @Override
    protected ParsedResult extract(String text, Date refDate, Matcher matcher, ChronoOption option) {
        ParsedResult result = new ParsedResult(this, matcher.start() + matcher.group(1).length(),
                matcher.group().substring(matcher.group(1).length()));
        // Group 3 only matches a month spelling, so valueForMonth finds its prefix here.
        int month = ENConstants.valueForMonth(matcher.group(3));
        int day = ENConstants.valueForDay(matcher.group(4));
        // Group 5 is null without a range. 0 then tells fillDate not to build an end.
        int endDay = matcher.group(5) != null ? ENConstants.valueForDay(matcher.group(5)) : 0;
        int year = matcher.group(6) != null ? Integer.parseInt(matcher.group(6)) : 0;
        // Same call as the day-first parser with the groups in another order. "July 28 - 3" gives
        // 28 July to 3 August.
        return ENConstants.fillDate(result, refDate, day, month, year, endDay) ? result : null;
    }
}
