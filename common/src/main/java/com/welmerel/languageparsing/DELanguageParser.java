/*
 * German wording for the rule-based event parser: this class overrides the hooks of
 * RuleBasedLanguageParser with German word lists, regular expressions and small converters, and
 * keeps no state of its own beyond what the superclass constructors receive. Every pattern is
 * compiled once as a static constant, so all instances share the same Pattern objects and the
 * getters return them unchanged. The named groups in the repetition, duration and reminder
 * patterns capture words of the kind that the valueFor methods and minutesPerUnit turn into
 * numbers, such as weekday names, ordinal intervals, amounts and units.
 */
package com.welmerel.languageparsing;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * German rules for LanguageParser: "Mittagessen mit Anna morgen um 12 Uhr im Café Luna, erinnere
 * mich 30 Minuten vorher", "jeden zweiten Montag", "am ersten Freitag im Monat".
 */
public class DELanguageParser extends RuleBasedLanguageParser {

    /**
     * Non-capturing alternation of the seven weekday names, spliced into KEYWORDS, WEEKLY and
     * MONTHLY_BY_WEEK so all three accept the same spellings.
     */
    private static final String WEEKDAY = "(?:montag|dienstag|mittwoch|donnerstag|freitag|samstag|sonntag)";
    /**
     * Ordinals with an n, r or s ending, or a number with an optional trailing dot, so "zweiten",
     * "3." and "14" all fit; valueForInterval converts each form.
     */
    private static final String INTERVAL = "(?:zweite[nrs]?|dritte[nrs]?|vierte[nrs]?|\\d+\\.?)";
    /**
     * Week-of-month ordinals limited to the first four plus "letzte", in words or as "1." to "4.";
     * valueForWeekOfMonth maps them to 1 to 4 and -1.
     */
    private static final String NTH = "(?:erste[nrs]?|zweite[nrs]?|dritte[nrs]?|vierte[nrs]?|letzte[nrs]?|1\\.|2\\.|3\\.|4\\.)";
    /**
     * Case-insensitive matching with Unicode case folding, so capitalised nouns like "Montag" or
     * "Übermorgen" match the lower-case literals.
     */
    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;

    private static final String[] LOCATION_IDENTIFIER = {"ort", "adresse", "treffpunkt"};
    private static final String[] DESCRIPTION_IDENTIFIER = {"beschreibung", "notizen", "notiz", "details"};
    private static final String[] TITLE_IDENTIFIER = {"titel", "betreff"};
    private static final String[] REMINDER_IDENTIFIER = {"erinnerung", "erinnere mich", "erinnern", "alarm", "benachrichtigung"};
    private static final String[] SUBTASKS_IDENTIFIER = {"unteraufgaben", "unteraufgabe", "einkaufsliste"};
    /**
     * Number words from one to twelve in order, so index i holds the word for i + 1.
     */
    private static final String[] NUMBERS_AS_TEXT = {"eins", "zwei", "drei", "vier", "fünf", "sechs", "sieben", "acht",
            "neun", "zehn", "elf", "zwölf"};
    /**
     * Each entry is a separate regular expression bounded by \b; the weekday entry reuses WEEKDAY
     * and the last entry accepts "nächste", "nächsten", "nächster" and "nächstes".
     */
    private static final String[] KEYWORDS = {"\\bheute\\b", "\\bmorgen\\b", "\\bübermorgen\\b", "\\b" + WEEKDAY + "\\b",
            "\\b(?:januar|februar|märz|april|mai|juni|juli|august|september|oktober|november|dezember)\\b",
            "\\buhr\\b", "\\bum\\b", "\\bam\\b", "\\bjeden\\b", "\\bnächste[nrs]?\\b"};

