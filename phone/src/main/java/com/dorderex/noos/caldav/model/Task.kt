/*
 * Holds one task's fields as plain values, and being a data class, compares by value and is
 * changed by copying with copy().
 */
package com.dorderex.noos.caldav.model

/**
 * Besides id, uid and allDay, only timeZone and categories are non-null; etag, reminders and every
 * other field may be null.
 */
data class Task(
    val id: String,
    val uid: String,
    val etag: String?,
    val summary: String?,
    val description: String?,
    val due: String?,
    val start: String?,
    val timeZone: String,
    val allDay: Boolean,
    val location: String?,
    val color: String?,
    val priority: Int?,
    val status: String?,
    val relatedTo: String?,
    val percentComplete : Int?,
    val categories : List<String>,
    val reminders: List<TaskReminder>?,
    val rrule: String?
)
