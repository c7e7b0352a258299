/*
 * Reads numeric dates either as month/day with an optional year or as year-month-day, and leaves
 * validation to ENConstants.fillDate, which rejects values such as 13/40 or 2/30. Only one of the
 * two alternatives can match, so whether group 5 is set shows which form was found.
 */
package com.zaltebex.chrono.parser.en;

import com.zaltebex.chrono.ChronoOption;
import com.zaltebex.chrono.ParsedResult;
import com.zaltebex.chrono.parser.ParserAbstract;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Numeric dates with slashes: "7/5" and "7/5/2025" (month first, as in US English), and
 * "2025-07-05" (ISO).
 */
public class ENSlashDateFormatParser extends ParserAbstract {

    // Groups: 1 delimiter, 2 month, 3 day, 4 year; or 5 ISO year, 6 month, 7 day.
    private static final String PATTERN = "(\\W|^)(?:(\\d{1,2})/(\\d{1,2})(?:/(\\d{4}|\\d{2}))?|(\\d{4})-(\\d{2})-(\\d{2}))(?=\\W|$)";

    @Override
    protected Pattern pattern() {
        // No flags, because the pattern holds only digits and punctuation.
        return Pattern.compile(PATTERN);
    }

    @Override
    protected ParsedResult extract(String text, Date refDate, Matcher matcher, ChronoOption option) {
        ParsedResult result = new ParsedResult(this, matcher.start() + matcher.group(1).length(),
                matcher.group().substring(matcher.group(1).length()));
        int month;
        int day;
        int year;
        // Group 5 is set only by the ISO alternative, whose year is always four digits.
        if (matcher.group(5) != null) {
            year = Integer.parseInt(matcher.group(5));
            month = Integer.parseInt(matcher.group(6));
            day = Integer.parseInt(matcher.group(7));
        } else {
            // Month first, so "7/5" is read as July 5, not 7 May.
            month = Integer.parseInt(matcher.group(2));
            day = Integer.parseInt(matcher.group(3));
            // A two-digit year is expanded by fullYear inside fillDate. Without a year, 0 makes
            // fillDate choose one and only imply it.
            year = matcher.group(4) != null ? Integer.parseInt(matcher.group(4)) : 0;
        }
        // Neither form has a range, so endDay is 0.
        return ENConstants.fillDate(result, refDate, day, month, year, 0) ? result : null;
    }
}
