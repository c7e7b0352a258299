/*
 * Holds one RRULE as public fields and converts between them and text. parse resets every field,
 * splits the text on ';' into NAME=VALUE parts, upper-cases both and fills the fields through
 * range-checked helpers; it then requires FREQ and rejects UNTIL together with COUNT. toString
 * writes the fields back in a fixed order and leaves out zero or null ones. Each BY... array goes
 * with a count field that readers use instead of the array length.
 */
package com.welmerel.eventrecurrence;

import java.util.Calendar;
import java.util.Locale;

/**
 * An RFC 5545 recurrence rule (RRULE value) as fields: frequency, end (UNTIL or COUNT), interval,
 * week start and the BY... lists. parse reads a rule string, toString writes one. Weekdays use the
 * constants SU..SA; byday holds them, bydayNum the ordinal in front of each (0 = every, 2 = the
 * second, -1 = the last).
 */
public class EventRecurrence {

    /** Thrown for a rule text that isn't a valid RRULE. */
    public static class InvalidFormatException extends RuntimeException {
        public InvalidFormatException(String message) {
            super(message);
        }
    }

    /**
     * Each FREQ code equals its index in FREQ_NAMES, so parseFreq and toString translate by
     * position; 0 means no frequency.
     */
    public static final int SECONDLY = 1;
    public static final int MINUTELY = 2;
    public static final int HOURLY = 3;
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

    /**
     * DAYS and DAY_NAMES list these in the same Sunday-first order as Calendar.SUNDAY..SATURDAY,
     * so one shared index converts between constant, name and Calendar day.
     */
    public static final int SU = 0x010000;
    public static final int MO = 0x020000;
    public static final int TU = 0x040000;
    public static final int WE = 0x080000;
    public static final int TH = 0x100000;
    public static final int FR = 0x200000;
    public static final int SA = 0x400000;

    private static final String[] FREQ_NAMES = {null, "SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY"};
    private static final int[] DAYS = {SU, MO, TU, WE, TH, FR, SA};
    private static final String[] DAY_NAMES = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    public int freq;
    /** UNTIL as written (e.g. "20251231T235959Z" or "20251231"), or null. */
    public String until;
    /**
     * 0 means no COUNT; parse only accepts 1 or more.
     */
    public int count;
    /**
     * 0 means not given: toString then leaves it out, and RecurrenceProcessorNew treats it as 1.
     */
    public int interval;
    /** Week start (one of SU..SA), 0 for the default (Monday). */
    public int wkst;

    /**
     * parse sets each count to its array's length; toString writes at most count entries of the
     * array.
     */
    public int[] bysecond;
    public int bysecondCount;
    public int[] byminute;
    public int byminuteCount;
    public int[] byhour;
    public int byhourCount;
    public int[] byday;
    public int[] bydayNum;
    public int bydayCount;
    public int[] bymonthday;
    public int bymonthdayCount;
    public int[] byyearday;
    public int byyeardayCount;
    public int[] byweekno;
    public int byweeknoCount;
    public int[] bymonth;
    public int bymonthCount;
    public int[] bysetpos;
    public int bysetposCount;

    /**
     * Calendar.SUNDAY..SATURDAY to SU..SA.
     */
    public static int calendarDay2Day(int calendarDay) {
        if (calendarDay < Calendar.SUNDAY || calendarDay > Calendar.SATURDAY) {
            throw new IllegalArgumentException("bad day of week: " + calendarDay);
        }
        // Example: Calendar.MONDAY (2) minus Calendar.SUNDAY (1) gives index 1, which is MO.
        return DAYS[calendarDay - Calendar.SUNDAY];
    }

    /**
     * SU..SA to Calendar.SUNDAY..SATURDAY.
     */
    public static int day2CalendarDay(int day) {
        for (int i = 0; i < DAYS.length; i++) {
            if (DAYS[i] == day) {
                return Calendar.SUNDAY + i;
            }
        }
        throw new IllegalArgumentException("bad day argument: " + day);
    }

