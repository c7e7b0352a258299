/*
 * Maps a task's server sync id to its local task_id in two steps: the list's sync id goes through
 * LocalIdCache to a local list id, and then the provider's tasks table is queried within that
 * list.
 */
package com.dorderex.noos.android.db.tasks

import android.accounts.Account
import android.content.ContentProviderClient
import com.dorderex.noos.android.db.LocalIdCache
import com.dorderex.noos.android.db.forSync
import com.welmerel.bc2contract.TasksContract.Tasks

/** The local id of the task [taskSyncId] in the list [taskListSyncId], or null. */
internal fun ContentProviderClient.localTaskId(
  account: Account,
  localIdCache: LocalIdCache,
  taskSyncId: String,
  taskListSyncId: String
): String? {
  // An unknown list returns null before any query runs.
  val listId = localIdCache.localTaskListId(account, taskListSyncId) ?: return null
  return query(
    Tasks.CONTENT_URI.forSync(account), arrayOf("task_id"),
    "tasklist_id = ? AND sync_external_id = ?", arrayOf(listId, taskSyncId), null
  )?.use { if (it.moveToFirst()) it.getString(0) else null }
}
