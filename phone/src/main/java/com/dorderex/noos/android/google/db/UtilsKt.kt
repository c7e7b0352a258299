/*
 * Provides shared helpers for the Google sync code: getting the sync account out of SyncData,
 * parsing hex color strings, and converting between epoch milliseconds and RFC 3339 or ISO 8601
 * duration text. Parsing and formatting go through a GregorianCalendar fixed to GMT, so field
 * values never depend on the device's default time zone. The three formatters share one layout.
 * The first two end times with 'Z', while the zone-aware one shifts the instant by the zone's
 * offset and omits the designator. appendInt supplies the zero-padded numeric fields for all
 * three.
 */
package com.dorderex.noos.android.google.db

import android.accounts.Account
import com.dorderex.noos.android.SyncAdapter
import com.dorderex.noos.ops.SyncData
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone
import java.util.regex.Pattern
import kotlin.math.pow

/**
 * Groups 1-3 are the date and group 4 is the whole optional time part. Groups 5-7 are hours,
 * minutes and seconds, and group 8 is the fraction with its dot. Group 9 is the whole zone, group
 * 10 its sign, and groups 11-12 its hours and minutes. matches() makes the pattern cover the
 * entire string.
 */
private val RFC3339_PATTERN: Pattern = Pattern.compile(
    "^(\\d{4})-(\\d{2})-(\\d{2})([Tt](\\d{2}):(\\d{2}):(\\d{2})(\\.\\d+)?)?([Zz]|([+-])(\\d{2}):(\\d{2}))?",
)
private val GMT: TimeZone = TimeZone.getTimeZone("GMT")

/**
 * Reads the Account stored under the adapter's account extra; the cast fails if some other type is
 * stored there.
 */
internal fun SyncData.account(): Account = extras.getValue(SyncAdapter.DATA_EXTRA_ACCOUNT) as Account

/**
 * Accepts "#RRGGBB" or "#AARRGGBB". For example, "#336699" gets alpha ff, giving 0xff336699, which
 * is negative as an Int. An empty string throws from first().
 */
fun String.asColor(): Int = when {
    first() != '#' -> throw IllegalArgumentException("Doesn't match color")
    else -> substring(1).toLong(16).let { color ->
        when (length) {
            7 -> color or 0x00000000ff000000L
            9 -> color
            else -> throw IllegalArgumentException("Unknown color")
        }
    }.toInt()
}

/**
 * We expect dates to look like yyyy-MM-dd'T'HH:mm:ss.SSSZ, where
 * the portion starting with the "T" and continuing to the end is optional.
 * Multiple-digit millisecond values are allowed.
 */
fun String.parseRfc3339() : Long {
    val matcher = RFC3339_PATTERN.matcher(this)

    if (!matcher.matches()) {
        throw NumberFormatException("Invalid date/time format: " + this)
    }

    val year = requireNotNull(matcher.group(1)).toInt()
    // Calendar months are zero-based, so "03" becomes 2.
    val month = requireNotNull(matcher.group(2)).toInt() - 1
    val day = requireNotNull(matcher.group(3)).toInt()
    val isTimeSet = matcher.group(4) != null
    val timeZoneShift: String? = matcher.group(9)
    val isTimeZoneShiftSet = timeZoneShift != null

    // A date-only string that carries a zone is rejected, because the zone only has meaning
    // together with a time.
    if (isTimeZoneShiftSet && !isTimeSet) {
        throw NumberFormatException(
            "Invalid date/time format, cannot specify time zone shift without specifying time: $this"
        )
    }

    var hour = 0
    var min = 0
    var sec = 0
    var ms = 0
    if (isTimeSet) {
        hour = requireNotNull(matcher.group(5)).toInt()
        min = requireNotNull(matcher.group(6)).toInt()
        sec = requireNotNull(matcher.group(7)).toInt()
        val fractionalSeconds: String? = matcher.group(8)
        if (fractionalSeconds != null) {
            val fraction = fractionalSeconds.substring(1).toInt()
            // Scales the fraction digits to milliseconds. ".5" gives 5 / 10^-2 = 500 ms, and
            // ".123456" gives 123456 / 10^3 = 123 ms, with the remainder truncated.
            ms = (fraction.toFloat() / 10.0.pow(fractionalSeconds.substring(1).length - 3)).toInt()
        }
    }

    // Fields are first read as GMT; a numeric zone offset is applied afterwards.
    val cal = GregorianCalendar(GMT)
    cal.set(year, month, day, hour, min, sec)
    cal.set(Calendar.MILLISECOND, ms)
    var value = cal.timeInMillis

    if (isTimeSet && isTimeZoneShiftSet) {
        // 'Z' or 'z' means GMT and needs no shift.
        if (timeZoneShift!![0].uppercaseChar() != 'Z') {
            val hoursInMinutes = requireNotNull(matcher.group(11)).toInt() * 60
            val totalMinutes = hoursInMinutes + requireNotNull(matcher.group(12)).toInt()
            val sign = requireNotNull(matcher.group(10))
            // Local time minus its offset gives UTC. For "T10:00:00+02:00", 120 minutes are
            // subtracted, giving 08:00 GMT; a '-' offset adds the minutes instead.
            value -= (if (sign[0] == '-') -totalMinutes else totalMinutes) * 60000L
        }
    }
    return value
}

