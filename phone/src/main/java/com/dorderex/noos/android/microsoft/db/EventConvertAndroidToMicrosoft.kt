/*
 * Turns a local AndroidEvent into the EventInsert or EventUpdate that Graph takes, and an RRULE
 * into a PatternedRecurrence. toUpdate builds the insert first and converts it, so both share
 * every field mapping. The selector values pull attendees, reminder minutes and category names out
 * of local rows. A missing end is derived from DURATION or from a default length.
 */
package com.dorderex.noos.android.microsoft.db

import com.android.calendarcommon2.EventRecurrence
import com.dorderex.noos.android.db.AndroidAttendee
import com.dorderex.noos.android.db.AndroidEvent
import com.dorderex.noos.android.db.AndroidEventCategory
import com.dorderex.noos.android.db.AndroidReminder
import com.dorderex.noos.microsoft.model.DateTimeTimeZone
import com.dorderex.noos.microsoft.model.EmailAddress
import com.dorderex.noos.microsoft.model.Event
import com.dorderex.noos.microsoft.model.EventInsert
import com.dorderex.noos.microsoft.model.EventUpdate
import com.dorderex.noos.microsoft.model.ItemBody
import com.dorderex.noos.microsoft.model.PatternedRecurrence
import com.dorderex.noos.microsoft.model.RecurrenceDayOfWeek
import com.dorderex.noos.microsoft.model.RecurrenceIndex
import com.dorderex.noos.microsoft.model.RecurrencePattern
import com.dorderex.noos.microsoft.model.RecurrencePatternType
import com.dorderex.noos.microsoft.model.RecurrenceRange
import com.dorderex.noos.microsoft.model.RecurrenceRangeType
import com.dorderex.noos.microsoft.model.Sensitivity
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.TimeZone

// A local event as Graph takes it. Times go out in UTC; all-day events as midnights (their
// DTSTART is already a UTC midnight).

private val GRAPH_DATE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS")
/**
 * The plain yyyy-MM-dd form used for the recurrence range's dates; GRAPH_DATE_TIME gives the
 * seven-digit fraction form used for event times.
 */
private val GRAPH_DATE: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE

/** Attendees of new events, as Graph attendees. */
val newEventsAttendeeSelector: (AndroidAttendee) -> Event.Attendee = { it.toGraphAttendee() }

/**
 * The same mapping as newEventsAttendeeSelector, held as its own value for dirty events.
 */
val dirtyEventsAttendeeSelector: (AndroidAttendee) -> Event.Attendee = { it.toGraphAttendee() }

/** Reminders of new events: their minutes before the start. */
val newEventsReminderSelector: (AndroidReminder) -> Int = { it.minutes }

val dirtyEventsReminderSelector: (AndroidReminder) -> Int = { it.minutes }

/** Category names of new events, in their order. */
val newEventsCategorySelector: (AndroidEventCategory) -> String = { it.categoryKey }

val dirtyEventsCategorySelector: (AndroidEventCategory) -> String = { it.categoryKey }

/**
 * Yields local row ids of reminders, not the minutes the selectors above return; updateCategoryIds
 * does the same for categories.
 */
val updateReminderIds: (AndroidReminder) -> Long = { it.localId }

val updateCategoryIds: (AndroidEventCategory) -> Long = { it.localId }

/** A local event not on the server yet, as a Graph event to create. */
fun toInsert(event: AndroidEvent, attendees: List<Event.Attendee>, reminderMinutes: Int?, categories: List<String>): EventInsert =
  EventInsert(
    localId = event.localId,
    start = event.graphStart(),
    end = event.graphEnd(),
    isAllDay = event.allDay,
    type = event.graphType(),
    recurrence = event.rrule?.let { runCatching { it.toPatternedRecurrence(event.dtstart, event.timezone, event.allDay) }.getOrNull() },
    seriesMasterId = event.originalSyncId,
    originalStart = event.originalInstanceTime?.let { Instant.ofEpochMilli(it).toString() },
    isCancelled = event.status == AndroidEvent.Status.CANCELLED,
    subject = event.title.orEmpty(),
    location = Event.Location(event.location.orEmpty()),
    body = ItemBody("text", event.description.orEmpty()),
    showAs = event.availability.toShowAs(),
    sensitivity = event.accessLevel.toSensitivity(),
    attendees = attendees,
    isReminderOn = reminderMinutes != null,
    reminderMinutesBeforeStart = reminderMinutes,
    categories = categories,
    isOnlineMeeting = null
  )

