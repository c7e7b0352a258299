/*
 * Decodes one page of task lists through a Moshi-generated adapter; a missing items field yields
 * an empty list.
 */
package com.dorderex.noos.google.api

import com.dorderex.noos.google.model.TaskList
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaskListListResponse(
    val kind: String,
    val etag: String,
    val nextPageToken: String?,
    val items: List<TaskList> = emptyList()
)
