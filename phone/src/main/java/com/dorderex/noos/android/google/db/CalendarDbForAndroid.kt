/*
 * Translates between Google calendar-list entries and the Android Calendar provider's calendar
 * rows for one account. The read side picks the rows to send: dirty rows split into inserts and
 * updates by whether they have a non-empty sync id, and deleted rows give their ids. The write
 * side turns a Google calendar into CalendarValues through values(). On both sides, colors go
 * through the account's palette in AndroidColorDb, so a color that matches its palette entry
 * travels as a color id.
 */
package com.dorderex.noos.android.google.db

import android.accounts.Account
import android.provider.CalendarContract.Calendars
import com.dorderex.noos.android.db.AndroidCalendar
import com.dorderex.noos.android.db.AndroidCalendarDb
import com.dorderex.noos.android.db.AndroidColorDb
import com.dorderex.noos.android.db.CalendarValues
import com.dorderex.noos.google.db.CalendarDb
import com.dorderex.noos.google.model.Calendar
import com.dorderex.noos.google.model.CalendarInsert
import com.dorderex.noos.google.model.CalendarUpdate
import com.dorderex.noos.ops.SyncData

/**
 * Google calendars in the Calendar provider: _sync_id is the Google calendar id, cal_sync1 the
 * calendar-list entry's etag. Colors of Google's palette keep their color id as color key.
 */
class CalendarDbForAndroid(
  private val calendarDb: AndroidCalendarDb,
  private val colorDb: AndroidColorDb
) : CalendarDb {

  /**
   * Rows that do not sync events, rows marked deleted and rows with no sync id are all skipped.
   */
  override fun getSyncableCalendars(data: SyncData): List<String> =
    calendarDb.getCalendars(data.account()) { if (it.syncEvents && !it.deleted) it.syncId else null }.filterNotNull()

  override fun getCalendarEtag(data: SyncData, id: String): String? =
    // A row without an etag still exists: "" makes the caller update it instead of inserting.
    calendarDb.getCalendar(data.account(), id) { it.sync1 ?: "" }

  override fun getNewCalendars(data: SyncData): List<Pair<CalendarInsert, CalendarUpdate>> {
    val account = data.account()
    return calendarDb.getDirtyCalendars(account) {
      // A null or empty sync id marks a calendar the server has never seen. Its summary falls back
      // from displayName to name to an empty string, and the paired update has no id yet.
      if (it.syncId.isNullOrEmpty()) {
        CalendarInsert(
          localId = it.localId,
          summary = it.displayName ?: it.name.orEmpty(),
          description = null,
          location = null,
          timezone = it.timeZone
        ) to it.toUpdate(account, null)
      } else null
    }.filterNotNull()
  }

  override fun getDirtyCalendars(data: SyncData): List<CalendarUpdate> {
    val account = data.account()
    // Takes exactly the dirty rows that getNewCalendars leaves out, so each dirty row lands in one
    // of the two lists.
    return calendarDb.getDirtyCalendars(account) { if (!it.syncId.isNullOrEmpty()) it.toUpdate(account, it.syncId) else null }
      .filterNotNull()
  }

  /**
   * Deleted rows with a null or empty sync id are dropped, since the server holds nothing to
   * delete for them.
   */
  override fun getDeletedCalendars(data: SyncData): List<String> =
    calendarDb.getDeletedCalendars(data.account()) { it.syncId }.filterNotNull().filter { it.isNotEmpty() }

  override fun insert(data: SyncData, calendar: Calendar) {
    calendarDb.insert(data.account(), calendar.id, values(data, calendar, true))
  }

  override fun update(data: SyncData, calendar: Calendar, localId: Long?) {
    // A non-null localId sets created, so visible and syncEvents are written, and only then is
    // calendar.id passed as the last argument.
    calendarDb.update(data.account(), calendar.id, localId, values(data, calendar, localId != null), if (localId != null) calendar.id else null)
  }

  override fun delete(data: SyncData, id: String) = calendarDb.delete(data.account(), id)

  private fun AndroidCalendar.toUpdate(account: Account, id: String?): CalendarUpdate {
    val key = colorKey
    // A color of Google's palette goes up by id; any other color as RGB.
    val paletteColor = key != null && colorDb.getCalendarColorValue(account, key) == color
    return CalendarUpdate(
      localId = localId,
      id = id,
      summaryOverride = displayName,
      colorId = if (paletteColor) key else null,
      backgroundColor = if (paletteColor) null else color.toHexColor(),
      foregroundColor = if (paletteColor) null else color.foregroundHexColor()
    )
  }

  private fun values(data: SyncData, calendar: Calendar, created: Boolean): CalendarValues {
    val account = data.account()
    val paletteColor = calendar.colorId?.let { colorDb.getCalendarColorValue(account, it) }
    // A parsable backgroundColor wins; a missing or unparsable one falls back to the palette
    // color, then to DEFAULT_COLOR.
    val color = calendar.backgroundColor?.let { runCatching { it.asColor() }.getOrNull() } ?: paletteColor ?: DEFAULT_COLOR
    // colorKey is stored only when the chosen color equals the palette color. A backgroundColor
    // that differs from colorId's palette value keeps its color but loses the key.
    return CalendarValues(
      name = calendar.summary,
      displayName = calendar.summaryOverride ?: calendar.summary,
      color = color,
      colorKey = if (paletteColor != null && paletteColor == color) calendar.colorId else null,
      accessLevel = when (calendar.accessRole) {
        // Google's writer role becomes the provider's contributor level.
        Calendar.AccessRole.OWNER -> Calendars.CAL_ACCESS_OWNER
        Calendar.AccessRole.WRITER -> Calendars.CAL_ACCESS_CONTRIBUTOR
        Calendar.AccessRole.READER -> Calendars.CAL_ACCESS_READ
        Calendar.AccessRole.FREE_BUSY_READER -> Calendars.CAL_ACCESS_FREEBUSY
      },
      owner = calendar.id,
      timeZone = calendar.timeZone,
      isPrimary = calendar.primary,
      // Shown and synced when it first arrives; later the user's choice stays.
      visible = if (created) calendar.selected || calendar.primary else null,
      syncEvents = if (created) true else null,
      maxReminders = 5,
      allowedReminders = "0,1,2",
      allowedAvailability = "0,1",
      allowedAttendeeTypes = "0,1,2,3",
      sync1 = calendar.etag
    )
  }

  private companion object {
    /** Google's default calendar blue (#4986e7). */
    const val DEFAULT_COLOR = 0xFF4986E7.toInt()

    /**
     * Drops the alpha byte first, so 0xFF4986E7 gives "#4986e7".
     */
    fun Int.toHexColor(): String = String.format("#%06x", this and 0xFFFFFF)

    /** Black or white, whichever reads better on this background. */
    fun Int.foregroundHexColor(): String {
      val r = (this shr 16) and 0xFF
      val g = (this shr 8) and 0xFF
      val b = this and 0xFF
      // The channel weights sum to 1000, so 128000 is a grey of 128. DEFAULT_COLOR gives 73×299 +
      // 134×587 + 231×114 = 126819, which is not above the threshold, so the foreground is white.
      return if (r * 299 + g * 587 + b * 114 > 128000) "#000000" else "#ffffff"
    }
  }
}
