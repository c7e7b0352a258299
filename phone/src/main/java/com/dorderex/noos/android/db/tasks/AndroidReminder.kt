package com.dorderex.noos.android.db.tasks

import com.dorderex.noos.android.db.IntValue

/** A reminder row of a task (Tasks provider, reminders). */
interface AndroidReminder {
  val localId: String
  val taskId: String
  val method: ReminderMethod
  /** Minutes before the task is due. */
  val minutes: Int
  /** reminder_status: 0 pending, otherwise fired or dismissed. */
  val status: Int

  enum class ReminderMethod(override val value: Int) : IntValue {
    ALERT(1),
    EMAIL(2);

    companion object {
      @JvmStatic
      fun from(value: Int): ReminderMethod = if (value == EMAIL.value) EMAIL else ALERT
    }
  }
}
