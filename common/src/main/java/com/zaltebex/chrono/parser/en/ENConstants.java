/*
 * Shared English vocabulary and conversions for the parsers in this package. It holds regex
 * alternations for weekdays, months and ordinal days, which parsers splice into their own
 * patterns, and lookups that turn matched text back into numbers. Each lookup trims and lowercases
 * its input and returns -1 on no match instead of throwing. fillDate takes the numbers a parser
 * read, checks them against a real calendar, settles the year and writes the start and an optional
 * end into a ParsedResult. It returns false so the caller can drop the match.
 */
package com.zaltebex.chrono.parser.en;

import com.zaltebex.chrono.ParsedDateComponent;
import com.zaltebex.chrono.ParsedDateComponent.Components;
import com.zaltebex.chrono.ParsedResult;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * English weekday names, month names, number words and ordinals.
 */
final class ENConstants {

    /**
     * This and MONTH_PATTERN are capturing groups, so splicing one into a parser pattern adds a
     * group to that parser's numbering. Full names come before their prefixes, so "tuesday" is
     * tried before "tue".
     */
    static final String WEEKDAY_PATTERN = "(sunday|sun|monday|mon|tuesday|tues|tue|wednesday|wed|thursday|thurs|thur|thu|friday|fri|saturday|sat)";
    static final String MONTH_PATTERN = "(january|jan\\.?|february|feb\\.?|march|mar\\.?|april|apr\\.?|may|june|jun\\.?|july|jul\\.?|august|aug\\.?|september|sept?\\.?|october|oct\\.?|november|nov\\.?|december|dec\\.?)";
    /**
     * Non-capturing, so using it adds no group. [\s-] accepts both "twenty-first" and "twenty
     * first", and valueForDay folds both to the spaced form in ORDINALS.
     */
    static final String ORDINAL_WORDS_PATTERN = "(?:first|second|third|fourth|fifth|sixth|seventh|eighth|ninth|tenth|eleventh|twelfth|thirteenth|fourteenth|fifteenth|sixteenth|seventeenth|eighteenth|nineteenth|twentieth|twenty[\\s-]first|twenty[\\s-]second|twenty[\\s-]third|twenty[\\s-]fourth|twenty[\\s-]fifth|twenty[\\s-]sixth|twenty[\\s-]seventh|twenty[\\s-]eighth|twenty[\\s-]ninth|thirtieth|thirty[\\s-]first)";

    /**
     * Index plus one is the day number, so the order must run from first to thirty first without
     * gaps.
     */
    private static final String[] ORDINALS = {"first", "second", "third", "fourth", "fifth", "sixth", "seventh",
            "eighth", "ninth", "tenth", "eleventh", "twelfth", "thirteenth", "fourteenth", "fifteenth", "sixteenth",
            "seventeenth", "eighteenth", "nineteenth", "twentieth", "twenty first", "twenty second", "twenty third",
            "twenty fourth", "twenty fifth", "twenty sixth", "twenty seventh", "twenty eighth", "twenty ninth",
            "thirtieth", "thirty first"};

    /**
     * Filled once by the static block and read only by valueForNumber. Keys are lowercase with
     * single spaces, matching how valueForNumber normalizes its input.
     */
    private static final Map<String, Integer> NUMBERS = new HashMap<>();

