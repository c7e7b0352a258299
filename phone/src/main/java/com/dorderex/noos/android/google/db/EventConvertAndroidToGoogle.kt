package com.dorderex.noos.android.google.db

import com.dorderex.noos.android.db.AndroidAttendee
import com.dorderex.noos.android.db.AndroidEvent
import com.dorderex.noos.android.db.AndroidReminder
import com.dorderex.noos.google.model.Event
import com.dorderex.noos.google.model.EventInsert
import com.dorderex.noos.google.model.EventUpdate

/*
 * Local Calendar provider events to the Google Calendar model. Times go up in UTC ("...Z") with
 * the event's zone; all-day events as dates. A series carries its RRULE/RDATE/EXRULE/EXDATE lines;
 * an exception its series id and original start.
 */

private const val DAY = 24L * 60 * 60 * 1000

/** Google takes at most five reminder overrides, each up to four weeks ahead. */
private const val MAX_REMINDERS = 5
private const val MAX_REMINDER_MINUTES = 40320

/** A new event for events.insert. */
internal fun AndroidEvent.toInsert(attendees: List<AndroidAttendee>, reminders: List<AndroidReminder>): EventInsert =
  EventInsert(
    localId = localId,
    start = startDateTime(),
    end = endDateTime(),
    recurrence = if (isException) null else recurrenceLines().ifEmpty { null },
    recurringEventId = originalSyncId,
    originalStartTime = originalStartDateTime(),
    status = status.toGoogle(),
    summary = title,
    description = description,
    location = location,
    colorId = colorKey,
    transparency = availability.toGoogle(),
    visibility = accessLevel.toGoogle(),
    attendees = attendees.toGoogle(),
    reminders = reminders.toGoogle()
  )

/** The changed event for events.patch; cleared texts go out as "" so that the server clears them too. */
internal fun AndroidEvent.toUpdate(attendees: List<AndroidAttendee>, reminders: List<AndroidReminder>): EventUpdate =
  EventUpdate(
    id = checkNotNull(syncId) { "update of an event that is not on the server" },
    start = startDateTime(),
    end = endDateTime(),
    // An empty list turns a former series into a single event.
    recurrence = if (isException) null else recurrenceLines(),
    status = status.toGoogle(),
    summary = title.orEmpty(),
    description = description.orEmpty(),
    location = location.orEmpty(),
    colorId = colorKey,
    transparency = availability.toGoogle(),
    visibility = accessLevel.toGoogle(),
    attendees = attendees.toGoogle(),
    reminders = reminders.toGoogle()
  )

private val AndroidEvent.isException: Boolean
  get() = originalSyncId != null

private fun AndroidEvent.startDateTime(): Event.DateTime = dateTime(dtstart, allDay, timezone)

private fun AndroidEvent.endDateTime(): Event.DateTime {
  val end = dtend
    ?: duration?.let { runCatching { dtstart + it.toDurationMillis() }.getOrNull() }
    ?: (dtstart + if (allDay) DAY else 0L)
  // A zero-length all-day event would be rejected: it lasts at least one day.
  val fixedEnd = if (allDay && end <= dtstart) dtstart + DAY else end
  return dateTime(fixedEnd, allDay, endTimezone ?: timezone)
}

private fun AndroidEvent.originalStartDateTime(): Event.DateTime? {
  val time = originalInstanceTime ?: return null
  if (originalSyncId == null) return null
  return dateTime(time, originalAllDay ?: allDay, timezone)
}

private fun dateTime(millis: Long, allDay: Boolean, timeZone: String?): Event.DateTime =
  if (allDay) Event.DateTime(date = millis.toStringRfc3339(true))
  else Event.DateTime(dateTime = millis.toStringRfc3339(false), timeZone = timeZone?.takeIf { it.isNotEmpty() })

/** RRULE, RDATE, EXRULE and EXDATE lines as Google wants them. */
private fun AndroidEvent.recurrenceLines(): List<String> = buildList {
  rrule?.split('\n')?.filter { it.isNotBlank() }?.forEach { add("RRULE:${it.trim()}") }
  rdate?.let { add(dateList("RDATE", it)) }
  exrule?.split('\n')?.filter { it.isNotBlank() }?.forEach { add("EXRULE:${it.trim()}") }
  exdate?.let { add(dateList("EXDATE", it)) }
}

/**
 * The provider keeps date lists as "20200101T100000Z,..." or, with a zone, "Europe/Berlin;20200101T100000,...";
 * dates alone ("20200101") are all-day dates.
 */
private fun dateList(name: String, value: String): String {
  val semicolon = value.indexOf(';')
  if (semicolon > 0) return "$name;TZID=${value.substring(0, semicolon)}:${value.substring(semicolon + 1)}"
  val allDates = value.split(',').all { it.trim().length == 8 && it.trim().all(Char::isDigit) }
  return if (allDates) "$name;VALUE=DATE:$value" else "$name:$value"
}

private fun AndroidEvent.Status.toGoogle(): Event.Status = when (this) {
  AndroidEvent.Status.CONFIRMED -> Event.Status.CONFIRMED
  AndroidEvent.Status.TENTATIVE -> Event.Status.TENTATIVE
  AndroidEvent.Status.CANCELLED -> Event.Status.CANCELLED
}

private fun AndroidEvent.Availability.toGoogle(): Event.Transparency =
  if (this == AndroidEvent.Availability.FREE) Event.Transparency.TRANSPARENT else Event.Transparency.OPAQUE

private fun AndroidEvent.AccessLevel.toGoogle(): Event.Visibility = when (this) {
  AndroidEvent.AccessLevel.DEFAULT -> Event.Visibility.DEFAULT
  AndroidEvent.AccessLevel.PUBLIC -> Event.Visibility.PUBLIC
  AndroidEvent.AccessLevel.PRIVATE -> Event.Visibility.PRIVATE
  AndroidEvent.AccessLevel.CONFIDENTIAL -> Event.Visibility.CONFIDENTIAL
}

private fun List<AndroidAttendee>.toGoogle(): List<Event.Attendee> = filter { it.email.isNotBlank() }.map {
  Event.Attendee(
    email = it.email,
    displayName = it.name,
    organizer = it.relationship == AndroidAttendee.Relationship.ORGANIZER,
    resource = it.type == AndroidAttendee.AttendeeType.RESOURCE,
    optional = it.type == AndroidAttendee.AttendeeType.OPTIONAL,
    responseStatus = when (it.status) {
      AndroidAttendee.AttendeeStatus.ACCEPTED -> Event.Response.ACCEPTED
      AndroidAttendee.AttendeeStatus.DECLINED -> Event.Response.DECLINED
      AndroidAttendee.AttendeeStatus.TENTATIVE -> Event.Response.TENTATIVE
      AndroidAttendee.AttendeeStatus.INVITED, AndroidAttendee.AttendeeStatus.NONE -> Event.Response.NEEDS_ACTION
    }
  )
}

private fun List<AndroidReminder>.toGoogle(): Event.Reminders = Event.Reminders(
  useDefault = false,
  overrides = distinctBy { it.minutes to it.method }.take(MAX_REMINDERS).map {
    Event.Reminder(
      minutes = it.minutes.coerceIn(0, MAX_REMINDER_MINUTES),
      method = when (it.method) {
        AndroidReminder.ReminderMethod.EMAIL -> Event.ReminderMethod.EMAIL
        AndroidReminder.ReminderMethod.SMS -> Event.ReminderMethod.SMS
        else -> Event.ReminderMethod.POPUP
      }
    )
  }
)
