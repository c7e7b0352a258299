/*
 * Turns casual English day words into a date relative to the reference date. The regex finds the
 * word. extract copies refDate into a Calendar, shifts it by a day count chosen from the
 * normalized word, and then assigns the resulting day, month and year in every case. "now" also
 * assigns the reference hour and minute, while "tonight" and "last night" only imply an hour.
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
 * "now", "today", "tonight", "tomorrow", "the day after tomorrow", "yesterday", "last night".
 */
public class ENCasualDateParser extends ParserAbstract {

    /**
     * Group 1 consumes the preceding non-word character or the start of text, so a word inside a
     * longer word is not matched. The lookahead checks the following character without consuming
     * it.
     */
    private static final String PATTERN = "(\\W|^)(now|today|tonight|tmr|tomorrow|(?:the\\s+)?day\\s+after\\s+tomorrow|yesterday|last\\s*night)(?=\\W|$)";

    @Override
    protected Pattern pattern() {
        return Pattern.compile(PATTERN, Pattern.CASE_INSENSITIVE);
    }

    @Override
    protected ParsedResult extract(String text, Date refDate, Matcher matcher, ChronoOption option) {
        // The start index skips group 1's delimiter, so the result covers only the word. For
        // example, in "see tomorrow" the match begins at the space at 3 and the result starts at
        // 4.
        ParsedResult result = new ParsedResult(this, matcher.start() + matcher.group(1).length(), matcher.group(2));
        // Fixed-locale lowercasing and whitespace collapsing make "Last   Night" compare as "last
        // night". "lastnight", which \s* allows, keeps no space but is still caught by
        // contains("last").
        String word = matcher.group(2).toLowerCase(Locale.ENGLISH).replaceAll("\\s+", " ");
        Calendar c = Calendar.getInstance();
        c.setTime(refDate);
        if (word.equals("now")) {
            result.start.assign(Components.Hour, c.get(Calendar.HOUR_OF_DAY));
            result.start.assign(Components.Minute, c.get(Calendar.MINUTE));
        } else if (word.equals("tonight")) {
            // Hour and meridiem are implied here rather than assigned, unlike the date below, so
            // 22 (10 pm) is marked as a guess on today's date.
            result.start.imply(Components.Hour, 22);
            result.start.imply(Components.Meridiem, 1);
        } else if (word.equals("tomorrow") || word.equals("tmr")) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        } else if (word.contains("after tomorrow")) {
            // Tested after the equality check for "tomorrow", so only the longer phrase reaches
            // here, with or without the leading "the".
            c.add(Calendar.DAY_OF_MONTH, 2);
        } else if (word.equals("yesterday")) {
            c.add(Calendar.DAY_OF_MONTH, -1);
        } else if (word.contains("last")) {
            c.add(Calendar.DAY_OF_MONTH, -1);
            // "last night" gives the day before the reference with an implied hour of 0.
            result.start.imply(Components.Hour, 0);
        }
        // Reached by every branch. For "today" and "now" the Calendar is unshifted, so the
        // reference date itself is assigned.
        result.start.assign(Components.DayOfMonth, c.get(Calendar.DAY_OF_MONTH));
        result.start.assign(Components.Month, c.get(Calendar.MONTH) + 1);
        result.start.assign(Components.Year, c.get(Calendar.YEAR));
        return result;
    }
}
