/*
 * Recognises German words for a day relative to the reference date, optionally followed by a part
 * of the day. It returns a result whose day, month and year are certain. "jetzt" also sets the
 * current hour and minute as certain. A day part only implies an hour, so a time written nearby
 * can still replace it when Chrono joins the two.
 */
package com.zaltebex.chrono.parser.de;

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
 * "jetzt", "heute", "heute Abend", "morgen", "übermorgen", "gestern", "vorgestern". "morgen"
 * followed by "früh" is tomorrow morning; "morgens" (in the morning) is left to the time parser.
 */
public class DECasualDateParser extends ParserAbstract {

    // Groups: 1 delimiter, 2 word, 3 day part.
    private static final String PATTERN = "(\\W|^)(jetzt|heute|übermorgen|uebermorgen|morgen(?!s)|vorgestern|gestern)"
            + "(?:\\s+(früh|frueh|vormittag|mittag|nachmittag|abend|nacht))?(?=\\W|$)";

    @Override
    protected Pattern pattern() {
        // UNICODE_CASE so that "Übermorgen" matches too.
        return Pattern.compile(PATTERN, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    @Override
    protected ParsedResult extract(String text, Date refDate, Matcher matcher, ChronoOption option) {
        // The result starts after the delimiter group, so " heute" matched at 4 gives index 5 and
        // text "heute".
        ParsedResult result = new ParsedResult(this, matcher.start() + matcher.group(1).length(),
                matcher.group().substring(matcher.group(1).length()));
        // German lower-casing lets "Heute" or "Übermorgen" reach the switch cases below.
        String word = matcher.group(2).toLowerCase(Locale.GERMAN);
        Calendar c = Calendar.getInstance();
        c.setTime(refDate);
        // Calendar.add carries across month and year ends, e.g. "morgen" on 31 December gives 1
        // January of the next year.
        switch (word) {
            case "jetzt":
                result.start.assign(Components.Hour, c.get(Calendar.HOUR_OF_DAY));
                result.start.assign(Components.Minute, c.get(Calendar.MINUTE));
                break;
            case "morgen":
                c.add(Calendar.DAY_OF_MONTH, 1);
                break;
            case "übermorgen":
            case "uebermorgen":
                c.add(Calendar.DAY_OF_MONTH, 2);
                break;
            case "gestern":
                c.add(Calendar.DAY_OF_MONTH, -1);
                break;
            case "vorgestern":
                c.add(Calendar.DAY_OF_MONTH, -2);
                break;
            default:
                break;
        }
        // These are certain even for "heute" and "jetzt", so the result counts as a date for
        // joining.
        result.start.assign(Components.DayOfMonth, c.get(Calendar.DAY_OF_MONTH));
        result.start.assign(Components.Month, c.get(Calendar.MONTH) + 1);
        result.start.assign(Components.Year, c.get(Calendar.YEAR));
        String part = matcher.group(3) != null ? matcher.group(3).toLowerCase(Locale.GERMAN) : null;
        if (part != null) {
            int hour;
            switch (part) {
                case "früh":
                case "frueh":
                    hour = 6;
                    break;
                case "vormittag":
                    hour = 9;
                    break;
                case "mittag":
                    hour = 12;
                    break;
                case "nachmittag":
                    hour = 15;
                    break;
                case "abend":
                    hour = 20;
                    break;
                default:
                    hour = 22;
                    break;
            }
            // Implying leaves the certain hour set by "jetzt" in place. E.g. "morgen abend" gives
            // hour 20 with meridiem 1, and "nacht" falls to the default 22.
            result.start.imply(Components.Hour, hour);
            result.start.imply(Components.Meridiem, hour >= 12 ? 1 : 0);
        }
        return result;
    }
}
