package com.dorderex.noos.google.db

import com.squareup.moshi.JsonClass

/**
 * The Google sync state of an account: the calendar list's sync token and etag, and per
 * calendar or task list a sync token (events: Calendar API nextSyncToken; tasks: the RFC 3339
 * time of the last complete download) and the etag/ctag it was taken with.
 */
@JsonClass(generateAdapter = true)
data class SyncState(
  val calendarSyncToken: String? = null,
  val calendarEtag: String? = null,
  val colorsEtag: String? = null,
  val eventSyncTokens: Map<String, String?> = emptyMap(),
  val eventCtags: Map<String, String?> = emptyMap()
) {
  fun eventSyncToken(calendarId: String): String? = eventSyncTokens[calendarId]

  fun eventCtag(calendarId: String): String? = eventCtags[calendarId]

  fun eventCopy(calendarId: String, eventSyncToken: String?, ctag: String?): SyncState = copy(
    eventSyncTokens = eventSyncTokens + (calendarId to eventSyncToken),
    eventCtags = eventCtags + (calendarId to ctag)
  )
}
