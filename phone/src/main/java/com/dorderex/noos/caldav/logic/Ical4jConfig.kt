package com.dorderex.noos.caldav.logic

import net.fortuna.ical4j.data.CalendarBuilder
import net.fortuna.ical4j.data.CalendarOutputter
import net.fortuna.ical4j.model.TimeZone
import net.fortuna.ical4j.model.TimeZoneRegistry
import net.fortuna.ical4j.model.TimeZoneRegistryFactory
import java.io.StringWriter
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap

/** The shared iCalendar parsers, writers and date formats of the CalDAV sync. */
object Ical4jConfig {

  /** Local date-time as in DTSTART without zone: 20240131T093000. */
  @JvmField
  val dateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss")

  /** UTC date-time: 20240131T093000Z. */
  @JvmField
  val dateTimeWithZoneFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmssX")

  /** Recurrence ids and exception dates, written in the zone of the date-time they come from. */
  @JvmField
  val dateTimeWithZoneRecurrenceFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss")

  /** Date: 20240131. */
  @JvmField
  val dateOnlyFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd")

  private val registry: TimeZoneRegistry by lazy { TimeZoneRegistryFactory.getInstance().createRegistry() }

  /** A new builder per use of the property: ical4j builders keep parse state and are not thread-safe. */
  @JvmStatic
  val calendarBuilder: CalendarBuilder
    get() = CalendarBuilder(registry)

  /** Writes calendars without re-validating them (servers send data ical4j would reject). */
  @JvmStatic
  val calendarOutPutter: CalendarOutputter
    get() = CalendarOutputter(false)

  /** A writer to render one calendar into; each call hands out a fresh, empty writer. */
  object ReusableStringWriter {
    private val writer = ThreadLocal.withInitial { StringWriter(4096) }

    @JvmStatic
    fun getWriter(): StringWriter {
      val w = writer.get()
      w.buffer.setLength(0)
      return w
    }
  }

  /** ical4j time zones (with their VTIMEZONE) by TZID, loaded once. */
  object TimeZoneCache {
    private val zones = ConcurrentHashMap<String, TimeZone>()

    /** The zone [tzid]; an id ical4j does not know falls back to UTC. */
    @JvmStatic
    fun getTimeZone(tzid: String): TimeZone = zones.getOrPut(tzid) {
      registry.getTimeZone(tzid) ?: registry.getTimeZone("UTC") ?: registry.getTimeZone("Etc/UTC")
    }
  }
}
