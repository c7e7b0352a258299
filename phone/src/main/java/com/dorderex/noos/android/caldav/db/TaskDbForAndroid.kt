/*
 * Connects the CalDAV task sync to the Android task tables: reading local changes for upload, and
 * writing server tasks back. Dirty rows are split by sync id. Rows without one become TaskInserts
 * (never uploaded), and rows with one become TaskUpdates. Subtasks also carry their parent's UID.
 * Server tasks are written by insert or update, and then writeRemindersAndCategories replaces
 * their reminders and category links. After an upload, updateEtagAndIds stores the server's
 * resource name, etag and UID on the row. Every method resolves the Android account from the
 * SyncData first.
 */
package com.dorderex.noos.android.caldav.db

import com.dorderex.noos.android.db.Optional
import com.dorderex.noos.android.db.other.AndroidCategoryDb
import com.dorderex.noos.android.db.tasks.AndroidReminderDb
import com.dorderex.noos.android.db.tasks.AndroidTask
import com.dorderex.noos.android.db.tasks.AndroidTaskCategoryDb
import com.dorderex.noos.android.db.tasks.AndroidTaskDb
import com.dorderex.noos.android.google.db.account
import com.dorderex.noos.caldav.db.TaskDb
import com.dorderex.noos.caldav.logic.Ical4jConfig
import com.dorderex.noos.caldav.logic.ColorMapper
import com.dorderex.noos.caldav.model.Task
import com.dorderex.noos.caldav.model.TaskInsert
import com.dorderex.noos.caldav.model.TaskUpdate
import com.dorderex.noos.ops.SyncData
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.UUID

/**
 * The CalDAV tasks of a list in the Tasks provider. A task's sync id is its resource name (without
 * ".ics"); its UID, RELATED-TO, PERCENT-COMPLETE and server PRIORITY are kept in the task_cal_dav_*
 * columns, its etag in task_etag.
 */
