/*
 * Holds one task list parsed from JSON; Moshi generates its adapter and fills etag from the
 * "@odata.etag" key.
 */
package com.dorderex.noos.microsoft.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ToDoTaskList(
    val id: String,
    val displayName: String,
    val isOwner: Boolean,
    val isShared: Boolean,
    val wellknownListName: WellKnownListName,
    @Json(name = "@odata.etag") val etag: String
) {
    @JsonClass(generateAdapter = false)
    enum class WellKnownListName {
        /**
         * Matched against JSON strings by exact constant name.
         */
        none, defaultList, flaggedEmails, unknownFutureValue
    }
}
