/*
 * Converts a local AndroidTask into CalDAV insert or update models. Dates become UTC strings,
 * priority and completion become CalDAV values, and reminder methods become alarm action names.
 * toInsert creates a new identity for the task, while toUpdate reuses the task's sync id, uid and
 * ETag.
 */
package com.dorderex.noos.android.caldav.db

import com.dorderex.noos.android.db.tasks.AndroidReminder
import com.dorderex.noos.android.db.tasks.AndroidReminder.ReminderMethod
import com.dorderex.noos.android.db.tasks.AndroidTask
import com.dorderex.noos.android.db.tasks.AndroidTask.Priority
import com.dorderex.noos.caldav.logic.ColorMapper
import com.dorderex.noos.caldav.logic.Ical4jConfig
import com.dorderex.noos.caldav.model.TaskInsert
import com.dorderex.noos.caldav.model.TaskReminder
import com.dorderex.noos.caldav.model.TaskUpdate
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.UUID

internal fun AndroidTask.toInsert(
    reminders: List<TaskReminder>?,
    categories: List<String>?,
    relatedTo: String?
): TaskInsert {
    // A new random value on each call fills both id and uid, so converting the same task twice
    // gives two distinct server identities.
    val uidAndTaskId = UUID.randomUUID().toString()

    return TaskInsert(
        localId = localId,
        id = uidAndTaskId,
        uid = uidAndTaskId,
        summary = title,
        description = description,
        due = dueDate.toTaskICalendarFormat(allDay, timeZone),
        start = startDateTime?.toTaskICalendarFormat(allDay, timeZone),
        allDay = allDay,
        color = ColorMapper.hexToName(if (color != 0) color.toHexColor() else null),
        location = location,
        priority = toCalDavPriority(),
        status = status.toCalDavStatus(),
        relatedTo = relatedTo,
        reminders = reminders,
        categories = categories,
        rrule = rrule,
        percentageComplete = percentageComplete
    )
}

internal fun AndroidTask.toUpdate(
    reminders: List<TaskReminder>?,
    categories: List<String>?,
    relatedTo: String?
): TaskUpdate {
    return TaskUpdate(
        localId = localId,
        id = syncId!!,
        uid = uid ?: syncId!!,
        eTag = etag ?: error("CalDAV task requires an ETag for updates"),
        summary = title,
        description = description,
        due = dueDate.toTaskICalendarFormat(allDay, timeZone),
        start = startDateTime?.toTaskICalendarFormat(allDay, timeZone),
        allDay = allDay,
        color = ColorMapper.hexToName(if (color != 0) color.toHexColor() else null),
        location = location,
        priority = toCalDavPriority(),
        status = status.toCalDavStatus(),
        relatedTo = relatedTo,
        reminders = reminders,
        categories = categories,
        rrule = rrule,
        percentageComplete = percentageComplete
    )
}

@Suppress("DEPRECATION")
internal fun Long.toTaskICalendarFormat(allDay: Boolean, timeZone: String): String? {
    // Long.MAX_VALUE marks an absent date and becomes null instead of a formatted string.
    if (this == Long.MAX_VALUE) return null

    val zoneId = ZoneId.of(timeZone)
    val dateFormat = if (allDay) Ical4jConfig.dateOnlyFormatter else Ical4jConfig.dateTimeFormatter
    // The millis are read in the task's zone, then shifted to UTC wall time before formatting, so
    // an all-day value at 00:00 in UTC+1 formats as the previous date. ZoneId.of throws on an
    // unknown zone id.
    return LocalDateTime.ofInstant(Instant.ofEpochMilli(this), zoneId)
        .atZone(zoneId)
        .withZoneSameInstant(ZoneId.of("UTC"))
        .toLocalDateTime()
        .format(dateFormat)
}

internal fun AndroidReminder.toTaskReminder() =
    TaskReminder(method.toTaskReminderMethod(), minutes)

internal fun ReminderMethod.toTaskReminderMethod() = when (this) {
    ReminderMethod.ALERT -> "DISPLAY"
    ReminderMethod.EMAIL -> "EMAIL"
}

internal fun AndroidTask.hasPriorityChanged(): Boolean {
    // The stored CalDAV value is mapped back and compared, so only a local edit to priority counts
    // as a change.
    return priority != calDavPriority.toAndroidPriority()
}

internal fun AndroidTask.toCalDavPriority(): Int? {
    // If the stored value is 3 and the task is still HIGH, 3 is kept instead of being rewritten to
    // 4. Changing the task to LOW sends 7.
    return if (hasPriorityChanged()) {
        when (priority) {
            Priority.NONE -> null
            Priority.VERY_HIGH -> 1
            Priority.HIGH -> 4
            Priority.MEDIUM -> 5
            Priority.LOW -> 7
            Priority.VERY_LOW -> 9
        }
    } else {
        // 0 is an invalid value for priority. 0 is used for RFC5545's "Undefined" state, which is the
        // same as null for us
        if (calDavPriority == 0) null else calDavPriority
    }
}

/**
 * Any task that is not completed is sent as IN-PROCESS, never as NEEDS-ACTION.
 */
internal fun Boolean.toCalDavStatus() = if (this) "COMPLETED" else "IN-PROCESS"
