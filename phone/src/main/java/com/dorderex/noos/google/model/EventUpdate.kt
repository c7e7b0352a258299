package com.dorderex.noos.google.model

/**
 * The changed event for events.patch. Every field is sent (a patch with all values); texts that
 * were removed locally go out as "" so that the server clears them, and [recurrence] as an empty
 * list when a series became a single event.
 */
data class EventUpdate(
  val id: String,
  val start: Event.DateTime?,
  val end: Event.DateTime?,
  val recurrence: List<String>?,
  val status: Event.Status = Event.Status.CONFIRMED,
  val summary: String?,
  val description: String?,
  val location: String?,
  val colorId: String?,
  val transparency: Event.Transparency = Event.Transparency.OPAQUE,
  val visibility: Event.Visibility = Event.Visibility.DEFAULT,
  val attendees: List<Event.Attendee> = emptyList(),
  val reminders: Event.Reminders = Event.Reminders()
)
