/*
 * Expands one sync into one SyncData per syncable task list, each a copy of the input carrying
 * that list's id in the task list id extra. The given operation is handed to
 * MultiDataSyncOperation.
 */
package com.dorderex.noos.microsoft.logic

import com.dorderex.noos.microsoft.db.ToDoTaskListDb
import com.dorderex.noos.ops.MultiDataSyncOperation
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncOperation

internal class ToDoTaskSync<T : SyncOperation>(
    private val taskListDb: ToDoTaskListDb,
    op: T,
) : MultiDataSyncOperation(op) {

    override fun getSyncDatas(data: SyncData): List<SyncData> {
        val taskListIds = taskListDb.getSyncableToDoTaskLists(data)
        return taskListIds.map {
            data.withExtra("extras.microsoft.tasks.taskListId", it)
        }
    }
}
