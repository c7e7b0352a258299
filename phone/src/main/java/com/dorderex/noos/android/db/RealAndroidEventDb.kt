/*
 * Maps the app's event model onto rows of the Android Calendar provider, all through one
 * ContentProviderClient. Every read goes through the private query, which limits rows to one
 * calendar's local id from LocalIdCache and hands each cursor row to the caller's mapper as a Row
 * view. Writes build ContentValues and go through the private insert or updateEvent, and each
 * update sets only the fields whose Optional is present. Deletes first remove the category links
 * of each row that will go, because those links live in another provider, and only then delete the
 * event rows. The three insert and update pairs each follow their own rules for the dirty and
 * deleted flags.
 */
package com.dorderex.noos.android.db

import android.accounts.Account
import android.content.ContentProviderClient
import android.content.ContentValues
import android.database.Cursor
import android.provider.CalendarContract.Events
import java.util.TimeZone

/**
 * Events in the Calendar provider. Calendars are found by their sync id through [localIdCache]; an
 * unknown calendar has no events. Column use: _sync_id server id, sync_data1 etag, sync_data2
 * change key, sync_data3 iCalendar UID.
 */
internal class RealAndroidEventDb(
  private val client: ContentProviderClient,
  private val localIdCache: LocalIdCache,
  private val eventCategoryDb: AndroidEventCategoryDb
) : AndroidEventDb {

  /**
   * The calendar filter is applied inside query. If several rows share the sync id, the first row
   * the cursor returns is used, because no sort order is given.
   */
  override fun <T> getEvent(account: Account, syncId: String, calendarId: String, mapper: (AndroidEvent) -> T): T? =
    query(account, calendarId, "${Events._SYNC_ID} = ?", arrayOf(syncId), mapper).firstOrNull()

  /**
   * Finds the exception of a recurring master by the master's sync id and the start time of the
   * instance it replaces. The time is passed as a string, like every selection argument.
   */
  override fun <T> getException(account: Account, originalSyncId: String, calendarId: String, originalInstanceTime: Long, mapper: (AndroidEvent) -> T): T? =
    query(
      account, calendarId,
      "${Events.ORIGINAL_SYNC_ID} = ? AND ${Events.ORIGINAL_INSTANCE_TIME} = ?",
      arrayOf(originalSyncId, originalInstanceTime.toString()), mapper
    ).firstOrNull()

  /**
   * Requiring both original columns to be null keeps exceptions out, even an exception that
   * carries the same sync id as its master.
   */
  override fun <T> getMaster(account: Account, syncId: String, calendarId: String, mapper: (AndroidEvent) -> T): T? =
    query(account, calendarId, "${Events._SYNC_ID} = ? AND ${Events.ORIGINAL_SYNC_ID} IS NULL AND ${Events.ORIGINAL_ID} IS NULL", arrayOf(syncId), mapper)
      .firstOrNull()

  /**
   * Returns every exception row of the master in this calendar, cancelled ones included, in no
   * fixed order.
   */
  override fun <T> getExceptions(account: Account, originalSyncId: String, calendarId: String, mapper: (AndroidEvent) -> T): List<T> =
    query(account, calendarId, "${Events.ORIGINAL_SYNC_ID} = ?", arrayOf(originalSyncId), mapper)

  /**
   * Rows already flagged deleted are left out here; getDeletedEvents reports them instead.
   */
  override fun <T> getDirtyEvents(account: Account, calendarId: String, mapper: (AndroidEvent) -> T): List<T> =
    query(account, calendarId, "${Events.DIRTY} != 0 AND ${Events.DELETED} = 0", emptyArray(), mapper)

  /**
   * The !! holds because the selection drops null and empty sync ids, and Row turns only an empty
   * string into null. distinct collapses rows that share a sync id, so each server id is reported
   * once.
   */
  override fun getDeletedEvents(account: Account, calendarId: String): List<String> =
    query(account, calendarId, "${Events.DELETED} != 0 AND ${Events._SYNC_ID} IS NOT NULL AND ${Events._SYNC_ID} != ''", emptyArray()) { it.syncId!! }
      .distinct()

  /**
   * A missing etag becomes an empty string. When rows share a sync id, distinctBy keeps the pair
   * from the first of them.
   */
  override fun getDeletedEventsWithEtag(account: Account, calendarId: String): List<Pair<String, String>> =
    query(account, calendarId, "${Events.DELETED} != 0 AND ${Events._SYNC_ID} IS NOT NULL AND ${Events._SYNC_ID} != ''", emptyArray()) {
      it.syncId!! to it.etag.orEmpty()
    }.distinctBy { it.first }

  /**
   * Reads through getEvent, so an unknown calendar or sync id gives null.
   */
  override fun getEventSyncData2(account: Account, syncId: String, calendarId: String): String? =
    getEvent(account, syncId, calendarId) { it.syncData2 }

  override fun insert(
    account: Account, originEvent: String?, calendarId: String, allDay: Boolean, dtstart: Long, dtend: Long?,
    duration: String?, rdate: String?, rrule: String?, exrule: String?, recurrenceId: Long?, originalSyncId: String?,
    originalAllDay: Boolean?, timezone: String, endTimezone: String?, summary: String?, location: String?,
    description: String?, color: Int?, colorKey: String?, displayColor: Int?, status: AndroidEvent.Status,
    accessLevel: AndroidEvent.AccessLevel, availability: AndroidEvent.Availability, dirty: Boolean, deleted: Boolean,
    eventActive: Boolean, syncId: String, etag: String?, uid: String?
  ): Long? {
    // When the calendar has no local id, this returns null and writes nothing.
    val calendarLocalId = localIdCache.localCalendarId(account, calendarId) ?: return null
    // CalDAV keeps exceptions in the resource of their master, so rrule/exdate come as written
    // there: the exrule argument carries the EXDATE list.
    val values = ContentValues().apply {
      put(Events.CALENDAR_ID, calendarLocalId)
      putAsInt(Events.ALL_DAY, allDay)
      put(Events.DTSTART, dtstart)
      put(Events.DTEND, dtend)
      put(Events.DURATION, duration)
      put(Events.RDATE, rdate)
      put(Events.RRULE, rrule)
      put(Events.EXDATE, exrule)
      put(Events.ORIGINAL_INSTANCE_TIME, recurrenceId)
      put(Events.ORIGINAL_SYNC_ID, originalSyncId)
      putAsInt(Events.ORIGINAL_ALL_DAY, originalAllDay)
      put(Events.EVENT_TIMEZONE, timezone)
      put(Events.EVENT_END_TIMEZONE, endTimezone)
      put(Events.TITLE, summary)
      put(Events.EVENT_LOCATION, location)
      put(Events.DESCRIPTION, description)
      put(Events.EVENT_COLOR, color)
      put(Events.EVENT_COLOR_KEY, colorKey)
      put(Events.STATUS, status)
      put(Events.ACCESS_LEVEL, accessLevel)
      put(Events.AVAILABILITY, availability)
      putAsInt(Events.DIRTY, dirty)
      // The stored flag is 1 when the event is deleted or inactive. For example, deleted=false
      // with eventActive=false still stores 1, and only deleted=false with eventActive=true stores
      // 0.
      putAsInt(Events.DELETED, deleted || !eventActive)
      put(Events._SYNC_ID, syncId)
      put(Events.SYNC_DATA1, etag)
      put(Events.SYNC_DATA3, uid)
    }
    return insert(account, values)
  }

  override fun update(
    account: Account, originEvent: String?, calendarId: String, localId: Long?, allDay: Optional<Boolean>,
    dtstart: Optional<Long>, dtend: Optional<Long?>, duration: Optional<String?>, rdate: Optional<String?>,
    rrule: Optional<String?>, exrule: Optional<String?>, originalSyncId: Optional<String?>,
    originalAllDay: Optional<Boolean?>, timezone: Optional<String?>, endTimezone: Optional<String?>,
    summary: Optional<String?>, location: Optional<String?>, description: Optional<String?>, color: Optional<Int?>,
    colorKey: Optional<String?>, displayColor: Optional<Int?>, status: Optional<AndroidEvent.Status>,
    accessLevel: Optional<AndroidEvent.AccessLevel>, availability: Optional<AndroidEvent.Availability>,
    dirty: Optional<Boolean>, deleted: Optional<Boolean>, eventActive: Optional<Boolean>, syncId: Optional<String?>,
    etag: Optional<String?>, uid: Optional<String?>
  ) {
    val values = ContentValues().apply {
      if (allDay.present()) putAsInt(Events.ALL_DAY, allDay.get())
      if (dtstart.present()) put(Events.DTSTART, dtstart.get())
      if (dtend.present()) put(Events.DTEND, dtend.get())
      if (duration.present()) put(Events.DURATION, duration.get())
      if (rdate.present()) put(Events.RDATE, rdate.get())
      if (rrule.present()) put(Events.RRULE, rrule.get())
      if (exrule.present()) put(Events.EXDATE, exrule.get())
      if (originalSyncId.present()) put(Events.ORIGINAL_SYNC_ID, originalSyncId.get())
      if (originalAllDay.present()) putAsInt(Events.ORIGINAL_ALL_DAY, originalAllDay.get())
      // A time zone that is present but null becomes the device's default zone id, so this update
      // never clears the column.
      if (timezone.present()) put(Events.EVENT_TIMEZONE, timezone.get() ?: TimeZone.getDefault().id)
      if (endTimezone.present()) put(Events.EVENT_END_TIMEZONE, endTimezone.get())
      if (summary.present()) put(Events.TITLE, summary.get())
      if (location.present()) put(Events.EVENT_LOCATION, location.get())
      if (description.present()) put(Events.DESCRIPTION, description.get())
      if (color.present()) put(Events.EVENT_COLOR, color.get())
      if (colorKey.present()) put(Events.EVENT_COLOR_KEY, colorKey.get())
      if (status.present()) put(Events.STATUS, status.get())
      if (accessLevel.present()) put(Events.ACCESS_LEVEL, accessLevel.get())
      if (availability.present()) put(Events.AVAILABILITY, availability.get())
      // An explicit dirty value wins. Otherwise a present etag alone clears the flag, and with
      // neither present the flag is left alone.
      if (dirty.present()) putAsInt(Events.DIRTY, dirty.get()) else if (etag.present()) put(Events.DIRTY, 0)
      // Example: deleted absent with eventActive=false stores 1; deleted=false with
      // eventActive=true stores 0; deleted=true with eventActive=true stores 1. With neither
      // present, DELETED is untouched.
      if (deleted.present() || eventActive.present()) {
        putAsInt(Events.DELETED, (deleted.present() && deleted.get()) || (eventActive.present() && !eventActive.get()))
      }
      if (syncId.present()) put(Events._SYNC_ID, syncId.get())
      if (etag.present()) put(Events.SYNC_DATA1, etag.get())
      if (uid.present()) put(Events.SYNC_DATA3, uid.get())
    }
    // When localId is null, originEvent is used as the master's sync id. If neither resolves to a
    // row, updateEvent writes nothing.
    updateEvent(account, calendarId, localId, originEvent, values)
  }

  override fun insert(
    account: Account, syncId: String, calendarId: String, allDay: Boolean, dtstart: Long?, dtend: Long?,
    duration: String?, rdate: String?, rrule: String?, exdate: String?, exrule: String?, originalSyncId: String?,
    originalInstanceTime: Long?, originalAllDay: Boolean?, timezone: String?, endTimezone: String?, title: String?,
    location: String?, description: String?, color: Int?, colorKey: String?, organizer: String?,
    status: AndroidEvent.Status, accessLevel: AndroidEvent.AccessLevel, availability: AndroidEvent.Availability,
    guestsCanInviteOthers: Boolean?, guestsCanModify: Boolean?, guestsCanSeeGuests: Boolean?, eventSyncId: String,
    etag: String?
  ): Long? {
    val calendarLocalId = localIdCache.localCalendarId(account, calendarId) ?: return null
    val values = ContentValues().apply {
      put(Events.CALENDAR_ID, calendarLocalId)
      putAsInt(Events.ALL_DAY, allDay)
      put(Events.DTSTART, dtstart)
      put(Events.DTEND, dtend)
      put(Events.DURATION, duration)
      put(Events.RDATE, rdate)
      put(Events.RRULE, rrule)
      put(Events.EXDATE, exdate)
      put(Events.EXRULE, exrule)
      put(Events.ORIGINAL_SYNC_ID, originalSyncId)
      put(Events.ORIGINAL_INSTANCE_TIME, originalInstanceTime)
      putAsInt(Events.ORIGINAL_ALL_DAY, originalAllDay)
      // A null time zone is stored as the device's default zone id instead of being left empty.
      put(Events.EVENT_TIMEZONE, timezone ?: TimeZone.getDefault().id)
      put(Events.EVENT_END_TIMEZONE, endTimezone)
      put(Events.TITLE, title)
      put(Events.EVENT_LOCATION, location)
      put(Events.DESCRIPTION, description)
      put(Events.EVENT_COLOR, color)
      put(Events.EVENT_COLOR_KEY, colorKey)
      put(Events.ORGANIZER, organizer)
      put(Events.STATUS, status)
      put(Events.ACCESS_LEVEL, accessLevel)
      put(Events.AVAILABILITY, availability)
      putAsInt(Events.GUESTS_CAN_INVITE_OTHERS, guestsCanInviteOthers)
      putAsInt(Events.GUESTS_CAN_MODIFY, guestsCanModify)
      putAsInt(Events.GUESTS_CAN_SEE_GUESTS, guestsCanSeeGuests)
      // An empty eventSyncId falls back to syncId. For example, eventSyncId "" with syncId "abc"
      // stores "abc", while eventSyncId "def" is stored as is.
      put(Events._SYNC_ID, eventSyncId.ifEmpty { syncId })
      put(Events.SYNC_DATA1, etag)
      // Rows written by this insert always start with the dirty flag cleared.
      put(Events.DIRTY, 0)
    }
    return insert(account, values)
  }

  override fun update(
    account: Account, syncId: String, calendarId: String, localId: Long?, allDay: Optional<Boolean>,
    dtstart: Optional<Long?>, dtend: Optional<Long?>, duration: Optional<String?>, rdate: Optional<String?>,
    rrule: Optional<String?>, exdate: Optional<String?>, exrule: Optional<String?>, originalSyncId: Optional<String?>,
    originalInstanceTime: Optional<Long?>, originalAllDay: Optional<Boolean?>, timezone: Optional<String?>,
    endTimezone: Optional<String?>, title: Optional<String?>, location: Optional<String?>,
    description: Optional<String?>, color: Optional<Int?>, colorKey: Optional<String?>, organizer: Optional<String?>,
    status: Optional<AndroidEvent.Status>, accessLevel: Optional<AndroidEvent.AccessLevel>,
    availability: Optional<AndroidEvent.Availability>, guestsCanInviteOthers: Optional<Boolean?>,
    guestsCanModify: Optional<Boolean?>, guestsCanSeeGuests: Optional<Boolean?>, eventSyncId: Optional<String?>,
    etag: Optional<String?>
  ) {
    val values = ContentValues().apply {
      if (allDay.present()) putAsInt(Events.ALL_DAY, allDay.get())
      if (dtstart.present()) put(Events.DTSTART, dtstart.get())
      if (dtend.present()) put(Events.DTEND, dtend.get())
      if (duration.present()) put(Events.DURATION, duration.get())
      if (rdate.present()) put(Events.RDATE, rdate.get())
      if (rrule.present()) put(Events.RRULE, rrule.get())
      if (exdate.present()) put(Events.EXDATE, exdate.get())
      if (exrule.present()) put(Events.EXRULE, exrule.get())
      if (originalSyncId.present()) put(Events.ORIGINAL_SYNC_ID, originalSyncId.get())
      if (originalInstanceTime.present()) put(Events.ORIGINAL_INSTANCE_TIME, originalInstanceTime.get())
      if (originalAllDay.present()) putAsInt(Events.ORIGINAL_ALL_DAY, originalAllDay.get())
      if (timezone.present()) put(Events.EVENT_TIMEZONE, timezone.get() ?: TimeZone.getDefault().id)
      if (endTimezone.present()) put(Events.EVENT_END_TIMEZONE, endTimezone.get())
      if (title.present()) put(Events.TITLE, title.get())
      if (location.present()) put(Events.EVENT_LOCATION, location.get())
      if (description.present()) put(Events.DESCRIPTION, description.get())
      if (color.present()) put(Events.EVENT_COLOR, color.get())
      if (colorKey.present()) put(Events.EVENT_COLOR_KEY, colorKey.get())
      if (organizer.present()) put(Events.ORGANIZER, organizer.get())
      if (status.present()) put(Events.STATUS, status.get())
      if (accessLevel.present()) put(Events.ACCESS_LEVEL, accessLevel.get())
      if (availability.present()) put(Events.AVAILABILITY, availability.get())
      if (guestsCanInviteOthers.present()) putAsInt(Events.GUESTS_CAN_INVITE_OTHERS, guestsCanInviteOthers.get())
      if (guestsCanModify.present()) putAsInt(Events.GUESTS_CAN_MODIFY, guestsCanModify.get())
      if (guestsCanSeeGuests.present()) putAsInt(Events.GUESTS_CAN_SEE_GUESTS, guestsCanSeeGuests.get())
      if (eventSyncId.present()) put(Events._SYNC_ID, eventSyncId.get())
      if (etag.present()) put(Events.SYNC_DATA1, etag.get())
      // DIRTY is cleared on every update of this kind, even when no other field is present.
      put(Events.DIRTY, 0)
    }
    // Google instances (exceptions) have their own sync id, so any row with it is the target.
    val id = localId ?: getEvent(account, syncId, calendarId) { it.localId } ?: return
    // The id is already resolved here, so updateEvent never falls back to its master lookup.
    updateEvent(account, calendarId, id, syncId, values)
  }

  override fun insert(
    account: Account, syncId: String, allDay: Boolean, start: Long, end: Long?, duration: String?, rDate: String?,
    rRule: String?, eXDate: String?, eXRule: String?, originalId: String?, originalInstanceTime: Long?,
    originalAllDay: Boolean?, timeZone: String, endTimeZone: String?, title: String?, eventLocation: String?,
    description: String?, categoryColor: Int?, eventColorKey: String?, organizer: String?,
    status: AndroidEvent.Status, accessLevel: AndroidEvent.AccessLevel, availability: AndroidEvent.Availability,
    hasExtendedProperties: Boolean, deleted: Boolean, dirty: Boolean, calendarId: String, eventSyncId: String?,
    syncData2: String?
  ): Long? {
    val calendarLocalId = localIdCache.localCalendarId(account, calendarId) ?: return null
    val values = ContentValues().apply {
      put(Events.CALENDAR_ID, calendarLocalId)
      putAsInt(Events.ALL_DAY, allDay)
      put(Events.DTSTART, start)
      put(Events.DTEND, end)
      put(Events.DURATION, duration)
      put(Events.RDATE, rDate)
      put(Events.RRULE, rRule)
      put(Events.EXDATE, eXDate)
      put(Events.EXRULE, eXRule)
      put(Events.ORIGINAL_SYNC_ID, originalId)
      put(Events.ORIGINAL_INSTANCE_TIME, originalInstanceTime)
      putAsInt(Events.ORIGINAL_ALL_DAY, originalAllDay)
      put(Events.EVENT_TIMEZONE, timeZone)
      put(Events.EVENT_END_TIMEZONE, endTimeZone)
      put(Events.TITLE, title)
      put(Events.EVENT_LOCATION, eventLocation)
      put(Events.DESCRIPTION, description)
      put(Events.EVENT_COLOR, categoryColor)
      put(Events.EVENT_COLOR_KEY, eventColorKey)
      put(Events.ORGANIZER, organizer)
      put(Events.STATUS, status)
      put(Events.ACCESS_LEVEL, accessLevel)
      put(Events.AVAILABILITY, availability)
      putAsInt(Events.HAS_EXTENDED_PROPERTIES, hasExtendedProperties)
      putAsInt(Events.DELETED, deleted)
      putAsInt(Events.DIRTY, dirty)
      // Only a null eventSyncId falls back to syncId. An empty string is stored as given, unlike
      // the insert above, which uses ifEmpty.
      put(Events._SYNC_ID, eventSyncId ?: syncId)
      // This value is read back by getEventSyncData2.
      put(Events.SYNC_DATA2, syncData2)
    }
    return insert(account, values)
  }

  override fun update(
    account: Account, syncId: String, eventSyncId: Optional<String?>, syncData2: Optional<String?>,
    allDay: Optional<Boolean>, start: Optional<Long>, end: Optional<Long?>, duration: Optional<String?>,
    rDate: Optional<String?>, rRule: Optional<String?>, eXDate: Optional<String?>, eXRule: Optional<String?>,
    originalId: Optional<String?>, originalInstanceTime: Optional<Long?>, originalAllDay: Optional<Boolean?>,
    timeZone: Optional<String>, endTimeZone: Optional<String?>, title: Optional<String?>,
    eventLocation: Optional<String?>, description: Optional<String?>, categoryColor: Optional<Int?>,
    eventColorKey: Optional<String?>, organizer: Optional<String?>, status: Optional<AndroidEvent.Status>,
    accessLevel: Optional<AndroidEvent.AccessLevel>, availability: Optional<AndroidEvent.Availability>,
    isDeleted: Optional<Boolean>, isDirty: Optional<Boolean>, hasExtendedProperties: Optional<Boolean>,
    localId: Long?, calendarId: String
  ) {
    // Unlike the other two updates, DIRTY and DELETED change only when their Optionals are
    // present, and the time zone is stored exactly as given.
    val values = ContentValues().apply {
      if (eventSyncId.present()) put(Events._SYNC_ID, eventSyncId.get())
      if (syncData2.present()) put(Events.SYNC_DATA2, syncData2.get())
      if (allDay.present()) putAsInt(Events.ALL_DAY, allDay.get())
      if (start.present()) put(Events.DTSTART, start.get())
      if (end.present()) put(Events.DTEND, end.get())
      if (duration.present()) put(Events.DURATION, duration.get())
      if (rDate.present()) put(Events.RDATE, rDate.get())
      if (rRule.present()) put(Events.RRULE, rRule.get())
      if (eXDate.present()) put(Events.EXDATE, eXDate.get())
      if (eXRule.present()) put(Events.EXRULE, eXRule.get())
      if (originalId.present()) put(Events.ORIGINAL_SYNC_ID, originalId.get())
      if (originalInstanceTime.present()) put(Events.ORIGINAL_INSTANCE_TIME, originalInstanceTime.get())
      if (originalAllDay.present()) putAsInt(Events.ORIGINAL_ALL_DAY, originalAllDay.get())
      if (timeZone.present()) put(Events.EVENT_TIMEZONE, timeZone.get())
      if (endTimeZone.present()) put(Events.EVENT_END_TIMEZONE, endTimeZone.get())
      if (title.present()) put(Events.TITLE, title.get())
      if (eventLocation.present()) put(Events.EVENT_LOCATION, eventLocation.get())
      if (description.present()) put(Events.DESCRIPTION, description.get())
      if (categoryColor.present()) put(Events.EVENT_COLOR, categoryColor.get())
      if (eventColorKey.present()) put(Events.EVENT_COLOR_KEY, eventColorKey.get())
      if (organizer.present()) put(Events.ORGANIZER, organizer.get())
      if (status.present()) put(Events.STATUS, status.get())
      if (accessLevel.present()) put(Events.ACCESS_LEVEL, accessLevel.get())
      if (availability.present()) put(Events.AVAILABILITY, availability.get())
      if (isDeleted.present()) putAsInt(Events.DELETED, isDeleted.get())
      if (isDirty.present()) putAsInt(Events.DIRTY, isDirty.get())
      if (hasExtendedProperties.present()) putAsInt(Events.HAS_EXTENDED_PROPERTIES, hasExtendedProperties.get())
    }
    // With a null localId, the target is the master row carrying syncId in this calendar; if there
    // is none, nothing is updated.
    updateEvent(account, calendarId, localId, syncId, values)
  }

  override fun delete(account: Account, syncId: String, calendarId: String) {
    // Only rows whose own sync id matches are removed. Exceptions that point to it only through
    // ORIGINAL_SYNC_ID stay. deleteWhere removes the category links first.
    deleteWhere(account, calendarId, "${Events._SYNC_ID} = ?", arrayOf(syncId))
  }

  override fun deleteCalDav(account: Account, syncId: String, calendarId: String) {
    // The CalDAV steps name the event twice (delete(data, id, id)): the event goes from every calendar of the account.
    val where = "${Events.ACCOUNT_NAME} = ? AND ${Events.ACCOUNT_TYPE} = ? AND (${Events._SYNC_ID} = ? OR ${Events.ORIGINAL_SYNC_ID} = ?)"
    // The sync id is bound twice, once for each placeholder in the OR, after the account name and
    // type.
    val whereArgs = arrayOf(account.name, account.type, syncId, syncId)
    client.query(Events.CONTENT_URI.forSync(account), arrayOf(Events._ID), where, whereArgs, null)?.use {
      // Category links are removed while the rows still exist, because their ids come from this
      // query. The delete below uses the same selection and arguments.
      while (it.moveToNext()) eventCategoryDb.deleteForEvent(account, it.getLong(0))
    }
    client.delete(Events.CONTENT_URI.forSync(account), where, whereArgs)
  }

  override fun deleteCancelledExceptions(account: Account, masterId: String, calendarId: String) {
    // Status is matched as the status value written as a string. Only cancelled exceptions of this
    // master in this calendar are removed, together with their category links.
    deleteWhere(
      account, calendarId,
      "${Events.ORIGINAL_SYNC_ID} = ? AND ${Events.STATUS} = ?",
      arrayOf(masterId, AndroidEvent.Status.CANCELLED.value.toString())
    )
  }

  override fun deleteEverythingExcept(account: Account, syncIds: List<String>, calendarId: String) {
    // The hash set keeps the membership test quick for each row.
    val keep = syncIds.toHashSet()
    // Rows with a null sync id are never selected, so they are always kept. An empty sync id
    // becomes "" through Row and orEmpty, so that row is deleted unless syncIds contains "".
    // Example: syncIds ["a"] with rows "a", "b" and "" deletes "b" and "".
    query(account, calendarId, "${Events._SYNC_ID} IS NOT NULL", emptyArray()) { it.localId to it.syncId.orEmpty() }
      .filter { it.second !in keep }
      .forEach { (id, _) ->
        eventCategoryDb.deleteForEvent(account, id)
        // Each row is deleted through its own id URI, after its category links, with no further
        // selection.
        client.delete(Events.CONTENT_URI.forSync(account, id), null, null)
      }
  }

  /**
   * Removes instances of the master at instanceTime that have no sync id of their own and are not
   * cancelled, so a cancelled exception at the same time survives.
   */
  override fun deletePseudoInstance(account: Account, masterId: String, instanceTime: Long, calendarId: String) {
    deleteWhere(
      account, calendarId,
      "${Events.ORIGINAL_SYNC_ID} = ? AND ${Events.ORIGINAL_INSTANCE_TIME} = ? AND ${Events.STATUS} != ? " +
        "AND (${Events._SYNC_ID} IS NULL OR ${Events._SYNC_ID} = '')",
      arrayOf(masterId, instanceTime.toString(), AndroidEvent.Status.CANCELLED.value.toString())
    )
  }

  /**
   * The new row id is parsed from the last path segment of the returned URI; a null URI or a
   * non-numeric segment gives null.
   */
  private fun insert(account: Account, values: ContentValues): Long? =
    client.insert(Events.CONTENT_URI.forSync(account), values)?.lastPathSegment?.toLongOrNull()

  /** Updates the row [localId], or the master row with the sync id [syncId] when there is no local id. */
  private fun updateEvent(account: Account, calendarId: String, localId: Long?, syncId: String?, values: ContentValues) {
    // When neither localId nor a master with syncId is found, the method returns silently. The
    // count of updated rows is not checked.
    val id = localId ?: syncId?.let { getMaster(account, it, calendarId) { e -> e.localId } } ?: return
    client.update(Events.CONTENT_URI.forSync(account, id), values, null, null)
  }

  private fun deleteWhere(account: Account, calendarId: String, selection: String, args: Array<String>) {
    val calendarLocalId = localIdCache.localCalendarId(account, calendarId) ?: return
    // Wrapping the caller's selection in parentheses keeps any OR inside it under the calendar
    // filter. The calendar id goes first among the arguments to match the first placeholder.
    val where = "${Events.CALENDAR_ID} = ? AND ($selection)"
    val whereArgs = arrayOf(calendarLocalId.toString()) + args
    // The categories of events live in the Tasks provider, so they are removed separately.
    client.query(Events.CONTENT_URI.forSync(account), arrayOf(Events._ID), where, whereArgs, null)?.use {
      while (it.moveToNext()) eventCategoryDb.deleteForEvent(account, it.getLong(0))
    }
    client.delete(Events.CONTENT_URI.forSync(account), where, whereArgs)
  }

  private fun <T> query(account: Account, calendarId: String, selection: String, args: Array<String>, mapper: (AndroidEvent) -> T): List<T> {
    // An unknown calendar gives an empty list without querying the provider.
    val calendarLocalId = localIdCache.localCalendarId(account, calendarId) ?: return emptyList()
    client.query(
      Events.CONTENT_URI.forSync(account), PROJECTION,
      "${Events.CALENDAR_ID} = ? AND ($selection)", arrayOf(calendarLocalId.toString()) + args, null
    )?.use {
      // One Row wraps the cursor and reads lazily at the cursor's current position, so each mapper
      // call sees row i only while it runs. A mapper must copy values out, because a returned Row
      // would stay bound to a cursor that use has closed.
      val row = Row(it)
      // List(it.count) moves to each position in turn, and a count of zero gives an empty list.
      return List(it.count) { i ->
        it.moveToPosition(i)
        mapper(row)
      }
    }
    // This line is reached only when the provider returns a null cursor.
    return emptyList()
  }

  /**
   * Each getter reads its column by index at call time, so the indices must match the order of
   * PROJECTION.
   */
  private class Row(private val c: Cursor) : AndroidEvent {
    private fun str(i: Int): String? = if (c.isNull(i)) null else c.getString(i)
    private fun long(i: Int): Long? = if (c.isNull(i)) null else c.getLong(i)
    private fun int(i: Int): Int? = if (c.isNull(i)) null else c.getInt(i)

    override val localId: Long get() = c.getLong(0)
    override val calendarId: Long get() = c.getLong(1)
    /**
     * An empty sync id reads as null, the same as a missing one.
     */
    override val syncId: String? get() = str(2)?.takeIf { it.isNotEmpty() }
    override val etag: String? get() = str(3)
    override val syncData2: String? get() = str(4)
    override val syncData3: String? get() = str(5)
    /**
     * uid and syncData3 both read index 5, the SYNC_DATA3 column.
     */
    override val uid: String? get() = str(5)
    override val title: String? get() = str(6)
    override val description: String? get() = str(7)
    override val location: String? get() = str(8)
    override val dtstart: Long get() = c.getLong(9)
    override val dtend: Long? get() = long(10)
    override val duration: String? get() = str(11)
    override val allDay: Boolean get() = c.getInt(12) != 0
    /**
     * A null time zone reads as the device's default zone id.
     */
    override val timezone: String get() = str(13) ?: TimeZone.getDefault().id
    override val endTimezone: String? get() = str(14)
    /**
     * An empty rule reads as null.
     */
    override val rrule: String? get() = str(15)?.takeIf { it.isNotEmpty() }
    override val rdate: String? get() = str(16)
    override val exrule: String? get() = str(17)
    override val exdate: String? get() = str(18)
    override val originalSyncId: String? get() = str(19)
    override val originalInstanceTime: Long? get() = long(20)
    /**
     * Null stays null, and any nonzero value reads as true.
     */
    override val originalAllDay: Boolean? get() = int(21)?.let { it != 0 }
    override val color: Int? get() = int(22)
    override val colorKey: String? get() = str(23)
    override val organizer: String? get() = str(24)
    /**
     * The nullable int is passed to from, so the enum decides what a null status becomes.
     */
    override val status: AndroidEvent.Status get() = AndroidEvent.Status.from(int(25))
    override val accessLevel: AndroidEvent.AccessLevel get() = AndroidEvent.AccessLevel.from(int(26))
    override val availability: AndroidEvent.Availability get() = AndroidEvent.Availability.from(int(27))
    override val deleted: Boolean get() = c.getInt(28) != 0
    override val dirty: Boolean get() = c.getInt(29) != 0
  }

  private companion object {
    /**
     * This order fixes the column indices Row uses: _ID is 0, SYNC_DATA3 is 5, DTSTART is 9 and
     * DIRTY is 29. Inserting a column here shifts every later index.
     */
    val PROJECTION = arrayOf(
      Events._ID, Events.CALENDAR_ID, Events._SYNC_ID, Events.SYNC_DATA1, Events.SYNC_DATA2, Events.SYNC_DATA3,
      Events.TITLE, Events.DESCRIPTION, Events.EVENT_LOCATION, Events.DTSTART, Events.DTEND, Events.DURATION,
      Events.ALL_DAY, Events.EVENT_TIMEZONE, Events.EVENT_END_TIMEZONE, Events.RRULE, Events.RDATE, Events.EXRULE,
      Events.EXDATE, Events.ORIGINAL_SYNC_ID, Events.ORIGINAL_INSTANCE_TIME, Events.ORIGINAL_ALL_DAY,
      Events.EVENT_COLOR, Events.EVENT_COLOR_KEY, Events.ORGANIZER, Events.STATUS, Events.ACCESS_LEVEL,
      Events.AVAILABILITY, Events.DELETED, Events.DIRTY
    )
  }
}
