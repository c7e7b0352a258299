package com.dorderex.noos.microsoft.logic

import com.dorderex.noos.microsoft.api.ColorsApiDefaults
import com.dorderex.noos.microsoft.db.ColorDb
import com.dorderex.noos.microsoft.db.SyncStateDb
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData

/** Stores Outlook's preset category colors as the account's event colors, once (again on a full sync). */
class ColorDownloader(
  private val stateDb: SyncStateDb,
  private val colorDb: ColorDb,
  private val colorsApi: ColorsApiDefaults
) : AbstractSyncOperation() {

  override fun actualSync(data: SyncData) {
    if (!data.fullSync && colorDb.arePresetColorsInserted(data)) return
    colorDb.setPresetColors(data, colorsApi.presetColors())
    TREE.i { "stored preset colors (sync state ${if (stateDb.load(data) == null) "new" else "kept"})" }
  }
}
