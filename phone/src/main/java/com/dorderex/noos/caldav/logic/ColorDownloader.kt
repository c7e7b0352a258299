package com.dorderex.noos.caldav.logic

import com.dorderex.noos.caldav.db.ColorDb
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData

/**
 * CalDAV has no color list of its own: events carry CSS3 color names (RFC 7986 COLOR). This step
 * makes sure the account's event colors hold the named colors of [ColorMapper], once.
 */
class ColorDownloader(private val colorDb: ColorDb) : AbstractSyncOperation() {

  override fun actualSync(data: SyncData) {
    val colors = ColorMapper.colors
    val firstKey = colors.keys.firstOrNull() ?: return
    if (colorDb.areColorsInserted(data, firstKey)) {
      TREE.d { "event colors already present" }
      return
    }
    TREE.i { "inserting ${colors.size} event colors" }
    colorDb.setCalendarColors(data, colors)
  }
}
