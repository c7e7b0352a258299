/*
 * Pushes local task list changes to the remote API in a fixed order: creations, then
 * modifications, then deletions. Each successful response is written back to the database. A
 * created list's server copy is stored against its local id, an updated list's server copy
 * replaces it, and a deleted id is removed locally. A 404 on update or delete means the list is
 * already gone remotely, so it is removed locally. A 401 becomes a login-required SyncException,
 * and any other failure a plain one.
 */
package com.dorderex.noos.google.logic

import com.dorderex.noos.google.api.TaskListsApi
import com.dorderex.noos.google.db.TaskListDb
import com.dorderex.noos.google.model.TaskListInsert
import com.dorderex.noos.google.model.TaskListUpdate
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncException
import retrofit2.Response
import timber.log.debug
import timber.log.info

class TaskListUploader(
    private val taskListDb: TaskListDb,
    private val taskListApi: TaskListsApi
) : AbstractSyncOperation() {

    /**
     * Any throwable first marks the position session's upload as failed and is then rethrown
     * unchanged, so callers still see the original error.
     */
    override fun actualSync(data: SyncData) {
        try {
            upload(data)
        } catch (ex: Throwable) {
            data.positionSession
                ?.uploadFailed = true

            throw ex
        }
    }

    /**
     * The first failure stops all later steps. Items already processed stay committed locally, and
     * the rest are retried on the next sync.
     */
    private fun upload(data: SyncData) {
        TREE.info { "tasklist upload; full: ${data.fullSync}" }

        val newLists = taskListDb.getNewTaskLists(data)
        TREE.info { "${newLists.size} new tasklist" }
        for (newList in newLists) {
            createTaskList(data, newList)
        }

        val dirtyLists = taskListDb.getDirtyTaskLists(data)
        TREE.info { "${dirtyLists.size} dirty tasklist" }
        for (dirtyList in dirtyLists) {
            updateTaskList(data, dirtyList)
        }

        val deletedLists = taskListDb.getDeletedTaskLists(data)
        TREE.info { "${deletedLists.size} deleted tasklist" }
        for (deletedListId in deletedLists) {
            deleteTaskList(data, deletedListId)
        }
    }

    private fun createTaskList(data: SyncData, insert: TaskListInsert) {
        TREE.debug { "insert $insert with $insert" }
        val response = taskListApi.insert(insert).execute()

        val body = response.body()
        if (!response.isSuccessful || body == null) {
            handleCreationError(response)
        }

        TREE.debug { "create response $body" }

        // The localId links the server-assigned list back to the row created locally.
        taskListDb.update(data, body, insert.localId)
    }

    private fun deleteTaskList(data: SyncData, id: String) {
        TREE.debug { "deleting $id" }

        val response = taskListApi.delete(id).execute()
        // A 404 counts as success, so the local row is still deleted.
        if (!response.isSuccessful && response.code() != 404) {
            handleDeletionError(response)
        }

        taskListDb.delete(data, id)
    }

    private fun updateTaskList(data: SyncData, update: TaskListUpdate) {
        TREE.debug { "update $update" }
        val response = taskListApi.update(update.id, update).execute()

        val body = response.body()
        if (!response.isSuccessful || body == null) {
            // A 404 drops the list locally and skips writing a response body.
            if (response.code() != 404) {
                handleUpdateError(response)
            } else {
                TREE.debug { "tasklist not found... deleting it locally" }
                taskListDb.delete(data, update.id)
                return
            }
        }

        TREE.debug { "update response $body" }

        // Safe because handleUpdateError returns Nothing, so body is non-null here.
        taskListDb.update(data, body)
    }

    private fun handleCreationError(response: Response<*>): Nothing {
        if (response.code() == 401) {
            throw SyncException(
                needsLogin = true,
                message = "unauthorized: ${response.errorBody()?.string()}"
            )
        }
        throw SyncException(
            needsLogin = false,
            message = "code: ${response.code()} body: ${response.errorBody()?.string()}"
        )
    }

    /**
     * Callers must filter out 404 beforehand; reaching here with 404 throws AssertionError.
     */
    private fun handleDeletionError(response: Response<*>): Nothing {
        if (response.code() == 404) {
            throw AssertionError("should already be handled")
        }
        if (response.code() == 401) {
            throw SyncException(
                needsLogin = true,
                message = "unauthorized: ${response.errorBody()?.string()}"
            )
        }
        throw SyncException(
            needsLogin = false,
            message = "code: ${response.code()} body: ${response.errorBody()?.string()}"
        )
    }

    /**
     * The same contract as handleDeletionError: updateTaskList handles 404 before calling this.
     */
    private fun handleUpdateError(response: Response<*>): Nothing {
        if (response.code() == 404) {
            throw AssertionError("should already be handled")
        }
        if (response.code() == 401) {
            throw SyncException(
                needsLogin = true,
                message = "unauthorized: ${response.errorBody()?.string()}"
            )
        }
        throw SyncException(
            needsLogin = false,
            message = "code: ${response.code()} body: ${response.errorBody()?.string()}"
        )
    }
}
