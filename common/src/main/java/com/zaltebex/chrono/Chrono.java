/*
 * Turns free text into dated results by running every registered parser over it, then cleaning up
 * the combined output in a fixed order. parse collects all parser results and sorts them by
 * position. It then drops overlaps and pairs a date-only result with a neighbouring time-only one.
 * Next it fills a missing year, month and day from the reference date, and with forwardDate it
 * moves a bare time that has passed to the next day. Each step needs the one before it: overlap
 * removal relies on the sort, and the forward check relies on the implied date.
 */
package com.zaltebex.chrono;

import com.zaltebex.chrono.ParsedDateComponent.Components;
import com.zaltebex.chrono.parser.ParserAbstract;
import com.zaltebex.chrono.parser.de.DECasualDateParser;
import com.zaltebex.chrono.parser.de.DEMonthNameLittleEndianParser;
import com.zaltebex.chrono.parser.de.DETimeExpressionParser;
import com.zaltebex.chrono.parser.de.DEWeekdayParser;
import com.zaltebex.chrono.parser.en.ENCasualDateParser;
import com.zaltebex.chrono.parser.en.ENDeadlineFormatParser;
import com.zaltebex.chrono.parser.en.ENMonthNameLittleEndianParser;
import com.zaltebex.chrono.parser.en.ENMonthNameMiddleEndianParser;
import com.zaltebex.chrono.parser.en.ENSlashDateFormatParser;
import com.zaltebex.chrono.parser.en.ENTimeExpressionParser;
import com.zaltebex.chrono.parser.en.ENWeekdayParser;
import com.zaltebex.chrono.parser.fr.FRCasualDateParser;
import com.zaltebex.chrono.parser.fr.FRMonthNameLittleEndianParser;
import com.zaltebex.chrono.parser.fr.FRTimeExpressionParser;
import com.zaltebex.chrono.parser.fr.FRWeekdayParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Finds date and time expressions in a text (English, German and French). All parsers run over
 * the text; overlapping results keep the longer one, a date and a time close to each other are
 * joined into one result (the words between them go to textBetween), missing date values are
 * implied from the reference date, and with forwardDate a bare time that has already passed today
 * moves to tomorrow.
 */
public class Chrono {

    /** A date and a time farther apart than this many characters are not joined. */
    private static final int MAX_JOIN_DISTANCE = 60;

    /**
     * Registration order breaks ties: List.sort is stable, so two results at the same index with
     * the same length keep this order, and removeOverlaps keeps the first.
     */
    private final List<ParserAbstract> mParsers = new ArrayList<>();

    public Chrono() {
        mParsers.add(new ENCasualDateParser());
        mParsers.add(new ENDeadlineFormatParser());
        mParsers.add(new ENMonthNameLittleEndianParser());
        mParsers.add(new ENMonthNameMiddleEndianParser());
        mParsers.add(new ENSlashDateFormatParser());
        mParsers.add(new ENWeekdayParser());
        mParsers.add(new ENTimeExpressionParser());
        mParsers.add(new DECasualDateParser());
        mParsers.add(new DEMonthNameLittleEndianParser());
        mParsers.add(new DEWeekdayParser());
        mParsers.add(new DETimeExpressionParser());
        mParsers.add(new FRCasualDateParser());
        mParsers.add(new FRMonthNameLittleEndianParser());
        mParsers.add(new FRWeekdayParser());
        mParsers.add(new FRTimeExpressionParser());
    }

    /**
     * Parses text relative to now.
     *
     * @param forwardDate       move a bare time that has passed today to tomorrow
     * @param weekStartDay      first day of the week (Calendar.MONDAY ...)
     * @param keepReferenceDate leave dates as found, without moving them forward (used when a
     *                          repetition rule decides the first date)
     */
    public static List<ParsedResult> Parse(String text, boolean forwardDate, int weekStartDay, boolean keepReferenceDate) {
        // keepReferenceDate wins over forwardDate: when it is set, no result is moved forward.
        ChronoOption option = new ChronoOption(weekStartDay, forwardDate && !keepReferenceDate);
        return new Chrono().parse(text, new Date(), option);
    }