    private static final Pattern FILTER_OUT_SINGLE_WORDS = Pattern.compile("(?:um|am|im|in|mit|von|bis|zu|zum|zur|der|die|das|den|dem|ein|eine|einen|und|für|an|auf|ab|bei|beim)", FLAGS);
    /**
     * Letter lookarounds keep the phrase from matching inside a longer word, and the spaces inside
     * the phrases may be any run of whitespace.
     */
    private static final Pattern ALL_DAY = Pattern.compile("(?<![\\p{L}])(ganztägig|ganztags|den\\s+ganzen\\s+tag|ganzer\\s+tag|ganzen\\s+tag)(?![\\p{L}])", FLAGS);
    /**
     * Group 1 holds the whole lead-in including trailing whitespace, e.g. "Ich habe einen Termin"
     * yields "Ich habe einen ".
     */
    private static final Pattern INTRODUCTORY = Pattern.compile("^\\s*((?:ich\\s+(?:habe|hab|muss|will|möchte|soll|werde)|wir\\s+(?:haben|müssen|wollen)|es\\s+gibt|nicht\\s+vergessen)(?:\\s+(?:einen|eine|ein|den|die|das))?\\s+)", FLAGS);
    /**
     * Optional pieces are tried in a fixed order: courtesy word, verb, article, "neuen", noun,
     * particle. For "Bitte erstelle einen neuen Termin Zahnarzt", group 1 is "Bitte erstelle einen
     * neuen Termin ".
     */
    private static final Pattern LEADING_COMMAND = Pattern.compile("^\\s*((?:bitte\\s+)?(?:erstelle|erstell|füge|trage|plane|notiere|lege|speichere|neuer|neue|neues|erinnere\\s+mich(?:\\s+(?:an|daran))?)(?:\\s+(?:einen|eine|ein))?(?:\\s+(?:neuen|neue|neues))?(?:\\s+(?:termin|ereignis|eintrag|aufgabe|erinnerung))?(?:\\s+(?:hinzu|ein|an|mit\\s+dem\\s+titel|namens))?\\s+)", FLAGS);
    /**
     * Catches "morgen" and "übermorgen" split by a space; tryToOptimizeMatch rewrites the same two
     * forms back into single words.
     */
    private static final Pattern UNLIKELY = Pattern.compile("(?<![\\p{L}])(?:über\\s+morgen|mor\\s+gen)(?![\\p{L}])", FLAGS);

