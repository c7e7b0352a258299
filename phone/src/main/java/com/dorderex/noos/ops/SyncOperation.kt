package com.dorderex.noos.ops

/** One step of a sync (a download, an upload, or a group of steps). */
interface SyncOperation {

  /** Runs the step; [SyncResult.ABORT] tells the caller to stop the remaining steps. */
  fun sync(data: SyncData): SyncResult
}
