package com.dorderex.noos.google.model

/**
 * The changed calendar-list entry for calendarList.patch: the user's name and color of a calendar.
 * [id] is null for a calendar that is being created (it comes from the insert response); [localId]
 * is the row it came from. Null values are not sent.
 */
data class CalendarUpdate(
  @Transient val localId: Long = 0,
  @Transient val id: String? = null,
  val summaryOverride: String? = null,
  val colorId: String? = null,
  val backgroundColor: String? = null,
  val foregroundColor: String? = null,
  val selected: Boolean? = null,
  val hidden: Boolean? = null
) {
  /** An RGB color is only taken by the server with colorRgbFormat=true. */
  fun hasBackgroundColor(): Boolean = backgroundColor != null
}
