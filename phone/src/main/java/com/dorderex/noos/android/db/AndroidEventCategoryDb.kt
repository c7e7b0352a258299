package com.dorderex.noos.android.db

import android.accounts.Account

/** Which categories synced events carry, in order (Tasks provider, event_categories). */
interface AndroidEventCategoryDb {
  fun <T> getCategories(account: Account, eventLocalId: Long, mapper: (AndroidEventCategory) -> T): List<T>

  fun <T> getCategories(account: Account, eventSyncId: String, calendarId: String, mapper: (AndroidEventCategory) -> T): List<T>

  fun insert(account: Account, eventId: String, calendarId: String, categoryKey: String, sortIndex: Long): Long?

  fun insert(account: Account, eventId: String, calendarId: String, categoryKey: String, sortIndex: Int): Long? =
    insert(account, eventId, calendarId, categoryKey, sortIndex.toLong())

  fun delete(account: Account, localId: Long)

  /** Removes every category link of the event [eventLocalId]. */
  fun deleteForEvent(account: Account, eventLocalId: Long)
}
