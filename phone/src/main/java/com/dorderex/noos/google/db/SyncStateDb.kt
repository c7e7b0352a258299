package com.dorderex.noos.google.db

import com.dorderex.noos.ops.SyncData

/** The Google sync state of the account in the sync data. */
interface SyncStateDb {
  fun load(data: SyncData): SyncState?

  /** Stores [newState]; [oldState] is the state it was derived from. */
  fun save(data: SyncData, newState: SyncState, oldState: SyncState?)
}
