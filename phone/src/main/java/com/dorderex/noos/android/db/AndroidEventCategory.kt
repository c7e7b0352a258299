package com.dorderex.noos.android.db

/** The link of an event to one of the account's categories (Tasks provider, event_categories). */
interface AndroidEventCategory {
  val localId: Long
  /** The category's name, which is how categories are matched. */
  val categoryKey: String
  val sortIndex: Long
}
