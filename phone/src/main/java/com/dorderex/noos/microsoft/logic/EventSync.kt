/*
 * Splits one sync into per-calendar SyncData copies, each carrying one syncable calendar's id as
 * an extra; MultiDataSyncOperation, built with op, receives that list.
 */
package com.dorderex.noos.microsoft.logic

import android.os.RemoteException

import com.dorderex.noos.microsoft.db.CalendarDb
import com.dorderex.noos.ops.MultiDataSyncOperation
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncOperation

class EventSync<T : SyncOperation>(
    private val calendarDb: CalendarDb,
    op: SyncOperation
) : MultiDataSyncOperation(op) {
    @Throws(RemoteException::class)
    override fun getSyncDatas(data: SyncData): List<SyncData> {
        val calendarIds = calendarDb.getSyncableCalendars(data)
        // If there are no syncable calendars, the result is an empty list.
        return calendarIds.map { data.withExtra("extras.microsoft.events.calendarId", it) }
    }
}