    /**
     * Four alternatives fill different day groups: "alle 2 Wochen am Freitag" sets interval=2 and
     * day=Freitag, "jeden zweiten Montag" sets interval=zweiten and day2=Montag, "wöchentlich am
     * Dienstag" sets day3, and "montags" sets day4. The closing lookahead rejects a match that is
     * followed directly by a letter.
     */
    private static final Pattern WEEKLY = Pattern.compile("(?<all>(?:(?:jeden|jede|alle)\\s+(?:(?<interval>" + INTERVAL + ")\\s+)?"
            + "(?:wochen?(?:\\s+am)?(?:\\s+(?<day>" + WEEKDAY + ")s?)?|(?<day2>" + WEEKDAY + "))"
            + "|wöchentlich(?:\\s+am\\s+(?<day3>" + WEEKDAY + "))?|(?<day4>" + WEEKDAY + ")s))(?![\\p{L}])", FLAGS);
    /**
     * "jeden Monat am 15." fills day, "monatlich am 3" fills day2 and "am 3. jeden Monats" fills
     * day3; only the first form takes a numeric interval, as in "alle 2 Monate".
     */
    private static final Pattern MONTHLY_BY_DAY = Pattern.compile("(?<all>(?:jeden|alle)\\s+(?:(?<interval>\\d+)\\s+)?monate?(?:\\s+am\\s+(?<day>\\d{1,2})\\.?)?"
            + "|monatlich(?:\\s+am\\s+(?<day2>\\d{1,2})\\.?)?|(?:jeden|am)\\s+(?<day3>\\d{1,2})\\.\\s+(?:jeden|des|im)\\s+monats?)(?![\\p{L}])", FLAGS);
    /**
     * "am ersten Freitag im Monat" gives nth=ersten and day=Freitag; "monatlich am letzten
     * Sonntag" uses nth2 and day2 instead.
     */
    private static final Pattern MONTHLY_BY_WEEK = Pattern.compile("(?<all>(?:jeden|am)\\s+(?<nth>" + NTH + ")\\s+(?<day>" + WEEKDAY + ")\\s+(?:im|des|jeden|eines)\\s+monats?"
            + "|monatlich\\s+am\\s+(?<nth2>" + NTH + ")\\s+(?<day2>" + WEEKDAY + "))(?![\\p{L}])", FLAGS);
    private static final Pattern MONTHLY_LAST = Pattern.compile("(?<all>(?:jeden|am)\\s+letzten\\s+tag\\s+(?:im|des|jeden|eines)\\s+monats?)(?![\\p{L}])", FLAGS);
    /**
     * The interval is either digits or the word "zweiten", so "alle 3 Tage" yields 3 through
     * valueForInterval, while "täglich" leaves the group empty.
     */
    private static final Pattern DAILY = Pattern.compile("(?<all>(?:jeden|alle)\\s+(?:(?<interval>\\d+|zweiten)\\s+)?tage?|täglich)(?![\\p{L}])", FLAGS);
    private static final Pattern YEARLY = Pattern.compile("(?<all>(?:jedes|alle)\\s+(?:(?<interval>\\d+)\\s+)?jahre?|jährlich)(?![\\p{L}])", FLAGS);
    /**
     * Anchored at the end, so it matches only text whose last word is a start marker such as "ab"
     * or "beginnend".
     */
    private static final Pattern REPETITION_START = Pattern.compile(".*(?<![\\p{L}])(ab|beginnend|startend|beginnt|ab\\s+dem|ab\\s+der)$", FLAGS);
    /**
     * "für 2 Stunden und 30 Minuten" gives amount=2, unit=Stunden and extra=30. The alternation
     * tries "eine?n?" before "eine halbe"; for "eine halbe Stunde" the first branch fails at the
     * unit and the matcher backtracks to the second.
     */
    private static final Pattern DURATION = Pattern.compile("(?<all>(?:für|dauer|dauert)\\s+(?<amount>\\d+(?:[.,]\\d+)?|eine?n?|eine\\s+halbe|anderthalb|eineinhalb)"
            + "\\s*(?<unit>minuten?|min|stunden?|std|tagen?|tage|wochen?)(?:\\s+(?:und\\s+)?(?<extra>\\d+)\\s*minuten?)?(?:\\s+lang)?)(?![\\p{L}])", FLAGS);
    /**
     * Same amount and unit forms as DURATION but without an introducing word; "30 Minuten vorher"
     * gives amount=30 and unit=Minuten.
     */
    private static final Pattern REMINDER = Pattern.compile("(?<amount>\\d+(?:[.,]\\d+)?|eine?[nr]?|eine\\s+halbe)\\s*(?<unit>minuten?|min|stunden?|std|tagen?|tage|wochen?)(?:\\s+(?:vorher|davor|früher))?", FLAGS);
    private static final Pattern REMINDER_ON_TIME = Pattern.compile("(pünktlich|zum\\s+beginn|bei\\s+beginn|zum\\s+start|zur\\s+startzeit)", FLAGS);

    public DELanguageParser() {
        super();
    }

    public DELanguageParser(ArrayList<String> possibleMatches, boolean titleExisting, boolean isEventToday,
                            boolean subtasksAllowed, int weekDayStart, int dayOfMonthBefore, int weekDayBefore,
                            long timeInMillisBefore, boolean testRunning) {
        super(possibleMatches, titleExisting, isEventToday, subtasksAllowed, weekDayStart, dayOfMonthBefore,
                weekDayBefore, timeInMillisBefore, testRunning);
    }

    @Override
    protected Locale getLocale() {
        return Locale.GERMAN;
    }

