/*
 * Carries the fields sent to create a calendar; localId stays local and is never serialized.
 */
package com.dorderex.noos.google.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CalendarInsert(
  @Transient val localId: Long = 0,
  
  val summary: String,
  val description: String?,
  val location: String?,
  val timezone: String?
)
