/*
 * Pushes local task list changes to the remote API in three passes: lists created locally, then
 * lists marked dirty, then lists marked deleted, with one blocking request per item. Server
 * responses are written back to the local table, and a created list's response is stored under its
 * local id. A 404 on update or delete counts as the list already being gone, so its local row is
 * removed. Any other failure throws a SyncException, which stops the remaining passes.
 */
package com.dorderex.noos.microsoft.logic

import android.util.Log
import com.dorderex.noos.microsoft.api.TodoTaskListApi
import com.dorderex.noos.microsoft.db.ToDoTaskListDb
import com.dorderex.noos.microsoft.model.ToDoTaskListInsert
import com.dorderex.noos.microsoft.model.ToDoTaskListUpdate
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncException
import retrofit2.Response

internal class ToDoTaskListUploader(
    private val taskListDb: ToDoTaskListDb,
    private val taskListApi: TodoTaskListApi,
) : AbstractSyncOperation() {

    override fun actualSync(data: SyncData) {
        TREE.let { if (it.isLoggable(Log.INFO, null)) it.rawLog(Log.INFO, null, null, "tasklist upload; full: ${data.fullSync}") }

        val newToDoTaskLists = taskListDb.getNewToDoTaskLists(data)
        TREE.let { if (it.isLoggable(Log.INFO, null)) it.rawLog(Log.INFO, null, null, "${newToDoTaskLists.size} new tasklist") }
        newToDoTaskLists.forEach { insert ->
            createTaskList(data, insert)
        }

        val dirtyToDoTaskLists = taskListDb.getDirtyToDoTaskLists(data)
        TREE.let { if (it.isLoggable(Log.INFO, null)) it.rawLog(Log.INFO, null, null, "${dirtyToDoTaskLists.size} dirty tasklist") }
        dirtyToDoTaskLists.forEach { update ->
            updateTaskList(data, update)
        }

        val deletedToDoTaskLists = taskListDb.getDeletedToDoTaskLists(data)
        TREE.let { if (it.isLoggable(Log.INFO, null)) it.rawLog(Log.INFO, null, null, "${deletedToDoTaskLists.size} deleted tasklist") }
        deletedToDoTaskLists.forEach { deleted ->
            deleteToDoTaskList(data, deleted)
        }
    }

    private fun createTaskList(data: SyncData, insert: ToDoTaskListInsert) {
        TREE.let { if (it.isLoggable(Log.DEBUG, null)) it.rawLog(Log.DEBUG, null, null, "insert $insert with $insert") }
        // When the principal name extra is set, it replaces data.userId as the user argument. The
        // same fallback is repeated for update and delete.
        val principalName = data.extras["extras.microsoft.principalName"] as String?
        val resp = taskListApi.create(principalName ?: data.userId, insert).execute()
        val body = resp.body()
        // handleCreationError returns Nothing, so body is non-null after this check.
        if (!resp.isSuccessful || body == null) {
            handleCreationError(resp)
        }

        TREE.let { if (it.isLoggable(Log.DEBUG, null)) it.rawLog(Log.DEBUG, null, null, "create response $body") }
        // Passing localId lets the table link the server's copy, including its remote id, to the
        // row created offline.
        taskListDb.update(data, body, insert.localId)
    }

    private fun updateTaskList(data: SyncData, taskList: ToDoTaskListUpdate) {
        TREE.let { if (it.isLoggable(Log.DEBUG, null)) it.rawLog(Log.DEBUG, null, null, "update $taskList") }
        val principalName = data.extras["extras.microsoft.principalName"] as String?
        val resp = taskListApi.update(principalName ?: data.userId, taskList.id, taskList).execute()
        // when 404 the taskList wasn't found. maybe it was deleted in the meantime
        val body = resp.body()
        // A 404, or a success with no body, skips the throw and falls through to the local delete.
        // Every other failure throws.
        if (!resp.isSuccessful || body == null) {
            if (resp.code() != 404) {
                handleUpdateError(resp)
            }

            TREE.let {
                if (it.isLoggable(Log.DEBUG, null)) {
                    it.rawLog(Log.DEBUG, null, null, "tasklist not found... deleting it locally")
                }
            }
            // The remote list no longer exists, so the local copy is removed instead of the update
            // being retried.
            taskListDb.delete(data, taskList.id)
            return
        }
        TREE.let { if (it.isLoggable(Log.DEBUG, null)) it.rawLog(Log.DEBUG, null, null, "update response $body") }

        taskListDb.update(data, body)
    }

    private fun deleteToDoTaskList(data: SyncData, id: String) {
        TREE.let { if (it.isLoggable(Log.DEBUG, null)) it.rawLog(Log.DEBUG, null, null, "deleting $id") }
        val principalName = data.extras["extras.microsoft.principalName"] as String?
        val resp = taskListApi.delete(principalName ?: data.userId, id).execute()
        // A 404 is treated as success, and the local row is deleted below in either case.
        if (!resp.isSuccessful) {
            // when 404 the taskList wasn't found
            val code = resp.code()
            if (code != 404) {
                handleDeletionError(resp)
            }
        }

        taskListDb.delete(data, id)
    }

    private fun handleCreationError(resp: Response<*>): Nothing {
        val code = resp.code()

        if (code == 401) {
            throw SyncException(true, "unauthorized: ${resp.errorBody()?.string()}")
        }

        throw SyncException(false, "code: $code body: ${resp.errorBody()?.string()}")
    }

    private fun handleUpdateError(resp: Response<*>): Nothing {
        // Both callers handle 404 before calling, so this guard is not reached from the code shown
        // here.
        if (resp.code() == 404) throw AssertionError("should already be handled")

        val code = resp.code()

        // Only a 401 passes true as the first argument to SyncException, and other codes pass
        // false. The same rule holds in the creation and deletion handlers.
        if (code == 401) {
            throw SyncException(true, "unauthorized: ${resp.errorBody()?.string()}")
        }

        throw SyncException(false, "code: $code body: ${resp.errorBody()?.string()}")
    }

    private fun handleDeletionError(resp: Response<*>): Nothing {
        if (resp.code() == 404) throw AssertionError("should already be handled")

        val code = resp.code()

        if (code == 401) {
            throw SyncException(true, "unauthorized: ${resp.errorBody()?.string()}")
        }

        throw SyncException(false, "code: $code body: ${resp.errorBody()?.string()}")
    }
}
