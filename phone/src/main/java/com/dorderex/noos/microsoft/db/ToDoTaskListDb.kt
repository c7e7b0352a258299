package com.dorderex.noos.microsoft.db

import com.dorderex.noos.microsoft.model.ToDoTaskList
import com.dorderex.noos.microsoft.model.ToDoTaskListInsert
import com.dorderex.noos.microsoft.model.ToDoTaskListUpdate
import com.dorderex.noos.ops.SyncData

/** The Microsoft To Do lists of the account in the local database. */
interface ToDoTaskListDb {
  fun getSyncableToDoTaskLists(data: SyncData): List<String>

  fun getNewToDoTaskLists(data: SyncData): List<ToDoTaskListInsert>

  fun getDirtyToDoTaskLists(data: SyncData): List<ToDoTaskListUpdate>

  fun getDeletedToDoTaskLists(data: SyncData): List<String>

  fun getToDoTaskListChangeKey(data: SyncData, id: String): String?

  fun insert(data: SyncData, taskList: ToDoTaskList)

  /** Stores the server's [taskList], on the local row [localId] when given. */
  fun update(data: SyncData, taskList: ToDoTaskList, localId: String? = null)

  fun delete(data: SyncData, id: String)

  fun deleteEverythingExcept(data: SyncData, ids: List<String>)
}
