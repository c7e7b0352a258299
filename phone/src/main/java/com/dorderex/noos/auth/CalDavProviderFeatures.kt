package com.dorderex.noos.auth

/**
 * What a CalDAV server supports, by the provider id the user picked when signing in (see
 * com.dorderex.noos.auth.android.caldav.CalDavProviders; "custom" for any other server). The sync
 * passes the id it keeps in SyncData.extrasCalDav[2]; null or an unknown id means a standard
 * CalDAV server (Radicale, Baïkal, SabreDAV, Nextcloud...).
 */
object CalDavProviderFeatures {

  private const val ICLOUD = "icloud"
  private const val YAHOO = "yahoo"
  private const val ZOHO = "zoho"
  private const val GMX = "gmx"
  private const val WEB = "web"
  private const val MAILFENCE = "mailfence"
  private const val SYNOLOGY = "synology"

  /** Most reminders (VALARMs) a server keeps per event or task. */
  private const val DEFAULT_MAX_REMINDERS = 5

  private fun id(provider: Any?): String = (provider as? String)?.lowercase() ?: "custom"

  /** Whether the server stores a color (apple:calendar-color) for a task list. */
  @JvmStatic
  fun canSetTaskListColor(provider: Any?): Boolean = id(provider) !in setOf(YAHOO, ZOHO, MAILFENCE, GMX, WEB)

  /** Whether the server keeps the COLOR property of events. */
  @JvmStatic
  fun supportsColor(provider: Any?): Boolean = id(provider) !in setOf(ICLOUD, YAHOO, ZOHO, MAILFENCE)

  @JvmStatic
  fun maxReminder(provider: Any?): Int = when (id(provider)) {
    YAHOO -> 1
    ZOHO, GMX, WEB -> 2
    else -> DEFAULT_MAX_REMINDERS
  }

  /** Whether each VALARM needs its own UID (X-WR-ALARMUID) to be kept by the server. */
  @JvmStatic
  fun reminderRequiresUid(provider: Any?): Boolean = id(provider) == ICLOUD

  /** Whether a task may have a date-only DUE/DTSTART. */
  @JvmStatic
  fun supportsAllDayTasks(provider: Any?): Boolean = id(provider) !in setOf(ZOHO, YAHOO)

  /** Whether tasks may repeat (RRULE in a VTODO). */
  @JvmStatic
  fun supportsRruleTasks(provider: Any?): Boolean = id(provider) !in setOf(ICLOUD, ZOHO, YAHOO)

  /** Whether tasks may have a parent (RELATED-TO). */
  @JvmStatic
  fun supportsSubtasks(provider: Any?): Boolean = id(provider) !in setOf(ZOHO, YAHOO, MAILFENCE)

  /** Whether a recurring event must carry its VTIMEZONE inside the calendar object. */
  @JvmStatic
  fun addVTimezoneToRecurrenceEvent(provider: Any?): Boolean = id(provider) in setOf(ICLOUD, YAHOO, SYNOLOGY)

  /** Whether a recurring event must be written with DTEND rather than DURATION. */
  @JvmStatic
  fun useDtendForRecurrenceEvent(provider: Any?): Boolean = id(provider) in setOf(ICLOUD, YAHOO, ZOHO, GMX, WEB)

  /**
   * Whether a new collection may be created under a generated id (a UUID); otherwise its display
   * name is used as the last path segment.
   */
  @JvmStatic
  fun canCreateCollectionWithId(provider: Any?): Boolean = id(provider) !in setOf(ZOHO, MAILFENCE)
}
