package com.dorderex.noos.caldav.logic

import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncOperation
import com.dorderex.noos.ops.SyncResult
import com.dorderex.noos.ops.syncInOrder
import dagger.Lazy

/**
 * The CalDAV task sync of one account: local task list and task changes go up first, then the
 * server's lists and tasks come down.
 */
class CalDavTaskSync(
  private val taskListsUp: Lazy<SyncOperation>,
  private val taskListsDown: Lazy<SyncOperation>,
  private val tasksUp: Lazy<SyncOperation>,
  private val tasksDown: Lazy<SyncOperation>
) : SyncOperation {

  override fun sync(data: SyncData): SyncResult =
    syncInOrder(data, listOf(taskListsUp, tasksUp), listOf(taskListsDown, tasksDown))
}
