/*
 * Downloads the calendar list page by page, applies each calendar to CalendarDb, then saves the
 * sync token and etag of the last page in the sync state. A regular run sends the stored sync
 * token and skips pages whose etag matches the stored one. A full run sends neither and rewrites
 * every known calendar. A 410 answer marks the run as full, reruns the whole download and then
 * throws IgnoredException, so the interrupted run never saves its own state.
 */
package com.dorderex.noos.google.logic

import com.dorderex.noos.google.api.CalendarListApi
import com.dorderex.noos.google.api.CalendarListResponse
import com.dorderex.noos.google.db.CalendarDb
import com.dorderex.noos.google.db.SyncState
import com.dorderex.noos.google.db.SyncStateDb
import com.dorderex.noos.google.model.Calendar
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.IgnoredException
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncException
import retrofit2.Response

class CalendarDownloader(
    private val stateDb: SyncStateDb,
    private val calendarDb: CalendarDb,
    private val calendarListApi: CalendarListApi
) : AbstractSyncOperation() {

    override fun actualSync(data: SyncData) {
        // With no stored state both values start null, so the first regular run sends no sync
        // token.
        val state = stateDb.load(data) ?: SyncState()

        var syncToken = state.calendarSyncToken
        var etag = state.calendarEtag
        var nextPageToken: String? = null


        if (data.fullSync) {
            TREE.i { "full calendar download" }
        } else {
            TREE.i { "regular calendar download" }
        }


        // Each page overwrites syncToken and etag, so only the last page's values get saved; the
        // loop ends when a page has no nextPageToken.
        do {
            val response =
                if (data.fullSync) downloadCalendarPage(data, nextPageToken, null, null, true)
                else downloadCalendarPage(data, nextPageToken, syncToken, etag, false)
            syncToken = response.nextSyncToken
            etag = response.etag
            nextPageToken = response.nextPageToken
        } while (nextPageToken != null)
        var newState = state.copy(calendarSyncToken = syncToken, calendarEtag = etag)

        stateDb.save(data, newState, state)
    }

    private fun downloadCalendarPage(
        data: SyncData,
        pageToken: String?, syncToken: String?, eTag: String?,
        ignoreETags: Boolean
    ): CalendarListResponse {
        TREE.i { "calendar-download: pageToken<$pageToken>, syncToken<$syncToken>, etag<$eTag>, ignoreItemEtags<$ignoreETags>" }
        val response = calendarListApi.list(
            syncToken = syncToken,
            pageToken = pageToken,
            showDeleted = true,
            showHidden = true
        ).execute()
        val body = response.body()
        // handleError returns Nothing, so below this line body is known to be non-null.
        if (!response.isSuccessful || body == null) handleError(data, response)


        if (body.items.isNotEmpty()) {
            // The stored etag is only compared here, never sent to the server: if it equals the
            // page's etag, every item on that page is skipped. On a full run eTag is null, so any
            // page that carries an etag is applied.
            if (body.etag != eTag) {
                TREE.i { "received ${body.items.size} calendars" }
                for (calendar in body.items) {
                    handleCalendar(data, calendar, ignoreETags)
                }
            } else {
                TREE.i { "etag didn't change" }
            }
        } else TREE.i { "received nothing" }
        return body
    }

    private fun handleCalendar(data: SyncData, calendar: Calendar, ignoreETags: Boolean) {
        // Hidden calendars are removed locally just like deleted ones.
        if (calendar.deleted || calendar.hidden) {
            TREE.d { "delete $calendar" }
            calendarDb.delete(data, calendar.id)
        } else {
            val localEtag = calendarDb.getCalendarEtag(data, calendar.id)
            // A null local etag means the calendar is not stored yet, so it is inserted; otherwise
            // it is updated when the etags differ or a full run ignores them.
            if (localEtag == null) {
                TREE.d { "insert $calendar" }
                calendarDb.insert(data, calendar)
            } else if (ignoreETags || localEtag != calendar.etag) {
                TREE.d { "update $calendar; local etag $localEtag (ignored? $ignoreETags)" }
                calendarDb.update(data, calendar)
            } else {
                TREE.d { "nothing $calendar" }
            }
        }
    }

    private fun handleError(data: SyncData, response: Response<*>): Nothing {
        val code = response.code()
        if (code == 410) {
            TREE.i { "410 gone: do full calendar download" }
            // Setting fullSync before recursing makes the rerun send no sync token, and the flag
            // stays set on data afterwards.
            data.fullSync = true
            actualSync(data)
            throw IgnoredException()
        } else if (code == 401) {
            throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
        } else {
            throw SyncException(false, "code: $code body: ${response.errorBody()?.string()}")
        }
    }

}
