package com.dorderex.noos.android.db

import android.accounts.Account

/**
 * The events of synced calendars (Calendar provider). Calendars are addressed by their sync id
 * ([calendarId] parameters), events by theirs. Inserts and updates written here are clean (not
 * dirty) unless stated otherwise; each provider's sync has its own insert/update shape.
 */
interface AndroidEventDb {
  fun <T> getEvent(account: Account, syncId: String, calendarId: String, mapper: (AndroidEvent) -> T): T?

  /** The exception of the series [originalSyncId] for the instance at [originalInstanceTime]. */
  fun <T> getException(account: Account, originalSyncId: String, calendarId: String, originalInstanceTime: Long, mapper: (AndroidEvent) -> T): T?

  /** The master event (the event itself, not an exception) with [syncId]. */
  fun <T> getMaster(account: Account, syncId: String, calendarId: String, mapper: (AndroidEvent) -> T): T?

  /** The exceptions of the series [originalSyncId]. */
  fun <T> getExceptions(account: Account, originalSyncId: String, calendarId: String, mapper: (AndroidEvent) -> T): List<T>

  /** Changed or new events of the calendar that are not deleted. */
  fun <T> getDirtyEvents(account: Account, calendarId: String, mapper: (AndroidEvent) -> T): List<T>

  /** Sync ids of events deleted locally that exist on the server. */
  fun getDeletedEvents(account: Account, calendarId: String): List<String>

  /** Like [getDeletedEvents], with each event's etag (CalDAV deletes need it). */
  fun getDeletedEventsWithEtag(account: Account, calendarId: String): List<Pair<String, String>>

  fun getEventSyncData2(account: Account, syncId: String, calendarId: String): String?

  /** CalDAV: inserts an event downloaded from the server; returns its local id. */
  fun insert(
    account: Account,
    originEvent: String?,
    calendarId: String,
    allDay: Boolean,
    dtstart: Long,
    dtend: Long?,
    duration: String?,
    rdate: String?,
    rrule: String?,
    exrule: String?,
    recurrenceId: Long?,
    originalSyncId: String?,
    originalAllDay: Boolean?,
    timezone: String,
    endTimezone: String?,
    summary: String?,
    location: String?,
    description: String?,
    color: Int?,
    colorKey: String?,
    displayColor: Int?,
    status: AndroidEvent.Status,
    accessLevel: AndroidEvent.AccessLevel,
    availability: AndroidEvent.Availability,
    dirty: Boolean,
    deleted: Boolean,
    eventActive: Boolean,
    syncId: String,
    etag: String?,
    uid: String?
  ): Long?

  /** CalDAV: writes the present values to the event [localId] (or, without it, [originEvent]). */
  fun update(
    account: Account,
    originEvent: String?,
    calendarId: String,
    localId: Long?,
    allDay: Optional<Boolean> = Optional.empty(),
    dtstart: Optional<Long> = Optional.empty(),
    dtend: Optional<Long?> = Optional.empty(),
    duration: Optional<String?> = Optional.empty(),
    rdate: Optional<String?> = Optional.empty(),
    rrule: Optional<String?> = Optional.empty(),
    exrule: Optional<String?> = Optional.empty(),
    originalSyncId: Optional<String?> = Optional.empty(),
    originalAllDay: Optional<Boolean?> = Optional.empty(),
    timezone: Optional<String?> = Optional.empty(),
    endTimezone: Optional<String?> = Optional.empty(),
    summary: Optional<String?> = Optional.empty(),
    location: Optional<String?> = Optional.empty(),
    description: Optional<String?> = Optional.empty(),
    color: Optional<Int?> = Optional.empty(),
    colorKey: Optional<String?> = Optional.empty(),
    displayColor: Optional<Int?> = Optional.empty(),
    status: Optional<AndroidEvent.Status> = Optional.empty(),
    accessLevel: Optional<AndroidEvent.AccessLevel> = Optional.empty(),
    availability: Optional<AndroidEvent.Availability> = Optional.empty(),
    dirty: Optional<Boolean> = Optional.empty(),
    deleted: Optional<Boolean> = Optional.empty(),
    eventActive: Optional<Boolean> = Optional.empty(),
    syncId: Optional<String?> = Optional.empty(),
    etag: Optional<String?> = Optional.empty(),
    uid: Optional<String?> = Optional.empty()
  )

  /** Google: inserts an event downloaded from Google Calendar. */
  fun insert(
    account: Account,
    syncId: String,
    calendarId: String,
    allDay: Boolean,
    dtstart: Long?,
    dtend: Long?,
    duration: String?,
    rdate: String?,
    rrule: String?,
    exdate: String?,
    exrule: String?,
    originalSyncId: String?,
    originalInstanceTime: Long?,
    originalAllDay: Boolean?,
    timezone: String?,
    endTimezone: String?,
    title: String?,
    location: String?,
    description: String?,
    color: Int?,
    colorKey: String?,
    organizer: String?,
    status: AndroidEvent.Status,
    accessLevel: AndroidEvent.AccessLevel,
    availability: AndroidEvent.Availability,
    guestsCanInviteOthers: Boolean?,
    guestsCanModify: Boolean?,
    guestsCanSeeGuests: Boolean?,
    eventSyncId: String,
    etag: String?
  ): Long?

