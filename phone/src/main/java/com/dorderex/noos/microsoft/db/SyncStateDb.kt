package com.dorderex.noos.microsoft.db

import com.dorderex.noos.ops.SyncData

/** The Microsoft sync state of the account in the sync data. */
interface SyncStateDb {
  fun load(data: SyncData): SyncState?

  fun save(data: SyncData, newState: SyncState, oldState: SyncState?)
}
