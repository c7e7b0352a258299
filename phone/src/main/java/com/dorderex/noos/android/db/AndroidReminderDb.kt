/*
 * Declares account-scoped reminder operations. Reads find the event by its local id or by its and
 * its calendar's sync ids, and pass each row through the caller's mapper. update takes each field
 * as an Optional that defaults to empty, so callers pass only what changes.
 */
package com.dorderex.noos.android.db

import android.accounts.Account

/** The reminders of synced events (Calendar provider). */
interface AndroidReminderDb {
  fun <T> getReminders(account: Account, eventLocalId: Long, mapper: (AndroidReminder) -> T): List<T>

  fun <T> getReminders(account: Account, eventSyncId: String, calendarId: String, mapper: (AndroidReminder) -> T): List<T>

  fun insert(account: Account, eventId: String, calendarId: String, method: AndroidReminder.ReminderMethod, minutes: Int): Long?

  fun update(
    account: Account,
    localId: Long,
    method: Optional<AndroidReminder.ReminderMethod> = Optional.empty(),
    minutes: Optional<Int> = Optional.empty()
  )

  fun delete(account: Account, localId: Long)
}
