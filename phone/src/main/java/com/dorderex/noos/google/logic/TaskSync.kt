/*
 * Splits one sync request into one SyncData per syncable task list, each carrying that list's id
 * as an extra, for the operation wrapped by MultiDataSyncOperation.
 */
package com.dorderex.noos.google.logic

import com.dorderex.noos.google.db.TaskListDb
import com.dorderex.noos.ops.MultiDataSyncOperation
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncOperation

class TaskSync<T : SyncOperation>(
    private val taskListDb: TaskListDb,
    op: T
) : MultiDataSyncOperation(op) {

    override fun getSyncDatas(data: SyncData): List<SyncData> {
        val lists = taskListDb.getSyncableTaskLists(data)
        return lists.map { data.withExtra("extras.google.tasks.taskListId", it) }
    }
}
