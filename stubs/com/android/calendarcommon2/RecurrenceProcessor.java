/*
 * Stand-in for AOSP's com.android.calendarcommon2.RecurrenceProcessor (frameworks/opt/calendar),
 * which no Maven artifact serves: expands the RRULEs of a RecurrenceSet into instance start times.
 * Covers FREQ DAILY/WEEKLY/MONTHLY/YEARLY with INTERVAL, COUNT, UNTIL, BYDAY (with ordinals),
 * BYMONTHDAY, BYMONTH and BYSETPOS; EXRULEs are removed the same way. Only the members the
 * project's callers use.
 */
package com.android.calendarcommon2;

import android.text.format.Time;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class RecurrenceProcessor {

    /** Rules are expanded over at most this many periods (e.g. 200 years of a yearly rule). */
    private static final int MAX_PERIODS = 200 * 366;

    /**
     * The start times (millis) of the instances of [recur], starting at [dtstart], that begin in
     * [rangeStartMillis, rangeEndMillis] (an end of -1 means no end, which needs COUNT or UNTIL).
     */
    public long[] expand(Time dtstart, RecurrenceSet recur, long rangeStartMillis, long rangeEndMillis) {
        ZoneId zone = zoneOf(dtstart);
        LocalDateTime start = Instant.ofEpochMilli(dtstart.toMillis(false)).atZone(zone).toLocalDateTime();
        TreeSet<Long> result = new TreeSet<>();
        // The AOSP method also adds the RDATE times and removes the EXDATE times of the set; this
        // stub reads only rrules and exrules.
        for (EventRecurrence rule : recur.rrules) {
            for (LocalDateTime t : expandRule(rule, start, zone, rangeEndMillis)) {
                long millis = t.atZone(zone).toInstant().toEpochMilli();
                if (millis >= rangeStartMillis && (rangeEndMillis < 0 || millis <= rangeEndMillis)) result.add(millis);
            }
        }
        for (EventRecurrence rule : recur.exrules) {
            for (LocalDateTime t : expandRule(rule, start, zone, rangeEndMillis)) {
                result.remove(t.atZone(zone).toInstant().toEpochMilli());
            }
        }
        long[] out = new long[result.size()];
        int i = 0;
        for (long v : result) out[i++] = v;
        return out;
    }

    private static ZoneId zoneOf(Time time) {
        try {
            return time.timezone == null ? ZoneId.systemDefault() : ZoneId.of(time.timezone);
        } catch (RuntimeException e) {
            return ZoneOffset.UTC;
        }
    }

    private static List<LocalDateTime> expandRule(EventRecurrence r, LocalDateTime start, ZoneId zone, long rangeEndMillis) {
        List<LocalDateTime> out = new ArrayList<>();
        LocalDateTime until = parseUntil(r.until, zone);
        int interval = Math.max(1, r.interval);
        LocalTime time = start.toLocalTime();
        int emitted = 0;
        for (int period = 0; period < MAX_PERIODS; period++) {
            List<LocalDate> days = candidates(r, start.toLocalDate(), period * (long) interval);
            if (days == null) break;
            for (LocalDate day : days) {
                LocalDateTime t = LocalDateTime.of(day, time);
                if (t.isBefore(start)) continue;
                if (until != null && t.isAfter(until)) return out;
                if (r.count > 0 && emitted >= r.count) return out;
                if (rangeEndMillis >= 0 && r.count == 0 && t.atZone(zone).toInstant().toEpochMilli() > rangeEndMillis) return out;
                out.add(t);
                emitted++;
            }
            // With no COUNT, no UNTIL and no range end, this stub stops after the first period and
            // returns whatever that period produced, where the AOSP class throws DateException for
            // such a request.
            if (r.count == 0 && until == null && rangeEndMillis < 0) break; // unbounded: refuse to run forever
        }
        return out;
    }

    /** The days of the [offset]-th period (in units of the rule's frequency) after [first], sorted. */
    private static List<LocalDate> candidates(EventRecurrence r, LocalDate first, long offset) {
        List<LocalDate> days = new ArrayList<>();
        switch (r.freq) {
            case EventRecurrence.DAILY: {
                LocalDate d = first.plusDays(offset);
                if (matchesMonth(r, d) && matchesDay(r, d)) days.add(d);
                break;
            }
            case EventRecurrence.WEEKLY: {
                LocalDate weekStart = first.with(TemporalAdjusters.previousOrSame(weekStart(r))).plusWeeks(offset);
                for (int i = 0; i < 7; i++) {
                    LocalDate d = weekStart.plusDays(i);
                    boolean dayOk = r.bydayCount > 0 ? hasWeekday(r, d.getDayOfWeek()) : d.getDayOfWeek() == first.getDayOfWeek();
                    if (dayOk && matchesMonth(r, d)) days.add(d);
                }
                break;
            }
            case EventRecurrence.MONTHLY: {
                LocalDate month = first.withDayOfMonth(1).plusMonths(offset);
                if (!matchesMonth(r, month)) break;
                days.addAll(daysInMonth(r, month, first));
                break;
            }
            case EventRecurrence.YEARLY: {
                LocalDate year = first.withDayOfYear(1).plusYears(offset);
                if (r.bymonthCount > 0) {
                    for (int i = 0; i < r.bymonthCount; i++) {
                        days.addAll(daysInMonth(r, year.withMonth(r.bymonth[i]), first));
                    }
                } else if (r.bydayCount > 0 || r.bymonthdayCount > 0) {
                    days.addAll(daysInMonth(r, year.withMonth(first.getMonthValue()), first));
                } else if (r.byyeardayCount > 0) {
                    for (int i = 0; i < r.byyeardayCount; i++) {
                        int n = r.byyearday[i];
                        int len = year.lengthOfYear();
                        int dayOfYear = n > 0 ? n : len + n + 1;
                        if (dayOfYear >= 1 && dayOfYear <= len) days.add(year.withDayOfYear(dayOfYear));
                    }
                } else if (first.getMonthValue() != 2 || first.getDayOfMonth() != 29 || year.isLeapYear()) {
                    days.add(year.withMonth(first.getMonthValue()).withDayOfMonth(first.getDayOfMonth()));
                }
                break;
            }
            default:
                // A null here makes expandRule stop at once, so a SECONDLY, MINUTELY or HOURLY
                // rule yields no instances, unlike the AOSP class, which expands those frequencies
                // too.
                return null; // sub-daily rules are not expanded
        }
        days.sort(null);
        return applySetPos(r, days);
    }

    private static List<LocalDate> daysInMonth(EventRecurrence r, LocalDate month, LocalDate first) {
        List<LocalDate> days = new ArrayList<>();
        int length = month.lengthOfMonth();
        if (r.bymonthdayCount > 0) {
            for (int i = 0; i < r.bymonthdayCount; i++) {
                int n = r.bymonthday[i];
                int dom = n > 0 ? n : length + n + 1;
                if (dom >= 1 && dom <= length) days.add(month.withDayOfMonth(dom));
            }
        } else if (r.bydayCount > 0) {
            for (int i = 0; i < r.bydayCount; i++) {
                DayOfWeek dow = dayOfWeek(r.byday[i]);
                int num = r.bydayNum == null ? 0 : r.bydayNum[i];
                List<LocalDate> all = new ArrayList<>();
                for (LocalDate d = month.with(TemporalAdjusters.firstInMonth(dow)); d.getMonth() == month.getMonth(); d = d.plusWeeks(1)) {
                    all.add(d);
                }
                if (num == 0) days.addAll(all);
                else if (num > 0 && num <= all.size()) days.add(all.get(num - 1));
                else if (num < 0 && -num <= all.size()) days.add(all.get(all.size() + num));
            }
        } else if (first.getDayOfMonth() <= length) {
            days.add(month.withDayOfMonth(first.getDayOfMonth()));
        }
        return days;
    }

    private static List<LocalDate> applySetPos(EventRecurrence r, List<LocalDate> days) {
        if (r.bysetposCount == 0 || days.isEmpty()) return days;
        List<LocalDate> out = new ArrayList<>();
        for (int i = 0; i < r.bysetposCount; i++) {
            int p = r.bysetpos[i];
            int index = p > 0 ? p - 1 : days.size() + p;
            if (index >= 0 && index < days.size()) out.add(days.get(index));
        }
        out.sort(null);
        return out;
    }

    private static boolean matchesMonth(EventRecurrence r, LocalDate d) {
        if (r.bymonthCount == 0) return true;
        for (int i = 0; i < r.bymonthCount; i++) if (r.bymonth[i] == d.getMonthValue()) return true;
        return false;
    }

    private static boolean matchesDay(EventRecurrence r, LocalDate d) {
        if (r.bydayCount > 0 && !hasWeekday(r, d.getDayOfWeek())) return false;
        if (r.bymonthdayCount > 0) {
            boolean ok = false;
            for (int i = 0; i < r.bymonthdayCount; i++) {
                int n = r.bymonthday[i];
                int dom = n > 0 ? n : d.lengthOfMonth() + n + 1;
                if (dom == d.getDayOfMonth()) ok = true;
            }
            return ok;
        }
        return true;
    }

    private static boolean hasWeekday(EventRecurrence r, DayOfWeek dow) {
        for (int i = 0; i < r.bydayCount; i++) if (dayOfWeek(r.byday[i]) == dow) return true;
        return false;
    }

    private static DayOfWeek weekStart(EventRecurrence r) {
        return r.wkst == 0 ? DayOfWeek.MONDAY : dayOfWeek(r.wkst);
    }

    private static DayOfWeek dayOfWeek(int day) {
        switch (day) {
            case EventRecurrence.SU: return DayOfWeek.SUNDAY;
            case EventRecurrence.MO: return DayOfWeek.MONDAY;
            case EventRecurrence.TU: return DayOfWeek.TUESDAY;
            case EventRecurrence.WE: return DayOfWeek.WEDNESDAY;
            case EventRecurrence.TH: return DayOfWeek.THURSDAY;
            case EventRecurrence.FR: return DayOfWeek.FRIDAY;
            case EventRecurrence.SA: return DayOfWeek.SATURDAY;
            default: throw new IllegalArgumentException("bad day " + day);
        }
    }

    /** UNTIL as a local date-time in [zone] (a date means the end of that day). */
    private static LocalDateTime parseUntil(String until, ZoneId zone) {
        if (until == null) return null;
        String u = until.trim();
        if (u.length() == 8) {
            return LocalDate.parse(u, DateTimeFormatter.BASIC_ISO_DATE).atTime(LocalTime.MAX);
        }
        boolean utc = u.endsWith("Z");
        LocalDateTime local = LocalDateTime.parse(utc ? u.substring(0, u.length() - 1) : u,
                DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss"));
        return utc ? local.atOffset(ZoneOffset.UTC).atZoneSameInstant(zone).toLocalDateTime() : local;
    }
}
