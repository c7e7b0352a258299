/*
 * Carries a task list's id and title as JSON; the transient localId is never serialized.
 */
package com.dorderex.noos.google.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaskListUpdate(
    @Transient private val localId: String? = null,
    val id: String,
    val title: String
)
