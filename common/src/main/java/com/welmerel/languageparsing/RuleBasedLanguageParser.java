/*
 * Carries out LanguageParser's repetition, duration, reminder, title-trimming and component steps
 * using patterns and word-to-number methods that each language subclass supplies. Each parse
 * method runs a pattern over the inherited mInput and turns named groups into numbers through the
 * abstract value methods. It writes results as Intent extras: an RRULE string built with
 * EventRecurrence plus flags such as "monthly_by_day", or an event end time. Repetition hits pass
 * through putTerm, which stores the phrase and splits it around its day word; reminder hits are
 * stored as ranges in mMarkerList. Duration and monthly-by-day prefer an EXTRA_EVENT_BEGIN_TIME
 * already on the Intent, and otherwise use inherited or passed-in fallbacks.
 */
package com.welmerel.languageparsing;

import android.content.Intent;
import android.graphics.Point;
import android.provider.CalendarContract;

import com.welmerel.eventrecurrence.EventRecurrence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The LanguageParser rules shared by the languages that write words with spaces (English, German,
 * French): a subclass supplies its words and patterns, this class finds repetitions, durations and
 * reminders with them. The repetition, duration and reminder patterns use named groups:
 * "all" (the whole phrase), "interval", "day"/"day2"... (a weekday or day of month), "nth"/"nth2"...
 * (week of the month), "amount", "unit" and "extra" (more minutes).
 */
public abstract class RuleBasedLanguageParser extends LanguageParser {

    public RuleBasedLanguageParser() {
        super();
    }

    public RuleBasedLanguageParser(ArrayList<String> possibleMatches, boolean titleExisting, boolean isEventToday,
                                   boolean subtasksAllowed, int weekDayStart, int dayOfMonthBefore, int weekDayBefore,
                                   long timeInMillisBefore, boolean testRunning) {
        super(possibleMatches, titleExisting, isEventToday, subtasksAllowed, weekDayStart, dayOfMonthBefore,
                weekDayBefore, timeInMillisBefore, testRunning);
    }

    // ----- language data

    protected abstract Locale getLocale();

    /** Calendar.SUNDAY..SATURDAY for a weekday word (also plural), or -1. */
    protected abstract int valueForWeekday(String word);

    /** The interval of "other", "second", "2", "2nd"... (1 when unknown). */
    protected abstract int valueForInterval(String word);

    /** 1 to 4 for first to fourth, -1 for last, 0 when unknown. */
    protected abstract int valueForWeekOfMonth(String word);

    /** The amount of "a", "an", "half an", "2", "1.5"... , or -1. */
    protected abstract double valueForAmount(String word);

    /** 1 for minutes, 60 for hours, 1440 for days, 10080 for weeks, 0 when unknown. */
    protected abstract int minutesPerUnit(String unit);

    /**
     * Must define the group "all".
     */
    protected abstract Pattern getRepetitionMonthlyLastPattern();

    /**
     * Must define "all"; "interval" is optional.
     */
    protected abstract Pattern getRepetitionDailyPattern();

    protected abstract Pattern getRepetitionYearlyPattern();

    /**
     * Must define "all", "amount" and "unit"; "extra" is optional.
     */
    protected abstract Pattern getDurationPattern();

    /**
     * Must define "amount" and "unit"; the whole match is what gets highlighted.
     */
    protected abstract Pattern getReminderPattern();

    /**
     * Group 1 is what gets highlighted.
     */
    protected abstract Pattern getReminderOnTimePattern();

    /** Group 1 is a leading command ("create an event called") to cut off. */
    protected abstract Pattern getLeadingCommandPattern();

    /** Group 1 is an introductory phrase ("I have a") to cut off the title's start. */
    protected abstract Pattern getIntroductoryPattern();

    /** Words that hint at a badly recognised sentence; each hit lowers its score. */
    protected abstract Pattern getUnlikelyExpressionsPattern();

    // ----- LanguageParser

