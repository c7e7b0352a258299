/*
 * Holds an immutable map from calendar id to event sync token.
 */
package com.dorderex.noos.caldav.db

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SyncState(
    val eventSyncTokens: Map<String, String?> = emptyMap()
) {

    fun eventSyncToken(calendarId: String): String? = eventSyncTokens[calendarId]

    /**
     * toMutableMap copies the map, so this instance stays unchanged, and a null token is stored as
     * an entry rather than removed.
     */
    fun eventCopy(calendarId: String, syncToken: String?): SyncState =
        copy(eventSyncTokens = eventSyncTokens.toMutableMap().apply { put(calendarId, syncToken) })
}
