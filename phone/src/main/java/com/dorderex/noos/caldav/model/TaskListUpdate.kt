/*
 * Values for updating a task list; all four fields are non-null.
 */
package com.dorderex.noos.caldav.model

data class TaskListUpdate(
    val id: String,
    val name: String,
    val color: String,
    val cTag: String
)
