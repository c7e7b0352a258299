/*
 * Turns a parsed recurrence set into sorted start times in epoch milliseconds. expand converts
 * DTSTART to millis and a TimeZone, runs expandRule for each RRULE into one sorted set, adds
 * RDATEs, then builds a second set from EXRULEs and EXDATEs and removes it. expandRule walks
 * forward period by period, moving a Calendar by FREQ and INTERVAL, and asks candidatesOfPeriod
 * for each period's dates; that method builds day Calendars per frequency through daysOfMonth,
 * daysOfYearByDay and the filter helpers, sorts them and applies BYSETPOS. parseDate reads the
 * UNTIL, RDATE and EXDATE texts.
 */
package com.welmerel.eventrecurrence;

import android.text.format.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Expands a recurrence set into occurrence times. The first occurrence is DTSTART itself (it
 * counts towards COUNT, as RFC 5545 says); further occurrences follow the rule period by period
 * (FREQ and INTERVAL) with the candidates of each period chosen by BYMONTH, BYWEEKNO, BYYEARDAY,
 * BYMONTHDAY, BYDAY (with ordinals in monthly and yearly rules) and BYSETPOS. Occurrences keep the
 * time of day of DTSTART (BYHOUR, BYMINUTE and BYSECOND are not expanded). RDATEs are added,
 * EXRULE and EXDATE occurrences removed.
 */
public class RecurrenceProcessorNew {

    /** Upper bound of periods looked at per rule, against rules that never produce a date. */
    private static final int MAX_PERIODS = 50000;
    /** Upper bound of returned occurrences. */
    private static final int MAX_OCCURRENCES = 10000;

    /**
     * Occurrences (epoch milliseconds, ascending) that start within [rangeStartMillis,
     * rangeEndMillis]; rangeEndMillis -1 means no end, which needs rules with COUNT or UNTIL.
     */
    public long[] expand(Time dtstart, RecurrenceSetNew recur, long rangeStartMillis, long rangeEndMillis)
            throws DateException {
        // A Time without a zone is read as UTC; day, week, month and year steps all run in this
        // zone, so occurrences keep their local time of day across daylight saving changes.
        String tzId = dtstart.timezone != null ? dtstart.timezone : Time.TIMEZONE_UTC;
        TimeZone tz = TimeZone.getTimeZone(tzId);
        long startMillis = dtstart.toMillis(false);

        // A TreeSet keeps results ascending and merges duplicates, such as two RRULEs hitting the
        // same time or an RDATE equal to a rule occurrence.
        TreeSet<Long> result = new TreeSet<>();
        for (EventRecurrence rule : recur.rrules) {
            // With no range end only COUNT or UNTIL can end a rule, so a rule with neither is
            // refused before it is expanded.
            if (rangeEndMillis == -1 && rule.count <= 0 && rule.until == null) {
                throw new DateException("No range end provided for a recurrence that has no UNTIL or COUNT.");
            }
            expandRule(rule, startMillis, tz, rangeStartMillis, rangeEndMillis, result);
        }
        for (String rdate : recur.rdates) {
            // RDATEs are filtered by the range like rule occurrences; a date-only RDATE takes
            // DTSTART's time of day.
            long millis = parseDate(rdate, tz, startMillis, false);
            if (inRange(millis, rangeStartMillis, rangeEndMillis)) {
                result.add(millis);
            }
        }
        if (recur.exrules.length > 0 || recur.exdates.length > 0) {
            TreeSet<Long> excluded = new TreeSet<>();
            for (EventRecurrence rule : recur.exrules) {
                // With no range end, EXRULEs are expanded only up to the last collected occurrence
                // (or DTSTART when none), since later exclusions can't remove anything.
                long end = rangeEndMillis != -1 ? rangeEndMillis : (result.isEmpty() ? startMillis : result.last());
                expandRule(rule, startMillis, tz, rangeStartMillis, end, excluded);
            }
            for (String exdate : recur.exdates) {
                // EXDATEs aren't range-checked; one removes an occurrence only if it equals it to
                // the millisecond, and one matching nothing changes nothing.
                excluded.add(parseDate(exdate, tz, startMillis, false));
            }
            result.removeAll(excluded);
        }

        // The cap applies after exclusions, so the earliest MAX_OCCURRENCES remaining times are
        // returned.
        long[] out = new long[Math.min(result.size(), MAX_OCCURRENCES)];
        int i = 0;
        for (Long millis : result) {
            if (i >= out.length) {
                break;
            }
            out[i++] = millis;
        }
        return out;
    }

