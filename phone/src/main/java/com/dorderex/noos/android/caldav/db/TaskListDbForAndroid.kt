/*
 * Connects the CalDAV list sync to the Android task-list table. Dirty lists without a sync id are
 * reported as new and those with one as updates. Server lists are inserted or updated with the
 * collection's ctag kept in the etag column, which getTaskListCTag and updateCTag read and write.
 */
package com.dorderex.noos.android.caldav.db

import com.dorderex.noos.android.db.Optional
import com.dorderex.noos.android.db.tasks.AndroidTaskList
import com.dorderex.noos.android.db.tasks.AndroidTaskListDb
import com.dorderex.noos.android.google.db.account
import com.dorderex.noos.caldav.db.TaskListDb
import com.dorderex.noos.caldav.model.TaskList
import com.dorderex.noos.caldav.model.TaskListInsert
import com.dorderex.noos.caldav.model.TaskListUpdate
import com.dorderex.noos.ops.SyncData
import java.util.TimeZone

/**
 * The CalDAV task lists of the account in the Tasks provider. A list's sync id is its collection
 * URL and its etag column holds the collection's ctag.
 */
class TaskListDbForAndroid(private val taskListDb: AndroidTaskListDb) : TaskListDb {

  /**
   * Lists without a sync id are dropped, so only lists already on the server are synced.
   */
  override fun getSyncableTaskLists(data: SyncData): List<String> =
    taskListDb.getTaskLists(data.account()) { it.syncId }.filterNotNull()

  override fun getNewTaskLists(data: SyncData): List<TaskListInsert> =
    taskListDb.getDirtyTaskLists(data.account()) {
      // A never-uploaded list is identified by its local id, and its last field is always an empty
      // string.
      if (it.syncId == null) TaskListInsert(it.localId, it.name, it.color.toHexColor(), "") else null
    }.filterNotNull()

  override fun getDirtyTaskLists(data: SyncData): List<TaskListUpdate> =
    taskListDb.getDirtyTaskLists(data.account()) {
      val id = it.syncId
      // A missing ctag is sent as an empty string.
      if (id != null) TaskListUpdate(id, it.name, it.color.toHexColor(), it.etag.orEmpty()) else null
    }.filterNotNull()

  override fun getDeletedTaskLists(data: SyncData): List<String> =
    taskListDb.getDeletedTaskLists(data.account()).filterNotNull()

  override fun delete(data: SyncData, id: String) = taskListDb.delete(data.account(), id)

  override fun deleteEverythingExcept(data: SyncData, ids: List<String>) =
    taskListDb.deleteEverythingExcept(data.account(), ids)

  override fun getTaskListCTag(data: SyncData, id: String): String? =
    taskListDb.getTaskList(data.account(), id) { it.etag }

  /**
   * Only the etag column is written; name and color keep their values.
   */
  override fun updateCTag(data: SyncData, cTag: String?, id: String) {
    taskListDb.update(data.account(), id, null, etag = Optional.some(cTag))
  }

  /**
   * An absent server name keeps the local one. Color changes only when updateColor is set and the
   * server sent one. The ctag is always written, even when null.
   */
  override fun update(data: SyncData, taskList: TaskList, id: String, cTag: String?, updateColor: Boolean, listId: String?) {
    taskListDb.update(
      data.account(),
      id,
      listId,
      name = taskList.name?.let { Optional.some(it) } ?: Optional.empty(),
      color = if (updateColor && taskList.color != null) Optional.some(taskList.color.asColor()) else Optional.empty(),
      etag = Optional.some(cTag)
    )
  }

  /**
   * The name falls back to the collection URL. The list is owned by the account and gets the
   * device's default time zone, and a null ctag is stored as an empty string.
   */
  override fun insert(data: SyncData, taskList: TaskList, id: String, owner: String?, cTag: String?, isPrimary: Boolean) {
    taskListDb.insert(
      data.account(),
      id,
      taskList.name ?: id,
      taskList.color.asColor(),
      isPrimary,
      AndroidTaskList.AccessLevel.OWNER,
      TimeZone.getDefault().id,
      cTag.orEmpty()
    )
  }
}
