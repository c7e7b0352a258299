/*
 * Carries the title for a new task list; its adapter ignores localId.
 */
package com.dorderex.noos.google.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaskListInsert(
  @Transient val localId: String? = null,
  val title: String
)
