package com.zaltebex.chrono.parser.de;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * German number words, ordinal words for the days of a month and month names.
 * ORDINAL_WORDS_1/_2/_3 hold the ordinals for days 1 to 31 (index 0 is day 1) in the endings -e,
 * -en and -er; ORDINAL_WORDS_PATTERN matches any of them and has no capturing group.
 */
public final class GermanConstants {

    private static final String[] ORDINAL_STEMS = {"erst", "zweit", "dritt", "viert", "fünft", "sechst", "siebt",
            "acht", "neunt", "zehnt", "elft", "zwölft", "dreizehnt", "vierzehnt", "fünfzehnt", "sechzehnt",
            "siebzehnt", "achtzehnt", "neunzehnt", "zwanzigst", "einundzwanzigst", "zweiundzwanzigst",
            "dreiundzwanzigst", "vierundzwanzigst", "fünfundzwanzigst", "sechsundzwanzigst", "siebenundzwanzigst",
            "achtundzwanzigst", "neunundzwanzigst", "dreißigst", "einunddreißigst"};

    public static final String[] ORDINAL_WORDS_1 = withEnding("e");
    public static final String[] ORDINAL_WORDS_2 = withEnding("en");
    public static final String[] ORDINAL_WORDS_3 = withEnding("er");

    /**
     * Matches an ordinal word of a day (e.g. "dritten", "einundzwanzigster"). Longer stems come
     * first so that "einundzwanzigste" is not read as "zwanzigste".
     */
    public static final String ORDINAL_WORDS_PATTERN = buildOrdinalPattern();

    private static final Map<String, Integer> NUMBERS = new HashMap<>();

    static {
        String[] words = {"null", "eins", "zwei", "drei", "vier", "fünf", "sechs", "sieben", "acht", "neun", "zehn",
                "elf", "zwölf", "dreizehn", "vierzehn", "fünfzehn", "sechzehn", "siebzehn", "achtzehn", "neunzehn",
                "zwanzig", "einundzwanzig", "zweiundzwanzig", "dreiundzwanzig", "vierundzwanzig"};
        for (int i = 0; i < words.length; i++) {
            NUMBERS.put(words[i], i);
        }
        NUMBERS.put("ein", 1);
        NUMBERS.put("fuenf", 5);
        NUMBERS.put("zwoelf", 12);
        NUMBERS.put("fuenfzehn", 15);
        NUMBERS.put("sechszehn", 16);
        NUMBERS.put("siebenzehn", 17);
        NUMBERS.put("dreißig", 30);
        NUMBERS.put("dreissig", 30);
        NUMBERS.put("vierzig", 40);
        NUMBERS.put("fünfzig", 50);
        NUMBERS.put("fuenfzig", 50);
    }

    private GermanConstants() {
    }

    private static String[] withEnding(String ending) {
        String[] words = new String[ORDINAL_STEMS.length];
        for (int i = 0; i < ORDINAL_STEMS.length; i++) {
            words[i] = ORDINAL_STEMS[i] + ending;
        }
        return words;
    }

    private static String buildOrdinalPattern() {
        String[] stems = ORDINAL_STEMS.clone();
        java.util.Arrays.sort(stems, (a, b) -> b.length() - a.length());
        StringBuilder sb = new StringBuilder("(?:");
        for (int i = 0; i < stems.length; i++) {
            if (i > 0) {
                sb.append('|');
            }
            sb.append(stems[i]).append("e[nr]?");
        }
        return sb.append(')').toString();
    }

    /**
     * The value of a number word ("drei" = 3, "zwölf" = 12), or -1.
     */
    public static int valueForNumber(String word) {
        if (word == null) {
            return -1;
        }
        Integer value = NUMBERS.get(word.trim().toLowerCase(Locale.GERMAN));
        return value != null ? value : -1;
    }

    /**
     * The value of a "...einhalb" word ("anderthalb" and "eineinhalb" = 1.5, "zweieinhalb" = 2.5),
     * or -1.
     */
    public static double valueForHalfNumber(String word) {
        if (word == null) {
            return -1;
        }
        String w = word.trim().toLowerCase(Locale.GERMAN);
        if (w.equals("anderthalb")) {
            return 1.5;
        }
        if (w.endsWith("einhalb")) {
            String number = w.substring(0, w.length() - "einhalb".length());
            int value = number.equals("ein") ? 1 : valueForNumber(number);
            if (value >= 0) {
                return value + 0.5;
            }
        }
        return -1;
    }

    /**
     * The zero-based month (Calendar.JANUARY = 0) of a German month name or abbreviation
     * ("Jänner", "Feb.", "März", "Mrz"), or -1.
     */
    public static int valueForMonth(String name) {
        if (name == null) {
            return -1;
        }
        String n = name.trim().toLowerCase(Locale.GERMAN);
        if (n.endsWith(".")) {
            n = n.substring(0, n.length() - 1);
        }
        if (n.startsWith("jän") || n.startsWith("jan")) return 0;
        if (n.startsWith("feb")) return 1;
        if (n.startsWith("mär") || n.startsWith("mae") || n.equals("mrz")) return 2;
        if (n.startsWith("apr")) return 3;
        if (n.equals("mai")) return 4;
        if (n.startsWith("jun")) return 5;
        if (n.startsWith("jul")) return 6;
        if (n.startsWith("aug")) return 7;
        if (n.startsWith("sep")) return 8;
        if (n.startsWith("okt")) return 9;
        if (n.startsWith("nov")) return 10;
        if (n.startsWith("dez")) return 11;
        return -1;
    }
}
