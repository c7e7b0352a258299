package com.dorderex.noos.microsoft.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Microsoft Graph calendar event resource type
 */
@JsonClass(generateAdapter = true)
data class Event(
  val id: String,
  val changeKey: String?,

  val start: DateTimeTimeZone?,
  val end: DateTimeTimeZone?,

  val isAllDay: Boolean?,

  val type: Type?,
  val recurrence: PatternedRecurrence?,
  val seriesMasterId: String?,
  var originalStart: String?,
  val originalStartTimeZone: String?,
  val originalEndTimeZone: String?,

  val isCancelled: Boolean?,
  val subject: String?,
  val location: Location?,
  val body: ItemBody?,
  val showAs: ShowAs?,
  val sensitivity: Sensitivity?,
  val isOrganizer: Boolean?,
  val organizer: Recipient?,
  val responseStatus: ResponseStatus?,

  val attendees: List<Attendee> = emptyList(),
  val isReminderOn: Boolean = false,
  val reminderMinutesBeforeStart: Int? = null,
  val hasAttachments: Boolean = false,
  val categories: List<String> = emptyList(),
  val isOnlineMeeting: Boolean = false,

  @Json(name = "@removed") val removed: RemovedReason?
) {
  /**
   * Represents the type of this event
   */
  @JsonClass(generateAdapter = false)
  enum class Type {
    /** A single one-time event */
    singleInstance,
    /** An instance of a recurring event */
    occurrence,
    /** An instance of a recurring event that has been modified */
    exception,
    /** A recurring event */
    seriesMaster
  }

  /**
   * Represents the location of an event or an attendee
   */
  @JsonClass(generateAdapter = true)
  data class Location(val displayName: String)

  /**
   * Represents the status to show
   */
  @JsonClass(generateAdapter = false)
  enum class ShowAs {
    free, tentative, busy, oof, workingElsewhere, unknown
  }

  /**
   * Represents a e-mail recipient
   */
  @JsonClass(generateAdapter = true)
  data class Recipient(val emailAddress: EmailAddress)

  /**
   * Represents an attendee response status
   */
  @JsonClass(generateAdapter = true)
  data class ResponseStatus(val response: ResponseType, val time: String?)

  /**
   * Represents a type of RSVP
   */
  @JsonClass(generateAdapter = false)
  enum class ResponseType {
    /**
     * Names must match the wire values spelled exactly as written here. ResponseStatus.response is
     * non-null, so an unknown value fails parsing of the whole status.
     */
    none, organizer, tentativelyAccepted, accepted, declined, notResponded
  }

  /**
   * Represents an event attendee
   */
  @JsonClass(generateAdapter = true)
  data class Attendee(
    val emailAddress: EmailAddress,
    val status: ResponseStatus,
    val type: AttendeeType
  )

  /**
   * Represents the type of an event attendee
   */
  @JsonClass(generateAdapter = false)
  enum class AttendeeType {
    /**
     * Attendee.type is non-null, so an attendee type outside these three names fails parsing of
     * the enclosing Event.
     */
    required, optional, resource
  }

  /**
   * Represents the reason why a resource has been removed from a delta-fetch
   */
  @JsonClass(generateAdapter = true)
  data class RemovedReason(val reason: String)
}
