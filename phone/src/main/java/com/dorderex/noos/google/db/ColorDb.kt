package com.dorderex.noos.google.db

import com.dorderex.noos.ops.SyncData

/** The Google color palettes of the account: color id to "#rrggbb". */
interface ColorDb {
  fun setCalendarColors(data: SyncData, colors: Map<String, String>)

  fun setEventColors(data: SyncData, colors: Map<String, String>)
}
