package com.dorderex.noos.android.microsoft.db

import android.graphics.Color
import com.dorderex.noos.microsoft.api.ColorsApiDefaults
import com.dorderex.noos.ops.SyncData

/** The mailbox the sync data is for: a shared user's principal name or the account's own user. */
internal val SyncData.principal: String
  get() = extras["extras.microsoft.principalName"] as String? ?: userId

private val PRESETS = ColorsApiDefaults().presetColors()

/** The color of an Outlook preset ("preset7"); other names give a neutral gray. */
internal fun presetColor(preset: String?): Int = Color.parseColor(PRESETS[preset] ?: "#BFBFBF")

/** The preset nearest to [color]. */
internal fun nearestPreset(color: Int): String = PRESETS.minByOrNull { (_, hex) ->
  val c = Color.parseColor(hex)
  val dr = Color.red(c) - Color.red(color)
  val dg = Color.green(c) - Color.green(color)
  val db = Color.blue(c) - Color.blue(color)
  dr * dr + dg * dg + db * db
}!!.key
