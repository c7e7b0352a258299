/*
 * Holds one reminder as an action name and a minute offset.
 */
package com.dorderex.noos.caldav.model

data class TaskReminder(
    val action: String,
    val minutesBeforeStart: Int
)
