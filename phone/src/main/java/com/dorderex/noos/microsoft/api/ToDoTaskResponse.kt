/*
 * Holds a list of tasks plus two optional links read from "@odata.nextLink" and
 * "@odata.deltaLink", each null when absent or null.
 */
package com.dorderex.noos.microsoft.api

import com.dorderex.noos.microsoft.model.ToDoTask
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ToDoTaskResponse(
    val value: List<ToDoTask>,
    @Json(name = "@odata.nextLink")
    val nextLink: String?,
    @Json(name = "@odata.deltaLink")
    val deltaLink: String?
)
