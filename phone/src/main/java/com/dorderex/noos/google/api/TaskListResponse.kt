/*
 * Models one page of tasks with an optional next-page token; missing items default to empty.
 */
package com.dorderex.noos.google.api

import com.dorderex.noos.google.model.Task
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaskListResponse(
  val kind: String,
  val etag: String,
  val nextPageToken: String?,
  val items: List<Task> = emptyList()
)
