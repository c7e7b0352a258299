package com.dorderex.noos.caldav.logic

import com.dorderex.noos.auth.CalDavProviderFeatures
import com.dorderex.noos.caldav.model.CalendarDelete
import com.dorderex.noos.caldav.model.CalendarUpdate
import com.dorderex.noos.caldav.model.ListCalendarResponse
import com.dorderex.noos.caldav.model.ListTaskListResponse
import com.dorderex.noos.caldav.model.TaskListUpdate
import com.dorderex.noos.ops.SyncData

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit
import java.util.UUID

import net.fortuna.ical4j.model.component.VAlarm

import okhttp3.Headers

import timber.log.Timber
import timber.log.Tree

internal val TREE = Timber.tagged("noos/sync/caldav")

internal fun durationDtstartToDtend(
  dtstart: String,
  duration: String,
  timezone: ZoneId,
): ZonedDateTime? {
  try {
    // A bare 13-digit string is read as epoch milliseconds. Anything else is read as local time
    // after the last ':'.
    val startDateTime = if (dtstart.matches(Regex("^\\d{13}$"))) {
      java.time.Instant.ofEpochMilli(dtstart.toLong()).atZone(timezone)
    } else {
      LocalDateTime.parse(dtstart.substringAfterLast(':'), java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss")).atZone(timezone)
    }
    return startDateTime.plus(java.time.Duration.parse(duration))
  } catch (e: Exception) {
    TREE.e("CalException calculating dtend from duration: ${e.message}")
  }
  return null
}

internal fun parseReminderMinutes(alarm: VAlarm, due: String?, timeZone: String?): Int {
  try {
    val trigger = alarm.trigger
    if (trigger != null) {
      val duration = trigger.duration
      if (duration != null) {
        return java.time.Duration.parse(duration.toString()).toMinutes().toInt()
      }

      val dateTimeProp = trigger.dateTime
      if (dateTimeProp != null && !due.isNullOrEmpty()) {
        val tz = ZoneId.of(timeZone)
        val alarmDateTime = dateTimeProp.toString()

        val alarmZonedDateTime = ZonedDateTime.parse(alarmDateTime, Ical4jConfig.dateTimeWithZoneFormatter.withZone(tz))
        val dueZonedDateTime = if (due.endsWith("Z")) {
          OffsetDateTime.parse(due, Ical4jConfig.dateTimeWithZoneFormatter).atZoneSameInstant(tz)
        } else {
          // should be in the provided timezone
          ZonedDateTime.of(LocalDateTime.parse(due, Ical4jConfig.dateTimeFormatter.withZone(tz)), tz)
        }

        // Negative when the alarm fires before due. For example an alarm at 09:45 with due at
        // 10:00 gives -15.
        return ChronoUnit.MINUTES.between(dueZonedDateTime, alarmZonedDateTime).toInt()
      }
    }
  } catch (e: Exception) {
    TREE.e("Error parsing reminder minutes: ${e.message}")
  }
  // No trigger, no usable due value, or any parse failure all yield 0.
  return 0
}

internal fun String.toOriginalInstanceTime(): Long? {
  return try {
    // limit = 2 keeps colons inside the value. Without a colon the whole string is the value and
    // no TZID applies.
    val parts = this.split(":", limit = 2)
    val rawValue = parts.lastOrNull() ?: return null
    val tzid = parts.firstOrNull { it.startsWith("TZID=") }?.substringAfter("=")

    val zonedDateTime = when {
      "T" in rawValue && rawValue.endsWith("Z") -> {
        ZonedDateTime.of(LocalDateTime.parse(rawValue, java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'")), ZoneId.of("UTC"))
      }

      "T" in rawValue -> {
        val localDateTime = LocalDateTime.parse(rawValue, java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss"))
        val zoneId = tzid?.let { ZoneId.of(it) } ?: ZoneId.systemDefault()
        ZonedDateTime.of(localDateTime, zoneId)
      }

      else -> {
        // Date-only values are taken as midnight UTC.
        LocalDate.parse(rawValue, java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd"))
          .atStartOfDay(ZoneId.of("UTC"))
      }
    }

    zonedDateTime.toInstant().toEpochMilli()

  } catch (e: Exception) {
    TREE.e("String.toOriginalInstanceTime error parsing recurrence-id → \"$this\" → ${e.message}")
    null
  }
}

internal fun calendarUrl(data: SyncData, id: String): String {
  val baseUrl = data.extrasCalDav[1] as String
  return mergeUrlAndPath(baseUrl, id)
}

internal fun createCollectionUrl(data: SyncData, name: String): String {
  val quirk = data.extrasCalDav[2]
  val collectionId = if (CalDavProviderFeatures.canCreateCollectionWithId(quirk)) {
    UUID.randomUUID().toString()
  } else {
    name
  }
  // The base is joined without a separator, so it is expected to end with '/'. The trailing '/'
  // marks a collection.
  return data.extrasCalDav[1] as String + collectionId + "/"
}

internal fun String?.toEtag(): String? {
  return this?.replace("&quot;", "")?.trim('"')
}

internal fun CalendarUpdate.toUpdateUrl(data: SyncData): String {
  return calendarUrl(data, id)
}

internal fun CalendarDelete.toDeleteUrl(data: SyncData): String {
  return calendarUrl(data, id)
}

internal fun TaskListUpdate.toUpdateUrl(data: SyncData): String {
  return calendarUrl(data, id)
}

/**
 * Extracts the ID from an href such as "/user/calendar-id/1234.ics", i.e. the last path
 * segment without a trailing ".ics", query or fragment.
 */
internal fun extractIDFromHref(href: String): String? {
  // Decode URL-encoded characters first (e.g., %20 → space, %26 → &)
  val decoded = try {
    // URLDecoder also turns '+' into a space. On a malformed escape the raw href is used.
    java.net.URLDecoder.decode(href, "UTF-8")
  } catch (e: Exception) {
    href
  }
  // The lazy group lets the optional ".ics" be stripped. For example "/u/cal/a%20b.ics?x=1" gives
  // "a b".
  return Regex("^.*/([^/?#]+?)(?:\\.ics)?(?:[?#].*)?$")
    .find(decoded)
    ?.groupValues
    ?.get(1)
}

/**
 * Extracts the cTag from the response to a calendar sync request that will be used locally.
 */
internal fun getCalendarCTag(response: ListCalendarResponse?): String? {
  // Only the propstat with status 200 carries values. Propstats for unsupported properties are
  // skipped.
  return response?.propStat?.find { it.status?.contains("200 OK", true) == true }?.calendar?.cTag
}

/**
 * Extracts the cTag from the response to a task sync request that will be used locally.
 */
internal fun getTasklistCTag(response: ListTaskListResponse?): String? {
  return response?.propStat?.find { it.status?.contains("200 OK", true) == true }?.taskList?.cTag
}

/**
 * Extracts the numeric part of the cTag used for local storage.
 */
internal fun extractCTag(cTag: String?): String? {
  // Takes the digits after the last '/' and drops a trailing "-digits" counter, so "abc/1234-5"
  // gives "1234".
  return cTag?.let { Regex("(?:.*/|)(\\d+)(?:-\\d+)?$").find(cTag)?.groupValues?.get(1) }
}

/**
 * Adds a prefix to the cTag used in the StateDb setup to distinguish it from potential syncToken.
 */
internal fun addStateDbIdentifierToCTag(cTag: String): String {
  return "CTAG_STATE_DB_$cTag"
}

/**
 * Removes a prefix from a cTag used in the StateDb setup.
 */
internal fun removeStateDbIdentifierFromCTag(cTag: String): String {
  return cTag.removePrefix("CTAG_STATE_DB_")
}

/**
 * Checks for a prefix added to the cTag to distinguish it from potential syncToken.
 */
internal fun isStateDbTokenACTag(value: String): Boolean {
  return value.startsWith("CTAG_STATE_DB_")
}

/**
 * Compares sequential local cTag to the newly fetched one.
 * Returns TRUE if remote cTag (one represented as raw string) has a higher numerical value,
 * otherwise FALSE.
 */
internal fun isCTagOutdated(rawCTag: String?, rawLocalCTag: String?): Boolean {
  val remoteCTag = extractCTag(rawCTag)
  val localCTag = extractCTag(rawLocalCTag)

  val isOutdated = remoteCTag != null &&
    remoteCTag.isNotEmpty() &&
    localCTag != null &&
    localCTag.isNotEmpty() &&
    remoteCTag.toLong() > localCTag.toLong()
  return isOutdated
}

/**
 * Extracts the value of the first header whose name contains "etag".
 */
internal fun extractEtagFromHeaders(headers: Headers): String? {
  // Header names are matched case-insensitively.
  return headers.names().find { it.lowercase().contains("etag") }?.let { name -> headers[name] }
}

/**
 * Adds a suffix to the original ID so it differs from the calendar ID in the StateDb.
 */
internal fun buildTaskListIdForStateDb(id: String): String {
  // Keeps a task list and a calendar with the same id as separate StateDb entries.
  return "$id::tasks"
}

/**
 * Merges a base URL and a path into a properly formatted URL.
 * - Trims redundant slashes around the component.
 * - Avoids duplicate text if the base URL ends with the start of the path.
 */
private fun mergeUrlAndPath(baseUrl: String, path: String): String {
  val baseTrimmed = baseUrl.trimEnd('/')
  val pathTrimmed = path.trimStart('/')

  val maxOverlap = baseTrimmed.length.coerceAtMost(pathTrimmed.length)
  var overlapLength = 0

  (1..maxOverlap).forEach { i ->
    val prefix = pathTrimmed.substring(0, i)
    // Lengths are tried in rising order, so the largest matching overlap wins.
    if ((baseTrimmed == prefix || baseTrimmed.endsWith("/$prefix")) && (i == pathTrimmed.length || pathTrimmed[i] == '/')) {
      overlapLength = i
    }
  }

  val finalPath = pathTrimmed.substring(overlapLength)

  return if (overlapLength == 0) "$baseTrimmed/$finalPath" else "$baseTrimmed$finalPath"
}

/**
 * Returns true for all-day events, i.e., date-only strings of the form `yyyyMMdd`.
 */
internal fun String.isAllDay(): Boolean {
  return this.matches(Regex("^\\d{8}$"))
}

/**
 * Extracts the region-style timezone ID (e.g. "Europe/Berlin") embedded in the given
 * string, defaulting to UTC when none can be matched.
 */
internal fun cleanTimeZoneId(zoneId: String): String {
  // Allows up to three segments, e.g. "America/Argentina/Buenos_Aires".
  return Regex("([A-Za-z]+/[A-Za-z_]+(/[A-Za-z_]+)?)").find(zoneId)?.value ?: "UTC"
}

/**
 * Decodes the entities &#39;, &quot;, &lt;, &gt; and &amp;.
 */
internal fun decodeHtmlEntities(text: String): String {
  return text
    .replace("&#39;", "'")
    .replace("&quot;", "\"")
    .replace("&lt;", "<")
    .replace("&gt;", ">")
    .replace("&amp;", "&")
}

/**
 * Constructs a URL for a calendar resource by joining the base [url] with the
 * trailing segment of an [href] path.
 */
internal fun buildFallbackUrl(href: String, url: String): String {
  val fileName = href.substringAfterLast("/")
  return url.trimEnd('/') + "/" + fileName
}

/** Adds the missing time designator to durations with time units, e.g. "P15M" becomes "PT15M". */
internal fun cleanDuration(input: String): String {
  return when {
    // Values with 'T' and pure day or week counts are left alone, so "P1D" stays and "P15M"
    // becomes "PT15M".
    !input.contains("T") && !input.matches(Regex("^P\\d+D$")) && !input.matches(Regex("^P\\d+W$")) -> {
      var result = input
      if (listOf('H', 'M', 'S').any { input.contains(it) } && input.startsWith("P")) {
        result = input.replaceFirst("P", "PT")
      }
      result
    }

    else -> input
  }
}
