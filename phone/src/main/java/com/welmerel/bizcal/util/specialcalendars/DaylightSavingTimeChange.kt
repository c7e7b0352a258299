/*
 * Holds one zone offset transition as its instant, wall times and offsets, and derives the
 * direction, the size in seconds and a Julian day number from them. Equality and hashing use only
 * the zone and the instant.
 */
package com.welmerel.bizcal.util.specialcalendars

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset

class DaylightSavingTimeChange(
    private val zoneId: ZoneId,
    val instant: Instant,
    val dateTimeBefore: LocalDateTime,
    val dateTimeAfter: LocalDateTime,
    val offsetBefore: ZoneOffset,
    val offsetAfter: ZoneOffset,
) {

    val isForward: Boolean
        get() = offsetAfter.totalSeconds > offsetBefore.totalSeconds

    val offsetChangeSeconds: Int
        get() = offsetAfter.totalSeconds - offsetBefore.totalSeconds

    val date: LocalDate
        get() = dateTimeBefore.toLocalDate()

    /**
     * Adds the Julian day number of epoch day zero, so epoch day 1 maps to 2440589; the date comes
     * from the wall time before the change.
     */
    val julianDay: Int
        get() = date.toEpochDay().toInt() + 2440588

    override fun equals(other: Any?): Boolean {
        return other is DaylightSavingTimeChange &&
            zoneId == other.zoneId &&
            instant == other.instant
    }

    override fun hashCode(): Int {
        var result = zoneId.hashCode()
        result = 31 * result + instant.hashCode()
        return result
    }

    override fun toString(): String {
        return "DaylightSavingTimeChange{" +
            "zoneId=" + zoneId +
            ", date=" + date +
            ", time=" + dateTimeBefore.toLocalTime() + " -> " + dateTimeAfter.toLocalTime() +
            ", offset=" + offsetBefore + " -> " + offsetAfter +
            '}'
    }
}
