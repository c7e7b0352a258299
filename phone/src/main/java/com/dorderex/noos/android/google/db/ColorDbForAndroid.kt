/*
 * Replaces the account's stored calendar or event palette with the given id-to-hex map. Each
 * parsable entry is stored first, and then every stored id not in the map is deleted.
 */
package com.dorderex.noos.android.google.db

import com.dorderex.noos.android.db.AndroidColorDb
import com.dorderex.noos.google.db.ColorDb
import com.dorderex.noos.ops.SyncData

/** Google's palettes as the account's calendar and event colors, keyed by Google's color id. */
class ColorDbForAndroid(private val colorDb: AndroidColorDb) : ColorDb {

  override fun setCalendarColors(data: SyncData, colors: Map<String, String>) {
    val account = data.account()
    // An unparsable hex is skipped, yet its id stays in the keep list below, so a value already
    // stored under that id survives.
    colors.forEach { (id, hex) -> runCatching { hex.asColor() }.getOrNull()?.let { colorDb.putCalendarColor(account, id, it) } }
    colorDb.deleteCalendarColorsExcept(account, colors.keys.toList())
  }

  override fun setEventColors(data: SyncData, colors: Map<String, String>) {
    val account = data.account()
    colors.forEach { (id, hex) -> runCatching { hex.asColor() }.getOrNull()?.let { colorDb.putEventColor(account, id, it) } }
    colorDb.deleteEventColorsExcept(account, colors.keys.toList())
  }
}
