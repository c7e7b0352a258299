/*
 * Backs the Graph calendar sync with AndroidCalendarDb for the account of the given SyncData.
 * Reads pass lambdas that return null for rows to skip, and filterNotNull drops those rows. Rows
 * come back either as sync ids or as triples of id, name and color. Writes go through values,
 * which builds one CalendarValues for both insert and update.
 */
package com.dorderex.noos.android.microsoft.db

import android.graphics.Color
import android.provider.CalendarContract.Calendars
import com.dorderex.noos.android.db.AndroidCalendarDb
import com.dorderex.noos.android.db.CalendarValues
import com.dorderex.noos.android.google.db.account
import com.dorderex.noos.microsoft.api.CalendarsResponse
import com.dorderex.noos.microsoft.db.CalendarDb
import com.dorderex.noos.ops.SyncData

/**
 * Outlook calendars in the Calendar provider. Each calendar's owner is the mailbox it belongs to
 * (the user's own or a shared user's), so a run for one mailbox only touches its calendars;
 * cal_sync1 holds the Graph change key.
 */
class CalendarDbForAndroid(private val calendarDb: AndroidCalendarDb) : CalendarDb {

  /**
   * A row counts only if syncEvents is set and its owner is this principal. Rows without a syncId
   * also drop out through filterNotNull.
   */
  override fun getSyncableCalendars(data: SyncData): List<String> =
    calendarDb.getCalendars(data.account()) { if (it.syncEvents && it.owner == data.principal) it.syncId else null }.filterNotNull()

  override fun getDeletedCalendars(data: SyncData): List<String> =
    calendarDb.getDeletedCalendars(data.account()) { if (it.owner == data.principal) it.syncId else null }.filterNotNull()

  override fun getDirtyCalendars(data: SyncData): List<Triple<String, String, Int>> =
    calendarDb.getDirtyCalendars(data.account()) {
      val id = it.syncId
      // The name falls back from displayName to name, then to an empty string. Rows without a
      // syncId are skipped, because they have no id to report.
      if (id != null && it.owner == data.principal) Triple(id, it.displayName ?: it.name.orEmpty(), it.color) else null
    }.filterNotNull()

  override fun getCalendarChangeKey(data: SyncData, id: String): String? =
    calendarDb.getCalendar(data.account(), id) { it.sync1 }

  override fun insert(data: SyncData, calendar: CalendarsResponse.Calendar, isPrimary: Boolean) {
    calendarDb.insert(data.account(), calendar.id, values(data, calendar, isPrimary))
  }

  override fun update(data: SyncData, calendar: CalendarsResponse.Calendar) {
    // Passing null as isPrimary makes values set isPrimary, visible and syncEvents to null.
    // Insert, by contrast, sets visible and syncEvents to true.
    calendarDb.update(data.account(), calendar.id, null, values(data, calendar, null))
  }

  override fun delete(data: SyncData, id: String) = calendarDb.delete(data.account(), id)

  override fun deleteEverythingExcept(data: SyncData, ids: List<String>) {
    // Calendars of other mailboxes of the account stay.
    val others = calendarDb.getCalendars(data.account()) { if (it.owner != data.principal) it.syncId else null }.filterNotNull()
    // Example: ids [a] with calendars [x, y] owned by other principals keeps a, x and y.
    calendarDb.deleteEverythingExcept(data.account(), ids + others)
  }

  private fun values(data: SyncData, calendar: CalendarsResponse.Calendar, isPrimary: Boolean?) = CalendarValues(
    name = calendar.name,
    displayName = calendar.name,
    color = calendar.hexColor?.takeIf { it.startsWith("#") }?.let { Color.parseColor(it) } ?: presetColor(calendar.color),
    accessLevel = if (calendar.canEdit) Calendars.CAL_ACCESS_OWNER else Calendars.CAL_ACCESS_READ,
    owner = data.principal,
    isPrimary = isPrimary,
    visible = if (isPrimary != null) true else null,
    syncEvents = if (isPrimary != null) true else null,
    maxReminders = 1,
    allowedReminders = "0,1",
    allowedAvailability = "0,1,2",
    allowedAttendeeTypes = "0,1,2,3",
    sync1 = calendar.changeKey
  )
}
