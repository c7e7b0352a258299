/*
 * Connects the CalDAV sync's calendar storage to the Android Calendar provider, scoped to the
 * account that each SyncData resolves to. Most reads pass AndroidCalendarDb a row mapper that
 * returns a value or null, and filterNotNull then drops the nulls. The two dirty-row reads split
 * the same rows by whether a sync id is set, so a calendar shows up either as new or as dirty,
 * never both. Inserts write a full row with sync switched on, while updates write only the name,
 * color, time zone and ctag.
 */
package com.dorderex.noos.android.caldav.db

import android.provider.CalendarContract.Calendars
import com.dorderex.noos.android.db.AndroidCalendarDb
import com.dorderex.noos.android.db.CalendarValues
import com.dorderex.noos.android.google.db.account
import com.dorderex.noos.caldav.db.CalendarDb
import com.dorderex.noos.caldav.model.Calendar
import com.dorderex.noos.ops.SyncData

/**
 * The CalDAV calendars of the account in the Calendar provider. A calendar's sync id is its
 * collection URL (as the server returns it in href) and cal_sync1 holds its ctag.
 */
class CalendarDbForAndroid(private val calendarDb: AndroidCalendarDb) : CalendarDb {

  /**
   * A row with syncEvents set but no sync id maps to null and is dropped, so only calendars
   * already known to the server come back.
   */
  override fun getSyncableCalendars(data: SyncData): List<String> =
    calendarDb.getCalendars(data.account()) { if (it.syncEvents) it.syncId else null }.filterNotNull()

  /**
   * Returns the provider's local id as a string, for example 42 becomes "42", because these rows
   * have no sync id yet.
   */
  override fun getNewCalendars(data: SyncData): List<String> =
    calendarDb.getDirtyCalendars(data.account()) { if (it.syncId == null) it.localId.toString() else null }.filterNotNull()

  /**
   * Dirty rows without a sync id map to null here, which keeps them out of this list and leaves
   * them to getNewCalendars.
   */
  override fun getDirtyCalendars(data: SyncData): List<String> =
    calendarDb.getDirtyCalendars(data.account()) { it.syncId }.filterNotNull()

  /**
   * Deleted rows that never got a sync id are dropped, so they are never reported.
   */
  override fun getDeletedCalendars(data: SyncData): List<String> =
    calendarDb.getDeletedCalendars(data.account()) { it.syncId }.filterNotNull()

  override fun delete(data: SyncData, id: String) = calendarDb.delete(data.account(), id)

  override fun deleteEverythingExcept(data: SyncData, ids: List<String>) =
    calendarDb.deleteEverythingExcept(data.account(), ids)

  override fun getCalendarCTag(data: SyncData, id: String): String? =
    calendarDb.getCalendar(data.account(), id) { it.sync1 }

  override fun updateCTag(data: SyncData, cTag: String?, id: String) {
    // orEmpty turns a null cTag into "", whereas update passes its cTag through unchanged.
    calendarDb.update(data.account(), id, null, CalendarValues(sync1 = cTag.orEmpty()))
  }

  override fun update(data: SyncData, calendar: Calendar, id: String, cTag: String?, localId: Long?) {
    // The name is written to both name and displayName.
    calendarDb.update(
      data.account(), id, localId,
      CalendarValues(
        name = calendar.name,
        displayName = calendar.name,
        color = calendar.color?.asColor(),
        timeZone = calendar.timeZone?.let { extractTzid(it) },
        sync1 = cTag
      )
    )
  }

  /**
   * Without a server name, the id is used as both names. Since the row is written with visible and
   * syncEvents set to true, it is returned by getSyncableCalendars afterwards.
   */
  override fun insert(data: SyncData, calendar: Calendar, id: String, owner: String?, cTag: String?, isPrimary: Boolean, maxReminder: Int) {
    calendarDb.insert(
      data.account(), id,
      CalendarValues(
        name = calendar.name ?: id,
        displayName = calendar.name ?: id,
        color = calendar.color.asColor(),
        accessLevel = Calendars.CAL_ACCESS_OWNER,
        owner = owner,
        timeZone = calendar.timeZone?.let { extractTzid(it) },
        isPrimary = isPrimary,
        visible = true,
        syncEvents = true,
        maxReminders = maxReminder,
        allowedReminders = "0,1,2",
        allowedAvailability = "0,1",
        allowedAttendeeTypes = "0,1,2,3",
        sync1 = cTag
      )
    )
  }

  /** calendar-timezone holds a VCALENDAR with one VTIMEZONE; its TZID is the zone id. */
  private fun extractTzid(vtimezone: String): String? =
    Regex("TZID[^:]*:([^\\r\\n]+)").find(vtimezone)?.groupValues?.get(1)?.trim()
      ?: vtimezone.takeIf { !it.contains('\n') && it.isNotBlank() }
}
