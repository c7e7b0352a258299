package com.dorderex.noos.android.microsoft.db

import com.dorderex.noos.android.db.AndroidSyncStateDb
import com.dorderex.noos.android.google.db.account
import com.dorderex.noos.microsoft.db.SyncState
import com.dorderex.noos.microsoft.db.SyncStateDb
import com.dorderex.noos.ops.SyncData
import com.squareup.moshi.Moshi

/** The Microsoft sync state as JSON in the Calendar provider's sync state of the account. */
class SyncStateDbForAndroid(
  private val syncStateDb: AndroidSyncStateDb,
  moshi: Moshi
) : SyncStateDb {

  private val adapter = moshi.adapter(SyncState::class.java)

  override fun load(data: SyncData): SyncState? =
    syncStateDb.load(data.account())?.let { runCatching { adapter.fromJson(it) }.getOrNull() }

  @Synchronized
  override fun save(data: SyncData, newState: SyncState, oldState: SyncState?) {
    // Steps of other calendars or lists may have saved meanwhile: their tokens are kept.
    val current = load(data) ?: SyncState()
    val changed = newState.eventDeltaTokens.filter { (id, token) -> oldState?.eventDeltaToken(id) != token || id !in current.eventDeltaTokens }
    val merged = current.copy(eventDeltaTokens = current.eventDeltaTokens + changed)
    if (merged != current) syncStateDb.persist(data.account(), adapter.toJson(merged))
  }
}
