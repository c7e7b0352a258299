/*
 * Finds a clock time, builds a result on the reference day, and then tries to extend it with the
 * text right after the match. extract first drops bare numbers, converts hour, minute, second,
 * am/pm and day part with readTime, and fills the start. It then matches SECOND against the
 * remaining text for an end time. Only when no end was found does it match DURATION for a length
 * added to the start. Each absorbed piece is appended to the result text, and rest is taken again
 * from endIndex after the text grows.
 */
package com.zaltebex.chrono.parser.en;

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
 * Times: "at 5pm", "10:30", "5 o'clock", "noon", "at 9 in the morning", ranges "from 3 to 5pm",
 * "9:00 - 11:30", and a following duration "for 2 hours", "for 30 minutes".
 * A bare number counts as a time only with "at"/"from" before it or am/pm/o'clock after it.
 */
public class ENTimeExpressionParser extends ParserAbstract {

    /**
     * readTime reads "morning" as am, "at night" as am only for hours up to 4 or for 12, and every
     * other day part as pm.
     */
    private static final String DAY_PART = "(?:\\s*(in\\s+the\\s+morning|in\\s+the\\s+afternoon|in\\s+the\\s+evening|at\\s+night|tonight))?";
    /**
     * "o'clock" is accepted here but matches neither am nor pm in readTime, so the meridiem stays
     * open.
     */
    private static final String AMPM = "(?:\\s*(a\\.m\\.|p\\.m\\.|am|pm|a|p|o['’]?\\s*clock))?";

    // Groups: 1 delimiter, 2 prefix, 3 hour, 4 minute, 5 second, 6 am/pm, 7 day part.
    private static final String FIRST = "(^|\\s|T)(?:(at|from|between|starting\\s+at|@)\\s*)?"
            + "(\\d{1,2}|noon|midnight)(?:(?:\\.|:|：)(\\d{2})(?:(?:\\.|:|：)(\\d{2}))?)?" + AMPM + DAY_PART + "(?=\\W|$)";

    // Groups: 1 separator, 2 hour, 3 minute, 4 second, 5 am/pm, 6 day part.
    private static final Pattern SECOND = Pattern.compile("^\\s*(-|–|~|to|until|till|and|\\?)\\s*"
            + "(\\d{1,2}|noon|midnight)(?:(?:\\.|:|：)(\\d{2})(?:(?:\\.|:|：)(\\d{2}))?)?" + AMPM + DAY_PART + "(?=\\W|$)",
            Pattern.CASE_INSENSITIVE);

    // Groups: 1 amount, 2 unit, 3 extra minutes.
    private static final Pattern DURATION = Pattern.compile("^\\s*for\\s+(\\d+|an?|one|two|three|four|five|six|seven|eight|nine|ten|half\\s+an?|a\\s+half)"
            + "\\s*(minutes?|mins?|hours?|hrs?)(?:\\s*(?:and\\s+)?(\\d+)\\s*(?:minutes?|mins?))?(?=\\W|$)", Pattern.CASE_INSENSITIVE);

    @Override
    protected Pattern pattern() {
        // Group 1 accepts only the start of text, whitespace or "T", so a time right after an ISO
        // date's "T" is found but one after other punctuation is not. Case-insensitivity also lets
        // a lowercase "t" act as that delimiter.
        return Pattern.compile(FIRST, Pattern.CASE_INSENSITIVE);
    }

