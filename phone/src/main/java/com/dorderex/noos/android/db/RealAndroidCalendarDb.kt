/*
 * Maps calendar rows of the Calendar provider to and from AndroidCalendar and CalendarValues for
 * one account. All reads share one query helper, which ANDs the account filter onto each selection
 * and wraps rows in a position-based view. Writes turn CalendarValues into ContentValues and leave
 * out null fields. Inserts and updates set DIRTY to 0, so getDirtyCalendars does not return a row
 * written here until something else marks it dirty.
 */
package com.dorderex.noos.android.db

import android.accounts.Account
import android.content.ContentProviderClient
import android.content.ContentValues
import android.database.Cursor
import android.provider.CalendarContract.Calendars

internal class RealAndroidCalendarDb(private val client: ContentProviderClient) : AndroidCalendarDb {

  override fun <T> getCalendars(account: Account, mapper: (AndroidCalendar) -> T): List<T> =
    query(account, "${Calendars.DELETED} = 0", emptyArray(), mapper)

  /**
   * Deleted rows are not filtered out here, and when several rows share the sync id, the first one
   * returned wins.
   */
  override fun <T> getCalendar(account: Account, syncId: String, mapper: (AndroidCalendar) -> T): T? =
    query(account, "${Calendars._SYNC_ID} = ?", arrayOf(syncId), mapper).firstOrNull()

  override fun <T> getDirtyCalendars(account: Account, mapper: (AndroidCalendar) -> T): List<T> =
    query(account, "${Calendars.DIRTY} != 0 AND ${Calendars.DELETED} = 0", emptyArray(), mapper)

  /**
   * Only rows that carry a sync id are reported.
   */
  override fun <T> getDeletedCalendars(account: Account, mapper: (AndroidCalendar) -> T): List<T> =
    query(account, "${Calendars.DELETED} != 0 AND ${Calendars._SYNC_ID} IS NOT NULL", emptyArray(), mapper)

