package com.dorderex.noos.microsoft.db

import com.dorderex.noos.microsoft.model.ToDoTaskFileAttachment
import com.dorderex.noos.ops.SyncData

/** The file attachments of to-dos in the local database. */
interface ToDoTaskAttachmentDb {
  fun insert(data: SyncData, attachment: ToDoTaskFileAttachment, taskId: String, toDoTaskListId: String)

  fun doesAttachmentExist(data: SyncData, id: String, taskId: String, toDoTaskListId: String): Boolean

  fun getDeletedAttachments(data: SyncData, taskId: String, toDoTaskListId: String): List<String>

  fun delete(data: SyncData, id: String, taskId: String, toDoTaskListId: String)

  /** Keeps only the attachments [ids] of the to-do. */
  fun deleteEverythingExcept(data: SyncData, taskId: String, toDoTaskListId: String, ids: List<String>)
}
