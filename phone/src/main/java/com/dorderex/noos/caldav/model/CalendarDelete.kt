package com.dorderex.noos.caldav.model

/** A calendar deleted locally, to be deleted on the server. */
data class CalendarDelete(
  val id: String
)
