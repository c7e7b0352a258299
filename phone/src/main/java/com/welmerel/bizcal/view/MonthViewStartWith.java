package com.welmerel.bizcal.view;

/**
 * Which row the month view starts with (preference "month_view_start_with", see
 * Settings.Month.getMonthViewStartWith): the first week of the month (0), the current week (1)
 * or the week before it (2). The app widget reads the same numbers.
 */
public enum MonthViewStartWith {
    CURRENT_MONTH(0),
    CURRENT_WEEK(1),
    LAST_WEEK(2);

    private final int mPrefValue;

    MonthViewStartWith(int prefValue) {
        mPrefValue = prefValue;
    }

    public int getPrefValue() {
        return mPrefValue;
    }

    /**
     * The value for a stored preference number; unknown numbers give CURRENT_MONTH.
     */
    public static MonthViewStartWith fromPref(int prefValue) {
        for (MonthViewStartWith value : values()) {
            if (value.mPrefValue == prefValue) {
                return value;
            }
        }
        return CURRENT_MONTH;
    }
}
