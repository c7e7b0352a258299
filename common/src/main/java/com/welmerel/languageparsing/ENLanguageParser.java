/*
 * English wording for the rule-based event parser: this class overrides the hooks of
 * RuleBasedLanguageParser with English word lists, regular expressions and small converters, and
 * keeps no state of its own beyond what the superclass constructors receive. All patterns are
 * static constants compiled once and shared by every instance, so the getters hand out the same
 * objects each time. Named groups in the repetition, duration and reminder patterns capture
 * weekday names, ordinals, amounts and units, which the valueFor methods and minutesPerUnit turn
 * into numbers.
 */
package com.welmerel.languageparsing;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * English rules for LanguageParser: "Lunch with Anna tomorrow at 12 at Café Luna, remind me 30
 * minutes before", "every other Monday at 9", "team meeting on the first Friday of every month".
 */
public class ENLanguageParser extends RuleBasedLanguageParser {

    private static final String WEEKDAY = "(?:monday|tuesday|wednesday|thursday|friday|saturday|sunday)";
    /**
     * "other" and the ordinal words, or a number with an optional suffix such as "3rd";
     * valueForInterval maps each to a count.
     */
    private static final String INTERVAL = "(?:other|second|third|fourth|\\d+(?:st|nd|rd|th)?)";
    /**
     * Week-of-month ordinals up to the fourth plus "last", in words or as "1st" to "4th";
     * valueForWeekOfMonth maps them to 1 to 4 and -1.
     */
    private static final String NTH = "(?:first|second|third|fourth|last|1st|2nd|3rd|4th)";
    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;

    private static final String[] LOCATION_IDENTIFIER = {"location", "address", "place"};
    private static final String[] DESCRIPTION_IDENTIFIER = {"description", "notes", "note", "details"};
    private static final String[] TITLE_IDENTIFIER = {"title", "called", "named"};
    private static final String[] REMINDER_IDENTIFIER = {"reminder", "remind me", "notification", "notify me", "alarm", "alert"};
    private static final String[] SUBTASKS_IDENTIFIER = {"subtasks", "subtask", "shopping list", "items"};
    private static final String[] NUMBERS_AS_TEXT = {"one", "two", "three", "four", "five", "six", "seven", "eight",
            "nine", "ten", "eleven", "twelve"};
    /**
     * Besides words, one entry matches a clock time such as "9 pm" or "9pm"; each entry is its own
     * \b-bounded regular expression.
     */
    private static final String[] KEYWORDS = {"\\btoday\\b", "\\btomorrow\\b", "\\b" + WEEKDAY + "\\b",
            "\\b(?:january|february|march|april|may|june|july|august|september|october|november|december)\\b",
            "\\b\\d{1,2}\\s*(?:am|pm)\\b", "\\bat\\b", "\\bon\\b", "\\bevery\\b", "\\bnext\\b", "\\bo'clock\\b"};

    private static final Pattern FILTER_OUT_SINGLE_WORDS = Pattern.compile("(?:at|on|in|with|from|to|the|a|an|and|for|by|of|is|it|until|till|about)", FLAGS);
    /**
     * Only the dash or a single whitespace character may join "all" and "day", and "long" or
     * "event" may follow, as in "all-day event".
     */
    private static final Pattern ALL_DAY = Pattern.compile("\\b(all[\\s-]day(?:\\s+(?:long|event))?|whole\\s+day|full\\s+day|entire\\s+day)\\b", FLAGS);
    private static final Pattern INTRODUCTORY = Pattern.compile("^\\s*((?:i\\s+(?:have|need|want|would\\s+like|must|should|will)(?:\\s+to)?(?:\\s+(?:have|go\\s+to|do))?|there\\s+is|there's|we\\s+have|we\\s+need\\s+to|don't\\s+forget(?:\\s+to)?|do\\s+not\\s+forget(?:\\s+to)?|remember\\s+to)(?:\\s+(?:a|an|the))?\\s+)", FLAGS);
    /**
     * Optional pieces follow a fixed order, so "Please create a new event called Lunch" gives
     * group 1 "Please create a new event called ".
     */
    private static final Pattern LEADING_COMMAND = Pattern.compile("^\\s*((?:please\\s+)?(?:create|add|make|schedule|set\\s+up|put|enter|remind\\s+me\\s+to|remind\\s+me\\s+about|new|note|save)(?:\\s+(?:a|an|the))?(?:\\s+new)?(?:\\s+(?:event|appointment|task|entry|reminder|to-?do))?(?:\\s+(?:called|named|titled|for|about))?\\s+)", FLAGS);
    /**
     * Catches "tomorrow", "today", "am" and "pm" split apart by spaces; tryToOptimizeMatch
     * rewrites the day forms back into single words.
     */
    private static final Pattern UNLIKELY = Pattern.compile("\\b(?:to\\s+morrow|to\\s+day|a\\s+m|p\\s+m)\\b", FLAGS);

