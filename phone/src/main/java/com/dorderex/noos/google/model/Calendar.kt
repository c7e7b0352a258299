/*
 * Holds one calendar's fields for Moshi's generated adapter. Flags, summary and access role have
 * defaults, so JSON that lacks those keys still decodes.
 */
package com.dorderex.noos.google.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Calendar(
  val id: String,
  val etag: String,
  val deleted: Boolean = false,
  val hidden: Boolean = false,

  val summary: String = "",
  val description: String?,
  val location: String?,
  val timeZone: String?,
  val summaryOverride: String?,

  val colorId: String?,
  val backgroundColor: String?,
  val foregroundColor: String?,

  val primary: Boolean = false,
  val selected: Boolean = false,

  val accessRole: AccessRole = AccessRole.FREE_BUSY_READER
) {
  @JsonClass(generateAdapter = false)
  enum class AccessRole {
    /**
     * Each constant is matched against the string in its Json name, not its Kotlin name, when read
     * or written.
     */
    @Json(name = "freeBusyReader") FREE_BUSY_READER,
    @Json(name = "reader") READER,
    @Json(name = "writer") WRITER,
    @Json(name = "owner") OWNER
  }
}
