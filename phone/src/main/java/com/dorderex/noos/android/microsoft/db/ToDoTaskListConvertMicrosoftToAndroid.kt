/*
 * Maps To Do list attributes to Android task list values: a palette colour, an access level and a
 * primary flag.
 */
package com.dorderex.noos.android.microsoft.db

import android.graphics.Color
import com.dorderex.noos.android.db.tasks.AndroidTaskList
import com.dorderex.noos.microsoft.model.TasklistColor
import com.dorderex.noos.microsoft.model.ToDoTaskList
import java.util.TimeZone

/**
 * Read once, from the device default zone at load time.
 */
val TODO_TASK_LIST_TIME_ZONE: String = TimeZone.getDefault().id!!

fun Int.toColor(): Int {
    // Wraps the index, so with n palette entries the value n+2 picks the third colour.
    return Color.parseColor(TasklistColor.Colors.values()[this % TasklistColor.Colors.values().size].hex)
}

fun ToDoTaskList.WellKnownListName.toAccessLevel(): AndroidTaskList.AccessLevel {
    return when (this) {
        // Flagged emails are read-only; every other list is owned.
        ToDoTaskList.WellKnownListName.flaggedEmails -> AndroidTaskList.AccessLevel.READ
        else -> AndroidTaskList.AccessLevel.OWNER
    }
}

fun ToDoTaskList.WellKnownListName.toPrimary(): Boolean {
    return this == ToDoTaskList.WellKnownListName.defaultList
}