    private void expandRule(EventRecurrence rule, long startMillis, TimeZone tz, long rangeStart, long rangeEnd,
                            TreeSet<Long> out) throws DateException {
        // INTERVAL 0, meaning not given, steps one period at a time.
        int interval = rule.interval > 0 ? rule.interval : 1;
        // A date-only UNTIL counts to 23:59:59 of that day, so an occurrence later on that day is
        // still included.
        long untilMillis = rule.until != null ? parseDate(rule.until, tz, startMillis, true) : Long.MAX_VALUE;
        int produced = 0;

        Calendar start = Calendar.getInstance(tz);
        start.setTimeInMillis(startMillis);
        // The week start plus a four-day minimum first week give ISO-style week numbers for
        // BYWEEKNO and fix the day where each WEEKLY period begins.
        start.setFirstDayOfWeek(rule.wkst != 0 ? EventRecurrence.day2CalendarDay(rule.wkst) : Calendar.MONDAY);
        start.setMinimalDaysInFirstWeek(4);

        // DTSTART is the first occurrence.
        if (startMillis <= untilMillis) {
            // DTSTART counts towards COUNT even when it lies before rangeStart and isn't returned:
            // COUNT=3 means DTSTART plus two more occurrences overall.
            produced++;
            if (inRange(startMillis, rangeStart, rangeEnd)) {
                out.add(startMillis);
            }
        }

        // The first period is the one containing DTSTART, because period begins as a copy of it.
        Calendar period = (Calendar) start.clone();
        for (int p = 0; p < MAX_PERIODS; p++) {
            List<Long> candidates = candidatesOfPeriod(rule, start, period);
            for (long millis : candidates) {
                // Candidates at or before DTSTART are skipped: DTSTART was already counted, and
                // earlier dates of its period come before the series begins.
                if (millis <= startMillis) {
                    continue;
                }
                // Candidates ascend within a period and periods ascend, so the first candidate
                // past UNTIL or the range end ends this rule.
                if (millis > untilMillis || (rangeEnd != -1 && millis > rangeEnd)) {
                    return;
                }
                // Checked before counting: with COUNT=2 the second candidate after DTSTART stops
                // the loop and is not added.
                if (rule.count > 0 && produced >= rule.count) {
                    return;
                }
                produced++;
                if (inRange(millis, rangeStart, rangeEnd)) {
                    out.add(millis);
                }
                // out may already hold earlier rules' results, so this cap counts everything
                // collected so far, not only this rule's occurrences.
                if (out.size() >= MAX_OCCURRENCES) {
                    return;
                }
            }
            if (rule.count > 0 && produced >= rule.count) {
                return;
            }
            advance(period, rule.freq, interval);
            // A period a year past UNTIL or the range end can't hold earlier occurrences.
            long slack = 366L * 24 * 3600 * 1000;
            // Example: a yearly rule whose DTSTART is in October has periods on 1 October, yet
            // BYMONTH=1 gives January dates about nine months earlier, which the slack keeps in
            // reach.
            long periodStart = period.getTimeInMillis();
            if ((untilMillis != Long.MAX_VALUE && periodStart - slack > untilMillis)
                    || (rangeEnd != -1 && periodStart - slack > rangeEnd)) {
                return;
            }
        }
    }

