/*
 * Declares the local task store that the sync code uses within one task list, with every call
 * taking a SyncData and a taskListId. Top-level tasks and subtasks have separate getters for new,
 * dirty and deleted entries. New entries come as TaskInsert and dirty ones as TaskUpdate. Deleted
 * entries come as pairs of strings. Uid lookups, ETag reads and updateEtagAndIds link local rows
 * with their server copies.
 */
package com.dorderex.noos.caldav.db

import android.os.RemoteException
import com.dorderex.noos.caldav.model.Task
import com.dorderex.noos.caldav.model.TaskInsert
import com.dorderex.noos.caldav.model.TaskUpdate
import com.dorderex.noos.ops.SyncData

interface TaskDb {

    @Throws(RemoteException::class)
    fun getNewTasks(data: SyncData, taskListId: String): List<TaskInsert>

    @Throws(RemoteException::class)
    fun getNewSubtasks(data: SyncData, taskListId: String): List<TaskInsert>

    /**
     * This overload differs from the one above only by the extra parentId, and Kotlin picks
     * between them by argument count.
     */
    @Throws(RemoteException::class)
    fun getNewSubtasks(data: SyncData, taskListId: String, parentId: String): List<TaskInsert>

    @Throws(RemoteException::class)
    fun getDirtyTasks(data: SyncData, taskListId: String): List<TaskUpdate>

    @Throws(RemoteException::class)
    fun getDirtySubtasks(data: SyncData, taskListId: String): List<TaskUpdate>

    /**
     * Each deleted entry is a Pair of two strings, as in getDeletedSubtasks below.
     */
    @Throws(RemoteException::class)
    fun getDeletedTasks(data: SyncData, taskListId: String): List<Pair<String, String>>

    @Throws(RemoteException::class)
    fun getDeletedSubtasks(data: SyncData, taskListId: String): List<Pair<String, String>>

    @Throws(RemoteException::class)
    fun delete(data: SyncData, id: String, taskListId: String)

    @Throws(RemoteException::class)
    fun deleteEverythingExcept(
        data: SyncData,
        ids: List<String>,
        taskListId: String
    )

    /**
     * The returned ETag is nullable.
     */
    @Throws(RemoteException::class)
    fun getTaskEtag(data: SyncData, id: String, taskListId: String): String?

    @Throws(RemoteException::class)
    fun getTaskLocalIdFromUid(data: SyncData, uid: String, taskListId: String): String?

    @Throws(RemoteException::class)
    fun getTaskRelatedToFromUid(data: SyncData, uid: String, taskListId: String): String?

    @Throws(RemoteException::class)
    fun insert(
        data: SyncData,
        task: Task,
        taskListId: String,
        parentId: String?
    )

    /**
     * The three support flags are passed on every update. localId defaults to null.
     */
    @Throws(RemoteException::class)
    fun update(
        data: SyncData,
        task: Task,
        taskListId: String,
        parentId: String?,
        supportsSubtasks: Boolean,
        supportsRrule: Boolean,
        supportsAllDay: Boolean,
        localId: Long? = null
    )

    /**
     * localId here is a String?, while update takes it as a Long?.
     */
    @Throws(RemoteException::class)
    fun updateEtagAndIds(
        data: SyncData,
        eTag: String,
        taskListId: String,
        id: String,
        uid: String,
        localId: String?
    )
}
