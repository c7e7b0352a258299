package com.dorderex.noos.google.logic

import com.dorderex.noos.google.db.CalendarDb
import com.dorderex.noos.ops.MultiDataSyncOperation
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncOperation

/** Runs an event step once per syncable calendar, with the calendar's id in the extras. */
class EventSync<T : SyncOperation>(
  private val calendarDb: CalendarDb,
  op: T
) : MultiDataSyncOperation(op) {

  override fun getSyncDatas(data: SyncData): List<SyncData> =
    calendarDb.getSyncableCalendars(data).map { data.withExtra("extras.google.events.calendarId", it) }
}
