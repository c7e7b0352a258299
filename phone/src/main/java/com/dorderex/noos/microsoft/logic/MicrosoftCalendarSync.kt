package com.dorderex.noos.microsoft.logic

import com.dorderex.noos.microsoft.db.CalendarDb
import com.dorderex.noos.ops.SyncData
import com.dorderex.noos.ops.SyncOperation
import com.dorderex.noos.ops.SyncResult
import com.dorderex.noos.ops.syncInOrder
import dagger.Lazy

/**
 * The Outlook calendar sync of one account: local categories, calendars and events go up, then
 * the preset colors, categories, calendars and events come down; last the calendars other users
 * share with the account are synced the same way ([sharedUsers] runs this sync per shared user).
 */
class MicrosoftCalendarSync(
  private val categoriesUp: Lazy<SyncOperation>,
  private val calendarsUp: Lazy<SyncOperation>,
  private val eventsUp: Lazy<SyncOperation>,
  private val colorsDown: Lazy<SyncOperation>,
  private val categoriesDown: Lazy<SyncOperation>,
  private val calendarsDown: Lazy<SyncOperation>,
  private val eventsDown: Lazy<SyncOperation>,
  private val sharedUsers: Lazy<SyncOperation>,
  private val calendarDb: CalendarDb
) : SyncOperation {

  override fun sync(data: SyncData): SyncResult {
    val session = getCalendarSession(data) ?: CalendarSession()
    val sessionData = if (getCalendarSession(data) == null) data.withExtra(CalendarSession.EXTRA, session) else data
    val isSharedUser = sessionData.extras["extras.microsoft.sharedUser"] as Boolean? ?: false

    // A shared user's categories and colors are the account's own; only calendars and events are theirs.
    val uploads = if (isSharedUser) listOf(calendarsUp, eventsUp) else listOf(categoriesUp, calendarsUp, eventsUp)
    val downloads = if (isSharedUser) listOf(calendarsDown, eventsDown) else listOf(colorsDown, categoriesDown, calendarsDown, eventsDown)
    val result = syncInOrder(sessionData, uploads, downloads)
    if (result == SyncResult.ABORT) {
      session.setIncomplete(true)
      return result
    }
    if (!isSharedUser && !sessionData.uploadOnly) {
      sharedUsers.get().sync(sessionData)
    }
    TREE.i {
      "calendar sync of ${sessionData.principal}: ${calendarDb.getSyncableCalendars(sessionData).size} calendars" +
        (if (session.incomplete) ", incomplete" else "")
    }
    return SyncResult.CONTINUE
  }
}
