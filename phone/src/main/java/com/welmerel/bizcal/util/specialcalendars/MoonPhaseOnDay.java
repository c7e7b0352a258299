package com.welmerel.bizcal.util.specialcalendars;

/**
 * A moon phase on a particular calendar day.
 */
final class MoonPhaseOnDay {
    /** A date with a moon phase (e.g., New Moon). */
    final MoonPhase phase;

    /** The instant (UTC millis) when the moon phase event occurs. */
    final long instantUtcMillis;

    /** Create a new moon phase on a particular day. */
    MoonPhaseOnDay(MoonPhase phase, long instantUtcMillis) {
        // Both values are stored as given, including a NONE phase, without any validation.
        this.phase = phase;
        this.instantUtcMillis = instantUtcMillis;
    }
}
