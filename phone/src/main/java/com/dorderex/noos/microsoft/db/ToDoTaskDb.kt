/*
 * Local store of a To Do list's tasks and their checklist items, with every method scoped by
 * SyncData and the list id. The get methods hand the sync the local creations, changes and
 * deletions to upload. insert, update and delete store what the server returns. Local and sync ids
 * are translated in both directions.
 */
package com.dorderex.noos.microsoft.db

import com.dorderex.noos.microsoft.model.ToDoCheckListItemInsert
import com.dorderex.noos.microsoft.model.ToDoCheckListItemUpdate
import com.dorderex.noos.microsoft.model.ToDoTask
import com.dorderex.noos.microsoft.model.ToDoTaskCheckListItem
import com.dorderex.noos.microsoft.model.ToDoTaskInsert
import com.dorderex.noos.microsoft.model.ToDoTaskUpdate
import com.dorderex.noos.ops.SyncData

/** The to-dos of a Microsoft To Do list (and their checklist items, kept as subtasks) locally. */
interface ToDoTaskDb {
  fun getToDoTaskChangeKey(data: SyncData, id: String, toDoTaskListId: String): String?

  fun getNewTasks(data: SyncData, toDoTaskListId: String): List<ToDoTaskInsert>

  fun getDirtyTasks(data: SyncData, toDoTaskListId: String): List<ToDoTaskUpdate>

  fun getDeletedTasks(data: SyncData, toDoTaskListId: String): List<String>

  fun getLocalId(data: SyncData, syncId: String, toDoTaskListId: String): String?

  fun getLocalIds(data: SyncData, syncIds: Set<String>, toDoTaskListId: String): Map<String, List<String>>

  fun deleteMissingCheckListItems(data: SyncData, toDoTaskListId: String, parentId: String, idsToKeep: Set<String>)

  fun insert(data: SyncData, task: ToDoTask, toDoTaskListId: String)

  /**
   * localId defaults to null, so callers that only store a server change can leave it out.
   */
  fun update(data: SyncData, task: ToDoTask, toDoTaskListId: String, localId: String? = null)

  fun delete(data: SyncData, id: String, toDoTaskListId: String)

  fun insertCheckListItem(data: SyncData, task: ToDoTask, checkListItem: ToDoTaskCheckListItem, toDoTaskListId: String, parentId: String?)

  fun updateCheckListItem(
    data: SyncData,
    changedKey: String,
    checkListItem: ToDoTaskCheckListItem,
    toDoTaskListId: String,
    localId: String?,
    parentId: String?
  )

  /**
   * Of the two overloads, this one covers every new checklist item of the list, and the next
   * covers only those under parentId.
   */
  fun getNewCheckListItems(data: SyncData, toDoTaskListId: String): List<ToDoCheckListItemInsert>

  fun getNewCheckListItems(data: SyncData, toDoTaskListId: String, parentId: String): List<ToDoCheckListItemInsert>

  fun getDirtyCheckListItems(data: SyncData, toDoTaskListId: String): List<ToDoCheckListItemUpdate>

  fun getDeletedCheckListItems(data: SyncData, toDoTaskListId: String): List<String>

  fun getParentSyncId(data: SyncData, checkListItemId: String, toDoTaskListId: String): String?

  fun getSyncIdFromLocalId(data: SyncData, localId: String, toDoTaskListId: String): String?
}
