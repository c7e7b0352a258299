/*
 * Keeps one sync-state string per account in the calendar provider's SyncState table. load reads
 * the DATA column of the row matched by SELECTION on account name and type. persist writes that
 * column with an update, then an insert when needed, and wipe deletes the matching rows. All three
 * use the same forSync URI and bind account.toArgs() against the same SELECTION.
 */
package com.dorderex.noos.android.db

import android.accounts.Account
import android.content.ContentProviderClient
import android.content.ContentValues
import android.provider.CalendarContract.SyncState

internal class RealAndroidSyncStateDb(private val client: ContentProviderClient) : AndroidSyncStateDb {

    override fun load(account: Account): String? {
        val uri = SyncState.CONTENT_URI.forSync(account)
        val args = account.toArgs()

        // Returns null when no row matches or no cursor comes back, and check throws when several
        // rows match.
        return client.query(uri, PROJECTION, SELECTION, args, null)?.use { cursor ->
            val row = CURSOR_IDENTITY(cursor)
            if (cursor.moveToFirst()) {
                val value = row.getString(0)
                check(!cursor.moveToNext()) { "Cursor has more than one item" }
                value
            } else {
                null
            }
        }
    }

    override fun persist(account: Account, data: String) {
        val uri = SyncState.CONTENT_URI.forSync(account)
        val args = account.toArgs()

        val values = ContentValues(3)
        values.put(SyncState.ACCOUNT_NAME, account.name)
        values.put(SyncState.ACCOUNT_TYPE, account.type)
        values.put(SyncState.DATA, data)

        // The update count decides what happens next. 0 inserts a new row and 1 keeps the updated
        // row. Above 1, all matches are deleted and one row is inserted, so a later load, which
        // throws on duplicates, finds a single row.
        val updated = client.update(uri, values, SELECTION, args)
        if (updated > 1) {
            // more than one row matched: replace them with a single row
            client.delete(uri, SELECTION, args)
            client.insert(uri, values)
        } else if (updated == 0) {
            client.insert(uri, values)
        }
    }

    override fun wipe(account: Account) {
        val uri = SyncState.CONTENT_URI.forSync(account)
        val args = account.toArgs()

        client.delete(uri, SELECTION, args)
    }

    private companion object {
        private val PROJECTION = arrayOf(SyncState.DATA)

        private const val SELECTION = """${SyncState.ACCOUNT_NAME} = ? AND
                ${SyncState.ACCOUNT_TYPE} = ?"""
    }
}
