/*
 * Adapts the Android task list store to the TaskListDb interface that sync uses, and scopes every
 * call to the account that account(data) derives from the SyncData. Remote lists are inserted or
 * updated locally. Local changes are reported as inserts (dirty lists with no syncId), updates
 * (dirty, synced, non-primary lists) or deleted ids. The class keeps no state of its own and
 * passes each call straight to AndroidTaskListDb.
 */
package com.dorderex.noos.android.google.db

import com.dorderex.noos.android.db.Optional
import com.dorderex.noos.android.db.tasks.AndroidTaskList
import com.dorderex.noos.android.db.tasks.AndroidTaskListDb
import com.dorderex.noos.google.db.TaskListDb
import com.dorderex.noos.google.model.TaskList
import com.dorderex.noos.google.model.TaskListInsert
import com.dorderex.noos.google.model.TaskListUpdate
import com.dorderex.noos.ops.SyncData

class TaskListDbForAndroid(private val taskListDb: AndroidTaskListDb) : TaskListDb {

    override fun getTaskListEtag(data: SyncData, id: String): String? = taskListDb.getTaskList(account(data), id) { it.etag }

    override fun insert(data: SyncData, taskList: TaskList, primaryId: String) {
        // The new list is flagged primary only when its id equals primaryId. It gets owner access,
        // the device's default time zone and a color from toColor.
        taskListDb.insert(
                account(data),
                taskList.id,
                taskList.title,
                taskList.toColor(data, taskListDb),
                primaryId == taskList.id,
                AndroidTaskList.AccessLevel.OWNER,
                TASK_LIST_TIME_ZONE,
                taskList.etag)
    }

    override fun update(data: SyncData, taskList: TaskList, localId: String?) {
        // Only the title and etag are given as values; the other optional fields of update are not
        // passed.
        taskListDb.update(account(data), taskList.id, localId, Optional.some(taskList.title), etag = Optional.some(taskList.etag))
    }

    override fun delete(data: SyncData, id: String) {
        taskListDb.delete(account(data), id)
    }

    override fun deleteEverythingExcept(data: SyncData, ids: List<String>) {
        taskListDb.deleteEverythingExcept(account(data), ids)
    }

    override fun getSyncableTaskLists(data: SyncData): List<String> = taskListDb.getTaskLists(account(data)) { it.syncId }.filterNotNull()

    /**
     * Dirty lists that have no syncId become inserts; every other list maps to null, which
     * filterNotNull drops.
     */
    override fun getNewTaskLists(data: SyncData): List<TaskListInsert> = taskListDb.getDirtyTaskLists(account(data)) {
        when (it.syncId == null) {
            true -> toInsertTaskList(it)
            false -> null
        }
    }.filterNotNull()

    override fun getDirtyTaskLists(data: SyncData): List<TaskListUpdate> = taskListDb.getDirtyTaskLists(account(data)) {
        // Primary lists are left out even when dirty, so a change to the primary list is never
        // returned as an update.
        when (it.syncId != null && !it.primary) {
            true -> toUpdateTaskList(it)
            false -> null
        }
    }.filterNotNull()

    override fun getDeletedTaskLists(data: SyncData): List<String> = taskListDb.getDeletedTaskLists(account(data)).filterNotNull()

    override fun getLocalId(data: SyncData, taskListId: String): String? = taskListDb.getTaskList(account(data), taskListId) { it.localId }
}
