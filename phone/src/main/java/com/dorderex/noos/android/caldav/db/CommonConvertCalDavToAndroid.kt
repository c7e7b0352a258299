package com.dorderex.noos.android.caldav.db

import com.dorderex.noos.caldav.logic.Ical4jConfig
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeParseException
import java.util.TimeZone

/**
 * converts a caldav timezone to an android timezone
 */
fun String?.toAndroidTimeZone(): String {
    // Null, empty or TZID-less input falls back to the device's default zone.
    if (this.isNullOrEmpty()) return TimeZone.getDefault().id // default if null
    // The input may span several lines; only the first TZID line counts.
    return this.lines() // split the lines of the string
        .firstOrNull { it.trim().startsWith("TZID:") } // find the first line that starts with "TZID:"
        ?.substringAfter("TZID:") // get the value after "TZID:"
        ?.trim() ?: TimeZone.getDefault().id // trim whitespace and return, or default to system ID
}

/**
 * transforms a datetime string with a timezone to milliseconds
 */
fun String.toMillis(timeZone: String): Long {
    // The format is picked by shape: a trailing Z is UTC, 15 characters (e.g. 20240101T090000) is
    // local time in timeZone, 16 characters goes through the offset formatter, and anything else
    // is a date at midnight in timeZone.
    return try {
        when {
            endsWith("Z") -> {
                // Parse 'Z' times as UTC and convert to the event's timezone
                val utcTime = LocalDateTime.parse(dropLast(1), Ical4jConfig.dateTimeFormatter)
                    .atZone(ZoneId.of("UTC"))
                    .withZoneSameInstant(ZoneId.of(timeZone))
                utcTime.toInstant().toEpochMilli()
            }

            length == 15 -> {
                // Parse times without 'Z' as timezone-specific
                val localDateTime = LocalDateTime.parse(this, Ical4jConfig.dateTimeFormatter)
                localDateTime.atZone(ZoneId.of(timeZone)).toInstant().toEpochMilli()
            }
            length == 16 -> {
                // Parse times without 'Z' but with a timezone
                val zonedDateTime = OffsetDateTime.parse(this, Ical4jConfig.dateTimeWithZoneFormatter)
                zonedDateTime.atZoneSameInstant(ZoneId.of(timeZone)).toInstant().toEpochMilli()
            }
            else -> {
                // Assume date-only format
                val localDate = LocalDate.parse(this, Ical4jConfig.dateOnlyFormatter)
                localDate.atStartOfDay(ZoneId.of(timeZone)).toInstant().toEpochMilli()
            }
        }
    } catch (e: DateTimeParseException) {
        // Only parse failures are rewrapped; an unknown zone id from ZoneId.of is a different
        // exception and passes through.
        throw IllegalArgumentException("Unsupported due date format: $this", e)
    }
}
