/*
 * Contract for the attachments of a synced task. A task is always named by its own sync id
 * together with its list's sync id, and the attachments themselves by their sync ids.
 */
package com.dorderex.noos.android.db.tasks

import android.accounts.Account
import com.dorderex.noos.android.db.AndroidAttachment

/** The attachments of synced tasks (Tasks provider, task_attachments), addressed by sync ids. */
interface AndroidAttachmentDb {
  fun <T> getAttachments(account: Account, taskSyncId: String, taskListSyncId: String, mapper: (AndroidAttachment) -> T): List<T>

  fun getDeletedAttachments(account: Account, taskSyncId: String, taskListSyncId: String): List<String>

  /**
   * Returns the local id of the new row as a String, or null.
   */
  fun insert(
    account: Account, syncId: String, taskSyncId: String, taskListSyncId: String, name: String, sourceUrl: String,
    isFolder: Boolean, providerType: AndroidAttachment.AttachmentProvider, mimeType: String?, thumbnailUrl: String?
  ): String?

  fun delete(account: Account, syncId: String, taskSyncId: String, taskListSyncId: String)

  fun deleteEverythingExcept(account: Account, syncIds: List<String>, taskSyncId: String, taskListSyncId: String)
}
