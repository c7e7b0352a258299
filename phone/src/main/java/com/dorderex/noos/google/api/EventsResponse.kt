/*
 * Decodes one page of events through a Moshi-generated adapter; when the JSON has no items field,
 * items is an empty list.
 */
package com.dorderex.noos.google.api

import com.dorderex.noos.google.model.Event
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EventsResponse(
    val etag: String,
    val nextPageToken: String?,
    val nextSyncToken: String?,
    val timeZone: String,
    val defaultReminders: List<Event.Reminder>,
    val items: List<Event> = emptyList()
)