    @Override
    protected ParsedResult extract(String text, Date refDate, Matcher matcher, ChronoOption option) {
        boolean hasPrefix = matcher.group(2) != null;
        boolean hasMinute = matcher.group(4) != null;
        String ampm = matcher.group(6);
        String dayPart = matcher.group(7);
        String hourText = matcher.group(3).toLowerCase(Locale.ENGLISH);
        boolean word = hourText.equals("noon") || hourText.equals("midnight");
        // A bare number such as "5" is dropped. "at 5", "5:00", "5pm", "5 in the morning" and
        // "noon" all pass.
        if (!hasPrefix && !hasMinute && ampm == null && dayPart == null && !word) {
            return null;
        }
        // "a"/"p" alone are only read as am/pm right after the number (e.g. "5p").
        if (ampm != null && (ampm.equalsIgnoreCase("a") || ampm.equalsIgnoreCase("p")) && !hasMinute
                && matcher.group().toLowerCase(Locale.ENGLISH).matches(".*\\d\\s+[ap]$")) {
            return null;
        }

        // readTime returns null for an hour above 24, a minute or second of 60 or more, or am/pm
        // with an hour above 12, such as "13pm".
        int[] time = readTime(hourText, matcher.group(4), matcher.group(5), ampm, dayPart);
        if (time == null) {
            return null;
        }
        ParsedResult result = new ParsedResult(this, matcher.start() + matcher.group(1).length(),
                matcher.group().substring(matcher.group(1).length()));
        Calendar ref = Calendar.getInstance();
        ref.setTime(refDate);
        // The text gave only a time, so the date is merely implied from the reference, while hour,
        // minute and second are assigned.
        result.start.imply(Components.DayOfMonth, ref.get(Calendar.DAY_OF_MONTH));
        result.start.imply(Components.Month, ref.get(Calendar.MONTH) + 1);
        result.start.imply(Components.Year, ref.get(Calendar.YEAR));
        result.start.assign(Components.Hour, time[0]);
        result.start.assign(Components.Minute, time[1]);
        result.start.assign(Components.Second, time[2]);
        // readTime already gives meridiem 1 to any hour of 12 or more, so the implied branch sets
        // am.
        if (time[3] >= 0) {
            result.start.assign(Components.Meridiem, time[3]);
        } else {
            result.start.imply(Components.Meridiem, time[0] >= 12 ? 1 : 0);
        }

        // SECOND is anchored with ^, so only text directly after the start time, past any spaces,
        // can form a range.
        String rest = text.substring(result.endIndex());
        Matcher second = SECOND.matcher(rest);
        if (second.find()) {
            int[] endTime = readTime(second.group(2).toLowerCase(Locale.ENGLISH), second.group(3), second.group(4),
                    second.group(5), second.group(6));
            if (endTime != null) {
                // "3 to 5pm": the start takes the end's pm when that keeps it before the end.
                if (time[3] < 0 && endTime[3] == 1 && time[0] < 12 && time[0] + 12 <= endTime[0]) {
                    result.start.assign(Components.Hour, time[0] + 12);
                    result.start.assign(Components.Meridiem, 1);
                }
                // The end copies the start's date values, and then only its time is replaced.
                result.end = new ParsedDateComponent(result.start);
                result.end.assign(Components.Hour, endTime[0]);
                result.end.assign(Components.Minute, endTime[1]);
                result.end.assign(Components.Second, endTime[2]);
                // An unknown end meridiem is left unset, not implied.
                if (endTime[3] >= 0) {
                    result.end.assign(Components.Meridiem, endTime[3]);
                }
                if (result.end.date().before(result.start.date())) {
                    // For example, in "2pm - 5" the end is 5 and the start 14. Since 17 >= 14, the
                    // end becomes 17. In "11pm - 10", 22 >= 23 fails, so the range runs into the
                    // next day.
                    if (endTime[3] < 0 && endTime[0] < 12 && result.start.get(Components.Hour) >= 12
                            && endTime[0] + 12 >= result.start.get(Components.Hour)) {
                        // "2pm - 5": the end is in the afternoon too.
                        result.end.assign(Components.Hour, endTime[0] + 12);
                    } else {
                        // Ranges such as "10pm - 2am" cross midnight, so the end's day of month is
                        // implied as one more than the start's.
                        result.end.imply(Components.DayOfMonth, result.end.get(Components.DayOfMonth) + 1);
                    }
                }
                // Appending the separator and end time moves endIndex past the end time before
                // rest is recomputed.
                result.text = result.text + second.group();
                rest = text.substring(result.endIndex());
            }
        }

        // A duration is read only when no end time was found, so "3 to 5pm for 2 hours" keeps the
        // 3 to 5pm range.
        if (result.end == null) {
            Matcher duration = DURATION.matcher(rest);
            if (duration.find()) {
                int minutes = durationMinutes(duration.group(1), duration.group(2), duration.group(3));
                // Zero minutes, a full day or more, and -1 for an unreadable amount all add no
                // end.
                if (minutes > 0 && minutes < 24 * 60) {
                    Calendar end = Calendar.getInstance();
                    // Adding to the start's date lets Calendar carry past midnight. For example,
                    // 23:30 plus 45 minutes gives 00:15 of the next day, so the end's date fields
                    // are implied as well.
                    end.setTime(result.start.date());
                    end.add(Calendar.MINUTE, minutes);
                    result.end = new ParsedDateComponent(result.start);
                    result.end.assign(Components.Hour, end.get(Calendar.HOUR_OF_DAY));
                    result.end.assign(Components.Minute, end.get(Calendar.MINUTE));
                    result.end.imply(Components.DayOfMonth, end.get(Calendar.DAY_OF_MONTH));
                    result.end.imply(Components.Month, end.get(Calendar.MONTH) + 1);
                    result.end.imply(Components.Year, end.get(Calendar.YEAR));
                    result.text = result.text + duration.group();
                }
            }
        }
        return result;
    }

