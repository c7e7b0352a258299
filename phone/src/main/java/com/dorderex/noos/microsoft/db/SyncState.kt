package com.dorderex.noos.microsoft.db

import com.squareup.moshi.JsonClass

/**
 * The Microsoft sync state of an account: per calendar or to-do list the delta token of the last
 * complete download.
 */
@JsonClass(generateAdapter = false)
data class SyncState(
  val eventDeltaTokens: Map<String, String?> = emptyMap()
) {
  fun eventDeltaToken(id: String): String? = eventDeltaTokens[id]

  fun eventCopy(id: String, deltaToken: String?): SyncState = copy(eventDeltaTokens = eventDeltaTokens + (id to deltaToken))
}
