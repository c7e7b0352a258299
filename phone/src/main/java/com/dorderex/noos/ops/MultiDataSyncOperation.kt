package com.dorderex.noos.ops

/**
 * Runs [op] once for each [SyncData] that [getSyncDatas] derives from the incoming data (e.g. one
 * per calendar or task list). Stops at the first run that returns [SyncResult.ABORT].
 */
abstract class MultiDataSyncOperation(private val op: SyncOperation) : SyncOperation {

  abstract fun getSyncDatas(data: SyncData): List<SyncData>

  override fun sync(data: SyncData): SyncResult {
    for (syncData in getSyncDatas(data)) {
      if (op.sync(syncData) == SyncResult.ABORT) {
        return SyncResult.ABORT
      }
    }
    return SyncResult.CONTINUE
  }
}
