package com.dorderex.noos.google.logic

import com.dorderex.noos.google.api.EventsApi
import com.dorderex.noos.google.api.EventsResponse
import com.dorderex.noos.google.db.CalendarDb
import com.dorderex.noos.google.db.EventDb
import com.dorderex.noos.google.db.SyncState
import com.dorderex.noos.google.db.SyncStateDb
import com.dorderex.noos.google.model.Event
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncException

/**
 * Downloads the events of the calendar in the extras. A regular sync asks only for the changes
 * since the calendar's stored sync token; a full sync (or an expired token, 410) downloads every
 * event and rewrites the ones that exist locally. Cancelled series are deleted; cancelled
 * instances are kept as cancelled exceptions of their series.
 */
class EventDownloader(
  private val stateDb: SyncStateDb,
  private val calendarDb: CalendarDb,
  private val eventDb: EventDb,
  private val eventsApi: EventsApi
) : AbstractSyncOperation() {

  override fun actualSync(data: SyncData) {
    val calendarId = data.extras.getValue(CALENDAR_ID) as String
    val state = stateDb.load(data) ?: SyncState()
    var full = data.fullSync || state.eventSyncToken(calendarId) == null
    TREE.i { "${if (full) "full" else "regular"} event download for $calendarId" }

    var nextSyncToken: String? = null
    var pageToken: String? = null
    while (true) {
      val syncToken = if (full) null else state.eventSyncToken(calendarId)
      val response = eventsApi.list(calendarId, syncToken = syncToken, pageToken = pageToken).execute()
      val body = response.body()
      if (!response.isSuccessful || body == null) {
        val code = response.code()
        if (code == 410 && !full) {
          // The sync token has expired: start over with a full download.
          TREE.i { "410 gone: full event download for $calendarId" }
          full = true
          pageToken = null
          continue
        }
        throw SyncException(code == 401, "events of $calendarId: code: $code body: ${response.errorBody()?.string()}")
      }
      handlePage(data, calendarId, body, full)
      nextSyncToken = body.nextSyncToken ?: nextSyncToken
      pageToken = body.nextPageToken ?: break
    }

    if (nextSyncToken != null) {
      val current = stateDb.load(data) ?: state
      stateDb.save(data, current.eventCopy(calendarId, nextSyncToken, current.eventCtag(calendarId)), current)
    }
  }

  private fun handlePage(data: SyncData, calendarId: String, page: EventsResponse, full: Boolean) {
    TREE.i { "received ${page.items.size} events" }
    // Series first, so that their exceptions find them.
    val (masters, instances) = page.items.partition { it.recurringEventId == null }
    for (event in masters + instances) handleEvent(data, calendarId, page, event, full)
  }

  private fun handleEvent(data: SyncData, calendarId: String, page: EventsResponse, event: Event, full: Boolean) {
    if (event.status == Event.Status.CANCELLED && event.recurringEventId == null) {
      TREE.d { "delete ${event.id}" }
      eventDb.delete(data, event.id, calendarId)
      return
    }
    if (event.recurringEventId == null && event.start == null) {
      TREE.w { "skip ${event.id} without start" }
      return
    }
    val localEtag = eventDb.getEventEtag(data, event.id, calendarId)
    val calendarTimeZone = page.timeZone.ifEmpty { java.util.TimeZone.getDefault().id }
    if (localEtag == null) {
      TREE.d { "insert ${event.id}" }
      eventDb.insert(data, event, calendarId, calendarTimeZone, page.defaultReminders)
    } else if (full || localEtag != event.etag) {
      TREE.d { "update ${event.id}" }
      eventDb.update(data, event, calendarId, page.defaultReminders)
    }
  }

  private companion object {
    const val CALENDAR_ID = "extras.google.events.calendarId"
  }
}