/**
 * Writes yyyy-MM-dd in GMT. When allDay is false it adds 'T', HH:mm:ss, milliseconds when the
 * calendar reports that field as set, and a closing 'Z'.
 */
fun Long.toStringRfc3339(allDay: Boolean): String {
    val sb = StringBuilder()
    // Calendar uses milliseconds
    val cal = GregorianCalendar(GMT)
    cal.timeInMillis = this + (0 * 60 * 1000)

    // "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
    // "yyyy-MM-dd'T'HH:mm:ss'Z'"
    sb.appendInt(cal.get(Calendar.YEAR), 4)
    sb.append('-')
    sb.appendInt(cal.get(Calendar.MONTH) + 1, 2)
    sb.append('-')
    sb.appendInt(cal.get(Calendar.DAY_OF_MONTH), 2)
    if (!allDay) {
        sb.append('T')
        sb.appendInt(cal.get(Calendar.HOUR_OF_DAY), 2)
        sb.append(':')
        sb.appendInt(cal.get(Calendar.MINUTE), 2)
        sb.append(':')
        sb.appendInt(cal.get(Calendar.SECOND), 2)
        if (cal.isSet(Calendar.MILLISECOND)) {
            sb.append('.')
            sb.appendInt(cal.get(Calendar.MILLISECOND), 3)
        }
        sb.append('Z')
    }
    return sb.toString()
}

/**
 * Produces the same layout as toStringRfc3339 for the same instant.
 */
fun Long.toStringMsRfc3339(allDay: Boolean): String {
    val sb = StringBuilder()
    // Calendar uses milliseconds
    val cal = GregorianCalendar(GMT)
    cal.timeInMillis = this

    // "yyyy-MM-dd'T'HH:mm:ss.SSSZ"
    // "yyyy-MM-dd'T'HH:mm:ss'Z'"
    sb.appendInt(cal.get(Calendar.YEAR), 4)
    sb.append('-')
    sb.appendInt(cal.get(Calendar.MONTH) + 1, 2)
    sb.append('-')
    sb.appendInt(cal.get(Calendar.DAY_OF_MONTH), 2)
    if (!allDay) {
        sb.append('T')
        sb.appendInt(cal.get(Calendar.HOUR_OF_DAY), 2)
        sb.append(':')
        sb.appendInt(cal.get(Calendar.MINUTE), 2)
        sb.append(':')
        sb.appendInt(cal.get(Calendar.SECOND), 2)
        if (cal.isSet(Calendar.MILLISECOND)) {
            sb.append('.')
            sb.appendInt(cal.get(Calendar.MILLISECOND), 3)
        }
        sb.append('Z')
    }
    return sb.toString()
}

/**
 * Gives wall-clock time in the named zone. The zone's offset at this instant, daylight saving
 * included, is added, and the result is read as GMT. For example, an instant at 00:00 GMT with an
 * offset of +2 h formats with hour 02. All-day values are not shifted.
 */
