/*
 * Pushes locally recorded task changes to the remote tasks service during a sync, reading pending
 * rows from TaskDb, sending each through TasksApi with blocking calls, and writing the server's
 * reply back through TaskDb. upload runs the passes in a fixed order: new tasks, new subtasks,
 * edited tasks, edited subtasks, then deletions. Creations also call markDirty on TaskPositionDb.
 * Failures reach the caller as SyncException, whose first argument is true only for a 401 reply.
 * Before any error leaves actualSync, uploadFailed is set on the shared position session.
 */
package com.dorderex.noos.google.logic

import com.dorderex.noos.google.api.TasksApi
import com.dorderex.noos.google.db.TaskDb
import com.dorderex.noos.google.db.TaskPositionDb
import com.dorderex.noos.google.model.TaskInsert
import com.dorderex.noos.google.model.TaskUpdate
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncException
import retrofit2.Response
import timber.log.d
import timber.log.i

internal class TaskUploader(
    private val taskDb: TaskDb,
    private val tasksApi: TasksApi,
    private val positionDb: TaskPositionDb
) : AbstractSyncOperation() {

    private fun createSubtask(data: SyncData, insertSubtask: TaskInsert) {
        TREE.d { "insert subtask $insertSubtask" }
        // A subtask insert with a null parentId throws here, and actualSync then sets uploadFailed
        // and rethrows.
        val parentId = insertSubtask.parentId!!
        val taskListId = data.taskListIdGoogle
        // Turns the parent's local id into its server id. upload creates top-level tasks before
        // subtasks, so a parent created earlier in the same run can already be found here.
        val parentSyncId = taskDb.getSyncIdFromLocalId(data, parentId, taskListId)
        if (parentSyncId == null) {
            // Only this subtask is skipped. The failure is recorded and the loop in upload goes on
            // with the remaining subtasks.
            data.positionSession?.uploadFailed = true
            return
        }
        // execute() is Retrofit's blocking call, so the whole upload runs on the caller's thread.
        val response = tasksApi.insert(taskListId, parentSyncId, insert = insertSubtask).execute()
        val insertedSubtask = response.body()
        if (!response.isSuccessful || insertedSubtask == null) {
            // handleCreationError never returns, so insertedSubtask is non-null below. A 2xx reply with an
            // empty body also ends here, as a non-401 SyncException.
            handleCreationError(response)
        }

        TREE.d { "create subtask response $insertedSubtask" }
        // Runs only after a successful insert, because handleCreationError has thrown on every
        // other path.
        positionDb.markDirty(data)

        val allDay = insertSubtask.allDay
        val dueMinute = insertSubtask.dueMinute
        // Every insert must carry a time zone; a null throws before anything is written locally.
        val timeZone = insertSubtask.timeZone!!
        // Stores the server's reply together with the due fields and timezone taken from the
        // request, plus parentId and localId.
        taskDb.update(
            data,
            insertedSubtask,
            taskListId,
            allDay, dueMinute, timeZone,
            insertSubtask.parentId, insertSubtask.localId
        )
    }

    private fun createTask(data: SyncData, insert: TaskInsert) {
        TREE.d { "insert $insert" }
        val taskListId = data.taskListIdGoogle
        val response =
            tasksApi.insert(taskListId, parent = insert.parentId, insert = insert).execute()
        val insertedTask = response.body()
        // Same check as in createSubtask: an error code or an empty body ends the upload with a
        // SyncException.
        if (!response.isSuccessful || insertedTask == null) {
            handleCreationError(response)
        }

        TREE.d { "create response $insertedTask" }
        positionDb.markDirty(data)

        val allDay = insert.allDay
        val dueMinute = insert.dueMinute
        val timeZone = insert.timeZone!!
        val parentId = insert.parentId
        taskDb.update(
            data,
            insertedTask,
            taskListId,
            allDay, dueMinute, timeZone,
            parentId ?: "", insert.localId
        )
    }

    private fun deleteTask(data: SyncData, id: String) {
        val taskListId = data.taskListIdGoogle
        val response = tasksApi.delete(taskListId, id).execute()
        // a task that is already gone on the server is treated as deleted
        if (!response.isSuccessful && response.code() != 404) {
            handleDeletionError(response)
        }
        taskDb.delete(data, id, taskListId)
    }

    private fun updateSubtask(data: SyncData, updateSubtask: TaskUpdate) {
        TREE.d { "update subtask $updateSubtask" }
        val taskListId = data.taskListIdGoogle
        val response = tasksApi.update(taskListId, updateSubtask.id, updateSubtask).execute()
        val updated = response.body()
        // Only a successful reply with a body updates the local row. Every other outcome falls
        // through to the 404 check.
        if (response.isSuccessful && updated != null) {
            TREE.d { "update subtask response $updated" }
            val allDay = updateSubtask.allDay
            val dueMinute = updateSubtask.dueMinute
            val timeZone = updateSubtask.timeZone!!
            taskDb.update(
                data,
                updated,
                taskListId,
                allDay, dueMinute, timeZone,
                updateSubtask.parentId
            )
            return
        }

        // A 2xx reply with an empty body is not a 404, so it also throws, as a SyncException with
        // false.
        if (response.code() != 404) {
            handleUpdateError(response)
        }

        TREE.d { "subtask not found... deleting it locally" }
        // The server no longer has this subtask, so the local copy and its unsent edit are
        // dropped.
        taskDb.delete(data, updateSubtask.id, taskListId)
    }

    private fun updateTask(data: SyncData, update: TaskUpdate) {
        TREE.d { "update $update" }
        val taskListId = data.taskListIdGoogle
        val response = tasksApi.update(taskListId, update.id, update).execute()
        val updated = response.body()
        if (response.isSuccessful && updated != null) {
            TREE.d { "update response $updated" }
            val allDay = update.allDay
            val dueMinute = update.dueMinute
            val timeZone = update.timeZone!!
            taskDb.update(
                data,
                updated,
                taskListId,
                allDay, dueMinute, timeZone,
                update.parentId
            )
            return
        }

        if (response.code() != 404) {
            handleUpdateError(response)
        }

        TREE.d { "task not found... deleting it locally" }
        // Same as for subtasks: on a 404 the local edit is discarded together with the task.
        taskDb.delete(data, update.id, taskListId)
    }

    /**
     * The order matters: tasks are created before subtasks so that getSyncIdFromLocalId can
     * resolve parents created in this run. Deletions run last.
     */
    private fun upload(data: SyncData) {
        TREE.i { "task upload; full: ${data.fullSync}" }

        val taskListId = data.taskListIdGoogle

        // NEW Tasks/Subtasks
        val newTasks = taskDb.getNewTasks(data, taskListId)
        TREE.i { "${newTasks.size} new tasks" }
        newTasks.forEach { v -> createTask(data, v) }
        val newSubtasks = taskDb.getNewSubtasks(data, taskListId)
        TREE.i { "${newSubtasks.size} new subtasks" }
        newSubtasks.forEach { v -> createSubtask(data, v) }

        // DIRTY Tasks/Subtasks
        val dirtyTasks = taskDb.getDirtyTasks(data, taskListId)
        TREE.i { "${dirtyTasks.size} dirty tasks" }
        dirtyTasks.forEach { v -> updateTask(data, v) }
        val dirtySubtasks = taskDb.getDirtySubtasks(data, taskListId)
        TREE.i { "${dirtySubtasks.size} dirty subtasks" }
        dirtySubtasks.forEach { v -> updateSubtask(data, v) }

        // DELETED Tasks/Subtasks
        val deletedTasks = taskDb.getDeletedTasks(data, taskListId)
        TREE.i { "${deletedTasks.size} deleted tasks" }
        deletedTasks.forEach { v -> deleteTask(data, v) }
        val deletedSubtasks = taskDb.getDeletedSubtasks(data, taskListId)
        TREE.i { "${deletedSubtasks.size} deleted subtasks" }
        // Subtask deletions use the same deleteTask call, because the API deletes by id without
        // needing the parent.
        deletedSubtasks.forEach { v -> deleteTask(data, v) }
    }

    /**
     * The upload stops at the first exception thrown. Work already sent and stored before that
     * point stays done.
     */
    override fun actualSync(data: SyncData) {
        try {
            upload(data)

        } catch (e: Throwable) {
            // mark the upload as failed before rethrowing
            data.positionSession?.uploadFailed = true
            throw e
        }
    }

    /**
     * The Nothing return type lets Kotlin treat the response body as non-null after the call in
     * both create methods.
     */
    private fun handleCreationError(response: Response<*>): Nothing {
        if (response.code() == 401) {
            // If the reply has no error body, the message contains the text null.
            throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
        } else {
            throw SyncException(false, "code: ${response.code()} body: ${response.errorBody()?.string()}")
        }
    }

    private fun handleDeletionError(response: Response<*>): Nothing {
        // Both callers check for 404 before calling, so this branch only fires if a new call site
        // skips that check.
        if (response.code() == 404) throw AssertionError("should already be handled")

        if (response.code() == 401) {
            throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
        } else {
            throw SyncException(false, "code: ${response.code()} body: ${response.errorBody()?.string()}")

        }
    }

    private fun handleUpdateError(response: Response<*>): Nothing {
        if (response.code() == 404) throw AssertionError("should already be handled")

        if (response.code() == 401) {
            throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
        } else {
            throw SyncException(false, "code: ${response.code()} body: ${response.errorBody()?.string()}")

        }
    }
}
