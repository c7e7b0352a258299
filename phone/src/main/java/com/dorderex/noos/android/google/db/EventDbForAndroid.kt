/*
 * Bridges Google Calendar events and the Android Calendar provider for one account and calendar.
 * Going up, dirty local rows are split into inserts and patches by whether they have a sync id,
 * each built with that row's attendees and reminders; deleted rows come back as ids. Coming down,
 * insert and update write the event row from properties derived in the companion object, then
 * attendees, then reminders. All of these are addressed by the Google event id and calendar id
 * rather than a local row id. The companion's cancelledRecurrence check decides start, zone, end
 * and duration for cancelled instances of a series.
 */
package com.dorderex.noos.android.google.db

import android.accounts.Account
import com.dorderex.noos.android.db.AndroidAttendee
import com.dorderex.noos.android.db.AndroidAttendeeDb
import com.dorderex.noos.android.db.AndroidColorDb
import com.dorderex.noos.android.db.AndroidEvent
import com.dorderex.noos.android.db.AndroidEventDb
import com.dorderex.noos.android.db.AndroidReminder
import com.dorderex.noos.android.db.AndroidReminderDb
import com.dorderex.noos.android.db.Optional.Companion.empty
import com.dorderex.noos.android.db.Optional.Companion.some
import com.dorderex.noos.google.db.EventDb
import com.dorderex.noos.google.model.Event
import com.dorderex.noos.google.model.EventInsert
import com.dorderex.noos.google.model.EventUpdate
import com.dorderex.noos.ops.SyncData

