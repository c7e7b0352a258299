/*
 * Downloads one calendar's events into the local database. actualSync either lists the whole date
 * window or follows the stored delta link, and reads nextLink pages until none is left. It then
 * hands every event to apply and saves the last deltaLink in the sync state. apply deletes removed
 * events and stores single events at once. It groups series instances under their master id, then
 * fetches and stores each master and passes its instances to setInstances. store skips events
 * whose change key is unchanged and fetches reference attachments for the events it writes.
 */
package com.dorderex.noos.microsoft.logic

import com.dorderex.noos.microsoft.api.EventsApi
import com.dorderex.noos.microsoft.api.EventsResponse
import com.dorderex.noos.microsoft.db.EventAttachmentDb
import com.dorderex.noos.microsoft.db.EventDb
import com.dorderex.noos.microsoft.db.SyncState
import com.dorderex.noos.microsoft.db.SyncStateDb
import com.dorderex.noos.microsoft.model.Event
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncException
import retrofit2.Response
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * Downloads the events of one calendar through Graph's calendarView delta: the first run lists the
 * window from a year back to two years ahead (or the requested month), later runs only changes.
 * Series come as instances: their masters are fetched once, and instances missing on the server
 * become cancelled exceptions locally.
 */
class EventDownloader(
  private val stateDb: SyncStateDb,
  private val eventDb: EventDb,
  private val attachmentDb: EventAttachmentDb,
  private val eventsApi: EventsApi
) : AbstractSyncOperation() {

  override fun actualSync(data: SyncData) {
    // getValue throws if the calendar id extra is missing, so the caller must always set it, as a
    // String.
    val calendarId = data.extras.getValue("extras.microsoft.events.calendarId") as String
    val state = stateDb.load(data) ?: SyncState()
    val (windowStart, windowEnd) = window(data)
    // Full syncs and current-month syncs ignore any stored delta link and list the window from
    // scratch.
    val storedLink = if (data.fullSync || data.currentMonthSync) null else state.eventDeltaToken(calendarId)
    TREE.i { "event download of $calendarId: ${if (storedLink == null) "complete" else "changes"}" }

    var response = if (storedLink == null) {
      eventsApi.list(data.principal, calendarId, windowStart, windowEnd).execute()
    } else {
      eventsApi.listDelta(storedLink).execute()
    }
    // A stale delta link (410 Gone) starts over with a complete download.
    if (storedLink != null && response.code() == 410) {
      response = eventsApi.list(data.principal, calendarId, windowStart, windowEnd).execute()
    }

    val events = mutableListOf<Event>()
    val seenLinks = mutableSetOf<String>()
    // Overwritten on every page, so the value saved is the one from the last page, or null if that
    // page had none.
    var deltaLink: String?
    while (true) {
      val body = response.body()
      if (!response.isSuccessful || body == null) handleError(response)
      events += body.value
      deltaLink = body.deltaLink
      val next = body.nextLink ?: break
      // A link that repeats throws instead of looping forever. The first request is not in the
      // set.
      if (!seenLinks.add(next)) throw SyncException(false, "Repeated event nextLink")
      // Each later page is requested through listDelta with its link exactly as the server
      // returned it.
      response = eventsApi.listDelta(next).execute()
    }
    TREE.i { "received ${events.size} events" }

    // apply runs only after every page has arrived, so a failing page leaves the database
    // unchanged.
    apply(data, calendarId, events, windowStart, windowEnd)

    // A current-month sync lists a narrower window, so its deltaLink does not replace the state
    // saved for the wide window.
    if (!data.currentMonthSync) {
      stateDb.save(data, state.eventCopy(calendarId, deltaLink), state)
    }
  }

  private fun apply(data: SyncData, calendarId: String, events: List<Event>, windowStart: String, windowEnd: String) {
    // The LinkedHashMap keeps series in the order their first instance or master arrived, so
    // masters are fetched in download order.
    val bySeries = LinkedHashMap<String, MutableList<Event>>()
    for (event in events) {
      when {
        // A removed marker takes precedence over every other field: the event is deleted from this
        // calendar whatever its type.
        event.removed != null -> eventDb.delete(data, event.id, calendarId)
        event.seriesMasterId != null -> bySeries.getOrPut(event.seriesMasterId) { mutableListOf() } += event
        // A master that arrives without instances still gets an entry. It is then fetched, and
        // setInstances receives empty sets for it.
        event.type == Event.Type.seriesMaster -> bySeries.getOrPut(event.id) { mutableListOf() }
        else -> store(data, calendarId, event, null)
      }
    }
    for ((masterId, instances) in bySeries) {
      // One request per series. The master is fetched from the server even if the delta listed it.
      val masterResponse = eventsApi.get(data.principal, masterId).execute()
      val master = masterResponse.body()
      // A 404 means the series is gone: it is deleted locally and its instances are skipped.
      if (masterResponse.code() == 404) {
        eventDb.delete(data, masterId, calendarId)
        continue
      }
      if (!masterResponse.isSuccessful || master == null) handleError(masterResponse)
      store(data, calendarId, master, null)
      val exceptions = instances.filter { it.type == Event.Type.exception }
      // Exceptions receive the master's all-day flag as originalAllDay. Masters and single events
      // pass null.
      exceptions.forEach { store(data, calendarId, it, master.isAllDay) }
      // Occurrences and exceptions both count as instances the server still has. The window bounds
      // go along with them.
      val occurrences = instances.filter { it.type == Event.Type.occurrence || it.type == Event.Type.exception }.toSet()
      eventDb.setInstances(data, calendarId, master, occurrences, exceptions, windowStart, windowEnd)
    }
  }

  /** Inserts or updates [event] when its change key differs from the stored one. */
  private fun store(data: SyncData, calendarId: String, event: Event, originalAllDay: Boolean?) {
    val changeKey = eventDb.getEventChangeKey(data, event.id, calendarId)
    when {
      // Insert when no change key is stored. On a full sync every stored event is rewritten;
      // otherwise only a differing key leads to an update. An unchanged event returns before the
      // attachment step.
      changeKey == null -> eventDb.insert(data, event, calendarId, originalAllDay)
      data.fullSync || changeKey != event.changeKey -> eventDb.update(data, event, calendarId, null, originalAllDay)
      else -> return
    }
    if (event.hasAttachments) downloadAttachments(data, calendarId, event.id)
  }

  private fun downloadAttachments(data: SyncData, calendarId: String, eventId: String) {
    val response = eventsApi.listAttachments(data.principal, eventId).execute()
    val body = response.body()
    if (!response.isSuccessful || body == null) {
      // Attachments are extras: the event itself is stored, so a failed listing is only logged.
      TREE.w { "attachments of $eventId: HTTP ${response.code()}" }
      // The error body is never read, so it is closed here to release the underlying connection.
      response.errorBody()?.close()
      return
    }
    val attachments = body.referenceAttachments()
    attachments.forEach { attachmentDb.update(data, it, eventId, calendarId, null) }
    // Every stored attachment of this event that is not among the reference attachments is
    // deleted. An empty result therefore clears them all.
    attachmentDb.deleteEverythingExcept(data, eventId, calendarId, attachments.map { it.id })
  }

  /** The calendarView window: the requested month, or a year back to two years ahead. */
  private fun window(data: SyncData): Pair<String, String> {
    // Both month bounds must be non-empty. Otherwise a current-month sync falls back to the wide
    // window.
    if (data.currentMonthSync && data.currentMonthSyncStart.isNotEmpty() && data.currentMonthSyncEnd.isNotEmpty()) {
      return data.currentMonthSyncStart to data.currentMonthSyncEnd
    }
    // Truncated to midnight UTC, so every run on the same day asks for the same window; a run at
    // 15:42 UTC starts from 00:00 of that day.
    val now = ZonedDateTime.now(ZoneOffset.UTC).withHour(0).withMinute(0).withSecond(0).withNano(0)
    // The start lies one year back and the end two years ahead, both at midnight. Both are
    // formatted with their UTC offset, which prints as Z.
    return now.minusYears(1).format(ISO) to now.plusYears(2).format(ISO)
  }

  private fun handleError(response: Response<*>): Nothing {
    val code = response.code()
    // The error body is read into the message and may be null. Only a 401 sets the exception's
    // first flag.
    throw SyncException(code == 401, "event download: HTTP $code ${response.errorBody()?.string()}")
  }

  private companion object {
    val ISO: DateTimeFormatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME
  }
}
