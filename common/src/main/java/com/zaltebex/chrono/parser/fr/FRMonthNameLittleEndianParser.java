/*
 * Finds French day-month dates such as "le 1er mai 2025" or "du 5 au 7 juin" and turns each match
 * into a parsed result. pattern() supplies the regex, and extract reads its groups and maps the
 * month name through valueForMonth. It then checks the day against a real calendar and fills the
 * start component, plus an end component for a day range. Without a written year, it picks the
 * year relative to the reference date.
 */
package com.zaltebex.chrono.parser.fr;

import com.zaltebex.chrono.ChronoOption;
import com.zaltebex.chrono.ParsedDateComponent;
import com.zaltebex.chrono.ParsedDateComponent.Components;
import com.zaltebex.chrono.ParsedResult;
import com.zaltebex.chrono.parser.ParserAbstract;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * French dates: "5 juillet", "le 1er mai 2025", "lundi 3 mars", "du 5 au 7 juin".
 */
public class FRMonthNameLittleEndianParser extends ParserAbstract {

    // Groups: 1 delimiter, 2 day, 3 end day, 4 month, 5 year.
    private static final String PATTERN = "(\\W|^)(?:(?:le|du|au)\\s+)?(?:(?:dimanche|lundi|mardi|mercredi|jeudi|vendredi|samedi)\\s*,?\\s*)?"
            + "(\\d{1,2}|1er|premier)(?:\\s*(?:-|–|au|à|a|et)\\s*(\\d{1,2}))?\\s*"
            + "(janvier|janv\\.?|février|fevrier|févr\\.?|fevr\\.?|mars|avril|avr\\.?|mai|juin|juillet|juil\\.?|août|aout|septembre|sept\\.?|octobre|oct\\.?|novembre|nov\\.?|décembre|decembre|déc\\.?|dec\\.?)"
            + "(?:\\s*,?\\s*(\\d{4})(?!\\d))?(?=\\W|$)";

    @Override
    protected Pattern pattern() {
        // CASE_INSENSITIVE with UNICODE_CASE lets accented capitals match too, so "FÉVRIER" is
        // read like "février".
        return Pattern.compile(PATTERN, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    @Override
    protected ParsedResult extract(String text, Date refDate, Matcher matcher, ChronoOption option) {
        // Matching ignores case, so "1ER" or "Premier" is lowercased before the word checks.
        String dayText = matcher.group(2).toLowerCase(Locale.FRENCH);
        int day = dayText.startsWith("1er") || dayText.equals("premier") ? 1 : Integer.parseInt(dayText);
        int month = valueForMonth(matcher.group(4));
        // Day 0 and days 32 to 99 from the two-digit group give no result.
        if (month < 0 || day < 1 || day > 31) {
            return null;
        }
        // The result starts after the leading delimiter of group 1, and its text drops that
        // delimiter: " 5 juin" matched at index 10 gives start 11 and text "5 juin".
        ParsedResult result = new ParsedResult(this, matcher.start() + matcher.group(1).length(),
                matcher.group().substring(matcher.group(1).length()));
        Calendar c = Calendar.getInstance();
        c.setTime(refDate);
        long ref = c.getTimeInMillis();
        boolean yearGiven = matcher.group(5) != null;
        int year = yearGiven ? Integer.parseInt(matcher.group(5)) : c.get(Calendar.YEAR);
        // clear() resets every field, so the new date keeps no minutes or milliseconds from the
        // reference before noon is set.
        c.clear();
        c.set(year, month, day, 12, 0, 0);
        // The calendar is lenient, so "31 avril" rolls over to 1 May; a changed day means the date
        // does not exist, and nothing is returned.
        if (c.get(Calendar.DAY_OF_MONTH) != day) {
            return null;
        }
        // Without a year, a date more than 2629746000 ms before the reference moves to the next
        // year in which that day exists. With a reference of 15 June 2025, "5 janvier" becomes
        // 2026 and "1 juin" stays 2025. With a reference of 15 June 2024, "29 février" goes to
        // 2028.
        if (!yearGiven && c.getTimeInMillis() < ref - 2629746000L) {
            do {
                year++;
                c.clear();
                c.set(year, month, day, 12, 0, 0);
            } while (c.get(Calendar.DAY_OF_MONTH) != day);
        }
        // A written year is assigned; a year taken from the reference or advanced by the loop is
        // only implied.
        if (yearGiven) {
            result.start.assign(Components.Year, c.get(Calendar.YEAR));
        } else {
            result.start.imply(Components.Year, c.get(Calendar.YEAR));
        }
        // Calendar months are zero-based, so January is stored as 1.
        result.start.assign(Components.Month, month + 1);
        result.start.assign(Components.DayOfMonth, day);
        // For "du 5 au 7 juin", group 3 holds 7, and the end keeps start's fields except the day.
        // An end day not after the start day, as in "7 au 5 juin", leaves a single date.
        if (matcher.group(3) != null) {
            int endDay = Integer.parseInt(matcher.group(3));
            if (endDay >= 1 && endDay <= 31 && endDay > day) {
                result.end = new ParsedDateComponent(result.start);
                result.end.assign(Components.DayOfMonth, endDay);
            }
        }
        return result;
    }

    /** Zero-based month of a French month name, or -1. */
    private static int valueForMonth(String name) {
        // Dots are dropped so that "sept." and "déc." compare as "sept" and "déc".
        String n = name.toLowerCase(Locale.FRENCH).replace(".", "");
        if (n.startsWith("janv")) return 0;
        // Only the February forms (février, fevrier, févr, fevr) start with f among the pattern's
        // month names.
        if (n.startsWith("f")) return 1;
        if (n.equals("mars")) return 2;
        if (n.startsWith("avr")) return 3;
        if (n.equals("mai")) return 4;
        if (n.equals("juin")) return 5;
        if (n.startsWith("juil")) return 6;
        if (n.startsWith("ao")) return 7;
        if (n.startsWith("sept")) return 8;
        if (n.startsWith("oct")) return 9;
        if (n.startsWith("nov")) return 10;
        // Checked last; only the December forms start with d among the pattern's month names.
        if (n.startsWith("d")) return 11;
        return -1;
    }
}