    @Override
    protected String parseRepetitionTerm(Intent output, int dayOfMonth) {
        // The first pattern that finds anything decides, so the specific rules come first. "le
        // premier vendredi de chaque mois" also contains "chaque mois", which MONTHLY_BY_DAY would
        // take. A null from monthlyByWeek is returned as is, without trying later patterns.
        Matcher m = getRepetitionMonthlyByWeekPattern().matcher(mInput);
        if (m.find()) {
            return monthlyByWeek(m, output);
        }
        m = getRepetitionMonthlyLastPattern().matcher(mInput);
        if (m.find()) {
            EventRecurrence recurrence = new EventRecurrence();
            recurrence.freq = EventRecurrence.MONTHLY;
            recurrence.interval = 1;
            recurrence.bymonthdayCount = 1;
            // A BYMONTHDAY of -1 in an RRULE means the month's last day.
            recurrence.bymonthday = new int[]{-1};
            output.putExtra(CalendarContract.Events.RRULE, recurrence.toString());
            output.putExtra("monthly_last", true);
            // Without a day word, the whole phrase becomes repetition_first.
            return putTerm(output, m.group("all"), null);
        }
        m = getRepetitionMonthlyByDayPattern().matcher(mInput);
        if (m.find()) {
            return monthlyByDay(m, output, dayOfMonth);
        }
        m = getRepetitionWeeklyPattern().matcher(mInput);
        if (m.find()) {
            return weekly(m, output);
        }
        m = getRepetitionDailyPattern().matcher(mInput);
        if (m.find()) {
            return simple(m, output, EventRecurrence.DAILY);
        }
        m = getRepetitionYearlyPattern().matcher(mInput);
        if (m.find()) {
            return simple(m, output, EventRecurrence.YEARLY);
        }
        return null;
    }

    @Override
    protected String parseMonthlyByDayRepetition(Intent output, int dayOfMonth) {
        Matcher m = getRepetitionMonthlyByDayPattern().matcher(mInput);
        if (m.find()) {
            return monthlyByDay(m, output, dayOfMonth);
        }
        return null;
    }

