package com.dorderex.noos.android.db.tasks

import com.dorderex.noos.android.db.IntValue

/** A task row (Tasks provider, tasks) of a synced task list. */
interface AndroidTask {
  /** task_id */
  val localId: String
  /** sync_external_id; null for tasks not on the server yet. */
  val syncId: String?
  /** The local id of the task's list. */
  val taskListId: String
  /** The local id of the parent task; "" for top-level tasks. */
  val parentId: String
  val position: Int
  val title: String
  val description: String
  val location: String
  val color: Int
  /** Due time in millis; Long.MAX_VALUE for tasks without a due date. */
  val dueDate: Long
  /** Minute of the day of the due time. */
  val dueMinute: Int
  val allDay: Boolean
  val timeZone: String
  val rrule: String?
  /** true when the task is completed. */
  val status: Boolean
  val priority: Priority
  val statusDetailed: StatusDetailed?
  val etag: String?
  val startDateTime: Long?
  val completedDateTime: Long?
  val sensitivity: String?
  val linkedResourceName: String?
  val linkedResourceUrl: String?
  val categoryId: Int?
  /** CalDAV: the VTODO's UID, its RELATED-TO, PERCENT-COMPLETE and PRIORITY (1-9) as on the server. */
  val uid: String?
  val relatedTo: String?
  val percentageComplete: Int?
  val calDavPriority: Int?
  val dirty: Boolean
  val deleted: Boolean

  /** Priority; kept in task_priority as the app's 0 none, 1 low, 2 medium, 3 high. */
  enum class Priority(override val value: Int) : IntValue {
    NONE(0),
    VERY_LOW(1),
    LOW(1),
    MEDIUM(2),
    HIGH(3),
    VERY_HIGH(3);

    companion object {
      @JvmStatic
      fun from(value: Int): Priority = when (value) {
        1 -> LOW
        2 -> MEDIUM
        3 -> HIGH
        else -> NONE
      }
    }
  }

  /** Progress state (Microsoft To Do's taskStatus), kept as text in task_status_detailed. */
  enum class StatusDetailed(val value: String) {
    NOT_STARTED("notStarted"),
    IN_PROGRESS("inProgress"),
    COMPLETED("completed"),
    WAITING_ON_OTHERS("waitingOnOthers"),
    DEFERRED("deferred");

    companion object {
      @JvmStatic
      fun from(value: String?): StatusDetailed? = values().firstOrNull { it.value == value }
    }
  }

  /** Kept as text in task_sensitivity. */
  enum class Sensitivity(val value: String) {
    NORMAL("normal"),
    PERSONAL("personal"),
    PRIVATE("private"),
    CONFIDENTIAL("confidential");
  }
}
