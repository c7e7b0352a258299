/*
 * Turns French casual day words into a date relative to the reference date. extract normalizes the
 * matched word, shifts a Calendar holding refDate by zero, one or two days either way, and then
 * assigns the resulting day, month and year in every case. "maintenant" also assigns the reference
 * hour and minute, and "ce soir" only implies hour 20 with pm.
 */
package com.zaltebex.chrono.parser.fr;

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
 * "maintenant", "aujourd'hui", "ce soir", "demain", "après-demain", "hier", "avant-hier".
 */
public class FRCasualDateParser extends ParserAbstract {

    // Groups: 1 delimiter, 2 word.
    private static final String PATTERN = "(\\W|^)(maintenant|aujourd['’]hui|ce\\s+soir|après[\\s-]demain|apres[\\s-]demain|demain|avant[\\s-]hier|hier)(?=\\W|$)";

    @Override
    protected Pattern pattern() {
        // UNICODE_CASE extends case-insensitive matching to accented letters, so "APRÈS-DEMAIN"
        // matches the "après" alternative.
        return Pattern.compile(PATTERN, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    @Override
    protected ParsedResult extract(String text, Date refDate, Matcher matcher, ChronoOption option) {
        // The result text is group 2 alone, without the delimiter, starting just after it.
        ParsedResult result = new ParsedResult(this, matcher.start() + matcher.group(1).length(), matcher.group(2));
        // The typographic apostrophe becomes a plain one, and any run of spaces or hyphens becomes
        // one space, so "après-demain" and "après  demain" compare the same.
        String word = matcher.group(2).toLowerCase(Locale.FRENCH).replace('’', '\'').replaceAll("[\\s-]+", " ");
        Calendar c = Calendar.getInstance();
        c.setTime(refDate);
        if (word.equals("maintenant")) {
            result.start.assign(Components.Hour, c.get(Calendar.HOUR_OF_DAY));
            result.start.assign(Components.Minute, c.get(Calendar.MINUTE));
        } else if (word.startsWith("ce soir")) {
            result.start.imply(Components.Hour, 20);
            result.start.imply(Components.Meridiem, 1);
        } else if (word.endsWith("demain")) {
            // Both "après demain" and "apres demain" start with "apr" and move two days; plain
            // "demain" moves one.
            c.add(Calendar.DAY_OF_MONTH, word.startsWith("apr") ? 2 : 1);
        } else if (word.endsWith("hier")) {
            // "avant hier" moves two days back and "hier" one. "aujourd'hui" ends with "hui", so
            // it matches no branch.
            c.add(Calendar.DAY_OF_MONTH, word.startsWith("avant") ? -2 : -1);
        }
        // "aujourd'hui" and "ce soir" reach here with the Calendar unshifted and keep the
        // reference date.
        result.start.assign(Components.DayOfMonth, c.get(Calendar.DAY_OF_MONTH));
        result.start.assign(Components.Month, c.get(Calendar.MONTH) + 1);
        result.start.assign(Components.Year, c.get(Calendar.YEAR));
        return result;
    }
}