    @Override
    protected String parseDurationTerm(Intent output) {
        Matcher m = getDurationPattern().matcher(mInput);
        if (!m.find()) {
            return null;
        }
        double amount = valueForAmount(m.group("amount"));
        int perUnit = minutesPerUnit(m.group("unit"));
        // An unknown amount or unit leaves the Intent untouched and reports no duration.
        if (amount <= 0 || perUnit == 0) {
            return null;
        }
        long minutes = Math.round(amount * perUnit);
        String extra = group(m, "extra");
        // Extra minutes count only after hours: "1 heure et 30 minutes" gives 60 + 30 = 90.
        if (extra != null && perUnit == 60) {
            double extraMinutes = valueForAmount(extra);
            if (extraMinutes > 0) {
                minutes += Math.round(extraMinutes);
            }
        }
        // A begin time already on the Intent is used; otherwise the inherited mTimeInMillisBefore
        // is.
        long begin = output.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, -1L);
        if (begin == -1L) {
            begin = mTimeInMillisBefore;
        }
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(begin);
        end.add(Calendar.MINUTE, (int) minutes);
        output.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end.getTimeInMillis());
        // Days and weeks (1440 and 10080 minutes per unit) are flagged as a day duration; minutes
        // and hours as a time duration.
        if (perUnit >= 1440) {
            output.putExtra("duration_days", true);
        } else {
            output.putExtra("duration_time", true);
        }
        return m.group("all");
    }

    @Override
    protected int parseReminderExpression(String partString, String identifier) {
        // -1 means no reminder was found.
        if (partString == null || partString.trim().isEmpty()) {
            return -1;
        }
        // The on-time check comes first, so text that matches both gives 0 minutes.
        Matcher onTime = getReminderOnTimePattern().matcher(partString);
        if (onTime.find()) {
            mark(onTime.group(1), identifier);
            return 0;
        }
        Matcher m = getReminderPattern().matcher(partString);
        if (m.find()) {
            double amount = valueForAmount(m.group("amount"));
            int perUnit = minutesPerUnit(m.group("unit"));
            // "30 minutes" gives 30 × 1 = 30, "2 heures" gives 120 and "une demi-heure" gives 0.5
            // × 60 = 30. Only a valid reading is highlighted.
            if (amount > 0 && perUnit > 0) {
                mark(m.group(), identifier);
                return (int) Math.round(amount * perUnit);
            }
        }
        return -1;
    }

    @Override
    protected String removeIntroductoryExpression(String text) {
        Matcher m = getIntroductoryPattern().matcher(text);
        if (m.find() && m.group(1) != null) {
            // The cut runs through the end of group 1, whitespace included, and the rest is
            // trimmed.
            return text.substring(m.end(1)).trim();
        }
        return text;
    }

    @Override
    protected String cutLeadingCommand(String text) {
        Matcher m = getLeadingCommandPattern().matcher(text);
        // When group 1 reaches the end of the text, nothing is cut, so a text made only of a
        // command keeps its words instead of becoming empty.
        if (m.find() && m.group(1) != null && m.end(1) < text.length()) {
            return text.substring(m.end(1)).trim();
        }
        return text;
    }

    @Override
    protected int countUnlikelyExpressions(String text) {
        int count = 0;
        Matcher m = getUnlikelyExpressionsPattern().matcher(text);
        // Each non-overlapping hit adds one.
        while (m.find()) {
            count++;
        }
        return count;
    }

    @Override
    public String getComponentsExpression() {
        ArrayList<String> words = new ArrayList<>();
        // Each list adds its words in its own order; subtask words join only when subtasks are
        // allowed.
        words.addAll(Arrays.asList(getLocationIdentifier()));
        words.addAll(Arrays.asList(getReminderIdentifier()));
        words.addAll(Arrays.asList(getDescriptionIdentifier()));
        words.addAll(Arrays.asList(getTitleIdentifier()));
        if (mSubtasksAllowed) {
            words.addAll(Arrays.asList(getSubtasksIdentifier()));
        }
        // Longer words first, so "remind me" wins over "remind".
        words.sort((a, b) -> b.length() - a.length());
        // A comma or semicolon in front of an identifier belongs to the separator, so "im Café Luna, erinnere
        // mich ..." leaves "im Café Luna" as its piece.
        StringBuilder sb = new StringBuilder("(?iu)(?:[,;]\\s*)?(?<![\\p{L}\\p{N}])(");
        // Pattern.quote keeps hyphens and apostrophes literal. The letter and digit lookarounds
        // stop "note" from matching inside a longer word.
        for (int i = 0; i < words.size(); i++) {
            if (i > 0) {
                sb.append('|');
            }
            sb.append(Pattern.quote(words.get(i)));
        }
        return sb.append(")(?![\\p{L}\\p{N}])").toString();
    }

    // ----- helpers

    private String monthlyByWeek(Matcher m, Intent output) {
        // Missing group names read as null through group(), so a pattern may use only "nth" and
        // "day". The first non-null name wins.
        String nthText = firstGroup(m, "nth", "nth2", "nth3");
        String dayText = firstGroup(m, "day", "day2", "day3");
        int weekNum = nthText != null ? valueForWeekOfMonth(nthText) : 0;
        int weekday = dayText != null ? valueForWeekday(dayText) : -1;
        // An unknown ordinal (0) or weekday (-1) rejects the whole match.
        if (weekNum == 0 || weekday == -1) {
            return null;
        }
        EventRecurrence recurrence = new EventRecurrence();
        recurrence.freq = EventRecurrence.MONTHLY;
        recurrence.interval = 1;
        recurrence.bydayCount = 1;
        recurrence.byday = new int[]{EventRecurrence.calendarDay2Day(weekday)};
        // byday and bydayNum pair up: the weekday and its week of the month, where -1 means the
        // last one. "premier vendredi" gives Friday with 1.
        recurrence.bydayNum = new int[]{weekNum};
        output.putExtra(CalendarContract.Events.RRULE, recurrence.toString());
        output.putExtra("monthly_week_num", weekNum);
        output.putExtra("monthly_weekday", weekday);
        return putTerm(output, m.group("all"), dayText);
    }

    private String monthlyByDay(Matcher m, Intent output, int dayOfMonth) {
        String dayText = firstGroup(m, "day", "day2", "day3");
        int day = -1;
        if (dayText != null) {
            String digits = dayText.replaceAll("\\D", "");
            // Non-digits are dropped: "1er" becomes 1. A day word without digits counts as 1.
            day = digits.isEmpty() ? 1 : Integer.parseInt(digits);
        }
        // A missing or out-of-range day, such as "32", falls back to the begin time's day of
        // month, or else the dayOfMonth argument. "chaque mois" with a begin on the 15th gives
        // BYMONTHDAY=15.
        if (day < 1 || day > 31) {
            long begin = output.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, -1L);
            if (begin != -1L) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(begin);
                day = c.get(Calendar.DAY_OF_MONTH);
            } else {
                day = dayOfMonth;
            }
        }
        String intervalText = group(m, "interval");
        EventRecurrence recurrence = new EventRecurrence();
        recurrence.freq = EventRecurrence.MONTHLY;
        recurrence.interval = intervalText != null ? valueForInterval(intervalText) : 1;
        recurrence.bymonthdayCount = 1;
        recurrence.bymonthday = new int[]{day};
        output.putExtra(CalendarContract.Events.RRULE, recurrence.toString());
        output.putExtra("monthly_by_day", true);
        return putTerm(output, m.group("all"), dayText);
    }

    private String weekly(Matcher m, Intent output) {
        String dayText = firstGroup(m, "day", "day2", "day3", "day4", "day5");
        int weekday = dayText != null ? valueForWeekday(dayText) : -1;
        if (weekday == -1) {
            // A weekless phrase such as "hebdomadaire" takes the inherited weekday when it is 1 to
            // 7, and otherwise today's weekday.
            weekday = mWeekDayBefore >= Calendar.SUNDAY && mWeekDayBefore <= Calendar.SATURDAY
                    ? mWeekDayBefore : Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        }
        String intervalText = group(m, "interval");
        EventRecurrence recurrence = new EventRecurrence();
        recurrence.freq = EventRecurrence.WEEKLY;
        recurrence.interval = intervalText != null ? valueForInterval(intervalText) : 1;
        recurrence.bydayCount = 1;
        recurrence.byday = new int[]{EventRecurrence.calendarDay2Day(weekday)};
        // 0 gives every such weekday, with no week-of-month ordinal, unlike monthlyByWeek.
        recurrence.bydayNum = new int[]{0};
        output.putExtra(CalendarContract.Events.RRULE, recurrence.toString());
        return putTerm(output, m.group("all"), dayText);
    }

    private String simple(Matcher m, Intent output, int freq) {
        String intervalText = group(m, "interval");
        EventRecurrence recurrence = new EventRecurrence();
        // No day field is set; only the frequency and interval.
        recurrence.freq = freq;
        recurrence.interval = intervalText != null ? valueForInterval(intervalText) : 1;
        output.putExtra(CalendarContract.Events.RRULE, recurrence.toString());
        return putTerm(output, m.group("all"), null);
    }

    /**
     * Stores the repetition phrase. A weekday or day inside it splits it into a first part (before
     * it) and a second part (after it), since the day itself belongs to the date.
     */
    private String putTerm(Intent output, String phrase, String dayText) {
        // "tous les lundis" with day "lundi" gives first "tous les"; the loop skips the plural
        // "s", leaving no second part. "le 15 de chaque mois" with "15" gives first "le" and
        // second "de chaque mois". A phrase that starts with the day (index 0) is stored whole as
        // the first part.
        String format = phrase.trim();
        output.putExtra("repetition_complete", format);
        int dayIndex = dayText != null ? format.indexOf(dayText) : -1;
        if (dayIndex > 0) {
            output.putExtra("repetition_first", format.substring(0, dayIndex).trim());
            // A plural ending ("Mondays", "lundis") stays with the day.
            int dayEnd = dayIndex + dayText.length();
            while (dayEnd < format.length() && Character.isLetter(format.charAt(dayEnd))) {
                dayEnd++;
            }
            String second = format.substring(dayEnd).trim();
            // A lone dot ("am 1.") or comma is no second part.
            if (second.matches(".*[\\p{L}\\p{N}].*")) {
                output.putExtra("repetition_second", second);
            }
        } else {
            output.putExtra("repetition_first", format);
        }
        // The caller gets back the first part, read from the Intent just written.
        return output.getStringExtra("repetition_first");
    }

    /**
     * Marks text in the input, searched after the identifier that introduced it.
     */
    private void mark(String text, String identifier) {
        // Without input, text or a marker list, nothing is recorded.
        if (text == null || text.isEmpty() || mInput == null || mMarkerList == null) {
            return;
        }
        String lowerInput = mInput.toLowerCase(getLocale());
        // The search starts at the identifier's first occurrence, or at 0 when it is absent
        // (indexOf's -1 is raised by max). For "…, rappel 30 minutes avant" it finds "30 minutes
        // avant" after "rappel".
        int from = identifier != null ? Math.max(0, lowerInput.indexOf(identifier.toLowerCase(getLocale()))) : 0;
        int index = lowerInput.indexOf(text.toLowerCase(getLocale()), from);
        if (index != -1) {
            // The Point holds the start and the exclusive end of the marked range in mInput.
            mMarkerList.add(new Point(index, index + text.length()));
        }
    }

    private static String group(Matcher m, String name) {
        try {
            // This lets the helpers ask any pattern for optional names such as "interval" or
            // "day5". A group that exists but did not take part also gives null.
            return m.group(name);
        } catch (IllegalArgumentException e) {
            // The pattern has no group of that name.
            return null;
        }
    }

    private static String firstGroup(Matcher m, String... names) {
        for (String name : names) {
            String value = group(m, name);
            if (value != null) {
                return value;
            }
        }
        return null;
    }
}
