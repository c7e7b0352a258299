/*
 * Declares the local task-list store used by the sync code, with a SyncData passed to every call.
 * New and dirty lists come back as TaskListInsert and TaskListUpdate. Syncable and deleted lists
 * come back as id strings. Update, insert and the CTag methods write results back.
 */
package com.dorderex.noos.caldav.db

import android.os.RemoteException
import com.dorderex.noos.caldav.model.TaskList
import com.dorderex.noos.caldav.model.TaskListInsert
import com.dorderex.noos.caldav.model.TaskListUpdate
import com.dorderex.noos.ops.SyncData

interface TaskListDb {
    fun getSyncableTaskLists(data: SyncData): List<String>
    @Throws(RemoteException::class)
    fun getNewTaskLists(data: SyncData): List<TaskListInsert>
    @Throws(RemoteException::class)
    fun getDirtyTaskLists(data: SyncData): List<TaskListUpdate>
    @Throws(RemoteException::class)
    fun getDeletedTaskLists(data: SyncData): List<String>

    @Throws(RemoteException::class)
    fun delete(data: SyncData, id: String)

    @Throws(RemoteException::class)
    fun deleteEverythingExcept(data: SyncData, ids: List<String>)

    @Throws(RemoteException::class)
    fun getTaskListCTag(data: SyncData, id: String): String?

    @Throws(RemoteException::class)
    fun updateCTag(data: SyncData, cTag: String?, id: String)

    /**
     * updateColor is a separate flag on every update, and listId defaults to null.
     */
    @Throws(RemoteException::class)
    fun update(
        data: SyncData,
        taskList: TaskList,
        id: String,
        cTag: String?,
        updateColor: Boolean,
        listId: String? = null
    )

    /**
     * The owner and cTag may be null on insert, and isPrimary is required.
     */
    @Throws(RemoteException::class)
    fun insert(
        data: SyncData,
        taskList: TaskList,
        id: String,
        owner: String?,
        cTag: String?,
        isPrimary: Boolean
    )
}
