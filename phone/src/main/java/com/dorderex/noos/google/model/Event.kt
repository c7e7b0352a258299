package com.dorderex.noos.google.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * An event of the Google Calendar API (events resource). Keys that are absent take the defaults
 * below, which are the API's own defaults. Attendee and Attachment have no generated adapter and
 * are read by reflection (moshi-kotlin).
 */
@JsonClass(generateAdapter = true)
data class Event(
  val id: String,
  val etag: String,
  val start: DateTime?,
  val end: DateTime?,
  val endTimeUnspecified: Boolean = false,
  /** RRULE, EXRULE, RDATE and EXDATE lines of the series master, e.g. "RRULE:FREQ=WEEKLY". */
  val recurrence: List<String>?,
  /** For an instance of a recurring event: the id of its series. */
  val recurringEventId: String?,
  val originalStartTime: DateTime?,
  val status: Status = Status.CONFIRMED,
  val summary: String?,
  val description: String?,
  val location: String?,
  val colorId: String?,
  val hangoutLink: String?,
  val htmlLink: String?,
  val transparency: Transparency = Transparency.OPAQUE,
  val visibility: Visibility = Visibility.DEFAULT,
  val guestsCanModify: Boolean = false,
  val guestsCanInviteOthers: Boolean = true,
  val guestsCanSeeOtherGuests: Boolean = true,
  val creator: Creator?,
  val organizer: Organizer?,
  val attendees: List<Attendee> = emptyList(),
  val reminders: Reminders = Reminders(),
  val attachments: List<Attachment> = emptyList()
) {

  /** Either [date] ("yyyy-mm-dd", all-day) or [dateTime] (RFC 3339) is set. */
  @JsonClass(generateAdapter = true)
  data class DateTime(
    val date: String? = null,
    val dateTime: String? = null,
    val timeZone: String? = null
  )

  @JsonClass(generateAdapter = true)
  data class Reminder(
    val minutes: Int,
    val method: ReminderMethod
  )

  /** [useDefault]: the calendar's default reminders apply; [overrides] are the event's own. */
  @JsonClass(generateAdapter = true)
  data class Reminders(
    val useDefault: Boolean = false,
    val overrides: List<Reminder> = emptyList()
  )

  @JsonClass(generateAdapter = true)
  data class Creator(
    val id: String?,
    val email: String?,
    val displayName: String?,
    val self: Boolean = false
  )

  @JsonClass(generateAdapter = true)
  data class Organizer(
    val id: String?,
    val email: String?,
    val displayName: String?,
    val self: Boolean = false
  )

  data class Attendee(
    val id: String? = null,
    val email: String? = null,
    val displayName: String? = null,
    val organizer: Boolean = false,
    val self: Boolean = false,
    val resource: Boolean = false,
    val optional: Boolean = false,
    val responseStatus: Response = Response.NEEDS_ACTION,
    val comment: String? = null,
    val additionalGuests: Int = 0
  )

  data class Attachment(
    val fileUrl: String,
    val title: String? = null,
    val mimeType: String? = null,
    val iconLink: String? = null,
    val fileId: String? = null
  )

  enum class Status {
    @Json(name = "confirmed") CONFIRMED,
    @Json(name = "tentative") TENTATIVE,
    @Json(name = "cancelled") CANCELLED
  }

  enum class Transparency {
    @Json(name = "opaque") OPAQUE,
    @Json(name = "transparent") TRANSPARENT
  }

  enum class Visibility {
    @Json(name = "default") DEFAULT,
    @Json(name = "public") PUBLIC,
    @Json(name = "private") PRIVATE,
    @Json(name = "confidential") CONFIDENTIAL
  }

  enum class ReminderMethod {
    @Json(name = "popup") POPUP,
    @Json(name = "email") EMAIL,
    @Json(name = "sms") SMS
  }

  /** An attendee's answer. */
  enum class Response {
    @Json(name = "needsAction") NEEDS_ACTION,
    @Json(name = "declined") DECLINED,
    @Json(name = "tentative") TENTATIVE,
    @Json(name = "accepted") ACCEPTED
  }
}
