package com.dorderex.noos.android.microsoft.db

import com.dorderex.noos.android.db.tasks.AndroidReminder
import com.dorderex.noos.android.db.tasks.AndroidTask
import com.dorderex.noos.microsoft.model.DateTimeTimeZone
import com.dorderex.noos.microsoft.model.ItemBody
import com.dorderex.noos.microsoft.model.ToDoCheckListItemInsert
import com.dorderex.noos.microsoft.model.ToDoCheckListItemUpdate
import com.dorderex.noos.microsoft.model.ToDoTask
import com.dorderex.noos.microsoft.model.ToDoTaskInsert
import com.dorderex.noos.microsoft.model.ToDoTaskUpdate
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

// A local task as Microsoft To Do takes it. To Do keeps only the due date; the time of day of a
// timed task travels in the body as "BC2-Time: HH:mm" (read back by getAllDay /
// getTimeOfDayInMillisFromBody).

private val GRAPH_DATE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS")
private const val TIME_MARKER = "BC2-Time: "

private fun utc(millis: Long) = DateTimeTimeZone(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC).format(GRAPH_DATE_TIME), "UTC")

private fun AndroidTask.zone(): ZoneId = runCatching { ZoneId.of(timeZone) }.getOrDefault(ZoneId.systemDefault())

/** The due date as a midnight (To Do ignores the time), or null without a due date. */
private fun AndroidTask.graphDue(): DateTimeTimeZone? {
  if (dueDate == Long.MAX_VALUE) return null
  val date = Instant.ofEpochMilli(dueDate).atZone(if (allDay) ZoneOffset.UTC else zone()).toLocalDate()
  return DateTimeTimeZone(date.atStartOfDay().format(GRAPH_DATE_TIME), "UTC")
}

/** The description, with the time of day of a timed task appended when it is not there yet. */
private fun AndroidTask.graphBody(): ItemBody {
  val text = description
  if (allDay || dueDate == Long.MAX_VALUE || text.contains(TIME_MARKER)) return ItemBody("text", text)
  val time = "%d:%02d".format(dueMinute / 60, dueMinute % 60)
  return ItemBody("text", if (text.isEmpty()) "$TIME_MARKER$time" else "$text\n\n$TIME_MARKER$time")
}

private fun AndroidTask.graphStatus(): ToDoTask.Status = when {
  status -> ToDoTask.Status.completed
  else -> when (statusDetailed) {
    AndroidTask.StatusDetailed.IN_PROGRESS -> ToDoTask.Status.inProgress
    AndroidTask.StatusDetailed.WAITING_ON_OTHERS -> ToDoTask.Status.waitingOnOthers
    AndroidTask.StatusDetailed.DEFERRED -> ToDoTask.Status.deferred
    else -> ToDoTask.Status.notStarted
  }
}

private fun AndroidTask.graphImportance(): ToDoTask.Importance = when (priority) {
  AndroidTask.Priority.HIGH, AndroidTask.Priority.VERY_HIGH -> ToDoTask.Importance.high
  AndroidTask.Priority.LOW, AndroidTask.Priority.VERY_LOW -> ToDoTask.Importance.low
  AndroidTask.Priority.NONE, AndroidTask.Priority.MEDIUM -> ToDoTask.Importance.normal
}

private fun AndroidTask.graphRecurrence() =
  rrule?.takeIf { dueDate != Long.MAX_VALUE }?.let { runCatching { it.toPatternedRecurrence(dueDate, timeZone, allDay) }.getOrNull() }

/** A local task not on the server yet; [reminder] is the first reminder's time. */
fun AndroidTask.toInsertToDoTask(reminder: DateTimeTimeZone?, categories: List<String>): ToDoTaskInsert = ToDoTaskInsert(
  localId = localId,
  title = title,
  dueDateTime = graphDue(),
  status = graphStatus(),
  body = graphBody(),
  importance = graphImportance(),
  recurrence = graphRecurrence(),
  reminderDateTime = reminder,
  categories = categories,
  startDateTime = startDateTime?.let { utc(it) },
  completedDateTime = completedDateTime?.let { utc(it) }
)

/** A changed local task as a patch of every synced field; [reminderStatus] 0 keeps the reminder on. */
fun AndroidTask.toUpdateToDoTask(reminder: DateTimeTimeZone?, reminderStatus: Int?, categories: List<String>): ToDoTaskUpdate =
  ToDoTaskUpdate(localId, syncId!!).also {
    it.title(title)
    it.dueDateTime(graphDue())
    it.status(graphStatus())
    it.body(graphBody())
    it.importance(graphImportance())
    it.recurrence(graphRecurrence())
    it.reminderDateTime(reminder)
    it.isReminderOn(if (reminder == null) null else reminderStatus ?: 0)
    it.categories(categories)
    it.startDateTime(startDateTime?.let { s -> utc(s) })
    it.completedDateTime(completedDateTime?.let { c -> utc(c) })
  }

/** A local subtask not on the server yet, as a checklist item of its parent ([parentId] is local). */
fun AndroidTask.toInsertCheckList(): ToDoCheckListItemInsert =
  ToDoCheckListItemInsert(localId = localId, parentId = parentId, displayName = title, isChecked = status)

fun AndroidTask.toUpdateCheckList(): ToDoCheckListItemUpdate =
  ToDoCheckListItemUpdate(localId, syncId!!).also {
    it.displayName(title)
    it.isChecked(status)
  }

/** When this reminder of [task] goes off: its minutes before the task's due time (UTC). */
fun AndroidReminder.getReminderAtStartMillis(task: AndroidTask): String {
  val due = if (task.dueDate == Long.MAX_VALUE) System.currentTimeMillis() else task.dueDate
  return utc(due - minutes * 60_000L).dateTime!!
}