  /** Google: writes the present values to the event [localId] (or, without it, the row with [syncId]). */
  fun update(
    account: Account,
    syncId: String,
    calendarId: String,
    localId: Long?,
    allDay: Optional<Boolean>,
    dtstart: Optional<Long?>,
    dtend: Optional<Long?>,
    duration: Optional<String?>,
    rdate: Optional<String?>,
    rrule: Optional<String?>,
    exdate: Optional<String?>,
    exrule: Optional<String?>,
    originalSyncId: Optional<String?>,
    originalInstanceTime: Optional<Long?>,
    originalAllDay: Optional<Boolean?>,
    timezone: Optional<String?>,
    endTimezone: Optional<String?>,
    title: Optional<String?>,
    location: Optional<String?>,
    description: Optional<String?>,
    color: Optional<Int?>,
    colorKey: Optional<String?>,
    organizer: Optional<String?>,
    status: Optional<AndroidEvent.Status>,
    accessLevel: Optional<AndroidEvent.AccessLevel>,
    availability: Optional<AndroidEvent.Availability>,
    guestsCanInviteOthers: Optional<Boolean?>,
    guestsCanModify: Optional<Boolean?>,
    guestsCanSeeGuests: Optional<Boolean?>,
    eventSyncId: Optional<String?>,
    etag: Optional<String?>
  )

  /** Microsoft: inserts an event (or a cancelled instance) downloaded from Outlook. */
  fun insert(
    account: Account,
    syncId: String,
    allDay: Boolean,
    start: Long,
    end: Long? = null,
    duration: String? = null,
    rDate: String? = null,
    rRule: String? = null,
    eXDate: String? = null,
    eXRule: String? = null,
    originalId: String? = null,
    originalInstanceTime: Long? = null,
    originalAllDay: Boolean? = null,
    timeZone: String,
    endTimeZone: String? = null,
    title: String? = null,
    eventLocation: String? = null,
    description: String? = null,
    categoryColor: Int? = null,
    eventColorKey: String? = null,
    organizer: String? = null,
    status: AndroidEvent.Status = AndroidEvent.Status.CONFIRMED,
    accessLevel: AndroidEvent.AccessLevel = AndroidEvent.AccessLevel.DEFAULT,
    availability: AndroidEvent.Availability = AndroidEvent.Availability.BUSY,
    hasExtendedProperties: Boolean = false,
    deleted: Boolean = false,
    dirty: Boolean = false,
    calendarId: String,
    eventSyncId: String? = null,
    syncData2: String? = null
  ): Long?

  /** Microsoft: writes the present values to the event [localId] (or, without it, [syncId]). */
  fun update(
    account: Account,
    syncId: String,
    eventSyncId: Optional<String?> = Optional.empty(),
    syncData2: Optional<String?> = Optional.empty(),
    allDay: Optional<Boolean> = Optional.empty(),
    start: Optional<Long> = Optional.empty(),
    end: Optional<Long?> = Optional.empty(),
    duration: Optional<String?> = Optional.empty(),
    rDate: Optional<String?> = Optional.empty(),
    rRule: Optional<String?> = Optional.empty(),
    eXDate: Optional<String?> = Optional.empty(),
    eXRule: Optional<String?> = Optional.empty(),
    originalId: Optional<String?> = Optional.empty(),
    originalInstanceTime: Optional<Long?> = Optional.empty(),
    originalAllDay: Optional<Boolean?> = Optional.empty(),
    timeZone: Optional<String> = Optional.empty(),
    endTimeZone: Optional<String?> = Optional.empty(),
    title: Optional<String?> = Optional.empty(),
    eventLocation: Optional<String?> = Optional.empty(),
    description: Optional<String?> = Optional.empty(),
    categoryColor: Optional<Int?> = Optional.empty(),
    eventColorKey: Optional<String?> = Optional.empty(),
    organizer: Optional<String?> = Optional.empty(),
    status: Optional<AndroidEvent.Status> = Optional.empty(),
    accessLevel: Optional<AndroidEvent.AccessLevel> = Optional.empty(),
    availability: Optional<AndroidEvent.Availability> = Optional.empty(),
    isDeleted: Optional<Boolean> = Optional.empty(),
    isDirty: Optional<Boolean> = Optional.empty(),
    hasExtendedProperties: Optional<Boolean> = Optional.empty(),
    localId: Long?,
    calendarId: String
  )

  fun delete(account: Account, syncId: String, calendarId: String)

  /** CalDAV: deletes the event [syncId] with its exceptions. */
  fun deleteCalDav(account: Account, syncId: String, calendarId: String)

  /** Deletes the cancelled exceptions of the series [masterId]. */
  fun deleteCancelledExceptions(account: Account, masterId: String, calendarId: String)

  /** Deletes the events of the calendar whose sync ids are not in [syncIds]. */
  fun deleteEverythingExcept(account: Account, syncIds: List<String>, calendarId: String)

  /** Deletes the local placeholder row of one instance of the series [masterId]. */
  fun deletePseudoInstance(account: Account, masterId: String, instanceTime: Long, calendarId: String)
}
