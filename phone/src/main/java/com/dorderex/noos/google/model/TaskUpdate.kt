/*
 * Carries a task's fields as JSON through a generated Moshi adapter, which skips the transient
 * fields, so they are absent from JSON and decode as their null defaults.
 */
package com.dorderex.noos.google.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaskUpdate(
    @Transient private val localId: String? = null,
    val id: String,
    val parentId: String?,
    val title: String,
    val status: String,
    val notes: String,
    val due: String?,
    @Transient val allDay: Boolean? = null,
    @Transient val dueMinute: Int? = null,
    @Transient val timeZone: String? = null
)