class TaskDbForAndroid(
  private val taskDb: AndroidTaskDb,
  private val reminderDb: AndroidReminderDb,
  private val categoryDb: AndroidCategoryDb,
  private val taskCategoryDb: AndroidTaskCategoryDb
) : TaskDb {

  /**
   * The mapper returns null for any dirty row that already has a sync id, and filterNotNull drops
   * those, so only tasks never sent to the server remain; top-level tasks get no parent UID.
   */
  override fun getNewTasks(data: SyncData, taskListId: String): List<TaskInsert> {
    val account = data.account()
    return taskDb.getDirtyTasks(account, taskListId) {
      if (it.syncId == null) it.toInsert(reminders(data, it), categories(data, it), null) else null
    }.filterNotNull()
  }

  /**
   * Same split over dirty subtasks; each insert carries the parent's UID (see parentUid) so the
   * server copy can be linked to its parent.
   */
  override fun getNewSubtasks(data: SyncData, taskListId: String): List<TaskInsert> {
    val account = data.account()
    return taskDb.getDirtySubtasks(account, taskListId) {
      if (it.syncId == null) it.toInsert(reminders(data, it), categories(data, it), parentUid(data, it, taskListId)) else null
    }.filterNotNull()
  }

  /**
   * Narrows the dirty subtasks to the children of parentId, a local id passed straight to
   * getDirtySubtasks.
   */
  override fun getNewSubtasks(data: SyncData, taskListId: String, parentId: String): List<TaskInsert> {
    val account = data.account()
    return taskDb.getDirtySubtasks(account, taskListId, parentId) {
      if (it.syncId == null) it.toInsert(reminders(data, it), categories(data, it), parentUid(data, it, taskListId)) else null
    }.filterNotNull()
  }

  /**
   * Complement of getNewTasks: here only rows with a sync id are kept, so a dirty row is never
   * both an insert and an update.
   */
  override fun getDirtyTasks(data: SyncData, taskListId: String): List<TaskUpdate> {
    val account = data.account()
    return taskDb.getDirtyTasks(account, taskListId) {
      if (it.syncId != null) it.toUpdate(reminders(data, it), categories(data, it), null) else null
    }.filterNotNull()
  }

  /**
   * Subtask counterpart of getDirtyTasks, again with the parent's UID resolved per row.
   */
  override fun getDirtySubtasks(data: SyncData, taskListId: String): List<TaskUpdate> {
    val account = data.account()
    return taskDb.getDirtySubtasks(account, taskListId) {
      if (it.syncId != null) it.toUpdate(reminders(data, it), categories(data, it), parentUid(data, it, taskListId)) else null
    }.filterNotNull()
  }

  /**
   * The trailing flag is false here and true in getDeletedSubtasks; it is the only difference
   * between the two, and each pair holds the sync id and etag the server delete needs.
   */
  override fun getDeletedTasks(data: SyncData, taskListId: String): List<Pair<String, String>> =
    taskDb.getDeletedTasksWithEtag(data.account(), taskListId, false)

  override fun getDeletedSubtasks(data: SyncData, taskListId: String): List<Pair<String, String>> =
    taskDb.getDeletedTasksWithEtag(data.account(), taskListId, true)

  override fun delete(data: SyncData, id: String, taskListId: String) = taskDb.delete(data.account(), id, taskListId)

  override fun deleteEverythingExcept(data: SyncData, ids: List<String>, taskListId: String) =
    taskDb.deleteEverythingExcept(data.account(), ids, taskListId)

  override fun getTaskEtag(data: SyncData, id: String, taskListId: String): String? =
    taskDb.getTaskEtag(data.account(), id, taskListId)

  /**
   * Both UID lookups run the same query and differ only in which field the mapper picks from the
   * matched row.
   */
  override fun getTaskLocalIdFromUid(data: SyncData, uid: String, taskListId: String): String? =
    taskDb.getTaskByUid(data.account(), uid, taskListId) { it.localId }

  override fun getTaskRelatedToFromUid(data: SyncData, uid: String, taskListId: String): String? =
    taskDb.getTaskByUid(data.account(), uid, taskListId) { it.relatedTo }

  /**
   * Builds the row from a server task. With no due date, dueMillis gives Long.MAX_VALUE, and the
   * all-day flag is set only when there is a due date. The recurrence flag is true only for a
   * non-empty rrule. Percent complete is written twice, as 0 when absent in the app column and
   * as-is in the CalDAV column; priority is written both mapped and raw. Color is null when
   * ColorMapper has no hex for the name.
   */
  override fun insert(data: SyncData, task: Task, taskListId: String, parentId: String?) {
    val account = data.account()
    // A missing parent is stored as an empty string, which parentUid later reads as no parent.
    val parent = parentId.orEmpty()
    taskDb.insert(
      account, task.id, taskListId,
      task.dueMillis(), task.due != null && task.allDay, task.timeZone, task.rrule, !task.rrule.isNullOrEmpty(),
      task.status.toAndroidStatus(), task.priority.toAndroidPriority(), task.summary.orEmpty(), task.percentComplete ?: 0,
      task.location.orEmpty(), task.description.orEmpty(), "", task.status.toAndroidStatusDetailed(),
      AndroidTask.Sensitivity.NORMAL, "", "", task.startMillis(), null, task.etag.orEmpty(), parent,
      null, null, null, task.uid, task.relatedTo, task.percentComplete, task.priority,
      ColorMapper.nameToHex(task.color)?.asColor()
    )
    // Runs after the row exists, because reminders and category links are keyed by the task's sync
    // id and list.
    writeRemindersAndCategories(data, task, taskListId)
  }

  override fun update(
    data: SyncData,
    task: Task,
    taskListId: String,
    parentId: String?,
    supportsSubtasks: Boolean,
    supportsRrule: Boolean,
    supportsAllDay: Boolean,
    localId: Long?
  ) {
    val account = data.account()
    // Optional.some overwrites a column and Optional.empty leaves the local value, which is how
    // server capabilities are respected. rrule is kept when the server lacks recurrence. Parent
    // and RELATED-TO are kept when it lacks subtasks, or when parentId is null. Color is kept when
    // the name does not map to a hex value. Status becomes a boolean: any non-zero Android status
    // is written as true.
    taskDb.updateCalDav(
      account, task.id, localId?.toString(), taskListId,
      title = Optional.some(task.summary.orEmpty()),
      description = Optional.some(task.description.orEmpty()),
      location = Optional.some(task.location.orEmpty()),
      due = Optional.some(task.dueMillis()),
      // A server without all-day tasks keeps the local all-day flag.
      allDay = if (supportsAllDay) Optional.some(task.due != null && task.allDay) else Optional.empty(),
      timeZone = Optional.some(task.timeZone),
      startDateTime = Optional.some(task.startMillis()),
      rrule = if (supportsRrule) Optional.some(task.rrule) else Optional.empty(),
      status = Optional.some(task.status.toAndroidStatus() != 0),
      statusDetailed = Optional.some(task.status.toAndroidStatusDetailed()),
      priority = Optional.some(task.priority.toAndroidPriority()),
      calDavPriority = Optional.some(task.priority),
      percentageComplete = Optional.some(task.percentComplete),
      color = ColorMapper.nameToHex(task.color)?.let { Optional.some(it.asColor()) } ?: Optional.empty(),
      parentLocalId = if (supportsSubtasks && parentId != null) Optional.some(parentId) else Optional.empty(),
      etag = Optional.some(task.etag),
      uid = Optional.some(task.uid),
      relatedTo = if (supportsSubtasks) Optional.some(task.relatedTo) else Optional.empty()
    )
    writeRemindersAndCategories(data, task, taskListId)
  }

  /**
   * Setting newSyncId to the resource name gives a previously new row its sync id, so later
   * getNewTasks calls no longer return it.
   */
  override fun updateEtagAndIds(data: SyncData, eTag: String, taskListId: String, id: String, uid: String, localId: String?) {
    taskDb.updateCalDav(
      data.account(), id, localId, taskListId,
      newSyncId = Optional.some(id),
      etag = Optional.some(eTag),
      uid = Optional.some(uid)
    )
  }

  /** Replaces the task's reminders and categories by the server's. */
  private fun writeRemindersAndCategories(data: SyncData, task: Task, taskListId: String) {
    val account = data.account()
    // Existing reminders are deleted before the server's are inserted. Reversing the order would
    // delete the fresh ones, and a null reminder list leaves the task with none.
    reminderDb.getReminders(account, task.id, taskListId) { localId }.forEach { reminderDb.delete(account, it) }
    task.reminders?.forEach { reminderDb.insert(account, task.id, taskListId, it.action.toTaskReminderMethod(), it.minutesBeforeStart) }

    // Category links follow the same delete-then-insert order; the categories themselves are kept.
    taskCategoryDb.getCategories(account, task.id, taskListId) { localId }.forEach { taskCategoryDb.delete(account, it) }
    // The list index becomes the link's sort index, so the server's category order survives.
    task.categories.forEachIndexed { index, name ->
      if (categoryDb.getCategoryByName(account, name) { true } != true) {
        // Masking with 0xFFFFFF drops alpha before formatting as uppercase "#RRGGBB", e.g.
        // 0xFF3366CC gives "#3366CC"; contains matches only if categoryColorList entries use the
        // same form.
        val usedColors = categoryDb.getAllCategories(account) { c -> String.format("#%06X", c.color and 0xFFFFFF) }
        // Picks the first palette color no category uses; when all are taken it wraps by count,
        // e.g. 23 used colors with a 10-entry palette gives index 3.
        val color = categoryColorList.firstOrNull { !usedColors.contains(it) } ?: categoryColorList[usedColors.size % categoryColorList.size]
        // A new category gets a random UUID as its id.
        categoryDb.insert(account, UUID.randomUUID().toString(), name, "color_key", color.asColor())
      }
      taskCategoryDb.insert(account, task.id, taskListId, name, index)
    }
  }

  private fun reminders(data: SyncData, task: AndroidTask) =
    reminderDb.getReminders(data.account(), task.localId) { toTaskReminder() }

  private fun categories(data: SyncData, task: AndroidTask) =
    taskCategoryDb.getCategories(data.account(), task.localId) { name }

  /**
   * An empty parentId means no parent, giving null. Otherwise the parent's UID is used, falling
   * back to its sync id when the parent has no UID.
   */
  private fun parentUid(data: SyncData, task: AndroidTask, taskListId: String): String? =
    task.parentId.takeIf { it.isNotEmpty() }?.let { parent ->
      taskDb.getTaskFromLocalId(data.account(), parent, taskListId) { it.uid ?: it.syncId }
    }

  /**
   * Date-only handling applies when the task is all-day or the value is exactly 8 characters. The
   * first 8 characters are parsed with Ical4jConfig.dateOnlyFormatter to UTC midnight, so an
   * all-day value that includes a time loses it. Other values go through toMillis in the task's
   * time zone.
   */
  private fun Task.dueMillis(): Long {
    val value = due ?: return Long.MAX_VALUE
    return if (allDay || value.length == 8) {
      LocalDate.parse(value.take(8), Ical4jConfig.dateOnlyFormatter).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
    } else {
      value.toMillis(timeZone)
    }
  }

  /**
   * Unlike dueMillis this ignores the all-day flag: only an 8-character value is read as a date,
   * and a missing start gives null.
   */
  private fun Task.startMillis(): Long? = start?.let { value ->
    if (value.length == 8) {
      LocalDate.parse(value, Ical4jConfig.dateOnlyFormatter).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
    } else {
      value.toMillis(timeZone)
    }
  }
}
