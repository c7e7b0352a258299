/*
 * Reads and writes task list rows for one Android account through a content provider client,
 * scoping most queries by account name and type and sending them to the account-tagged URI from
 * forSync. Each read method wraps the returned cursor in one RealAndroidTaskList and reuses that
 * single wrapper for every row, moving the cursor beneath it before each call to the caller's
 * mapper. Insert and update both zero the changed and deleted flags, so the row counts as matching
 * the server. getDirtyTaskLists and getDeletedTaskLists select rows by those same flags. update
 * finds the row by local id, asking LocalIdCache for it when the caller passes none.
 */
package com.dorderex.noos.android.db.tasks

import android.accounts.Account
import android.content.ContentProviderClient
import android.content.ContentValues
import com.welmerel.bc2contract.TasksContract.Tasklists
import com.dorderex.noos.android.db.CURSOR_IDENTITY
import com.dorderex.noos.android.db.LocalIdCache
import com.dorderex.noos.android.db.Optional
import com.dorderex.noos.android.db.buildNotInSelection
import com.dorderex.noos.android.db.forSync
import com.dorderex.noos.android.db.put
import com.dorderex.noos.android.db.putAsInt

/**
 * Every call goes through the injected client; localIdCache is used only by update to turn a sync
 * id into a local task list id.
 */
