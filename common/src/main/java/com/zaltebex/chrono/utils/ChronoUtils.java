package com.zaltebex.chrono.utils;

import java.util.Calendar;

/**
 * Small date helpers shared by the parsers.
 */
public final class ChronoUtils {

    private ChronoUtils() {
    }

    /**
     * The position of a weekday (Calendar.SUNDAY..SATURDAY) in a week that starts on
     * weekStartDay: 0 for the first day of the week up to 6 for the last.
     */
    public static int getDayNumber(int calendarWeekday, int weekStartDay) {
        if (weekStartDay < Calendar.SUNDAY || weekStartDay > Calendar.SATURDAY) {
            weekStartDay = Calendar.MONDAY;
        }
        return ((calendarWeekday - weekStartDay) % 7 + 7) % 7;
    }
}
