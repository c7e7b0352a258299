package com.zaltebex.chrono;

import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

/**
 * The date and time values one expression gave: each component is either known (written in the
 * text, "certain") or implied (filled in from the reference date or a neighbouring expression).
 * Month is 1-based (1 = January), DayOfWeek uses Calendar's numbering, Meridiem is 0 for AM and
 * 1 for PM. date() builds the moment from the values, with 12:00:00 for a missing time.
 */
public class ParsedDateComponent {

    public enum Components {
        Year, Month, DayOfMonth, DayOfWeek, Hour, Minute, Second, Millisecond, Meridiem
    }

    private final Map<Components, Integer> mKnownValues = new EnumMap<>(Components.class);
    private final Map<Components, Integer> mImpliedValues = new EnumMap<>(Components.class);

    public ParsedDateComponent() {
    }

    /**
     * A copy of other (known and implied values).
     */
    public ParsedDateComponent(ParsedDateComponent other) {
        if (other != null) {
            mKnownValues.putAll(other.mKnownValues);
            mImpliedValues.putAll(other.mImpliedValues);
        }
    }

    /**
     * Sets a value as written in the text.
     */
    public void assign(Components component, int value) {
        mKnownValues.put(component, value);
        mImpliedValues.remove(component);
    }

    /**
     * Sets a value that was not written; a known value stays.
     */
    public void imply(Components component, int value) {
        if (!mKnownValues.containsKey(component)) {
            mImpliedValues.put(component, value);
        }
    }

    public boolean isCertain(Components component) {
        return mKnownValues.containsKey(component);
    }

    /**
     * True when the component is known or implied.
     */
    public boolean has(Components component) {
        return mKnownValues.containsKey(component) || mImpliedValues.containsKey(component);
    }

    /**
     * The known value, else the implied one, else 0.
     */
    public int get(Components component) {
        Integer value = mKnownValues.get(component);
        if (value == null) {
            value = mImpliedValues.get(component);
        }
        return value != null ? value : 0;
    }

    /**
     * Drops the value of a component, known or implied.
     */
    public void remove(Components component) {
        mKnownValues.remove(component);
        mImpliedValues.remove(component);
    }

    /**
     * The moment described, in the default time zone. Days past the month's end roll over (the
     * calendar is lenient), so "32 January" is 1 February.
     */
    public Date date() {
        Calendar calendar = Calendar.getInstance();
        calendar.setLenient(true);
        int year = has(Components.Year) ? get(Components.Year) : calendar.get(Calendar.YEAR);
        int month = has(Components.Month) ? get(Components.Month) : calendar.get(Calendar.MONTH) + 1;
        int day = has(Components.DayOfMonth) ? get(Components.DayOfMonth) : calendar.get(Calendar.DAY_OF_MONTH);
        int hour = has(Components.Hour) ? get(Components.Hour) : 12;
        calendar.clear();
        calendar.set(year, month - 1, day, hour, get(Components.Minute), get(Components.Second));
        calendar.set(Calendar.MILLISECOND, get(Components.Millisecond));
        return calendar.getTime();
    }

    @Override
    public String toString() {
        return "ParsedDateComponent{known=" + mKnownValues + ", implied=" + mImpliedValues + "}";
    }
}
