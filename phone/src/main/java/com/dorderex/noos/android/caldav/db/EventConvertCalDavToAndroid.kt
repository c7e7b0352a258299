/*
 * Maps CalDav Event strings back to Android enums, substituting a fixed default for any
 * unrecognised value. It also derives an ISO-8601 duration from a start/end pair and turns
 * negative reminder offsets positive. Matching is case-sensitive throughout.
 */
package com.dorderex.noos.android.caldav.db

import com.dorderex.noos.android.db.AndroidAttendee
import com.dorderex.noos.android.db.AndroidEvent
import com.dorderex.noos.android.db.AndroidReminder
import com.dorderex.noos.caldav.logic.Ical4jConfig
import com.dorderex.noos.caldav.model.Event
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime

/**
 * A missing or unknown availability is treated like OPAQUE and becomes BUSY.
 */
fun Event.toAvailability() = when {
    availability == "OPAQUE" -> AndroidEvent.Availability.BUSY
    availability == "TRANSPARENT" -> AndroidEvent.Availability.FREE
    else -> AndroidEvent.Availability.BUSY
}

/**
 * Unknown or null visibility falls to DEFAULT rather than PUBLIC.
 */
fun Event.toAccessLevel() = when (visibility) {
    "PUBLIC" -> AndroidEvent.AccessLevel.PUBLIC
    "CONFIDENTIAL" -> AndroidEvent.AccessLevel.CONFIDENTIAL
    "PRIVATE" -> AndroidEvent.AccessLevel.PRIVATE
    else -> AndroidEvent.AccessLevel.DEFAULT
}

/**
 * Missing or unrecognised statuses count as CONFIRMED.
 */
fun Event.toStatus() = when (status) {
    "CANCELLED" -> AndroidEvent.Status.CANCELLED
    "TENTATIVE" -> AndroidEvent.Status.TENTATIVE
    "CONFIRMED" -> AndroidEvent.Status.CONFIRMED
    else -> AndroidEvent.Status.CONFIRMED
}


/**
 * Any action other than DISPLAY becomes EMAIL.
 */
fun String.toReminderMethod(): AndroidReminder.ReminderMethod = when {
    this == "DISPLAY" -> AndroidReminder.ReminderMethod.ALERT
    else -> AndroidReminder.ReminderMethod.EMAIL
}

/**
 * NEEDS-ACTION and any unmatched value become INVITED.
 */
fun String.toAttendeeStatus(): AndroidAttendee.AttendeeStatus = when {
    this == "ACCEPTED" -> AndroidAttendee.AttendeeStatus.ACCEPTED
    this == "NEEDS-ACTION" -> AndroidAttendee.AttendeeStatus.INVITED
    this == "DECLINED" -> AndroidAttendee.AttendeeStatus.DECLINED
    this == "TENTATIVE" -> AndroidAttendee.AttendeeStatus.TENTATIVE
    this == "DELEGATED " -> AndroidAttendee.AttendeeStatus.INVITED
    else -> AndroidAttendee.AttendeeStatus.INVITED
}

fun String.toAttendeeRelationship(): AndroidAttendee.Relationship = when {
    this == "Attendee" -> AndroidAttendee.Relationship.ATTENDEE
    this == "Organizer" -> AndroidAttendee.Relationship.ORGANIZER
    else -> AndroidAttendee.Relationship.ATTENDEE
}

/**
 * Unknown roles default to REQUIRED, the same result as REQ-PARTICIPANT.
 */
fun String.toAttendeeType(): AndroidAttendee.AttendeeType = when {
    this == "REQ-PARTICIPANT" -> AndroidAttendee.AttendeeType.REQUIRED
    this == "NON-PARTICIPANT" -> AndroidAttendee.AttendeeType.NONE
    this == "OPT-PARTICIPANT" -> AndroidAttendee.AttendeeType.OPTIONAL
    else -> AndroidAttendee.AttendeeType.REQUIRED
}

/**
 * Yields an ISO-8601 duration string, or null when either value fails to parse; the exception is
 * printed, not rethrown.
 */
fun dtstartDtendToDuration(dtstart: String, dtend: String): String? {
    return try {
        var isAllDay = false
        // Treated as all-day only when neither value contains "T". A date-only value paired with a
        // date-time value takes the date-time path, fails to parse, and returns null.
        if (!dtstart.contains("T") && !dtend.contains("T")) {
            isAllDay = true
        }
        // Keeps only the text after the last colon, which drops any parameter prefix such as a
        // TZID. Both ends are then read as zone-less local times.
        val cleanStartTime = dtstart.substringAfterLast(':')
        val cleanEndTime = dtend.substringAfterLast(':')
        val formatter = if (isAllDay) Ical4jConfig.dateOnlyFormatter else Ical4jConfig.dateTimeFormatter

        val startDateTime =
            if (isAllDay) {
                LocalDate.parse(
                    cleanStartTime,
                    formatter
                ).atStartOfDay()
            } else {
                LocalDateTime.parse(
                    cleanStartTime.removeSuffix("Z"),
                    formatter
                )
            }

        val endDateTime =
            if (isAllDay) {
                LocalDate.parse(cleanEndTime, formatter)
                    .atStartOfDay()
            } else {
                LocalDateTime.parse(
                    cleanEndTime.removeSuffix("Z"),
                    formatter
                )
            }

        // Two all-day dates one day apart give PT24H, and 10:00 to 11:30 gives PT1H30M. An end
        // before the start gives a negative duration.
        Duration.between(startDateTime, endDateTime).toString()
    } catch (e: Exception) {
        println("exception calculating duration: ${e.message}")
        null
    }
}

/**
 * changes min reminders to positive so it is being saved to android db properly
 */
fun Int.toReminderMinutes(): Int {
    // Flips only the sign: -15 becomes 15, while 0 and positive values are unchanged.
    return if(this < 0) {
        this * -1
    } else {
        this
    }
}

// Predefined list of hex colors

val categoryColorList = listOf(
    "#FF5733", // Coral Red
    "#6A5ACD", // SlateBlue
    "#90EE90", // LightGreen
    "#FFA500", // Orange
    "#D8BFD8", // Thistle (Light Purple)
    "#DC143C", // Crimson (Dark Red)
    "#9370DB", // MediumPurple
    "#008000", // Green
    "#F4A460", // Sandy Brown
    "#DDA0DD", // Plum (Light Purple)
    "#FA8072", // Salmon (Light Red-Orange)
    "#4682B4", // SteelBlue
    "#8FBC8F", // DarkSeaGreen (Greenish-Gray)
    "#D2B48C", // Tan (Light Brown)
    "#BA55D3", // MediumOrchid (Purple-Pink)
    "#E9967A", // DarkSalmon (Pastel Red)
    "#1E90FF", // DodgerBlue
    "#32CD32", // LimeGreen (Lighter Green)
    "#DEB887", // BurlyWood (Light Brown-Orange)
    "#8A2BE2", // BlueViolet (Purple)
    "#CD5C5C", // IndianRed (Soft Red)
    "#4169E1", // RoyalBlue
    "#006400", // DarkGreen
    "#FF4500", // OrangeRed (Bright Red-Orange)
    "#800080"  // Purple
)
