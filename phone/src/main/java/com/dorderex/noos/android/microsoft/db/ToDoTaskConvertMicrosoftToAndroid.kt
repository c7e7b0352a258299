/*
 * Converts Microsoft To Do task fields into the values the Android task store uses: completion
 * flags, detailed status, priority, due date, recurrence rule and reminder settings. Due and
 * reminder times are read in UTC unless the task recurs, in which case each time's own zone is
 * used. A time of day placed after a "BC2-Time: " marker in the body marks the task as not all-day
 * and also shifts the reminder offset.
 */
package com.dorderex.noos.android.microsoft.db

import com.dorderex.noos.android.db.tasks.AndroidReminder
import com.dorderex.noos.android.db.tasks.AndroidTask
import com.dorderex.noos.microsoft.model.ItemBody
import com.dorderex.noos.microsoft.model.ToDoTask
import com.dorderex.noos.microsoft.model.ToDoTaskCheckListItem
import java.util.TimeZone

fun ToDoTask.getDueDate(): Long {
    // A missing due date yields Long.MAX_VALUE rather than zero.
    val due = dueDateTime ?: return Long.MAX_VALUE
    return due.toMillis(getTimeZone(), true)
}

// A task whose body carries a time of day is not an all-day task.
fun ToDoTask.getAllDay() = body?.content?.contains("BC2-Time: ")?.not() ?: true

/**
 * Always UTC, whatever the task carries.
 */
fun ToDoTask.getTimeZone(): String = "UTC"

fun ToDoTask.getRrule(): String? {
    // Any failure while building the rule yields null, so an unconvertible recurrence is dropped
    // instead of failing the whole conversion.
    return try {
        recurrence?.toRrule(allDay = getAllDay())
    } catch (e: Exception) {
        null
    }
}

fun ToDoTask.Status.toAndroidStatus(): Int {
    return when (this) {
        ToDoTask.Status.completed -> 1
        else -> 0
    }
}

fun ToDoTaskCheckListItem.toAndroidStatus(): Int {
    return when (isChecked) {
        true -> 1
        else -> 0
    }
}

fun ToDoTask.Status.toAndroidStatusDetailed(): AndroidTask.StatusDetailed {
    return when (this) {
        ToDoTask.Status.notStarted -> AndroidTask.StatusDetailed.NOT_STARTED
        ToDoTask.Status.inProgress -> AndroidTask.StatusDetailed.IN_PROGRESS
        ToDoTask.Status.completed -> AndroidTask.StatusDetailed.COMPLETED
        ToDoTask.Status.waitingOnOthers -> AndroidTask.StatusDetailed.WAITING_ON_OTHERS
        ToDoTask.Status.deferred -> AndroidTask.StatusDetailed.DEFERRED
    }
}

fun ToDoTask.Importance.toAndroidPriority(): AndroidTask.Priority {
    return when (this) {
        ToDoTask.Importance.low -> AndroidTask.Priority.VERY_LOW
        // Normal importance carries no priority.
        ToDoTask.Importance.normal -> AndroidTask.Priority.NONE
        ToDoTask.Importance.high -> AndroidTask.Priority.VERY_HIGH
    }
}

fun ToDoTask.getReminderMethod(): AndroidReminder.ReminderMethod? {
    // Both false and null give no reminder method.
    return when (isReminderOn) {
        true -> AndroidReminder.ReminderMethod.ALERT
        else -> null
    }
}

fun ToDoTask.getReminderMinutesBeforeStart(): Int {
    val due = dueDateTime ?: return 0
    val reminder = reminderDateTime ?: return 0
    val timeOfDayInMillisFromBody = getTimeOfDayInMillisFromBody(body)

    val dueMillis: Long
    val reminderMillis: Long
    val offsetInMillis: Int

    // Only recurring tasks use the zones stored on the two times, and all four fields must be
    // present, otherwise the result is 0.
    if (recurrence == null) {
        dueMillis = getDueDate()
        reminderMillis = reminder.toMillis(getTimeZone(), false)
        offsetInMillis = TimeZone.getDefault().getOffset(getDueDate())
    } else {
        if (due.dateTime == null || due.timeZone == null || reminder.dateTime == null || reminder.timeZone == null) {
            return 0
        }
        dueMillis = due.toMillis(due.timeZone!!, true)
        reminderMillis = reminder.toMillis(reminder.timeZone!!.toStandardTimeZone(), false)
        offsetInMillis = TimeZone.getDefault().getOffset(dueMillis)
    }

    // Equals due minus reminder plus body time minus zone offset: with due D, reminder D plus
    // 30,600,000, body time 9:00 (32,400,000) and offset 0, this gives 1,800,000.
    val millisBeforeStart = dueMillis - (reminderMillis - (timeOfDayInMillisFromBody - offsetInMillis))

    // Integer division truncates, so 1,800,000 ms becomes 30; a reminder later than the computed
    // start gives a negative value.
    return (millisBeforeStart / 1000 / 60).toInt()
}

// Reads the "hours:minutes" time of day that follows the BC2-Time marker in the body.
fun getTimeOfDayInMillisFromBody(body: ItemBody?): Long {
    if (body != null && body.content?.isNotEmpty() == true) {
        // If the marker appears more than once, only the text between the first and second is
        // read.
        val split = body.content!!.split("BC2-Time: ")

        if (split.size > 1) {
            return try {
                val timeOfDay = split[1].trim().let { timeOfDayString ->
                    val newlineIndex = timeOfDayString.indexOf("\n")
                    if (newlineIndex != -1) {
                        timeOfDayString.substring(0, newlineIndex)
                    } else {
                        timeOfDayString
                    }
                }
                timeOfDayToMilliseconds(timeOfDay)
            } catch (e: Exception) {
                // Malformed times such as "9" or "ab:cd" fall back to 0.
                0
            }
        }
    }
    return 0
}

fun timeOfDayToMilliseconds(timeOfDay: String): Long {
    val split = timeOfDay.split(":")
    val hoursToMinutes = split[0].toInt() * 60
    val totalMinutes = hoursToMinutes + split[1].toInt()
    // "9:30" gives 570 minutes, or 34,200,000 ms.
    return totalMinutes * 60000L
}
