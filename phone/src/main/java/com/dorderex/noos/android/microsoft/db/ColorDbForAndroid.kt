/*
 * Writes event colors into AndroidColorDb for the SyncData's account. arePresetColorsInserted
 * checks only the key "preset0", so it turns true only if the presets written include that key.
 */
package com.dorderex.noos.android.microsoft.db

import android.graphics.Color
import com.dorderex.noos.android.db.AndroidColorDb
import com.dorderex.noos.android.google.db.account
import com.dorderex.noos.microsoft.db.ColorDb
import com.dorderex.noos.microsoft.model.Category
import com.dorderex.noos.ops.SyncData

/** Event colors of an Outlook account: the presets, and per category "category_<name>". */
class ColorDbForAndroid(private val colorDb: AndroidColorDb) : ColorDb {

  override fun arePresetColorsInserted(data: SyncData): Boolean =
    colorDb.getEventColorValue(data.account(), "preset0") != null

  override fun setPresetColors(data: SyncData, colors: Map<String, String>) {
    // Each value goes through Color.parseColor, which throws IllegalArgumentException on a
    // malformed hex string and stops the loop at that entry.
    colors.forEach { (key, hex) -> colorDb.putEventColor(data.account(), key, Color.parseColor(hex)) }
  }

  override fun setCategoryColors(data: SyncData, category: Category) {
    colorDb.putEventColor(data.account(), "category_${category.displayName}", presetColor(category.color))
  }
}
