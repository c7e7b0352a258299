/*
 * Converts calendar data from Microsoft's model into what Android's calendar storage uses:
 * date-time strings become epoch milliseconds, Windows time zone names become IANA zone IDs, and a
 * PatternedRecurrence becomes an RRULE string. The millisecond converters parse RFC 3339 text,
 * then, for all-day events, snap the instant to a midnight in the target zone. toMillis also
 * shifts timed events in zones other than UTC through localTimeInMillisToUtcTimeInMillis. toRrule
 * fills an EventRecurrence from the pattern, then from the range, and serializes it; the two
 * private toInt helpers supply its weekday and ordinal numbers.
 */
package com.dorderex.noos.android.microsoft.db

import android.text.format.Time
import com.android.calendarcommon2.EventRecurrence
import com.dorderex.noos.android.google.db.parseRfc3339
import com.dorderex.noos.microsoft.model.DateTimeTimeZone
import com.dorderex.noos.microsoft.model.PatternedRecurrence
import com.dorderex.noos.microsoft.model.RecurrenceDayOfWeek
import com.dorderex.noos.microsoft.model.RecurrenceIndex
import com.dorderex.noos.microsoft.model.RecurrencePatternType
import com.dorderex.noos.microsoft.model.RecurrenceRangeType
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone
import timber.log.Timber

/**
 * Reads only dateTime, not the object's own time zone; the zone comes from the caller. A null
 * dateTime yields 0 instead of a parsed instant.
 */
fun DateTimeTimeZone.toMillis(targetTimeZone: String, allDay: Boolean): Long {
    val date = dateTime ?: return 0L
    return date.toMillis(targetTimeZone, allDay)
}

/**
 * Same null handling as toMillis, but delegates to the recurrence variant, which never applies the
 * UTC shift to timed events.
 */
fun DateTimeTimeZone.toMillisRecurrence(targetTimeZone: String, allDay: Boolean): Long {
    val date = dateTime ?: return 0L
    return date.toMillisRecurrence(targetTimeZone, allDay)
}

fun String.toMillisRecurrence(targetTimeZone: String, allDay: Boolean): Long {
    // The calendar's zone decides which wall-clock hour and minute the all-day rounding below
    // sees.
    val cal = GregorianCalendar(TimeZone.getTimeZone(targetTimeZone))
    cal.timeInMillis = parseRfc3339(this)

    if (allDay) {
        // Minutes since local midnight, so 09:30 gives 570 and 14:00 gives 840; seconds are not
        // counted.
        val mins = cal[Calendar.HOUR_OF_DAY] * 60 + cal[Calendar.MINUTE]
        when {
            mins == 0 -> Unit // already midnight, nothing to do
            // For example 570 minutes: subtracting 570 lands on 00:00 of the same date.
            mins < 600 -> cal.add(Calendar.MINUTE, -mins) // round down to midnight of the same day
            mins > 600 -> {
                // round up to midnight of the next day
                cal.add(Calendar.MINUTE, -mins)
                // For example 840 minutes: subtracting 840 gives today's midnight and adding one
                // calendar day gives the next one. Using the DATE field keeps local midnight
                // across a daylight-saving change, where adding a fixed 24 hours might not.
                cal.add(Calendar.DATE, 1)
            }
            else -> cal.add(Calendar.HOUR_OF_DAY, 14) // 10:00 plus 14 hours is the next midnight
        }
    }

    return cal.timeInMillis
}

fun String.toMillis(targetTimeZone: String, allDay: Boolean): Long {
    // Identical to toMillisRecurrence except for the UTC branch below; if either rounding is
    // changed, the other must be changed to match.
    val cal = GregorianCalendar(TimeZone.getTimeZone(targetTimeZone))
    cal.timeInMillis = parseRfc3339(this)

    if (allDay) {
        val mins = cal[Calendar.HOUR_OF_DAY] * 60 + cal[Calendar.MINUTE]
        when {
            mins == 0 -> Unit // already midnight, nothing to do
            mins < 600 -> cal.add(Calendar.MINUTE, -mins) // round down to midnight of the same day
            mins > 600 -> {
                // round up to midnight of the next day
                cal.add(Calendar.MINUTE, -mins)
                cal.add(Calendar.DATE, 1)
            }
            else -> cal.add(Calendar.HOUR_OF_DAY, 14) // 10:00 plus 14 hours is the next midnight
        }
    } else if (targetTimeZone != "UTC") {
        // Only timed events in a named zone take this path. The calendar's zone has no effect
        // here, because its millis equal the parsed value.
        return localTimeInMillisToUtcTimeInMillis(cal.timeInMillis)
    }

    return cal.timeInMillis
}

