/*
 * Converts a Google task's status and due string into the integer status and epoch-millisecond due
 * time used on the Android side. A missing due time becomes Long.MAX_VALUE; an all-day due time is
 * parsed as is; a timed one uses the UTC date plus a minute-of-day adjusted to the given zone.
 */
package com.dorderex.noos.android.google.db

import com.dorderex.noos.google.model.Task
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

internal val Task.timeZone: String
    // forced UTC timezone
    get() = "UTC"

internal fun Task.toAndroidStatus(): Int {
    val google = this

    // Any other status, including null, maps to 0.
    return if (google.status == "completed") 1 else 0
}

internal fun Task.toAndroidDue(
    allDay: Boolean?,
    dueMinute: Int?,
    timeZone: String
): Long {
    val google = this
    return if (google.due == null ) {
        Long.MAX_VALUE
    } else if (allDay == true) {
        google.due!!.let { allDayRfc3339ToMillis(it) }
    } else {
        // When allDay is false or null, dueMinute must be non-null or this throws
        // NullPointerException.
        rfc3339ToMillis(google.due!!, dueMinute!!, timeZone)
    }
}

internal fun allDayRfc3339ToMillis(rfc3339String: String): Long {
    val zonedDateTime = ZonedDateTime.parse(rfc3339String, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
    return zonedDateTime.toInstant().toEpochMilli()
}

internal fun rfc3339ToMillis(due: String, dueMinute: Int, timeZone: String): Long {
    val dueInstant = ZonedDateTime.ofInstant(
        Instant.ofEpochMilli(allDayRfc3339ToMillis(due)),
        ZoneId.of("UTC")
    )

    // convert from the tasks timeZoneId to the calendar timeZoneId
    val dueOffset =
        ZoneId.of(timeZone).rules.getOffset(dueInstant.toInstant()).totalSeconds / 60 -
                ZoneId.systemDefault().rules.getOffset(dueInstant.toInstant()).totalSeconds / 60
    // wrap the shifted minute back into a single day
    var normalizedDueMinute = dueMinute + dueOffset
    // A single wrap keeps the minute in 0..1439, e.g. 30 + (-120) = -90 becomes 1350.
    if (normalizedDueMinute < 0) normalizedDueMinute += 1440
    else if (normalizedDueMinute >= 1440) normalizedDueMinute -= 1440

    // The minute counts from midnight of the UTC date, taken in the target zone.
    return dueInstant.toLocalDate().atStartOfDay(ZoneId.of(timeZone)).plusMinutes(
        normalizedDueMinute.toLong()
    )
        .toInstant().toEpochMilli()
}
