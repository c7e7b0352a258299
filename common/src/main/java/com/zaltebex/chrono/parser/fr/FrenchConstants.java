/*
 * Lookup tables for French number words and weekday names, filled once in the static block and
 * read through valueForNumber and valueForDayOfWeek. Both lookups trim and lowercase their input
 * with the French locale. They return -1 for null or unknown text.
 */
package com.zaltebex.chrono.parser.fr;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * French number words (for hours: "un" to "vingt-trois") and weekday names.
 */
public final class FrenchConstants {

    private static final Map<String, Integer> NUMBERS = new HashMap<>();
    private static final Map<String, Integer> DAYS_OF_WEEK = new HashMap<>();

    static {
        // Each word's array index is its value, from "zéro" at 0 to "vingt-quatre" at 24.
        String[] words = {"zéro", "un", "deux", "trois", "quatre", "cinq", "six", "sept", "huit", "neuf", "dix",
                "onze", "douze", "treize", "quatorze", "quinze", "seize", "dix-sept", "dix-huit", "dix-neuf", "vingt",
                "vingt-et-un", "vingt-deux", "vingt-trois", "vingt-quatre"};
        for (int i = 0; i < words.length; i++) {
            NUMBERS.put(words[i], i);
        }
        // Unaccented, feminine and space-separated forms map to the same values as the hyphenated
        // spellings in the array.
        NUMBERS.put("zero", 0);
        NUMBERS.put("une", 1);
        NUMBERS.put("vingt et un", 21);
        NUMBERS.put("vingt et une", 21);
        NUMBERS.put("vingt-et-une", 21);
        // Spellings the time pattern accepts for 17 and 19.
        NUMBERS.put("sept dix", 17);
        NUMBERS.put("neuf dix", 19);
        NUMBERS.put("dix sept", 17);
        NUMBERS.put("dix huit", 18);
        NUMBERS.put("dix neuf", 19);
        NUMBERS.put("vingt deux", 22);
        NUMBERS.put("vingt trois", 23);
        NUMBERS.put("trente", 30);

        putDay("dimanche", Calendar.SUNDAY);
        putDay("lundi", Calendar.MONDAY);
        putDay("mardi", Calendar.TUESDAY);
        putDay("mercredi", Calendar.WEDNESDAY);
        putDay("jeudi", Calendar.THURSDAY);
        putDay("vendredi", Calendar.FRIDAY);
        putDay("samedi", Calendar.SATURDAY);
    }

    /**
     * Each weekday is stored four ways: full, plural, first three letters, and those letters with
     * a dot, e.g. "mercredi", "mercredis", "mer", "mer.". The seven three-letter prefixes all
     * differ, so no entry overwrites another.
     */
    private static void putDay(String name, int day) {
        DAYS_OF_WEEK.put(name, day);
        DAYS_OF_WEEK.put(name + "s", day);
        DAYS_OF_WEEK.put(name.substring(0, 3), day);
        DAYS_OF_WEEK.put(name.substring(0, 3) + ".", day);
    }

    private FrenchConstants() {
    }

    /**
     * The value of a number word, or -1.
     */
    public static int valueForNumber(String word) {
        if (word == null) {
            return -1;
        }
        // Keys are all lowercase, so " Vingt-Trois " gives 23 after trimming and lowercasing.
        Integer value = NUMBERS.get(word.trim().toLowerCase(Locale.FRENCH));
        return value != null ? value : -1;
    }

    /**
     * Calendar.SUNDAY..SATURDAY for a weekday name (also plural or abbreviated), or -1.
     */
    public static int valueForDayOfWeek(String name) {
        if (name == null) {
            return -1;
        }
        // "Samedis" or "LUN." match, giving Calendar.SATURDAY and Calendar.MONDAY; extra spaces
        // inside a name give -1.
        Integer value = DAYS_OF_WEEK.get(name.trim().toLowerCase(Locale.FRENCH));
        return value != null ? value : -1;
    }
}
