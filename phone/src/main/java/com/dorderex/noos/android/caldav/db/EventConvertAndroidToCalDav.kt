/*
 * Turns Android event rows into CalDav insert and update models, and maps Android enums to
 * iCalendar strings. toInsert and toUpdate share the same field mapping, with the same time,
 * color, exdate, type and enum conversions. toInsert creates fresh identifiers, while toUpdate
 * reuses the server's syncId, uid and etag. Reminders, attendees and categories come in already
 * converted, through toReminder and toAttendee.
 */
package com.dorderex.noos.android.caldav.db

import com.dorderex.noos.android.db.AndroidAttendee
import com.dorderex.noos.android.db.AndroidEvent
import com.dorderex.noos.android.db.AndroidReminder
import com.dorderex.noos.caldav.logic.ColorMapper
import com.dorderex.noos.caldav.logic.Ical4jConfig
import com.dorderex.noos.caldav.model.EventAttendee
import com.dorderex.noos.caldav.model.EventInsert
import com.dorderex.noos.caldav.model.EventUpdate
import com.dorderex.noos.caldav.model.Reminder
import com.dorderex.noos.caldav.model.Type
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID

/**
 * masterTimeZone is used only when formatting originalInstanceTime, which exception instances of a
 * series carry.
 */
fun AndroidEvent.toInsert(
    reminders: List<Reminder>,
    attendees: List<EventAttendee>,
    masterTimeZone: String?,
    categories: List<String>
): EventInsert {
    // One random UUID serves as both the resource id and the iCalendar UID of a new event.
    val uuid = UUID.randomUUID().toString()
    return EventInsert(
        localId = localId,
        id = uuid,
        uid = uuid,
        summary = title.orEmpty(),
        description = description,
        dtstart = dtstart.toICalendarFormat(allDay, timezone),
        dtend = dtend?.let { it.toICalendarFormat(allDay, timezone) },
        tzid = timezone,
        color = ColorMapper.hexToName(color?.toHexColor()),
        location = location,
        reminders = reminders,
        attendees = attendees,
        seriesMasterId = originalSyncId,
        rrule = rrule,
        duration = duration,
        exdates = exdate.toExdates(),
        type = getType(),
        isCancelled = status == AndroidEvent.Status.CANCELLED,
        originalInstanceTime = originalInstanceTime?.let {
            // Prefers the series master's timezone and falls back to the event's own. A null
            // originalAllDay counts as false, so the date-time formatter is used.
            it.toICalendarFormat(
                originalAllDay == true,
                masterTimeZone ?: timezone
            )
        },
        originalAllDay = originalAllDay,
        categories = categories,
        classAccess = accessLevel.toClass(),
        transparency = availability.toTransparency()
    )
}

/**
 * Needs syncId to be set, so only events already on the server can be
 * turned into updates; a null there throws.
 */
fun AndroidEvent.toUpdate(
    reminders: List<Reminder>,
    attendees: List<EventAttendee>,
    categories: List<String>
): EventUpdate {
    // uid falls back to syncId when the row has none, and a missing etag becomes an empty string
    // rather than null.
    return EventUpdate(
        localId = this.localId,
        id = this.syncId!!,
        uid = this.uid ?: this.syncId!!,
        eTag = this.etag.orEmpty(),
        summary = this.title.orEmpty(),
        description = this.description,
        dtstart = this.dtstart.toICalendarFormat(this.allDay, this.timezone),
        dtend = this.dtend?.let { it.toICalendarFormat(this.allDay, this.timezone) },
        tzid = this.timezone,
        color = ColorMapper.hexToName(this.color?.toHexColor()),
        location = this.location,
        reminders = reminders,
        attendees = attendees,
        seriesMasterId = this.originalSyncId,
        rrule = this.rrule,
        duration = this.duration,
        exdates = this.exdate.toExdates(),
        type = this.getType(),
        isCancelled = this.status == AndroidEvent.Status.CANCELLED,
        categories = categories,
        classAccess = this.accessLevel.toClass(),
        transparency = this.availability.toTransparency()
    )
}

/**
 * Converts epoch millis to the local wall-clock time in timeZone, then formats it with the
 * date-only formatter for all-day events and the date-time formatter otherwise. No offset is
 * appended. For example, 0 with "Europe/Berlin" gives 1970-01-01 01:00 local time. ZoneId.of
 * throws on an unknown zone id.
 */
fun Long.toICalendarFormat(allDay: Boolean, timeZone: String): String {
    val zoneId = ZoneId.of(timeZone)
    val formatter: DateTimeFormatter =
        if (allDay) Ical4jConfig.dateOnlyFormatter else Ical4jConfig.dateTimeFormatter

    // Convert milliseconds to the desired format
    return LocalDateTime.ofInstant(Instant.ofEpochMilli(this), zoneId)
        .format(formatter)
}

