package com.welmerel.bizcal.data.model;

/**
 * A day with its own background colour (TasksContract.ColorizedDays). A null colour means the day
 * has none (used to undo a colouring of a day that had no colour before).
 */
public class ColorizedDay {

    private final Integer julianDay;
    private final Integer bgColor;

    public ColorizedDay(Integer julianDay, Integer bgColor) {
        this.julianDay = julianDay;
        this.bgColor = bgColor;
    }

    public Integer getJulianDay() {
        return julianDay;
    }

    public Integer getBgColor() {
        return bgColor;
    }
}
