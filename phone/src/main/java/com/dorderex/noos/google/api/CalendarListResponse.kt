package com.dorderex.noos.google.api

import com.dorderex.noos.google.model.Calendar

/** One page of calendarList.list; the last page carries [nextSyncToken]. */
data class CalendarListResponse(
  val etag: String? = null,
  val nextPageToken: String? = null,
  val nextSyncToken: String? = null,
  val items: List<Calendar> = emptyList()
)
