/*
 * Values for creating a task list; syncToken is private, unreadable elsewhere.
 */
package com.dorderex.noos.caldav.model

data class TaskListInsert(
    val localId: String?,
    val name: String,
    val color: String,
    private val syncToken: String,
)
