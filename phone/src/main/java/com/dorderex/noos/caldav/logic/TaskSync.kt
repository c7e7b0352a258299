/*
 * Splits one sync request into one per syncable local task list, each carrying that list's id
 * under the tasks extra key, for the wrapped operation.
 */
package com.dorderex.noos.caldav.logic

import com.dorderex.noos.caldav.db.TaskListDb
import com.dorderex.noos.ops.MultiDataSyncOperation
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncOperation

class TaskSync<T : SyncOperation>(
  private val taskListDb: TaskListDb,
  op: T
) : MultiDataSyncOperation(op) {
  override fun getSyncDatas(data: SyncData): List<SyncData> {
    return taskListDb.getSyncableTaskLists(data)
      .map { data.withExtra("extras.caldav.tasks.taskListId", it) }
  }
}
