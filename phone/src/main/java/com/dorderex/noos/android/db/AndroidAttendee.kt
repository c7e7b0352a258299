/*
 * Each attendee status, role and type is an enum whose value is the matching
 * CalendarContract.Attendees constant, through IntValue. Each enum's from() turns a stored int
 * back into an enum and falls back to NONE for any value it does not know, so an unexpected column
 * value never throws.
 */
package com.dorderex.noos.android.db

import android.provider.CalendarContract.Attendees

/** An attendee row of an event (Calendar provider). */
interface AndroidAttendee {
  val localId: Long
  val email: String
  val name: String?
  val relationship: Relationship
  val status: AttendeeStatus
  val type: AttendeeType

  /**
   * RELATIONSHIP constants give the attendee's role in the event, such as organizer or speaker.
   */
  enum class Relationship(override val value: Int) : IntValue {
    NONE(Attendees.RELATIONSHIP_NONE),
    ATTENDEE(Attendees.RELATIONSHIP_ATTENDEE),
    ORGANIZER(Attendees.RELATIONSHIP_ORGANIZER),
    PERFORMER(Attendees.RELATIONSHIP_PERFORMER),
    SPEAKER(Attendees.RELATIONSHIP_SPEAKER);

    companion object {
      /**
       * Linear search over values(); for example, a value outside the five constants gives NONE.
       */
      @JvmStatic
      fun from(value: Int): Relationship = values().firstOrNull { it.value == value } ?: NONE
    }
  }

  enum class AttendeeStatus(override val value: Int) : IntValue {
    NONE(Attendees.ATTENDEE_STATUS_NONE),
    ACCEPTED(Attendees.ATTENDEE_STATUS_ACCEPTED),
    DECLINED(Attendees.ATTENDEE_STATUS_DECLINED),
    INVITED(Attendees.ATTENDEE_STATUS_INVITED),
    TENTATIVE(Attendees.ATTENDEE_STATUS_TENTATIVE);

    companion object {
      @JvmStatic
      fun from(value: Int): AttendeeStatus = values().firstOrNull { it.value == value } ?: NONE
    }
  }

  enum class AttendeeType(override val value: Int) : IntValue {
    NONE(Attendees.TYPE_NONE),
    REQUIRED(Attendees.TYPE_REQUIRED),
    OPTIONAL(Attendees.TYPE_OPTIONAL),
    RESOURCE(Attendees.TYPE_RESOURCE);

    companion object {
      @JvmStatic
      fun from(value: Int): AttendeeType = values().firstOrNull { it.value == value } ?: NONE
    }
  }
}
