/*
 * Task payload for JSON. Only title, status, notes and due are serialized; the @Transient fields
 * stay local and default to null.
 */
package com.dorderex.noos.google.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TaskInsert(
    @Transient val localId: String? = null,
    @Transient val parentId: String? = null,
    val title: String,
    val status: String,
    val notes: String,
    val due: String?,
    @Transient val allDay: Boolean? = null,
    @Transient val dueMinute: Int? = null,
    @Transient val timeZone: String? = null
)
