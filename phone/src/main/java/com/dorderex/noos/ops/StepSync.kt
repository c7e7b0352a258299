package com.dorderex.noos.ops

import dagger.Lazy

/**
 * Runs the [uploads] and then, unless the sync is upload-only, the [downloads], each step once and
 * in the given order. The first step that returns [SyncResult.ABORT] ends the sync with ABORT.
 * Steps are resolved from their [Lazy] only when they run.
 */
fun syncInOrder(
  data: SyncData,
  uploads: List<Lazy<out SyncOperation>>,
  downloads: List<Lazy<out SyncOperation>>
): SyncResult {
  for (step in uploads) {
    if (step.get().sync(data) == SyncResult.ABORT) return SyncResult.ABORT
  }
  if (data.uploadOnly) return SyncResult.CONTINUE
  for (step in downloads) {
    if (step.get().sync(data) == SyncResult.ABORT) return SyncResult.ABORT
  }
  return SyncResult.CONTINUE
}
