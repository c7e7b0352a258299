package com.dorderex.noos.google.db

import com.dorderex.noos.google.model.Calendar
import com.dorderex.noos.google.model.CalendarInsert
import com.dorderex.noos.google.model.CalendarUpdate
import com.dorderex.noos.ops.SyncData

/** The Google calendars of the account in the sync data, by their Google id. */
interface CalendarDb {
  /** Ids of the calendars whose events are synced. */
  fun getSyncableCalendars(data: SyncData): List<String>

  fun getCalendarEtag(data: SyncData, id: String): String?

  /** Calendars created locally: what to create, and the name/color to patch in afterwards. */
  fun getNewCalendars(data: SyncData): List<Pair<CalendarInsert, CalendarUpdate>>

  fun getDirtyCalendars(data: SyncData): List<CalendarUpdate>

  fun getDeletedCalendars(data: SyncData): List<String>

  fun insert(data: SyncData, calendar: Calendar)

  /** Writes the server's [calendar]; [localId] ties a newly created row to it. */
  fun update(data: SyncData, calendar: Calendar, localId: Long? = null)

  fun delete(data: SyncData, id: String)
}
