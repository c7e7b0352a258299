package com.dorderex.noos.caldav.db

import com.dorderex.noos.ops.SyncData

/** The event colors the CalDAV account offers, kept in the calendar provider. */
interface ColorDb {
  fun areColorsInserted(data: SyncData, colorKey: String): Boolean

  /** Stores [colors] (key to "#RRGGBB") as event colors of the account. */
  fun setCalendarColors(data: SyncData, colors: Map<String, String>)
}
