/*
 * Holds one task list; its JSON adapter requires all six fields present and non-null.
 */
package com.dorderex.noos.google.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaskList(
  val id: String,
  val kind: String,
  val etag: String,
  val title: String,
  val updated: String,
  val selfLink: String
)
