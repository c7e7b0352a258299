/*
 * Declares the storage operations that task list sync calls: etag and local id lookups,
 * single-list writes, a bulk delete keyed by the ids to keep, and queries for syncable, new, dirty
 * and deleted lists.
 */
package com.dorderex.noos.google.db

import com.dorderex.noos.google.model.TaskList
import com.dorderex.noos.google.model.TaskListInsert
import com.dorderex.noos.google.model.TaskListUpdate
import com.dorderex.noos.ops.SyncData

interface TaskListDb {

    fun getTaskListEtag(data: SyncData, id: String): String?
    fun getLocalId(data: SyncData, taskListId: String): String?

    fun insert(data: SyncData, taskList: TaskList, primaryId: String)
    /**
     * localId defaults to null, so callers may omit it.
     */
    fun update(data: SyncData, taskList: TaskList, localId: String? = null)
    fun delete(data: SyncData, id: String)
    fun deleteEverythingExcept(data: SyncData, ids: List<String>)

    fun getSyncableTaskLists(data: SyncData): List<String>

    fun getNewTaskLists(data: SyncData): List<TaskListInsert>
    fun getDirtyTaskLists(data: SyncData): List<TaskListUpdate>
    fun getDeletedTaskLists(data: SyncData): List<String>

}
