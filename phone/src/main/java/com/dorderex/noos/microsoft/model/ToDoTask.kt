/*
 * Moshi model of one to-do task read from JSON, where every field but id is nullable so absent
 * keys parse as null.
 */
package com.dorderex.noos.microsoft.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ToDoTask(
  val id: String,
  val title: String?,
  val dueDateTime: DateTimeTimeZone?,
  val status: Status?,
  val body: ItemBody?,
  val importance: Importance?,
  val recurrence: PatternedRecurrence?,
  val isReminderOn: Boolean?,
  val reminderDateTime: DateTimeTimeZone?,
  val hasAttachments: Boolean?,
  val categories: List<String>?,
  val startDateTime: DateTimeTimeZone?,
  @Json(name = "completedDateTime")
  val completionDateTime: DateTimeTimeZone?,
  val linkedResources: List<LinkedResource?>?,

  @Json(name = "@odata.etag")
  val etag: String?,
  @Json(name = "@removed")
  val reason: Map<String, String>?
) {
  /**
   * Constant names are the exact JSON strings; renaming one breaks parsing.
   */
  @JsonClass(generateAdapter = false)
  enum class Status { notStarted, inProgress, completed, waitingOnOthers, deferred }

  /**
   * Like Status, constant names must equal the JSON strings, handled by Moshi's built-in enum
   * adapter.
   */
  @JsonClass(generateAdapter = false)
  enum class Importance { low, normal, high }

  /**
   * The linkedResources list allows null entries, and both fields here may be null.
   */
  @JsonClass(generateAdapter = true)
  data class LinkedResource(
    val displayName: String?,
    val webUrl: String?
  )
}
