/*
 * Maps CalDAV strings and numbers back to Android reminder methods, priorities and status values.
 * Every unknown input falls to a default.
 */
package com.dorderex.noos.android.caldav.db

import com.dorderex.noos.android.db.tasks.AndroidReminder.ReminderMethod
import com.dorderex.noos.android.db.tasks.AndroidTask.Priority
import com.dorderex.noos.android.db.tasks.AndroidTask.StatusDetailed

internal fun String.toTaskReminderMethod(): ReminderMethod {
    return when (this) {
        "DISPLAY" -> ReminderMethod.ALERT
        else -> ReminderMethod.EMAIL
    }
}

internal fun Int?.toAndroidPriority(): Priority = when (this) {
    1 -> Priority.VERY_HIGH
    2, 3, 4 -> Priority.HIGH
    // 5, 0, null and anything outside 1–9 give NONE, so a stored 5 reads back as NONE.
    5 -> Priority.NONE
    6, 7, 8 -> Priority.LOW
    9 -> Priority.VERY_LOW
    null -> Priority.NONE
    else -> Priority.NONE
}

internal fun String?.toAndroidStatus(): Int {
    return when (this) {
        "COMPLETED", "CANCELLED" -> 1
        else -> 0
    }
}

internal fun String?.toAndroidStatusDetailed(): StatusDetailed = when (this) {
    "NEEDS-ACTION" -> StatusDetailed.NOT_STARTED
    "IN-PROCESS" -> StatusDetailed.IN_PROGRESS
    "COMPLETED", "CANCELLED" -> StatusDetailed.COMPLETED
    else -> StatusDetailed.NOT_STARTED
}
