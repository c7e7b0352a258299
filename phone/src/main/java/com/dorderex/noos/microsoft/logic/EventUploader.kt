/*
 * Pushes locally changed calendar events and their reference attachments to a remote events API
 * through blocking Retrofit calls, then writes the server's answers back into the local event and
 * attachment stores. actualSync drives the run in a fixed order: it first collects event ids that
 * have pending attachments, then creates new events, updates dirty ones, deletes removed ones, and
 * finally uploads attachments for pending events it has not already handled. Each event and
 * attachment request uses the principal name from data.extras, falling back to data.userId. Event
 * failures throw SyncException, with the first argument true only for HTTP 401. Attachment
 * failures are logged and skipped so the sync continues.
 */
package com.dorderex.noos.microsoft.logic

import android.os.RemoteException
import android.util.Log
import com.dorderex.noos.microsoft.api.EventsApi
import com.dorderex.noos.microsoft.db.EventAttachmentDb
import com.dorderex.noos.microsoft.db.EventDb
import com.dorderex.noos.microsoft.model.Event
import com.dorderex.noos.microsoft.model.EventInsert
import com.dorderex.noos.microsoft.model.EventUpdate
import com.dorderex.noos.microsoft.model.ReferenceAttachmentInsert
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncException
import retrofit2.Response
import java.util.concurrent.CancellationException

/**
 * Holds no mutable state of its own, and each call of actualSync works only from the SyncData it
 * is given and the two local stores.
 */
