/*
 * Declares task position storage: a dirty flag, an initial-download flag, a read of all positions
 * and a write of one position.
 */
package com.dorderex.noos.google.db

import com.dorderex.noos.ops.SyncData

interface TaskPositionDb {

    fun isDirty(data: SyncData): Boolean
    fun markDirty(data: SyncData)
    fun clearDirty(data: SyncData)

    fun needsInitialDownload(data: SyncData): Boolean
    fun clearInitialDownload(data: SyncData)

    fun getPositions(data: SyncData): List<TaskPosition>

    fun updatePosition(data: SyncData, listId: String, syncId: String, position: Int)

}
