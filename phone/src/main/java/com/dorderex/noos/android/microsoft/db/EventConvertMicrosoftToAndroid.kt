package com.dorderex.noos.android.microsoft.db

import com.dorderex.noos.android.db.AndroidAttendee
import com.dorderex.noos.android.db.AndroidEvent
import com.dorderex.noos.android.db.AndroidReminder
import com.dorderex.noos.android.db.other.AndroidCategory as Category
import com.dorderex.noos.microsoft.model.Event
import com.dorderex.noos.microsoft.model.Sensitivity

// An Outlook event as the Calendar provider keeps it. Graph sends date-times in the zone named
// next to them; recurring masters keep DURATION instead of DTEND.

/** The event's zone as an IANA id (Graph may name Windows zones). */
fun Event.getTimeZone(): String = start?.timeZone?.toStandardTimeZone() ?: "UTC"

fun Event.getEndTimeZone(): String? = end?.timeZone?.toStandardTimeZone()

fun Event.getStartMillis(): Long = start?.toMillis(getTimeZone(), isAllDay == true) ?: 0L

/** DTEND of a single event; recurring masters have none (see [getDuration]). */
fun Event.getEndMillis(): Long? =
  if (recurrence != null) null else end?.toMillis(getEndTimeZone() ?: getTimeZone(), isAllDay == true)

/** DURATION of a recurring master ("P1D" for all-day days, "P3600S" otherwise). */
fun Event.getDuration(): String? {
  if (recurrence == null) return null
  val startMillis = getStartMillis()
  val endMillis = end?.toMillis(getEndTimeZone() ?: getTimeZone(), isAllDay == true) ?: startMillis
  val seconds = maxOf(0L, (endMillis - startMillis) / 1000)
  return if (isAllDay == true) "P${maxOf(1L, seconds / 86400)}D" else "P${seconds}S"
}

fun Event.getRdate(): String? = null

fun Event.getRrule(): String? = recurrence?.toRrule(isAllDay == true)

fun Event.getExdate(): String? = null

fun Event.getExrule(): String? = null

/** The original start of an occurrence or exception. */
fun Event.getOriginalStartMillis(): Long? = originalStart?.let {
  it.toMillisRecurrence(originalStartTimeZone?.toStandardTimeZone() ?: getTimeZone(), isAllDay == true)
}

fun Event.getStatus(): AndroidEvent.Status = when {
  isCancelled == true -> AndroidEvent.Status.CANCELLED
  showAs == Event.ShowAs.tentative -> AndroidEvent.Status.TENTATIVE
  else -> AndroidEvent.Status.CONFIRMED
}

fun Event.getReminderMethod(): AndroidReminder.ReminderMethod? = if (isReminderOn) AndroidReminder.ReminderMethod.ALERT else null

fun Sensitivity.toAccessLevel(): AndroidEvent.AccessLevel = when (this) {
  Sensitivity.normal -> AndroidEvent.AccessLevel.DEFAULT
  Sensitivity.personal -> AndroidEvent.AccessLevel.CONFIDENTIAL
  Sensitivity.private -> AndroidEvent.AccessLevel.PRIVATE
  Sensitivity.confidential -> AndroidEvent.AccessLevel.CONFIDENTIAL
}

fun Event.ShowAs.toAvailability(): AndroidEvent.Availability = when (this) {
  Event.ShowAs.free -> AndroidEvent.Availability.FREE
  Event.ShowAs.tentative -> AndroidEvent.Availability.TENTATIVE
  Event.ShowAs.busy -> AndroidEvent.Availability.BUSY
  Event.ShowAs.oof -> AndroidEvent.Availability.OUT_OF_OFFICE
  Event.ShowAs.workingElsewhere -> AndroidEvent.Availability.WORKING_ELSEWHERE
  Event.ShowAs.unknown -> AndroidEvent.Availability.UNKNOWN
}

fun Event.Attendee.getRelationship(): AndroidAttendee.Relationship =
  if (status.response == Event.ResponseType.organizer) AndroidAttendee.Relationship.ORGANIZER else AndroidAttendee.Relationship.ATTENDEE

fun Event.ResponseStatus.toAttendeeStatus(): AndroidAttendee.AttendeeStatus = when (response) {
  Event.ResponseType.none -> AndroidAttendee.AttendeeStatus.NONE
  Event.ResponseType.organizer -> AndroidAttendee.AttendeeStatus.ACCEPTED
  Event.ResponseType.tentativelyAccepted -> AndroidAttendee.AttendeeStatus.TENTATIVE
  Event.ResponseType.accepted -> AndroidAttendee.AttendeeStatus.ACCEPTED
  Event.ResponseType.declined -> AndroidAttendee.AttendeeStatus.DECLINED
  Event.ResponseType.notResponded -> AndroidAttendee.AttendeeStatus.INVITED
}

fun Event.AttendeeType.toAttendeeType(): AndroidAttendee.AttendeeType = when (this) {
  Event.AttendeeType.required -> AndroidAttendee.AttendeeType.REQUIRED
  Event.AttendeeType.optional -> AndroidAttendee.AttendeeType.OPTIONAL
  Event.AttendeeType.resource -> AndroidAttendee.AttendeeType.RESOURCE
}

/** The name and color of an event's first category, which color the event. */
val insertTopCategoryValues: (Category) -> Pair<String, Int> = { it.name to it.color }

val updateTopCategoryValues: (Category) -> Pair<String, Int> = { it.name to it.color }