  override fun insert(account: Account, syncId: String, values: CalendarValues): Long? {
    val cv = values.toContentValues().apply {
      put(Calendars.ACCOUNT_NAME, account.name)
      put(Calendars.ACCOUNT_TYPE, account.type)
      put(Calendars._SYNC_ID, syncId)
      // Values already set by toContentValues win; otherwise each name falls back to the other and
      // then to the sync id. For example, name "Work" with displayName null gives NAME "Work" and
      // CALENDAR_DISPLAY_NAME "Work"; when both are null, both columns get the sync id.
      if (!containsKey(Calendars.NAME)) put(Calendars.NAME, values.displayName ?: syncId)
      if (!containsKey(Calendars.CALENDAR_DISPLAY_NAME)) put(Calendars.CALENDAR_DISPLAY_NAME, values.name ?: syncId)
      // Unless the values say otherwise, new calendars get owner access, are visible and synced,
      // and are owned by the account name.
      if (!containsKey(Calendars.CALENDAR_ACCESS_LEVEL)) put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER)
      if (!containsKey(Calendars.VISIBLE)) put(Calendars.VISIBLE, 1)
      if (!containsKey(Calendars.SYNC_EVENTS)) put(Calendars.SYNC_EVENTS, 1)
      if (!containsKey(Calendars.OWNER_ACCOUNT)) put(Calendars.OWNER_ACCOUNT, account.name)
      put(Calendars.DIRTY, 0)
    }
    // Null when the provider returns no URI or a non-numeric last path segment.
    return client.insert(Calendars.CONTENT_URI.forSync(account), cv)?.lastPathSegment?.toLongOrNull()
  }

  override fun update(account: Account, syncId: String, localId: Long?, values: CalendarValues, newSyncId: String?) {
    val cv = values.toContentValues().apply {
      if (newSyncId != null) put(Calendars._SYNC_ID, newSyncId)
      put(Calendars.DIRTY, 0)
    }
    // A known local id targets the row URI directly. Otherwise the row is found by account and old
    // sync id, and newSyncId, if given, replaces that sync id.
    if (localId != null) {
      client.update(Calendars.CONTENT_URI.forSync(account, localId), cv, null, null)
    } else {
      client.update(Calendars.CONTENT_URI.forSync(account), cv, "$ACCOUNT AND ${Calendars._SYNC_ID} = ?", account.toArgs() + syncId)
    }
  }

  override fun delete(account: Account, syncId: String) {
    client.delete(Calendars.CONTENT_URI.forSync(account), "$ACCOUNT AND ${Calendars._SYNC_ID} = ?", account.toArgs() + syncId)
  }

  override fun deleteEverythingExcept(account: Account, syncIds: List<String>) {
    // Removes every account calendar whose sync id is null or not in syncIds. The trailing
    // parenthesis closes the group opened before IS NULL. The args list the account first and then
    // the sync ids, matching placeholder order.
    client.delete(
      Calendars.CONTENT_URI.forSync(account),
      buildNotInSelection("$ACCOUNT AND (${Calendars._SYNC_ID} IS NULL OR ${Calendars._SYNC_ID} NOT IN (", syncIds.size) + ")",
      account.toArgs() + syncIds
    )
  }

  override fun wipe(account: Account) {
    client.delete(Calendars.CONTENT_URI.forSync(account), ACCOUNT, account.toArgs())
  }

  private fun <T> query(account: Account, selection: String, args: Array<String>, mapper: (AndroidCalendar) -> T): List<T> {
    // The caller's selection is wrapped in parentheses so an OR inside it cannot widen the match
    // beyond the account.
    client.query(Calendars.CONTENT_URI.forSync(account), PROJECTION, "$ACCOUNT AND ($selection)", account.toArgs() + args, null)?.use {
      // One Row view serves every position, so mappers must copy values out before the cursor
      // closes at the end of use.
      val row = Row(it)
      return List(it.count) { i ->
        it.moveToPosition(i)
        mapper(row)
      }
    }
    return emptyList()
  }

  /**
   * Only non-null fields are written, so on update a null field leaves the stored column
   * unchanged.
   */
  private fun CalendarValues.toContentValues() = ContentValues().apply {
    name?.let { put(Calendars.NAME, it) }
    displayName?.let { put(Calendars.CALENDAR_DISPLAY_NAME, it) }
    color?.let { put(Calendars.CALENDAR_COLOR, it) }
    colorKey?.let { put(Calendars.CALENDAR_COLOR_KEY, it) }
    accessLevel?.let { put(Calendars.CALENDAR_ACCESS_LEVEL, it) }
    owner?.let { put(Calendars.OWNER_ACCOUNT, it) }
    timeZone?.let { put(Calendars.CALENDAR_TIME_ZONE, it) }
    isPrimary?.let { putAsInt(Calendars.IS_PRIMARY, it) }
    visible?.let { putAsInt(Calendars.VISIBLE, it) }
    syncEvents?.let { putAsInt(Calendars.SYNC_EVENTS, it) }
    maxReminders?.let { put(Calendars.MAX_REMINDERS, it) }
    allowedReminders?.let { put(Calendars.ALLOWED_REMINDERS, it) }
    allowedAvailability?.let { put(Calendars.ALLOWED_AVAILABILITY, it) }
    allowedAttendeeTypes?.let { put(Calendars.ALLOWED_ATTENDEE_TYPES, it) }
    sync1?.let { put(Calendars.CAL_SYNC1, it) }
    sync2?.let { put(Calendars.CAL_SYNC2, it) }
    sync3?.let { put(Calendars.CAL_SYNC3, it) }
    sync4?.let { put(Calendars.CAL_SYNC4, it) }
  }

  /**
   * Column indices follow PROJECTION order; changing one requires changing the other.
   */
  private class Row(private val c: Cursor) : AndroidCalendar {
    override val localId: Long get() = c.getLong(0)
    override val syncId: String? get() = c.getString(1)
    override val name: String? get() = c.getString(2)
    override val displayName: String? get() = c.getString(3)
    override val color: Int get() = c.getInt(4)
    override val colorKey: String? get() = c.getString(5)
    override val accessLevel: Int get() = c.getInt(6)
    override val owner: String? get() = c.getString(7)
    override val timeZone: String? get() = c.getString(8)
    override val isPrimary: Boolean get() = c.getInt(9) != 0
    override val visible: Boolean get() = c.getInt(10) != 0
    override val syncEvents: Boolean get() = c.getInt(11) != 0
    override val sync1: String? get() = c.getString(12)
    override val sync2: String? get() = c.getString(13)
    override val sync3: String? get() = c.getString(14)
    override val sync4: String? get() = c.getString(15)
    override val dirty: Boolean get() = c.getInt(16) != 0
    override val deleted: Boolean get() = c.getInt(17) != 0
  }

  private companion object {
    /**
     * Its two placeholders bind to the first two arguments, which every caller here supplies first
     * through account.toArgs().
     */
    const val ACCOUNT = "${Calendars.ACCOUNT_NAME} = ? AND ${Calendars.ACCOUNT_TYPE} = ?"

    val PROJECTION = arrayOf(
      Calendars._ID, Calendars._SYNC_ID, Calendars.NAME, Calendars.CALENDAR_DISPLAY_NAME,
      Calendars.CALENDAR_COLOR, Calendars.CALENDAR_COLOR_KEY, Calendars.CALENDAR_ACCESS_LEVEL,
      Calendars.OWNER_ACCOUNT, Calendars.CALENDAR_TIME_ZONE, Calendars.IS_PRIMARY, Calendars.VISIBLE,
      Calendars.SYNC_EVENTS, Calendars.CAL_SYNC1, Calendars.CAL_SYNC2, Calendars.CAL_SYNC3,
      Calendars.CAL_SYNC4, Calendars.DIRTY, Calendars.DELETED
    )
  }
}