/** A changed local event as a Graph patch of every synced field. */
fun toUpdate(event: AndroidEvent, attendees: List<Event.Attendee>, reminderMinutes: Int?, categories: List<String>): EventUpdate =
  toInsert(event, attendees, reminderMinutes, categories).toUpdate(event.syncId!!).also {
    // Sets isReminderOn on the patch itself: false when reminderMinutes is null. The syncId!!
    // above throws a NullPointerException for an event without a sync id.
    it.isReminderOn(reminderMinutes != null)
  }

/**
 * Organizers map to organizer whatever their status; other attendees map by status, for example
 * TENTATIVE to tentativelyAccepted. Any type other than OPTIONAL or RESOURCE becomes required.
 */
private fun AndroidAttendee.toGraphAttendee() = Event.Attendee(
  emailAddress = EmailAddress(name, email),
  status = Event.ResponseStatus(
    when (relationship) {
      AndroidAttendee.Relationship.ORGANIZER -> Event.ResponseType.organizer
      else -> when (status) {
        AndroidAttendee.AttendeeStatus.ACCEPTED -> Event.ResponseType.accepted
        AndroidAttendee.AttendeeStatus.DECLINED -> Event.ResponseType.declined
        AndroidAttendee.AttendeeStatus.TENTATIVE -> Event.ResponseType.tentativelyAccepted
        AndroidAttendee.AttendeeStatus.INVITED -> Event.ResponseType.notResponded
        AndroidAttendee.AttendeeStatus.NONE -> Event.ResponseType.none
      }
    },
    null
  ),
  type = when (type) {
    AndroidAttendee.AttendeeType.OPTIONAL -> Event.AttendeeType.optional
    AndroidAttendee.AttendeeType.RESOURCE -> Event.AttendeeType.resource
    else -> Event.AttendeeType.required
  }
)

/**
 * An RRULE wins over an originalSyncId, so a row with both is sent as seriesMaster. An empty rrule
 * counts as none.
 */
private fun AndroidEvent.graphType(): Event.Type = when {
  !rrule.isNullOrEmpty() -> Event.Type.seriesMaster
  originalSyncId != null -> Event.Type.exception
  else -> Event.Type.singleInstance
}

/**
 * Example: 0 millis gives "1970-01-01T00:00:00.0000000" with zone "UTC".
 */
private fun millisToGraph(millis: Long) = DateTimeTimeZone(
  LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC).format(GRAPH_DATE_TIME),
  "UTC"
)

private fun AndroidEvent.graphStart() = millisToGraph(dtstart)

private fun AndroidEvent.graphEnd(): DateTimeTimeZone {
  // The end falls back from DTEND to dtstart plus DURATION, then to one day for all-day events or
  // one hour otherwise. Example: dtstart 0 with duration "PT1H30M" gives 5,400,000. A DURATION
  // that does not match adds 0, so the end equals the start.
  val end = dtend ?: duration?.let { dtstart + durationMillis(it) } ?: (dtstart + if (allDay) 86_400_000L else 3_600_000L)
  return millisToGraph(end)
}

