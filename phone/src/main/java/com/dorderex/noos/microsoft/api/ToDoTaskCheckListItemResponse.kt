package com.dorderex.noos.microsoft.api

import com.dorderex.noos.microsoft.model.ToDoTaskCheckListItem
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/** A page of a to-do's checklist items. */
@JsonClass(generateAdapter = true)
data class ToDoTaskCheckListItemResponse(
  val value: List<ToDoTaskCheckListItem>,
  @Json(name = "@odata.nextLink") val nextLink: String? = null
)
