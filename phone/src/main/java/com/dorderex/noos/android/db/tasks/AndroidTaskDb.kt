package com.dorderex.noos.android.db.tasks

import android.accounts.Account
import com.dorderex.noos.android.db.Optional

/**
 * The tasks of synced task lists (Tasks provider). Lists are addressed by their sync id
 * (taskListSyncId / taskListId parameters), tasks by theirs unless a local id is named. Rows
 * written here are clean (not dirty).
 */
interface AndroidTaskDb {
  fun <T> getTask(account: Account, syncId: String, taskListSyncId: String, mapper: (AndroidTask) -> T): T?

  fun <T> getTaskFromLocalId(account: Account, localId: String, taskListSyncId: String, mapper: (AndroidTask) -> T): T?

  /** CalDAV: the task whose iCalendar UID is [uid]. */
  fun <T> getTaskByUid(account: Account, uid: String, taskListSyncId: String, mapper: (AndroidTask) -> T): T?

  /** New or changed top-level tasks of the list that are not deleted. */
  fun <T> getDirtyTasks(account: Account, taskListSyncId: String, mapper: (AndroidTask) -> T): List<T>

  /** New or changed subtasks of the list that are not deleted. */
  fun <T> getDirtySubtasks(account: Account, taskListSyncId: String, mapper: (AndroidTask) -> T): List<T>

  /** New or changed subtasks of the task [parentLocalId]. */
  fun <T> getDirtySubtasks(account: Account, taskListSyncId: String, parentLocalId: String, mapper: (AndroidTask) -> T): List<T>

  /** Sync ids of top-level tasks deleted locally. */
  fun getDeletedTasks(account: Account, taskListSyncId: String): List<String>

  /** Sync ids of subtasks deleted locally. */
  fun getDeletedSubtasks(account: Account, taskListSyncId: String): List<String>

  /** Like [getDeletedTasks] / [getDeletedSubtasks] together, with each task's etag. */
  fun getDeletedTasksWithEtag(account: Account, taskListSyncId: String, subtasks: Boolean): List<Pair<String, String>>

  fun getTaskEtag(account: Account, syncId: String, taskListSyncId: String): String?

  fun getTaskLocalId(account: Account, syncId: String, taskListSyncId: String): String?

  /** The local ids of the rows of each of [syncIds] that exist (normally one each). */
  fun getTaskLocalIds(account: Account, syncIds: Set<String>, taskListSyncId: String): Map<String, List<String>>

  /** The sync id of the task [localId]. */
  fun getTaskSyncId(account: Account, localId: String, taskListSyncId: String): String?

  /** The sync id of the list that holds the task [syncId]. */
  fun getTaskListSyncIdFromTaskSyncId(account: Account, syncId: String): String

  fun delete(account: Account, syncId: String, taskListSyncId: String)

  /** Deletes the tasks of the list whose sync ids are not in [syncIds]. */
  fun deleteEverythingExcept(account: Account, syncIds: List<String>, taskListSyncId: String)

  /** Deletes the synced subtasks of [parentLocalId] whose sync ids are not in [idsToKeep]. */
  fun deleteMissingSyncedSubtasks(account: Account, taskListSyncId: String, parentLocalId: String, idsToKeep: Set<String>)

  /** Google Tasks: inserts a downloaded task; returns its local id. */
  fun insert(
    account: Account,
    syncId: String,
    taskListSyncId: String,
    due: Long,
    allDay: Boolean,
    timeZone: String,
    duration: String?,
    isRecurring: Boolean,
    status: Int,
    priority: AndroidTask.Priority,
    summary: String,
    progressPercentage: Int,
    location: String,
    description: String,
    attendees: String,
    url: String?,
    sensitivity: AndroidTask.Sensitivity,
    organizer: String,
    rawEvent: String,
    lastModified: Long?,
    completed: Long?,
    etag: String?,
    parent: String,
    privateExtendedProperties: String?,
    sharedExtendedProperties: String?,
    remindersOverrides: String?,
    parentSyncId: String?,
    dependencies: String?,
    latitude: Double?,
    longitude: Double?,
    originalInstanceId: String?
  ): String?

