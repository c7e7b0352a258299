package com.dorderex.noos.microsoft.db

import com.dorderex.noos.microsoft.model.Event
import com.dorderex.noos.microsoft.model.EventInsert
import com.dorderex.noos.microsoft.model.EventUpdate
import com.dorderex.noos.ops.SyncData

/** The events of an Outlook calendar in the local database. */
interface EventDb {
  fun getEventChangeKey(data: SyncData, id: String, calendarId: String): String?

  fun getNewEvents(data: SyncData, calendarId: String): List<EventInsert>

  fun getDirtyEvents(data: SyncData, calendarId: String): List<EventUpdate>

  fun getDeletedEvents(data: SyncData, calendarId: String): List<String>

  fun insert(data: SyncData, event: Event, calendarId: String, originalAllDay: Boolean?)

  fun update(data: SyncData, event: Event, calendarId: String, localId: Long?, originalAllDay: Boolean? = null)

  fun delete(data: SyncData, id: String, calendarId: String)

  /**
   * Writes the instances of the series [master] between [start] and [end]: cancelled rows for the
   * expanded instances the server no longer has ([occurrences] are the ones it has).
   */
  fun setInstances(
    data: SyncData,
    calendarId: String,
    master: Event,
    occurrences: Set<Event>,
    exceptions: List<Event>?,
    start: String,
    end: String
  )
}
