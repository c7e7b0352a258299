/*
 * Holds a list of task lists from a JSON response, with nextLink read from "@odata.nextLink" and
 * null when that key is absent or null.
 */
package com.dorderex.noos.microsoft.api

import com.dorderex.noos.microsoft.model.ToDoTaskList
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ToDoTaskListResponse(
    val value: List<ToDoTaskList>,
    @Json(name = "@odata.nextLink")
    val nextLink: String?
)
