/*
 * Reads and writes Calendar provider attendee rows for one account. Lookups by sync id first
 * resolve the event's local row id through LocalIdCache and then reuse the local-id query. An
 * event that is not stored yet therefore yields an empty list, and insert yields null. Updates and
 * deletes address a single row by its local id in the URI.
 */
package com.dorderex.noos.android.db

import android.accounts.Account
import android.content.ContentProviderClient
import android.content.ContentValues
import android.provider.CalendarContract.Attendees

/** Attendees in the Calendar provider; events are found by their and their calendar's sync ids. */
internal class RealAndroidAttendeeDb(
  private val client: ContentProviderClient,
  private val localIdCache: LocalIdCache
) : AndroidAttendeeDb {

  override fun <T> getAttendees(account: Account, eventLocalId: Long, mapper: (AndroidAttendee) -> T): List<T> {
    client.query(
      Attendees.CONTENT_URI.forSync(account), PROJECTION, "${Attendees.EVENT_ID} = ?", arrayOf(eventLocalId.toString()), null
    )?.use {
      // One wrapper serves all rows. The mapper runs after each move and must copy what it needs,
      // since the cursor is closed when use ends.
      val row = RealAndroidAttendee(it)
      return List(it.count) { i ->
        it.moveToPosition(i)
        mapper(row)
      }
    }
    // Reached only when the provider returns no cursor.
    return emptyList()
  }

  override fun <T> getAttendees(account: Account, eventSyncId: String, calendarId: String, mapper: (AndroidAttendee) -> T): List<T> {
    val eventLocalId = localIdCache.localEventId(account, eventSyncId, calendarId) ?: return emptyList()
    return getAttendees(account, eventLocalId, mapper)
  }

  override fun insert(
    account: Account, eventId: String, calendarId: String, email: String?, relationship: AndroidAttendee.Relationship,
    status: AndroidAttendee.AttendeeStatus, type: AndroidAttendee.AttendeeType, name: String?
  ): Long? {
    val eventLocalId = localIdCache.localEventId(account, eventId, calendarId) ?: return null
    val values = ContentValues().apply {
      put(Attendees.EVENT_ID, eventLocalId)
      put(Attendees.ATTENDEE_EMAIL, email)
      put(Attendees.ATTENDEE_NAME, name)
      put(Attendees.ATTENDEE_RELATIONSHIP, relationship)
      put(Attendees.ATTENDEE_STATUS, status)
      put(Attendees.ATTENDEE_TYPE, type)
    }
    // Returns null when the provider gives no URI or its last path segment is not a number;
    // otherwise that segment is the new row id.
    return client.insert(Attendees.CONTENT_URI.forSync(account), values)?.lastPathSegment?.toLongOrNull()
  }

  override fun update(
    account: Account, localId: Long, email: Optional<String?>, relationship: Optional<AndroidAttendee.Relationship>,
    status: Optional<AndroidAttendee.AttendeeStatus>, type: Optional<AndroidAttendee.AttendeeType>, name: Optional<String?>
  ) {
    val values = ContentValues().apply {
      // A present Optional holding null writes null to the column, clearing it; an absent one
      // leaves the column alone.
      if (email.present()) put(Attendees.ATTENDEE_EMAIL, email.get())
      if (relationship.present()) put(Attendees.ATTENDEE_RELATIONSHIP, relationship.get())
      if (status.present()) put(Attendees.ATTENDEE_STATUS, status.get())
      if (type.present()) put(Attendees.ATTENDEE_TYPE, type.get())
      if (name.present()) put(Attendees.ATTENDEE_NAME, name.get())
    }
    // With every field absent, no update call is made at all.
    if (values.size() > 0) client.update(Attendees.CONTENT_URI.forSync(account, localId), values, null, null)
  }

  override fun delete(account: Account, localId: Long) {
    client.delete(Attendees.CONTENT_URI.forSync(account, localId), null, null)
  }

  private companion object {
    /** Column order read by RealAndroidAttendee: 1 (event id) is not read. */
    val PROJECTION = arrayOf(
      Attendees._ID, Attendees.EVENT_ID, Attendees.ATTENDEE_EMAIL, Attendees.ATTENDEE_NAME,
      Attendees.ATTENDEE_RELATIONSHIP, Attendees.ATTENDEE_STATUS, Attendees.ATTENDEE_TYPE
    )
  }
}
