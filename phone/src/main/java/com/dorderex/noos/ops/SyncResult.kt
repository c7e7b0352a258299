package com.dorderex.noos.ops

/** Outcome of a [SyncOperation]. */
enum class SyncResult {
  /** The step finished (or failed in a way that allows the next steps to run). */
  CONTINUE,

  /** The sync must stop here. */
  ABORT,
}