/**
 * Minutes pass through unchanged, and only the method is translated.
 */
fun AndroidReminder.toReminder(): Reminder {
    return Reminder(
        action = this.method.toReminderMethod(),
        minutesBeforeStart = this.minutes
    )
}

/**
 * An attendee without a name is sent with the email as its name.
 */
fun AndroidAttendee.toAttendee(): EventAttendee {
    return EventAttendee(
        name = this.name ?: this.email,
        email = this.email,
        relationship = this.relationship.toRelationship(),
        status = this.status.toStatus(),
        role = this.type.toRole()

    )
}

/**
 * Collapses the five Android methods onto two iCalendar actions. Reading them back with
 * String.toReminderMethod yields only ALERT or EMAIL, so DEFAULT, ALARM and SMS do not survive a
 * round trip.
 */
fun AndroidReminder.ReminderMethod.toReminderMethod(): String {
    return when (this) {
        AndroidReminder.ReminderMethod.DEFAULT -> "DISPLAY"
        AndroidReminder.ReminderMethod.ALERT -> "DISPLAY"
        AndroidReminder.ReminderMethod.EMAIL -> "EMAIL"
        AndroidReminder.ReminderMethod.SMS -> "EMAIL"
        AndroidReminder.ReminderMethod.ALARM -> "DISPLAY"
    }
}

/**
 * NONE and INVITED both become NEEDS-ACTION, which toAttendeeStatus reads back as INVITED.
 */
fun AndroidAttendee.AttendeeStatus.toStatus(): String {
    return when (this) {
        AndroidAttendee.AttendeeStatus.NONE -> "NEEDS-ACTION"
        AndroidAttendee.AttendeeStatus.ACCEPTED -> "ACCEPTED"
        AndroidAttendee.AttendeeStatus.INVITED -> "NEEDS-ACTION"
        AndroidAttendee.AttendeeStatus.TENTATIVE -> "TENTATIVE"
        AndroidAttendee.AttendeeStatus.DECLINED -> "DECLINED"
    }
}

/**
 * Only OPTIONAL is told apart. NONE and every other type become REQ-PARTICIPANT, even though the
 * reverse mapping knows NON-PARTICIPANT.
 */
fun AndroidAttendee.AttendeeType.toRole(): String {
    return when (this) {
        AndroidAttendee.AttendeeType.OPTIONAL -> "OPT-PARTICIPANT"
        else -> "REQ-PARTICIPANT"
    }
}

/**
 * The capitalised strings match exactly what toAttendeeRelationship compares against.
 */
fun AndroidAttendee.Relationship.toRelationship(): String {
    return when (this) {
        AndroidAttendee.Relationship.ORGANIZER -> "Organizer"
        else -> "Attendee"

    }
}

/**
 * Splits a comma-separated list and drops empty pieces: "a,,b," gives [a, b]. An empty string
 * gives an empty list, while null stays null.
 */
fun String?.toExdates(): List<String>? {
    this ?: return null
    return this.split(",").filter {
        it.isNotEmpty()
    }
}

// TODO maybe write extra test cases for this transformation function
private fun AndroidEvent.getType(): Type {
    // Any event with an rrule is a series master, whether or not originalSyncId is set. Without an
    // rrule, an originalSyncId marks an exception, and its absence marks a single instance.
    return when {
        rrule == null && originalSyncId == null -> Type.singleInstance
        rrule == null && originalSyncId != null -> Type.exception
        else -> Type.seriesMaster
    }
}

/**
 * DEFAULT and any other level become PUBLIC, so toAccessLevel later reads them back as PUBLIC, not
 * DEFAULT.
 */
fun AndroidEvent.AccessLevel.toClass(): String {
    return when (this) {
        AndroidEvent.AccessLevel.PRIVATE -> "PRIVATE"
        AndroidEvent.AccessLevel.CONFIDENTIAL -> "CONFIDENTIAL"
        else -> "PUBLIC"
    }
}

/**
 * Only FREE frees the time slot. Every other availability, including TENTATIVE and UNKNOWN, is
 * sent as OPAQUE.
 */
fun AndroidEvent.Availability.toTransparency(): String {
    return when (this) {
        AndroidEvent.Availability.FREE -> "TRANSPARENT"
        AndroidEvent.Availability.TENTATIVE -> "OPAQUE"
        AndroidEvent.Availability.BUSY -> "OPAQUE"
        AndroidEvent.Availability.OUT_OF_OFFICE -> "OPAQUE"
        AndroidEvent.Availability.WORKING_ELSEWHERE -> "OPAQUE"
        AndroidEvent.Availability.UNKNOWN -> "OPAQUE"
    }
}
