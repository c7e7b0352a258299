/*
 * Reads and writes task reminders for one account through a ContentProviderClient. Some callers
 * hold only a task's sync id and its list's sync id; those calls go through localTaskId to get the
 * provider's task_id. If the task cannot be resolved, reads return an empty list and insert
 * returns null. Reads wrap the cursor in Row, so a mapper sees the reminder at the cursor's
 * current position, and reminders flagged deleted are left out.
 */
package com.dorderex.noos.android.db.tasks

import android.accounts.Account
import android.content.ContentProviderClient
import android.content.ContentValues
import android.database.Cursor
import com.dorderex.noos.android.db.LocalIdCache
import com.dorderex.noos.android.db.forSync
import com.dorderex.noos.android.db.put
import com.welmerel.bc2contract.TasksContract.Reminders
import java.util.UUID

/** Task reminders in the Tasks provider; the provider computes each reminder's alarm time. */
internal class RealAndroidReminderDb(
  private val client: ContentProviderClient,
  private val localIdCache: LocalIdCache
) : AndroidReminderDb {

  /**
   * Reminders come back sorted by minutes, smallest first, and a null cursor gives an empty list.
   * Row reads its columns straight from the cursor, so the mapper must copy what it needs: once
   * use closes the cursor, a Row kept by the caller can no longer be read.
   */
  override fun <T> getReminders(account: Account, taskLocalId: String, mapper: AndroidReminder.() -> T): List<T> {
    client.query(
      Reminders.CONTENT_URI.forSync(account), PROJECTION, "task_id = ? AND sync_deleted_flag = 0", arrayOf(taskLocalId), "reminder_minutes ASC"
    )?.use {
      val row = Row(it)
      return List(it.count) { i ->
        it.moveToPosition(i)
        row.mapper()
      }
    }
    return emptyList()
  }

  override fun <T> getReminders(account: Account, taskSyncId: String, taskListSyncId: String, mapper: AndroidReminder.() -> T): List<T> {
    val taskId = client.localTaskId(account, localIdCache, taskSyncId, taskListSyncId) ?: return emptyList()
    return getReminders(account, taskId, mapper)
  }

  /**
   * The reminder_id is generated here, so it can be returned without reading the row back. A null
   * result means either the task was not found or the provider returned no URI for the insert.
   */
  override fun insert(account: Account, taskSyncId: String, taskListSyncId: String, method: AndroidReminder.ReminderMethod, minutes: Int): String? {
    val taskId = client.localTaskId(account, localIdCache, taskSyncId, taskListSyncId) ?: return null
    val id = UUID.randomUUID().toString()
    val values = ContentValues().apply {
      put("reminder_id", id)
      put("task_id", taskId)
      put("reminder_method", method)
      put("reminder_minutes", minutes)
      put("reminder_status", 0)
      put("reminder_snoozed_minutes", 0)
      put("reminder_alarm_time", 0L)
      put("sync_changed_flag", 0)
      put("sync_deleted_flag", 0)
    }
    client.insert(Reminders.CONTENT_URI.forSync(account), values) ?: return null
    return id
  }

  override fun update(account: Account, localId: String, method: AndroidReminder.ReminderMethod, minutes: Int) {
    val values = ContentValues().apply {
      put("reminder_method", method)
      put("reminder_minutes", minutes)
      put("sync_changed_flag", 0)
    }
    // The row is picked by the URI built from the local id, not by a selection, and nothing tells
    // the caller whether a row was changed.
    client.update(Reminders.CONTENT_URI.forSync(account, localId), values, null, null)
  }

  override fun delete(account: Account, localId: String) {
    // Takes the reminder's own reminder_id, the localId that Row exposes, not the task's id.
    client.delete(Reminders.CONTENT_URI.forSync(account), "reminder_id = ?", arrayOf(localId))
  }

  /**
   * Each property reads by column index, and the indexes follow the order of PROJECTION, so
   * reordering one means changing the other too.
   */
  private class Row(private val c: Cursor) : AndroidReminder {
    override val localId: String get() = c.getString(0)
    override val taskId: String get() = c.getString(1)
    override val method: AndroidReminder.ReminderMethod get() = AndroidReminder.ReminderMethod.from(c.getInt(2))
    override val minutes: Int get() = c.getInt(3)
    override val status: Int get() = c.getInt(4)
  }

  private companion object {
    val PROJECTION = arrayOf("reminder_id", "task_id", "reminder_method", "reminder_minutes", "reminder_status")
  }
}
