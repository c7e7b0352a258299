/*
 * Carries the values for creating a task, with a nullable localId beside id and uid; unlike Task,
 * summary must be non-null.
 */
package com.dorderex.noos.caldav.model

/**
 * start and percentageComplete are private, so other code cannot read them, yet they still count
 * in equals, hashCode, toString and copy.
 */
data class TaskInsert(
    val localId: String?,
    val id: String,
    val uid: String,
    val summary: String,
    val description: String?,
    val due: String?,
    private val start: String?,
    val allDay: Boolean,
    val color: String?,
    val location: String?,
    val priority: Int?,
    val status: String?,
    val relatedTo: String?,
    val reminders: List<TaskReminder>?,
    val categories : List<String>? ,
    val rrule: String?,
    private val percentageComplete : Int?
)
