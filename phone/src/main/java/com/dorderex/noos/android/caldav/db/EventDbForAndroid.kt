/*
 * Adapts Android calendar storage to the CalDAV sync contract EventDb. It reads local changes out
 * as insert and update models for upload, and writes server events back into the local event,
 * reminder, attendee and category tables. Each overridden method resolves the account from
 * SyncData and delegates to the injected Android DB wrappers, passing mapper objects that shape
 * the matching rows into the result. insert and update write the event row first, then child rows
 * keyed by the server id. update replaces reminders and category links wholesale but reconciles
 * attendees row by row.
 */
package com.dorderex.noos.android.caldav.db

import android.accounts.Account
import com.dorderex.noos.android.db.AndroidAttendeeDb
import com.dorderex.noos.android.db.AndroidEvent
import com.dorderex.noos.android.db.AndroidEventCategoryDb
import com.dorderex.noos.android.db.AndroidEventDb
import com.dorderex.noos.android.db.AndroidReminderDb
import com.dorderex.noos.android.db.Optional
import com.dorderex.noos.android.db.other.AndroidCategoryDb
import com.dorderex.noos.android.google.db.account
import com.dorderex.noos.android.google.db.asColor
import com.dorderex.noos.caldav.db.EventDb
import com.dorderex.noos.caldav.logic.toOriginalInstanceTime
import com.dorderex.noos.caldav.model.Event
import com.dorderex.noos.caldav.model.EventAttendee
import com.dorderex.noos.caldav.model.EventInsert
import com.dorderex.noos.caldav.model.EventUpdate
import com.dorderex.noos.ops.SyncData
import java.util.LinkedHashMap
import java.util.UUID

/**
 * Holds no state of its own beyond the five table wrappers; every call goes straight to them, so
 * ordering and consistency across tables rest on the order of calls inside each method.
 */