    public static List<ParsedResult> Parse(String text, Date refDate, ChronoOption option) {
        return new Chrono().parse(text, refDate, option);
    }

    public List<ParsedResult> parse(String text, Date refDate, ChronoOption option) {
        List<ParsedResult> results = new ArrayList<>();
        // A null or blank text returns an empty list without running any parser.
        if (text == null || text.trim().isEmpty()) {
            return results;
        }
        for (ParserAbstract parser : mParsers) {
            try {
                // Nothing from a failing parser is kept, because addAll runs only after execute
                // has returned its whole list.
                results.addAll(parser.execute(text, refDate, option));
            } catch (RuntimeException e) {
                // A parser that fails on an odd text must not stop the others.
            }
        }
        // Orders by start index, and at an equal start puts the longer text first; e.g. "morgen
        // früh" and "morgen", both at index 10, sort in that order.
        results.sort((a, b) -> a.index != b.index ? Integer.compare(a.index, b.index)
                : Integer.compare(b.text.length(), a.text.length()));
        results = removeOverlaps(results);
        results = joinDateAndTime(text, results);
        for (ParsedResult result : results) {
            implyDate(result, refDate);
            if (option.forwardDate) {
                moveForward(result, refDate);
            }
        }
        return results;
    }

    private static List<ParsedResult> removeOverlaps(List<ParsedResult> sorted) {
        List<ParsedResult> kept = new ArrayList<>();
        for (ParsedResult result : sorted) {
            if (kept.isEmpty()) {
                kept.add(result);
                continue;
            }
            ParsedResult last = kept.get(kept.size() - 1);
            // Only the last kept result is compared. A result starting before its end replaces it
            // only when strictly longer, e.g. kept index 5 length 8 (end 13) against index 10
            // length 12: 10 < 13 and 12 > 8, so the later one replaces it.
            if (result.index < last.endIndex()) {
                if (result.text.length() > last.text.length()) {
                    kept.set(kept.size() - 1, result);
                }
            } else {
                kept.add(result);
            }
        }
        return kept;
    }

    private static boolean isTimeOnly(ParsedResult r) {
        // The hour must be written in the text; an hour only implied by a day part such as "abend"
        // does not count.
        return r.start.isCertain(Components.Hour)
                && !r.start.isCertain(Components.DayOfMonth) && !r.start.isCertain(Components.DayOfWeek)
                && !r.start.isCertain(Components.Month);
    }

    private static boolean isDateOnly(ParsedResult r) {
        // A result with a certain hour and a certain day, such as "jetzt", is neither date-only
        // nor time-only and is never joined. The "Casual" check looks at the parser class names
        // held in tags.
        return !r.start.isCertain(Components.Hour)
                && (r.start.isCertain(Components.DayOfMonth) || r.start.isCertain(Components.DayOfWeek)
                || r.start.isCertain(Components.Month) || r.tags.toString().contains("Casual"));
    }

    private static List<ParsedResult> joinDateAndTime(String text, List<ParsedResult> results) {
        List<ParsedResult> joined = new ArrayList<>();
        int i = 0;
        while (i < results.size()) {
            ParsedResult current = results.get(i);
            if (i + 1 < results.size()) {
                ParsedResult next = results.get(i + 1);
                boolean pair = (isDateOnly(current) && isTimeOnly(next)) || (isTimeOnly(current) && isDateOnly(next));
                // Only adjacent entries are paired, in either order. The gap runs from the first
                // entry's end to the second's start, so with a date ending at 20, a time starting
                // at 80 joins and one at 81 does not.
                if (pair && next.index - current.endIndex() <= MAX_JOIN_DISTANCE) {
                    ParsedResult date = isDateOnly(current) ? current : next;
                    ParsedResult time = date == current ? next : current;
                    joined.add(join(text, current, next, date, time));
                    i += 2;
                    continue;
                }
            }
            joined.add(current);
            i++;
        }
        return joined;
    }

