/*
 * Maps an event-store interface onto Android calendar tables for events, attendees, reminders and
 * event categories, with the Android account taken from the SyncData on every call. Local rows
 * become insert or update payloads, split by whether they already carry a sync id. Server events
 * are written back as clean rows together with their attendees, at most one reminder and their
 * ordered categories. An update matches stored child rows where it can and deletes those that are
 * stale. For recurring series, setInstances expands the master rule locally and records every
 * expanded time the server did not return as a cancelled instance.
 */
package com.dorderex.noos.android.microsoft.db

import android.accounts.Account
import android.text.format.Time
import com.android.calendarcommon2.RecurrenceProcessor
import com.android.calendarcommon2.RecurrenceSet
import com.dorderex.noos.android.db.AndroidAttendeeDb
import com.dorderex.noos.android.db.AndroidEvent
import com.dorderex.noos.android.db.AndroidEventCategoryDb
import com.dorderex.noos.android.db.AndroidEventDb
import com.dorderex.noos.android.db.AndroidReminder
import com.dorderex.noos.android.db.AndroidReminderDb
import com.dorderex.noos.android.db.Optional
import com.dorderex.noos.android.db.other.AndroidCategoryDb
import com.dorderex.noos.android.google.db.account
import com.dorderex.noos.microsoft.db.EventDb
import com.dorderex.noos.microsoft.model.Event
import com.dorderex.noos.microsoft.model.EventInsert
import com.dorderex.noos.microsoft.model.EventUpdate
import com.dorderex.noos.ops.SyncData

/**
 * Holds no mutable state of its own; every method works only through the five injected stores.
 */