    /**
     * "every other Monday" sets interval=other and day2=Monday, "every 2 weeks on Friday" sets
     * interval=2 and day=Friday, "weekly on Tuesdays" sets day3, and "on Mondays" sets day4, which
     * needs the plural s. Every form may be preceded by "repeat", "repeats" or "repeating", and
     * the lookahead requires a non-word character or the end after the match.
     */
    private static final Pattern WEEKLY = Pattern.compile("(?<all>(?:repeat(?:ing|s)?\\s+)?(?:(?:every|each)\\s+(?:(?<interval>" + INTERVAL + ")\\s+)?"
            + "(?:weeks?(?:\\s+on)?(?:\\s+(?<day>" + WEEKDAY + ")s?)?|(?<day2>" + WEEKDAY + ")s?)"
            + "|weekly(?:\\s+on\\s+(?<day3>" + WEEKDAY + ")s?)?|on\\s+(?<day4>" + WEEKDAY + ")s))(?=\\W|$)", FLAGS);
    /**
     * "every other month on the 15th" gives interval=other and day=15, "monthly on the 1st" fills
     * day2, and "on the 15th of every month" fills day3.
     */
    private static final Pattern MONTHLY_BY_DAY = Pattern.compile("(?<all>(?:(?:every|each)\\s+(?:(?<interval>other|second|\\d+)\\s+)?months?"
            + "(?:\\s+on\\s+the\\s+(?<day>\\d{1,2})(?:st|nd|rd|th)?)?|monthly(?:\\s+on\\s+the\\s+(?<day2>\\d{1,2})(?:st|nd|rd|th)?)?"
            + "|on\\s+the\\s+(?<day3>\\d{1,2})(?:st|nd|rd|th)?\\s+of\\s+(?:every|each)\\s+month))(?=\\W|$)", FLAGS);
    /**
     * "on the first Friday of every month" gives nth=first and day=Friday, with the leading "on"
     * and "the" optional; "monthly on the last Sunday" fills nth2 and day2.
     */
    private static final Pattern MONTHLY_BY_WEEK = Pattern.compile("(?<all>(?:on\\s+)?(?:the\\s+|every\\s+|each\\s+)?(?<nth>" + NTH + ")\\s+(?<day>" + WEEKDAY + ")"
            + "\\s+(?:of\\s+)?(?:every|each|the)\\s+month|monthly\\s+on\\s+the\\s+(?<nth2>" + NTH + ")\\s+(?<day2>" + WEEKDAY + "))(?=\\W|$)", FLAGS);
    /**
     * Accepts both word orders, e.g. "the last day of every month" and "every month on the last
     * day".
     */
    private static final Pattern MONTHLY_LAST = Pattern.compile("(?<all>(?:on\\s+)?the\\s+last\\s+day\\s+of\\s+(?:every|each|the)\\s+month"
            + "|(?:every|each)\\s+month\\s+on\\s+the\\s+last\\s+day)(?=\\W|$)", FLAGS);
    /**
     * "every 3 days" captures an interval of 3, while "daily" leaves the group empty.
     */
    private static final Pattern DAILY = Pattern.compile("(?<all>(?:every|each)\\s+(?:(?<interval>other|second|\\d+)\\s+)?days?|daily)(?=\\W|$)", FLAGS);
    private static final Pattern YEARLY = Pattern.compile("(?<all>(?:every|each)\\s+(?:(?<interval>other|second|\\d+)\\s+)?years?|yearly|annually)(?=\\W|$)", FLAGS);
    /**
     * Anchored at the end, so it matches only text whose last word is a start marker such as
     * "starting" or "from".
     */
    private static final Pattern REPETITION_START = Pattern.compile(".*\\b(starting|beginning|start|begin|from)$", FLAGS);
    /**
     * "for 1 hour and 15 minutes" gives amount=1, unit=hour and extra=15. For "for a couple of
     * hours" the "an?" branch is tried first, fails at the unit, and the matcher backtracks to "a
     * couple of".
     */
    private static final Pattern DURATION = Pattern.compile("(?<all>(?:for|lasting|duration(?:\\s+of)?)\\s+(?<amount>\\d+(?:[.,]\\d+)?|an?|half\\s+an?|an?\\s+half|a\\s+few|a\\s+couple\\s+of)"
            + "\\s*(?<unit>minutes?|mins?|hours?|hrs?|days?|weeks?)(?:\\s+(?:and\\s+)?(?<extra>\\d+)\\s*(?:minutes?|mins?))?)(?=\\W|$)", FLAGS);
    /**
     * Same amount and unit forms as DURATION without the introducing word; "15 minutes before"
     * gives amount=15 and unit=minutes.
     */
    private static final Pattern REMINDER = Pattern.compile("(?<amount>\\d+(?:[.,]\\d+)?|an?|half\\s+an?)\\s*(?<unit>minutes?|mins?|hours?|hrs?|days?|weeks?)(?:\\s+(?:before|earlier|in\\s+advance|ahead))?", FLAGS);
    private static final Pattern REMINDER_ON_TIME = Pattern.compile("(on\\s+time|at\\s+the\\s+(?:start|beginning)|when\\s+it\\s+(?:starts|begins))", FLAGS);

