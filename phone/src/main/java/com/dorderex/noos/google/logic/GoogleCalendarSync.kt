package com.dorderex.noos.google.logic

import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncOperation
import com.dorderex.noos.ops.SyncResult
import com.dorderex.noos.ops.syncInOrder
import dagger.Lazy

/**
 * The Google Calendar sync of one account: local calendar and event changes go up first, then the
 * account's colors, calendar list and events come down.
 */
class GoogleCalendarSync(
  private val colorsDown: Lazy<SyncOperation>,
  private val calendarsDown: Lazy<SyncOperation>,
  private val eventsDown: Lazy<SyncOperation>,
  private val calendarsUp: Lazy<SyncOperation>,
  private val eventsUp: Lazy<SyncOperation>
) : SyncOperation {

  override fun sync(data: SyncData): SyncResult =
    syncInOrder(data, listOf(calendarsUp, eventsUp), listOf(colorsDown, calendarsDown, eventsDown))
}