    private static ParsedResult join(String text, ParsedResult first, ParsedResult second,
                                     ParsedResult date, ParsedResult time) {
        ParsedResult result = new ParsedResult();
        result.index = first.index;
        // The joined text spans from the first result's start to the second's end, including the
        // words between them.
        result.text = text.substring(first.index, second.endIndex());
        String between = text.substring(first.endIndex(), second.index);
        result.textBetween = between.trim().isEmpty() ? null : between;
        result.tags.addAll(first.tags);
        result.tags.addAll(second.tags);

        // The start takes the date's values, and the time fields then overwrite them with their
        // certainty kept.
        result.start = new ParsedDateComponent(date.start);
        copyTime(time.start, result.start);
        // The end's date comes from the date's end, else its start, and its time comes from the
        // time's end, else its start.
        if (time.end != null || date.end != null) {
            ParsedDateComponent endDate = date.end != null ? date.end : date.start;
            result.end = new ParsedDateComponent(endDate);
            copyTime(time.end != null ? time.end : time.start, result.end);
            // An end earlier than the start means the range passes midnight, so the end moves one
            // day on: Friday 22:00 to 2:00 becomes Saturday 02:00.
            if (result.end.date().before(result.start.date())) {
                Calendar c = Calendar.getInstance();
                c.setTime(result.end.date());
                c.add(Calendar.DAY_OF_MONTH, 1);
                setValue(result.end, Components.Year, c.get(Calendar.YEAR));
                setValue(result.end, Components.Month, c.get(Calendar.MONTH) + 1);
                setValue(result.end, Components.DayOfMonth, c.get(Calendar.DAY_OF_MONTH));
            }
        }
        return result;
    }

    private static void setValue(ParsedDateComponent component, Components c, int value) {
        // A known value stays known; anything else is set as implied.
        if (component.isCertain(c)) {
            component.assign(c, value);
        } else {
            component.imply(c, value);
        }
    }

    private static void copyTime(ParsedDateComponent from, ParsedDateComponent to) {
        // A field absent in from leaves the target's value untouched.
        for (Components c : new Components[]{Components.Hour, Components.Minute, Components.Second, Components.Meridiem}) {
            if (from.isCertain(c)) {
                to.assign(c, from.get(c));
            } else if (from.has(c)) {
                to.imply(c, from.get(c));
            }
        }
    }

    private static void implyDate(ParsedResult result, Date refDate) {
        Calendar ref = Calendar.getInstance();
        ref.setTime(refDate);
        for (ParsedDateComponent component : new ParsedDateComponent[]{result.start, result.end}) {
            if (component == null) {
                continue;
            }
            // Filled values are only implied, so a bare time still counts as time-only in
            // moveForward.
            if (!component.has(Components.Year)) {
                component.imply(Components.Year, ref.get(Calendar.YEAR));
            }
            if (!component.has(Components.Month)) {
                component.imply(Components.Month, ref.get(Calendar.MONTH) + 1);
            }
            if (!component.has(Components.DayOfMonth)) {
                component.imply(Components.DayOfMonth, ref.get(Calendar.DAY_OF_MONTH));
            }
        }
    }

    /**
     * A bare time (no date given) that has passed moves to the next day.
     */
    private static void moveForward(ParsedResult result, Date refDate) {
        // With refDate 18:00, a bare 9:00 implied for today moves to 9:00 tomorrow, while 20:00
        // stays.
        if (!isTimeOnly(result) || !result.start.date().before(refDate)) {
            return;
        }
        shiftOneDay(result.start);
        // The end moves by one day too, even when it is not itself before refDate.
        if (result.end != null) {
            shiftOneDay(result.end);
        }
    }

    private static void shiftOneDay(ParsedDateComponent component) {
        Calendar c = Calendar.getInstance();
        c.setTime(component.date());
        c.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar.add carries into month and year: 31 December becomes 1 January of the next
        // year.
        component.imply(Components.Year, c.get(Calendar.YEAR));
        component.imply(Components.Month, c.get(Calendar.MONTH) + 1);
        component.imply(Components.DayOfMonth, c.get(Calendar.DAY_OF_MONTH));
    }
}
