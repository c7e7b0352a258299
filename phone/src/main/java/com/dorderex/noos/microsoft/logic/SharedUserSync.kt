/*
 * Runs a wrapped sync operation once for each shared user. Each principal name from the shared
 * user database becomes a copy of the incoming sync data, tagged with that name and a shared-user
 * flag, and the wrapped operation syncs each copy in turn. Any failure marks the calendar session
 * incomplete, but the outer result stays CONTINUE.
 */
package com.dorderex.noos.microsoft.logic

import com.dorderex.noos.microsoft.db.SharedUserDb
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncOperation
import com.dorderex.noos.ops.SyncResult
import java.util.concurrent.CancellationException

class SharedUserSync<T : SyncOperation>(
    private val sharedUserDb: SharedUserDb,
    private val syncOperation: T,
) : SyncOperation {

    override fun sync(data: SyncData): SyncResult {
        val userSyncData = try {
            getSyncDatas(data)
        } catch (e: Exception) {
            // Interruption and cancellation are rethrown so a stopped sync really stops; other
            // errors only skip shared users.
            if (e is InterruptedException || e is CancellationException || Thread.currentThread().isInterrupted) throw e
            getCalendarSession(data)?.setIncomplete(true)
            TREE.d("Unable to list shared users: ${e.javaClass.simpleName}")
            return SyncResult.CONTINUE
        }

        // The session is told which users to expect by principal name, or by user id when that
        // extra is absent.
        getCalendarSession(data)?.expectSharedUsers(userSyncData.map { it.extras["extras.microsoft.principalName"] as String? ?: it.userId })
        for (sharedData in userSyncData) {
            try {
                if (Thread.currentThread().isInterrupted) throw InterruptedException("Shared sync interrupted")
                val result = syncOperation.sync(sharedData)
                if (Thread.currentThread().isInterrupted) throw InterruptedException("Shared sync interrupted")
                // An ABORT stops only this user; the loop goes on to the rest.
                if (result == SyncResult.ABORT) {
                    getCalendarSession(data)?.setIncomplete(true)
                    TREE.d("Shared user sync aborted; continuing with remaining users")
                }
            } catch (e: Exception) {
                if (e is InterruptedException || e is CancellationException || Thread.currentThread().isInterrupted) throw e
                getCalendarSession(data)?.setIncomplete(true)
                TREE.d("Shared user sync failed: ${e.javaClass.simpleName}; continuing with remaining users")
            }
        }
        return SyncResult.CONTINUE
    }

    private fun getSyncDatas(data: SyncData): List<SyncData> {
        // Copies already carry this flag, so passing one back in throws here, and sync turns that
        // into CONTINUE.
        val isSharedUserSync = data.extras["extras.microsoft.sharedUser"] as Boolean? ?: false
        if (isSharedUserSync) {
            throw IllegalArgumentException("Calling SharedUserSync recursively")
        }

        val principalNames = sharedUserDb.getPrincipalNames(data)
        return principalNames.map {
            data.copy(
                extras = data.extras.toMutableMap().apply {
                    this["extras.microsoft.principalName"] = it
                    this["extras.microsoft.sharedUser"] = true
                }
            )
        }
    }
}
