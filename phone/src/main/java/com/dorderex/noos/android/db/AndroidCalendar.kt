package com.dorderex.noos.android.db

/** A calendar row (Calendar provider) of a synced account. */
interface AndroidCalendar {
  val localId: Long
  /** _sync_id: the server's id of the calendar (for CalDAV its collection URL). */
  val syncId: String?
  val name: String?
  val displayName: String?
  val color: Int
  val colorKey: String?
  val accessLevel: Int
  val owner: String?
  val timeZone: String?
  val isPrimary: Boolean
  val visible: Boolean
  val syncEvents: Boolean
  /** cal_sync1 .. cal_sync4: per-provider sync values (e.g. CalDAV ctag, Graph change key). */
  val sync1: String?
  val sync2: String?
  val sync3: String?
  val sync4: String?
  val dirty: Boolean
  val deleted: Boolean
}

/**
 * Values to write to a calendar row; a null field is left as it is (on insert: the provider's
 * default).
 */
data class CalendarValues(
  val name: String? = null,
  val displayName: String? = null,
  val color: Int? = null,
  val colorKey: String? = null,
  val accessLevel: Int? = null,
  val owner: String? = null,
  val timeZone: String? = null,
  val isPrimary: Boolean? = null,
  val visible: Boolean? = null,
  val syncEvents: Boolean? = null,
  val maxReminders: Int? = null,
  val allowedReminders: String? = null,
  val allowedAvailability: String? = null,
  val allowedAttendeeTypes: String? = null,
  val sync1: String? = null,
  val sync2: String? = null,
  val sync3: String? = null,
  val sync4: String? = null
)