class EventUploader(
  private val eventDb: EventDb,
  private val attachmentDb: EventAttachmentDb,
  private val eventsApi: EventsApi,
) : AbstractSyncOperation() {

  /**
   * Posts one new event and links the returned server event to the local row via insert.localId;
   * series exceptions are routed to createException instead of being posted.
   */
  private fun createEvent(data: SyncData, insert: EventInsert) {
    if (TREE.isLoggable(Log.DEBUG, null)) TREE.rawLog(Log.DEBUG, null, null, "insert $insert")
    if (insert.type == Event.Type.exception) {
      createException(data, insert)
      return
    }
    val principal = data.extras["extras.microsoft.principalName"] as String? ?: data.userId
    val calendarId = data.extras.getValue("extras.microsoft.events.calendarId") as String
    val response = eventsApi.create(principal, calendarId, insert).execute()
    val result = response.body()
    if (!response.isSuccessful || result == null) handleCreationError(response)
    if (TREE.isLoggable(Log.DEBUG, null)) TREE.rawLog(Log.DEBUG, null, null, "create response $result")
    val calId = data.extras.getValue("extras.microsoft.events.calendarId") as String
    eventDb.update(data, result, calId, insert.localId)
    // Attachments are uploaded under the server id from the response, because the local row only
    // had a local id before this call.
    uploadAttachments(data, result.id)
  }

  /**
   * A series exception is not posted as a new event: the matching occurrence of the master series
   * is found and then either deleted or updated. If seriesMasterId or originalStart is missing, it
   * returns without any request.
   */
  private fun createException(data: SyncData, insert: EventInsert) {
    val masterId = insert.seriesMasterId
    val originalStart = insert.originalStart
    if (masterId == null || originalStart == null) return

    // Look up the occurrence of the series at the original start and align it with the exception.
    val principal = data.extras["extras.microsoft.principalName"] as String? ?: data.userId
    // Passing originalStart as both the start and the end of the range asks only for occurrences
    // at that instant.
    val listResponse = eventsApi.listOccurrences(
      principal,
      data.extras.getValue("extras.microsoft.events.calendarId") as String,
      masterId,
      originalStart,
      originalStart,
    ).execute()
    val responseCode = listResponse.code()

    val existingOccurrence = if (listResponse.isSuccessful && listResponse.body() != null) {
      val values = listResponse.body()!!.value
      when {
        // With several results, the last one whose start dateTime text begins with originalStart
        // is chosen, so a prefix match tolerates extra precision in the server's value; it is null
        // when none match.
        values.size > 1 -> values.lastOrNull { it.start?.dateTime?.startsWith(originalStart) == true }
        values.size == 1 -> values[0]
        else -> null
      }
    } else if (responseCode == 400) {
      // Occurrences couldn't be listed; treat as no matching occurrence.
      null
    } else when (responseCode) {
      // 400 was handled above, so only 401 and other failures reach here.
      401 -> throw SyncException(true, "unauthorized: ${listResponse.errorBody()?.string()}")
      else -> throw SyncException(
        false,
        "code: $responseCode body: ${listResponse.errorBody()?.string()}",
      )
    }

    // When no occurrence was found, nothing is sent and nothing is written locally.
    if (existingOccurrence != null) {
      val occurrenceId = existingOccurrence.id
      if (insert.isCancelled) {
        deleteEvent(data, occurrenceId)
      } else {
        updateEvent(data, insert.toUpdate(occurrenceId))
      }
    }
  }

  /**
   * Removes an event remotely and then locally; a 404 counts as already gone, so the local row is
   * still removed.
   */
  private fun deleteEvent(data: SyncData, id: String) {
    if (TREE.isLoggable(Log.DEBUG, null)) TREE.rawLog(Log.DEBUG, null, null, "deleting $id")
    val principal = data.extras["extras.microsoft.principalName"] as String? ?: data.userId
    val calendarId = data.extras.getValue("extras.microsoft.events.calendarId") as String
    val response = eventsApi.delete(principal, calendarId, id).execute()
    // Excluding 404 here keeps the AssertionError in handleDeletionError unreachable; any other
    // failure throws before the local delete.
    if (!response.isSuccessful && response.code() != 404) handleDeletionError(response)
    eventDb.delete(data, id, data.extras.getValue("extras.microsoft.events.calendarId") as String)
  }

  /**
   * Cancelled exceptions become deletes; otherwise it sends the update and writes the returned
   * event back under event.localId.
   */
  private fun updateEvent(data: SyncData, event: EventUpdate) {
    if (TREE.isLoggable(Log.DEBUG, null)) TREE.rawLog(Log.DEBUG, null, null, "update $event")
    if (event.type == Event.Type.exception && event.isCancelled) {
      deleteEvent(data, event.id)
      return
    }
    val principal = data.extras["extras.microsoft.principalName"] as String? ?: data.userId
    val calendarId = data.extras.getValue("extras.microsoft.events.calendarId") as String
    val response = eventsApi.update(principal, calendarId, event.id, event).execute()
    val result = response.body()
    if (response.isSuccessful && result != null) {
      if (TREE.isLoggable(Log.DEBUG, null)) TREE.rawLog(Log.DEBUG, null, null, "update response $result")
      eventDb.update(data, result, data.extras.getValue("extras.microsoft.events.calendarId") as String, event.localId)
      // event.id is already the server id here, so attachments go under it directly.
      uploadAttachments(data, event.id)
      return
    }

    // A 404 falls through to the local delete below, and handleUpdateError asserts it never
    // receives one.
    if (response.code() != 404) {
      handleUpdateError(response)
    }

    if (TREE.isLoggable(Log.DEBUG, null)) TREE.rawLog(Log.DEBUG, null, null, "event not found... deleting it locally")
    eventDb.delete(data, event.id, data.extras.getValue("extras.microsoft.events.calendarId") as String)
  }

  /**
   * Uploads one reference attachment and stores the server result against insert.localId; network
   * exceptions and HTTP failures only skip this attachment.
   */
  private fun createAttachment(
    data: SyncData,
    eventId: String,
    insert: ReferenceAttachmentInsert,
  ) {
    if (TREE.isLoggable(Log.DEBUG, null)) TREE.rawLog(Log.DEBUG, null, null, "insert $insert with $insert")
    val response = queryAttachment {
      val principal = data.extras["extras.microsoft.principalName"] as String? ?: data.userId
      eventsApi.createAttachment(principal, eventId, insert).execute()
    } ?: return
    val result = response.body()
    if (!response.isSuccessful || result == null) {
      // Don't fail the sync when an attachment can't be uploaded
      response.errorBody()?.close()
      if (TREE.isLoggable(Log.DEBUG, null)) {
        TREE.rawLog(Log.DEBUG, null, null, "Skipping attachment upload: HTTP ${response.code()} or empty response")
      }
      return
    }
    if (TREE.isLoggable(Log.DEBUG, null)) TREE.rawLog(Log.DEBUG, null, null, "create response $result")
    attachmentDb.update(data, result, eventId, data.extras.getValue("extras.microsoft.events.calendarId") as String, insert.localId)
  }

  private fun deleteAttachment(data: SyncData, eventId: String, id: String) {
    if (TREE.isLoggable(Log.DEBUG, null)) TREE.rawLog(Log.DEBUG, null, null, "deleting $id")
    val response = queryAttachment {
      val principal = data.extras["extras.microsoft.principalName"] as String? ?: data.userId
      eventsApi.deleteAttachment(principal, eventId, id).execute()
    } ?: return
    // On success errorBody is null, so this closes the body only for failed responses.
    response.errorBody()?.close()
    // A 404 means the attachment is already gone remotely, so it falls through to the local
    // delete.
    if (!response.isSuccessful && response.code() != 404) {
      // Attachment deletion is best-effort and doesn't fail the sync
      if (TREE.isLoggable(Log.DEBUG, null)) {
        TREE.rawLog(Log.DEBUG, null, null, "Skipping attachment deletion: HTTP ${response.code()}")
      }
      return
    }
    attachmentDb.delete(data, id, eventId, data.extras.getValue("extras.microsoft.events.calendarId") as String)
  }

  /**
   * Runs creations before deletions for one event, and each attachment is handled on its own so
   * one failure does not stop the rest.
   */
  private fun uploadAttachments(data: SyncData, eventId: String) {
    val newAttachments = attachmentDb.getNewAttachments(data, eventId, data.extras.getValue("extras.microsoft.events.calendarId") as String)
    if (TREE.isLoggable(Log.INFO, null)) TREE.rawLog(Log.INFO, null, null, "${newAttachments.size} new attachments")
    newAttachments.forEach { attachment -> createAttachment(data, eventId, attachment) }

    val deletedAttachments = attachmentDb.getDeletedAttachments(data, eventId, data.extras.getValue("extras.microsoft.events.calendarId") as String)
    if (TREE.isLoggable(Log.INFO, null)) TREE.rawLog(Log.INFO, null, null, "${deletedAttachments.size} deleted attachments")
    deletedAttachments.forEach { attachmentId -> deleteAttachment(data, eventId, attachmentId) }
  }

  /**
   * The pending set is read before any event is synced, so the later event steps cannot change
   * which ids it holds.
   */
  @Throws(RemoteException::class)
  override fun actualSync(data: SyncData) {
    if (TREE.isLoggable(Log.INFO, null)) TREE.rawLog(Log.INFO, null, null, "event upload; full: ${data.fullSync}")

    // Collect events with pending attachments before any event is synced.
    val pendingAttachmentEventIds = attachmentDb
      .getEventsWithPendingAttachments(data, data.extras.getValue("extras.microsoft.events.calendarId") as String)
      .toMutableSet()

    val newEvents = eventDb.getNewEvents(data, data.extras.getValue("extras.microsoft.events.calendarId") as String)
    if (TREE.isLoggable(Log.INFO, null)) TREE.rawLog(Log.INFO, null, null, "${newEvents.size} new events")
    newEvents.forEach { event -> createEvent(data, event) }

    val dirtyEvents = eventDb.getDirtyEvents(data, data.extras.getValue("extras.microsoft.events.calendarId") as String)
    if (TREE.isLoggable(Log.INFO, null)) TREE.rawLog(Log.INFO, null, null, "${dirtyEvents.size} dirty events")
    dirtyEvents.forEach { event ->
      updateEvent(data, event)
      // A successful updateEvent already uploaded this event's attachments, and a 404 removed it
      // locally, so dropping the id avoids a second upload at the end.
      pendingAttachmentEventIds.remove(event.id)
    }

    val deleted = eventDb.getDeletedEvents(data, data.extras.getValue("extras.microsoft.events.calendarId") as String)
    if (TREE.isLoggable(Log.INFO, null)) TREE.rawLog(Log.INFO, null, null, "${deleted.size} deleted events")
    deleted.forEach { id -> deleteEvent(data, id) }

    // Upload pending attachments of events that were neither updated nor deleted above.
    pendingAttachmentEventIds
      .filter { it !in deleted }
      .forEach { eventId -> uploadAttachments(data, eventId) }
  }

  /**
   * Runs one attachment request and turns any exception into null, except interruption and
   * cancellation, which are rethrown so a stopped sync still stops.
   */
  private fun <T> queryAttachment(block: () -> Response<T>): Response<T>? {
    return try {
      block()
    } catch (e: Exception) {
      // The interrupt flag is checked too, because a wrapped interruption can arrive as another
      // exception type.
      if (e is InterruptedException || e is CancellationException || Thread.currentThread().isInterrupted) {
        throw e
      }

      if (TREE.isLoggable(Log.DEBUG, null)) {
        TREE.rawLog(Log.DEBUG, null, null, "Skipping attachment request: ${e.javaClass.simpleName}")
      }
      null
    }
  }

  /**
   * Always throws; reading errorBody consumes the body into the message.
   */
  private fun handleCreationError(response: Response<Event>): Nothing {
    val responseCode = response.code()

    when (responseCode) {
      401 -> {
        throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
      }
      else -> {
        throw SyncException(
          false,
          "code: $responseCode body: ${response.errorBody()?.string()}",
        )
      }
    }
  }

  /**
   * Callers filter out 404 first, so reaching that branch means a caller broke that rule.
   */
  private fun handleDeletionError(response: Response<Unit>): Nothing {
    if (response.code() == 404) {
      throw AssertionError("should already be handled")
    }

    when (response.code()) {
      401 -> throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
      else -> throw SyncException(
        false,
        "code: ${response.code()} body: ${response.errorBody()?.string()}",
      )
    }
  }

  /**
   * Same mapping as for deletion: 401 gives true, any other code gives false, and 404 is excluded
   * by updateEvent.
   */
  private fun handleUpdateError(response: Response<Event>): Nothing {
    if (response.code() == 404) {
      throw AssertionError("should already be handled")
    }

    when (response.code()) {
      401 -> throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
      else -> throw SyncException(
        false,
        "code: ${response.code()} body: ${response.errorBody()?.string()}",
      )
    }
  }
}
