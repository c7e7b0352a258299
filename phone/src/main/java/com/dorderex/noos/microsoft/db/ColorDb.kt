package com.dorderex.noos.microsoft.db

import com.dorderex.noos.microsoft.model.Category
import com.dorderex.noos.ops.SyncData

/** The event colors of a Microsoft account: Outlook colors events by their first category. */
interface ColorDb {
  /** Whether the account's preset colors are stored. */
  fun arePresetColorsInserted(data: SyncData): Boolean

  /** Stores the preset colors ("preset0".. to "#RRGGBB"). */
  fun setPresetColors(data: SyncData, colors: Map<String, String>)

  /** Stores the event color of [category] under "category_<name>". */
  fun setCategoryColors(data: SyncData, category: Category)
}
