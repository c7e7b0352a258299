package com.dorderex.noos.microsoft.api

import com.dorderex.noos.microsoft.model.Event
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** A page of events (calendarView delta or instances). */
@JsonClass(generateAdapter = true)
data class EventsResponse(
  val value: List<Event>,
  @Json(name = "@odata.nextLink") val nextLink: String?,
  @Json(name = "@odata.deltaLink") val deltaLink: String?
)