/**
 * Maps Windows time zone display names to IANA zone IDs by exact, case-sensitive match. Several
 * names share one ID, such as the Azerbaijan and Caucasus entries, which both give Asia/Baku.
 */
fun String.toStandardTimeZone() = when (this) {
    "Transitional Islamic State of Afghanistan Standard Time" -> "Asia/Kabul"
    "Alaskan Standard Time" -> "America/Anchorage"
    "Arab Standard Time" -> "Asia/Kuwait"
    "Arabian Standard Time" -> "Asia/Dubai"
    "Arabic Standard Time" -> "Asia/Baghdad"
    "Argentina Standard Time" -> "America/Argentina/Buenos_Aires"
    "Armenian Standard Time" -> "Asia/Yerevan"
    "Atlantic Standard Time" -> "America/Halifax"
    "A.U.S. Central Standard Time" -> "Australia/Darwin"
    "A.U.S. Eastern Standard Time" -> "Australia/Sydney"
    "Azerbaijan Standard Time" -> "Asia/Baku"
    "Azores Standard Time" -> "Atlantic/Azores"
    "Canada Central Standard Time" -> "America/Winnipeg"
    "Cape Verde Standard Time" -> "Atlantic/Cape_Verde"
    "Caucasus Standard Time" -> "Asia/Baku"
    "Cen. Australia Standard Time" -> "Australia/Adelaide"
    "Central America Standard Time" -> "America/Tegucigalpa"
    "Central Asia Standard Time" -> "Asia/Dhaka"
    "Central Brazilian Standard Time" -> "America/Manaus"
    "Central Europe Standard Time" -> "Europe/Prague"
    "Central European Standard Time" -> "Europe/Sarajevo"
    "Central Pacific Standard Time" -> "Asia/Magadan"
    "Central Standard Time" -> "America/Chicago"
    "Central Standard Time (Mexico)" -> "America/Mexico_City"
    "China Standard Time" -> "Asia/Shanghai"
    "Dateline Standard Time" -> "Etc/GMT+12"
    "E. Africa Standard Time" -> "Africa/Nairobi"
    "E. Australia Standard Time" -> "Australia/Brisbane"
    "E. Europe Standard Time" -> "Europe/Chisinau"
    "E. South America Standard Time" -> "America/Sao_Paulo"
    "Eastern Standard Time" -> "America/New_York"
    "Egypt Standard Time" -> "Africa/Cairo"
    "Ekaterinburg Standard Time" -> "Asia/Yekaterinburg"
    "Fiji Islands Standard Time" -> "Pacific/Fiji"
    "FLE Standard Time" -> "Europe/Helsinki"
    "Georgian Standard Time" -> "Asia/Tbilisi"
    "GMT Standard Time" -> "Europe/London"
    "Greenland Standard Time" -> "America/Godthab"
    "Greenwich Standard Time" -> "GMT"
    "GTB Standard Time" -> "Europe/Athens"
    "Hawaiian Standard Time" -> "Pacific/Honolulu"
    "India Standard Time" -> "Asia/Kolkata"
    "Iran Standard Time" -> "Asia/Tehran"
    "Israel Standard Time" -> "Asia/Jerusalem"
    "Jordan Standard Time" -> "Asia/Amman"
    "Kamchatka Standard Time" -> "Asia/Kamchatka"
    "Korea Standard Time" -> "Asia/Seoul"
    "Lord Howe Standard Time" -> "Australia/Lord_Howe"
    "Morocco Standard Time" -> "Africa/Casablanca"
    "Mauritius Standard Time" -> "Indian/Mauritius"
    "Mexico Standard Time" -> "America/Mexico_City"
    "Mexico Standard Time 2" -> "America/Chihuahua"
    "Mid-Atlantic Standard Time" -> "Etc/GMT+2"
    "Middle East Standard Time" -> "Asia/Beirut"
    "Montevideo Standard Time" -> "America/Montevideo"
    "Myanmar Standard Time" -> "Asia/Yangon"
    "Mountain Standard Time" -> "America/Denver"
    "Mountain Standard Time (Mexico)" -> "America/Chihuahua"
    "Namibia Standard Time" -> "Africa/Windhoek"
    "Nepal Standard Time" -> "Asia/Kathmandu"
    "New Zealand Standard Time" -> "Pacific/Auckland"
    "Newfoundland and Labrador Standard Time" -> "America/St_Johns"
    "North Asia East Standard Time" -> "Asia/Irkutsk"
    "North Asia Standard Time" -> "Asia/Krasnoyarsk"
    "N. Central Asia Standard Time" -> "Asia/Almaty"
    "Pacific S.A. Standard Time" -> "America/Santiago"
    "Pacific Standard Time" -> "America/Los_Angeles"
    "Pacific Standard Time (Mexico)" -> "America/Tijuana"
    "Pakistan Standard Time" -> "Asia/Karachi"
    "Paraguay Standard Time" -> "America/Asuncion"
    "Romance Standard Time" -> "Europe/Brussels"
    "Russian Standard Time" -> "Europe/Moscow"
    "S.A. Eastern Standard Time" -> "America/Cayenne"
    "S.A. Pacific Standard Time" -> "America/Bogota"
    "S.A. Western Standard Time" -> "America/La_Paz"
    "S.E. Asia Standard Time" -> "Asia/Bangkok"
    "Samoa Standard Time" -> "Pacific/Samoa"
    "Singapore Standard Time" -> "Asia/Singapore"
    "South Africa Standard Time" -> "Africa/Harare"
    "Sri Lanka Standard Time" -> "Asia/Colombo"
    "Taipei Standard Time" -> "Asia/Taipei"
    "Tasmania Standard Time" -> "Australia/Hobart"
    "Tokyo Standard Time" -> "Asia/Tokyo"
    "Tonga Standard Time" -> "Pacific/Tongatapu"
    "U.S. Eastern Standard Time" -> "America/Indiana/Indianapolis"
    "U.S. Mountain Standard Time" -> "America/Phoenix"
    "UTC" -> "UTC"
    "Venezuela Standard Time" -> "America/Caracas"
    "Vladivostok Standard Time" -> "Asia/Vladivostok"
    "West Asia Standard Time" -> "Asia/Tashkent"
    "W. Australia Standard Time" -> "Australia/Perth"
    "W. Central Africa Standard Time" -> "Africa/Porto-Novo"
    "W. Europe Standard Time" -> "Europe/Berlin"
    "West Pacific Standard Time" -> "Pacific/Guam"
    "Yakutsk Standard Time" -> "Asia/Yakutsk"
    else -> {
        // An unmatched name is logged, and the device's default zone ID is returned, so callers
        // always get a usable ID instead of a failure.
        Timber.error { "Unknown MS timezone $this" }
        TimeZone.getDefault().id
    }
}

