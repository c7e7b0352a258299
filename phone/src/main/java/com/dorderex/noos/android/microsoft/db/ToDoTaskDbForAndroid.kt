package com.dorderex.noos.android.microsoft.db

import com.dorderex.noos.android.db.Optional
import com.dorderex.noos.android.db.other.AndroidCategoryDb
import com.dorderex.noos.android.db.tasks.AndroidReminder
import com.dorderex.noos.android.db.tasks.AndroidReminderDb
import com.dorderex.noos.android.db.tasks.AndroidTask
import com.dorderex.noos.android.db.tasks.AndroidTaskCategoryDb
import com.dorderex.noos.android.db.tasks.AndroidTaskDb
import com.dorderex.noos.android.google.db.account
import com.dorderex.noos.microsoft.db.ToDoTaskDb
import com.dorderex.noos.microsoft.model.DateTimeTimeZone
import com.dorderex.noos.microsoft.model.ToDoTask
import com.dorderex.noos.microsoft.model.ToDoCheckListItemInsert
import com.dorderex.noos.microsoft.model.ToDoCheckListItemUpdate
import com.dorderex.noos.microsoft.model.ToDoTaskCheckListItem
import com.dorderex.noos.microsoft.model.ToDoTaskInsert
import com.dorderex.noos.microsoft.model.ToDoTaskUpdate
import com.dorderex.noos.ops.SyncData

/**
 * Holds no state of its own; every call reads or writes through the four injected stores, so
 * results reflect whatever those stores hold at the time of the call.
 */