fun Long.toStringMsRfc3339(allDay: Boolean, timezone: String): String {
    val sb = StringBuilder()
    // Calendar uses milliseconds
    val cal = GregorianCalendar(GMT)
    cal.timeInMillis = if (allDay) this else this + getOffset(timezone, this)

    // "yyyy-MM-dd'T'HH:mm:ss.SSS" in the given time zone, without a zone designator
    sb.appendInt(cal.get(Calendar.YEAR), 4)
    sb.append('-')
    sb.appendInt(cal.get(Calendar.MONTH) + 1, 2)
    sb.append('-')
    sb.appendInt(cal.get(Calendar.DAY_OF_MONTH), 2)
    if (!allDay) {
        sb.append('T')
        sb.appendInt(cal.get(Calendar.HOUR_OF_DAY), 2)
        sb.append(':')
        sb.appendInt(cal.get(Calendar.MINUTE), 2)
        sb.append(':')
        sb.appendInt(cal.get(Calendar.SECOND), 2)
        if (cal.isSet(Calendar.MILLISECOND)) {
            sb.append('.')
            sb.appendInt(cal.get(Calendar.MILLISECOND), 3)
        }
    }
    return sb.toString()
}

/**
 * TimeZone.getTimeZone returns GMT for an unknown ID, so an unrecognized name yields an offset of
 * 0.
 */
private fun getOffset(timezone: String, time: Long): Long {
    val tz = TimeZone.getTimeZone(timezone)
    val date = Date(time)
    return tz.getOffset(date.time).toLong()
}

/**
 * Zero-pads value to the given width. 5 with 2 digits gives "05". 0 with 2 gives "00": the loop
 * never runs and only padding is written. -3 with 2 gives "-03". Numbers wider than digits are
 * written in full.
 */
private fun StringBuilder.appendInt(value: Int, digits: Int) {
    // Handle negative numbers
    var res = value
    var len = digits
    if (res < 0) {
        append('-')
        res = -res
    }

    // Handle number of digits
    var remaining = res
    while (remaining > 0) {
        remaining /= 10
        --len
    }
    repeat(len) {
        append('0')
    }

    // Handle number
    if (res != 0) {
        append(res)
    }
}

/**
 * Parse string in format of ISO 8601 duration to millis.
 */
fun String.toDurationMillis(): Long {
    // An empty string is a zero duration.
    if (length < 1) {
        return 0
    }

    var idx = 0
    var sign = 1
    when (get(idx)) {
        '-' -> {
            sign = -1
            ++idx
        }
        '+' -> ++idx
        else -> {}
    }

    if (length < idx) {
        return 0
    }

    // After the optional sign the text must start with 'P', as in "-PT15M".
    if (get(idx) != 'P') {
        error("Duration.parse(this=\'$this\') expected 'P' at index=$idx")
    }
    ++idx

    if (get(idx) == 'T') {
        // 'T' can occur here and not affect the semantics of the string.
        ++idx
    }

    var num = 0
    var weeks = 0
    var days = 0
    var hours = 0
    var minutes = 0
    var seconds = 0

    // Digits accumulate into num until a designator stores them. For example, "P1DT2H" gives days
    // 1 and hours 2, so the result is 1000 * (86400 + 7200) = 93,600,000 ms. 'M' always sets
    // minutes, whether it comes before or after 'T'. A repeated designator keeps only its last
    // value, and trailing digits with no designator are dropped.
    for (i in idx until length) {
        val ch = get(i)
        when (ch) {
            in '0'..'9' -> {
                num *= 10
                num += (ch.code - '0'.code)
            }
            'W' -> {
                weeks = num
                num = 0
            }
            'D' -> {
                days = num
                num = 0
            }
            'H' -> {
                hours = num
                num = 0
            }
            'M' -> {
                minutes = num
                num = 0
            }
            'S' -> {
                seconds = num
                num = 0
            }
            'T' -> {
                // 'T' can occur here and not affect the semantics of the string.
            }
            else -> error(
                "Duration.parse(this=\'$this\') " +
                    "unexpected char \'${ch}\' at index=$i"
            )
        }
    }
    // The sign applies to the whole total, so "-PT1M" gives -60,000 ms.
    return sign * 1000L * (weeks * 604800 + days * 86400 + hours * 3600 + minutes * 60 + seconds)
}