/**
 * Formats the instant as UTC wall-clock text, then parses that text in the device's default zone.
 * The result is moved by the default zone's offset. With the device at UTC+2, 12:00 UTC reads as
 * "12:00:00", which parses as 12:00 local, or 10:00 UTC, so the result is two hours earlier.
 * Seconds are kept but milliseconds are dropped by the pattern. Any exception returns the input
 * unchanged.
 */
fun localTimeInMillisToUtcTimeInMillis(time: Long): Long = try {
    val dateTime = Date(time)
    val formatter = SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US)
    formatter.timeZone = TimeZone.getTimeZone("UTC")
    val string = formatter.format(dateTime)
    requireNotNull(SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.US).parse(string)).time
} catch (e: Exception) {
    time
}

/**
 * Plain RFC 3339 parse with no zone handling or all-day rounding.
 */
fun String.toMillis(): Long = parseRfc3339(this)

/**
 * Builds the rule in three stages: frequency and interval, then the BY* parts chosen by pattern
 * type, then the end condition from the range. Fields that a pattern type needs are read with !!,
 * so a missing one throws NullPointerException.
 */
fun PatternedRecurrence.toRrule(allDay: Boolean): String {
    val rule = EventRecurrence()

    val pattern = pattern
    rule.freq = when (pattern.type) {
        RecurrencePatternType.daily -> EventRecurrence.DAILY
        RecurrencePatternType.weekly -> EventRecurrence.WEEKLY
        // Absolute and relative variants share a frequency; the branch below tells them apart by
        // which BY* fields it fills.
        RecurrencePatternType.absoluteMonthly, RecurrencePatternType.relativeMonthly -> EventRecurrence.MONTHLY
        RecurrencePatternType.absoluteYearly, RecurrencePatternType.relativeYearly -> EventRecurrence.YEARLY
    }

    rule.interval = pattern.interval

    when (pattern.type) {
        RecurrencePatternType.weekly -> {
            val weekdays = pattern.daysOfWeek!!
            val size = weekdays.size
            rule.byday = IntArray(size) { weekdays[it].toInt() }
            // An ordinal of 0 puts no number before the weekday, so every listed day in each week
            // matches.
            rule.bydayNum = IntArray(size) { 0 }
            rule.bydayCount = size
        }
        RecurrencePatternType.absoluteMonthly -> {
            // Day 31 becomes -1, which RFC 5545 reads as the last day of the month, so 30-day
            // months and February still get an occurrence. Other days are copied as given.
            rule.bymonthday = intArrayOf(pattern.dayOfMonth!!.let { if (it == 31) -1 else it })
            rule.bymonthdayCount = 1
        }
        RecurrencePatternType.relativeMonthly -> {
            // Only the first listed weekday is used.
            val day = pattern.daysOfWeek!![0].toInt()
            val index = pattern.index!!.toInt()
                .let { if (it == RecurrenceIndex.last.toInt()) -1 else it }
            rule.byday = intArrayOf(day)
            rule.bydayNum = intArrayOf(index)
            rule.bydayCount = 1
        }
        RecurrencePatternType.absoluteYearly -> {
            rule.bymonth = intArrayOf(pattern.month!!)
            rule.bymonthCount = 1
            // Unlike the monthly case, day 31 is not rewritten here.
            rule.bymonthday = intArrayOf(pattern.dayOfMonth!!)
            rule.bymonthdayCount = 1
        }
        RecurrencePatternType.relativeYearly -> {
            rule.byday = intArrayOf(pattern.daysOfWeek!![0].toInt())
            rule.bydayNum = intArrayOf(pattern.index!!.toInt()
                .let { if (it == RecurrenceIndex.last.toInt()) -1 else it })
            rule.bydayCount = 1
            rule.bymonth = intArrayOf(pattern.month!!)
            rule.bymonthCount = 1
        }
        else -> Unit
    }

    // The week start is set only when the pattern gives one; otherwise EventRecurrence keeps its
    // own default.
    pattern.firstDayOfWeek?.also { rule.wkst = it.toInt() }

    val range = range
    when (range.type) {
        RecurrenceRangeType.endDate -> {
            // The end date is read in the range's recurrence zone; a null zone or end date throws.
            val until = Time(range.recurrenceTimeZone!!)
            until.parse3339(range.endDate!!)
            if (!allDay) {
                until.allDay = false
                // Timed events run to 23:59:59 on the end date, so occurrences that start during
                // that day still fall before UNTIL.
                until.hour = 23
                until.minute = 59
                until.second = 59
            }
            // Switching to UTC before formatting makes UNTIL an absolute instant in the RFC 5545
            // basic format.
            until.switchTimezone(Time.TIMEZONE_UTC)
            // A count of zero here means UNTIL alone ends the series.
            rule.count = 0
            rule.until = until.format2445()
        }
        RecurrenceRangeType.noEnd -> {
            rule.count = 0
            // Both limits are cleared, leaving the rule open-ended.
            rule.until = null
        }
        RecurrenceRangeType.numbered -> {
            // A numbered range becomes COUNT, and until is cleared so the two limits are never
            // both set.
            rule.count = range.numberOfOccurrences!!
            rule.until = null
        }
    }

    return rule.toString()
}

/**
 * Maps each weekday onto EventRecurrence's constants, which the byday arrays and wkst require.
 */
private fun RecurrenceDayOfWeek.toInt(): Int = when (this) {
    RecurrenceDayOfWeek.sunday -> EventRecurrence.SU
    RecurrenceDayOfWeek.monday -> EventRecurrence.MO
    RecurrenceDayOfWeek.tuesday -> EventRecurrence.TU
    RecurrenceDayOfWeek.wednesday -> EventRecurrence.WE
    RecurrenceDayOfWeek.thursday -> EventRecurrence.TH
    RecurrenceDayOfWeek.friday -> EventRecurrence.FR
    RecurrenceDayOfWeek.saturday -> EventRecurrence.SA
}

/**
 * Gives ordinals one through five; toRrule replaces 5 (last) with -1 before using it.
 */
private fun RecurrenceIndex.toInt(): Int = when (this) {
    RecurrenceIndex.first -> 1
    RecurrenceIndex.second -> 2
    RecurrenceIndex.third -> 3
    RecurrenceIndex.fourth -> 4
    RecurrenceIndex.last -> 5
}
