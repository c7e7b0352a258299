package com.dorderex.noos.android.db.tasks

/** The link of a task to one of the account's categories (Tasks provider, task_categories). */
interface AndroidTaskCategory {
  val localId: Long
  /** The category's name. */
  val name: String
  val position: Int
}
