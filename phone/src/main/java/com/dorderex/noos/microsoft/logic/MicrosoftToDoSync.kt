package com.dorderex.noos.microsoft.logic

import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncOperation
import com.dorderex.noos.ops.SyncResult
import com.dorderex.noos.ops.syncInOrder
import dagger.Lazy

/**
 * The Microsoft To Do sync of one account: local categories, lists and tasks go up first, then the
 * server's categories, lists and tasks come down.
 */
class MicrosoftToDoSync(
  private val categoriesUp: Lazy<SyncOperation>,
  private val taskListsUp: Lazy<SyncOperation>,
  private val tasksUp: Lazy<SyncOperation>,
  private val categoriesDown: Lazy<SyncOperation>,
  private val taskListsDown: Lazy<SyncOperation>,
  private val tasksDown: Lazy<SyncOperation>
) : SyncOperation {

  override fun sync(data: SyncData): SyncResult =
    syncInOrder(data, listOf(categoriesUp, taskListsUp, tasksUp), listOf(categoriesDown, taskListsDown, tasksDown))
}
