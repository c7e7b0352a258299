package com.dorderex.noos.android.db

import android.accounts.Account
import android.content.ContentProviderClient
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import com.welmerel.bc2contract.TasksContract
import java.util.concurrent.ConcurrentHashMap

/**
 * Finds the local row ids of synced items by their server ids, remembering each answer for the
 * lifetime of the sync component. Rows that do not exist (yet) are not remembered.
 */
class LocalIdCache(
  private val calendarClient: ContentProviderClient,
  private val tasksClient: ContentProviderClient
) {
  private val calendars = ConcurrentHashMap<String, Long>()
  private val events = ConcurrentHashMap<String, Long>()
  private val taskLists = ConcurrentHashMap<String, String>()
  private val categories = ConcurrentHashMap<String, Long>()

  /** The local id of the calendar [calendarSyncId] of [account], or null. */
  fun localCalendarId(account: Account, calendarSyncId: String): Long? {
    val key = key(account, calendarSyncId)
    calendars[key]?.let { return it }
    val id = calendarClient.query(
      Calendars.CONTENT_URI.forSync(account),
      arrayOf(Calendars._ID),
      "${Calendars.ACCOUNT_NAME} = ? AND ${Calendars.ACCOUNT_TYPE} = ? AND ${Calendars._SYNC_ID} = ?",
      arrayOf(account.name, account.type, calendarSyncId),
      null
    )?.use { if (it.moveToFirst()) it.getLong(0) else null }
    id?.let { calendars[key] = it }
    return id
  }

  /** The local id of the event [eventSyncId] in the calendar [calendarSyncId], or null. */
  fun localEventId(account: Account, eventSyncId: String, calendarSyncId: String): Long? {
    val key = key(account, calendarSyncId, eventSyncId)
    events[key]?.let { return it }
    val calendarId = localCalendarId(account, calendarSyncId) ?: return null
    val id = calendarClient.query(
      Events.CONTENT_URI.forSync(account),
      arrayOf(Events._ID),
      "${Events._SYNC_ID} = ? AND ${Events.CALENDAR_ID} = ?",
      arrayOf(eventSyncId, calendarId.toString()),
      null
    )?.use { if (it.moveToFirst()) it.getLong(0) else null }
    id?.let { events[key] = it }
    return id
  }

  /** The local id of the task list [syncId] of [account], or null. */
  fun localTaskListId(account: Account, syncId: String): String? {
    val key = key(account, syncId)
    taskLists[key]?.let { return it }
    val id = tasksClient.query(
      TasksContract.Tasklists.CONTENT_URI.forSync(account),
      arrayOf("tasklist_id"),
      "tasklist_account_name = ? AND tasklist_account_type = ? AND sync_external_id = ?",
      arrayOf(account.name, account.type, syncId),
      null
    )?.use { if (it.moveToFirst()) it.getString(0) else null }
    id?.let { taskLists[key] = it }
    return id
  }

  /** The local id of the category [syncId] of [account], or null. */
  fun localCategoryId(account: Account, syncId: String): Long? {
    val key = key(account, syncId)
    categories[key]?.let { return it }
    val id = tasksClient.query(
      TasksContract.Categories.CONTENT_URI.forSync(account),
      arrayOf("_categoryId"),
      "accountName = ? AND accountType = ? AND sync_external_id = ?",
      arrayOf(account.name, account.type, syncId),
      null
    )?.use { if (it.moveToFirst()) it.getLong(0) else null }
    id?.let { categories[key] = it }
    return id
  }

  /** Forgets everything, e.g. after rows were deleted. */
  fun clear() {
    calendars.clear()
    events.clear()
    taskLists.clear()
    categories.clear()
  }

  private fun key(account: Account, vararg ids: String) = (listOf(account.type, account.name) + ids).joinToString("\u0000")
}