    /**
     * Reads an RRULE value ("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE"; a leading "RRULE:" is allowed).
     * Fields not in the text are reset.
     */
    public void parse(String recur) {
        // Resetting before anything else clears the fields left by an earlier parse, even when
        // this parse then fails.
        reset();
        if (recur == null) {
            throw new InvalidFormatException("null rule");
        }
        String text = recur.trim();
        if (text.toUpperCase(Locale.US).startsWith("RRULE:")) {
            // Six is the length of the "RRULE:" prefix, which is matched without regard to case.
            text = text.substring(6);
        }
        boolean hasFreq = false;
        // Empty parts, such as the one after a trailing ';', are skipped.
        for (String part : text.split(";")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            // eq of 0 means an empty name, as in "=WEEKLY", which is rejected like a part without
            // '='.
            if (eq <= 0) {
                throw new InvalidFormatException("Missing '=' in " + part);
            }
            String name = part.substring(0, eq).toUpperCase(Locale.US);
            // Values are upper-cased too, so "freq=weekly" parses and UNTIL is stored upper-cased.
            String value = part.substring(eq + 1).toUpperCase(Locale.US);
            switch (name) {
                case "FREQ":
                    // A name given twice overwrites the earlier value, so the last one wins.
                    freq = parseFreq(value);
                    hasFreq = true;
                    break;
                case "UNTIL":
                    until = value;
                    break;
                case "COUNT":
                    count = parseInt(value, 1, Integer.MAX_VALUE, name);
                    break;
                case "INTERVAL":
                    interval = parseInt(value, 1, Integer.MAX_VALUE, name);
                    break;
                case "WKST":
                    wkst = parseDay(value);
                    break;
                case "BYSECOND":
                    bysecond = parseList(value, 0, 59, false, name);
                    bysecondCount = bysecond.length;
                    break;
                case "BYMINUTE":
                    byminute = parseList(value, 0, 59, false, name);
                    byminuteCount = byminute.length;
                    break;
                case "BYHOUR":
                    byhour = parseList(value, 0, 23, false, name);
                    byhourCount = byhour.length;
                    break;
                case "BYDAY":
                    parseByDay(value);
                    break;
                case "BYMONTHDAY":
                    // Month days, year days, week numbers and set positions may be negative to
                    // count from the end, so these lists accept a leading '-'; BYSECOND, BYMINUTE,
                    // BYHOUR and BYMONTH don't.
                    bymonthday = parseList(value, 1, 31, true, name);
                    bymonthdayCount = bymonthday.length;
                    break;
                case "BYYEARDAY":
                    byyearday = parseList(value, 1, 366, true, name);
                    byyeardayCount = byyearday.length;
                    break;
                case "BYWEEKNO":
                    byweekno = parseList(value, 1, 53, true, name);
                    byweeknoCount = byweekno.length;
                    break;
                case "BYMONTH":
                    bymonth = parseList(value, 1, 12, false, name);
                    bymonthCount = bymonth.length;
                    break;
                case "BYSETPOS":
                    bysetpos = parseList(value, 1, 366, true, name);
                    bysetposCount = bysetpos.length;
                    break;
                default:
                    // X- names and other unknown parts are ignored, as RFC 5545 allows.
                    break;
            }
        }
        if (!hasFreq) {
            throw new InvalidFormatException("Must specify a FREQ value");
        }
        // Checked after the loop, so the order of UNTIL and COUNT in the text doesn't matter.
        if (until != null && count > 0) {
            throw new InvalidFormatException("UNTIL and COUNT are mutually exclusive");
        }
    }

    private void reset() {
        freq = 0;
        until = null;
        count = 0;
        interval = 0;
        wkst = 0;
        bysecond = byminute = byhour = byday = bydayNum = bymonthday = byyearday = byweekno = bymonth = bysetpos = null;
        bysecondCount = byminuteCount = byhourCount = bydayCount = bymonthdayCount = byyeardayCount
                = byweeknoCount = bymonthCount = bysetposCount = 0;
    }

    private static int parseFreq(String value) {
        for (int i = 1; i < FREQ_NAMES.length; i++) {
            if (FREQ_NAMES[i].equals(value)) {
                return i;
            }
        }
        throw new InvalidFormatException("Invalid FREQ value: " + value);
    }

    private static int parseDay(String value) {
        for (int i = 0; i < DAY_NAMES.length; i++) {
            if (DAY_NAMES[i].equals(value)) {
                return DAYS[i];
            }
        }
        throw new InvalidFormatException("Invalid day: " + value);
    }

    private static int parseInt(String value, int min, int max, String name) {
        try {
            int v = Integer.parseInt(value.startsWith("+") ? value.substring(1) : value);
            // For a list that doesn't allow negatives a "-5" reaches here as -5 and fails the
            // minimum; for one that does, the caller strips the '-' first, so "-32" in BYMONTHDAY
            // fails as 32 > 31.
            if (v < min || v > max) {
                throw new InvalidFormatException("Integer value out of range in " + name + ": " + value);
            }
            return v;
        } catch (NumberFormatException e) {
            throw new InvalidFormatException("Invalid integer in " + name + ": " + value);
        }
    }

