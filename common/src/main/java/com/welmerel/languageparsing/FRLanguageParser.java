/*
 * Supplies the French words and regular expressions that the shared rule-based parser runs.
 * Weekday and ordinal alternations are built as strings and spliced into the repetition patterns,
 * and each pattern is compiled once with case-insensitive, Unicode-aware matching. The value and
 * minutesPerUnit methods turn the text captured by the named groups (day, nth, interval, amount,
 * unit) into the numbers the base class puts into recurrence rules, end times and reminders. The
 * getters only hand out the static tables and patterns.
 */
package com.welmerel.languageparsing;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * French rules for LanguageParser: "déjeuner avec Anna demain à 12h chez Café Luna, rappel 30
 * minutes avant", "tous les lundis", "le premier vendredi de chaque mois".
 */
public class FRLanguageParser extends RuleBasedLanguageParser {

    /**
     * Non-capturing, so splicing it into WEEKLY, MONTHLY_BY_WEEK and KEYWORDS adds no unnamed
     * group. A plural "s" sits outside it: in "lundis" the day group still captures "lundi".
     */
    private static final String WEEKDAY = "(?:lundi|mardi|mercredi|jeudi|vendredi|samedi|dimanche)";
    /**
     * Both accented and unaccented spellings are listed; valueForWeekOfMonth maps them by prefix,
     * so "deuxieme" and "deuxième" both give 2 through "deux".
     */
    private static final String NTH = "(?:premier|1er|deuxième|deuxieme|second|troisième|troisieme|quatrième|quatrieme|dernier)";
    /**
     * CASE_INSENSITIVE alone folds only ASCII letters; UNICODE_CASE also lets "JOURNÉE" match
     * "journée" and "Dès" match "dès".
     */
    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;

    /**
     * These words are quoted literally into the components expression, which wants no letter or
     * digit on either side, so "lieu" is not found inside "milieu".
     */
    private static final String[] LOCATION_IDENTIFIER = {"lieu", "adresse", "endroit"};
    private static final String[] DESCRIPTION_IDENTIFIER = {"description", "notes", "note", "détails"};
    private static final String[] TITLE_IDENTIFIER = {"titre", "intitulé"};
    /**
     * The base class sorts all identifiers longest first, so "rappelle-moi" is tried before
     * "rappel".
     */
    private static final String[] REMINDER_IDENTIFIER = {"rappel", "rappelle-moi", "rappelle moi", "alarme", "notification"};
    /**
     * Only joins the components expression when subtasks are allowed.
     */
    private static final String[] SUBTASKS_IDENTIFIER = {"sous-tâches", "sous-tâche", "liste de courses"};
    // "un" is left out (index 0 never matches): replacing it would turn "un rendez-vous" into "1 rendez-vous".
    private static final String[] NUMBERS_AS_TEXT = {"(?!)", "deux", "trois", "quatre", "cinq", "six", "sept", "huit",
            "neuf", "dix", "onze", "douze"};
    /**
     * These are regex fragments, not plain words. "\d{1,2}\s*h" accepts both "12h" and "12 h".
     */
    private static final String[] KEYWORDS = {"\\baujourd'hui\\b", "\\bdemain\\b", "\\b" + WEEKDAY + "\\b",
            "\\b(?:janvier|février|mars|avril|mai|juin|juillet|août|septembre|octobre|novembre|décembre)\\b",
            "\\b\\d{1,2}\\s*h\\b", "\\bheures?\\b", "\\bchaque\\b", "\\bprochaine?\\b"};

    private static final Pattern FILTER_OUT_SINGLE_WORDS = Pattern.compile("(?:à|a|au|aux|le|la|les|l'|de|du|des|un|une|et|avec|pour|en|dans|sur|chez)", FLAGS);
    /**
     * Each phrase has an accented and an unaccented spelling, so "journee entiere" counts as
     * all-day too.
     */
    private static final Pattern ALL_DAY = Pattern.compile("(toute\\s+la\\s+journée|toute\\s+la\\s+journee|journée\\s+entière|journee\\s+entiere)", FLAGS);
    /**
     * Anchored at the start; group 1 runs through the optional article and the following
     * whitespace. For "j'ai un rendez-vous demain", removeIntroductoryExpression cuts "j'ai un "
     * and leaves "rendez-vous demain".
     */
    private static final Pattern INTRODUCTORY = Pattern.compile("^\\s*((?:j'ai|je\\s+dois|je\\s+veux|il\\s+y\\s+a|nous\\s+avons|on\\s+a|n'oublie\\s+pas(?:\\s+de)?)(?:\\s+(?:un|une|le|la|les|l'))?\\s+)", FLAGS);
    /**
     * Group 1 can stack command, article, "nouveau", event noun and "intitulé". "crée un
     * rendez-vous intitulé Dentiste demain" leaves "Dentiste demain". "rappelle-moi de" is listed
     * before "rappelle-moi" so the "de" is taken with it.
     */
    private static final Pattern LEADING_COMMAND = Pattern.compile("^\\s*((?:s'il\\s+te\\s+pla[iî]t\\s+)?(?:crée|créer|cree|creer|ajoute|ajouter|planifie|note|nouvel|nouveau|nouvelle|rappelle[\\s-]moi\\s+de|rappelle[\\s-]moi)(?:\\s+(?:un|une|le|la))?(?:\\s+(?:nouvel|nouveau|nouvelle))?(?:\\s+(?:événement|evenement|rendez-vous|tâche|tache|rappel|entrée))?(?:\\s+(?:appelé|appelée|intitulé|intitulée|nommé|nommée))?\\s+)", FLAGS);
    /**
     * Finds "demain" and "aujourd'hui" split into separate words. Letter lookarounds replace \b so
     * that accented letters also count as word letters.
     */
    private static final Pattern UNLIKELY = Pattern.compile("(?<![\\p{L}])(?:de\\s+main|au\\s+jour\\s+d'hui)(?![\\p{L}])", FLAGS);

