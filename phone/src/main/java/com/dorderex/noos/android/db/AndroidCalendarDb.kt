package com.dorderex.noos.android.db

import android.accounts.Account

/** The calendars of synced accounts (Calendar provider), addressed by their sync ids. */
interface AndroidCalendarDb {
  /** Calendars of the account that are not deleted. */
  fun <T> getCalendars(account: Account, mapper: (AndroidCalendar) -> T): List<T>

  fun <T> getCalendar(account: Account, syncId: String, mapper: (AndroidCalendar) -> T): T?

  /** Calendars changed locally (not deleted), including ones without a sync id. */
  fun <T> getDirtyCalendars(account: Account, mapper: (AndroidCalendar) -> T): List<T>

  /** Calendars deleted locally that still have a sync id. */
  fun <T> getDeletedCalendars(account: Account, mapper: (AndroidCalendar) -> T): List<T>

  /** Inserts a calendar in sync with the server; returns its local id. */
  fun insert(account: Account, syncId: String, values: CalendarValues): Long?

  /** Writes [values] to the calendar [localId] (or, without it, [syncId]) and marks it clean. */
  fun update(account: Account, syncId: String, localId: Long?, values: CalendarValues, newSyncId: String? = null)

  fun delete(account: Account, syncId: String)

  fun deleteEverythingExcept(account: Account, syncIds: List<String>)

  /** Removes every calendar (and so every event) of the account. */
  fun wipe(account: Account)
}