/** Millis of an RFC 5545 duration ("P1D", "PT1H30M", "P3600S", "-PT15M"). */
private fun durationMillis(duration: String): Long {
  // Groups: 1 sign, 2 weeks, 3 days, 4 hours, 5 minutes, 6 seconds. An unmatched group is empty
  // and counts as 0. Example: "-PT15M" gives sign "-" and 15 minutes, so -900,000 millis.
  val match = Regex("([+-])?P(?:(\\d+)W)?(?:(\\d+)D)?(?:T?(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?").matchEntire(duration.trim())
    ?: return 0L
  val g = match.groupValues
  fun n(i: Int) = g[i].toLongOrNull() ?: 0L
  // Example: "P1W2D" gives 604,800 + 172,800 = 777,600 seconds.
  val seconds = n(2) * 604_800 + n(3) * 86_400 + n(4) * 3_600 + n(5) * 60 + n(6)
  return (if (g[1] == "-") -seconds else seconds) * 1000
}

private fun AndroidEvent.Availability.toShowAs(): Event.ShowAs = when (this) {
  AndroidEvent.Availability.FREE -> Event.ShowAs.free
  AndroidEvent.Availability.TENTATIVE -> Event.ShowAs.tentative
  AndroidEvent.Availability.BUSY -> Event.ShowAs.busy
  AndroidEvent.Availability.OUT_OF_OFFICE -> Event.ShowAs.oof
  AndroidEvent.Availability.WORKING_ELSEWHERE -> Event.ShowAs.workingElsewhere
  AndroidEvent.Availability.UNKNOWN -> Event.ShowAs.unknown
}

/**
 * PRIVATE and CONFIDENTIAL keep their level; every other access level becomes normal.
 */
private fun AndroidEvent.AccessLevel.toSensitivity(): Sensitivity = when (this) {
  AndroidEvent.AccessLevel.PRIVATE -> Sensitivity.private
  AndroidEvent.AccessLevel.CONFIDENTIAL -> Sensitivity.confidential
  else -> Sensitivity.normal
}

/**
 * An RRULE of an event or task starting at [startMillis] in [timeZone] as a Graph recurrence (the
 * reverse of PatternedRecurrence.toRrule).
 */
