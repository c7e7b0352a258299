/*
 * Body for creating a task list; localId is transient, so only displayName is serialized.
 */
package com.dorderex.noos.microsoft.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ToDoTaskListInsert(
    @Transient val localId: String? = null,
    val displayName: String
)
