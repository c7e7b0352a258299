/*
 * Bundles one task's fields alongside its localId and its id, uid and eTag.
 */
package com.dorderex.noos.caldav.model

/**
 * Only localId, id, uid, eTag, summary and allDay are non-null; every other field may hold null.
 */
data class TaskUpdate(
    val localId: String,
    val id: String,
    val uid: String,
    val eTag: String,
    val summary: String,
    val description: String?,
    val due: String?,
    val start: String?,
    val allDay: Boolean,
    val color: String?,
    val location: String?,
    val priority: Int?,
    val status: String?,
    val relatedTo: String?,
    val reminders: List<TaskReminder>?,
    val categories: List<String>?,
    val rrule: String?,
    val percentageComplete: Int?
)
