/*
 * Pushes local changes for one calendar to the remote events API in three passes: new events are
 * inserted, dirty events are patched and deleted events are removed, each list coming from EventDb
 * and handled one event at a time. After each call succeeds, the local store is brought in line
 * with the server, either by saving the returned event or by deleting the local record. The
 * calendar id comes from the sync extras under a fixed key. A failed response becomes a
 * SyncException, with authError set for 401, and that exception stops every remaining event in the
 * run.
 */
package com.dorderex.noos.google.logic

import com.dorderex.noos.google.api.EventsApi
import com.dorderex.noos.google.db.EventDb
import com.dorderex.noos.google.model.EventInsert
import com.dorderex.noos.google.model.EventUpdate
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncException
import retrofit2.Response

class EventUploader(
        private val eventDb: EventDb,
        private val eventsApi: EventsApi
) : AbstractSyncOperation() {

    /**
     * The passes run in a fixed order: inserts, then patches, then deletes. An exception thrown
     * while handling any single event ends the whole method, so events later in that list and all
     * later passes are not sent. Each read of the calendar id casts the extra to String, so a
     * value of another type fails with a ClassCastException.
     */
    override fun actualSync(data: SyncData) {
        // priority 4 = info, 3 = debug
        if (data.fullSync) {
            if (TREE.isLoggable(4, null)) {
                TREE.rawLog(4, null, null, "full event upload for ${data.extras.getValue("extras.google.events.calendarId") as String}")
            }
        } else {
            if (TREE.isLoggable(4, null)) {
                TREE.rawLog(4, null, null, "regular event upload for ${data.extras.getValue("extras.google.events.calendarId") as String}")
            }
        }

        run {
            val newEvents = eventDb.getNewEvents(data, data.extras.getValue("extras.google.events.calendarId") as String)
            if (TREE.isLoggable(4, null)) {
                TREE.rawLog(4, null, null, "${newEvents.size} new events")
            }

            newEvents.forEach { createEvent(data, it, data.extras.getValue("extras.google.events.calendarId") as String) }
        }

        run {
            val dirtyEvents = eventDb.getDirtyEvents(data, data.extras.getValue("extras.google.events.calendarId") as String)
            if (TREE.isLoggable(4, null)) {
                TREE.rawLog(4, null, null, "${dirtyEvents.size} dirty events")
            }

            dirtyEvents.forEach { updateEvent(data, it, data.extras.getValue("extras.google.events.calendarId") as String) }
        }

        run {
            val deletedEvents = eventDb.getDeletedEvents(data, data.extras.getValue("extras.google.events.calendarId") as String)
            if (TREE.isLoggable(4, null)) {
                TREE.rawLog(4, null, null, "${deletedEvents.size} deleted events")
            }

            deletedEvents.forEach { deleteEvent(data, it, data.extras.getValue("extras.google.events.calendarId") as String) }
        }
    }

    private fun createEvent(data: SyncData, event: EventInsert, calendarId: String) {
        if (TREE.isLoggable(3, null)) {
            TREE.rawLog(3, null, null, "insert $calendarId/$event")
        }
        val response = eventsApi.insert(calendarId, true, event = event).execute()

        val remoteEvent = response.body()
        // handleCreationError returns Nothing, so once this check passes the compiler knows
        // remoteEvent is non-null, and it can be handed to eventDb.update below without a null
        // check.
        if (!response.isSuccessful || remoteEvent == null) {
            handleCreationError(response)
        }
        if (TREE.isLoggable(3, null)) {
            TREE.rawLog(3, null, null, "insert response $remoteEvent")
        }

        // event.localId is passed so the server's copy is tied to the local row it was created
        // from.
        eventDb.update(data, remoteEvent, calendarId, emptyList(), event.localId)
    }

    private fun deleteEvent(data: SyncData, id: String, calendarId: String) {
        if (TREE.isLoggable(3, null)) {
            TREE.rawLog(3, null, null, "delete $calendarId/$id")
        }
        val response = eventsApi.delete(calendarId, id, true).execute()

        // A 410 response counts as success, since the event is already gone on the server, and the
        // local copy is still removed. For that reason the 410 branch in handleDeletionError is
        // not reached from here.
        if (!response.isSuccessful && response.code() != 410) {
            handleDeletionError(response)
        }

        eventDb.delete(data, id, calendarId)
    }

    private fun updateEvent(data: SyncData, event: EventUpdate, calendarId: String) {
        if (TREE.isLoggable(3, null)) {
            TREE.rawLog(3, null, null, "update $calendarId/$event")
        }
        val response = eventsApi.patch(calendarId, event.id, true, event = event).execute()

        val remoteEvent = response.body()
        // A success code with an empty body is not accepted here. It falls through to the check
        // below, and because its code is not 410, handleUpdateError throws.
        if (response.isSuccessful && remoteEvent != null) {
            if (TREE.isLoggable(3, null)) {
                TREE.rawLog(3, null, null, "update response $remoteEvent")
            }
            eventDb.update(data, remoteEvent, calendarId, emptyList())
            return
        }

        if (response.code() != 410) { // 410 => event deleted
            handleUpdateError(response)
        }
        if (TREE.isLoggable(3, null)) {
            TREE.rawLog(3, null, null, "event is gone... deleting it locally")
        }
        // This line is reached only for 410, because handleUpdateError never returns. The event no
        // longer exists on the server, so the local copy is dropped rather than retried.
        eventDb.delete(data, event.id, calendarId)
    }

    /**
     * Code 401 sets authError so callers can tell credential failures apart. Any other code,
     * including a 2xx response that had no body, gives a generic error that quotes the code and
     * the error body text.
     */
    private fun handleCreationError(response: Response<*>): Nothing {
        when (response.code()) {
            401 -> throw SyncException(
                    authError = true,
                    message = "unauthorized: ${response.errorBody()?.string()}"
            )
            else -> throw SyncException(
                    authError = false,
                    message = "code: ${response.code()} body: ${response.errorBody()?.string()}"
            )
        }
    }

    /**
     * Uses the same mapping as handleCreationError, plus a 410 branch that the caller's earlier
     * check keeps from being taken.
     */
    private fun handleDeletionError(response: Response<*>): Nothing {
        when (response.code()) {
            410 -> throw AssertionError("should already be handled")
            401 -> throw SyncException(
                    authError = true,
                    message = "unauthorized: ${response.errorBody()?.string()}"
            )
            else -> throw SyncException(
                    authError = false,
                    message = "code: ${response.code()} body: ${response.errorBody()?.string()}"
            )
        }
    }

    private fun handleUpdateError(response: Response<*>): Nothing {
        when (response.code()) {
            410 -> throw AssertionError("should already be handled")
            401 -> throw SyncException(
                    authError = true,
                    message = "unauthorized: ${response.errorBody()?.string()}"
            )
            else -> throw SyncException(
                    authError = false,
                    message = "code: ${response.code()} body: ${response.errorBody()?.string()}"
            )
        }
    }
}
