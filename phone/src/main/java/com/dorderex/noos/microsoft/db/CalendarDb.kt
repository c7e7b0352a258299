package com.dorderex.noos.microsoft.db

import com.dorderex.noos.microsoft.api.CalendarsResponse
import com.dorderex.noos.ops.SyncData

/** The Outlook calendars of the account (for a shared user: theirs) in the local database. */
interface CalendarDb {
  /** Ids of the calendars whose events are synced. */
  fun getSyncableCalendars(data: SyncData): List<String>

  /** Ids of calendars deleted locally. */
  fun getDeletedCalendars(data: SyncData): List<String>

  /** Calendars changed locally: (id, name, color). */
  fun getDirtyCalendars(data: SyncData): List<Triple<String, String, Int>>

  fun getCalendarChangeKey(data: SyncData, id: String): String?

  fun insert(data: SyncData, calendar: CalendarsResponse.Calendar, isPrimary: Boolean)

  fun update(data: SyncData, calendar: CalendarsResponse.Calendar)

  fun delete(data: SyncData, id: String)

  fun deleteEverythingExcept(data: SyncData, ids: List<String>)
}
