package com.dorderex.noos.android.db

import android.provider.CalendarContract.Events

/** An event row (Calendar provider) of a synced calendar. */
interface AndroidEvent {
  val localId: Long
  val calendarId: Long
  /** The server id (_sync_id); null for events not on the server yet. */
  val syncId: String?
  /** The server's version tag (sync_data1). */
  val etag: String?
  /** Free sync columns: sync_data2 (e.g. Microsoft change key), sync_data3 (e.g. CalDAV UID). */
  val syncData2: String?
  val syncData3: String?
  val uid: String?
  val title: String?
  val description: String?
  val location: String?
  val dtstart: Long
  val dtend: Long?
  val duration: String?
  val allDay: Boolean
  val timezone: String
  val endTimezone: String?
  val rrule: String?
  val rdate: String?
  val exrule: String?
  val exdate: String?
  val originalSyncId: String?
  val originalInstanceTime: Long?
  val originalAllDay: Boolean?
  /** The event's own color, null when it uses the calendar's. */
  val color: Int?
  val colorKey: String?
  val organizer: String?
  val status: Status
  val accessLevel: AccessLevel
  val availability: Availability
  val deleted: Boolean
  val dirty: Boolean

  enum class Status(override val value: Int) : IntValue {
    TENTATIVE(Events.STATUS_TENTATIVE),
    CONFIRMED(Events.STATUS_CONFIRMED),
    CANCELLED(Events.STATUS_CANCELED);

    companion object {
      @JvmStatic
      fun from(value: Int?): Status = values().firstOrNull { it.value == value } ?: CONFIRMED
    }
  }

  enum class AccessLevel(override val value: Int) : IntValue {
    DEFAULT(Events.ACCESS_DEFAULT),
    CONFIDENTIAL(Events.ACCESS_CONFIDENTIAL),
    PRIVATE(Events.ACCESS_PRIVATE),
    PUBLIC(Events.ACCESS_PUBLIC);

    companion object {
      @JvmStatic
      fun from(value: Int?): AccessLevel = values().firstOrNull { it.value == value } ?: DEFAULT
    }
  }

  /**
   * Busy state. The first three are the Calendar provider's values; the app keeps Outlook's extra
   * states in the same column after them.
   */
  enum class Availability(override val value: Int) : IntValue {
    BUSY(Events.AVAILABILITY_BUSY),
    FREE(Events.AVAILABILITY_FREE),
    TENTATIVE(Events.AVAILABILITY_TENTATIVE),
    OUT_OF_OFFICE(3),
    WORKING_ELSEWHERE(4),
    UNKNOWN(5);

    companion object {
      @JvmStatic
      fun from(value: Int?): Availability = values().firstOrNull { it.value == value } ?: BUSY
    }
  }
}