    @Override
    protected int valueForWeekday(String word) {
        // Prefix matching below lets inflected forms like "Montags" resolve.
        String w = word.trim().toLowerCase(Locale.GERMAN);
        String[] days = {"sonntag", "montag", "dienstag", "mittwoch", "donnerstag", "freitag", "samstag"};
        for (int i = 0; i < days.length; i++) {
            if (w.startsWith(days[i])) {
                // Calendar.SUNDAY is 1, so Sonntag gives 1, Montag 2 and Samstag 7, following the
                // order of the days array; unknown words fall through to -1.
                return java.util.Calendar.SUNDAY + i;
            }
        }
        return -1;
    }

    @Override
    protected int valueForInterval(String word) {
        String w = word.trim().toLowerCase(Locale.GERMAN);
        if (w.startsWith("zweit")) return 2;
        if (w.startsWith("dritt")) return 3;
        if (w.startsWith("viert")) return 4;
        // Non-digits are stripped, so "3." gives 3; no digits or a zero gives the minimum of 1.
        String digits = w.replaceAll("\\D", "");
        return digits.isEmpty() ? 1 : Math.max(1, Integer.parseInt(digits));
    }

    @Override
    protected int valueForWeekOfMonth(String word) {
        String w = word.trim().toLowerCase(Locale.GERMAN);
        // Digit forms must match exactly, dot included; anything unrecognised gives 0.
        if (w.startsWith("erst") || w.equals("1.")) return 1;
        if (w.startsWith("zweit") || w.equals("2.")) return 2;
        if (w.startsWith("dritt") || w.equals("3.")) return 3;
        if (w.startsWith("viert") || w.equals("4.")) return 4;
        if (w.startsWith("letzt")) return -1;
        return 0;
    }

    @Override
    protected double valueForAmount(String word) {
        String w = word.trim().toLowerCase(Locale.GERMAN).replaceAll("\\s+", " ");
        // Checked first so that "eine halbe" gives 0.5 rather than 1 from the "ein" prefix below.
        if (w.contains("halbe")) return 0.5;
        // Must come before the "ein" prefix check, otherwise "eineinhalb" would give 1.
        if (w.equals("anderthalb") || w.equals("eineinhalb")) return 1.5;
        if (w.startsWith("ein")) return 1;
        try {
            // A German decimal comma becomes a point, so "1,5" gives 1.5; text that still fails to
            // parse gives -1.
            return Double.parseDouble(w.replace(',', '.'));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    protected int minutesPerUnit(String unit) {
        String u = unit.trim().toLowerCase(Locale.GERMAN);
        // Prefixes cover each spelling the patterns allow: "min" and "minuten" give 1, "std" and
        // "stunden" 60, "tag" and "tagen" 1440, "wochen" 10080, so 2 Stunden is 120 minutes;
        // anything else gives 0.
        if (u.startsWith("min")) return 1;
        if (u.startsWith("st")) return 60;
        if (u.startsWith("tag")) return 1440;
        if (u.startsWith("woche")) return 10080;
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
        // Joins the split forms caught by UNLIKELY and expands a bare "h" after "um", so "um 9 h"
        // becomes "um 9 uhr"; (?iu) mirrors FLAGS.
        return match.replaceAll("(?iu)\\büber\\s+morgen\\b", "übermorgen")
                .replaceAll("(?iu)\\bmor\\s+gen\\b", "morgen")
                .replaceAll("(?iu)\\bum\\s+(\\d{1,2})\\s*h\\b", "um $1 uhr");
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
        // Returned as a string, not a compiled pattern. The longer "in der" and "in dem" branches
        // come before plain "in", and the lookahead requires a non-space character after the
        // preposition, as in "im Café Luna" where group 1 is "im ".
        return "(?<![\\p{L}])(im\\s+|in\\s+der\\s+|in\\s+dem\\s+|bei\\s+|beim\\s+|in\\s+)(?=\\S)";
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
        // Splits list items on commas, "und" or "dann", e.g. "Milch, Brot und Eier" into three
        // items.
        return "(?iu)(?:\\s*,\\s*|\\s+und\\s+|\\s+dann\\s+)";
    }
}
