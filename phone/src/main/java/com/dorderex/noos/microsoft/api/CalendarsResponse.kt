package com.dorderex.noos.microsoft.api

import com.squareup.moshi.Json

/** A page of the user's calendars. */
data class CalendarsResponse(
  val value: List<Calendar>,
  @Json(name = "@odata.nextLink") val nextLink: String? = null
) {
  /** Graph calendar. [hexColor] is "#RRGGBB" or "" when the calendar uses a preset [color]. */
  data class Calendar(
    val id: String,
    val name: String,
    val color: String? = null,
    val hexColor: String? = null,
    val changeKey: String? = null,
    val canEdit: Boolean = true,
    val isDefaultCalendar: Boolean? = null,
    val owner: Owner? = null
  )

  data class Owner(val name: String?, val address: String?)
}
