/*
 * Serves the Google Tasks sync by translating between the Android task store and the Google task
 * model. The single-column readers find a row by server id and list, and getTask's lambda returns
 * one field of it. insert and update spread a Google Task over the store's long argument lists,
 * either filling unused columns with defaults or leaving them untouched. Each dirty-row query runs
 * twice, once for each upload kind, and deletions pass through as the store returns them.
 */
package com.dorderex.noos.android.google.db

import android.os.RemoteException
import com.dorderex.noos.android.db.Optional
import com.dorderex.noos.android.db.tasks.AndroidTask
import com.dorderex.noos.android.db.tasks.AndroidTaskDb
import com.dorderex.noos.google.db.TaskDb
import com.dorderex.noos.google.model.DeletedTask
import com.dorderex.noos.google.model.Task
import com.dorderex.noos.google.model.TaskInsert
import com.dorderex.noos.google.model.TaskUpdate
import com.dorderex.noos.ops.SyncData

/**
 * Adapts AndroidTaskDb to TaskDb. Every call is scoped to the account from SyncData.
 */
class TaskDbForAndroid(
    private val taskDb: AndroidTaskDb
) : TaskDb {

    /**
     * getTask hands the matched row to the lambda, and only its etag comes back. getLocalId and
     * the getTask* readers below use the same lookup with a different projection.
     */
    @Throws(RemoteException::class)
    override fun getTaskEtag(data: SyncData, id: String, taskListId: String): String? {
        return taskDb.getTask(data.account(), id, taskListId) { it.etag }
    }

    /**
     * Besides the server's id, title, notes, status, etag and zone, every column gets a fixed
     * default: no priority, normal sensitivity, zero progress, empty text fields and null optional
     * data. A null title or notes is stored as an empty string.
     */
    @Throws(RemoteException::class)
    override fun insert(data: SyncData, task: Task, taskListId: String, parentId: String) {
        // Inserted tasks are always all-day. With allDay true, toAndroidDue reads only the UTC
        // date, so the empty zone and zero minute passed here are never used.
        taskDb.insert(
            account = data.account(),
            syncId = task.id,
            taskListSyncId = taskListId,
            due = task.toAndroidDue(true, 0, ""),
            allDay = true,
            timeZone = task.timeZone,
            duration = null,
            isRecurring = false,
            status = task.toAndroidStatus(),
            priority = AndroidTask.Priority.NONE,
            summary = task.title ?: "",
            progressPercentage = 0,
            location = "",
            description = task.notes ?: "",
            attendees = "",
            url = null,
            sensitivity = AndroidTask.Sensitivity.NORMAL,
            organizer = "",
            rawEvent = "",
            lastModified = null,
            completed = null,
            etag = task.etag,
            parent = parentId,
            privateExtendedProperties = null,
            sharedExtendedProperties = null,
            remindersOverrides = null,
            parentSyncId = null,
            dependencies = null,
            latitude = null,
            longitude = null,
            originalInstanceId = null
        )
    }

    /**
     * Only the columns wrapped in Optional.some are written, and a null argument leaves that
     * column as stored, so priority, location and attendees keep their local values. For example,
     * with allDay, dueMinute, zone and parentId all null, the row gets allDay false, the device
     * zone and an empty parent, and toAndroidDue receives null, null and that zone.
     */
    @Throws(RemoteException::class)
    override fun update(
        data: SyncData,
        task: Task,
        taskListId: String,
        allDay: Boolean?,
        dueMinute: Int?,
        zone: String?,
        parentId: String?,
        localId: String?
    ) {
        // Without a zone the task keeps the device's.
        val timeZone = zone ?: java.util.TimeZone.getDefault().id
        // A null allDay is stored as false. A missing parentId is stored as an empty string.
        // Organizer and rawEvent are always reset to empty.
        taskDb.update(
            account = data.account(),
            syncId = task.id,
            localId = localId,
            taskListSyncId = taskListId,
            due = Optional.some(task.toAndroidDue(allDay, dueMinute, timeZone)),
            allDay = Optional.some(allDay == true),
            timeZone = Optional.some(timeZone),
            duration = null,
            isRecurring = null,
            status = Optional.some(task.toAndroidStatus()),
            priority = null,
            summary = Optional.some(task.title ?: ""),
            progressPercentage = null,
            location = null,
            description = Optional.some(task.notes ?: ""),
            attendees = null,
            url = null,
            sensitivity = null,
            organizer = Optional.some(""),
            rawEvent = Optional.some(""),
            lastModified = null,
            etag = Optional.some(task.etag),
            parent = Optional.some(parentId ?: ""),
            privateExtendedProperties = null,
            sharedExtendedProperties = null,
            remindersOverrides = null,
            parentSyncId = null,
            dependencies = null,
            latitude = null,
            longitude = null
        )
    }

    /**
     * Rows are matched by server id and list, so a task that has no syncId yet is not reached by
     * this call.
     */
    @Throws(RemoteException::class)
    override fun delete(data: SyncData, id: String, taskListId: String) {
        taskDb.delete(data.account(), id, taskListId)
    }

    @Throws(RemoteException::class)
    override fun getNewTasks(data: SyncData, taskListId: String): List<TaskInsert> {
        // Both methods read the same dirty rows and split them by syncId. Rows with no syncId
        // become inserts, and the rest become updates, so each dirty task lands in exactly one
        // list.
        return taskDb.getDirtyTasks(data.account(), taskListId) { androidTask ->
            if (androidTask.syncId == null) androidTask.toInsertTask() else null
        }.filterNotNull()
    }

    /**
     * This is the counterpart of getNewTasks: the same query, keeping only rows that already have
     * a syncId. toUpdateTask depends on that filter because it force-unwraps syncId.
     */
    @Throws(RemoteException::class)
    override fun getDirtyTasks(data: SyncData, taskListId: String): List<TaskUpdate> {
        return taskDb.getDirtyTasks(data.account(), taskListId) { androidTask ->
            if (androidTask.syncId == null) null else androidTask.toUpdateTask()
        }.filterNotNull()
    }

    /**
     * Deleted tasks come straight from the store as DeletedTask values, with no syncId filtering
     * here.
     */
    @Throws(RemoteException::class)
    override fun getDeletedTasks(data: SyncData, taskListId: String): List<DeletedTask> {
        return taskDb.getDeletedTasks(data.account(), taskListId)
    }

    @Throws(RemoteException::class)
    override fun getNewSubtasks(data: SyncData, tasklistId: String): List<TaskInsert> {
        // The same syncId split as for tasks, applied to dirty subtasks.
        return taskDb.getDirtySubtasks(data.account(), tasklistId) {
            if (it.syncId == null) it.toInsertTask() else null
        }.filterNotNull()
    }

    /**
     * As in getDirtyTasks, the null check keeps rows without a syncId away from toUpdateTask and
     * its syncId!!.
     */
    @Throws(RemoteException::class)
    override fun getDirtySubtasks(data: SyncData, taskListId: String): List<TaskUpdate> {
        return taskDb.getDirtySubtasks(data.account(), taskListId) {
            if (it.syncId == null) null else it.toUpdateTask()
        }.filterNotNull()
    }

    /**
     * This is the same pass-through as getDeletedTasks, applied to subtasks.
     */
    @Throws(RemoteException::class)
    override fun getDeletedSubtasks(data: SyncData, taskListId: String): List<DeletedTask> {
        return taskDb.getDeletedSubtasks(data.account(), taskListId)
    }

    /**
     * Maps a server id to the row's local id. getSyncIdFromLocalId does the reverse lookup.
     */
    @Throws(RemoteException::class)
    override fun getLocalId(data: SyncData, syncId: String, taskListId: String): String? {
        return taskDb.getTask(data.account(), syncId, taskListId) { it.localId }
    }

    /**
     * Unlike its neighbours, this method declares no RemoteException. It finds the task by local
     * id and the list's server id, and returns a syncId that is null while the task has not been
     * uploaded.
     */
    override fun getSyncIdFromLocalId(data: SyncData, localId: String, taskListSyncId: String): String? {
        return taskDb.getTaskFromLocalId(data.account(), localId, taskListSyncId) { it.syncId }
    }

    /**
     * This reader and the two after it return the row's allDay, dueMinute and timeZone, which are
     * the same values that update accepts as allDay, dueMinute and zone.
     */
    @Throws(RemoteException::class)
    override fun getTaskIsAllDay(data: SyncData, syncId: String, taskListSyncId: String): Boolean? {
        return taskDb.getTask(data.account(), syncId, taskListSyncId) { it.allDay }
    }

    @Throws(RemoteException::class)
    override fun getTaskDueMinute(data: SyncData, syncId: String, taskListSyncId: String): Int? {
        return taskDb.getTask(data.account(), syncId, taskListSyncId) { it.dueMinute }
    }

    @Throws(RemoteException::class)
    override fun getTaskTimeZone(data: SyncData, syncId: String, taskListSyncId: String): String? {
        return taskDb.getTask(data.account(), syncId, taskListSyncId) { it.timeZone }
    }

    /**
     * Resolves the server id of a task's list from the task's server id alone, for callers that
     * know the task but not its list. The result is declared non-null.
     */
    @Throws(RemoteException::class)
    override fun getTaskListId(data: SyncData, syncId: String): String {
        return taskDb.getTaskListSyncIdFromTaskSyncId(data.account(), syncId)
    }

}
