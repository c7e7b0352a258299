package com.welmerel.bizcal.util.specialcalendars;

/**
 * Callers can use NONE to mean no phase event occurs.
 */
public enum MoonPhase {
    /** Non-event (placeholder for "invalid"). */
    NONE,

    /** New moon (start) event. */
    NEW_MOON,

    /** First quarter-moon event. */
    FIRST_QUARTER,

    /** Full moon event. */
    FULL_MOON,

    /** Third quarter-moon event. */
    LAST_QUARTER,
}
