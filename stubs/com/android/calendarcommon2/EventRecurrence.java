/*
 * Stand-in for AOSP's com.android.calendarcommon2.EventRecurrence (frameworks/opt/calendar), which
 * no Maven artifact serves. An RFC 5545 RRULE as fields: parse() reads a rule, toString() writes
 * it. Only the members the project's callers use.
 */
package com.android.calendarcommon2;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EventRecurrence {

    public static final int SECONDLY = 1;
    public static final int MINUTELY = 2;
    public static final int HOURLY = 3;
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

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

    /** Optional start of the recurrence (not part of the RRULE text). */
    public Time startDate;

    public int freq;
    /** UNTIL as written (e.g. 20241231T235959Z), or null. */
    public String until;
    public int count;
    public int interval;
    /** Week start day (one of SU..SA), 0 for the default. */
    public int wkst;

    public int[] bysecond;
    public int bysecondCount;
    public int[] byminute;
    public int byminuteCount;
    public int[] byhour;
    public int byhourCount;
    /** Weekdays (SU..SA) with their ordinal in [bydayNum] (0 = every). */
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

    public void setStartDate(Time date) {
        startDate = date;
    }

    /** Reads an RRULE value ("FREQ=WEEKLY;BYDAY=MO,WE"; a leading "RRULE:" is allowed). */
    public void parse(String recur) {
        reset();
        if (recur == null) throw new InvalidFormatException("null rule");
        String rule = recur.trim();
        if (rule.regionMatches(true, 0, "RRULE:", 0, 6)) rule = rule.substring(6);
        for (String part : rule.split(";")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            if (eq <= 0) throw new InvalidFormatException("missing '=' in " + part);
            String key = part.substring(0, eq).toUpperCase(Locale.US);
            String value = part.substring(eq + 1);
            // A key given twice simply overwrites its earlier value here, whereas the AOSP parser
            // throws InvalidFormatException for a part specified twice.
            switch (key) {
                case "FREQ": freq = parseFreq(value); break;
                case "UNTIL": until = value; break;
                case "COUNT": count = parseInt(value, 1, Integer.MAX_VALUE); break;
                // An INTERVAL below 1 throws InvalidFormatException in this stub; the AOSP parser
                // instead logs it and forces INTERVAL to 1.
                case "INTERVAL": interval = parseInt(value, 1, Integer.MAX_VALUE); break;
                case "WKST": wkst = parseDay(value); break;
                case "BYSECOND": bysecond = parseInts(value, 0, 59); bysecondCount = bysecond.length; break;
                case "BYMINUTE": byminute = parseInts(value, 0, 59); byminuteCount = byminute.length; break;
                case "BYHOUR": byhour = parseInts(value, 0, 23); byhourCount = byhour.length; break;
                case "BYMONTHDAY": bymonthday = parseInts(value, -31, 31); bymonthdayCount = bymonthday.length; break;
                case "BYYEARDAY": byyearday = parseInts(value, -366, 366); byyeardayCount = byyearday.length; break;
                case "BYWEEKNO": byweekno = parseInts(value, -53, 53); byweeknoCount = byweekno.length; break;
                case "BYMONTH": bymonth = parseInts(value, 1, 12); bymonthCount = bymonth.length; break;
                case "BYSETPOS": bysetpos = parseInts(value, -366, 366); bysetposCount = bysetpos.length; break;
                case "BYDAY": parseByDay(value); break;
                // The AOSP parser throws InvalidFormatException for an unknown name unless it
                // starts with "X-"; this stub ignores every unknown name, whatever its prefix.
                default: break; // unknown parts (X- names) are ignored
            }
        }
        if (freq == 0) throw new InvalidFormatException("FREQ missing in " + recur);
        // This stub rejects a rule that has both UNTIL and COUNT, while the AOSP class, as
        // shipped, only logs a warning and keeps both values.
        if (until != null && count > 0) throw new InvalidFormatException("UNTIL and COUNT in " + recur);
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("FREQ=").append(FREQ_NAMES[freq]);
        if (until != null) s.append(";UNTIL=").append(until);
        if (count != 0) s.append(";COUNT=").append(count);
        if (interval > 1) s.append(";INTERVAL=").append(interval);
        if (wkst != 0) s.append(";WKST=").append(dayName(wkst));
        appendInts(s, "BYSECOND", bysecond, bysecondCount);
        appendInts(s, "BYMINUTE", byminute, byminuteCount);
        appendInts(s, "BYHOUR", byhour, byhourCount);
        if (bydayCount > 0) {
            s.append(";BYDAY=");
            for (int i = 0; i < bydayCount; i++) {
                if (i > 0) s.append(',');
                if (bydayNum != null && bydayNum[i] != 0) s.append(bydayNum[i]);
                s.append(dayName(byday[i]));
            }
        }
        appendInts(s, "BYMONTHDAY", bymonthday, bymonthdayCount);
        appendInts(s, "BYYEARDAY", byyearday, byyeardayCount);
        appendInts(s, "BYWEEKNO", byweekno, byweeknoCount);
        appendInts(s, "BYMONTH", bymonth, bymonthCount);
        appendInts(s, "BYSETPOS", bysetpos, bysetposCount);
        return s.toString();
    }

    private void reset() {
        freq = 0; until = null; count = 0; interval = 0; wkst = 0;
        bysecond = byminute = byhour = byday = bydayNum = bymonthday = byyearday = byweekno = bymonth = bysetpos = null;
        bysecondCount = byminuteCount = byhourCount = bydayCount = bymonthdayCount = byyeardayCount = 0;
        byweeknoCount = bymonthCount = bysetposCount = 0;
    }

    private void parseByDay(String value) {
        String[] items = value.split(",");
        byday = new int[items.length];
        bydayNum = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            String item = items[i].trim();
            if (item.length() < 2) throw new InvalidFormatException("bad BYDAY " + value);
            String day = item.substring(item.length() - 2);
            String num = item.substring(0, item.length() - 2);
            byday[i] = parseDay(day);
            bydayNum[i] = num.isEmpty() ? 0 : parseInt(num.startsWith("+") ? num.substring(1) : num, -53, 53);
            if (bydayNum[i] == 0 && !num.isEmpty()) throw new InvalidFormatException("bad BYDAY " + value);
        }
        bydayCount = items.length;
    }

    private static int parseFreq(String value) {
        for (int i = 1; i < FREQ_NAMES.length; i++) {
            if (FREQ_NAMES[i].equalsIgnoreCase(value)) return i;
        }
        throw new InvalidFormatException("bad FREQ " + value);
    }

    private static int parseDay(String value) {
        for (int i = 0; i < DAY_NAMES.length; i++) {
            if (DAY_NAMES[i].equalsIgnoreCase(value)) return DAYS[i];
        }
        throw new InvalidFormatException("bad day " + value);
    }

    private static String dayName(int day) {
        for (int i = 0; i < DAYS.length; i++) {
            if (DAYS[i] == day) return DAY_NAMES[i];
        }
        throw new IllegalArgumentException("bad day " + day);
    }

    private static int parseInt(String value, int min, int max) {
        try {
            int v = Integer.parseInt(value.trim());
            if (v < min || v > max) throw new InvalidFormatException("out of range: " + value);
            return v;
        } catch (NumberFormatException e) {
            throw new InvalidFormatException("not a number: " + value);
        }
    }

    private static int[] parseInts(String value, int min, int max) {
        List<Integer> list = new ArrayList<>();
        for (String item : value.split(",")) {
            String v = item.trim();
            list.add(parseInt(v.startsWith("+") ? v.substring(1) : v, min, max));
        }
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) result[i] = list.get(i);
        return result;
    }

    private static void appendInts(StringBuilder s, String name, int[] values, int count) {
        if (values == null || count == 0) return;
        s.append(';').append(name).append('=');
        for (int i = 0; i < count; i++) {
            if (i > 0) s.append(',');
            s.append(values[i]);
        }
    }

    /** A rule that is not valid RFC 5545. */
    public static class InvalidFormatException extends RuntimeException {
        public InvalidFormatException(String message) {
            super(message);
        }
    }
}
