/*
 * Splits one sync request into one request per syncable calendar, tagging each with an element
 * returned by getSyncableCalendars under a fixed extras key. No syncable calendars yields an empty
 * list.
 */
package com.dorderex.noos.caldav.logic

import android.os.RemoteException
import com.dorderex.noos.caldav.db.CalendarDb
import com.dorderex.noos.ops.MultiDataSyncOperation
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncOperation

class EventSync<T : SyncOperation>(
    private val calendarDb: CalendarDb,
    op: SyncOperation
) : MultiDataSyncOperation(op) {

    @Throws(RemoteException::class)
    override fun getSyncDatas(data: SyncData): List<SyncData> {
        val calendars = calendarDb.getSyncableCalendars(data)
        return calendars.map { data.withExtra("extras.caldav.events.calendarId", it) }
    }
}