    static {
        String[] words = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten",
                "eleven", "twelve"};
        for (int i = 0; i < words.length; i++) {
            // The array index is the value, so "zero" maps to 0 and "twelve" to 12.
            NUMBERS.put(words[i], i);
        }
        // Phrases that parser patterns accept as amounts. For example, "in a few days" yields "a
        // few", which maps to 3.
        NUMBERS.put("a", 1);
        NUMBERS.put("an", 1);
        NUMBERS.put("few", 3);
        NUMBERS.put("a few", 3);
        NUMBERS.put("couple", 2);
        NUMBERS.put("a couple", 2);
        NUMBERS.put("a couple of", 2);
    }

    private ENConstants() {
    }

    /** Calendar.SUNDAY..SATURDAY for a weekday name, or -1. */
    static int valueForDayOfWeek(String name) {
        String n = name.trim().toLowerCase(Locale.ENGLISH);
        // Prefix tests cover every spelling in WEEKDAY_PATTERN; "thursday", "thurs", "thur" and
        // "thu" all start with "thu".
        if (n.startsWith("sun")) return Calendar.SUNDAY;
        if (n.startsWith("mon")) return Calendar.MONDAY;
        if (n.startsWith("tue")) return Calendar.TUESDAY;
        if (n.startsWith("wed")) return Calendar.WEDNESDAY;
        if (n.startsWith("thu")) return Calendar.THURSDAY;
        if (n.startsWith("fri")) return Calendar.FRIDAY;
        if (n.startsWith("sat")) return Calendar.SATURDAY;
        return -1;
    }

    /** 1-based month of a month name or abbreviation, or -1. */
    static int valueForMonth(String name) {
        String n = name.trim().toLowerCase(Locale.ENGLISH);
        // Prefix matching covers "sept", "sep." and "september" alike; index plus one gives the
        // 1-based month.
        String[] prefixes = {"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};
        for (int i = 0; i < prefixes.length; i++) {
            if (n.startsWith(prefixes[i])) {
                return i + 1;
            }
        }
        return -1;
    }

    /** The day (1 to 31) for "5", "5th" or an ordinal word, or -1. */
    static int valueForDay(String text) {
        String t = text.trim().toLowerCase(Locale.ENGLISH).replace('-', ' ').replaceAll("\\s+", " ");
        // A suffix is stripped only at the end, so "21st" becomes "21". "first" is stripped to
        // "fir" and fails the digit test, and the ordinal loop below compares the unstripped t.
        // Digits are not range-checked here; fillDate rejects a day outside 1 to 31.
        String digits = t.replaceAll("(st|nd|rd|th)$", "");
        if (digits.matches("\\d{1,2}")) {
            return Integer.parseInt(digits);
        }
        for (int i = 0; i < ORDINALS.length; i++) {
            if (ORDINALS[i].equals(t)) {
                return i + 1;
            }
        }
        return -1;
    }

    /** The value of a small number word or digits, or -1. */
    static int valueForNumber(String text) {
        // Whitespace is collapsed before the table lookup, so "a  couple   of" finds the key "a
        // couple of".
        String t = text.trim().toLowerCase(Locale.ENGLISH).replaceAll("\\s+", " ");
        if (t.matches("\\d+")) {
            return Integer.parseInt(t);
        }
        Integer v = NUMBERS.get(t);
        return v != null ? v : -1;
    }

    /** A two-digit year means 19xx or 20xx, whichever is nearer to now. */
    static int fullYear(int year) {
        if (year >= 100) {
            return year;
        }
        // Reads the system clock, not refDate. Integer division keeps the century. With a clock
        // year of 2030, "45" gives 2045. "90" gives 2090, which is above 2080, so it becomes 1990.
        int century = Calendar.getInstance().get(Calendar.YEAR) / 100 * 100;
        int candidate = century + year;
        return candidate > Calendar.getInstance().get(Calendar.YEAR) + 50 ? candidate - 100 : candidate;
    }

    /**
     * Fills a day-and-month result. Without a year, a date more than about a month in the past
     * means next year. An invalid date (31 April) gives false. With endDay above 0 the result gets
     * an end on that day (of the next month when it lies before the start day).
     */
    static boolean fillDate(ParsedResult result, Date refDate, int day, int month, int year, int endDay) {
        // Only a coarse check. Whether the day exists in that month is checked after the Calendar
        // is built.
        if (day < 1 || day > 31 || month < 1 || month > 12) {
            return false;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(refDate);
        long ref = c.getTimeInMillis();
        boolean yearGiven = year > 0;
        int y = yearGiven ? fullYear(year) : c.get(Calendar.YEAR);
        // clear() drops the time-of-day fields taken from refDate before the date is set at noon.
        c.clear();
        c.set(y, month - 1, day, 12, 0, 0);
        // Calendar is lenient by default, so 31 April rolls over to 1 May. A changed day of month
        // therefore reveals an invalid date.
        if (c.get(Calendar.DAY_OF_MONTH) != day) {
            return false;
        }
        // 2629746000 ms is 30.436875 days, an average month (365.2425 / 12). A yearless date lying
        // further in the past moves forward year by year until the day exists, so 29 February
        // reaches the next leap year.
        if (!yearGiven && c.getTimeInMillis() < ref - 2629746000L) {
            do {
                y++;
                c.clear();
                c.set(y, month - 1, day, 12, 0, 0);
            } while (c.get(Calendar.DAY_OF_MONTH) != day);
        }
        // A year written in the text is assigned. A year chosen here is only implied.
        if (yearGiven) {
            result.start.assign(Components.Year, y);
        } else {
            result.start.imply(Components.Year, y);
        }
        result.start.assign(Components.Month, month);
        result.start.assign(Components.DayOfMonth, day);
        // An endDay outside 1 to 31, including the caller's 0 default, means no range. The end
        // starts as a copy of the start, sharing its year and month.
        if (endDay > 0 && endDay <= 31) {
            result.end = new ParsedDateComponent(result.start);
            // An end day before the start day moves to the following month. For example, "28 to 3
            // July" gives 28 July to 3 August. The clone keeps the start's year, so December rolls
            // into January of the next year.
            if (endDay < day) {
                Calendar e = (Calendar) c.clone();
                e.add(Calendar.MONTH, 1);
                result.end.assign(Components.Month, e.get(Calendar.MONTH) + 1);
                result.end.imply(Components.Year, e.get(Calendar.YEAR));
            }
            result.end.assign(Components.DayOfMonth, endDay);
        }
        return true;
    }
}
