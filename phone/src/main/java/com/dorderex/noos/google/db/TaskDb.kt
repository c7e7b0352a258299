/*
 * Declares the storage operations that task sync calls, each taking the SyncData of the current
 * run. The lookups map between sync ids, local ids and task list ids, or read a stored etag or due
 * detail. The writes insert, update or delete one task. The list queries return pending inserts,
 * updates and deletions for one task list, with tasks and subtasks queried separately.
 */
package com.dorderex.noos.google.db

import com.dorderex.noos.google.model.Task
import com.dorderex.noos.google.model.TaskInsert
import com.dorderex.noos.google.model.TaskUpdate
import com.dorderex.noos.ops.SyncData

interface TaskDb {

    fun getTaskListId(data: SyncData, syncId: String): String?
    fun getLocalId(data: SyncData, syncId: String, taskListId: String): String?
    fun getTaskEtag(data: SyncData, id: String, taskListId: String): String?

    fun getTaskTimeZone(data: SyncData, syncId: String, taskListSyncId: String): String?
    fun getTaskDueMinute(data: SyncData, syncId: String, taskListSyncId: String): Int?
    fun getTaskIsAllDay(data: SyncData, syncId: String, taskListSyncId: String): Boolean?

    fun getSyncIdFromLocalId(data: SyncData, localId: String, taskListSyncId: String): String?

    fun insert(data: SyncData, task: Task, taskListId: String, parentId: String)
    /**
     * Only parentId and localId have defaults, so callers may leave them out, while allDay,
     * dueMinute and timeZone must always be passed, even as null.
     */
    fun update(
        data: SyncData, task: Task, taskListId: String,
        allDay: Boolean?, dueMinute: Int?, timeZone: String?,
        parentId: String? = null, localId: String? = null)
    fun delete(data: SyncData, id: String, taskListId: String)

    fun getNewTasks(data: SyncData, taskListId: String): List<TaskInsert>
    fun getDirtyTasks(data: SyncData, taskListId: String): List<TaskUpdate>
    fun getDeletedTasks(data: SyncData, taskListId: String): List<String>

    fun getNewSubtasks(data: SyncData, tasklistId: String): List<TaskInsert>
    fun getDirtySubtasks(data: SyncData, taskListId: String): List<TaskUpdate>
    fun getDeletedSubtasks(data: SyncData, taskListId: String): List<String>

}
