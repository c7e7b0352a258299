/*
 * Maps the task rows of one account's task lists to AndroidTask and writes them back. Every read
 * goes through query, which looks up the list's local id in localIdCache from its sync id, adds
 * that tasklist_id to the selection and sorts by task_position. An unknown list reads as empty,
 * and inserts and deletes on it do nothing. Inserts start from newTask, add their own columns, and
 * then insertRow sets the list. Updates put only the values the caller supplied into
 * ContentValues, after which updateRow clears both sync flags.
 */
package com.dorderex.noos.android.db.tasks

import android.accounts.Account
import android.content.ContentProviderClient
import android.content.ContentValues
import android.database.Cursor
import com.dorderex.noos.android.db.LocalIdCache
import com.dorderex.noos.android.db.Optional
import com.dorderex.noos.android.db.buildNotInSelection
import com.dorderex.noos.android.db.forSync
import com.dorderex.noos.android.db.put
import com.dorderex.noos.android.db.putAsInt
import com.welmerel.bc2contract.TasksContract.Tasks
import java.util.UUID

/**
 * Tasks in the Tasks provider. Lists are found by their sync id through [localIdCache]; an unknown
 * list has no tasks. New rows get their task_id here, so inserts can return it.
 */
internal class RealAndroidTaskDb(
  private val client: ContentProviderClient,
  private val localIdCache: LocalIdCache,
  private val taskCategoryDb: AndroidTaskCategoryDb
) : AndroidTaskDb {

  /**
   * Matches on sync id alone, so a row flagged deleted is still found. If several rows share the
   * id, the first one by position is returned.
   */
  override fun <T> getTask(account: Account, syncId: String, taskListSyncId: String, mapper: (AndroidTask) -> T): T? =
    query(account, taskListSyncId, "sync_external_id = ?", arrayOf(syncId), mapper).firstOrNull()

  override fun <T> getTaskFromLocalId(account: Account, localId: String, taskListSyncId: String, mapper: (AndroidTask) -> T): T? =
    query(account, taskListSyncId, "task_id = ?", arrayOf(localId), mapper).firstOrNull()

  /**
   * Unlike getTask, this skips rows flagged deleted.
   */
  override fun <T> getTaskByUid(account: Account, uid: String, taskListSyncId: String, mapper: (AndroidTask) -> T): T? =
    query(account, taskListSyncId, "task_cal_dav_uid = ? AND sync_deleted_flag = 0", arrayOf(uid), mapper).firstOrNull()

  /**
   * Top-level tasks are the rows whose parent id is the empty string that newTask writes for them.
   * A row with a NULL parent would match neither this query nor the subtask queries.
   */
  override fun <T> getDirtyTasks(account: Account, taskListSyncId: String, mapper: (AndroidTask) -> T): List<T> =
    query(account, taskListSyncId, "task_parent_id = '' AND sync_changed_flag != 0 AND sync_deleted_flag = 0", emptyArray(), mapper)

  override fun <T> getDirtySubtasks(account: Account, taskListSyncId: String, mapper: (AndroidTask) -> T): List<T> =
    query(account, taskListSyncId, "task_parent_id != '' AND sync_changed_flag != 0 AND sync_deleted_flag = 0", emptyArray(), mapper)

  /**
   * Returns only the changed, undeleted children of one parent, matched by the parent's local
   * task_id.
   */
  override fun <T> getDirtySubtasks(account: Account, taskListSyncId: String, parentLocalId: String, mapper: (AndroidTask) -> T): List<T> =
    query(account, taskListSyncId, "task_parent_id = ? AND sync_changed_flag != 0 AND sync_deleted_flag = 0", arrayOf(parentLocalId), mapper)

  override fun getDeletedTasks(account: Account, taskListSyncId: String): List<String> =
    getDeletedTasksWithEtag(account, taskListSyncId, false).map { it.first }

  override fun getDeletedSubtasks(account: Account, taskListSyncId: String): List<String> =
    getDeletedTasksWithEtag(account, taskListSyncId, true).map { it.first }

  /**
   * Returns (sync id, etag) pairs for rows flagged deleted. With subtasks true the selection reads
   * task_parent_id != '', otherwise task_parent_id = ''. Rows that never got a sync id are left
   * out, which the non-null assertion relies on, and a missing etag becomes an empty string.
   */
  override fun getDeletedTasksWithEtag(account: Account, taskListSyncId: String, subtasks: Boolean): List<Pair<String, String>> =
    query(
      account, taskListSyncId,
      "task_parent_id ${if (subtasks) "!=" else "="} '' AND sync_deleted_flag != 0 AND sync_external_id IS NOT NULL",
      emptyArray()
    ) { it.syncId!! to it.etag.orEmpty() }

  /**
   * Null when the task is not found or has no etag.
   */
  override fun getTaskEtag(account: Account, syncId: String, taskListSyncId: String): String? =
    getTask(account, syncId, taskListSyncId) { it.etag }

  override fun getTaskLocalId(account: Account, syncId: String, taskListSyncId: String): String? =
    getTask(account, syncId, taskListSyncId) { it.localId }

  /**
   * An empty set returns at once, before an IN list with no values would be built. Results are
   * grouped, so a sync id found on several rows maps to all their local ids: rows a→L1 and a→L2
   * give {a=[L1, L2]}. Sync ids with no row are absent from the map.
   */
  override fun getTaskLocalIds(account: Account, syncIds: Set<String>, taskListSyncId: String): Map<String, List<String>> {
    if (syncIds.isEmpty()) return emptyMap()
    return query(
      account, taskListSyncId, buildNotInSelection("sync_external_id IN (", syncIds.size), syncIds.toTypedArray()
    ) { it.syncId!! to it.localId }.groupBy({ it.first }, { it.second })
  }

  override fun getTaskSyncId(account: Account, localId: String, taskListSyncId: String): String? =
    getTaskFromLocalId(account, localId, taskListSyncId) { it.syncId }

  /**
   * Searches every task of the account rather than one list, then reads the sync id of that task's
   * list row. If the list row is missing, or that query returns no cursor, the method throws
   * IllegalArgumentException.
   */
  override fun getTaskListSyncIdFromTaskSyncId(account: Account, syncId: String): String {
    val listLocalId = client.query(
      Tasks.CONTENT_URI.forSync(account), arrayOf("tasklist_id"), "sync_external_id = ?", arrayOf(syncId), null
    )?.use { if (it.moveToFirst()) it.getString(0) else null } ?: return "" // not on the device (yet): in no list
    return client.query(
      com.welmerel.bc2contract.TasksContract.Tasklists.CONTENT_URI.forSync(account), arrayOf("sync_external_id"),
      "tasklist_id = ?", arrayOf(listLocalId), null
    )?.use { if (it.moveToFirst()) it.getString(0) else null } ?: throw IllegalArgumentException("list of task $syncId not synced")
  }

  /**
   * Removes the row through the provider, and does nothing when the list is unknown.
   */
  override fun delete(account: Account, syncId: String, taskListSyncId: String) {
    deleteWhere(account, taskListSyncId, "sync_external_id = ?", arrayOf(syncId))
  }

  /**
   * Rows without a sync id are kept, because the query reads only synced rows. Every other row not
   * in syncIds is deleted by a separate call; for example, rows a, b and c with syncIds [a] delete
   * b and then c.
   */
  override fun deleteEverythingExcept(account: Account, syncIds: List<String>, taskListSyncId: String) {
    val keep = syncIds.toHashSet()
    query(account, taskListSyncId, "sync_external_id IS NOT NULL", emptyArray()) { it.syncId!! }
      .filter { it !in keep }
      .forEach { delete(account, it, taskListSyncId) }
  }

  /**
   * The arguments are the parent id first, then the ids to keep, matching the order of the
   * placeholders. Subtasks without a sync id stay.
   */
  override fun deleteMissingSyncedSubtasks(account: Account, taskListSyncId: String, parentLocalId: String, idsToKeep: Set<String>) {
    deleteWhere(
      account, taskListSyncId,
      buildNotInSelection("task_parent_id = ? AND sync_external_id IS NOT NULL AND sync_external_id NOT IN (", idsToKeep.size),
      arrayOf(parentLocalId) + idsToKeep
    )
  }

  /**
   * Writes the common columns from newTask plus sensitivity and completion time; the other
   * parameters are not stored by this method. Returns the new task_id, or null when the list is
   * unknown or the insert gives no URI.
   */
  override fun insert(
    account: Account, syncId: String, taskListSyncId: String, due: Long, allDay: Boolean, timeZone: String,
    duration: String?, isRecurring: Boolean, status: Int, priority: AndroidTask.Priority, summary: String,
    progressPercentage: Int, location: String, description: String, attendees: String, url: String?,
    sensitivity: AndroidTask.Sensitivity, organizer: String, rawEvent: String, lastModified: Long?, completed: Long?,
    etag: String?, parent: String, privateExtendedProperties: String?, sharedExtendedProperties: String?,
    remindersOverrides: String?, parentSyncId: String?, dependencies: String?, latitude: Double?, longitude: Double?,
    originalInstanceId: String?
  ): String? = insertRow(
    account, taskListSyncId,
    newTask(syncId, due, allDay, timeZone, status, priority, summary, location, description, etag, parent).apply {
      put("task_sensitivity", sensitivity.value)
      put("task_completed_date_time", completed)
      // The detailed status comes from status alone: any non-zero status gives COMPLETED, and zero
      // gives NOT_STARTED.
      put("task_status_detailed", if (status != 0) AndroidTask.StatusDetailed.COMPLETED.value else AndroidTask.StatusDetailed.NOT_STARTED.value)
    }
  )

  /**
   * A parameter that is null, or that holds an absent Optional, leaves its column unchanged; only
   * present values go into the row. The sync id is written on every call.
   */
  override fun update(
    account: Account, syncId: String, localId: String?, taskListSyncId: String, due: Optional<Long>?,
    allDay: Optional<Boolean>?, timeZone: Optional<String>?, duration: Optional<String?>?,
    isRecurring: Optional<Boolean>?, status: Optional<Int>?, priority: Optional<AndroidTask.Priority>?,
    summary: Optional<String>?, progressPercentage: Optional<Int>?, location: Optional<String>?,
    description: Optional<String>?, attendees: Optional<String>?, url: Optional<String?>?,
    sensitivity: Optional<AndroidTask.Sensitivity>?, organizer: Optional<String>?, rawEvent: Optional<String>?,
    lastModified: Optional<Long?>?, etag: Optional<String?>?, parent: Optional<String>?,
    privateExtendedProperties: Optional<String?>?, sharedExtendedProperties: Optional<String?>?,
    remindersOverrides: Optional<String?>?, parentSyncId: Optional<String?>?, dependencies: Optional<String?>?,
    latitude: Optional<Double?>?, longitude: Optional<Double?>?
  ) {
    val values = ContentValues().apply {
      put("sync_external_id", syncId)
      due?.takeIf { it.present() }?.let { put("task_duedate", it.get()) }
      allDay?.takeIf { it.present() }?.let { putAsInt("task_allday", it.get()) }
      timeZone?.takeIf { it.present() }?.let { put("task_timezone", it.get()) }
      // Status also writes task_status_detailed, using the same rule as insert (non-zero gives
      // COMPLETED), so both columns are written from one value.
      status?.takeIf { it.present() }?.let {
        put("task_status", it.get())
        put("task_status_detailed", if (it.get() != 0) AndroidTask.StatusDetailed.COMPLETED.value else AndroidTask.StatusDetailed.NOT_STARTED.value)
      }
      priority?.takeIf { it.present() }?.let { put("task_priority", it.get()) }
      summary?.takeIf { it.present() }?.let { put("task_title", it.get()) }
      location?.takeIf { it.present() }?.let { put("task_location", it.get()) }
      description?.takeIf { it.present() }?.let { put("task_description", it.get()) }
      sensitivity?.takeIf { it.present() }?.let { put("task_sensitivity", it.get().value) }
      etag?.takeIf { it.present() }?.let { put("task_etag", it.get()) }
      parent?.takeIf { it.present() }?.let { put("task_parent_id", it.get()) }
    }
    // Without a local id, the row is found by sync id in the given list. When neither finds a row,
    // nothing is written.
    val id = localId ?: getTaskLocalId(account, syncId, taskListSyncId) ?: return
    updateRow(account, id, values)
  }

  /**
   * A given statusDetailed takes priority over the one derived from status. For example, status 1
   * with statusDetailed null stores COMPLETED.
   */
  override fun insert(
    account: Account, syncId: String, taskListSyncId: String, due: Long, allDay: Boolean, timeZone: String,
    rrule: String?, isRecurring: Boolean, status: Int, priority: AndroidTask.Priority, title: String,
    progressPercentage: Int, location: String, note: String, attendees: String,
    statusDetailed: AndroidTask.StatusDetailed?, sensitivity: AndroidTask.Sensitivity, organizerName: String,
    organizerEmail: String, startDateTime: Long?, completedDateTime: Long?, etag: String, parentLocalId: String,
    linkedResourceName: String?, linkedResourceUrl: String?, categoryId: Int?, uid: String?, relatedTo: String?,
    percentageComplete: Int?, calDavPriority: Int?, color: Int?
  ): String? = insertRow(
    account, taskListSyncId,
    newTask(syncId, due, allDay, timeZone, status, priority, title, location, note, etag, parentLocalId).apply {
      // Subtasks may not repeat (table check).
      put("task_rrule", if (parentLocalId.isEmpty()) rrule else null)
      put("task_status_detailed", (statusDetailed ?: if (status != 0) AndroidTask.StatusDetailed.COMPLETED else AndroidTask.StatusDetailed.NOT_STARTED).value)
      put("task_sensitivity", sensitivity.value)
      // An empty organizer email is stored as NULL rather than as an empty string.
      put("task_owner", organizerEmail.ifEmpty { null })
      put("task_start_date_time", startDateTime)
      put("task_completed_date_time", completedDateTime)
      put("task_linked_resource_name", linkedResourceName)
      put("task_linked_resource_url", linkedResourceUrl)
      put("task_category_id", categoryId)
      put("task_cal_dav_uid", uid)
      put("task_cal_dav_related_to", relatedTo)
      put("task_cal_dav_percentage_complete", percentageComplete)
      put("task_cal_dav_priority", calDavPriority)
      // A null color keeps the 0 that newTask wrote.
      color?.let { put("task_color", it) }
    }
  )

  override fun update(
    account: Account, syncId: String, localId: String?, taskListId: String, due: Optional<Long>,
    dueIsDate: Optional<Boolean>, dueTimeZone: Optional<String>, rrule: Optional<String?>, status: Optional<Int>,
    priority: Optional<AndroidTask.Priority>, title: Optional<String>, note: Optional<String>,
    organizerName: Optional<String>, organizerEmail: Optional<String>, completed: Optional<Long?>,
    completedTimeZone: Optional<Long?>, eTag: Optional<String?>, parentId: Optional<String>, category: Optional<Int?>
  ) {
    // The id is resolved before the values are built, because the status branch below reads the
    // row's current detailed status by that id.
    val id = localId ?: getTaskLocalId(account, syncId, taskListId) ?: return
    val values = ContentValues().apply {
      put("sync_external_id", syncId)
      if (due.present()) put("task_duedate", due.get())
      if (dueIsDate.present()) putAsInt("task_allday", dueIsDate.get())
      if (dueTimeZone.present()) put("task_timezone", dueTimeZone.get())
      if (rrule.present()) put("task_rrule", rrule.get())
      if (status.present()) {
        put("task_status", status.get())
        // A reopened task's COMPLETED goes back to NOT_STARTED; in progress, waiting and deferred stay.
        if (status.get() != 0) put("task_status_detailed", AndroidTask.StatusDetailed.COMPLETED.value)
        else if (getTaskFromLocalId(account, id, taskListId) { it.statusDetailed } == AndroidTask.StatusDetailed.COMPLETED) {
          // If the row cannot be read back, the comparison is false and the detailed status stays
          // as it was.
          put("task_status_detailed", AndroidTask.StatusDetailed.NOT_STARTED.value)
        }
      }
      if (priority.present()) put("task_priority", priority.get())
      if (title.present()) put("task_title", title.get())
      if (note.present()) put("task_description", note.get())
      if (organizerEmail.present()) put("task_owner", organizerEmail.get().ifEmpty { null })
      // The caller passes the start time as [completed] and the completion time as [completedTimeZone].
      if (completed.present()) put("task_start_date_time", completed.get())
      // Long.MAX_VALUE is stored as NULL, so the row is left with no completion time.
      if (completedTimeZone.present()) put("task_completed_date_time", completedTimeZone.get()?.takeIf { it != Long.MAX_VALUE })
      if (eTag.present()) put("task_etag", eTag.get())
      if (parentId.present()) put("task_parent_id", parentId.get())
      if (category.present()) put("task_category_id", category.get())
    }
    updateRow(account, id, values)
  }

  /**
   * Unlike update, this writes sync_external_id only when newSyncId is present. That lets the row
   * found by its old syncId take a new one.
   */
  override fun updateCalDav(
    account: Account, syncId: String, localId: String?, taskListSyncId: String, newSyncId: Optional<String>,
    title: Optional<String>, description: Optional<String>, location: Optional<String>, due: Optional<Long>,
    allDay: Optional<Boolean>, timeZone: Optional<String>, startDateTime: Optional<Long?>, rrule: Optional<String?>,
    status: Optional<Boolean>, statusDetailed: Optional<AndroidTask.StatusDetailed?>,
    priority: Optional<AndroidTask.Priority>, calDavPriority: Optional<Int?>, percentageComplete: Optional<Int?>,
    color: Optional<Int>, parentLocalId: Optional<String>, etag: Optional<String?>, uid: Optional<String?>,
    relatedTo: Optional<String?>
  ) {
    val id = localId ?: getTaskLocalId(account, syncId, taskListSyncId) ?: return
    val values = ContentValues().apply {
      if (newSyncId.present()) put("sync_external_id", newSyncId.get())
      if (title.present()) put("task_title", title.get())
      if (description.present()) put("task_description", description.get())
      if (location.present()) put("task_location", location.get())
      if (due.present() || allDay.present()) {
        // The provider recomputes the due day from both values, so they go together.
        val current = getTaskFromLocalId(account, id, taskListSyncId) { it.dueDate to it.allDay }
        // When only one of the pair is present, the other is read from the row. For example,
        // allDay true alone with a stored due of 5000 writes due 5000 and allday 1. If the row
        // cannot be read, due falls back to Long.MAX_VALUE and allDay to false.
        put("task_duedate", if (due.present()) due.get() else current?.first ?: Long.MAX_VALUE)
        putAsInt("task_allday", if (allDay.present()) allDay.get() else current?.second ?: false)
      }
      if (timeZone.present()) put("task_timezone", timeZone.get())
      if (startDateTime.present()) put("task_start_date_time", startDateTime.get())
      if (rrule.present()) put("task_rrule", rrule.get())
      // Here status is a Boolean, and it is stored as an int flag.
      if (status.present()) putAsInt("task_status", status.get())
      // A present null clears the detailed status to NULL.
      if (statusDetailed.present()) put("task_status_detailed", statusDetailed.get()?.value)
      if (priority.present()) put("task_priority", priority.get())
      if (calDavPriority.present()) put("task_cal_dav_priority", calDavPriority.get())
      if (percentageComplete.present()) put("task_cal_dav_percentage_complete", percentageComplete.get())
      if (color.present()) put("task_color", color.get())
      if (parentLocalId.present()) put("task_parent_id", parentLocalId.get())
      if (etag.present()) put("task_etag", etag.get())
      if (uid.present()) put("task_cal_dav_uid", uid.get())
      if (relatedTo.present()) put("task_cal_dav_related_to", relatedTo.get())
    }
    updateRow(account, id, values)
  }

  /** The columns every new task needs (the table has no defaults for them). */
  private fun newTask(
    syncId: String, due: Long, allDay: Boolean, timeZone: String, status: Int, priority: AndroidTask.Priority,
    title: String, location: String, description: String, etag: String?, parentLocalId: String
  ) = ContentValues().apply {
    put("task_id", UUID.randomUUID().toString())
    put("sync_external_id", syncId)
    // Tasks without a parent get the empty string here. The dirty and deleted queries rely on that
    // value to tell tasks from subtasks.
    put("task_parent_id", parentLocalId)
    put("task_position", -1)
    put("task_title", title)
    put("task_color", 0)
    put("task_duedate", due)
    putAsInt("task_allday", allDay)
    put("task_timezone", timeZone)
    put("task_location", location)
    put("task_description", description)
    put("task_linkedcontact", "")
    put("task_status", status)
    put("task_priority", priority)
    put("task_repeat_use_completion_time", 0)
    put("task_trashed", 0)
    put("task_etag", etag)
    put("sync_changed_flag", 0)
    put("sync_deleted_flag", 0)
  }

  /**
   * Adds tasklist_id to the caller's ContentValues, so that object still holds it afterwards. On
   * success, returns the task_id that newTask put into the same values.
   */
  private fun insertRow(account: Account, taskListSyncId: String, values: ContentValues): String? {
    val listId = localIdCache.localTaskListId(account, taskListSyncId) ?: return null
    values.put("tasklist_id", listId)
    client.insert(Tasks.CONTENT_URI.forSync(account), values) ?: return null
    return values.getAsString("task_id")
  }

  /**
   * Both flags are set to 0 on every update. Afterwards the row shows up in neither the dirty
   * queries nor the deleted queries.
   */
  private fun updateRow(account: Account, localId: String, values: ContentValues) {
    values.put("sync_changed_flag", 0)
    values.put("sync_deleted_flag", 0)
    client.update(Tasks.CONTENT_URI.forSync(account, localId), values, null, null)
  }

  /**
   * The caller's selection is wrapped in parentheses so that an OR inside it cannot reach rows of
   * other lists. The list id goes first in the arguments, matching the leading placeholder.
   */
  private fun deleteWhere(account: Account, taskListSyncId: String, selection: String, args: Array<String>) {
    val listId = localIdCache.localTaskListId(account, taskListSyncId) ?: return
    client.delete(Tasks.CONTENT_URI.forSync(account), "tasklist_id = ? AND ($selection)", arrayOf(listId) + args)
  }

  /**
   * Example: selection task_id = ? with args [L] becomes tasklist_id = ? AND (task_id = ?) with
   * [listId, L]. The mapper gets the same Row at every position and must copy what it needs,
   * because the cursor is closed when use returns.
   */
  private fun <T> query(account: Account, taskListSyncId: String, selection: String, args: Array<String>, mapper: (AndroidTask) -> T): List<T> {
    val listId = localIdCache.localTaskListId(account, taskListSyncId) ?: return emptyList()
    client.query(
      Tasks.CONTENT_URI.forSync(account), PROJECTION, "tasklist_id = ? AND ($selection)", arrayOf(listId) + args, "task_position ASC"
    )?.use {
      val row = Row(it)
      return List(it.count) { i ->
        it.moveToPosition(i)
        mapper(row)
      }
    }
    return emptyList()
  }

  private class Row(private val c: Cursor) : AndroidTask {
    /**
     * These helpers check isNull first, so a NULL column reads as null instead of as whatever
     * value the cursor gives for an empty field.
     */
    private fun str(i: Int): String? = if (c.isNull(i)) null else c.getString(i)
    private fun long(i: Int): Long? = if (c.isNull(i)) null else c.getLong(i)
    private fun int(i: Int): Int? = if (c.isNull(i)) null else c.getInt(i)

    override val localId: String get() = c.getString(0)
    override val syncId: String? get() = str(1)
    override val taskListId: String get() = c.getString(2)
    /**
     * Title, description, location and parent id read a NULL column as an empty string, so callers
     * never see null for them.
     */
    override val parentId: String get() = str(3).orEmpty()
    override val position: Int get() = c.getInt(4)
    override val title: String get() = str(5).orEmpty()
    override val description: String get() = str(6).orEmpty()
    override val location: String get() = str(7).orEmpty()
    override val color: Int get() = c.getInt(8)
    override val dueDate: Long get() = c.getLong(9)
    override val dueMinute: Int get() = c.getInt(10)
    override val allDay: Boolean get() = c.getInt(11) != 0
    /**
     * A NULL time zone falls back to the device's default zone id, and an empty rrule reads as
     * null, the same as a missing one.
     */
    override val timeZone: String get() = str(12) ?: java.util.TimeZone.getDefault().id
    override val rrule: String? get() = str(13)?.takeIf { it.isNotEmpty() }
    override val status: Boolean get() = c.getInt(14) != 0
    override val priority: AndroidTask.Priority get() = AndroidTask.Priority.from(c.getInt(15))
    override val statusDetailed: AndroidTask.StatusDetailed? get() = AndroidTask.StatusDetailed.from(str(16))
    override val etag: String? get() = str(17)
    override val startDateTime: Long? get() = long(18)
    override val completedDateTime: Long? get() = long(19)
    override val sensitivity: String? get() = str(20)
    override val linkedResourceName: String? get() = str(21)
    override val linkedResourceUrl: String? get() = str(22)
    override val categoryId: Int? get() = int(23)
    override val uid: String? get() = str(24)
    override val relatedTo: String? get() = str(25)
    override val percentageComplete: Int? get() = int(26)
    override val calDavPriority: Int? get() = int(27)
    /**
     * The two sync flags count as set for any non-zero value, matching the != 0 tests in the dirty
     * and deleted selections.
     */
    override val dirty: Boolean get() = c.getInt(28) != 0
    override val deleted: Boolean get() = c.getInt(29) != 0
  }

  private companion object {
    /**
     * Row reads each column by its index in this array; for example, task_status_detailed is index
     * 16 and is read by statusDetailed.
     */
    val PROJECTION = arrayOf(
      "task_id", "sync_external_id", "tasklist_id", "task_parent_id", "task_position", "task_title",
      "task_description", "task_location", "task_color", "task_duedate", "task_dueminute", "task_allday",
      "task_timezone", "task_rrule", "task_status", "task_priority", "task_status_detailed", "task_etag",
      "task_start_date_time", "task_completed_date_time", "task_sensitivity", "task_linked_resource_name",
      "task_linked_resource_url", "task_category_id", "task_cal_dav_uid", "task_cal_dav_related_to",
      "task_cal_dav_percentage_complete", "task_cal_dav_priority", "sync_changed_flag", "sync_deleted_flag"
    )
  }
}
