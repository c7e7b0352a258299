/*
 * Maps the To Do attachment store onto AndroidAttachmentDb, using the account taken from the sync
 * data. Each method converts SyncData to that account and passes the task and list ids straight
 * through. The existence check loads every attachment of the task and looks for the id among their
 * sync ids.
 */
package com.dorderex.noos.android.microsoft.db

import com.dorderex.noos.android.db.AndroidAttachment
import com.dorderex.noos.android.db.tasks.AndroidAttachmentDb
import com.dorderex.noos.android.google.db.account
import com.dorderex.noos.microsoft.db.ToDoTaskAttachmentDb
import com.dorderex.noos.microsoft.model.ToDoTaskFileAttachment
import com.dorderex.noos.ops.SyncData

/**
 * To Do file attachments in the Tasks provider. Their content stays on the server; the row names
 * the file so the app can show it.
 */
class ToDoTaskAttachmentDbForAndroid(private val attachmentDb: AndroidAttachmentDb) : ToDoTaskAttachmentDb {

  override fun insert(data: SyncData, attachment: ToDoTaskFileAttachment, taskId: String, toDoTaskListId: String) {
    attachmentDb.insert(
      data.account(), attachment.id, taskId, toDoTaskListId, attachment.name, "", false,
      AndroidAttachment.AttachmentProvider.OTHER, attachment.contentType, null
    )
  }

  /**
   * Cost grows with the task's attachment count. A row without a sync id never matches, since id
   * is non-null.
   */
  override fun doesAttachmentExist(data: SyncData, id: String, taskId: String, toDoTaskListId: String): Boolean =
    attachmentDb.getAttachments(data.account(), taskId, toDoTaskListId) { it.syncId }.contains(id)

  override fun getDeletedAttachments(data: SyncData, taskId: String, toDoTaskListId: String): List<String> =
    attachmentDb.getDeletedAttachments(data.account(), taskId, toDoTaskListId)

  override fun delete(data: SyncData, id: String, taskId: String, toDoTaskListId: String) =
    attachmentDb.delete(data.account(), id, taskId, toDoTaskListId)

  /**
   * AndroidAttachmentDb takes the ids to keep before the task id and list id, unlike this method's
   * own parameter order.
   */
  override fun deleteEverythingExcept(data: SyncData, taskId: String, toDoTaskListId: String, ids: List<String>) =
    attachmentDb.deleteEverythingExcept(data.account(), ids, taskId, toDoTaskListId)
}
