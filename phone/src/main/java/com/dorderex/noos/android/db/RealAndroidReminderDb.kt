/*
 * Reads and writes event reminder rows in the Calendar provider through one ContentProviderClient,
 * and every URI it builds is marked as a sync-adapter call for the account. An event is named
 * either by its local row id or by its sync id plus calendar id. Sync ids go through LocalIdCache
 * first, and if no local id is found the read gives an empty list and the insert gives null. Rows
 * are read through the private Row view over the query cursor.
 */
package com.dorderex.noos.android.db

import android.accounts.Account
import android.content.ContentProviderClient
import android.content.ContentValues
import android.database.Cursor
import android.provider.CalendarContract.Reminders

/** Event reminders in the Calendar provider. */
internal class RealAndroidReminderDb(
  private val client: ContentProviderClient,
  private val localIdCache: LocalIdCache
) : AndroidReminderDb {

  /**
   * If the query returns null, the result is an empty list. One Row is reused for every row, and
   * each mapper call sees the cursor moved to row i, so a mapper must copy the values it needs
   * rather than keep the AndroidReminder it gets.
   */
  override fun <T> getReminders(account: Account, eventLocalId: Long, mapper: (AndroidReminder) -> T): List<T> {
    client.query(
      Reminders.CONTENT_URI.forSync(account), PROJECTION, "${Reminders.EVENT_ID} = ?", arrayOf(eventLocalId.toString()), null
    )?.use {
      val row = Row(it)
      return List(it.count) { i ->
        it.moveToPosition(i)
        mapper(row)
      }
    }
    return emptyList()
  }

  /**
   * This is the sync-id form of the lookup: it resolves the local event id, then delegates to the
   * overload above.
   */
  override fun <T> getReminders(account: Account, eventSyncId: String, calendarId: String, mapper: (AndroidReminder) -> T): List<T> {
    val eventLocalId = localIdCache.localEventId(account, eventSyncId, calendarId) ?: return emptyList()
    return getReminders(account, eventLocalId, mapper)
  }

  override fun insert(account: Account, eventId: String, calendarId: String, method: AndroidReminder.ReminderMethod, minutes: Int): Long? {
    val eventLocalId = localIdCache.localEventId(account, eventId, calendarId) ?: return null
    val values = ContentValues().apply {
      put(Reminders.EVENT_ID, eventLocalId)
      put(Reminders.METHOD, method)
      put(Reminders.MINUTES, minutes)
    }
    // The new row id is read from the last path segment of the returned URI. The result is null if
    // the insert returns null or that segment is not a number.
    return client.insert(Reminders.CONTENT_URI.forSync(account), values)?.lastPathSegment?.toLongOrNull()
  }

  override fun update(account: Account, localId: Long, method: Optional<AndroidReminder.ReminderMethod>, minutes: Optional<Int>) {
    val values = ContentValues().apply {
      if (method.present()) put(Reminders.METHOD, method.get())
      if (minutes.present()) put(Reminders.MINUTES, minutes.get())
    }
    // If both Optionals are empty, no provider call is made at all.
    if (values.size() > 0) client.update(Reminders.CONTENT_URI.forSync(account, localId), values, null, null)
  }

  override fun delete(account: Account, localId: Long) {
    client.delete(Reminders.CONTENT_URI.forSync(account, localId), null, null)
  }

  /**
   * The getters read by column index in PROJECTION order: 0 is _ID, 1 is MINUTES and 2 is METHOD.
   */
  private class Row(private val c: Cursor) : AndroidReminder {
    override val localId: Long get() = c.getLong(0)
    override val minutes: Int get() = c.getInt(1)
    override val method: AndroidReminder.ReminderMethod get() = AndroidReminder.ReminderMethod.from(c.getInt(2))
  }

  private companion object {
    val PROJECTION = arrayOf(Reminders._ID, Reminders.MINUTES, Reminders.METHOD)
  }
}
