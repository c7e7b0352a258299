/*
 * Models one reminder row of a Calendar provider event as its local id, its minutes and its
 * method, with the method kept as the provider's integer constant.
 */
package com.dorderex.noos.android.db

import android.provider.CalendarContract.Reminders

/** A reminder row of an event (Calendar provider). */
interface AndroidReminder {
  val localId: Long
  val minutes: Int
  val method: ReminderMethod

  enum class ReminderMethod(override val value: Int) : IntValue {
    DEFAULT(Reminders.METHOD_DEFAULT),
    ALERT(Reminders.METHOD_ALERT),
    EMAIL(Reminders.METHOD_EMAIL),
    SMS(Reminders.METHOD_SMS),
    ALARM(Reminders.METHOD_ALARM);

    companion object {
      /**
       * Integers that match no constant fall back to DEFAULT instead of failing.
       */
      @JvmStatic
      fun from(value: Int): ReminderMethod = values().firstOrNull { it.value == value } ?: DEFAULT
    }
  }
}
