package com.dorderex.noos.google.model

import com.squareup.moshi.JsonClass

/** A new event for events.insert; [localId] is the row it came from and is not sent. */
@JsonClass(generateAdapter = true)
data class EventInsert(
  @Transient val localId: Long = 0,
  val start: Event.DateTime?,
  val end: Event.DateTime?,
  val endTimeUnspecified: Boolean = false,
  val recurrence: List<String>?,
  val recurringEventId: String? = null,
  val originalStartTime: Event.DateTime? = null,
  val status: Event.Status = Event.Status.CONFIRMED,
  val summary: String?,
  val description: String?,
  val location: String?,
  val colorId: String?,
  val transparency: Event.Transparency = Event.Transparency.OPAQUE,
  val visibility: Event.Visibility = Event.Visibility.DEFAULT,
  val guestsCanModify: Boolean = false,
  val guestsCanInviteOthers: Boolean = true,
  val guestsCanSeeOtherGuests: Boolean = true,
  val attendees: List<Event.Attendee> = emptyList(),
  val reminders: Event.Reminders = Event.Reminders(),
  val attachments: List<Event.Attachment> = emptyList()
)
