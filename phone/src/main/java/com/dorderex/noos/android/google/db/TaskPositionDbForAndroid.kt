/*
 * Keeps per-account sync state for Google task ordering, and reads and writes local task positions
 * through a content provider. Two boolean flags, dirty and initial download, live in private
 * shared preferences under keys built from the normalized account name. getPositions returns every
 * live, synced task of the account, ordered by list, parent and position. updatePosition writes
 * one remote position onto the matching local task. Writes are refused while the account is dirty,
 * and a task with pending local changes is never overwritten, so local ordering edits take
 * precedence over downloaded ones.
 */
package com.dorderex.noos.android.google.db

import android.content.ContentProviderClient
import android.content.ContentValues
import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.core.content.edit
import com.welmerel.bc2contract.TasksContract
import com.dorderex.noos.android.db.forSync
import com.dorderex.noos.google.db.LocalTaskPosition
import com.dorderex.noos.google.db.TaskPositionDb
import com.dorderex.noos.ops.SyncData
import timber.log.Timber
import timber.log.Tree
import timber.log.debug

/**
 * Every query and update goes through the given client, against the tasks URI that forSync builds
 * for the account taken from SyncData.
 */
internal class TaskPositionDbForAndroid(
    context: Context,
    private val client: ContentProviderClient,
) : TaskPositionDb {
    /**
     * Skip reasons are logged only when the app is built debuggable.
     */
    private val debugLogging = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    /**
     * One preferences file holds the dirty_ and initial_download_ flags for every account, told
     * apart by the key suffix.
     */
    private val preferences = context.getSharedPreferences(
        "google_task_position_sync_state",
        Context.MODE_PRIVATE,
    )

    // Preference key per Google account, ignoring the app's " (Google)" / " (Google Web)" name suffixes
    private fun key(data: SyncData, prefix: String): String {
        var accountName = data.account().name
        // Strips the first matching suffix. For example, "Work (Google Web)" ends with " (Google
        // Web)" but not with " (Google)", so it becomes "Work" and is then lowercased to "work".
        // replace removes every occurrence of that text, not only the trailing one.
        accountName = listOf(" (Google)", " (Google Web)")
            .firstOrNull { accountName.endsWith(it) }
            ?.let { accountName.replace(it, "") } ?: accountName
        accountName = accountName.trim().lowercase()
        // A name that is empty after trimming would give a bare prefix key shared by all such
        // accounts, so it fails instead.
        if (accountName.isEmpty()) {
            throw IllegalStateException("Missing Google account name for task positions")
        }
        return prefix + accountName
    }

    private fun logSkippedPosition(
        data: SyncData,
        listId: String,
        syncId: String,
        reason: String,
    ) {
        if (debugLogging) {
            TREE.debug {
                "Skipped Google task position: $reason; user=${data.userId}, list=$listId, task=$syncId"
            }
        }
    }

    /**
     * An absent key reads as false, so an account that was never marked counts as clean.
     */
    override fun isDirty(data: SyncData): Boolean =
        preferences.getBoolean(key(data, "dirty_"), false)

    override fun markDirty(data: SyncData) {
        preferences.edit { putBoolean(key(data, "dirty_"), true) }
    }

    /**
     * The key is removed rather than set to false, so the file keeps entries only for accounts
     * that are dirty.
     */
    override fun clearDirty(data: SyncData) {
        preferences.edit { remove(key(data, "dirty_")) }
    }

    /**
     * This class only reads and clears this flag; it reads as false when it was never written.
     */
    override fun needsInitialDownload(data: SyncData): Boolean =
        preferences.getBoolean(key(data, "initial_download_"), false)

    override fun clearInitialDownload(data: SyncData) {
        preferences.edit { remove(key(data, "initial_download_")) }
    }

    override fun getPositions(data: SyncData): List<LocalTaskPosition> {
        val account = data.account()
        val projection = arrayOf(
            "task_id",
            TasksContract.Tasks.Columns.TASKS_SYNC_EXTERNAL_ID.getName(),
            TasksContract.Tasks.Columns.TASKLIST_SYNC_EXTERNAL_ID.getName(),
            "task_parent_id",
            "task_position",
        )
        // Returns only tasks that carry both a remote task ID and a remote list ID, and that are
        // not deleted, not in a deleted list and not trashed.
        val selection = buildString {
            append("tasklist_account_name = ?")
            append(" AND tasklist_account_type = ?")
            append(" AND ${TasksContract.Tasks.Columns.TASKS_SYNC_EXTERNAL_ID.getName()} IS NOT NULL")
            append(" AND ${TasksContract.Tasks.Columns.TASKS_SYNC_EXTERNAL_ID.getName()} != ''")
            append(" AND ${TasksContract.Tasks.Columns.TASKLIST_SYNC_EXTERNAL_ID.getName()} IS NOT NULL")
            append(" AND ${TasksContract.Tasks.Columns.TASKLIST_SYNC_EXTERNAL_ID.getName()} != ''")
            append(" AND ${TasksContract.Tasks.Columns.TASKS_SYNC_DELETED_FLAG.getName()} = 0")
            append(" AND ${TasksContract.Tasks.Columns.TASKLIST_SYNC_DELETED_FLAG.getName()} = 0")
            append(" AND task_trashed = 0")
        }
        val args = arrayOf(account.name, account.type)
        // projection[2] is the list's external ID, so rows come grouped by list, then by parent,
        // then in position order.
        val sortOrder = "${projection[2]} ASC, task_parent_id ASC, task_position ASC"
        val cursor = client.query(
            TasksContract.Tasks.CONTENT_URI.forSync(account),
            projection,
            selection,
            args,
            sortOrder,
        ) ?: throw IllegalStateException("Cannot read Google task positions")
        return cursor.use {
            val positions = ArrayList<LocalTaskPosition>()
            // Rewinds to before the first row so that the loop visits every row from the start.
            it.moveToPosition(-1)
            while (it.moveToNext()) {
                // A NULL parent ID becomes an empty string, so all top-level tasks share the
                // parent value "".
                positions.add(
                    LocalTaskPosition(
                        it.getString(0),
                        it.getString(1),
                        it.getString(2),
                        it.getString(3).orEmpty(),
                        it.getInt(4),
                    ),
                )
            }
            positions
        }
    }

    override fun updatePosition(
        data: SyncData,
        listId: String,
        syncId: String,
        position: Int,
    ) {
        val account = data.account()
        // A dirty account holds local order changes not yet uploaded, and remote positions are not
        // applied over them.
        if (isDirty(data)) return
        // Matches the task by its remote list and task IDs, and only when it has no pending local
        // change, is not deleted and is not trashed.
        val selection = buildString {
            append("tasklist_account_name = ?")
            append(" AND tasklist_account_type = ?")
            append(" AND ${TasksContract.Tasks.Columns.TASKLIST_SYNC_EXTERNAL_ID.getName()} = ?")
            append(" AND ${TasksContract.Tasks.Columns.TASKS_SYNC_EXTERNAL_ID.getName()} = ?")
            append(" AND ${TasksContract.Tasks.Columns.TASKS_SYNC_CHANGED_FLAG.getName()} = 0")
            append(" AND ${TasksContract.Tasks.Columns.TASKS_SYNC_DELETED_FLAG.getName()} = 0")
            append(" AND task_trashed = 0")
        }
        val selectionArgs = arrayOf(account.name, account.type, listId, syncId)
        val projection = arrayOf(
            "task_id",
            "task_position",
        )
        // Yields the local row ID to update, or null to skip. It skips when nothing matches, when
        // more than one row matches, or when the stored position already equals position. The
        // elvis return then ends the call.
        val localId = (
            client.query(
                TasksContract.Tasks.CONTENT_URI.forSync(account),
                projection,
                selection,
                selectionArgs,
                null,
            ) ?: throw IllegalStateException("Cannot read Google task for position update")
            ).use { cursor ->
            if (!cursor.moveToFirst()) {
                logSkippedPosition(data, listId, syncId, "No eligible local task (missing, dirty or deleted)")
                return@use null
            }
            val id = cursor.getString(0)
            // A NULL stored position never counts as equal, so it gets written.
            val hasSamePosition = !cursor.isNull(1) && cursor.getInt(1) == position
            if (cursor.moveToNext()) {
                logSkippedPosition(data, listId, syncId, "Multiple eligible local tasks for Google task ID")
                return@use null
            }
            if (hasSamePosition) null else id
        } ?: return

        // Checked again because the account may have been marked dirty while the query ran; in
        // that case the update is dropped.
        if (isDirty(data)) return
        // The selection is null because the URI already names the row by its local ID.
        val updatedRows = client.update(
            TasksContract.Tasks.CONTENT_URI.forSync(account, localId),
            ContentValues().apply {
                put("task_position", position)
            },
            null,
            null,
        )
        // Zero rows means the task vanished after the query, which is only logged. More than one
        // updated row is treated as an error.
        when (updatedRows) {
            0 -> logSkippedPosition(data, listId, syncId, "Local task no longer matched at update time")
            1 -> Unit
            else -> throw IllegalStateException("Cannot update Google task position")
        }
    }
    private companion object {
        /**
         * All skip logs share this tag.
         */
        private val TREE: Tree = Timber.tagged("noos/sync/google/positions")
    }
}
