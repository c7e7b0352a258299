/*
 * Reads, upserts and prunes calendar-type and event-type rows in the Android calendar provider's
 * Colors table for one account. Each public method fixes the color type, TYPE_CALENDAR or
 * TYPE_EVENT, passed as a string. It then hands off to one of three private helpers, which share
 * the projection and selection strings in the companion object. A color row is identified by
 * account name, account type, color type and color key. So every query, update and delete binds
 * those values in that order, and the delete reuses the first three.
 */
package com.dorderex.noos.android.db

import android.accounts.Account
import android.content.ContentProviderClient
import android.content.ContentValues
import android.provider.CalendarContract.Colors

internal class RealAndroidColorDb(private val client: ContentProviderClient) : AndroidColorDb {

    override fun getCalendarColorValue(account: Account, colorKey: String): Int? {
        return queryColor(account, Colors.TYPE_CALENDAR.toString(), colorKey)
    }

    override fun putCalendarColor(
        account: Account,
        colorKey: String,
        color: Int,
        data: String?
    ) {
        upsertColor(account, Colors.TYPE_CALENDAR.toString(), colorKey, color, data)
    }

    /**
     * Deletes every calendar-type color of the account whose key is not in colorKeys. An empty
     * list deletes all calendar-type colors of that account.
     */
    override fun deleteCalendarColorsExcept(account: Account, colorKeys: List<String>) {
        deleteColors(account, Colors.TYPE_CALENDAR.toString(), colorKeys)
    }

    override fun getEventColorValue(account: Account, colorKey: String): Int? {
        return queryColor(account, Colors.TYPE_EVENT.toString(), colorKey)
    }

    override fun putEventColor(account: Account, colorKey: String, color: Int, data: String?) {
        upsertColor(account, Colors.TYPE_EVENT.toString(), colorKey, color, data)
    }

    override fun deleteEventColorsExcept(account: Account, colorKeys: List<String>) {
        deleteColors(account, Colors.TYPE_EVENT.toString(), colorKeys)
    }

    /**
     * Returns the COLOR value of the single row matching account, type and key. It returns null
     * when nothing matches or the query yields no cursor, and check throws IllegalStateException
     * when more than one row matches.
     */
    private fun queryColor(account: Account, colorType: String, colorKey: String): Int? {
        val uri = Colors.CONTENT_URI.forSync(account)

        val selectionArgs = arrayOf(account.name, account.type, colorType, colorKey)
        // use closes the cursor even when check throws.
        return client.query(uri, PROJECTION, SELECTION, selectionArgs, null)?.use { cursor ->
            val row = CURSOR_IDENTITY(cursor)
            if (cursor.moveToFirst()) {
                val value = row.getInt(0)
                check(!cursor.moveToNext()) { "Cursor has more than one item" }
                value
            } else {
                null
            }
        }
    }

    /**
     * Tries an update first and inserts only when no row was changed. The identifying columns are
     * added to values only for the insert, since the update already matches rows by them.
     */
    private fun upsertColor(
        account: Account,
        colorType: String,
        colorKey: String,
        color: Int,
        data: String?
    ) {
        val uri = Colors.CONTENT_URI.forSync(account)

        val values = ContentValues(6)
        values.put(COLUMN_COLOR, color)
        // When data is null, DATA is left out of values, so an update keeps the row's existing
        // DATA.
        if (data != null) {
            values.put(COLUMN_DATA, data)
        }

        val selectionArgs = arrayOf(
            account.name,
            account.type,
            colorType,
            colorKey
        )

        val wasUpdated = client.update(uri, values, SELECTION, selectionArgs) != 0
        if (!wasUpdated) {
            values.put(Colors.ACCOUNT_NAME, account.name)
            values.put(Colors.ACCOUNT_TYPE, account.type)
            values.put(Colors.COLOR_TYPE, colorType)
            values.put(Colors.COLOR_KEY, colorKey)
            client.insert(uri, values)
        }
    }

    private fun deleteColors(account: Account, colorType: String, colorKeys: List<String>) {
        val uri = Colors.CONTENT_URI.forSync(account)

        val where: String
        val selectionArgs: Array<String>

        // With no keys to keep, only the type selection applies, so every color of this type for
        // the account is deleted.
        if (colorKeys.isEmpty()) {
            where = SELECTION_TYPE
            selectionArgs = arrayOf(account.name, account.type, colorType)
        } else {
            val wh = StringBuilder(SELECTION_TYPE)
            wh.append(" AND ")
            wh.append(Colors.COLOR_KEY).append(" NOT IN (")
            val size = colorKeys.size
            // the first three args belong to the type selection, the rest to the NOT IN list
            selectionArgs = Array(size + 3) { i ->
                when (i) {
                    0 -> account.name
                    1 -> account.type
                    2 -> colorType
                    else -> {
                        val pos = i - 3
                        if (pos > 0) wh.append(", ")
                        wh.append("?")
                        colorKeys[pos]
                    }
                }
            }
            // The list is closed only after the initializer has appended one placeholder per key.
            wh.append(")")
            where = wh.toString()
        }

        client.delete(uri, where, selectionArgs)
    }

    private companion object {
        private const val COLUMN_COLOR = Colors.COLOR
        private const val COLUMN_DATA = Colors.DATA

        private val PROJECTION = arrayOf(COLUMN_COLOR)

        /**
         * These three placeholders are the same as the first three of SELECTION, so both
         * selections take the account name, account type and color type as their leading
         * arguments.
         */
        private const val SELECTION_TYPE = """
            ${Colors.ACCOUNT_NAME} = ? AND
            ${Colors.ACCOUNT_TYPE} = ? AND
            ${Colors.COLOR_TYPE} = ?"""

        private const val SELECTION = """
            ${Colors.ACCOUNT_NAME} = ? AND
            ${Colors.ACCOUNT_TYPE} = ? AND
            ${Colors.COLOR_TYPE} = ? AND
            ${Colors.COLOR_KEY} = ?"""
    }
}
