/*
 * Reads, links and unlinks the categories of a task for one account. Reading takes two queries:
 * the task_categories rows give link ids, category ids and positions, then one query on the
 * categories table fetches the names for those ids, and the two are joined in memory. Methods that
 * take sync ids turn them into a task_id through localTaskId. When that fails they return an empty
 * list or do nothing.
 */
package com.dorderex.noos.android.db.tasks

import android.accounts.Account
import android.content.ContentProviderClient
import android.content.ContentValues
import com.dorderex.noos.android.db.LocalIdCache
import com.dorderex.noos.android.db.buildNotInSelection
import com.dorderex.noos.android.db.forSync
import com.dorderex.noos.android.db.toArgs
import com.welmerel.bc2contract.TasksContract.Categories
import com.welmerel.bc2contract.TasksContract.TaskCategories

/** The categories of tasks (Tasks provider, task_categories rows linking tasks and categories). */
internal class RealAndroidTaskCategoryDb(
  private val client: ContentProviderClient,
  private val localIdCache: LocalIdCache
) : AndroidTaskCategoryDb {

  /**
   * Links are copied into triples first because the second query needs all their category ids at
   * once. Example: links (5, 12, 0) and (6, 30, 1), where only category 12 has a name, Work, give
   * one result, Link(5, Work, 0); the position order is kept.
   */
  override fun <T> getCategories(account: Account, taskLocalId: String, mapper: AndroidTaskCategory.() -> T): List<T> {
    val links = mutableListOf<Triple<Long, Long, Int>>()
    client.query(
      TaskCategories.CONTENT_URI.forSync(account), arrayOf("_id", "_categoryId", "position"),
      "taskId = ?", arrayOf(taskLocalId), "position ASC"
    )?.use {
      while (it.moveToNext()) links += Triple(it.getLong(0), it.getLong(1), it.getInt(2))
    }
    // Returning here also keeps the second query from running with no category ids to match.
    if (links.isEmpty()) return emptyList()
    val names = HashMap<Long, String>()
    client.query(
      Categories.CONTENT_URI.forSync(account), arrayOf("_categoryId", "name"),
      buildNotInSelection("accountName = ? AND accountType = ? AND _categoryId IN (", links.size),
      account.toArgs() + links.map { it.second.toString() }, null
    )?.use {
      while (it.moveToNext()) names[it.getLong(0)] = it.getString(1)
    }
    return links.mapNotNull { (id, categoryId, position) ->
      val name = names[categoryId] ?: return@mapNotNull null
      Link(id, name, position).mapper()
    }
  }

  override fun <T> getCategories(account: Account, taskSyncId: String, taskListSyncId: String, mapper: AndroidTaskCategory.() -> T): List<T> {
    val taskId = client.localTaskId(account, localIdCache, taskSyncId, taskListSyncId) ?: return emptyList()
    return getCategories(account, taskId, mapper)
  }

  /**
   * Nothing is inserted when the task cannot be found, or when no category of that exact name is
   * left undeleted. If several categories match, the first row's id is linked.
   */
  override fun insert(account: Account, taskSyncId: String, taskListSyncId: String, category: String, position: Int) {
    val taskId = client.localTaskId(account, localIdCache, taskSyncId, taskListSyncId) ?: return
    val categoryId = client.query(
      Categories.CONTENT_URI.forSync(account), arrayOf("_categoryId"),
      "accountName = ? AND accountType = ? AND name = ? AND sync_deleted_flag = 0", account.toArgs() + category, null
    )?.use { if (it.moveToFirst()) it.getLong(0) else null } ?: return
    client.insert(
      TaskCategories.CONTENT_URI.forSync(account),
      ContentValues().apply {
        put("taskId", taskId)
        put("_categoryId", categoryId)
        put("position", position)
      }
    )
  }

  /**
   * Takes the task_categories row id, the localId a Link carries, so it removes one link and
   * leaves the category itself in place.
   */
  override fun delete(account: Account, localId: Long) {
    client.delete(TaskCategories.CONTENT_URI.forSync(account), "_id = ?", arrayOf(localId.toString()))
  }

  private data class Link(override val localId: Long, override val name: String, override val position: Int) : AndroidTaskCategory
}