    public ENLanguageParser() {
        super();
    }

    public ENLanguageParser(ArrayList<String> possibleMatches, boolean titleExisting, boolean isEventToday,
                            boolean subtasksAllowed, int weekDayStart, int dayOfMonthBefore, int weekDayBefore,
                            long timeInMillisBefore, boolean testRunning) {
        super(possibleMatches, titleExisting, isEventToday, subtasksAllowed, weekDayStart, dayOfMonthBefore,
                weekDayBefore, timeInMillisBefore, testRunning);
    }

    @Override
    protected Locale getLocale() {
        return Locale.ENGLISH;
    }

    @Override
    protected int valueForWeekday(String word) {
        // Prefix matching below lets plurals like "Mondays" resolve.
        String w = word.trim().toLowerCase(Locale.ENGLISH);
        String[] days = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
        for (int i = 0; i < days.length; i++) {
            if (w.startsWith(days[i])) {
                // Calendar.SUNDAY is 1, so Sunday gives 1, Monday 2 and Saturday 7; unknown words
                // fall through to -1.
                return java.util.Calendar.SUNDAY + i;
            }
        }
        return -1;
    }

    @Override
    protected int valueForInterval(String word) {
        String w = word.trim().toLowerCase(Locale.ENGLISH);
        // Exact words only, so "other" and "second" both give 2.
        switch (w) {
            case "other":
            case "second":
                return 2;
            case "third":
                return 3;
            case "fourth":
                return 4;
            default:
                // Non-digits are stripped, so "3rd" gives 3; no digits or a zero gives the minimum
                // of 1.
                String digits = w.replaceAll("\\D", "");
                return digits.isEmpty() ? 1 : Math.max(1, Integer.parseInt(digits));
        }
    }

    @Override
    protected int valueForWeekOfMonth(String word) {
        String w = word.trim().toLowerCase(Locale.ENGLISH);
        // Suffixed digit forms must match exactly; anything unrecognised gives 0.
        if (w.startsWith("first") || w.equals("1st")) return 1;
        if (w.startsWith("second") || w.equals("2nd")) return 2;
        if (w.startsWith("third") || w.equals("3rd")) return 3;
        if (w.startsWith("fourth") || w.equals("4th")) return 4;
        if (w.startsWith("last")) return -1;
        return 0;
    }

