/*
 * One page of task positions with an optional next-page token.
 */
package com.dorderex.noos.google.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaskPositionResponse(
  val nextPageToken: String? = null,
  val items: List<TaskPosition> = emptyList(),
)