internal fun String.toPatternedRecurrence(startMillis: Long, timeZone: String, allDay: Boolean): PatternedRecurrence {
  // parse throws on a malformed rule, as does the else branch below on an unsupported FREQ.
  // toInsert catches both through runCatching and sends no recurrence.
  val rule = EventRecurrence().apply { parse(this@toPatternedRecurrence) }
  // A zone id that ZoneId cannot resolve falls back to the device's default zone.
  val zone = runCatching { ZoneId.of(timeZone) }.getOrDefault(ZoneId.of(TimeZone.getDefault().id))
  // All-day starts are read in UTC and timed ones in the event's zone, so the date taken is the
  // calendar day the event starts on.
  val startDate: LocalDate = Instant.ofEpochMilli(startMillis).atZone(if (allDay) ZoneOffset.UTC else zone).toLocalDate()
  val days = (0 until rule.bydayCount).map { rule.byday[it].toDayOfWeek() }
  // Only the first nonzero BYDAY ordinal is used. Example: BYDAY=2TU gives second, while -1FR and
  // 5MO both give last.
  val ordinal = (0 until rule.bydayCount).map { rule.bydayNum?.getOrNull(it) ?: 0 }.firstOrNull { it != 0 }
  val index = ordinal?.let {
    when (it) { 1 -> RecurrenceIndex.first; 2 -> RecurrenceIndex.second; 3 -> RecurrenceIndex.third; 4 -> RecurrenceIndex.fourth; else -> RecurrenceIndex.last }
  }
  val interval = maxOf(1, rule.interval)
  // The first BYMONTH, or else the start date's month, is used by both yearly forms.
  val month = if (rule.bymonthCount > 0) rule.bymonth[0] else startDate.monthValue
  val pattern = when (rule.freq) {
    EventRecurrence.DAILY -> RecurrencePattern(RecurrencePatternType.daily, interval)
    // Without BYDAY the weekly day is the start date's weekday; without WKST the week starts on
    // sunday.
    EventRecurrence.WEEKLY -> RecurrencePattern(
      RecurrencePatternType.weekly, interval,
      daysOfWeek = days.ifEmpty { listOf(startDate.dayOfWeek.toGraph()) },
      firstDayOfWeek = if (rule.wkst != 0) rule.wkst.toDayOfWeek() else RecurrenceDayOfWeek.sunday
    )
    // The relative form needs both an ordinal and a day, and it takes only the first day:
    // BYDAY=1MO,2TU gives first monday. Otherwise the rule is absolute, and a negative BYMONTHDAY
    // such as -1 becomes day 31.
    EventRecurrence.MONTHLY -> if (index != null && days.isNotEmpty()) {
      RecurrencePattern(RecurrencePatternType.relativeMonthly, interval, daysOfWeek = listOf(days[0]), index = index)
    } else {
      RecurrencePattern(RecurrencePatternType.absoluteMonthly, interval,
        dayOfMonth = if (rule.bymonthdayCount > 0) rule.bymonthday[0].let { if (it < 0) 31 else it } else startDate.dayOfMonth)
    }
    EventRecurrence.YEARLY -> if (index != null && days.isNotEmpty()) {
      RecurrencePattern(RecurrencePatternType.relativeYearly, interval, month = month, daysOfWeek = listOf(days[0]), index = index)
    } else {
      RecurrencePattern(RecurrencePatternType.absoluteYearly, interval, month = month,
        dayOfMonth = if (rule.bymonthdayCount > 0) rule.bymonthday[0] else startDate.dayOfMonth)
    }
    else -> throw IllegalArgumentException("Graph has no recurrence for $this")
  }
  // COUNT takes precedence over UNTIL. Every range starts on the start date and carries the
  // timeZone string as given, not the resolved zone.
  val range = when {
    rule.count > 0 -> RecurrenceRange(RecurrenceRangeType.numbered, startDate.format(GRAPH_DATE), numberOfOccurrences = rule.count, recurrenceTimeZone = timeZone)
    rule.until != null -> RecurrenceRange(RecurrenceRangeType.endDate, startDate.format(GRAPH_DATE), endDate = untilDate(rule.until, zone).format(GRAPH_DATE), recurrenceTimeZone = timeZone)
    else -> RecurrenceRange(RecurrenceRangeType.noEnd, startDate.format(GRAPH_DATE), recurrenceTimeZone = timeZone)
  }
  return PatternedRecurrence(pattern, range)
}

/**
 * An 8-character UNTIL is read as a plain date. A longer one is a date-time; if it ends in Z, it
 * is moved from UTC into the event's zone before its date is taken.
 */
private fun untilDate(until: String, zone: ZoneId): LocalDate =
  if (until.length == 8) LocalDate.parse(until, DateTimeFormatter.BASIC_ISO_DATE)
  else {
    val local = LocalDateTime.parse(until.removeSuffix("Z"), DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss"))
    if (until.endsWith("Z")) local.atOffset(ZoneOffset.UTC).atZoneSameInstant(zone).toLocalDate() else local.toLocalDate()
  }

/**
 * Any value other than SU through FR, SA included, maps to saturday.
 */
private fun Int.toDayOfWeek(): RecurrenceDayOfWeek = when (this) {
  EventRecurrence.SU -> RecurrenceDayOfWeek.sunday
  EventRecurrence.MO -> RecurrenceDayOfWeek.monday
  EventRecurrence.TU -> RecurrenceDayOfWeek.tuesday
  EventRecurrence.WE -> RecurrenceDayOfWeek.wednesday
  EventRecurrence.TH -> RecurrenceDayOfWeek.thursday
  EventRecurrence.FR -> RecurrenceDayOfWeek.friday
  else -> RecurrenceDayOfWeek.saturday
}

/**
 * java.time numbers Monday 1 through Sunday 7, so value % 7 turns Sunday into index 0 and leaves
 * Monday at 1 when indexing RecurrenceDayOfWeek.values().
 */
private fun java.time.DayOfWeek.toGraph(): RecurrenceDayOfWeek = RecurrenceDayOfWeek.values()[value % 7]
