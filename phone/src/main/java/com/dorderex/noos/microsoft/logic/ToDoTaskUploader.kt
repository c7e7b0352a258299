package com.dorderex.noos.microsoft.logic

import com.dorderex.noos.microsoft.api.ToDoTaskApi
import com.dorderex.noos.microsoft.db.ToDoTaskAttachmentDb
import com.dorderex.noos.microsoft.db.ToDoTaskDb
import com.dorderex.noos.microsoft.model.ToDoCheckListItemInsert
import com.dorderex.noos.microsoft.model.ToDoCheckListItemUpdate
import com.dorderex.noos.microsoft.model.ToDoTask
import com.dorderex.noos.microsoft.model.ToDoTaskCheckListItem
import com.dorderex.noos.microsoft.model.ToDoTaskInsert
import com.dorderex.noos.microsoft.model.ToDoTaskUpdate
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncException
import retrofit2.Response

/**
 * Runs as an AbstractSyncOperation, which enters through actualSync; the two databases and the API
 * are its only state.
 */
class ToDoTaskUploader(
    private val taskDb: ToDoTaskDb,
    private val attachmentDb: ToDoTaskAttachmentDb,
    private val tasksApi: ToDoTaskApi
) : AbstractSyncOperation() {
    /**
     * The order matters: new tasks are created first, so new checklist items can look up their
     * parent's server id afterwards; if a parent has no server id yet, createCheckListItem returns
     * without a call. Deletions come last, after updates.
     */
    override fun actualSync(data: SyncData) {
        TREE.i { "task upload; full: ${data.fullSync}" }

        // getValue throws NoSuchElementException if the taskListId extra is missing, and the cast
        // fails if it is not a String, so the sync stops before any upload.
        val newTasks = taskDb.getNewTasks(data, data.extras.getValue("extras.microsoft.tasks.taskListId") as String)
        TREE.i { "${newTasks.size} new tasks" }
        newTasks.forEach { createTask(data, it) }

        val newCheckListItems = taskDb.getNewCheckListItems(data, data.extras.getValue("extras.microsoft.tasks.taskListId") as String)
        TREE.i { "${newCheckListItems.size} new checklist items" }
        newCheckListItems.forEach { createCheckListItem(data, it) }

        val dirtyTasks = taskDb.getDirtyTasks(data, data.extras.getValue("extras.microsoft.tasks.taskListId") as String)
        TREE.i { "${dirtyTasks.size} dirty tasks" }
        dirtyTasks.forEach { updateTask(data, it) }

        val dirtyCheckListItems = taskDb.getDirtyCheckListItems(data, data.extras.getValue("extras.microsoft.tasks.taskListId") as String)
        TREE.i { "${dirtyCheckListItems.size} dirty check list items" }
        dirtyCheckListItems.forEach { updateCheckListItem(data, it) }

        val deletedTasks = taskDb.getDeletedTasks(data, data.extras.getValue("extras.microsoft.tasks.taskListId") as String)
        TREE.i { "${deletedTasks.size} deleted tasks" }
        deletedTasks.forEach { deleteTask(data, it) }

        val deletedCheckListItems = taskDb.getDeletedCheckListItems(data, data.extras.getValue("extras.microsoft.tasks.taskListId") as String)
        TREE.i { "${deletedCheckListItems.size} deleted checklist items" }
        // The list id is passed in here because deleteCheckListItem looks up the parent with it
        // before reading the extras again.
        deletedCheckListItems.forEach { deleteCheckListItem(data, it, data.extras.getValue("extras.microsoft.tasks.taskListId") as String) }
    }

    /**
     * Creates the task on the server, binds the returned task to the local row by insert.localId,
     * then uploads that task's own new checklist items.
     */
    private fun createTask(data: SyncData, insert: ToDoTaskInsert) {
        TREE.d { "insert $insert" }
        // The user segment is the principalName extra when present, otherwise data.userId.
        val response = tasksApi.create(
            data.extras["extras.microsoft.principalName"] as String? ?: data.userId,
            data.extras.getValue("extras.microsoft.tasks.taskListId") as String,
            insert
        ).execute()
        val task = response.body()
        // handleCreationError returns Nothing, so past this check task is known to be non-null and
        // the response successful.
        if (!response.isSuccessful || task == null) {
            handleCreationError(response)
        }
        TREE.d { "create response $task" }
        // Writes the server's copy, including its ids, over the local row that localId points to.
        taskDb.update(data, task, data.extras.getValue("extras.microsoft.tasks.taskListId") as String, insert.localId)

        // With no localId there is no local task to collect checklist items from, so this
        // follow-up step is skipped.
        if (insert.localId != null) {
            val newCheckListItems = taskDb.getNewCheckListItems(data, data.extras.getValue("extras.microsoft.tasks.taskListId") as String, insert.localId)
            TREE.i { "${newCheckListItems.size} new new checklist items" }
            newCheckListItems.forEach { createCheckListItem(data, it) }
        }
    }

    /**
     * Sends a local edit and stores the server's version; a 404 means the task is gone remotely,
     * so it is removed locally instead.
     */
    private fun updateTask(data: SyncData, task: ToDoTaskUpdate) {
        TREE.d { "update $task" }
        val response = tasksApi.update(
            data.extras["extras.microsoft.principalName"] as String? ?: data.userId,
            data.extras.getValue("extras.microsoft.tasks.taskListId") as String,
            task.id,
            task
        ).execute()
        val actualTask = response.body()
        // Only 404 leads to the local delete. For example, a 500 or a 200 with an empty body goes
        // to handleUpdateError and throws SyncException(false, ...), while 401 throws with true.
        if (!response.isSuccessful || actualTask == null) {
            if (response.code() != 404) {
                handleUpdateError(response)
            }
            TREE.d { "task not found... deleting it locally" }
            taskDb.delete(data, task.id, data.extras.getValue("extras.microsoft.tasks.taskListId") as String)
            return
        }
        TREE.d { "update response $actualTask" }
        taskDb.update(data, actualTask, data.extras.getValue("extras.microsoft.tasks.taskListId") as String)
        // Pending attachment deletions are pushed only after a successful task update, not after a
        // task creation.
        uploadAttachments(data, task.id)
    }

    /**
     * Handles only attachment deletions; it pushes no new or changed attachments.
     */
    private fun uploadAttachments(data: SyncData, taskId: String) {
        val deletedAttachments = attachmentDb.getDeletedAttachments(data, taskId, data.extras.getValue("extras.microsoft.tasks.taskListId") as String)
        TREE.i { "${deletedAttachments.size} deleted attachments" }
        deletedAttachments.forEach { deleteAttachment(data, taskId, it) }
    }

    private fun deleteAttachment(data: SyncData, taskId: String, id: String) {
        TREE.d { "delete attachment $id" }
        val response = tasksApi.deleteAttachment(
            data.extras["extras.microsoft.principalName"] as String? ?: data.userId,
            data.extras.getValue("extras.microsoft.tasks.taskListId") as String,
            taskId,
            id
        ).execute()
        // A 404 counts as already deleted, so the local row is still removed; any other failure
        // throws before the local delete.
        if (!response.isSuccessful && response.code() != 404) {
            handleAttachmentDeletionError(response)
        }
        attachmentDb.delete(data, id, taskId, data.extras.getValue("extras.microsoft.tasks.taskListId") as String)
    }

    /**
     * The parent is stored by local id, so it is first mapped to its server id; null means the
     * parent is not on the server, and the item is left pending.
     */
    private fun createCheckListItem(data: SyncData, insert: ToDoCheckListItemInsert) {
        TREE.d { "insert checklist item $insert" }
        val taskId = taskDb.getSyncIdFromLocalId(data, insert.parentId, data.extras.getValue("extras.microsoft.tasks.taskListId") as String) ?: return

        val response = tasksApi.createCheckListItem(
            data.extras["extras.microsoft.principalName"] as String? ?: data.userId,
            data.extras.getValue("extras.microsoft.tasks.taskListId") as String,
            taskId,
            insert
        ).execute()
        val actualItem = response.body()
        if (!response.isSuccessful || actualItem == null) {
            handleCheckListItemCreationError(response)
        }
        TREE.d { "create checklist item response $actualItem" }
        // If the parent has no change key stored, the item now exists on the server but the local
        // row is not updated.
        val taskChangeKey = taskDb.getToDoTaskChangeKey(data, taskId, data.extras.getValue("extras.microsoft.tasks.taskListId") as String) ?: return

        // The parent's change key and both local ids go with the server item, so the stored row
        // matches the server's.
        taskDb.updateCheckListItem(data, taskChangeKey, actualItem, data.extras.getValue("extras.microsoft.tasks.taskListId") as String, insert.localId, insert.parentId)
    }

    /**
     * Unlike updateTask, a 404 here is skipped silently and the local item row is kept.
     */
    private fun updateCheckListItem(data: SyncData, checklistItem: ToDoCheckListItemUpdate) {
        TREE.d { "update checklist item $checklistItem" }
        val taskId = taskDb.getParentSyncId(data, checklistItem.id, data.extras.getValue("extras.microsoft.tasks.taskListId") as String) ?: return
        // The parent's local id is read so the stored item can point at its parent, as
        // createCheckListItem does with insert.parentId.
        val taskLocalId = taskDb.getLocalId(data, taskId, data.extras.getValue("extras.microsoft.tasks.taskListId") as String)
        val response = tasksApi.updateChecklistItem(
            data.extras["extras.microsoft.principalName"] as String? ?: data.userId,
            data.extras.getValue("extras.microsoft.tasks.taskListId") as String,
            taskId,
            checklistItem.id,
            checklistItem
        ).execute()
        val actualItem = response.body()
        if (!response.isSuccessful || actualItem == null) {
            if (response.code() != 404) {
                handleCheckListItemUpdateError(response)
            }
            return
        }
        // The change key is read after the server call, so a missing key still leaves the server
        // edit in place.
        val taskChangeKey = taskDb.getToDoTaskChangeKey(data, taskId, data.extras.getValue("extras.microsoft.tasks.taskListId") as String) ?: return
        TREE.d { "update checklist item response $actualItem" }
        taskDb.updateCheckListItem(data, taskChangeKey, actualItem, data.extras.getValue("extras.microsoft.tasks.taskListId") as String, checklistItem.localId, taskLocalId)
    }

    /**
     * An item whose parent has no server id was never uploaded, so it is only removed locally,
     * using the same taskDb.delete as tasks.
     */
    private fun deleteCheckListItem(data: SyncData, id: String, toDoTaskListId: String) {
        TREE.d { "delete checklist item $id" }
        val taskId = taskDb.getParentSyncId(data, id, toDoTaskListId)
        if (taskId == null) {
            taskDb.delete(data, id, data.extras.getValue("extras.microsoft.tasks.taskListId") as String)
            return
        }
        val task = tasksApi.deleteCheckListItem(
            data.extras["extras.microsoft.principalName"] as String? ?: data.userId,
            data.extras.getValue("extras.microsoft.tasks.taskListId") as String,
            taskId,
            id
        ).execute()
        // As with attachments, 404 is treated as already deleted and the local row is removed
        // afterwards.
        if (!task.isSuccessful && task.code() != 404) {
            handleDeletionError(task)
        }
        taskDb.delete(data, id, data.extras.getValue("extras.microsoft.tasks.taskListId") as String)
    }

    /**
     * Deletes the task on the server, then removes the local row; a 404 still counts as success.
     */
    private fun deleteTask(data: SyncData, id: String) {
        val task = tasksApi.delete(
            data.extras["extras.microsoft.principalName"] as String? ?: data.userId,
            data.extras.getValue("extras.microsoft.tasks.taskListId") as String,
            id
        ).execute()
        if (!task.isSuccessful && task.code() != 404) {
            handleDeletionError(task)
        }
        taskDb.delete(data, id, data.extras.getValue("extras.microsoft.tasks.taskListId") as String)
    }

    /**
     * All the error handlers share this rule: 401 gives SyncException(true, ...), and any other
     * code gives SyncException(false, ...) with the code and the error body text.
     */
    private fun handleCreationError(response: Response<ToDoTask?>): Nothing {
        val code = response.code()
        if (code == 401) {
            throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
        } else {
            throw SyncException(false, "code: $code body: ${response.errorBody()?.string()}")
        }
    }

    /**
     * Called only when the code is not 404, so a missing task never reaches this handler.
     */
    private fun handleUpdateError(response: Response<ToDoTask?>): Nothing {
        val code = response.code()
        if (code == 401) {
            throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
        } else {
            throw SyncException(false, "code: $code body: ${response.errorBody()?.string()}")
        }
    }

    /**
     * Takes Response<*> so one handler serves both task and checklist item deletions, whatever
     * their body type.
     */
    private fun handleDeletionError(response: Response<*>): Nothing {
        val code = response.code()
        if (code == 401) {
            throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
        } else {
            throw SyncException(false, "code: $code body: ${response.errorBody()?.string()}")
        }
    }

    /**
     * Reached from createCheckListItem on a failure or an empty body; the Nothing return lets the
     * caller treat the item as non-null afterwards.
     */
    private fun handleCheckListItemCreationError(response: Response<ToDoTaskCheckListItem?>): Nothing {
        val code = response.code()
        if (code == 401) {
            throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
        } else {
            throw SyncException(false, "code: $code body: ${response.errorBody()?.string()}")
        }
    }

    /**
     * As with updateTask, 404 is filtered out before this is called.
     */
    private fun handleCheckListItemUpdateError(response: Response<ToDoTaskCheckListItem?>): Nothing {
        val code = response.code()
        if (code == 401) {
            throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
        } else {
            throw SyncException(false, "code: $code body: ${response.errorBody()?.string()}")
        }
    }

    /**
     * The attachment delete returns no body, hence Response<Void>; errorBody() is read once into
     * the message.
     */
    private fun handleAttachmentDeletionError(response: Response<Void>): Nothing {
        val code = response.code()
        if (code == 401) {
            throw SyncException(true, "unauthorized: ${response.errorBody()?.string()}")
        } else {
            throw SyncException(false, "code: $code body: ${response.errorBody()?.string()}")
        }
    }
}
