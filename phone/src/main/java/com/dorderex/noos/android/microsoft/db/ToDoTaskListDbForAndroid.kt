/*
 * Maps Microsoft To Do task lists onto the Android task-list store of the account that every
 * method takes from SyncData. A list with a syncId is known to the server. A dirty list without
 * one is new and becomes an insert of its local id and name. A dirty list with a syncId becomes an
 * update carrying only its name. insert and update write server lists back, turning the well-known
 * list name into the primary flag and access level and keeping the etag.
 */
package com.dorderex.noos.android.microsoft.db

import com.dorderex.noos.android.db.Optional
import com.dorderex.noos.android.db.tasks.AndroidTaskListDb
import com.dorderex.noos.android.google.db.account
import com.dorderex.noos.microsoft.db.ToDoTaskListDb
import com.dorderex.noos.microsoft.model.ToDoTaskList
import com.dorderex.noos.microsoft.model.ToDoTaskListInsert
import com.dorderex.noos.microsoft.model.ToDoTaskListUpdate
import com.dorderex.noos.ops.SyncData

/** Microsoft To Do lists in the Tasks provider; the list's etag column holds its Graph etag. */
class ToDoTaskListDbForAndroid(private val taskListDb: AndroidTaskListDb) : ToDoTaskListDb {

  /**
   * Lists never uploaded have a null syncId, so dropping nulls leaves only the server ids.
   */
  override fun getSyncableToDoTaskLists(data: SyncData): List<String> =
    taskListDb.getTaskLists(data.account()) { it.syncId }.filterNotNull()

  /**
   * Dirty lists that already have a syncId map to null here and are filtered out, since
   * getDirtyToDoTaskLists handles them.
   */
  override fun getNewToDoTaskLists(data: SyncData): List<ToDoTaskListInsert> =
    taskListDb.getDirtyTaskLists(data.account()) { if (it.syncId == null) ToDoTaskListInsert(it.localId, it.name) else null }.filterNotNull()

  /**
   * The update sets only the name, so no other local change to a list is sent.
   */
  override fun getDirtyToDoTaskLists(data: SyncData): List<ToDoTaskListUpdate> =
    taskListDb.getDirtyTaskLists(data.account()) { list ->
      list.syncId?.let { id -> ToDoTaskListUpdate(id).also { it.name(list.name) } }
    }.filterNotNull()

  override fun getDeletedToDoTaskLists(data: SyncData): List<String> =
    taskListDb.getDeletedTaskLists(data.account()).filterNotNull()

  override fun getToDoTaskListChangeKey(data: SyncData, id: String): String? =
    taskListDb.getTaskList(data.account(), id) { it.etag }

  override fun insert(data: SyncData, taskList: ToDoTaskList) {
    val account = data.account()
    // The count of the account's lists before this insert picks the color: with three lists
    // already stored, the new one gets 3.toColor().
    val index = taskListDb.getTaskLists(account) { it.localId }.size
    taskListDb.insert(
      account,
      taskList.id,
      taskList.displayName,
      index.toColor(),
      taskList.wellknownListName.toPrimary(),
      taskList.wellknownListName.toAccessLevel(),
      TODO_TASK_LIST_TIME_ZONE,
      taskList.etag
    )
  }

  override fun update(data: SyncData, taskList: ToDoTaskList, localId: String?) {
    // All four fields are wrapped in Optional.some, so each is overwritten with the server's
    // value. localId is passed on exactly as the caller gave it.
    taskListDb.update(
      data.account(),
      taskList.id,
      localId,
      name = Optional.some(taskList.displayName),
      primary = Optional.some(taskList.wellknownListName.toPrimary()),
      accessLevel = Optional.some(taskList.wellknownListName.toAccessLevel()),
      etag = Optional.some(taskList.etag)
    )
  }

  override fun delete(data: SyncData, id: String) = taskListDb.delete(data.account(), id)

  override fun deleteEverythingExcept(data: SyncData, ids: List<String>) = taskListDb.deleteEverythingExcept(data.account(), ids)
}
