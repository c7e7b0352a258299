package com.dorderex.noos.android.db.tasks

import android.accounts.Account

/** Which categories synced tasks carry, in order (Tasks provider, task_categories). */
interface AndroidTaskCategoryDb {
  fun <T> getCategories(account: Account, taskLocalId: String, mapper: AndroidTaskCategory.() -> T): List<T>

  fun <T> getCategories(account: Account, taskSyncId: String, taskListSyncId: String, mapper: AndroidTaskCategory.() -> T): List<T>

  /** Links the task to the category named [category] (created if the account has none of that name). */
  fun insert(account: Account, taskSyncId: String, taskListSyncId: String, category: String, position: Int)

  fun delete(account: Account, localId: Long)
}
