package com.dorderex.noos.caldav.logic

import com.dorderex.noos.caldav.api.CalendarsApi
import com.dorderex.noos.caldav.db.CalendarDb
import com.dorderex.noos.caldav.model.CalendarDelete
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncException

/**
 * Sends the local calendar changes of a CalDAV account to the server. Calendars are created and
 * edited on the server (the app offers no CalDAV calendar creation), so the local changes that go
 * up are deletions: each deleted calendar's collection is deleted on the server, then locally.
 */
class CalendarUploader(
  private val calendarDb: CalendarDb,
  private val calendarsApi: CalendarsApi
) : AbstractSyncOperation() {

  override fun actualSync(data: SyncData) {
    val deleted = calendarDb.getDeletedCalendars(data)
    TREE.i { "${deleted.size} deleted calendars" }
    deleted.forEach { delete(data, CalendarDelete(it)) }
  }

  private fun delete(data: SyncData, calendar: CalendarDelete) {
    val response = calendarsApi.delete(calendar.toDeleteUrl(data)).execute()
    when {
      // 404/410: already gone on the server
      response.isSuccessful || response.code() == 404 || response.code() == 410 -> calendarDb.delete(data, calendar.id)
      response.code() == 401 -> throw SyncException(true, "unauthorized deleting calendar ${calendar.id}")
      else -> throw SyncException(false, "deleting calendar ${calendar.id} failed: ${response.code()} ${response.message()}")
    }
  }
}