    /**
     * Five alternatives fill different day groups. "tous les 2 semaines le mardi" gives interval
     * "2" and day "mardi"; "chaque lundi" fills day4. "hebdomadaire" fills none, and weekly() then
     * falls back to a default weekday.
     */
    private static final Pattern WEEKLY = Pattern.compile("(?<all>(?:tous|toutes)\\s+les\\s+(?:(?<interval>\\d+)\\s+)?(?:semaines(?:\\s+le)?(?:\\s+(?<day>" + WEEKDAY + ")s?)?|(?<day2>" + WEEKDAY + ")s)"
            + "|chaque\\s+(?:semaine(?:\\s+le)?(?:\\s+(?<day3>" + WEEKDAY + "))?|(?<day4>" + WEEKDAY + "))|hebdomadaire(?:ment)?"
            + "|le\\s+(?<day5>" + WEEKDAY + ")\\s+de\\s+chaque\\s+semaine)(?![\\p{L}])", FLAGS);
    /**
     * "tous les mois le 15" gives day "15" and "le 1er du mois" gives day2 "1er", which
     * monthlyByDay reduces to 1. Plain "chaque mois" has no day, so the day comes from the begin
     * time.
     */
    private static final Pattern MONTHLY_BY_DAY = Pattern.compile("(?<all>(?:tous\\s+les\\s+(?:(?<interval>\\d+)\\s+)?mois|chaque\\s+mois|mensuel(?:lement)?)(?:\\s+le\\s+(?<day>\\d{1,2}|1er))?"
            + "|le\\s+(?<day2>\\d{1,2}|1er)\\s+(?:de\\s+chaque|du)\\s+mois)(?![\\p{L}])", FLAGS);
    /**
     * "le premier vendredi de chaque mois" gives nth "premier" (1) and day "vendredi". This runs
     * before MONTHLY_LAST, so "le dernier vendredi du mois" lands here with week -1. "le dernier
     * jour du mois" fails here because "jour" is no weekday.
     */
    private static final Pattern MONTHLY_BY_WEEK = Pattern.compile("(?<all>(?:le\\s+|chaque\\s+|tous\\s+les\\s+)?(?<nth>" + NTH + ")\\s+(?<day>" + WEEKDAY + ")\\s+(?:de\\s+chaque|du|de\\s+tous\\s+les)\\s+mois)(?![\\p{L}])", FLAGS);
    private static final Pattern MONTHLY_LAST = Pattern.compile("(?<all>(?:le\\s+)?dernier\\s+jour\\s+(?:de\\s+chaque|du)\\s+mois)(?![\\p{L}])", FLAGS);
    /**
     * "tous les 3 jours" gives interval "3". The trailing lookahead makes the phrase end at a word
     * end.
     */
    private static final Pattern DAILY = Pattern.compile("(?<all>tous\\s+les\\s+(?:(?<interval>\\d+)\\s+)?jours|chaque\\s+jour|quotidien(?:nement)?)(?![\\p{L}])", FLAGS);
    private static final Pattern YEARLY = Pattern.compile("(?<all>tous\\s+les\\s+(?:(?<interval>\\d+)\\s+)?ans|chaque\\s+année|chaque\\s+annee|annuel(?:lement)?)(?![\\p{L}])", FLAGS);
    // Also the opening of a repetition phrase ("tous les", "chaque") that is left over when Chrono's weekday match took
    // the article with the day ("les lundis").
    private static final Pattern REPETITION_START = Pattern.compile(".*(?<![\\p{L}])(à\\s+partir\\s+du|à\\s+partir\\s+de|a\\s+partir\\s+du|a\\s+partir\\s+de|dès|commençant|début|tous\\s+les|toutes\\s+les|tous|toutes|chaque)$", FLAGS);
    /**
     * "pendant 1 heure et 30 minutes" gives amount 1, unit "heure" and extra 30, which
     * parseDurationTerm turns into 90 minutes. In "pour une demi-heure", "une" alone fails at
     * "demi", so matching backtracks to "une demi"; the hyphen is eaten by [\s-]* and the result
     * is 0.5 × 60 = 30.
     */
    private static final Pattern DURATION = Pattern.compile("(?<all>(?:pendant|durée(?:\\s+de)?|duree(?:\\s+de)?|pour)\\s+(?<amount>\\d+(?:[.,]\\d+)?|une?|une\\s+demi)"
            + "[\\s-]*(?<unit>minutes?|min|heures?|jours?|semaines?)(?:\\s+(?:et\\s+)?(?<extra>\\d+)\\s*minutes?)?)(?![\\p{L}])", FLAGS);
    /**
     * "30 minutes avant" gives 30 minutes. The optional "avant" or "à l'avance" lands in the whole
     * match, so it is highlighted too.
     */
    private static final Pattern REMINDER = Pattern.compile("(?<amount>\\d+(?:[.,]\\d+)?|une?|une\\s+demi)[\\s-]*(?<unit>minutes?|min|heures?|jours?|semaines?)(?:\\s+(?:avant|plus\\s+tôt|à\\s+l'avance))?", FLAGS);
    /**
     * Its single group is what gets highlighted; any hit means a reminder of 0 minutes.
     */
    private static final Pattern REMINDER_ON_TIME = Pattern.compile("(à\\s+l'heure|au\\s+début|au\\s+commencement|au\\s+démarrage)", FLAGS);

