/*
 * Pushes local calendar edits to the server. First, each dirty calendar's name and color go up as
 * an update, and the calendar the server returns replaces the local row. Then each locally deleted
 * calendar is deleted on the server and its row is dropped. Any failing status other than 404
 * throws and stops the remaining calls.
 */
package com.dorderex.noos.microsoft.logic

import com.dorderex.noos.microsoft.api.CalendarsApi
import com.dorderex.noos.microsoft.db.CalendarDb
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncException

/** Sends local calendar changes: renamed or recolored calendars, and deleted ones. */
class CalendarUploader(
  private val calendarDb: CalendarDb,
  private val calendarsApi: CalendarsApi
) : AbstractSyncOperation() {

  override fun actualSync(data: SyncData) {
    calendarDb.getDirtyCalendars(data).forEach { (id, name, color) ->
      val body = mapOf("name" to name, "hexColor" to String.format("#%06X", color and 0xFFFFFF))
      val response = calendarsApi.update(data.principal, id, body).execute()
      val result = response.body()
      when {
        response.isSuccessful && result != null -> calendarDb.update(data, result)
        // A 404 means the server no longer has the calendar, so the local row is deleted instead
        // of failing the sync.
        response.code() == 404 -> calendarDb.delete(data, id)
        else -> throw SyncException(response.code() == 401, "calendar update: HTTP ${response.code()}")
      }
    }
    calendarDb.getDeletedCalendars(data).forEach { id ->
      val response = calendarsApi.delete(data.principal, id).execute()
      // A 404 counts as done here, because the calendar is already gone, so the row is still
      // dropped.
      if (!response.isSuccessful && response.code() != 404) {
        throw SyncException(response.code() == 401, "calendar delete: HTTP ${response.code()}")
      }
      calendarDb.delete(data, id)
    }
  }
}
