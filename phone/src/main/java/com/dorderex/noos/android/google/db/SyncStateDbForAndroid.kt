package com.dorderex.noos.android.google.db

import com.dorderex.noos.android.db.AndroidSyncStateDb
import com.dorderex.noos.google.db.SyncState
import com.dorderex.noos.google.db.SyncStateDb
import com.dorderex.noos.ops.SyncData
import com.squareup.moshi.Moshi

/** The Google sync state as JSON in the Calendar provider's sync state of the account. */
class SyncStateDbForAndroid(
  private val syncStateDb: AndroidSyncStateDb,
  moshi: Moshi
) : SyncStateDb {

  private val adapter = moshi.adapter(SyncState::class.java)

  override fun load(data: SyncData): SyncState? =
    syncStateDb.load(data.account())?.let { runCatching { adapter.fromJson(it) }.getOrNull() }

  /**
   * Steps of other calendars or task lists may have saved meanwhile: only what this step changed
   * against [oldState] is written over the stored state.
   */
  @Synchronized
  override fun save(data: SyncData, newState: SyncState, oldState: SyncState?) {
    val current = load(data) ?: SyncState()
    fun <V> pick(new: V, old: V?, stored: V): V = if (oldState == null || new != old) new else stored
    val tokens = newState.eventSyncTokens.filter { (id, token) -> oldState?.eventSyncToken(id) != token || id !in current.eventSyncTokens }
    val ctags = newState.eventCtags.filter { (id, ctag) -> oldState?.eventCtag(id) != ctag || id !in current.eventCtags }
    val merged = current.copy(
      calendarSyncToken = pick(newState.calendarSyncToken, oldState?.calendarSyncToken, current.calendarSyncToken),
      calendarEtag = pick(newState.calendarEtag, oldState?.calendarEtag, current.calendarEtag),
      colorsEtag = pick(newState.colorsEtag, oldState?.colorsEtag, current.colorsEtag),
      eventSyncTokens = current.eventSyncTokens + tokens,
      eventCtags = current.eventCtags + ctags
    )
    if (merged != current || load(data) == null) syncStateDb.persist(data.account(), adapter.toJson(merged))
  }
}