    @Override
    protected double valueForAmount(String word) {
        String w = word.trim().toLowerCase(Locale.ENGLISH).replaceAll("\\s+", " ");
        // Checked before the article cases, so both "half an" and "a half" give 0.5.
        if (w.startsWith("half") || w.endsWith("half")) return 0.5;
        if (w.equals("a") || w.equals("an")) return 1;
        // The vague quantities get fixed values: "a few" is 3 and "a couple of" is 2.
        if (w.equals("a few")) return 3;
        if (w.startsWith("a couple")) return 2;
        try {
            // A decimal comma becomes a point, so "1,5" gives 1.5; text that still fails to parse
            // gives -1.
            return Double.parseDouble(w.replace(',', '.'));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    protected int minutesPerUnit(String unit) {
        String u = unit.trim().toLowerCase(Locale.ENGLISH);
        // "min" is tested first; then "hours" and "hrs" give 60, "days" 1440 and "weeks" 10080, so
        // "for 2 hours" is 120 minutes; anything else gives 0.
        if (u.startsWith("min")) return 1;
        if (u.startsWith("h")) return 60;
        if (u.startsWith("d")) return 1440;
        if (u.startsWith("w")) return 10080;
        return 0;
    }

    @Override
    protected Pattern getRepetitionMonthlyLastPattern() {
        return MONTHLY_LAST;
    }

    @Override
    protected Pattern getRepetitionDailyPattern() {
        return DAILY;
    }

    @Override
    protected Pattern getRepetitionYearlyPattern() {
        return YEARLY;
    }

    @Override
    protected Pattern getDurationPattern() {
        return DURATION;
    }

    @Override
    protected Pattern getReminderPattern() {
        return REMINDER;
    }

    @Override
    protected Pattern getReminderOnTimePattern() {
        return REMINDER_ON_TIME;
    }

    @Override
    protected Pattern getLeadingCommandPattern() {
        return LEADING_COMMAND;
    }

    @Override
    protected Pattern getIntroductoryPattern() {
        return INTRODUCTORY;
    }

    @Override
    protected Pattern getUnlikelyExpressionsPattern() {
        return UNLIKELY;
    }

    @Override
    protected String tryToOptimizeMatch(String match) {
        // Dotted forms like "a.m." or "a. m." become "am", and split words like "to morrow" become
        // "tomorrow".
        return match.replaceAll("(?i)\\ba\\.\\s?m\\.", "am")
                .replaceAll("(?i)\\bp\\.\\s?m\\.", "pm")
                .replaceAll("(?i)\\bto\\s+morrow\\b", "tomorrow")
                .replaceAll("(?i)\\bto\\s+day\\b", "today");
    }

    @Override
    protected Pattern getAllDayPattern() {
        return ALL_DAY;
    }

    @Override
    protected String[] getTitleIdentifier() {
        return TITLE_IDENTIFIER;
    }

    @Override
    public String[] getDescriptionIdentifier() {
        return DESCRIPTION_IDENTIFIER;
    }

    @Override
    protected String[] getLocationIdentifier() {
        return LOCATION_IDENTIFIER;
    }

    @Override
    protected Pattern getFilterOutSingleWordsPattern() {
        return FILTER_OUT_SINGLE_WORDS;
    }

    @Override
    public Pattern getRepetitionMonthlyByDayPattern() {
        return MONTHLY_BY_DAY;
    }

    @Override
    public Pattern getRepetitionMonthlyByWeekPattern() {
        return MONTHLY_BY_WEEK;
    }

    @Override
    public Pattern getRepetitionWeeklyPattern() {
        return WEEKLY;
    }

    @Override
    public String getLocationExpression() {
        // Returned as a string, not a compiled pattern; in "at Café Luna" group 1 is "at ", and
        // the lookahead requires a non-space character after the preposition.
        return "\\b(at\\s+|in\\s+)(?=\\S)";
    }

    @Override
    protected Pattern getRepetitionStartPattern() {
        return REPETITION_START;
    }

    @Override
    protected String[] getKeywords() {
        return KEYWORDS;
    }

    @Override
    protected String[] getNumbersAsText() {
        return NUMBERS_AS_TEXT;
    }

    @Override
    public String[] getReminderIdentifier() {
        return REMINDER_IDENTIFIER;
    }

    @Override
    protected String[] getSubtasksIdentifier() {
        return SUBTASKS_IDENTIFIER;
    }

    @Override
    protected String getSubtasksSplitExpression() {
        // Splits list items on commas, "and" or "then", e.g. "milk, bread and eggs" into three
        // items.
        return "(?i)(?:\\s*,\\s*|\\s+and\\s+|\\s+then\\s+)";
    }
}
