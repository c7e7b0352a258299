/*
 * Backs Graph reference attachments of events with AndroidAttachmentDb, keyed by event id and
 * calendar id within the SyncData's account. Outgoing rows become ReferenceAttachmentInsert
 * values, and incoming ones are inserted or updated by update. toGraph and toAndroid translate the
 * provider enum in each direction. getEventsWithPendingAttachments does not use
 * AndroidAttachmentDb; it queries the two ContentProviderClients directly and joins their results
 * by the event's local id.
 */
package com.dorderex.noos.android.microsoft.db

import android.content.ContentProviderClient
import android.provider.CalendarContract.Events
import com.dorderex.noos.android.db.AndroidAttachment
import com.dorderex.noos.android.db.AndroidAttachmentDb
import com.dorderex.noos.android.db.LocalIdCache
import com.dorderex.noos.android.db.forSync
import com.dorderex.noos.android.google.db.account
import com.dorderex.noos.microsoft.db.EventAttachmentDb
import com.dorderex.noos.microsoft.model.ReferenceAttachment
import com.dorderex.noos.microsoft.model.ReferenceAttachmentInsert
import com.dorderex.noos.ops.SyncData
import com.welmerel.bc2contract.TasksContract.EventAttachments

/**
 * The reference attachments of Outlook events. Rows live in the Tasks provider and carry the
 * event's local id, so the events with pending attachments are found through both providers.
 */
class EventAttachmentDbForAndroid(
  private val attachmentDb: AndroidAttachmentDb,
  private val tasksClient: ContentProviderClient,
  private val calendarClient: ContentProviderClient,
  private val localIdCache: LocalIdCache
) : EventAttachmentDb {

  override fun getNewAttachments(data: SyncData, eventId: String, calendarId: String): List<ReferenceAttachmentInsert> =
    attachmentDb.getDirtyAttachments(data.account(), eventId, calendarId) {
      if (it.syncId == null) {
        ReferenceAttachmentInsert(
          localId = it.localId.toLongOrNull(),
          name = it.name,
          sourceUrl = it.sourceUrl.orEmpty(),
          isFolder = it.isFolder,
          providerType = it.provider.toGraph(),
          thumbnailUrl = it.thumbnailUrl,
          contentType = it.mimeType
        )
      } else null
    }.filterNotNull()

  override fun getDeletedAttachments(data: SyncData, eventId: String, calendarId: String): List<String> =
    attachmentDb.getDeletedAttachments(data.account(), eventId, calendarId)

  override fun getEventsWithPendingAttachments(data: SyncData, calendarId: String): List<String> {
    val account = data.account()
    // A calendar with no local id has no local events to match, so the result is empty.
    val calendarLocalId = localIdCache.localCalendarId(account, calendarId) ?: return emptyList()
    // Selects rows flagged as changed or deleted that name an event. One event may have several
    // such rows; toSet collapses them to one id.
    val eventLocalIds = tasksClient.query(
      EventAttachments.CONTENT_URI.forSync(account), arrayOf("eventId"),
      "(sync_changed_flag != 0 OR sync_deleted_flag != 0) AND eventId IS NOT NULL", null, null
    )?.use { c ->
      c.moveToPosition(-1) // TasksProvider answers with its cursor on the first row
      // generateSequence stops at the first null, so a null eventId would end the read early. The
      // selection excludes such rows.
      generateSequence { if (c.moveToNext()) c.getString(0) else null }.toSet()
    }.orEmpty()
    // Each local event id is looked up in the Calendar provider within this calendar. Events of
    // other calendars, missing rows and null sync ids give null and drop out. Example: local ids
    // {"12", "15"} with only 12 in this calendar yield one sync id.
    return eventLocalIds.mapNotNull { localId ->
      calendarClient.query(
        Events.CONTENT_URI.forSync(account), arrayOf(Events._SYNC_ID),
        "${Events._ID} = ? AND ${Events.CALENDAR_ID} = ?", arrayOf(localId, calendarLocalId.toString()), null
      )?.use { if (it.moveToFirst()) it.getString(0) else null }
    }
  }

  override fun update(data: SyncData, attachment: ReferenceAttachment, eventId: String, calendarId: String, localId: Long?) {
    val account = data.account()
    // A passed localId is used first. Otherwise the row is looked up by attachment id, event and
    // calendar; a null result means a new row is inserted.
    val existing = localId ?: attachmentDb.getAttachment(account, attachment.id, eventId, calendarId) { it.localId.toLongOrNull() }
    val provider = attachment.providerType.toAndroid()
    if (existing == null) {
      attachmentDb.insert(account, attachment.id, eventId, calendarId, attachment.name, attachment.sourceUrl,
        attachment.isFolder, provider, attachment.contentType, attachment.thumbnailUrl)
    } else {
      attachmentDb.update(account, attachment.id, eventId, calendarId, existing, attachment.name, attachment.sourceUrl,
        attachment.isFolder, provider, attachment.contentType, attachment.thumbnailUrl)
    }
  }

  override fun delete(data: SyncData, id: String, eventId: String, calendarId: String) =
    attachmentDb.delete(data.account(), id, eventId, calendarId)

  override fun deleteEverythingExcept(data: SyncData, eventId: String, calendarId: String, ids: List<String>) =
    attachmentDb.deleteEverythingExcept(data.account(), ids, eventId, calendarId)

  /**
   * Any provider other than the three named maps to other.
   */
  private fun AndroidAttachment.AttachmentProvider.toGraph(): ReferenceAttachment.ProviderType = when (this) {
    AndroidAttachment.AttachmentProvider.ONE_DRIVE_BUSINESS -> ReferenceAttachment.ProviderType.oneDriveBusiness
    AndroidAttachment.AttachmentProvider.ONE_DRIVE_CONSUMER -> ReferenceAttachment.ProviderType.oneDriveConsumer
    AndroidAttachment.AttachmentProvider.DROPBOX -> ReferenceAttachment.ProviderType.dropbox
    else -> ReferenceAttachment.ProviderType.other
  }

  private fun ReferenceAttachment.ProviderType.toAndroid(): AndroidAttachment.AttachmentProvider = when (this) {
    ReferenceAttachment.ProviderType.oneDriveBusiness -> AndroidAttachment.AttachmentProvider.ONE_DRIVE_BUSINESS
    ReferenceAttachment.ProviderType.oneDriveConsumer -> AndroidAttachment.AttachmentProvider.ONE_DRIVE_CONSUMER
    ReferenceAttachment.ProviderType.dropbox -> AndroidAttachment.AttachmentProvider.DROPBOX
    // The when has no else, so adding a ProviderType constant stops this from compiling until the
    // constant is mapped.
    ReferenceAttachment.ProviderType.other -> AndroidAttachment.AttachmentProvider.OTHER
  }
}
