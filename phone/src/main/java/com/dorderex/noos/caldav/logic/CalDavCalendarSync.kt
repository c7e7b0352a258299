package com.dorderex.noos.caldav.logic

import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncOperation
import com.dorderex.noos.ops.SyncResult
import com.dorderex.noos.ops.syncInOrder
import dagger.Lazy

/**
 * The CalDAV calendar sync of one account: local calendar and event changes go up first, then the
 * server's colors, calendars and events come down.
 */
class CalDavCalendarSync(
  private val calendarsUp: Lazy<SyncOperation>,
  private val eventsUp: Lazy<SyncOperation>,
  private val colorsDown: Lazy<SyncOperation>,
  private val calendarsDown: Lazy<SyncOperation>,
  private val eventsDown: Lazy<SyncOperation>
) : SyncOperation {

  override fun sync(data: SyncData): SyncResult =
    syncInOrder(data, listOf(calendarsUp, eventsUp), listOf(colorsDown, calendarsDown, eventsDown))
}
