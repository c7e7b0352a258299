/*
 * Matches a day written before a month name, with an optional weekday, ordinal words, a day range
 * and a four-digit year, and hands the numbers to ENConstants.fillDate. The weekday group is
 * matched but never read. fillDate does the validation and picks the year, and extract returns
 * null whenever it rejects the date.
 */
package com.zaltebex.chrono.parser.en;

import com.zaltebex.chrono.ChronoOption;
import com.zaltebex.chrono.ParsedResult;
import com.zaltebex.chrono.parser.ParserAbstract;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Day before month: "5 July", "Friday, 5th of July 2025", "the fifth of July", "5 - 7 July".
 */
public class ENMonthNameLittleEndianParser extends ParserAbstract {

    // Groups: 1 delimiter, 2 weekday, 3 day, 4 end day, 5 month, 6 year.
    private static final String PATTERN = "(\\W|^)(?:on\\s+)?(?:" + ENConstants.WEEKDAY_PATTERN + "\\s*,?\\s*)?(?:the\\s+)?"
            + "(\\d{1,2}(?:st|nd|rd|th)?|" + ENConstants.ORDINAL_WORDS_PATTERN + ")"
            + "(?:\\s*(?:to|-|–|until|through|till)\\s*(\\d{1,2}(?:st|nd|rd|th)?|" + ENConstants.ORDINAL_WORDS_PATTERN + "))?"
            + "\\s*(?:of\\s+)?" + ENConstants.MONTH_PATTERN
            + "(?:\\s*,?\\s*(\\d{4})(?!\\d))?(?=\\W|$)";

    @Override
    protected Pattern pattern() {
        return Pattern.compile(PATTERN, Pattern.CASE_INSENSITIVE);
    }

    @Override
    protected ParsedResult extract(String text, Date refDate, Matcher matcher, ChronoOption option) {
        ParsedResult result = new ParsedResult(this, matcher.start() + matcher.group(1).length(),
                matcher.group().substring(matcher.group(1).length()));
        // valueForDay gives -1 for text it cannot read, and fillDate's range check then rejects
        // the match.
        int day = ENConstants.valueForDay(matcher.group(3));
        // 0 means no range was written; fillDate builds an end only for values from 1 to 31.
        int endDay = matcher.group(4) != null ? ENConstants.valueForDay(matcher.group(4)) : 0;
        int month = ENConstants.valueForMonth(matcher.group(5));
        // Group 6 is exactly four digits, so the year is used as written. 0 tells fillDate to
        // choose a year and only imply it.
        int year = matcher.group(6) != null ? Integer.parseInt(matcher.group(6)) : 0;
        return ENConstants.fillDate(result, refDate, day, month, year, endDay) ? result : null;
    }
}
