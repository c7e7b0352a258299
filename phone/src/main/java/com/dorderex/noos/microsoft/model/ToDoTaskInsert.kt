/*
 * Holds the fields sent to create a to-do task, and Moshi serializes every property except
 * localId.
 */
package com.dorderex.noos.microsoft.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ToDoTaskInsert(
    // Local only, not serialized.
    @Transient
    val localId: String? = null,
    val title: String,
    val dueDateTime: DateTimeTimeZone?,
    val status: ToDoTask.Status,
    val body: ItemBody,
    val importance: ToDoTask.Importance,
    val recurrence: PatternedRecurrence?,
    val reminderDateTime: DateTimeTimeZone?,
    val categories: List<String>,
    val startDateTime: DateTimeTimeZone?,
    val completedDateTime: DateTimeTimeZone?,
)
