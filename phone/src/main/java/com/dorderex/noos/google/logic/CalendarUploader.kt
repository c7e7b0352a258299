/*
 * Pushes local calendar changes to the server in three passes read from CalendarDb: new, then
 * dirty, then deleted. Creating takes two calls: an insert through CalendarsApi, then a patch of
 * the calendar list entry under the id the server assigned. The patched result is stored against
 * the local id. Updates and deletes treat a 404 as the calendar being gone and drop it locally.
 * Any other failure throws SyncException, flagged true only for 401, which ends the current pass
 * and skips the remaining ones.
 */
package com.dorderex.noos.google.logic

import com.dorderex.noos.google.api.CalendarListApi
import com.dorderex.noos.google.api.CalendarsApi
import com.dorderex.noos.google.db.CalendarDb
import com.dorderex.noos.google.model.CalendarInsert
import com.dorderex.noos.google.model.CalendarUpdate
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncException
import retrofit2.Response

class CalendarUploader(
    private val calendarDb: CalendarDb,
    private val calendarsApi: CalendarsApi,
    private val calendarListApi: CalendarListApi
) : AbstractSyncOperation() {

    override fun actualSync(data: SyncData) {
        if (data.fullSync) {
            TREE.i { "full calendar upload" }
        } else {
            TREE.i { "regular calendar upload" }
        }

        // NEW
        val newCalendars = calendarDb.getNewCalendars(data)
        TREE.i { "${newCalendars.size} new calendars" }
        // Each entry destructures into the insert body and the list-entry update applied right
        // after it.
        for ((insert, update) in newCalendars) createCalendar(data, insert, update)

        // UPDATED
        val updatedCalendars = calendarDb.getDirtyCalendars(data)
        TREE.i { "${updatedCalendars.size} dirty calendars" }
        for (calendar in updatedCalendars) updateCalendar(data, calendar)

        // DELETED
        val deletedCalendars = calendarDb.getDeletedCalendars(data)
        TREE.i { "${deletedCalendars.size} deleted calendars" }
        for (id in deletedCalendars) deleteCalendar(data, id)
    }

    private fun createCalendar(data: SyncData, insert: CalendarInsert, update: CalendarUpdate) {
        TREE.d { "insert $insert with $update" }
        val insertResponse = calendarsApi.insert(insert).execute()
        val insertResponseBody = insertResponse.body()
        // handleCreationError returns Nothing, so insertResponseBody is non-null below; the same
        // holds for calendar after the patch check.
        if (!insertResponse.isSuccessful || insertResponseBody == null) handleCreationError(insertResponse)


        // The patch needs the id that is only known once the insert succeeds, which is why
        // creation is two sequential calls.
        val patchResponse = calendarListApi.patch(insertResponseBody.id, update, update.hasBackgroundColor()).execute()
        val calendar = patchResponse.body()
        if (!patchResponse.isSuccessful || calendar == null) handleCreationPatchError(patchResponse)

        TREE.d { "insert response $insertResponseBody" }
        // Passing insert.localId lets the store tie the returned calendar to the local row it came
        // from.
        calendarDb.update(data, calendar, insert.localId)
    }

    private fun deleteCalendar(data: SyncData, id: String) {
        TREE.d { "deleting $id" }
        val response = calendarListApi.delete(id).execute()
        // A 404 counts as already deleted, so the local row is removed either way. For example, a
        // 404 answer skips handleDeletionError and still reaches calendarDb.delete.
        if (!response.isSuccessful && response.code() != 404) handleDeletionError(response)
        calendarDb.delete(data, id)
    }

    private fun updateCalendar(data: SyncData, calendar: CalendarUpdate) {
        TREE.d { "update $calendar" }

        // A dirty update without an id throws NullPointerException here.
        val id = calendar.id!!
        val response = calendarListApi.patch(id, calendar, calendar.hasBackgroundColor()).execute()
        // The response body shadows the parameter, so from here on calendar is the server's
        // version.
        val calendar = response.body()
        if (!response.isSuccessful || calendar == null) {
            // Only a 404 falls through to the local delete; every other failure throws from
            // handleUpdateError.
            if (response.code() != 404) handleUpdateError(response)
            // If calendar has been deleted
            TREE.d { "calendar not found... deleting it locally" }
            calendarDb.delete(data, id)
        } else {
            TREE.d { "update response $calendar" }
            calendarDb.update(data, calendar)
        }
    }

    private fun handleCreationError(response: Response<*>): Nothing {
        val code = response.code()
        if (code == 401) {
            throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
        } else {
            throw SyncException(false, "code: $code body: ${response.errorBody()?.string()}")
        }
    }

    private fun handleCreationPatchError(response: Response<*>): Nothing {
        val code = response.code()
        if (code == 401) {
            throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
        } else {
            throw SyncException(false, "code: $code body: ${response.errorBody()?.string()}")
        }
    }

    private fun handleDeletionError(response: Response<*>): Nothing {
        val code = response.code()
        when (code) {
            // Unreachable from deleteCalendar, which filters out 404 before calling, so reaching
            // this branch signals a broken caller.
            404 -> throw AssertionError("should already be handled")
            401  -> throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
            else -> throw SyncException(false, "code: $code body: ${response.errorBody()?.string()}")
        }
    }

    private fun handleUpdateError(response: Response<*>): Nothing {
        val code = response.code()
        when (code) {
            // Same invariant: updateCalendar only calls this for codes other than 404.
            404 -> throw AssertionError("should already be handled")
            401  -> throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
            else -> throw SyncException(false, "code: $code body: ${response.errorBody()?.string()}")
        }
    }

}
