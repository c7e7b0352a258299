package com.zaltebex.chrono.parser.jp;

import java.util.Calendar;

/**
 * Japanese numerals (kanji, e.g. 三, 十五, 二十一, 百) and weekday characters.
 */
public final class JapaneseConstants {

    private static final String DIGITS = "〇一二三四五六七八九";

    private JapaneseConstants() {
    }

    /**
     * The value of a kanji numeral up to 9999 (十 = 10, 二十三 = 23, 百五 = 105), or -1 when the text
     * is not one. Full-width digits (１２) are read too.
     */
    public static int valueForNumber(String text) {
        if (text == null || text.isEmpty()) {
            return -1;
        }
        String s = text.trim();
        boolean fullWidth = true;
        for (char c : s.toCharArray()) {
            if (c < '０' || c > '９') {
                fullWidth = false;
                break;
            }
        }
        if (fullWidth && !s.isEmpty()) {
            int v = 0;
            for (char c : s.toCharArray()) {
                v = v * 10 + (c - '０');
            }
            return v;
        }
        int total = 0;
        int current = -1;
        for (char c : s.toCharArray()) {
            int digit = DIGITS.indexOf(c);
            if (c == '零') {
                digit = 0;
            }
            if (digit >= 0) {
                current = (current < 0 ? 0 : current * 10) + digit;
                continue;
            }
            int unit;
            switch (c) {
                case '十':
                    unit = 10;
                    break;
                case '百':
                    unit = 100;
                    break;
                case '千':
                    unit = 1000;
                    break;
                default:
                    return -1;
            }
            total += (current < 0 ? 1 : current) * unit;
            current = -1;
        }
        if (current >= 0) {
            total += current;
        }
        return total;
    }

    /**
     * Calendar.SUNDAY..SATURDAY for 日 月 火 水 木 金 土 (the first character of 月曜日 etc.), or -1.
     */
    public static int valueForDayOfWeek(String text) {
        if (text == null || text.isEmpty()) {
            return -1;
        }
        switch (text.charAt(0)) {
            case '日':
                return Calendar.SUNDAY;
            case '月':
                return Calendar.MONDAY;
            case '火':
                return Calendar.TUESDAY;
            case '水':
                return Calendar.WEDNESDAY;
            case '木':
                return Calendar.THURSDAY;
            case '金':
                return Calendar.FRIDAY;
            case '土':
                return Calendar.SATURDAY;
            default:
                return -1;
        }
    }
}