    private static void advance(Calendar period, int freq, int interval) {
        switch (freq) {
            case EventRecurrence.SECONDLY:
                period.add(Calendar.SECOND, interval);
                break;
            case EventRecurrence.MINUTELY:
                period.add(Calendar.MINUTE, interval);
                break;
            case EventRecurrence.HOURLY:
                period.add(Calendar.HOUR_OF_DAY, interval);
                break;
            case EventRecurrence.DAILY:
                period.add(Calendar.DAY_OF_MONTH, interval);
                break;
            case EventRecurrence.WEEKLY:
                // Adding to WEEK_OF_YEAR moves by whole weeks, so the weekday and time of day stay
                // the same.
                period.add(Calendar.WEEK_OF_YEAR, interval);
                break;
            // Monthly and yearly candidates read only the period's year and month (and BYMONTH
            // checks that month), so resetting the day to 1 loses nothing.
            case EventRecurrence.MONTHLY:
                // From day 1 so that short months are not skipped by day-of-month overflow.
                period.set(Calendar.DAY_OF_MONTH, 1);
                period.add(Calendar.MONTH, interval);
                break;
            case EventRecurrence.YEARLY:
                period.set(Calendar.DAY_OF_MONTH, 1);
                period.add(Calendar.YEAR, interval);
                break;
            default:
                // Reached for a rule with freq 0 after its first period yielded nothing; the
                // exception ends expand.
                throw new IllegalArgumentException("bad freq: " + freq);
        }
    }

    /**
     * The occurrences of one period, ascending.
     */
    private List<Long> candidatesOfPeriod(EventRecurrence rule, Calendar start, Calendar period) {
        List<Calendar> days = new ArrayList<>();
        switch (rule.freq) {
            case EventRecurrence.SECONDLY:
            case EventRecurrence.MINUTELY:
            case EventRecurrence.HOURLY: {
                // Sub-daily frequencies give at most one candidate: the period instant itself,
                // kept only if it passes every BY filter including hour, minute and second.
                Calendar c = (Calendar) period.clone();
                if (matchesFilters(rule, c, false)) {
                    List<Long> single = new ArrayList<>();
                    single.add(c.getTimeInMillis());
                    return single;
                }
                return new ArrayList<>();
            }
            case EventRecurrence.DAILY: {
                // DAILY keeps DTSTART's time of day and filters the single day by month, month day
                // and weekday.
                Calendar c = dayAt(period, start);
                if (matchesFilters(rule, c, true)) {
                    days.add(c);
                }
                break;
            }
            case EventRecurrence.WEEKLY: {
                // Walking back at most six days to the first day of the week set in expandRule
                // lets the seven following days cover exactly one week in WKST order.
                Calendar c = dayAt(period, start);
                // Back to the week start.
                while (c.get(Calendar.DAY_OF_WEEK) != start.getFirstDayOfWeek()) {
                    c.add(Calendar.DAY_OF_MONTH, -1);
                }
                for (int i = 0; i < 7; i++) {
                    Calendar d = (Calendar) c.clone();
                    d.add(Calendar.DAY_OF_MONTH, i);
                    // Without BYDAY a weekly rule repeats on DTSTART's weekday; ordinals in BYDAY
                    // play no part here.
                    boolean dayOk = rule.bydayCount > 0
                            ? containsWeekday(rule, d.get(Calendar.DAY_OF_WEEK))
                            : d.get(Calendar.DAY_OF_WEEK) == start.get(Calendar.DAY_OF_WEEK);
                    if (dayOk && monthOk(rule, d)) {
                        days.add(d);
                    }
                }
                break;
            }
            case EventRecurrence.MONTHLY: {
                // BYMONTH filters the whole month before any day is picked.
                if (monthOk(rule, period)) {
                    days.addAll(daysOfMonth(rule, start, period.get(Calendar.YEAR), period.get(Calendar.MONTH)));
                }
                break;
            }
            case EventRecurrence.YEARLY: {
                int year = period.get(Calendar.YEAR);
                // The whole year is scanned when BYYEARDAY or BYWEEKNO is set, or when BYDAY has
                // no BYMONTH or BYMONTHDAY to narrow it, so "1MO" then means the first Monday of
                // the year.
                if (rule.byyeardayCount > 0 || rule.byweeknoCount > 0
                        || (rule.bydayCount > 0 && rule.bymonthCount == 0 && rule.bymonthdayCount == 0)) {
                    days.addAll(daysOfYearByDay(rule, start, year));
                } else if (rule.bymonthCount > 0) {
                    for (int i = 0; i < rule.bymonthCount; i++) {
                        // bymonth holds 1..12 while Calendar months start at 0.
                        days.addAll(daysOfMonth(rule, start, year, rule.bymonth[i] - 1));
                    }
                } else if (rule.bymonthdayCount > 0) {
                    for (int m = Calendar.JANUARY; m <= Calendar.DECEMBER; m++) {
                        days.addAll(daysOfMonth(rule, start, year, m));
                    }
                } else {
                    // A yearly rule with none of these lists repeats in DTSTART's month and,
                    // through daysOfMonth, on its day of month.
                    days.addAll(daysOfMonth(rule, start, year, start.get(Calendar.MONTH)));
                }
                break;
            }
            default:
                break;
        }
        // Days from several months can arrive out of order, as with BYMONTH=6,1, and both BYSETPOS
        // positions and the early stop in expandRule need them ascending.
        days.sort((a, b) -> Long.compare(a.getTimeInMillis(), b.getTimeInMillis()));
        days = applySetPos(rule, days);
        List<Long> result = new ArrayList<>(days.size());
        for (Calendar d : days) {
            result.add(d.getTimeInMillis());
        }
        return result;
    }

