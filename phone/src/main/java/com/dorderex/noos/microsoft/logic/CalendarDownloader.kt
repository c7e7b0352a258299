/*
 * Fetches the mailbox's calendar list from the server one page at a time, then matches it against
 * the local database. Calendars the database does not know are inserted. Changed calendars are
 * updated, and on a full sync every calendar is updated. The received ids then go to
 * deleteEverythingExcept. Every page is collected before the first database write, so a failing
 * page throws before any local row changes.
 */
package com.dorderex.noos.microsoft.logic

import com.dorderex.noos.microsoft.api.CalendarsApi
import com.dorderex.noos.microsoft.api.CalendarsResponse
import com.dorderex.noos.microsoft.db.CalendarDb
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncException
import retrofit2.Response

/** Downloads the calendars of the mailbox; calendars gone from the server are removed locally. */
class CalendarDownloader(
  private val calendarDb: CalendarDb,
  private val calendarsApi: CalendarsApi
) : AbstractSyncOperation() {

  override fun actualSync(data: SyncData) {
    val calendars = mutableListOf<CalendarsResponse.Calendar>()
    var response = calendarsApi.list(data.principal).execute()
    val seenLinks = mutableSetOf<String>()
    while (true) {
      val body = response.body()
      // handleError returns Nothing, so past this line body is known to be non-null. A 401 sets
      // the exception's first flag; every other failing status leaves it false.
      if (!response.isSuccessful || body == null) handleError(response)
      calendars += body.value
      val next = body.nextLink ?: break
      // The set holds only links that were followed, not the first request. A link that comes back
      // a second time throws rather than paging forever.
      if (!seenLinks.add(next)) throw SyncException(false, "Repeated calendar nextLink")
      response = calendarsApi.listPage(next).execute()
    }
    TREE.i { "received ${calendars.size} calendars" }

    calendars.forEach { calendar ->
      val changeKey = calendarDb.getCalendarChangeKey(data, calendar.id)
      when {
        // An unknown change key alone is not enough to insert: the id must also be missing from
        // both the syncable and the deleted lists. A row that already exists without a key falls
        // through to the update branch. Only an explicit true for isDefaultCalendar marks the
        // default, because null counts as false.
        changeKey == null && !exists(data, calendar.id) -> calendarDb.insert(data, calendar, calendar.isDefaultCalendar == true)
        data.fullSync || changeKey != calendar.changeKey -> calendarDb.update(data, calendar)
        else -> TREE.d { "calendar ${calendar.name} unchanged" }
      }
    }
    // Runs once, after every calendar has been handled. An empty server list passes an empty id
    // list.
    calendarDb.deleteEverythingExcept(data, calendars.map { it.id })
  }

  private fun exists(data: SyncData, id: String) =
    id in calendarDb.getSyncableCalendars(data) || id in calendarDb.getDeletedCalendars(data)

  private fun handleError(response: Response<*>): Nothing {
    val code = response.code()
    throw SyncException(code == 401, "calendar list: HTTP $code ${response.errorBody()?.string()}")
  }
}
