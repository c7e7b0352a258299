package com.dorderex.noos.microsoft.db

import com.dorderex.noos.microsoft.model.ReferenceAttachment
import com.dorderex.noos.microsoft.model.ReferenceAttachmentInsert
import com.dorderex.noos.ops.SyncData

/** The reference attachments of Outlook events in the local database. */
interface EventAttachmentDb {
  fun getNewAttachments(data: SyncData, eventId: String, calendarId: String): List<ReferenceAttachmentInsert>

  fun getDeletedAttachments(data: SyncData, eventId: String, calendarId: String): List<String>

  /** Ids of the events of the calendar with attachments waiting for upload. */
  fun getEventsWithPendingAttachments(data: SyncData, calendarId: String): List<String>

  /** Stores the server's [attachment], on the local row [localId] when given. */
  fun update(data: SyncData, attachment: ReferenceAttachment, eventId: String, calendarId: String, localId: Long?)

  fun delete(data: SyncData, id: String, eventId: String, calendarId: String)

  /** Keeps only the attachments [ids] of the event. */
  fun deleteEverythingExcept(data: SyncData, eventId: String, calendarId: String, ids: List<String>)
}
