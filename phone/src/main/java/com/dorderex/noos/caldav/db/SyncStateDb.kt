package com.dorderex.noos.caldav.db

import com.dorderex.noos.ops.SyncData

/** The CalDAV sync state (sync tokens / ctags per collection) of the account in the sync data. */
interface SyncStateDb {
  fun load(data: SyncData): SyncState?

  /**
   * Stores [newSyncState]. [freshState] is the state [newSyncState] was derived from; tokens that
   * another collection changed meanwhile are kept.
   */
  fun save(data: SyncData, newSyncState: SyncState, freshState: SyncState?)
}
