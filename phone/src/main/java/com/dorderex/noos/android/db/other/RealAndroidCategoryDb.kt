/*
 * Moves categories of one account between the sync layer and a tasks provider reached through
 * TasksContract.Categories. Rows are keyed by the remote id in sync_external_id and by the local
 * _categoryId. Readers query with a fixed projection, build a single RealAndroidCategory over the
 * cursor, and call the caller's mapper once per row as the cursor moves. insert and update store
 * rows with sync_changed_flag and sync_deleted_flag set to 0. getDirtyCategories and
 * getDeletedCategories select by those same flags, and the deletes remove rows by remote id
 * regardless of flags.
 */
package com.dorderex.noos.android.db.other

import android.accounts.Account
import android.content.ContentProviderClient
import android.content.ContentValues
import com.welmerel.bc2contract.TasksContract
import com.dorderex.noos.android.db.CURSOR_IDENTITY
import com.dorderex.noos.android.db.LocalIdCache
import com.dorderex.noos.android.db.Optional
import com.dorderex.noos.android.db.buildNotInSelection
import com.dorderex.noos.android.db.forSync

internal class RealAndroidCategoryDb(
    private val client: ContentProviderClient,
    private val localIdCache: LocalIdCache
) : AndroidCategoryDb {
    /**
     * Looks a category up by remote id. It returns the mapper's result for the one match and null
     * for no match or no cursor. check throws if two rows share the id.
     */
    override fun <T> getCategory(
        account: Account,
        syncId: String,
        mapper: (cat: AndroidCategory) -> T
    ): T? {
        val uri = TasksContract.Categories.CONTENT_URI.forSync(account)

        val where = """
                accountName = ? AND
                accountType = ? AND
                sync_external_id = ?"""
        val selectionArgs = arrayOf(account.name, account.type, syncId)

        return client.query(uri, PROJECTION_SINGLE, where, selectionArgs, null)?.use { cursor ->
            val category = RealAndroidCategory(cursor)
            if (cursor.moveToFirst()) {
                val value = mapper(category)
                check(!cursor.moveToNext()) { "Cursor has more than one item" }
                value
            } else {
                null
            }
        }
    }

    /**
     * Maps every category of the account in cursor order. A null cursor gives an empty list.
     */
    override fun <T> getAllCategories(account: Account, mapper: (cat: AndroidCategory) -> T): List<T> {
        val uri = TasksContract.Categories.CONTENT_URI.forSync(account)

        val where = """
                accountName = ? AND
                accountType = ?"""
        val selectionArgs = arrayOf(account.name, account.type)

        return client.query(uri, PROJECTION_ALL, where, selectionArgs, null)?.use { cursor ->
            val category = RealAndroidCategory(cursor)
            val count = cursor.count
            val list = ArrayList<T>(count)
            // Rows are visited by explicit position from 0 to count - 1, and the same wrapper is
            // passed to mapper each time.
            for (i in 0 until count) {
                cursor.moveToPosition(i)
                list.add(mapper(category))
            }
            list
        } ?: emptyList()
    }

    /**
     * Deletes the account's categories whose remote id is not in syncIds. buildNotInSelection
     * receives syncIds.size as the number of placeholders for the NOT IN list.
     */
    override fun deleteEverythingExcept(account: Account, syncIds: List<String>) {
        val uri = TasksContract.Categories.CONTENT_URI.forSync(account)

        val selection = buildNotInSelection(
            """
                accountName = ? AND
                accountType = ? AND
                sync_external_id NOT IN (""",
            syncIds.size
        )
        // The args follow the placeholder order. For example, syncIds [x, y] give [name, type, x,
        // y].
        val selectionArgs = mutableListOf(account.name, account.type)
        selectionArgs.addAll(syncIds)

        client.delete(uri, selection, selectionArgs.toTypedArray())
    }

    /**
     * Dirty means changed and not deleted. Rows with sync_deleted_flag set are left to
     * getDeletedCategories.
     */
    override fun <T> getDirtyCategories(account: Account, mapper: (cat: AndroidCategory) -> T): List<T> {
        val uri = TasksContract.Categories.CONTENT_URI.forSync(account)

        val curWhere = """
                accountName = ? AND
                accountType = ? AND
                sync_changed_flag != 0 AND
                sync_deleted_flag = 0"""
        val curArgs = arrayOf(account.name, account.type)

        return client.query(uri, PROJECTION_DIRTY, curWhere, curArgs, null)?.use { cursor ->
            val category = RealAndroidCategory(cursor)
            val count = cursor.count
            val list = ArrayList<T>(count)
            for (i in 0 until count) {
                cursor.moveToPosition(i)
                list.add(mapper(category))
            }
            list
        } ?: emptyList()
    }

    /**
     * Returns the remote ids of rows marked deleted. Rows without a remote id are filtered out by
     * the selection.
     */
    override fun getDeletedCategories(account: Account): List<String?> {
        val uri = TasksContract.Categories.CONTENT_URI.forSync(account)

        val curWhere = """
                accountName = ? AND
                accountType = ? AND
                sync_external_id is not null AND
                sync_deleted_flag != 0"""
        val curArgs = arrayOf(account.name, account.type)

        return client.query(uri, PROJECTION_DELETED, curWhere, curArgs, null)?.use { cursor ->
            val row = CURSOR_IDENTITY(cursor)
            val count = cursor.count
            val list = ArrayList<String?>(count)
            for (i in 0 until count) {
                cursor.moveToPosition(i)
                list.add(row.getString(0))
            }
            list
        } ?: emptyList()
    }

    /**
     * Writes a new row with both sync flags at 0, so getDirtyCategories does not return it.
     */
    override fun insert(
        account: Account,
        syncId: String,
        name: String,
        colorKey: String,
        color: Int
    ) {
        val uri = TasksContract.Categories.CONTENT_URI.forSync(account)

        val values = ContentValues().apply {
            put("accountName", account.name)
            put("accountType", account.type)
            put("sync_external_id", syncId)
            put("name", name)
            put("colorKey", colorKey)
            put("color", color)
            put("sync_changed_flag", 0)
            put("sync_deleted_flag", 0)
        }

        client.insert(uri, values)
    }

    override fun update(
        account: Account,
        syncId: String,
        localId: Long?,
        name: Optional<String>,
        colorKey: Optional<String?>,
        color: Optional<Int?>
    ) {
        // When no localId is passed, it is looked up in localIdCache by account and syncId.
        val resolvedLocalId = localId ?: localIdCache.localCategoryId(account, syncId)
        val uri = TasksContract.Categories.CONTENT_URI.forSync(account, resolvedLocalId)

        // Only present Optionals are written, so absent fields keep their stored value. A present
        // null colorKey or color writes null into that column. Both flags are reset to 0 on every
        // update.
        val values = ContentValues().apply {
            put("sync_external_id", syncId)
            if (name.present()) put("name", name.get())
            if (colorKey.present()) put("colorKey", colorKey.get())
            if (color.present()) put("color", color.get())
            put("sync_changed_flag", 0)
            put("sync_deleted_flag", 0)
        }

        // The local id is bound both into the forSync URI and into this selection.
        val selection = "_categoryId = ?"
        val selectionArgs = arrayOf(resolvedLocalId.toString())

        client.update(uri, values, selection, selectionArgs)
    }

    /**
     * The lookup is by display name rather than remote id, and check throws when two categories of
     * the account share that name.
     */
    override fun <T> getCategoryByName(
        account: Account,
        categoryName: String,
        mapper: AndroidCategory.() -> T
    ): T? {
        val uri = TasksContract.Categories.CONTENT_URI.forSync(account)

        val where = """
                accountName = ? AND
                accountType = ? AND
                name = ?"""
        val selectionArgs = arrayOf(account.name, account.type, categoryName)

        return client.query(uri, PROJECTION_SINGLE, where, selectionArgs, null)?.use { cursor ->
            val category = RealAndroidCategory(cursor)
            if (cursor.moveToFirst()) {
                val value = mapper(category)
                check(!cursor.moveToNext()) { "Cursor has more than one item" }
                value
            } else {
                null
            }
        }
    }

    /**
     * Deletes by remote id whatever the row's sync flags are.
     */
    override fun delete(account: Account, syncId: String) {
        val uri = TasksContract.Categories.CONTENT_URI.forSync(account)

        val where = """
                accountName = ? AND
                accountType = ? AND
                sync_external_id = ?"""
        val selectionArgs = arrayOf(account.name, account.type, syncId)

        client.delete(uri, where, selectionArgs)
    }

    companion object {
        private val PROJECTION_SINGLE = arrayOf(
            "sync_external_id",
            "_categoryId",
            "name",
            "colorKey",
            "color"
        )

        /**
         * PROJECTION_ALL and PROJECTION_DIRTY refer to the same array instance as
         * PROJECTION_SINGLE, so all readers get the same columns.
         */
        private val PROJECTION_ALL = PROJECTION_SINGLE

        private val PROJECTION_DIRTY = PROJECTION_ALL

        /**
         * Only the remote id is projected, and getDeletedCategories reads it at index 0.
         */
        private val PROJECTION_DELETED = arrayOf("sync_external_id")
    }
}
