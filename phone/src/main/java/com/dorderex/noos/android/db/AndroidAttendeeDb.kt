/*
 * Attendees can be read by the event's local id or by its sync id and calendar id. Updates take
 * Optional parameters that default to empty, so a caller names only the columns it changes.
 */
package com.dorderex.noos.android.db

import android.accounts.Account

/** The attendees of synced events (Calendar provider). */
interface AndroidAttendeeDb {
  fun <T> getAttendees(account: Account, eventLocalId: Long, mapper: (AndroidAttendee) -> T): List<T>

  fun <T> getAttendees(account: Account, eventSyncId: String, calendarId: String, mapper: (AndroidAttendee) -> T): List<T>

  /**
   * Returns a nullable local id, and email may be null.
   */
  fun insert(
    account: Account,
    eventId: String,
    calendarId: String,
    email: String?,
    relationship: AndroidAttendee.Relationship,
    status: AndroidAttendee.AttendeeStatus,
    type: AndroidAttendee.AttendeeType,
    name: String?
  ): Long?

  fun update(
    account: Account,
    localId: Long,
    email: Optional<String?> = Optional.empty(),
    relationship: Optional<AndroidAttendee.Relationship> = Optional.empty(),
    status: Optional<AndroidAttendee.AttendeeStatus> = Optional.empty(),
    type: Optional<AndroidAttendee.AttendeeType> = Optional.empty(),
    name: Optional<String?> = Optional.empty()
  )

  /**
   * Deletion is by the attendee's local row id only.
   */
  fun delete(account: Account, localId: Long)
}
