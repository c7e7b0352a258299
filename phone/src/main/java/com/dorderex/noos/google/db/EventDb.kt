package com.dorderex.noos.google.db

import com.dorderex.noos.google.model.Event
import com.dorderex.noos.google.model.EventInsert
import com.dorderex.noos.google.model.EventUpdate
import com.dorderex.noos.ops.SyncData

/** The events of one Google calendar ([calendarId] is the Google calendar id). */
interface EventDb {
  fun getEventEtag(data: SyncData, id: String, calendarId: String): String?

  fun getNewEvents(data: SyncData, calendarId: String): List<EventInsert>

  fun getDirtyEvents(data: SyncData, calendarId: String): List<EventUpdate>

  fun getDeletedEvents(data: SyncData, calendarId: String): List<String>

  fun insert(
    data: SyncData,
    event: Event,
    calendarId: String,
    calendarTimeZone: String,
    defaultReminders: List<Event.Reminder>
  )

  /** Writes the server's [event]; [localId] ties a newly created row to it. */
  fun update(
    data: SyncData,
    event: Event,
    calendarId: String,
    defaultReminders: List<Event.Reminder>,
    localId: Long? = null
  )

  fun delete(data: SyncData, id: String, calendarId: String)
}