    public FRLanguageParser() {
        super();
    }

    public FRLanguageParser(ArrayList<String> possibleMatches, boolean titleExisting, boolean isEventToday,
                            boolean subtasksAllowed, int weekDayStart, int dayOfMonthBefore, int weekDayBefore,
                            long timeInMillisBefore, boolean testRunning) {
        super(possibleMatches, titleExisting, isEventToday, subtasksAllowed, weekDayStart, dayOfMonthBefore,
                weekDayBefore, timeInMillisBefore, testRunning);
    }

    @Override
    protected Locale getLocale() {
        // Also the locale that mark() uses to lower-case input and search text.
        return Locale.FRENCH;
    }

    @Override
    protected int valueForWeekday(String word) {
        String w = word.trim().toLowerCase(Locale.FRENCH);
        // The list starts at Sunday so that index + Calendar.SUNDAY gives Calendar's constants:
        // "mardi" is index 2, giving 3 (TUESDAY). startsWith also accepts plurals such as
        // "lundis".
        String[] days = {"dimanche", "lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi"};
        for (int i = 0; i < days.length; i++) {
            if (w.startsWith(days[i])) {
                return java.util.Calendar.SUNDAY + i;
            }
        }
        return -1;
    }

    @Override
    protected int valueForInterval(String word) {
        // Keeps the digits only: "2" gives 2, text without digits gives 1, and "0" is raised to 1
        // by Math.max.
        String digits = word.replaceAll("\\D", "");
        return digits.isEmpty() ? 1 : Math.max(1, Integer.parseInt(digits));
    }

    @Override
    protected int valueForWeekOfMonth(String word) {
        String w = word.trim().toLowerCase(Locale.FRENCH);
        // These are prefix tests, so "troisième" and "troisieme" both reach 3. An unknown word
        // gives 0, which monthlyByWeek rejects.
        if (w.startsWith("premier") || w.equals("1er")) return 1;
        if (w.startsWith("deux") || w.equals("second")) return 2;
        if (w.startsWith("trois")) return 3;
        if (w.startsWith("quatr")) return 4;
        if (w.startsWith("dernier")) return -1;
        return 0;
    }

    @Override
    protected double valueForAmount(String word) {
        // Whitespace runs are collapsed before testing, so "une  demi" still contains "demi"
        // (0.5). The comma becomes a dot, so "1,5" parses as 1.5. Unparseable text gives -1, which
        // callers reject as at most 0.
        String w = word.trim().toLowerCase(Locale.FRENCH).replaceAll("\\s+", " ");
        if (w.contains("demi")) return 0.5;
        if (w.equals("un") || w.equals("une")) return 1;
        try {
            return Double.parseDouble(w.replace(',', '.'));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    protected int minutesPerUnit(String unit) {
        String u = unit.trim().toLowerCase(Locale.FRENCH);
        // Prefix tests cover singular, plural and the short "min". Unknown units give 0, which the
        // duration and reminder code treat as no match.
        if (u.startsWith("min")) return 1;
        if (u.startsWith("heure")) return 60;
        if (u.startsWith("jour")) return 1440;
        if (u.startsWith("semaine")) return 10080;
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
        // Joins a split "de main" into "demain". It also turns the typographic apostrophe into
        // ASCII so that patterns written with ' (j'ai, l'heure, aujourd'hui) still match.
        return match.replaceAll("(?iu)\\bde\\s+main\\b", "demain")
                .replace('’', '\'');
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
        // Returned as a string, not compiled. It needs no letter before the preposition and some
        // non-space after it, so "chez Café Luna" yields the prefix "chez ".
        return "(?<![\\p{L}])(chez\\s+|au\\s+|à\\s+la\\s+|à\\s+l'|dans\\s+le\\s+|dans\\s+la\\s+)(?=\\S)";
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
        // Flags are inline because this is a bare string. "lait, œufs et pain puis sel" splits
        // into four items.
        return "(?iu)(?:\\s*,\\s*|\\s+et\\s+|\\s+puis\\s+)";
    }
}
