/*
 * Downloads one account's CalDAV calendar list and mirrors it into the local calendar database.
 * actualSync calls downloadCalendarPage, which fetches the collection listing from extrasCalDav[1]
 * and filters out excluded collections. For each valid calendar with no stored event sync token it
 * saves a first-sync token, then passes every remaining response to handleCalendar, which inserts
 * or updates rows by comparing cTags. When at least two valid calendars were listed, local
 * calendars missing from the listing are deleted. extrasCalDav is read by index: 0 is the owner, 1
 * the listing URL and 2 the provider key.
 */
package com.dorderex.noos.caldav.logic

import com.dorderex.noos.auth.CalDavProviderFeatures
import com.dorderex.noos.caldav.api.CalendarsApi
import com.dorderex.noos.caldav.db.CalendarDb
import com.dorderex.noos.caldav.db.SyncState
import com.dorderex.noos.caldav.db.SyncStateDb
import com.dorderex.noos.caldav.model.Calendar
import com.dorderex.noos.caldav.model.CalendarComponent
import com.dorderex.noos.caldav.model.ListCalendarResponse
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData
import kotlin.text.Regex
import kotlin.text.RegexOption

class CalendarDownloader(
  private val stateDb: SyncStateDb,
  private val calendarDb: CalendarDb,
  private val calendarsApi: CalendarsApi
) : AbstractSyncOperation() {

  override fun actualSync(data: SyncData) {
    if (data.fullSync) {
      TREE.i { "full calendar download" }
    } else {
      TREE.i { "regular calendar download" }
    }

    downloadCalendarPage(data)
  }

  private fun downloadCalendarPage(data: SyncData) {
    val calendarUrl = data.extrasCalDav[1]
    // execute() runs the request synchronously, so this sync call blocks until the server answers;
    // an unsuccessful response or an empty body goes to the error log at the end.
    val response = calendarsApi.list(calendarUrl!!, JacksonXmlConfig.listCollectionsRb).execute()
    val calResponse = response.body()

    if (response.isSuccessful && calResponse != null) {
      val calendars = mutableListOf<String>()
      // This one filtered list feeds token seeding, handleCalendar and the deletion pass, so
      // excluded collections are never inserted and never added to the kept ids.
      val calendarResponses = calResponse.responses.filter { !isExcludedCalendar(data, it) }
      for (calendarResponse in calendarResponses) {
        for (calendarResp in calendarResponse.propStat?.orEmpty().orEmpty()) {
          if (isValidCalendar(data, calendarResp.calendar, calendarResponse.id)) {
            // State is loaded again for every valid entry, and the loaded value is passed to save
            // as the previous state next to the modified copy.
            var state: SyncState? = stateDb.load(data)
            if (state == null) {
              state = SyncState()
            }

            //todo :check if fill this first sync value on regular sync is ok
            if (state.eventSyncToken(calendarResponse.id) == null) {
              // Only a calendar with no stored event token is seeded, and the server syncToken is
              // preferred. Token "abc" becomes "abc_firstSyncToken"; otherwise cTag "x" becomes
              // "CTAG_STATE_DB_x_firstSyncToken"; with neither, nothing is saved.
              val calTagKey: String?
              if (calendarResp.calendar.syncToken != null) {
                //if caldav server support syncToken we keep it
                calTagKey = calendarResp.calendar.syncToken + "_firstSyncToken"
                val newState = state.eventCopy(calendarResponse.id, calTagKey)
                stateDb.save(data, newState, state)

              } else if (!calendarResp.calendar.cTag.isNullOrBlank()) {
                calTagKey =
                  "CTAG_STATE_DB_" + calendarResp.calendar.cTag + "_firstSyncToken"
                val newState = state.eventCopy(calendarResponse.id, calTagKey)
                stateDb.save(data, newState, state)

              } else {
                TREE.i {
                  "No cTag provided by server for calendar ${calendarResponse.id}."
                }
                //TODO : check how do we handle that
              }
            }

            // The id is recorded whether or not a token was seeded, once per valid propStat entry,
            // so it can appear more than once.
            calendars.add(calendarResponse.id)
          }
        }
      }

      calendarResponses.forEach {
        handleCalendar(data, it)
      }
      // With zero or one valid calendar, nothing is deleted.
      if (calendars.isNotEmpty() && calendars.size > 1) {
        // Delete all calendars and events that weren't in the last calendar list
        for (calendarResponse in calendarResponses) {
          // Filtered responses that fail validation but already have a stored cTag are kept too,
          // so a calendar that is briefly invalid, for example nameless, is not deleted.
          if (!calendars.contains(calendarResponse.id) && calendarDb.getCalendarCTag(data, calendarResponse.id) != null) {
            calendars.add(calendarResponse.id)
          }
        }

        calendarDb.deleteEverythingExcept(data, calendars)
      }
    } else {
      TREE.e { "CalendarDownloader failed! code: ${response.code()} message: ${response.message()}" }
    }
  }

  private fun handleCalendar(
    data: SyncData,
    listCalendarResponse: ListCalendarResponse
  ) {
    // The response id is the calendar URL and also the database key.
    val calendarUrl = listCalendarResponse.id
    for (calendarResponse in listCalendarResponse.propStat.orEmpty()) {
      if (isValidCalendar(data, calendarResponse.calendar, calendarUrl)) {
        val owner = data.extrasCalDav[0]!!
        // A null stored cTag means the calendar is new and gets inserted. A different cTag
        // triggers an update, and an equal one does nothing.
        val calendarCTag = calendarDb.getCalendarCTag(data, calendarUrl)
        val newCalendarCTag = calendarResponse.calendar.cTag
        val maxReminderCount =
          CalDavProviderFeatures.maxReminder(data.extrasCalDav[2])

        if (calendarCTag == null) {
          TREE.d { "insert ${calendarResponse.calendar}" }
          // isValidCalendar already rejected an empty cTag, which makes the `!!` below hold.
          calendarDb.insert(
            data, calendarResponse.calendar,
            calendarUrl,
            owner,
            newCalendarCTag!!,
            isPrimaryCalendar(calendarResponse.calendar.name, owner),
            maxReminderCount
            //cTag is not null ,  isValidCalendar check it
          )

        } else if (calendarCTag.equals(newCalendarCTag).not()) {
          TREE.d { "update ${calendarResponse.calendar}" }
          calendarDb.update(
            data, calendarResponse.calendar,
            calendarUrl,
            newCalendarCTag!!
            //cTag is not null ,  isValidCalendar check it
          )

        } else {
          TREE.d { "nothing. cTag is up to date for ${calendarResponse.calendar.name}" }
        }
      }
    }
  }

  private fun isExcludedCalendar(
    data: SyncData,
    listCalendarResponse: ListCalendarResponse
  ): Boolean {
    if (isExcludedCalendarId(data, listCalendarResponse.id)) {
      return true
    }

    // Excludes deleted calendars and calendars that list components but no "VEVENT"
    val calendarResponses = listCalendarResponse.propStat.orEmpty().orEmpty()
    // A deleted marker on any single propStat excludes the whole collection.
    if (calendarResponses.any { it.calendar.deleted != null }) {
      return true
    }

    val combinedComponents = mutableListOf<CalendarComponent>()
    calendarResponses.forEach {
      combinedComponents.addAll(it.calendar.supportedComponents?.components.orEmpty())
    }
    // Components [VTODO] are excluded and [VTODO, VEVENT] are kept. An empty component list passes
    // here but fails isValidCalendar, which requires VEVENT.
    return combinedComponents.isNotEmpty() && combinedComponents.none { it.name == "VEVENT" }
  }

  /**
   * With provider "icloud", a URL ending in "calendars/" or lacking "/calendars/" is excluded; a
   * URL such as ".../calendars/work/" is kept.
   */
  private fun isExcludedCalendarId(data: SyncData, calendarUrlId: String): Boolean =
    // iCloud: skip the calendar home itself and anything outside of /calendars/
    (data.extrasCalDav[2] == "icloud" &&
      (calendarUrlId.endsWith("calendars/") || calendarUrlId.contains("/calendars/")
        .not()))

  // only valid if has a name for display
  private fun isValidCalendar(
    data: SyncData,
    calendar: Calendar?,
    calendarUrlId: String
  ): Boolean {
    if (calendar == null) {
      return false
    }

    if (isExcludedCalendarId(data, calendarUrlId)) {
      return false
    }

    // A calendar must be undeleted, have a non-empty cTag and name, and declare VEVENT support.
    return calendar.deleted == null && !calendar.cTag.isNullOrEmpty() && !calendar.name.isNullOrEmpty() &&
      calendar.supportedComponents?.components?.any { it.name == "VEVENT" } == true
  }

  private fun isPrimaryCalendar(calendarName: String?, owner: String): Boolean {
    // Primary if the name is a common calendar name or contains the owner's mail user name
    if (calendarName == null) {
      return false
    }
    val primaryNames = listOf(
      "calendar", "kalender", "calendario", "calendrier", "календарь", "日历", "カレンダー",
      "달력", "takvim", "calendário", "कैलेंडर"
    )
    // Each name becomes an anchored literal joined by "|", giving
    // "^calendar$|^kalender$|...|^\b(personal|main|home)\b$"; with matches and ignore case,
    // "Calendar" qualifies but "My Calendar" does not.
    val primaryNameRegex = primaryNames.joinToString(separator = "|") { "^${Regex.escape(it)}$" } +
      "|" + "^\\b(personal|main|home)\\b$"
    val nameRegex = Regex(primaryNameRegex, RegexOption.IGNORE_CASE)
    // Only the part before '@' is used, or the whole owner string if it has no '@'. It is escaped
    // and found anywhere in the name, so for the part "user" a calendar named "User tasks" counts
    // as primary.
    val mailRegex = Regex(Regex.escape(owner.substringBefore('@')), RegexOption.IGNORE_CASE)
    if (nameRegex.matches(calendarName)) return true
    if (mailRegex.containsMatchIn(calendarName)) return true
    return false
  }
}