internal class RealAndroidTaskListDb(
    private val client: ContentProviderClient,
    private val localIdCache: LocalIdCache
) : AndroidTaskListDb {

    /**
     * Returns null both when the provider gives no cursor and when no row matches the sync id,
     * otherwise the mapper's result for the single matching row.
     */
    override fun <T> getTaskList(
        account: Account,
        syncId: String,
        mapper: (AndroidTaskList) -> T
    ): T? {
        client.query(
            Tasklists.CONTENT_URI.forSync(account),
            PROJECTION_SINGLE,
            """
                tasklist_account_name = ? AND
                tasklist_account_type = ? AND
                sync_external_id = ?""",
            arrayOf(account.name, account.type, syncId),
            null
        )?.use {
            val taskList = RealAndroidTaskList(it)
            return if (it.moveToFirst()) {
                val result = mapper(taskList)
                // The uniqueness check runs after the mapper, so a duplicate sync id throws
                // IllegalStateException only once the first row has already been mapped.
                check(!it.moveToNext()) { "Cursor has more than one item" }
                result
            } else {
                null
            }
        }
        return null
    }

    /**
     * Bind arguments are the account name and type followed by every sync id, in the order of the
     * placeholders buildNotInSelection adds for syncIds.size; for example ["a", "b"] binds [name,
     * type, "a", "b"].
     */
    override fun deleteEverythingExcept(account: Account, syncIds: List<String>) {
        client.delete(
            Tasklists.CONTENT_URI.forSync(account),
            buildNotInSelection(
                """
                tasklist_account_name = ? AND
                tasklist_account_type = ? AND
                sync_external_id NOT IN (""",
                syncIds.size
            ),
            mutableListOf(account.name, account.type).apply {
                addAll(syncIds)
            }.toTypedArray()
        )
    }

    override fun <T> getTaskLists(account: Account, mapper: (AndroidTaskList) -> T): List<T> {
        client.query(
            Tasklists.CONTENT_URI.forSync(account),
            PROJECTION_ALL,
            """
                tasklist_account_name = ? AND
                tasklist_account_type = ?""",
            arrayOf(account.name, account.type),
            null
        )?.use {
            val taskList = RealAndroidTaskList(it)
            // List(count) makes exactly count entries, and the cursor is moved to row i before the
            // shared wrapper is handed to the mapper.
            return List(it.count) { i ->
                it.moveToPosition(i)
                mapper(taskList)
            }
        }
        return emptyList()
    }

    /**
     * Uses the plain CONTENT_URI without forSync and filters only on account type, so rows from
     * every account of that type are returned.
     */
    override fun <T> getTaskListsForType(accountType: String, mapper: (AndroidTaskList) -> T): List<T> {
        client.query(
            Tasklists.CONTENT_URI,
            PROJECTION_ALL,
            """
                tasklist_account_type = ?
            """,
            arrayOf(accountType),
            null
        )?.use {
            val taskList = RealAndroidTaskList(it)
            return List(it.count) { i ->
                it.moveToPosition(i)
                mapper(taskList)
            }
        }
        return emptyList()
    }

    /**
     * A row is dirty when its changed flag is nonzero and its deleted flag is zero; rows flagged
     * as deleted are reported by getDeletedTaskLists instead.
     */
    override fun <T> getDirtyTaskLists(account: Account, mapper: (AndroidTaskList) -> T): List<T> {
        client.query(
            Tasklists.CONTENT_URI.forSync(account),
            PROJECTION_DIRTY,
            """
                tasklist_account_name = ? AND
                tasklist_account_type = ? AND
                sync_changed_flag != 0 AND
                sync_deleted_flag = 0""",
            arrayOf(account.name, account.type),
            null
        )?.use {
            val taskList = RealAndroidTaskList(it)
            return List(it.count) { i ->
                it.moveToPosition(i)
                mapper(taskList)
            }
        }
        return emptyList()
    }

    /**
     * Only deleted rows that carry a sync id are returned, so rows that were never synced and are
     * flagged as deleted are left out.
     */
    override fun getDeletedTaskLists(account: Account): List<String?> {
        val cursorMapper = CURSOR_IDENTITY
        client.query(
            Tasklists.CONTENT_URI.forSync(account),
            PROJECTION_DELETED,
            """
                tasklist_account_name = ? AND
                tasklist_account_type = ? AND
                sync_external_id is not null AND
                sync_deleted_flag != 0""",
            arrayOf(account.name, account.type),
            null
        )?.use {
            val cursor = cursorMapper(it)
            return List(it.count) { i ->
                it.moveToPosition(i)
                // Column 0 is sync_external_id, the only column in PROJECTION_DELETED.
                cursor.getString(0)
            }
        }
        return emptyList()
    }

    override fun insert(
        account: Account,
        syncId: String,
        name: String,
        color: Int,
        primary: Boolean,
        accessLevel: AndroidTaskList.AccessLevel,
        timeZone: String,
        etag: String
    ) {
        client.insert(
            Tasklists.CONTENT_URI.forSync(account),
            ContentValues().apply {
                put("tasklist_account_name", account.name)
                put("tasklist_account_type", account.type)
                put("sync_external_id", syncId)
                put("tasklist_name", name)
                put("tasklist_color", color)
                putAsInt("tasklist_is_primary", primary)
                put("tasklist_access_level", accessLevel)
                put("tasklist_timezone", timeZone)
                put("tasklist_custom_notification_channel_version", 0)
                put("tasklist_etag", etag)

                // default local values
                put("tasklist_visibility", 1)
                put("tasklist_favorite", -1)

                // Zero flags keep a freshly inserted server list out of both the dirty and the
                // deleted queries.
                put("sync_changed_flag", 0)
                put("sync_deleted_flag", 0)
            }
        )
    }

    override fun update(
        account: Account,
        syncId: String,
        localId: String?,
        name: Optional<String>,
        color: Optional<Int>,
        primary: Optional<Boolean>,
        accessLevel: Optional<AndroidTaskList.AccessLevel>,
        timeZone: Optional<String>,
        etag: Optional<String?>
    ) {
        // An explicit localId wins; otherwise the cache looks it up from the account and sync id.
        val realLocalId = localId ?: localIdCache.localTaskListId(account, syncId)
        client.update(
            Tasklists.CONTENT_URI.forSync(account),
            ContentValues().apply {
                // The sync id is written on every update, while each Optional field below is
                // written only when present, so an absent field leaves its column unchanged.
                put("sync_external_id", syncId)
                if (name.present()) put("tasklist_name", name.get())
                if (color.present()) put("tasklist_color", color.get())
                if (primary.present()) putAsInt("tasklist_is_primary", primary.get())
                if (accessLevel.present()) put("tasklist_access_level", accessLevel.get())
                if (timeZone.present()) put("tasklist_timezone", timeZone.get())
                // etag is Optional<String?>, so a present etag may still put a null value into the
                // column.
                if (etag.present()) put("tasklist_etag", etag.get())

                // Clearing both flags after applying server values marks the row as in step again,
                // taking it out of the dirty and deleted queries.
                put("sync_changed_flag", 0)
                put("sync_deleted_flag", 0)
            },
            "tasklist_id = ?",
            arrayOf(realLocalId)
        )
    }

    /**
     * Deletes only the row with this sync id for the account; wipe below removes every task list
     * of the account.
     */
    override fun delete(account: Account, syncId: String) {
        client.delete(
            Tasklists.CONTENT_URI.forSync(account),
            """
                tasklist_account_name = ? AND
                tasklist_account_type = ? AND
                sync_external_id = ?""",
            arrayOf(account.name, account.type, syncId)
        )
    }

    override fun wipe(account: Account) {
        client.delete(
            Tasklists.CONTENT_URI.forSync(account),
            """
                tasklist_account_name = ? AND
                tasklist_account_type = ?""",
            arrayOf(account.name, account.type)
        )
    }

    companion object {

        private val PROJECTION_SINGLE = arrayOf(
            "tasklist_id",
            "sync_external_id",
            "tasklist_name",
            "tasklist_access_level",
            "tasklist_is_primary",
            "tasklist_color",
            "tasklist_timezone",
            "tasklist_etag",
            "tasklist_account_name"
        )
        /**
         * PROJECTION_ALL and PROJECTION_DIRTY point at the same array as PROJECTION_SINGLE, so
         * changing that list changes the columns for all three kinds of query.
         */
        private val PROJECTION_ALL = PROJECTION_SINGLE
        private val PROJECTION_DIRTY = PROJECTION_ALL
        private val PROJECTION_DELETED = arrayOf("sync_external_id")
    }
}