class EventDbForAndroid(
    private val eventDb: AndroidEventDb,
    private val reminderDb: AndroidReminderDb,
    internal val attendeeDb: AndroidAttendeeDb,
    private val categoryDb: AndroidCategoryDb,
    private val eventCategoryDb: AndroidEventCategoryDb
) : EventDb {

    override fun getEventEtag(data: SyncData, id: String, calendarId: String): String? {
        // Finds the event by its server id within the calendar and lets GetEventEtagMapper extract
        // the etag; the nullable result leaves room for a lookup that yields nothing.
        return eventDb.getEvent(data.account(), id, calendarId, GetEventEtagMapper())
    }

    override fun getExceptionEtag(
        data: SyncData,
        originalSyncId: String,
        calendarId: String,
        originalInstanceTime: Long
    ): String? {
        // An exception has no server id of its own here, so it is identified by its series
        // master's sync id together with the original instance time it replaces.
        return eventDb.getException(
            data.account(),
            originalSyncId,
            calendarId,
            originalInstanceTime,
            GetExceptionEtagMapper()
        )
    }

    override fun getNewEvents(data: SyncData, calendarId: String): List<EventInsert> {
        val account = data.account()
        // Dirty rows that still lack a syncId have never been uploaded, so they become inserts
        // with their children loaded by local id. The master timezone slot is null because these
        // are not read as exceptions.
        val mapper = { it: AndroidEvent ->
            if (it.syncId == null) {
                it.toInsert(
                    reminderDb.getReminders(account, it.localId, GetNewEventsReminders()),
                    attendeeDb.getAttendees(account, it.localId, GetNewEventsAttendees()),
                    null,
                    eventCategoryDb.getCategories(account, it.localId, GetNewEventsCategories())
                )
            } else null
        }
        // getNewEvents and getDirtyEvents scan the same dirty set and split it on syncId, so each
        // dirty row lands in exactly one of the two lists; the null results from the other branch
        // are dropped here.
        return eventDb.getDirtyEvents(account, calendarId, mapper).filterNotNull()
    }

    override fun getDirtyEvents(data: SyncData, calendarId: String): List<EventUpdate> {
        val account = data.account()
        val mapper = { it: AndroidEvent ->
            // syncId == null are new events
            if (it.syncId != null) {
                it.toUpdate(
                    reminderDb.getReminders(account, it.localId, GetDirtyEventsReminders()),
                    attendeeDb.getAttendees(account, it.localId, GetDirtyEventsAttendees()),
                    eventCategoryDb.getCategories(account, it.localId, GetDirtyEventsCategories())
                )
            } else null
        }
        return eventDb.getDirtyEvents(account, calendarId, mapper).filterNotNull()
    }

    /**
     * Returns one pair per deleted event of the calendar, as built by getDeletedEventsWithEtag.
     */
    override fun getDeletedEvents(data: SyncData, calendarId: String): List<Pair<String, String>> {
        return eventDb.getDeletedEventsWithEtag(data.account(), calendarId)
    }

    /**
     * Builds the full update model of a series master, with reminders, attendees and categories,
     * from its server id.
     */
    override fun getMaster(data: SyncData, calendarId: String, syncId: String): EventUpdate {
        val account = data.account()
        val mapper = { it: AndroidEvent ->
            it.toUpdate(
                reminderDb.getReminders(account, it.localId, GetMasterReminders()),
                attendeeDb.getAttendees(account, it.localId, GetMasterAttendees()),
                eventCategoryDb.getCategories(account, it.localId, GetMasterCategories())
            )
        }
        // The !! turns a missing master into a NullPointerException, so callers must only ask for
        // masters known to exist locally.
        return eventDb.getMaster(data.account(), syncId, calendarId, mapper)!!
    }

    override fun getExceptions(
        data: SyncData,
        originalSyncId: String,
        calendarId: String
    ): List<EventInsert> {
        val account = data.account()
        // Each exception row is paired with its master's timezone through a second getMaster
        // lookup, one per row. Rows without originalSyncId pass null as the timezone.
        val mapper = { it: AndroidEvent ->
            val masterTimezone = it.originalSyncId?.let { id ->
                eventDb.getMaster(account, id, calendarId, GetExceptionsMasterTimeZone())
            }
            it.toInsert(
                reminderDb.getReminders(account, it.localId, GetExceptionsReminders()),
                attendeeDb.getAttendees(account, it.localId, GetExceptionsAttendees()),
                masterTimezone,
                eventCategoryDb.getCategories(account, it.localId, GetExceptionsCategories())
            )
        }
        return eventDb.getExceptions(account, originalSyncId, calendarId, mapper)
    }

    override fun insert(data: SyncData, event: Event, calendarId: String) {
        val account = data.account()

        // Non-recurring events use DTEND, recurring events use DURATION.
        val useDtend = event.rrule.isNullOrEmpty()
        // For an event without rrule only DTEND is stored, converted to millis in the event's own
        // timezone. For a recurring event dtend stays null and a duration is stored instead.
        val dtend = if (useDtend) {
            toMillis(event.dtend, event.timeZone)
        } else null
        // A recurring event keeps its server duration when present; otherwise the duration is
        // derived from dtstart and dtend.
        val dur = if (useDtend) null else {
            if (event.duration.isNullOrEmpty()) dtstartDtendToDuration(event.dtstart, event.dtend) else event.duration
        }
        // A zero-length duration is dropped. For example, a recurring event whose duration comes
        // out as "PT0S" is stored with neither dtend nor duration.
        val calculatedDtend = dur.takeIf { it != null && it != "PT0S" }
        // Exceptions, which carry a recurrenceId, get no originEvent; masters and single events
        // pass their own server id.
        val originEvent = if (!event.recurrenceId.isNullOrEmpty()) null else event.id

        // Rows written from server data are marked dirty false and deleted false so the next
        // upload scan does not send them back. exDate is stored in the exrule column only for
        // recurring events, and recurrenceId is stored as the original instance time.
        eventDb.insert(
            account = account,
            originEvent = originEvent,
            calendarId = calendarId,
            allDay = event.allDay,
            dtstart = toMillis(event.dtstart, event.timeZone),
            dtend = dtend,
            duration = calculatedDtend,
            rdate = null,
            rrule = event.rrule,
            exrule = if (useDtend) null else event.exDate,
            recurrenceId = event.recurrenceId
                ?.toOriginalInstanceTime(),
            originalSyncId = event.seriesMasterId,
            originalAllDay = event.originalAllDay,
            timezone = event.timeZone,
            endTimezone = null,
            summary = event.summary,
            location = event.location,
            description = event.description,
            color = event.color?.let { it.asColor() },
            colorKey = null,
            displayColor = null,
            status = event.toStatus(),
            accessLevel = event.toAccessLevel(),
            availability = event.toAvailability(),
            dirty = false,
            deleted = false,
            eventActive = true,
            syncId = event.id,
            etag = event.etag,
            uid = event.uid
        )

        // Reminders are attached by server id and calendar, matching the syncId just written on
        // the event row. A null reminders list inserts nothing.
        event.reminders?.forEach {
            reminderDb.insert(
                account = account,
                eventId = event.id,
                calendarId = calendarId,
                method = it.action.toReminderMethod(),
                minutes = it.minutesBeforeStart.toReminderMinutes()
            )
        }

        event.attendees.forEach {
            attendeeDb.insert(
                account = account,
                eventId = event.id,
                calendarId = calendarId,
                email = it.email,
                relationship = it.relationship.toAttendeeRelationship(),
                status = it.status.toAttendeeStatus(),
                type = it.role.toAttendeeType(),
                name = it.name
            )
        }


        // Each category name is linked with its list position as sortIndex, so order survives a
        // round trip. A lookup result other than true, including null, counts as missing and
        // creates the category first.
        event.categories.forEachIndexed { index, categoryName ->
            if (categoryDb.getCategoryByName(account, categoryName, CategoryExistsMapper()) != true)  {
                val usedColors = categoryDb.getAllCategories(account, UsedColorsMapper())
                // Picks the first palette colour no stored category uses. Once all are taken it
                // cycles by count: with 8 palette entries and 10 stored categories, index 10 % 8 =
                // 2 is chosen.
                val color = categoryColorList.firstOrNull { !usedColors.contains(it) }
                    ?: categoryColorList[usedColors.size % categoryColorList.size]
                // New categories get a random UUID id and use the name itself as categoryKey; the
                // link below refers to the category by that key.
                val categoryId = UUID.randomUUID().toString()
                categoryDb.insert(
                    account = account,
                    categoryId = categoryId,
                    categoryKey = categoryName,
                    colorKey = "color_key",
                    color = color.asColor()
                )
                eventCategoryDb.insert(
                    account = account,
                    eventId = event.id,
                    calendarId = calendarId,
                    categoryKey = categoryName,
                    sortIndex = index.toLong()
                )
            } else {
                // A category that already exists only gains the link row; its colour is left
                // untouched.
                eventCategoryDb.insert(
                    account = account,
                    eventId = event.id,
                    calendarId = calendarId,
                    categoryKey = categoryName,
                    sortIndex = index.toLong()
                )
            }
        }
    }

    override fun update(
        data: SyncData,
        event: Event,
        calendarId: String,
        supportsColor: Boolean,
        localId: Long?
    ) {
        val account = data.account()

        // Non-recurring events use DTEND, recurring events use DURATION.
        val isSingleEvent = event.rrule.isNullOrEmpty()
        // A non-empty recurrenceId marks the event as an exception of a series.
        val isNotException = event.recurrenceId.isNullOrEmpty()
        val dtend = if (isSingleEvent) {
            toMillis(event.dtend, event.timeZone)
        } else null
        val dur = if (isSingleEvent) null else {
            if (event.duration.isNullOrEmpty()) dtstartDtendToDuration(event.dtstart, event.dtend) else event.duration
        }
        val calculatedDuration = dur.takeIf { it != null && it != "PT0S" }
        // originEvent follows the same rule as in insert: null for exceptions, the server id
        // otherwise.
        val originEvent = if (isNotException) event.id else null

        // Picks the local row to update. Recurring masters are found by server id, and exceptions
        // by master sync id plus original instance time; the !! calls throw when either id is
        // absent. Single events use the caller's localId.
        val finalLocalEventId =
            if (!isSingleEvent) eventDb.getMaster(account, event.id, calendarId, UpdateLocalIdFallback1())
            else if (!isNotException) eventDb.getException(account, event.seriesMasterId!!, calendarId, event.recurrenceId!!.toOriginalInstanceTime()!!, UpdateLocalIdFallback2())
            else localId

        // Every column is overwritten through Optional.some, so null values clear the stored
        // value. Unlike insert, exDate goes into exrule whatever the recurrence. Colour is left
        // untouched through Optional.empty when the calendar does not support colour.
        eventDb.update(
            account = account,
            originEvent = originEvent,
            calendarId = calendarId,
            localId = finalLocalEventId,
            allDay = Optional.some(event.allDay),
            dtstart = Optional.some(toMillis(event.dtstart, event.timeZone)),
            dtend = Optional.some(dtend),
            duration = Optional.some(calculatedDuration),
            rdate = Optional.some(null),
            rrule = Optional.some(event.rrule),
            exrule = Optional.some(event.exDate),
            originalSyncId = Optional.some(event.seriesMasterId),
            originalAllDay = Optional.some(event.originalAllDay),
            timezone = Optional.some(event.timeZone),
            endTimezone = Optional.some(null),
            summary = Optional.some(event.summary),
            location = Optional.some(event.location),
            description = Optional.some(event.description),
            color = if (supportsColor) Optional.some(event.color?.let { it.asColor() })
            else Optional.empty(),
            colorKey = Optional.some(null),
            displayColor = Optional.some(null),
            status = Optional.some(event.toStatus()),
            accessLevel = Optional.some(event.toAccessLevel()),
            availability = Optional.some(event.toAvailability()),
            dirty = Optional.some(false),
            deleted = Optional.some(false),
            eventActive = Optional.some(true),
            syncId = Optional.some(event.id),
            etag = Optional.some(event.etag),
            uid = Optional.some(event.uid)
        )
        // remove and re-add all reminders
        val reminderIds = reminderDb.getReminders(account, event.id, calendarId, UpdateReminderIds())
        // All reminders found under the server id are deleted before the event's current list is
        // reinserted, so the stored set matches the server exactly.
        reminderIds.forEach { reminderDb.delete(account, it) }
        event.reminders?.forEach {
            reminderDb.insert(
                account = account,
                eventId = event.id,
                calendarId = calendarId,
                method = it.action.toReminderMethod(),
                minutes = it.minutesBeforeStart.toReminderMinutes()
            )
        }
        // Attendees are reconciled in place instead of being deleted and reinserted, so matching
        // rows keep their row ids.
        updateAttendees(
            account = account,
            attendees = event.attendees,
            eventId = event.id,
            calendarId = calendarId
        )

        // update categories
        eventCategoryDb.getCategories(account, event.id, calendarId, UpdateCategoryIds())
            .forEach { eventCategoryDb.delete(account, it) }

        // The old links were removed just above, so reinserting with fresh sortIndex values
        // reflects the new order. Missing categories are created with the same colour choice as
        // insert.
        event.categories.forEachIndexed { index, categoryName ->
            if (categoryDb.getCategoryByName(account, categoryName, UpdateCategoryExistsMapper()) != true)  {
                val usedColors = categoryDb.getAllCategories(account, UpdateUsedColorsMapper())
                val color = categoryColorList.firstOrNull { !usedColors.contains(it) }
                    ?: categoryColorList[usedColors.size % categoryColorList.size]
                val categoryId = UUID.randomUUID().toString()
                categoryDb.insert(
                    account = account,
                    categoryId = categoryId,
                    categoryKey = categoryName,
                    colorKey = "color_key",
                    color = color.asColor()
                )
                eventCategoryDb.insert(
                    account = account,
                    eventId = event.id,
                    calendarId = calendarId,
                    categoryKey = categoryName,
                    sortIndex = index.toLong()
                )
            } else {
                eventCategoryDb.insert(
                    account = account,
                    eventId = event.id,
                    calendarId = calendarId,
                    categoryKey = categoryName,
                    sortIndex = index.toLong()
                )
            }
        }
    }

    /**
     * Stored attendees for the event are matched against the given list by the callback. Matches
     * are updated by row id, unmatched stored rows are deleted and the rest are inserted.
     */
    private fun updateAttendees(
        account: Account,
        attendees: List<EventAttendee>,
        eventId: String,
        calendarId: String
    ) {
        // Filled by the callback with each stored attendee that matched one in the list, mapped to
        // its row id. The same callback deletes the stored rows that matched nothing.
        val existing: MutableMap<EventAttendee, Long> = LinkedHashMap()
        attendeeDb.getAttendees(
            account,
            eventId,
            calendarId,
            updateAttendeesCallback(attendees, existing) { attendeeDb.delete(account, it) }
        )
        // Lookup depends on EventAttendee equality: two equal entries in the list resolve to the
        // same row id and both update that row.
        for (attendee in attendees) {
            val id = existing[attendee]
            if (id != null) {
                attendeeDb.update(
                    account,
                    id,
                    Optional.some(attendee.email),
                    Optional.some(attendee.relationship.toAttendeeRelationship()),
                    Optional.some(attendee.status.toAttendeeStatus()),
                    Optional.some(attendee.role.toAttendeeType()),
                    Optional.some(attendee.name)
                )
            } else {
                attendeeDb.insert(
                    account = account,
                    eventId = eventId,
                    calendarId = calendarId,
                    email = attendee.email,
                    relationship = attendee.relationship.toAttendeeRelationship(),
                    status = attendee.status.toAttendeeStatus(),
                    type = attendee.role.toAttendeeType(),
                    name = attendee.name
                )
            }
        }
    }

    /**
     * Records the server-assigned id, etag and uid on the row addressed by localId after an
     * upload. No other column is passed.
     */
    override fun updateEtagAndIds(
        data: SyncData,
        eTag: String,
        calendarId: String,
        id: String,
        uid: String,
        localId: Long?
    ) {
        val account = data.account()
        eventDb.update(
            account = account,
            originEvent = id,
            calendarId = calendarId,
            localId = localId,
            syncId = Optional.some(id),
            etag = Optional.some(eTag),
            uid = Optional.some(uid)
        )
    }

    /**
     * Deletes through deleteCalDav by server id within the calendar.
     */
    override fun delete(data: SyncData, id: String, calendarId: String) {
        val account = data.account()
        eventDb.deleteCalDav(account, id, calendarId)
    }

    /**
     * Removes the cancelled exceptions belonging to the master with the given server id.
     */
    override fun deleteCancelledExceptions(data: SyncData, masterId: String, calendarId: String) {
        eventDb.deleteCancelledExceptions(data.account(), masterId, calendarId)
    }

    /**
     * Deletes local events of the calendar whose ids are not in the list, leaving the local copy
     * matching the ids passed in.
     */
    override fun deleteEverythingExcept(data: SyncData, ids: List<String>, calendarId: String) {
        eventDb.deleteEverythingExcept(data.account(), ids, calendarId)
    }
}