class EventDbForAndroid(
    private val eventDb: AndroidEventDb,
    private val attendeeDb: AndroidAttendeeDb,
    private val reminderDb: AndroidReminderDb,
    private val colorDb: AndroidColorDb
) : EventDb {

    /**
     * Reads only the stored etag of the event with this Google id in the given calendar.
     */
    override fun getEventEtag(data: SyncData, id: String, calendarId: String): String? {
        return eventDb.getEvent(data.account(), id, calendarId) { it.etag }
    }

    override fun getNewEvents(data: SyncData, calendarId: String): List<EventInsert> {
        val androidAccount = data.account()
        return eventDb.getDirtyEvents(androidAccount, calendarId) {
            // The same dirty rows feed both lists: rows without a syncId have never been sent and
            // become inserts, the rest become updates.
            if (it.syncId == null) {
                // Attendees and reminders are fetched per dirty row, one lookup each, and passed
                // through unchanged by the identity mappers.
                it.toInsert(
                    attendeeDb.getAttendees(androidAccount, it.localId) { attendee -> attendee },
                    reminderDb.getReminders(androidAccount, it.localId) { reminder -> reminder }
                )
            } else null
        }.filterNotNull()
    }

    override fun getDirtyEvents(data: SyncData, calendarId: String): List<EventUpdate> {
        val androidAccount = data.account()
        return eventDb.getDirtyEvents(androidAccount, calendarId) {
            // The exact complement of getNewEvents over the same dirty rows, so each dirty row
            // ends up in only one of the two lists.
            if (it.syncId != null) {
                it.toUpdate(
                    attendeeDb.getAttendees(androidAccount, it.localId) { attendee -> attendee },
                    reminderDb.getReminders(androidAccount, it.localId) { reminder -> reminder }
                )
            } else null
        }.filterNotNull()
    }

    override fun getDeletedEvents(data: SyncData, calendarId: String): List<String> {
        return eventDb.getDeletedEvents(data.account(), calendarId)
    }

    override fun insert(
        data: SyncData,
        event: Event,
        calendarId: String,
        calendarTimeZone: String,
        defaultReminders: List<Event.Reminder>
    ) {
        val androidAccount = data.account()

        // Cancelled instances and series get no dtend, and a series gets a duration instead. When
        // neither start nor originalStartTime yields a zone, the calendar's zone is used.
        // colorValue is null without a colorId.
        eventDb.insert(
            androidAccount,
            event.id,
            calendarId,
            event.allDay,
            event.dtstart,
            event.dtend,
            event.duration,
            event.rdate,
            event.rrule,
            event.exdate,
            event.exrule,
            event.recurringEventId,
            event.originalStartTime?.millis,
            event.originalStartTime?.allDay,
            event.timezone ?: calendarTimeZone,
            event.endTimezone,
            event.summary,
            event.location,
            event.description,
            event.colorValue(androidAccount, colorDb),
            event.colorId,
            event.organizer?.email,
            event.status.toStatus(),
            event.visibility.toAccessLevel(),
            event.transparency.toAvailability(),
            event.guestsCanInviteOthers,
            event.guestsCanModify,
            event.guestsCanSeeOtherGuests,
            event.id,
            event.etag
        )

        // An attendee without an email is stored with an empty string.
        event.attendees.forEach { attendee ->
            attendeeDb.insert(
                androidAccount,
                event.id,
                calendarId,
                attendee.email ?: "",
                attendee.relationship,
                attendee.responseStatus.toAttendeeStatus(),
                attendee.type,
                attendee.displayName
            )
        }

        // useDefault is nullable; only an explicit true adds the calendar defaults, and overrides
        // are added in any case.
        if (event.reminders.useDefault == true) {
            defaultReminders.forEach { reminder ->
                reminderDb.insert(
                    androidAccount,
                    event.id,
                    calendarId,
                    reminder.method.toReminderMethod(),
                    reminder.minutes
                )
            }
        }

        // Overrides follow any defaults with no de-duplication, so a default and an identical
        // override are both stored.
        event.reminders.overrides.forEach { reminder ->
            reminderDb.insert(
                androidAccount,
                event.id,
                calendarId,
                reminder.method.toReminderMethod(),
                reminder.minutes
            )
        }
    }

    override fun update(
        data: SyncData,
        event: Event,
        calendarId: String,
        defaultReminders: List<Event.Reminder>,
        localId: Long?
    ) {
        val androidAccount = data.account()
        // A null start zone goes to eventDb.update as empty(), and so does a missing organizer
        // below; every other field is sent as some(...) even when its value is null. Unlike
        // insert, there is no fallback to the calendar's zone.
        val timeZone: String? = event.timezone

        eventDb.update(
            androidAccount,
            event.id,
            calendarId,
            localId,
            some(event.allDay),
            some(event.dtstart),
            some(event.dtend),
            some(event.duration),
            some(event.rdate),
            some(event.rrule),
            some(event.exdate),
            some(event.exrule),
            some(event.recurringEventId),
            some(event.originalStartTime?.millis),
            some(event.originalStartTime?.allDay),
            if (timeZone != null) some(timeZone) else empty(),
            some(event.endTimezone),
            some(event.summary),
            some(event.location),
            some(event.description),
            some(event.colorValue(androidAccount, colorDb)),
            some(event.colorId),
            event.organizer?.let { some(it.email) } ?: empty(),
            some(event.status.toStatus()),
            some(event.visibility.toAccessLevel()),
            some(event.transparency.toAvailability()),
            some(event.guestsCanInviteOthers),
            some(event.guestsCanModify),
            some(event.guestsCanSeeOtherGuests),
            some(event.id),
            some(event.etag)
        )

        // Attendees are reconciled by email before the reminders are rebuilt.
        updateAttendees(androidAccount, event.attendees, event.id, calendarId)

        // Reminders are not matched; every stored reminder for the event is deleted and the list
        // is rebuilt from defaults and overrides.
        reminderDb.getReminders(androidAccount, event.id, calendarId) { it.localId }.forEach {
            // Deletion goes by each reminder's local id, with one call per stored reminder.
            reminderDb.delete(androidAccount, it)
        }

        if (event.reminders.useDefault == true) {
            defaultReminders.forEach { reminder ->
                reminderDb.insert(
                    androidAccount,
                    event.id,
                    calendarId,
                    reminder.method.toReminderMethod(),
                    reminder.minutes
                )
            }
        }

        event.reminders.overrides.forEach { reminder ->
            reminderDb.insert(
                androidAccount,
                event.id,
                calendarId,
                reminder.method.toReminderMethod(),
                reminder.minutes
            )
        }
    }

    /**
     * Reconciles one event's stored attendees with the incoming list in two passes. The scan of
     * local rows deletes unmatched rows and records matched ones, and then the pass over the
     * incoming list updates or inserts. toUpdate is keyed by Event.Attendee itself, so two equal
     * incoming attendees both find the same local id and update that one row.
     */
    private fun updateAttendees(
        account: Account,
        updatedAttendees: List<Event.Attendee>,
        id: String,
        calendarId: String
    ) {
        // find all to update/insert
        val toUpdate = mutableMapOf<Event.Attendee, Long>()

        // Local attendees are matched to incoming ones by email. Unmatched local rows are deleted
        // during this scan; matched ones are kept for updating.
        attendeeDb.getAttendees(account, id, calendarId) { localAttendee ->
            val attendee = updatedAttendees.find { it.email == localAttendee.email }
            if (attendee != null) {
                // If two local rows share an email, the later one overwrites this entry and only
                // that row is updated.
                toUpdate[attendee] = localAttendee.localId
            } else {
                // Deletion happens inside the scan callback, before any update or insert.
                attendeeDb.delete(account, localAttendee.localId)
            }
        }

        // Incoming attendees with no matched local row are inserted as new.
        updatedAttendees.forEach { attendee ->
            val localAttendeeId = toUpdate[attendee]

            // This class writes a null email as "", but find compares against the raw incoming
            // email. An incoming attendee with a null email therefore never matches its earlier
            // row: each update deletes that row in the scan and inserts a new one here.
            if (localAttendeeId != null) {
                attendeeDb.update(
                    account,
                    localAttendeeId,
                    some(attendee.email ?: ""),
                    some(attendee.relationship),
                    some(attendee.responseStatus.toAttendeeStatus()),
                    some(attendee.type),
                    some(attendee.displayName)
                )
            } else {
                attendeeDb.insert(
                    account,
                    id,
                    calendarId,
                    attendee.email ?: "",
                    attendee.relationship,
                    attendee.responseStatus.toAttendeeStatus(),
                    attendee.type,
                    attendee.displayName
                )
            }
        }
    }

    override fun delete(data: SyncData, id: String, calendarId: String) {
        eventDb.delete(data.account(), id, calendarId)
    }

    /**
     * Derives the provider's event fields from a Google Event. The getters are recomputed on each
     * access, and cancelledRecurrence switches start, zone, end and duration to the rules for
     * cancelled instances.
     */
    private companion object {
        /**
         * Only all-day when both start and end are given as dates; a missing start or end makes it
         * timed.
         */
        private val Event.allDay
            get() = cancelledRecurrence.let {
                // A cancelled instance of a recurring series takes its all-day flag from
                // originalStartTime and throws IllegalStateException if that is missing.
                if (it) checkNotNull(originalStartTime) { "cancelled recurrence without originalStartTime" }.allDay
                else start?.allDay == true && end?.allDay == true
            }

        /**
         * A cancelled series instance takes its start from originalStartTime; any other event
         * needs start, or this throws IllegalStateException.
         */
        private val Event.dtstart
            get() = cancelledRecurrence.let {
                if (it) checkNotNull(originalStartTime) { "cancelled recurrence without originalStartTime" }.millis
                else checkNotNull(start) { "event without start" }.millis
            }

        /**
         * Cancelled instances take the zone of originalStartTime and others the zone of start. A
         * null result lets insert fall back to the calendar zone.
         */
        private val Event.timezone
            get() = if (cancelledRecurrence) originalStartTime?.timeZone() else start?.timeZone()

        /**
         * Recurring events and cancelled instances get no end time; recurring ones carry the
         * length in duration instead.
         */
        private val Event.dtend
            get() = if (cancelledRecurrence || recurringEvent) null else checkNotNull(end) { "event without end" }.millis

        /**
         * Reads the raw end zone, without the "UTC" default that timezone applies to all-day
         * values.
         */
        private val Event.endTimezone
            get() = end?.timeZone

        /**
         * Recurring events store a length rather than an end, as whole seconds, e.g. start 10:00
         * and end 11:30 give 5400000 ms, so "P5400S". Both start and end must be set here or this
         * throws.
         */
        private val Event.duration
            get() = if (cancelledRecurrence) null else if (recurringEvent) "P${(end!!.millis - start!!.millis) / 1000}S" else null

        private val Event.rrule
            get() = recurrenceElement("RRULE:")

        /**
         * The prefix ends in a colon, so lines with parameters such as "RDATE;VALUE=DATE:..." or
         * "EXDATE;TZID=...:..." do not match and give null.
         */
        private val Event.rdate
            get() = recurrenceElement("RDATE:")

        private val Event.exrule
            get() = recurrenceElement("EXRULE:")

        private val Event.exdate
            get() = recurrenceElement("EXDATE:")

        /**
         * Null without a colorId; otherwise whatever the account's event palette holds for that
         * id.
         */
        private fun Event.colorValue(account: Account, colorDb: AndroidColorDb): Int? {
            return colorId?.let { colorDb.getEventColorValue(account, it) }
        }

        private fun Event.recurrenceElement(name: String): String? {
            // Only the first line with the prefix is used, with the prefix removed, e.g.
            // "RRULE:FREQ=WEEKLY" gives "FREQ=WEEKLY". Null recurrence or no match gives null.
            return recurrence?.find { it.startsWith(name) }?.substring(name.length)
        }

        /**
         * Any recurrence line counts, even one holding only EXDATE, and a null list counts as not
         * recurring. For example, ["EXDATE:..."] makes dtend null and needs both start and end for
         * the duration.
         */
        private val Event.recurringEvent: Boolean
            get() = recurrence?.size ?: 0 > 0

        /**
         * A cancelled event with no recurringEventId does not count and keeps its own start and
         * end.
         */
        private val Event.cancelledRecurrence: Boolean
            get() = recurringEventId != null && status == Event.Status.CANCELLED

        /**
         * A set date makes the value all-day, whatever dateTime holds.
         */
        private val Event.DateTime.allDay: Boolean
            get() = date != null

        // all-day dates without an explicit time zone are treated as UTC
        private fun Event.DateTime.timeZone(): String? = timeZone ?: if (allDay) "UTC" else null

        /**
         * Prefers date; dateTime is parsed only when date is null, and with both null this throws
         * IllegalStateException.
         */
        private val Event.DateTime.millis: Long
            get() = if (date != null) date.parseRfc3339() else dateTime?.parseRfc3339()
                ?: throw IllegalStateException("no start date or dateTime")

        private fun Event.Status.toStatus(): AndroidEvent.Status = when (this) {
            Event.Status.CONFIRMED -> AndroidEvent.Status.CONFIRMED
            Event.Status.TENTATIVE -> AndroidEvent.Status.TENTATIVE
            Event.Status.CANCELLED -> AndroidEvent.Status.CANCELLED
        }

        private fun Event.ReminderMethod.toReminderMethod(): AndroidReminder.ReminderMethod {
            return when (this) {
                // The Google popup method maps to the Android alert method.
                Event.ReminderMethod.POPUP -> AndroidReminder.ReminderMethod.ALERT
                Event.ReminderMethod.EMAIL -> AndroidReminder.ReminderMethod.EMAIL
                Event.ReminderMethod.SMS -> AndroidReminder.ReminderMethod.SMS
            }
        }

        private fun Event.Visibility.toAccessLevel(): AndroidEvent.AccessLevel = when (this) {
            Event.Visibility.DEFAULT -> AndroidEvent.AccessLevel.DEFAULT
            Event.Visibility.PUBLIC -> AndroidEvent.AccessLevel.PUBLIC
            Event.Visibility.PRIVATE -> AndroidEvent.AccessLevel.PRIVATE
            Event.Visibility.CONFIDENTIAL -> AndroidEvent.AccessLevel.CONFIDENTIAL
        }

        private fun Event.Transparency.toAvailability(): AndroidEvent.Availability = when (this) {
            // Opaque time blocks the calendar, so it shows as busy; transparent shows as free.
            Event.Transparency.OPAQUE -> AndroidEvent.Availability.BUSY
            Event.Transparency.TRANSPARENT -> AndroidEvent.Availability.FREE
        }

        /**
         * resource is checked before optional, so an optional resource is stored as RESOURCE;
         * anyone with neither flag is REQUIRED.
         */
        private val Event.Attendee.type: AndroidAttendee.AttendeeType
            get() = if (resource) {
                AndroidAttendee.AttendeeType.RESOURCE
            } else if (optional) {
                AndroidAttendee.AttendeeType.OPTIONAL
            } else {
                AndroidAttendee.AttendeeType.REQUIRED
            }

        private fun Event.Response.toAttendeeStatus(): AndroidAttendee.AttendeeStatus = when (this) {
            Event.Response.ACCEPTED -> AndroidAttendee.AttendeeStatus.ACCEPTED
            Event.Response.DECLINED -> AndroidAttendee.AttendeeStatus.DECLINED
            Event.Response.TENTATIVE -> AndroidAttendee.AttendeeStatus.TENTATIVE
            // An attendee who has not responded yet is shown as invited.
            Event.Response.NEEDS_ACTION -> AndroidAttendee.AttendeeStatus.INVITED
        }

        /**
         * Only the organizer flag counts; everyone else, resources included, becomes ATTENDEE.
         */
        private val Event.Attendee.relationship: AndroidAttendee.Relationship
            get() = if (organizer) AndroidAttendee.Relationship.ORGANIZER else AndroidAttendee.Relationship.ATTENDEE
    }
}