    /**
     * {hour of day, minute, second, meridiem (0, 1 or -1 when unknown)}, or null when invalid.
     */
    private static int[] readTime(String hourText, String minuteText, String secondText, String ampm, String dayPart) {
        // Returns {hour, minute, second, meridiem}. Any am/pm marker is applied before the day
        // part.
        int hour;
        int meridiem = -1;
        // noon and midnight set their own meridiem, but a following am/pm still overrides it.
        // "midnight pm" ends as hour 12 with meridiem 1.
        if (hourText.equals("noon")) {
            hour = 12;
            meridiem = 1;
        } else if (hourText.equals("midnight")) {
            hour = 0;
            meridiem = 0;
        } else {
            hour = Integer.parseInt(hourText);
        }
        int minute = minuteText != null ? Integer.parseInt(minuteText) : 0;
        int second = secondText != null && !secondText.isEmpty() ? Integer.parseInt(secondText) : 0;
        // 24 passes the check only so it can be read as midnight and turned into 0 just below.
        if (hour > 24 || minute >= 60 || second >= 60) {
            return null;
        }
        if (hour == 24) {
            hour = 0;
        }
        if (ampm != null) {
            String a = ampm.toLowerCase(Locale.ENGLISH);
            // "p.m.", "pm" and "p" all start with "p". 12pm stays 12, while 1 to 11 gain 12, so
            // 5pm gives 17.
            if (a.startsWith("p")) {
                if (hour > 12) return null;
                meridiem = 1;
                if (hour < 12) hour += 12;
            } else if (a.startsWith("a")) {
                if (hour > 12) return null;
                meridiem = 0;
                // 12am maps to hour 0.
                if (hour == 12) hour = 0;
            }
        }
        // A day part only applies when no marker, noon or midnight set the meridiem. For example,
        // "9 in the evening" gives 21, "2 at night" gives 2, and "10 at night" gives 22.
        if (dayPart != null && meridiem < 0) {
            String d = dayPart.toLowerCase(Locale.ENGLISH);
            if (d.contains("morning")) {
                meridiem = 0;
                if (hour == 12) hour = 0;
            } else if (d.contains("night") && (hour <= 4 || hour == 12)) {
                meridiem = 0;
                if (hour == 12) hour = 0;
            } else {
                meridiem = 1;
                if (hour < 12) hour += 12;
            }
        }
        // An hour of 12 or more written in digits, such as "14:00", counts as pm.
        if (meridiem < 0 && hour >= 12) {
            meridiem = 1;
        }
        return new int[]{hour, minute, second, meridiem};
    }

    /**
     * Converts a duration to minutes, multiplying by 60 for hour units and adding extra minutes
     * only after an hour unit. "half an hour" gives 30, "2 hours and 15 minutes" gives 135, and an
     * unreadable amount gives -1.
     */
    private static int durationMinutes(String amountText, String unit, String extraMinutes) {
        String a = amountText.toLowerCase(Locale.ENGLISH).replaceAll("\\s+", " ");
        double amount;
        if (a.startsWith("half") || a.equals("a half")) {
            amount = 0.5;
        } else {
            int v = ENConstants.valueForNumber(a);
            if (v < 0) {
                return -1;
            }
            amount = v;
        }
        boolean hours = unit.toLowerCase(Locale.ENGLISH).startsWith("h");
        // Math.round turns "a half minute", 0.5, into 1.
        int minutes = (int) Math.round(hours ? amount * 60 : amount);
        if (extraMinutes != null && hours) {
            minutes += Integer.parseInt(extraMinutes);
        }
        return minutes;
    }
}
