package com.dorderex.noos.android.google.db

import com.dorderex.noos.android.db.tasks.AndroidTask
import com.dorderex.noos.android.db.tasks.AndroidTaskList
import com.dorderex.noos.google.model.TaskInsert
import com.dorderex.noos.google.model.TaskListInsert
import com.dorderex.noos.google.model.TaskListUpdate
import com.dorderex.noos.google.model.TaskUpdate
import com.dorderex.noos.ops.SyncData
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * Google Tasks keeps only the date of a due time ("yyyy-MM-ddT00:00:00.000Z"); the local time of
 * day, the all-day flag and the zone ride along in the transient fields so the task's row keeps
 * them after the upload.
 */
internal fun AndroidTask.toInsertTask(): TaskInsert = TaskInsert(
  localId = localId,
  parentId = parentId.ifEmpty { null },
  title = title,
  status = googleStatus(),
  notes = description,
  due = googleDue(),
  allDay = allDay,
  dueMinute = dueMinute,
  timeZone = timeZone
)

internal fun AndroidTask.toUpdateTask(): TaskUpdate = TaskUpdate(
  localId = localId,
  id = syncId!!,
  parentId = parentId.ifEmpty { null },
  title = title,
  status = googleStatus(),
  notes = description,
  due = googleDue(),
  allDay = allDay,
  dueMinute = dueMinute,
  timeZone = timeZone
)

private fun AndroidTask.googleStatus() = if (status) "completed" else "needsAction"

private val GOOGLE_DUE: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'00:00:00.000'Z'")

/** The due date (in the task's zone; all-day dues are UTC midnights) or null without a due date. */
private fun AndroidTask.googleDue(): String? {
  if (dueDate == Long.MAX_VALUE) return null
  val zone = if (allDay) ZoneOffset.UTC else runCatching { ZoneId.of(timeZone) }.getOrDefault(ZoneId.systemDefault())
  return Instant.ofEpochMilli(dueDate).atZone(zone).toLocalDate().atStartOfDay().format(GOOGLE_DUE)
}

/** The account of the sync data (function form of [SyncData.account]). */
internal fun account(data: SyncData) = data.account()

internal fun toInsertTaskList(taskList: AndroidTaskList): TaskListInsert = taskList.toInsertTaskList()

internal fun toUpdateTaskList(taskList: AndroidTaskList): TaskListUpdate = taskList.toUpdateTaskList()