  /** Google Tasks: writes the given (non-null) values to the task [localId] (or, without it, [syncId]). */
  fun update(
    account: Account,
    syncId: String,
    localId: String?,
    taskListSyncId: String,
    due: Optional<Long>?,
    allDay: Optional<Boolean>?,
    timeZone: Optional<String>?,
    duration: Optional<String?>?,
    isRecurring: Optional<Boolean>?,
    status: Optional<Int>?,
    priority: Optional<AndroidTask.Priority>?,
    summary: Optional<String>?,
    progressPercentage: Optional<Int>?,
    location: Optional<String>?,
    description: Optional<String>?,
    attendees: Optional<String>?,
    url: Optional<String?>?,
    sensitivity: Optional<AndroidTask.Sensitivity>?,
    organizer: Optional<String>?,
    rawEvent: Optional<String>?,
    lastModified: Optional<Long?>?,
    etag: Optional<String?>?,
    parent: Optional<String>?,
    privateExtendedProperties: Optional<String?>?,
    sharedExtendedProperties: Optional<String?>?,
    remindersOverrides: Optional<String?>?,
    parentSyncId: Optional<String?>?,
    dependencies: Optional<String?>?,
    latitude: Optional<Double?>?,
    longitude: Optional<Double?>?
  )

  /** Microsoft To Do (tasks and checklist items): inserts a downloaded task; returns its local id. */
  fun insert(
    account: Account,
    syncId: String,
    taskListSyncId: String,
    due: Long,
    allDay: Boolean,
    timeZone: String,
    rrule: String?,
    isRecurring: Boolean,
    status: Int,
    priority: AndroidTask.Priority,
    title: String,
    progressPercentage: Int,
    location: String,
    note: String,
    attendees: String,
    statusDetailed: AndroidTask.StatusDetailed?,
    sensitivity: AndroidTask.Sensitivity,
    organizerName: String,
    organizerEmail: String,
    startDateTime: Long?,
    completedDateTime: Long?,
    etag: String,
    parentLocalId: String,
    linkedResourceName: String?,
    linkedResourceUrl: String?,
    categoryId: Int?,
    uid: String?,
    relatedTo: String?,
    percentageComplete: Int?,
    calDavPriority: Int?,
    color: Int?
  ): String?

  /**
   * Microsoft To Do: writes the present values to the task [localId]. [completed] is the task's
   * start time and [completedTimeZone] its completion time (both epoch millis).
   */
  fun update(
    account: Account,
    syncId: String,
    localId: String?,
    taskListId: String,
    due: Optional<Long> = Optional.empty(),
    dueIsDate: Optional<Boolean> = Optional.empty(),
    dueTimeZone: Optional<String> = Optional.empty(),
    rrule: Optional<String?> = Optional.empty(),
    status: Optional<Int> = Optional.empty(),
    priority: Optional<AndroidTask.Priority> = Optional.empty(),
    title: Optional<String> = Optional.empty(),
    note: Optional<String> = Optional.empty(),
    organizerName: Optional<String> = Optional.empty(),
    organizerEmail: Optional<String> = Optional.empty(),
    completed: Optional<Long?> = Optional.empty(),
    completedTimeZone: Optional<Long?> = Optional.empty(),
    eTag: Optional<String?> = Optional.empty(),
    parentId: Optional<String> = Optional.empty(),
    category: Optional<Int?> = Optional.empty()
  )

  /** CalDAV: writes the present values to the task [localId] (or the task [syncId]). */
  fun updateCalDav(
    account: Account,
    syncId: String,
    localId: String?,
    taskListSyncId: String,
    newSyncId: Optional<String> = Optional.empty(),
    title: Optional<String> = Optional.empty(),
    description: Optional<String> = Optional.empty(),
    location: Optional<String> = Optional.empty(),
    due: Optional<Long> = Optional.empty(),
    allDay: Optional<Boolean> = Optional.empty(),
    timeZone: Optional<String> = Optional.empty(),
    startDateTime: Optional<Long?> = Optional.empty(),
    rrule: Optional<String?> = Optional.empty(),
    status: Optional<Boolean> = Optional.empty(),
    statusDetailed: Optional<AndroidTask.StatusDetailed?> = Optional.empty(),
    priority: Optional<AndroidTask.Priority> = Optional.empty(),
    calDavPriority: Optional<Int?> = Optional.empty(),
    percentageComplete: Optional<Int?> = Optional.empty(),
    color: Optional<Int> = Optional.empty(),
    parentLocalId: Optional<String> = Optional.empty(),
    etag: Optional<String?> = Optional.empty(),
    uid: Optional<String?> = Optional.empty(),
    relatedTo: Optional<String?> = Optional.empty()
  )
}
