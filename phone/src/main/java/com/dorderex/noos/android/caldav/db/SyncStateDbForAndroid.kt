/*
 * Stores one SyncState per account as JSON in AndroidSyncStateDb, with a Moshi adapter built once
 * per instance. load finds the JSON by the account taken from SyncData and parses it, giving null
 * when nothing is stored.
 */
package com.dorderex.noos.android.caldav.db

import com.dorderex.noos.android.db.AndroidSyncStateDb
import com.dorderex.noos.android.google.db.account
import com.dorderex.noos.caldav.db.SyncState
import com.dorderex.noos.caldav.db.SyncStateDb
import com.dorderex.noos.ops.SyncData
import com.squareup.moshi.Moshi
import timber.log.Timber

class SyncStateDbForAndroid(
    private val syncStateDb: AndroidSyncStateDb,
    moshi: Moshi
) : SyncStateDb {

    private val adapter = moshi.adapter(SyncState::class.java)

    override fun load(data: SyncData): SyncState? {
        val syncState = syncStateDb.load(data.account())
        return if (syncState != null) {
            adapter.fromJson(syncState)
        } else {
            null
        }
    }

    override fun save(
        data: SyncData,
        newSyncState: SyncState,
        oldSyncState: SyncState?
    ) {
        // Compared with equals, so an unchanged state skips the database write.
        if (oldSyncState != newSyncState) {
            TREE.d { "saving $newSyncState" }
            syncStateDb.persist(data.account(), adapter.toJson(newSyncState))
        } else {
            TREE.d { "SyncState didn't change" }
        }
    }

    private companion object {
        private val TREE = Timber.tagged("noos/sync/caldav/android/db")
    }
}