class ToDoTaskDbForAndroid(
        private val taskDb: AndroidTaskDb,
        private val reminderDb: AndroidReminderDb,
        private val categoryDb: AndroidCategoryDb,
        private val taskCategoryDb: AndroidTaskCategoryDb
) : ToDoTaskDb {
    /**
     * The stored etag of the task serves as its change key; a null from the task store is returned
     * as is.
     */
    override fun getToDoTaskChangeKey(data: SyncData, id: String, toDoTaskListId: String): String? {
        return taskDb.getTaskEtag(data.account(), id, toDoTaskListId)
    }

    /**
     * Builds insert payloads for dirty tasks that have never been synced. The mapper returns null
     * for rows with a sync id, and filterNotNull drops them, so a task lands either here or in
     * getDirtyTasks, never in both. Only the first reminder is sent, with its time expressed in
     * UTC, and categories are sent by name.
     */
    override fun getNewTasks(data: SyncData, toDoTaskListId: String): List<ToDoTaskInsert> {
        val account = data.account()
        return taskDb.getDirtyTasks(account, toDoTaskListId) { task ->
            if (task.syncId == null) {
                val reminder = reminderDb.getReminders(account, task.localId) {
                    DateTimeTimeZone(getReminderAtStartMillis(task), "UTC")
                }.firstOrNull()
                val categories = taskCategoryDb.getCategories(account, task.localId) {
                    name
                }
                task.toInsertToDoTask(reminder, categories)
            } else {
                null
            }
        }.filterNotNull()
    }

    /**
     * Counterpart of getNewTasks for dirty rows that already have a sync id. Reminders are read
     * twice, once for the time and once for the status, and the first entry of each list is taken.
     */
    override fun getDirtyTasks(data: SyncData, toDoTaskListId: String): List<ToDoTaskUpdate> {
        val account = data.account()
        return taskDb.getDirtyTasks(account, toDoTaskListId) { task ->
            if (task.syncId != null) {
                val reminder = reminderDb.getReminders(account, task.localId) {
                    DateTimeTimeZone(getReminderAtStartMillis(task), "UTC")
                }.firstOrNull()
                val categories = taskCategoryDb.getCategories(account, task.localId) {
                    name
                }
                val reminderStatus = reminderDb.getReminders(account, task.localId) {
                    status
                }.firstOrNull()
                task.toUpdateToDoTask(reminder, reminderStatus, categories)
            } else {
                null
            }
        }.filterNotNull()
    }

    /**
     * Returns the ids the task store reports as deleted for this list, without any mapping.
     */
    override fun getDeletedTasks(data: SyncData, toDoTaskListId: String): List<String> {
        val account = data.account()
        return taskDb.getDeletedTasks(account, toDoTaskListId)
    }

    override fun getLocalId(data: SyncData, syncId: String, toDoTaskListId: String): String? {
        val account = data.account()
        return taskDb.getTaskLocalId(account, syncId, toDoTaskListId)
    }

    /**
     * Each requested sync id maps to a list of local ids, so one sync id can match several local
     * rows.
     */
    override fun getLocalIds(data: SyncData, syncIds: Set<String>, toDoTaskListId: String): Map<String, List<String>> {
        val account = data.account()
        return taskDb.getTaskLocalIds(account, syncIds, toDoTaskListId)
    }

    /**
     * Passes the set of ids to keep straight to the task store, scoped to this account, list and
     * parent.
     */
    override fun deleteMissingCheckListItems(
            data: SyncData,
            toDoTaskListId: String,
            parentId: String,
            idsToKeep: Set<String>
    ) {
        taskDb.deleteMissingSyncedSubtasks(data.account(), toDoTaskListId, parentId, idsToKeep)
    }

    override fun insert(
            data: SyncData,
            task: ToDoTask,
            toDoTaskListId: String
    ) {
        val account = data.account()
        // Only the first server category is linked on the task row itself, and an empty or null
        // list gives a null category id. For categories ["Work", "Home"], only "Work" is looked up
        // here, while both are written as links further down.
        val categoryId = if (task.categories?.isNotEmpty() == true) {
            categoryDb.getCategoryByName(account, task.categories!![0]) {
                localId
            }
        } else null

        // The arguments are positional and must follow the store's insert signature in order. A
        // null status or importance falls back to 0 and Priority.NONE, and a missing title, note
        // or etag falls back to an empty string. The row's sync id is task.id, which later lookups
        // by sync id rely on.
        taskDb.insert(
                account,
                task.id,
                toDoTaskListId,
                task.getDueDate(),
                task.getAllDay(),
                task.getTimeZone(),
                task.getRrule(),
                false,
                task.status?.toAndroidStatus() ?: 0,
                task.importance?.toAndroidPriority() ?: AndroidTask.Priority.NONE,
                task.title ?: "",
                0,
                "",
                task.body?.content ?: "",
                "",
                task.status?.toAndroidStatusDetailed(),
                AndroidTask.Sensitivity.NORMAL,
                "",
                "",
                task.startDateTime?.toMillis(task.getTimeZone(), true),
                task.completionDateTime?.toMillis(task.getTimeZone(), true),
                task.etag ?: "",
                "",
                task.linkedResources?.firstOrNull()?.displayName,
                task.linkedResources?.firstOrNull()?.webUrl,
                categoryId?.toInt(),
                null,
                null,
                null,
                null,
                null
        )
        // A reminder row is created only when the server flags it on; a null flag counts as off.
        // The method defaults to ALERT when the task gives none.
        if (task.isReminderOn == true) {
            reminderDb.insert(
                    account,
                    task.id,
                    toDoTaskListId,
                    task.getReminderMethod() ?: AndroidReminder.ReminderMethod.ALERT,
                    task.getReminderMinutesBeforeStart()
            )
        }
        // Each category gets its own link row carrying its position in the list, so order is kept;
        // a null list inserts nothing.
        for ((i, category) in (task.categories?.withIndex() ?: emptyList())) {
            taskCategoryDb.insert(account, task.id, toDoTaskListId, category, i)
        }
    }

    override fun update(
            data: SyncData,
            task: ToDoTask,
            toDoTaskListId: String,
            localId: String?
    ) {
        val account = data.account()
        // Same first-category lookup as insert. The explicit this is needed because the method
        // parameter localId would otherwise shadow the category's field inside the lambda.
        val categoryId = if (task.categories?.isNotEmpty() == true) {
            categoryDb.getCategoryByName(account, task.categories!![0]) {
                this.localId
            }
        } else null

        // Every value is wrapped in Optional.some, so each listed column is written with the
        // server's value, including nulls. Both the sync id and the optional local id are handed
        // to the store.
        taskDb.update(
                account = account,
                syncId = task.id,
                localId = localId,
                taskListId = toDoTaskListId,
                due = Optional.some(task.getDueDate()),
                dueIsDate = Optional.some(task.getAllDay()),
                dueTimeZone = Optional.some(task.getTimeZone()),
                rrule = Optional.some(task.getRrule()),
                status = Optional.some(task.status?.toAndroidStatus() ?: 0),
                priority = Optional.some(task.importance?.toAndroidPriority() ?: AndroidTask.Priority.NONE),
                title = Optional.some(task.title ?: ""),
                note = Optional.some(task.body?.content ?: ""),
                organizerName = Optional.some(""),
                organizerEmail = Optional.some(""),
                completed = Optional.some(task.startDateTime?.toMillis(task.getTimeZone(), true)),
                completedTimeZone = Optional.some(task.completionDateTime?.toMillis(task.getTimeZone(), true)),
                eTag = Optional.some(task.etag ?: ""),
                parentId = Optional.some(""),
                category = Optional.some(categoryId?.toInt())
        )

        // Reminders are looked up here by sync id and list, while the outbound readers look them
        // up by local id.
        val reminderIds = reminderDb.getReminders(account, task.id, toDoTaskListId) { this.localId }
        // A server reminder time either creates a reminder row when none exists or rewrites the
        // first existing one with ALERT and the new offset. A null reminder time deletes every
        // local reminder for the task.
        if (task.reminderDateTime != null) {
            if (reminderIds.isEmpty()) {
                reminderDb.insert(
                        account,
                        task.id,
                        toDoTaskListId,
                        task.getReminderMethod() ?: AndroidReminder.ReminderMethod.ALERT,
                        task.getReminderMinutesBeforeStart()
                )
            } else {
                reminderDb.update(
                        account,
                        reminderIds.first(),
                        AndroidReminder.ReminderMethod.ALERT,
                        task.getReminderMinutesBeforeStart()
                )
            }
        } else {
            for (id in reminderIds) {
                reminderDb.delete(account, id)
            }
        }
        // Category links are rebuilt from scratch. All existing links for the task are deleted,
        // then the server list is inserted in order, so removed or reordered categories are
        // reflected.
        val categoryIds = taskCategoryDb.getCategories(account, task.id, toDoTaskListId) { this.localId }
        for (id in categoryIds) {
            taskCategoryDb.delete(account, id)
        }
        for ((i, category) in (task.categories?.withIndex() ?: emptyList())) {
            taskCategoryDb.insert(account, task.id, toDoTaskListId, category, i)
        }
    }

    override fun delete(data: SyncData, id: String, toDoTaskListId: String) {
        taskDb.delete(data.account(), id, toDoTaskListId)
    }

    /**
     * A checklist item is stored as a subtask row in the task table, with the item's id as sync id
     * and parentId linking it to its task. A null parentId is stored as an empty string. The row
     * takes the parent task's time zone, etag and first linked resource.
     */
    override fun insertCheckListItem(
            data: SyncData,
            task: ToDoTask,
            checkListItem: ToDoTaskCheckListItem,
            toDoTaskListId: String,
            parentId: String?
    ) {
        val account = data.account()
        taskDb.insert(
                account,
                checkListItem.id,
                toDoTaskListId,
                Long.MAX_VALUE,
                true,
                task.getTimeZone(),
                null,
                false,
                checkListItem.toAndroidStatus(),
                AndroidTask.Priority.NONE,
                checkListItem.displayName ?: "",
                0,
                "",
                "",
                "",
                AndroidTask.StatusDetailed.IN_PROGRESS,
                AndroidTask.Sensitivity.NORMAL,
                "",
                "",
                Long.MAX_VALUE,
                null,
                task.etag ?: "",
                parentId ?: "",
                task.linkedResources?.firstOrNull()?.displayName,
                task.linkedResources?.firstOrNull()?.webUrl,
                null,
                null,
                null,
                null,
                null,
                null
        )
    }

    override fun updateCheckListItem(
            data: SyncData,
            changedKey: String,
            checkListItem: ToDoTaskCheckListItem,
            toDoTaskListId: String,
            localId: String?,
            parentId: String?
    ) {
        val account = data.account()
        // The server's changedKey becomes the row's etag, and the due time zone is set to UTC. A
        // null parentId is stored as an empty string, matching insertCheckListItem.
        taskDb.update(
                account = account,
                syncId = checkListItem.id,
                localId = localId,
                taskListId = toDoTaskListId,
                dueIsDate = Optional.some(true),
                dueTimeZone = Optional.some("UTC"),
                rrule = Optional.some(null),
                status = Optional.some(checkListItem.toAndroidStatus()),
                priority = Optional.some(AndroidTask.Priority.NONE),
                title = Optional.some(checkListItem.displayName ?: ""),
                note = Optional.some(""),
                organizerName = Optional.some(""),
                organizerEmail = Optional.some(""),
                completedTimeZone = Optional.some(Long.MAX_VALUE),
                eTag = Optional.some(changedKey),
                parentId = Optional.some(parentId ?: "")
        )
    }

    /**
     * Same null-filter split as tasks: unsynced subtasks across the whole list become insert
     * payloads.
     */
    override fun getNewCheckListItems(data: SyncData, toDoTaskListId: String): List<ToDoCheckListItemInsert> {
        val account = data.account()
        return taskDb.getDirtySubtasks(account, toDoTaskListId) { subtask ->
            if (subtask.syncId == null) {
                subtask.toInsertCheckList()
            } else {
                null
            }
        }.filterNotNull()
    }

    /**
     * Applies the same selection, limited to subtasks of one parent.
     */
    override fun getNewCheckListItems(data: SyncData, toDoTaskListId: String, parentId: String): List<ToDoCheckListItemInsert> {
        val account = data.account()
        return taskDb.getDirtySubtasks(account, toDoTaskListId, parentId) { subtask ->
            if (subtask.syncId == null) {
                subtask.toInsertCheckList()
            } else {
                null
            }
        }.filterNotNull()
    }

    /**
     * Already synced subtasks become update payloads; unsynced ones are left to
     * getNewCheckListItems.
     */
    override fun getDirtyCheckListItems(data: SyncData, toDoTaskListId: String): List<ToDoCheckListItemUpdate> {
        val account = data.account()
        return taskDb.getDirtySubtasks(account, toDoTaskListId) { subtask ->
            if (subtask.syncId != null) {
                subtask.toUpdateCheckList()
            } else {
                null
            }
        }.filterNotNull()
    }

    override fun getDeletedCheckListItems(data: SyncData, toDoTaskListId: String): List<String> {
        val account = data.account()
        return taskDb.getDeletedSubtasks(account, toDoTaskListId)
    }

    /**
     * Reads the checklist item's row by its id, then looks up the sync id of the row named by that
     * row's parentId. The result is the parent's sync id, or whatever null the store returns.
     */
    override fun getParentSyncId(data: SyncData, checkListItemId: String, toDoTaskListId: String): String? {
        val account = data.account()
        return taskDb.getTask(account, checkListItemId, toDoTaskListId) { task ->
            taskDb.getTaskSyncId(account, task.parentId, toDoTaskListId)
        }
    }

    /**
     * Reverse of getLocalId: reads the row by local id and returns its syncId, which stays null
     * for a row not yet synced.
     */
    override fun getSyncIdFromLocalId(data: SyncData, localId: String, toDoTaskListId: String): String? {
        val account = data.account()
        return taskDb.getTaskFromLocalId(account, localId, toDoTaskListId) { it.syncId }
    }
}
