package com.dorderex.noos.google.logic

import com.dorderex.noos.google.api.ColorsApi
import com.dorderex.noos.google.db.ColorDb
import com.dorderex.noos.google.db.SyncState
import com.dorderex.noos.google.db.SyncStateDb
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncException

/**
 * Downloads Google's calendar and event palettes into the account's colors. They rarely change:
 * they are written again only when their "updated" stamp differs from the stored one, or on a
 * full sync.
 */
class ColorDownloader(
  private val stateDb: SyncStateDb,
  private val colorDb: ColorDb,
  private val colorsApi: ColorsApi
) : AbstractSyncOperation() {

  override fun actualSync(data: SyncData) {
    val state = stateDb.load(data) ?: SyncState()
    val response = colorsApi.get().execute()
    val body = response.body()
    if (!response.isSuccessful || body == null) {
      val code = response.code()
      throw SyncException(code == 401, "colors: code: $code body: ${response.errorBody()?.string()}")
    }
    if (!data.fullSync && body.updated != null && body.updated == state.colorsEtag) {
      TREE.i { "colors unchanged" }
      return
    }
    TREE.i { "received ${body.calendar.size} calendar and ${body.event.size} event colors" }
    colorDb.setCalendarColors(data, body.calendar.mapValues { it.value.background })
    colorDb.setEventColors(data, body.event.mapValues { it.value.background })
    stateDb.save(data, state.copy(colorsEtag = body.updated), state)
  }
}