    /**
     * The days of one month that the rule selects (with DTSTART's time of day).
     */
    private static List<Calendar> daysOfMonth(EventRecurrence rule, Calendar start, int year, int month) {
        List<Calendar> days = new ArrayList<>();
        // Day 1 is set along with the new year and month, so a DTSTART day of 31 can't roll a
        // shorter target month over into the next one.
        Calendar first = (Calendar) start.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.YEAR, year);
        first.set(Calendar.MONTH, month);
        int length = first.getActualMaximum(Calendar.DAY_OF_MONTH);

        boolean byMonthDay = rule.bymonthdayCount > 0;
        boolean byDay = rule.bydayCount > 0;
        for (int dom = 1; dom <= length; dom++) {
            Calendar d = (Calendar) first.clone();
            d.set(Calendar.DAY_OF_MONTH, dom);
            boolean ok;
            // Without BYMONTHDAY or BYDAY the rule keeps DTSTART's day of month; a month that
            // lacks that day, such as 31 in April, yields nothing.
            if (!byMonthDay && !byDay) {
                ok = dom == start.get(Calendar.DAY_OF_MONTH);
            } else {
                ok = true;
                if (byMonthDay) {
                    // With both lists a day must pass each: BYMONTHDAY=13;BYDAY=FR selects only a
                    // Friday the 13th.
                    ok = containsMonthDay(rule, dom, length);
                }
                if (ok && byDay) {
                    ok = matchesByDayInScope(rule, d, dom, length);
                }
            }
            if (ok) {
                days.add(d);
            }
        }
        return days;
    }

    /**
     * Yearly rules with BYYEARDAY, BYWEEKNO or BYDAY over the whole year.
     */
    private static List<Calendar> daysOfYearByDay(EventRecurrence rule, Calendar start, int year) {
        List<Calendar> days = new ArrayList<>();
        Calendar first = (Calendar) start.clone();
        first.set(Calendar.YEAR, year);
        first.set(Calendar.DAY_OF_YEAR, 1);
        int length = first.getActualMaximum(Calendar.DAY_OF_YEAR);
        for (int doy = 1; doy <= length; doy++) {
            Calendar d = (Calendar) first.clone();
            d.set(Calendar.DAY_OF_YEAR, doy);
            boolean ok = true;
            if (rule.byyeardayCount > 0) {
                ok = false;
                for (int i = 0; i < rule.byyeardayCount; i++) {
                    int v = rule.byyearday[i];
                    // Negative year days count back from the end: in a 365-day year, -1 gives 365
                    // + (-1) + 1 = 365.
                    if ((v > 0 && v == doy) || (v < 0 && length + v + 1 == doy)) {
                        ok = true;
                        break;
                    }
                }
            }
            if (ok && rule.byweeknoCount > 0) {
                // Week numbers follow the week start and four-day minimum set in expandRule; a
                // negative value counts back from getActualMaximum, so -1 is the year's last week.
                int week = d.get(Calendar.WEEK_OF_YEAR);
                int weeks = d.getActualMaximum(Calendar.WEEK_OF_YEAR);
                ok = false;
                for (int i = 0; i < rule.byweeknoCount; i++) {
                    int v = rule.byweekno[i];
                    if ((v > 0 && v == week) || (v < 0 && weeks + v + 1 == week)) {
                        ok = true;
                        break;
                    }
                }
            }
            if (ok && rule.bydayCount > 0) {
                ok = matchesByDayInScope(rule, d, doy, length);
            }
            // Keeps a day only when at least one of the three lists selected it.
            if (ok && rule.byyeardayCount == 0 && rule.byweeknoCount == 0 && rule.bydayCount == 0) {
                ok = false;
            }
            if (ok) {
                days.add(d);
            }
        }
        return days;
    }

    /**
     * BYDAY within a month or year: a plain weekday matches every such day, "2MO" only the
     * second Monday, "-1FR" only the last Friday of the scope (index is 1-based within it).
     */
    private static boolean matchesByDayInScope(EventRecurrence rule, Calendar d, int index, int length) {
        int weekday = d.get(Calendar.DAY_OF_WEEK);
        for (int i = 0; i < rule.bydayCount; i++) {
            if (EventRecurrence.day2CalendarDay(rule.byday[i]) != weekday) {
                continue;
            }
            // A null or shorter bydayNum counts as no ordinal for that entry.
            int num = rule.bydayNum != null && i < rule.bydayNum.length ? rule.bydayNum[i] : 0;
            if (num == 0) {
                return true;
            }
            // Example: day 24 of a 30-day month is the fourth of its weekday ((24 - 1) / 7 + 1 =
            // 4) and the last from the end ((30 - 24) / 7 + 1 = 1), so both "4MO" and "-1MO" match
            // it if it is a Monday.
            int nth = (index - 1) / 7 + 1;
            int nthFromEnd = (length - index) / 7 + 1;
            if ((num > 0 && num == nth) || (num < 0 && -num == nthFromEnd)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsWeekday(EventRecurrence rule, int calendarWeekday) {
        for (int i = 0; i < rule.bydayCount; i++) {
            if (EventRecurrence.day2CalendarDay(rule.byday[i]) == calendarWeekday) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsMonthDay(EventRecurrence rule, int dom, int length) {
        for (int i = 0; i < rule.bymonthdayCount; i++) {
            int v = rule.bymonthday[i];
            if ((v > 0 && v == dom) || (v < 0 && length + v + 1 == dom)) {
                return true;
            }
        }
        return false;
    }

    private static boolean monthOk(EventRecurrence rule, Calendar d) {
        if (rule.bymonthCount == 0) {
            return true;
        }
        int month = d.get(Calendar.MONTH) + 1;
        for (int i = 0; i < rule.bymonthCount; i++) {
            if (rule.bymonth[i] == month) {
                return true;
            }
        }
        return false;
    }

    /**
     * BY rules as filters for daily and shorter frequencies.
     */
    private static boolean matchesFilters(EventRecurrence rule, Calendar d, boolean dayLevel) {
        if (!monthOk(rule, d)) {
            return false;
        }
        if (rule.bymonthdayCount > 0 && !containsMonthDay(rule, d.get(Calendar.DAY_OF_MONTH),
                d.getActualMaximum(Calendar.DAY_OF_MONTH))) {
            return false;
        }
        if (rule.bydayCount > 0 && !containsWeekday(rule, d.get(Calendar.DAY_OF_WEEK))) {
            return false;
        }
        if (!dayLevel) {
            if (rule.byhourCount > 0 && !contains(rule.byhour, rule.byhourCount, d.get(Calendar.HOUR_OF_DAY))) {
                return false;
            }
            if (rule.byminuteCount > 0 && !contains(rule.byminute, rule.byminuteCount, d.get(Calendar.MINUTE))) {
                return false;
            }
            if (rule.bysecondCount > 0 && !contains(rule.bysecond, rule.bysecondCount, d.get(Calendar.SECOND))) {
                return false;
            }
        }
        return true;
    }

    private static boolean contains(int[] values, int count, int value) {
        for (int i = 0; i < count; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    private static List<Calendar> applySetPos(EventRecurrence rule, List<Calendar> days) {
        if (rule.bysetposCount == 0 || days.isEmpty()) {
            return days;
        }
        List<Calendar> picked = new ArrayList<>();
        for (int i = 0; i < rule.bysetposCount; i++) {
            int pos = rule.bysetpos[i];
            // Positions are 1-based from the start or, when negative, from the end: with five
            // candidates BYSETPOS=-1 gives index 4. Positions out of range are dropped, and a day
            // picked twice is kept once.
            int index = pos > 0 ? pos - 1 : days.size() + pos;
            if (index >= 0 && index < days.size() && !picked.contains(days.get(index))) {
                picked.add(days.get(index));
            }
        }
        // Sorted again because BYSETPOS may list its positions in any order, such as -1,1.
        picked.sort((a, b) -> Long.compare(a.getTimeInMillis(), b.getTimeInMillis()));
        return picked;
    }

    /**
     * The day of period with the time of day of start.
     */
    private static Calendar dayAt(Calendar period, Calendar start) {
        Calendar c = (Calendar) period.clone();
        c.set(Calendar.HOUR_OF_DAY, start.get(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, start.get(Calendar.MINUTE));
        c.set(Calendar.SECOND, start.get(Calendar.SECOND));
        // Milliseconds are zeroed as parseDate also does, so an EXDATE can equal a rule occurrence
        // exactly.
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static boolean inRange(long millis, long rangeStart, long rangeEnd) {
        // rangeEnd -1 means no end; both ends are inclusive.
        return millis >= rangeStart && (rangeEnd == -1 || millis <= rangeEnd);
    }

    /**
     * Reads "YYYYMMDD", "YYYYMMDDTHHMMSS" (in tz or the "TZID;" prefix) or "YYYYMMDDTHHMMSSZ"
     * (UTC). A date without time takes the time of day of the reference (DTSTART), or with
     * endOfDay (for UNTIL) the end of that day, so the whole day counts.
     */
    static long parseDate(String text, TimeZone tz, long referenceMillis, boolean endOfDay) throws DateException {
        String value = text.trim();
        int semicolon = value.indexOf(';');
        // A "TZID;" prefix replaces the passed zone for this value only; TimeZone.getTimeZone
        // gives GMT for an unknown ID.
        if (semicolon >= 0) {
            tz = TimeZone.getTimeZone(value.substring(0, semicolon));
            value = value.substring(semicolon + 1);
        }
        // 8, 15 and 16 characters are the date form, the local date-time form and the UTC form
        // ending in 'Z'.
        if (value.length() != 8 && value.length() != 15 && value.length() != 16) {
            throw new DateException("Invalid date: " + text);
        }
        try {
            int year = Integer.parseInt(value.substring(0, 4));
            int month = Integer.parseInt(value.substring(4, 6));
            int day = Integer.parseInt(value.substring(6, 8));
            Calendar c;
            if (value.length() == 8) {
                c = Calendar.getInstance(tz);
                c.setTimeInMillis(referenceMillis);
                // set(year, month, day) keeps the reference's time of day, so a date-only RDATE or
                // EXDATE falls on DTSTART's time; Calendar months are 0-based, hence month - 1.
                c.set(year, month - 1, day);
                if (endOfDay) {
                    c.set(Calendar.HOUR_OF_DAY, 23);
                    c.set(Calendar.MINUTE, 59);
                    c.set(Calendar.SECOND, 59);
                }
            } else {
                if (value.charAt(8) != 'T') {
                    throw new DateException("Invalid date: " + text);
                }
                boolean utc = value.length() == 16;
                if (utc && value.charAt(15) != 'Z') {
                    throw new DateException("Invalid date: " + text);
                }
                c = Calendar.getInstance(utc ? TimeZone.getTimeZone("UTC") : tz);
                // clear resets every field first so that nothing of the current time, such as its
                // milliseconds, reaches the result.
                c.clear();
                c.set(year, month - 1, day, Integer.parseInt(value.substring(9, 11)),
                        Integer.parseInt(value.substring(11, 13)), Integer.parseInt(value.substring(13, 15)));
            }
            c.set(Calendar.MILLISECOND, 0);
            return c.getTimeInMillis();
        } catch (NumberFormatException e) {
            // Non-digit characters where numbers are expected surface as this DateException.
            throw new DateException("Invalid date: " + text);
        }
    }
}