class EventDbForAndroid(
    private val eventDb: AndroidEventDb,
    private val attendeeDb: AndroidAttendeeDb,
    private val categoryDb: AndroidCategoryDb,
    private val eventCategoryDb: AndroidEventCategoryDb,
    private val reminderDb: AndroidReminderDb
) : EventDb {

    /**
     * Returns the value kept in the sync-data-2 column, which insert and update fill from
     * event.changeKey, so it can be compared with the server's current key.
     */
    override fun getEventChangeKey(data: SyncData, id: String, calendarId: String): String? {
        return eventDb.getEventSyncData2(data.account(), id, calendarId)
    }

    override fun getNewEvents(data: SyncData, calendarId: String): List<EventInsert> {
        val account = data.account()
        // The mapper returns null for rows that already have a sync id, and filterNotNull drops
        // them. Only never-synced rows become inserts, and only the first stored reminder is sent.
        return eventDb.getDirtyEvents(account, calendarId) { e ->
            if (e.syncId == null) {
                toInsert(
                    e,
                    attendeeDb.getAttendees(account, e.localId, newEventsAttendeeSelector),
                    reminderDb
                        .getReminders(account, e.localId, newEventsReminderSelector)
                        .firstOrNull(),
                    eventCategoryDb.getCategories(account, e.localId, newEventsCategorySelector)
                )
            } else {
                null
            }
        }.filterNotNull()
    }

    /**
     * Counterpart of getNewEvents: the same dirty rows are split on syncId, so each row lands in
     * exactly one of the two lists.
     */
    override fun getDirtyEvents(data: SyncData, calendarId: String): List<EventUpdate> {
        val account = data.account()
        return eventDb.getDirtyEvents(account, calendarId) { e ->
            if (e.syncId != null) {
                toUpdate(
                    e,
                    attendeeDb.getAttendees(account, e.localId, dirtyEventsAttendeeSelector),
                    reminderDb
                        .getReminders(account, e.localId, dirtyEventsReminderSelector)
                        .firstOrNull(),
                    eventCategoryDb.getCategories(account, e.localId, dirtyEventsCategorySelector)
                )
            } else {
                null
            }
        }.filterNotNull()
    }

    override fun getDeletedEvents(data: SyncData, calendarId: String): List<String> {
        return eventDb.getDeletedEvents(data.account(), calendarId)
    }

    override fun insert(
        data: SyncData,
        event: Event,
        calendarId: String,
        originalAllDay: Boolean?
    ) {
        val account = data.account()

        // Only the first category decides the event colour; it is looked up by name, giving a pair
        // of a key part and a colour.
        val topCategory = event.categories.firstOrNull()?.let {
            categoryDb.getCategoryByName(account, it, insertTopCategoryValues)
        }
        // A first value of 7 gives the key "category_7"; with no categories, or no stored match,
        // both key and colour stay null.
        val colorKey = topCategory?.first?.let { "category_$it" }
        val categoryColor = topCategory?.second

        // Rows from the server are written with dirty = false, so getNewEvents and getDirtyEvents
        // do not send them back. A missing all-day flag becomes false, organizer becomes an empty
        // address, access level DEFAULT and availability BUSY.
        eventDb.insert(
            account = account,
            syncId = event.id,
            allDay = event.isAllDay ?: false,
            start = event.getStartMillis(),
            end = event.getEndMillis(),
            duration = event.getDuration(),
            rDate = event.getRdate(),
            rRule = event.getRrule(),
            eXDate = event.getExdate(),
            eXRule = event.getExrule(),
            originalId = event.seriesMasterId,
            originalInstanceTime = event.getOriginalStartMillis(),
            originalAllDay = originalAllDay,
            timeZone = event.getTimeZone(),
            endTimeZone = event.getEndTimeZone(),
            title = event.subject,
            eventLocation = event.location?.displayName,
            description = event.body?.content,
            categoryColor = categoryColor,
            eventColorKey = colorKey,
            organizer = event.organizer?.emailAddress?.address ?: "",
            status = event.getStatus(),
            accessLevel = event.sensitivity?.toAccessLevel() ?: AndroidEvent.AccessLevel.DEFAULT,
            availability = event.showAs?.toAvailability() ?: AndroidEvent.Availability.BUSY,
            hasExtendedProperties = true,
            deleted = false,
            dirty = false,
            calendarId = calendarId,
            eventSyncId = event.id,
            syncData2 = event.changeKey
        )
        // Child rows are linked by the server id and calendar id rather than a local row id.
        event.attendees.forEach { attendee ->
            attendeeDb.insert(
                account,
                event.id,
                calendarId,
                attendee.emailAddress.address,
                attendee.getRelationship(),
                attendee.status.toAttendeeStatus(),
                attendee.type.toAttendeeType(),
                attendee.emailAddress.name
            )
        }
        // At most one reminder is stored; missing minutes fall back to 0 and a missing method to
        // ALERT.
        if (event.isReminderOn) {
            reminderDb.insert(
                account,
                event.id,
                calendarId,
                event.getReminderMethod() ?: AndroidReminder.ReminderMethod.ALERT,
                event.reminderMinutesBeforeStart ?: 0
            )
        }
        // The index keeps the server's category order; index 0 is the category that chose the
        // colour above.
        event.categories.forEachIndexed { index, category ->
            eventCategoryDb.insert(account, event.id, calendarId, category, index)
        }
    }

    override fun update(
        data: SyncData,
        event: Event,
        calendarId: String,
        localId: Long?,
        originalAllDay: Boolean?
    ) {
        val account = data.account()

        val topCategory = event.categories.firstOrNull()?.let {
            categoryDb.getCategoryByName(account, it, updateTopCategoryValues)
        }
        val colorKey = topCategory?.first?.let { "category_$it" }
        val categoryColor = topCategory?.second

        // Every column is wrapped in Optional.some, so null server values such as a missing
        // location overwrite what is stored. Only originalAllDay is passed as Optional.empty when
        // the caller gives null.
        eventDb
            .update(
                account = data.account(),
                syncId = event.id,
                eventSyncId = Optional.some(event.id),
                syncData2 = Optional.some(event.changeKey),
                allDay = Optional.some(event.isAllDay ?: false),
                start = Optional.some(event.getStartMillis()),
                end = Optional.some(event.getEndMillis()),
                duration = Optional.some(event.getDuration()),
                rDate = Optional.some(event.getRdate()),
                rRule = Optional.some(event.getRrule()),
                eXDate = Optional.some(event.getExdate()),
                eXRule = Optional.some(event.getExrule()),
                originalId = Optional.some(event.seriesMasterId),
                originalInstanceTime = Optional.some(event.getOriginalStartMillis()),
                originalAllDay = originalAllDay?.let { Optional.some(it) } ?: Optional.empty(),
                timeZone = Optional.some(event.getTimeZone()),
                endTimeZone = Optional.some(event.getEndTimeZone()),
                title = Optional.some(event.subject),
                eventLocation = Optional.some(event.location?.displayName),
                description = Optional.some(event.body?.content),
                categoryColor = Optional.some(categoryColor),
                eventColorKey = Optional.some(colorKey),
                organizer = Optional.some(event.organizer?.emailAddress?.address ?: ""),
                status = Optional.some(event.getStatus()),
                accessLevel =
                    Optional.some(event.sensitivity?.toAccessLevel() ?: AndroidEvent.AccessLevel.DEFAULT),
                availability =
                    Optional.some(event.showAs?.toAvailability() ?: AndroidEvent.Availability.BUSY),
                isDeleted = Optional.some(false),
                isDirty = Optional.some(false),
                hasExtendedProperties = Optional.some(true),
                localId = localId,
                calendarId = calendarId
            )

        // Attendees are reconciled by email address instead of being recreated, so matched rows
        // keep their local ids.
        updateAttendees(account, event.attendees, event.id, calendarId)

        val reminderIds = reminderDb.getReminders(
            account,
            event.id,
            calendarId,
            updateReminderIds
        )

        // Keeps a single reminder in step. With none stored it inserts one; otherwise only the
        // first stored row is updated and any others are left as they are.
        if (event.isReminderOn) {
            if (reminderIds.isEmpty()) {
                reminderDb.insert(
                    account,
                    event.id,
                    calendarId,
                    event.getReminderMethod() ?: AndroidReminder.ReminderMethod.ALERT,
                    event.reminderMinutesBeforeStart ?: 0
                )
            } else {
                reminderDb.update(
                    account,
                    reminderIds.first(),
                    Optional.some(event.getReminderMethod() ?: AndroidReminder.ReminderMethod.ALERT),
                    Optional.some(event.reminderMinutesBeforeStart ?: 0)
                )
            }
        } else {
            // Reminders turned off on the server remove every stored reminder for the event.
            reminderIds.forEach { reminderDb.delete(account, it) }
        }

        val categoryIds = eventCategoryDb.getCategories(
            account,
            event.id,
            calendarId,
            updateCategoryIds
        )
        // Categories are not matched; all stored links are deleted and re-inserted so the indexes
        // follow the server's current order.
        categoryIds.forEach { eventCategoryDb.delete(account, it) }

        event.categories.forEachIndexed { index, category ->
            eventCategoryDb.insert(account, event.id, calendarId, category, index)
        }
    }

    /**
     * Matches stored attendees to incoming ones by email address: unmatched stored rows are
     * deleted, matched ones updated in place and the rest inserted.
     */
    private fun updateAttendees(
        account: Account,
        attendees: List<Event.Attendee>,
        eventId: String,
        calendarId: String
    ) {
        val exAttendees = mutableMapOf<Event.Attendee, Long>()
        val localAttendees = mutableMapOf<String, Event.Attendee>()
        attendees.forEach { a ->
            val address = a.emailAddress.address
            // If two incoming attendees share an address, the first in the list wins the map slot.
            if (localAttendees[address] == null) {
                localAttendees[address] = a
            }
        }

        // Stored attendees without a match are deleted, matched ones remember their local id
        attendeeDb.getAttendees(account, eventId, calendarId) { e ->
            val a = localAttendees.remove(e.email)
            // A second stored row with an address already removed from the map also gets null here
            // and is deleted.
            if (a == null) {
                attendeeDb.delete(account, e.localId)
            } else {
                // Keyed by the incoming attendee object, which the second pass looks up again.
                exAttendees[a] = e.localId
            }
        }
        // Example: incoming [A, B], both with address x, and a stored row 5 for x. Row 5 is mapped
        // to A and updated from A, and B finds no entry, so it is inserted as a new row.
        attendees.forEach { a ->
            val existingId = exAttendees[a]
            if (existingId != null) {
                attendeeDb.update(
                    account,
                    existingId,
                    Optional.some(a.emailAddress.address),
                    Optional.some(a.getRelationship()),
                    Optional.some(a.status.toAttendeeStatus()),
                    Optional.some(a.type.toAttendeeType()),
                    Optional.some(a.emailAddress.name)
                )
            } else {
                attendeeDb.insert(
                    account,
                    eventId,
                    calendarId,
                    a.emailAddress.address,
                    a.getRelationship(),
                    a.status.toAttendeeStatus(),
                    a.type.toAttendeeType(),
                    a.emailAddress.name
                )
            }
        }
    }

    override fun delete(data: SyncData, id: String, calendarId: String) {
        eventDb.delete(data.account(), id, calendarId)
    }

    /**
     * Reconciles a recurring series inside the window from start to end. Each time the master rule
     * produces that has no matching server occurrence gets a cancelled instance row.
     */
    override fun setInstances(
        data: SyncData,
        calendarId: String,
        master: Event,
        occurrences: Set<Event>,
        exceptions: List<Event>?,
        start: String,
        end: String
    ) {
        val account = data.account()
        // The master must have isAllDay and start set; the !! operators throw otherwise.
        val masterAllDay = master.isAllDay!!
        val timeZone = master.getTimeZone()

        // Cancelled exceptions from an earlier run are cleared first, so the loop below can add
        // them again without duplicates.
        eventDb.deleteCancelledExceptions(account, master.id, calendarId)

        // Only the RRULE is given, so RDATE and EXDATE values play no part in the expansion.
        val rule = RecurrenceSet(master.getRrule(), null, null, null)
        val proc = RecurrenceProcessor()
        // Sets the expansion's starting time to the master start in the master's time zone,
        // converted in the master's all-day mode.
        val time = Time(master.getTimeZone()).apply {
            set(master.start!!.toMillisRecurrence(master.getTimeZone(), masterAllDay))
        }
        // Yields the start millis of each rule instance that falls inside the window.
        val instances = proc.expand(time, rule, start.toMillis(), end.toMillis())
        val generated = HashSet<Long>()
        val occurrencesIterator = occurrences.iterator()
        // Computed only when the first missing instance is found. Each exception's original start
        // is converted in the master's all-day mode and falls back to the end time zone when the
        // start zone is null.
        val exceptionTimes by lazy {
            exceptions.orEmpty().map {
                it.originalStart!!.toMillisRecurrence(
                    it.originalStartTimeZone
                        ?: it.originalEndTimeZone!!,
                    masterAllDay
                )
            }.toSet()
        }

        instances.forEach { instanceMillis ->
            if (!hasOccurrence(generated, occurrencesIterator, timeZone, masterAllDay, instanceMillis)) {
                // The cancelled row has its original instance time set to the expanded time, which
                // ties it to that occurrence of the master.
                eventDb.insert(
                    account = account,
                    syncId = "",
                    allDay = masterAllDay,
                    calendarId = calendarId,
                    start = instanceMillis,
                    originalId = master.id,
                    originalInstanceTime = instanceMillis,
                    originalAllDay = master.isAllDay,
                    timeZone = timeZone,
                    status = AndroidEvent.Status.CANCELLED
                )
                // deletePseudoInstance is called only for missing times that are not the original
                // start of a server exception.
                if (instanceMillis !in exceptionTimes) {
                    eventDb.deletePseudoInstance(account, master.id, instanceMillis, calendarId)
                }
            }
        }
    }

    /**
     * Consumes the shared iterator only as far as needed, caching every occurrence start it passes
     * in generated so later lookups hit the cache. Example: instances [t1, t2, t3] and occurrences
     * [t2, t3]. For t1 the iterator is drained, caching {t2, t3}, and false is returned; t2 and t3
     * are then found in the cache.
     */
    private fun hasOccurrence(
        generated: HashSet<Long>,
        occurrencesIterator: Iterator<Event>,
        timeZone: String,
        masterAllDay: Boolean,
        instanceMillis: Long
    ): Boolean {
        if (generated.contains(instanceMillis)) {
            return true
        }

        occurrencesIterator.forEach { e ->
            val instance = e.start!!.toMillisRecurrence(timeZone, masterAllDay)
            generated.add(instance)
            if (instanceMillis == instance) {
                return true
            }
        }

        // Reached only when the iterator is exhausted with no match, so every later call depends
        // on the cache alone.
        return false
    }
}
