/*
 * Contract for task reminder rows, named by the task's local id or by its sync id plus list sync
 * id. Ids are Strings here, and each mapper runs with the reminder as its receiver.
 */
package com.dorderex.noos.android.db.tasks

import android.accounts.Account

/** The reminders of synced tasks (Tasks provider). */
interface AndroidReminderDb {
  fun <T> getReminders(account: Account, taskLocalId: String, mapper: AndroidReminder.() -> T): List<T>

  fun <T> getReminders(account: Account, taskSyncId: String, taskListSyncId: String, mapper: AndroidReminder.() -> T): List<T>

  fun insert(account: Account, taskSyncId: String, taskListSyncId: String, method: AndroidReminder.ReminderMethod, minutes: Int): String?

  fun update(account: Account, localId: String, method: AndroidReminder.ReminderMethod, minutes: Int)

  fun delete(account: Account, localId: String)
}