    private static int[] parseList(String value, int min, int max, boolean allowNegative, String name) {
        String[] parts = value.split(",");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i];
            // The sign is removed before the range check and put back afterwards: "-1" in
            // BYMONTHDAY checks 1 against 1..31 and stores -1, while "0" or "-0" fail the minimum
            // of 1.
            if (allowNegative && p.startsWith("-")) {
                result[i] = -parseInt(p.substring(1), min, max, name);
            } else {
                result[i] = parseInt(p, min, max, name);
            }
        }
        return result;
    }

    private void parseByDay(String value) {
        String[] parts = value.split(",");
        byday = new int[parts.length];
        bydayNum = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i];
            // A part shorter than two characters can't hold a weekday name.
            if (p.length() < 2) {
                throw new InvalidFormatException("Invalid BYDAY value: " + value);
            }
            // The weekday is the last two characters and everything before it is the ordinal:
            // "-1FR" gives FR and -1, "2MO" gives MO and 2, "TU" gives TU and 0.
            String dayPart = p.substring(p.length() - 2);
            String numPart = p.substring(0, p.length() - 2);
            byday[i] = parseDay(dayPart);
            if (numPart.isEmpty()) {
                bydayNum[i] = 0;
            } else if (numPart.startsWith("-")) {
                bydayNum[i] = -parseInt(numPart.substring(1), 1, 53, "BYDAY");
            } else {
                bydayNum[i] = parseInt(numPart, 1, 53, "BYDAY");
            }
        }
        bydayCount = parts.length;
    }

    private static String dayName(int day) {
        for (int i = 0; i < DAYS.length; i++) {
            if (DAYS[i] == day) {
                return DAY_NAMES[i];
            }
        }
        throw new IllegalArgumentException("bad day argument: " + day);
    }

    /**
     * The rule as RRULE text, e.g. "FREQ=MONTHLY;INTERVAL=1;BYDAY=2MO".
     */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        // A freq outside SECONDLY..YEARLY is written as an empty FREQ value instead of indexing
        // FREQ_NAMES.
        s.append("FREQ=").append(freq >= SECONDLY && freq <= YEARLY ? FREQ_NAMES[freq] : "");
        if (until != null && !until.isEmpty()) {
            s.append(";UNTIL=").append(until);
        }
        // These guards match the values reset sets, so a parsed rule writes back only the parts it
        // had, in this fixed order and not in the order of the input.
        if (count != 0) {
            s.append(";COUNT=").append(count);
        }
        if (interval != 0) {
            s.append(";INTERVAL=").append(interval);
        }
        if (wkst != 0) {
            s.append(";WKST=").append(dayName(wkst));
        }
        appendList(s, "BYSECOND", bysecond, bysecondCount);
        appendList(s, "BYMINUTE", byminute, byminuteCount);
        appendList(s, "BYHOUR", byhour, byhourCount);
        if (bydayCount > 0 && byday != null) {
            s.append(";BYDAY=");
            for (int i = 0; i < bydayCount; i++) {
                if (i > 0) {
                    s.append(',');
                }
                // bydayNum may be null or shorter than byday when the fields are set directly;
                // such entries are written without an ordinal.
                int num = bydayNum != null && i < bydayNum.length ? bydayNum[i] : 0;
                if (num != 0) {
                    // A negative ordinal prints with its sign, so -1 and FR give "-1FR".
                    s.append(num);
                }
                s.append(dayName(byday[i]));
            }
        }
        appendList(s, "BYMONTHDAY", bymonthday, bymonthdayCount);
        appendList(s, "BYYEARDAY", byyearday, byyeardayCount);
        appendList(s, "BYWEEKNO", byweekno, byweeknoCount);
        appendList(s, "BYMONTH", bymonth, bymonthCount);
        appendList(s, "BYSETPOS", bysetpos, bysetposCount);
        return s.toString();
    }

    private static void appendList(StringBuilder s, String name, int[] values, int count) {
        if (values == null || count <= 0) {
            return;
        }
        s.append(';').append(name).append('=');
        // Stops at the shorter of count and the array length, so a count larger than the array
        // can't index past it.
        for (int i = 0; i < count && i < values.length; i++) {
            if (i > 0) {
                s.append(',');
            }
            s.append(values[i]);
        }
    }
}
