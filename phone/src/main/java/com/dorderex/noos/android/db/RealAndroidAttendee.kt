/*
 * Exposes the row a Cursor is currently on as an AndroidAttendee, reading each column by position
 * on every access, so the values change whenever the cursor moves.
 */
package com.dorderex.noos.android.db

import android.database.Cursor

internal class RealAndroidAttendee(
  private val cursor: Cursor
) : AndroidAttendee {
  override val localId: Long
    get() = cursor.getLong(0)

  override val email: String
    get() = cursor.getString(2)

  override val name: String?
    get() = cursor.getString(3)

  override val relationship: AndroidAttendee.Relationship
    get() = AndroidAttendee.Relationship.from(cursor.getInt(4))

  override val status: AndroidAttendee.AttendeeStatus
    get() = AndroidAttendee.AttendeeStatus.from(cursor.getInt(5))

  override val type: AndroidAttendee.AttendeeType
    get() = AndroidAttendee.AttendeeType.from(cursor.getInt(6))
}
