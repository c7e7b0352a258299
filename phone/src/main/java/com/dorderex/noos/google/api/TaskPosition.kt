package com.dorderex.noos.google.api

import com.squareup.moshi.JsonClass

/**
 * Only id is required. The other fields default to null, so partial objects parse.
 */
@JsonClass(generateAdapter = true)
data class TaskPosition(
  val id: String,
  val parent: String? = null,
  val position: String? = null,
  val hidden: Boolean? = null,
  val deleted: Boolean? = null,
)
