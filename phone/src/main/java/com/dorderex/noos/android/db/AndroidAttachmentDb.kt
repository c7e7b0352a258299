/*
 * Every operation is scoped by account, owning event sync id and calendar sync id, so an
 * attachment sync id is only meaningful within one event. Reads take a mapper, so callers pick
 * only the fields they need from each row. Writes take each column as its own parameter rather
 * than an Optional.
 */
package com.dorderex.noos.android.db

import android.accounts.Account

/** The attachments of synced events, addressed by the event's and calendar's sync ids. */
interface AndroidAttachmentDb {
  fun <T> getAttachment(account: Account, syncId: String, eventSyncId: String, calendarSyncId: String, mapper: (AndroidAttachment) -> T): T?

  fun deleteEverything(account: Account, eventSyncId: String, calendarSyncId: String)

  fun deleteEverythingExcept(account: Account, syncIds: List<String>, eventSyncId: String, calendarSyncId: String)

  /**
   * Dirty and deleted reads feed uploads; deleted ones are reported by sync id only.
   */
  fun <T> getDirtyAttachments(account: Account, eventSyncId: String, calendarSyncId: String, mapper: (AndroidAttachment) -> T): List<T>

  fun getDeletedAttachments(account: Account, eventSyncId: String, calendarSyncId: String): List<String>

  /**
   * Returns a Long, unlike the nullable ids of the other row interfaces.
   */
  fun insert(
    account: Account, syncId: String, eventSyncId: String, calendarSyncId: String, name: String, sourceUrl: String,
    isFolder: Boolean, providerType: AndroidAttachment.AttachmentProvider, mimeType: String?, thumbnailUrl: String?
  ): Long

  fun update(
    account: Account, syncId: String, eventSyncId: String, calendarSyncId: String, localId: Long?, name: String,
    sourceUrl: String, isFolder: Boolean, providerType: AndroidAttachment.AttachmentProvider, mimeType: String?,
    thumbnailUrl: String?
  )

  fun delete(account: Account, syncId: String, eventSyncId: String, calendarSyncId: String)
}
