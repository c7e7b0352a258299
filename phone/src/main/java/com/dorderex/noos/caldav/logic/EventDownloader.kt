/*
 * Pulls one calendar's events from a CalDAV server and mirrors them into the local event database.
 * actualSync calls download, which picks a request from the stored per-calendar token: a full
 * listing when there is none or the first sync is unfinished, a sync-token report, or a cTag check
 * that skips the listing when the collection is unchanged. Each listed resource is parsed with
 * ical4j into Event rows, which are inserted, updated or skipped by comparing etags. A resource is
 * fetched on its own when the listing carries no calendar data. The token returned by download is
 * then stored in SyncStateDb, so the next run resumes from it.
 */
package com.dorderex.noos.caldav.logic

import com.dorderex.noos.auth.CalDavProviderFeatures
import com.dorderex.noos.caldav.api.EventsApi
import com.dorderex.noos.caldav.db.EventDb
import com.dorderex.noos.caldav.db.SyncState
import com.dorderex.noos.caldav.db.SyncStateDb
import com.dorderex.noos.caldav.model.Event
import com.dorderex.noos.caldav.model.EventAttendee
import com.dorderex.noos.caldav.model.ListEventResponse
import com.dorderex.noos.caldav.model.Reminder
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData

import java.io.IOException
import java.io.StringReader
import java.text.ParseException
import java.time.DateTimeException
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.TimeZone

import net.fortuna.ical4j.data.ParserException
import net.fortuna.ical4j.model.Component
import net.fortuna.ical4j.model.Parameter
import net.fortuna.ical4j.model.Property
import net.fortuna.ical4j.model.component.VEvent
import net.fortuna.ical4j.model.property.Action
import net.fortuna.ical4j.model.property.Attendee
import net.fortuna.ical4j.model.property.Categories
import net.fortuna.ical4j.model.property.Clazz
import net.fortuna.ical4j.model.property.DateProperty
import net.fortuna.ical4j.model.property.Duration
import net.fortuna.ical4j.model.property.DtStart
import net.fortuna.ical4j.model.property.ExDate
import net.fortuna.ical4j.model.property.Organizer
import net.fortuna.ical4j.model.property.RRule
import net.fortuna.ical4j.model.property.RecurrenceId
import net.fortuna.ical4j.model.property.Status
import net.fortuna.ical4j.model.property.Transp
import net.fortuna.ical4j.model.property.Uid
import net.fortuna.ical4j.util.CompatibilityHints


import timber.log.debug
import timber.log.error
import timber.log.info

/**
 * Downloads the events of one calendar from the server and writes them to the local database.
 */
internal class EventDownloader(
    private val eventDb: EventDb,
    private val eventsApi: EventsApi,
    private val stateDb: SyncStateDb
) : AbstractSyncOperation() {

    /**
     * download and save events
     */
    private fun download(data: SyncData): String? {
        // The calendar id is read from extras with getValue, which throws when the key is absent,
        // and is cast to String; every such lookup below has the same precondition.
        if (data.fullSync) {
            TREE.info { "full event download for calendar ${data.extras.getValue("extras.caldav.events.calendarId") as String}" }
        } else {
            TREE.info { "regular event download for calendar ${data.extras.getValue("extras.caldav.events.calendarId") as String}" }
        }
        return downloadEventPage(data)
    }

    /**
     * Returns the token to store, or null when nothing must be saved. The branch is chosen by the
     * stored token: null, or containing _firstSyncToken, lists everything; a plain sync token asks
     * only for changes; a cTag is first compared with the server's cTag.
     * requiresListEventsWorkaround marks a full listing that is also used to find events deleted
     * on the server and whose new token is a cTag.
     */
    private fun downloadEventPage(data: SyncData): String? {
        val calendarId = data.extras.getValue("extras.caldav.events.calendarId") as String
        val url = calendarUrl(data, calendarId)
        // Stays empty unless the cTag branch reads a cTag; an empty or blank value at the end
        // means no cTag was found and nothing is saved.
        var token: String? = ""
        val syncState = stateDb.load(data) ?: SyncState()
        val calendarStateDbToken = syncState.eventSyncToken(data.extras.getValue("extras.caldav.events.calendarId") as String)

        val requiresListEventsWorkaround: Boolean
        val response = if (calendarStateDbToken == null) {
            // First sync -> list all
            requiresListEventsWorkaround = true
            eventsApi.list(url, JacksonXmlConfig.listEventsRb).execute()
        } else if (calendarStateDbToken.contains("_firstSyncToken")) {
            // First sync not finished yet -> list all
            requiresListEventsWorkaround = calendarStateDbToken.isStateDbTokenACTag()

            // With an unfinished first sync stored as a cTag, this listing also prunes deleted
            // events; with a stored sync token it only inserts and updates.
            eventsApi.list(url, JacksonXmlConfig.listEventsRb).execute()
        } else if (!calendarStateDbToken.isStateDbTokenACTag()) {
            // Regular sync (sync token)
            requiresListEventsWorkaround = false

            val token = calendarStateDbToken
            // Only changes since this token are returned, so no deletion sweep runs for this
            // branch; deleted resources come back without calendar data, go through
            // handleEventFallback, and are removed there on a 404.
            val rb = JacksonXmlConfig.createListEventsTokenRb(token)
            eventsApi.list(url, rb).execute()
        } else {
            // Regular sync (cTag workaround)
            requiresListEventsWorkaround = true

            val calendarListCTagResponse = eventsApi.listCalendar(url, JacksonXmlConfig.listCollectionsRb).execute()
            val calendarListCTagMultiStatus = calendarListCTagResponse.body()
            if (calendarListCTagResponse.isSuccessful && calendarListCTagMultiStatus != null) {
                // Only the first multistatus entry is read, which is expected to describe the
                // collection itself; an empty responses list throws here.
                val cTagResponse = calendarListCTagMultiStatus.responses[0]
                token = cTagResponse.getCalendarCTag()
                val plainStateDbToken = calendarStateDbToken.removeStateDbIdentifierFromCTag()

                // When the server's cTag equals the stored one with its identifier stripped, the
                // stored form is returned and no listing is requested, so actualSync saves the
                // same value again.
                if (token == plainStateDbToken) {
                    // We already synced this!
                    TREE.debug { "cTag didn't changed. return cTag." }
                    return token.addStateDbIdentifierToCTag()
                } else {
                    TREE.debug { "cTag changed. do sync. old cTag $plainStateDbToken new cTag $token" }
                }
                eventsApi.list(url, JacksonXmlConfig.listEventsRb).execute()
            } else {
                // Without a readable cTag the full listing still runs, but token stays empty, so
                // the result is null and no token is saved.
                eventsApi.list(url, JacksonXmlConfig.listEventsRb).execute()
            }
        }

        val bodyEvents = response.body()
        if (response.isSuccessful && bodyEvents != null) {
            // A missing responses list is treated as an empty listing.
            for (eventResponse in bodyEvents.responses.orEmpty()) {
                if (eventResponse.propStat?.prop?.calendarData.isNullOrEmpty()) {
                    // no calendar data in the listing, fetch the event on its own
                    handleEventFallback(data, eventResponse, url)
                } else {
                    handleEvent(data, eventResponse)
                }
            }

            // all ids of the full listing; empty as soon as one href can't be read
            val LIST_EVENT_WORKAROUND_ALL_IDS = if (requiresListEventsWorkaround) {
                // The labelled run lets one unreadable href abort the whole map, because a partial
                // id list passed to deleteEverythingExcept would remove events that still exist on
                // the server. An empty listing also yields an empty list, so nothing is deleted
                // then.
                run allIds@{
                    bodyEvents.responses.orEmpty().map {
                        it.href.extractIDFromHref() ?: run {
                            TREE.info { "Could not extract ID from href: ${it.href}." }
                            return@allIds emptyList<String>()
                        }
                    }
                }
            } else {
                emptyList()
            }


            // Delete events that are missing from the full listing -> have been deleted on the server
            if (requiresListEventsWorkaround && LIST_EVENT_WORKAROUND_ALL_IDS.isNotEmpty()) {
                eventDb.deleteEverythingExcept(data, LIST_EVENT_WORKAROUND_ALL_IDS, data.extras.getValue("extras.caldav.events.calendarId") as String)
            }

            // An unfinished first sync keeps the stored token with its marker, which actualSync
            // strips before saving, so the next run treats the first sync as done. Otherwise a
            // sync-token request stores the server's new syncToken, and a full listing stores the
            // cTag with the identifier added.
            token = if (calendarStateDbToken?.contains("_firstSyncToken") == true) {
                calendarStateDbToken // keep the token until the first sync is finished
            } else if (!requiresListEventsWorkaround) {
                bodyEvents.syncToken
            } else if (token.isNullOrBlank()) {
                TREE.info { "No cTag found. Skipping token save." }
                return null
            } else {
                token.addStateDbIdentifierToCTag()
            }
        } else {
            TREE.error { "EventDownload failed! code ${response.code()} message ${response.message()}" }
            // A failed listing returns null, so the stored token stays untouched and the next run
            // starts from it again.
            token = null
        }
        return token
    }

    /**
     * save downloaded event
     */
    private fun eventToDatabase(
        data: SyncData,
        eventResponse: ListEventResponse,
        vEventString: String?,
        id: String,
        etag: String?
    ) {
        // Resources without calendar data or without an etag are not parsed, but may still be
        // deleted below.
        if (!vEventString.isNullOrEmpty() && !etag.isNullOrEmpty()) {
            val events = try {
                vEventString.vEventsToEvents(id, etag)
            } catch (e: Exception) {
                // Parse and date errors drop only this resource, and the return also skips the
                // deletion check below; any other exception propagates and ends the sync.
                when (e) {
                    is ParserException,
                    is ParseException,
                    is DateTimeException,
                    is IllegalArgumentException,
                    is NullPointerException -> return
                    is IOException -> return
                    else -> throw e
                }
            }

            if (events.isNotEmpty()) {
                for (event in events) {
                    // compare with the etag we already have to decide between insert and update
                    var oldEtag: String? = null
                    // Recurrence exceptions are looked up by series master id and original
                    // instance time instead of by event id; when that time can't be converted,
                    // oldEtag stays null and the instance is inserted.
                    if (event.recurrenceId != null) {
                        val dateTimeFromRecurrenceId = toOriginalInstanceTime(event.recurrenceId)
                        if (dateTimeFromRecurrenceId != null) {
                            oldEtag = eventDb.getExceptionEtag(
                                data,
                                event.seriesMasterId!!,
                                data.extras.getValue("extras.caldav.events.calendarId") as String,
                                dateTimeFromRecurrenceId
                            )
                        }
                    } else {
                        oldEtag = eventDb.getEventEtag(data, event.id, data.extras.getValue("extras.caldav.events.calendarId") as String)
                    }
                    when {
                        // Stored etag "a" and downloaded "b" gives an update; both "a" gives no
                        // write; no stored etag gives an insert.
                        oldEtag == null -> {
                            // insert
                            TREE.debug { "insert $event" }
                            eventDb.insert(data, event, data.extras.getValue("extras.caldav.events.calendarId") as String)
                        }
                        oldEtag != event.etag -> {
                            // update
                            TREE.debug { "update $event" }
                            // The value at index 2 of extrasCalDav is handed to
                            // CalDavProviderFeatures.supportsColor to decide how the update treats
                            // color.
                            val supportsColor = CalDavProviderFeatures.supportsColor(data.extrasCalDav[2] as String)
                            eventDb.update(data, event, data.extras.getValue("extras.caldav.events.calendarId") as String, supportsColor, null)
                        }
                        else -> {
                            // nothing
                            TREE.debug { "nothing $event" }
                        }
                    }
                }
            }
        }

        // Runs even after a successful parse, so a listing entry whose status is a 404 removes the
        // local event by its href id.
        if (isDeleted(eventResponse)) {
            TREE.debug { "delete $id" }
            eventDb.delete(data, id, id)
        }
    }

    override fun actualSync(data: SyncData) {
        // Only a non-empty token is persisted; null from download leaves the stored state
        // unchanged.
        val token = download(data)

        if (token != null && token.isNotEmpty()) {
            // A token kept from an unfinished first sync is saved without its trailing
            // _firstSyncToken marker, which ends the first-sync phase for this calendar.
            val cleanToken = if (token.contains("_firstSyncToken")) {
                token.removeSuffix("_firstSyncToken")
            } else {
                token
            }

            // The state is loaded twice: once as the base for the new token and once as the
            // current state passed to save next to it.
            val syncState = stateDb.load(data) ?: SyncState()
            val newState = syncState.eventCopy(data.extras.getValue("extras.caldav.events.calendarId") as String, cleanToken)
            val currentState = stateDb.load(data) ?: SyncState()
            stateDb.save(data, newState, currentState)
        }
    }

    /**
     * Fetches a single event when the listing came without its calendar data.
     */
    private fun handleEventFallback(data: SyncData, eventResponse: ListEventResponse, url: String) {
        // Entries whose href yields no id are skipped without a request.
        val id = eventResponse.href.extractIDFromHref()

        if (id.isNullOrEmpty()) {
            return
        }

        val eventUrl = buildFallbackUrl(eventResponse.href, url)

        val response = eventsApi.getEvent(eventUrl).execute()
        val bodyEtag = response.body()
        if (!response.isSuccessful || bodyEtag == null) {
            // A 404 means the resource is gone on the server, so the local event is deleted; other
            // failures are only logged.
            if (response.code() == 404) {
                eventDb.delete(data, id, id)
                return
            }
            TREE.error { "EventDownload fallback failed! code ${response.code()} message ${response.message()}" }
            return
        }
        val vEventString = bodyEtag.string()
        // The etag comes from the listing entry, not from this GET response.
        val etagRaw = eventResponse.propStat?.prop?.eTag
        val etag = etagRaw.toEtag()
        eventToDatabase(data, eventResponse, vEventString, id, etag)
    }

    /**
     * Parses the calendar data that came inline with the listing; an entry whose href yields no id
     * is skipped, including its deletion check.
     */
    private fun handleEvent(data: SyncData, eventResponse: ListEventResponse) {
        val id = eventResponse.href.extractIDFromHref()
        val etagRaw = eventResponse.propStat?.prop?.eTag
        val etag = etagRaw.toEtag()
        val vEventString = eventResponse.propStat?.prop?.calendarData
        if (id != null) {
            eventToDatabase(data, eventResponse, vEventString, id, etag)
        }
    }

    /**
     * Parses the VEvents of the calendar string into events.
     */
    private fun String.vEventsToEvents(id: String, etag: String): List<Event> {
        // Relaxed unfolding is a process-wide ical4j hint, so it is switched on before each parse
        // and stays on afterwards.
        CompatibilityHints.setHintEnabled(CompatibilityHints.KEY_RELAXED_UNFOLDING, true)

        val reader = StringReader(this)
        val calendar = Ical4jConfig.calendarBuilder.build(reader)

        val events = mutableListOf<Event>()

        // Each VEVENT in the resource becomes one Event, so a master and its overridden instances
        // stored together share the same href id.
        for (vEvent in calendar.getComponents<VEvent>(Component.VEVENT)) {
            val dtStart: DtStart? = vEvent.startDate
            val dtStop: DateProperty? = vEvent.endDate

            // All-day events use UTC as their zone; timed events use the zone from
            // extractTimezone.
            val allDay = (dtStart?.value)?.isAllDay() ?: false
            val dtZone = extractTimezone(allDay, dtStart)

            val recurrenceIdProp = vEvent.getProperty<RecurrenceId>(Property.RECURRENCE_ID)
            // The recurrence instant is rendered in the event's zone, date-only for all-day events
            // and with time and zone otherwise; originalAllDay is true when the rendered text
            // contains no T.
            val originalInstanceTime: String? = if (recurrenceIdProp != null) {
                recurrenceIdProp.date.toInstant()
                    .atZone(ZoneId.of(dtZone))
                    .format(if (allDay) Ical4jConfig.dateOnlyFormatter else Ical4jConfig.dateTimeWithZoneRecurrenceFormatter)
            } else {
                null
            }
            // a recurrence id without a time part belongs to an all-day instance
            val originalAllDay = originalInstanceTime?.let { !it.contains("T") }

            // A VEVENT without DTSTART throws a NullPointerException here, which eventToDatabase
            // catches, dropping the whole resource.
            val reminders = getEventReminders(vEvent, dtStart?.value!!, dtZone)
            val attendees = getAttendees(vEvent)
            // EXDATE values of timed events are moved from the event zone to UTC and formatted;
            // all-day events, whose zone is UTC, keep ical4j's own text. All dates of all EXDATE
            // properties end up in one comma-separated string.
            val exdate = vEvent.getProperties<ExDate>(Property.EXDATE).map { it.dates }.map { dates ->
                dates.map {
                    if (dtZone != "UTC") {
                        ZonedDateTime.ofInstant(it.toInstant(), ZoneId.of(dtZone))
                            .withZoneSameInstant(ZoneId.of("UTC"))
                            .format(Ical4jConfig.dateTimeWithZoneRecurrenceFormatter)
                    } else {
                        it.toString()
                    }
                }
            }.flatten().toList().joinToString(",")

            // Only the first CATEGORIES property is read; its value is split on commas and
            // trimmed, and a missing property gives an empty list.
            val categories = vEvent.getProperty<Categories>(Property.CATEGORIES)?.value?.split(",")?.map { it.trim() }.orEmpty()
            // The UID is passed as the second identifier, while the first is the id taken from the
            // href.
            val eventId = (vEvent.getProperty<Property>(Property.UID) as Uid).value

            val event = Event(
                id,
                eventId,
                etag,

                vEvent.summary?.value?.decodeHtmlEntities().orEmpty(),
                vEvent.description?.value?.decodeHtmlEntities(),
                dtStart?.value ?: "",
                dtStop?.value ?: "",

                dtZone,
                allDay,

                vEvent.location?.value,
                ColorMapper.nameToHex(vEvent.getProperty<Property>("COLOR")?.value),

                vEvent.getProperty<Transp>(Property.TRANSP)?.value,
                vEvent.getProperty<Clazz>(Property.CLASS)?.value,
                vEvent.getProperty<Status>(Property.STATUS)?.value,

                reminders,
                attendees,

                vEvent.getProperty<RRule>(Property.RRULE)?.value,
                vEvent.getProperty<Duration>(Property.DURATION)?.value,
                exdate,

                originalInstanceTime,
                if (originalInstanceTime != null) id else null,
                originalAllDay,

                categories
            )
            events.add(event)
        }
        return events
    }

    /**
     * Builds the attendee list from ATTENDEE properties, defaulting name to the address, status to
     * NEEDS-ACTION and role to REQ-PARTICIPANT, then appends the ORGANIZER as an accepted
     * participant. The organizer is added only when at least one attendee exists, so an event with
     * just an organizer gets an empty list.
     */
    private fun getAttendees(vEvent: Component): List<EventAttendee> {
        val attendees = mutableListOf<EventAttendee>()
        val attendeeProps = vEvent.getProperties<Attendee>(Property.ATTENDEE)

        val hasAttendees = attendeeProps.size > 0

        // Process attendees
        for (attendeeProp in attendeeProps) {
            val attendeeEmail = attendeeProp.value.removePrefix("mailto:")
            val attendeeName = attendeeProp.getParameters(Parameter.CN).firstOrNull()?.value
                ?: attendeeEmail
            val attendeeStatus = attendeeProp.getParameters(Parameter.PARTSTAT)
                .firstOrNull()?.value
                ?: "NEEDS-ACTION"
            val attendeeRole = attendeeProp.getParameters(Parameter.ROLE).firstOrNull()?.value
                ?: "REQ-PARTICIPANT"

            attendees.add(
                EventAttendee(
                    attendeeName,
                    attendeeEmail,
                    "Attendee",
                    attendeeStatus,
                    attendeeRole
                )
            )
        }

        // Process organizer
        if (hasAttendees) {
            val organizerProp = vEvent.getProperty<Organizer>(Property.ORGANIZER)
            if (organizerProp != null) {
                val organizerEmail = organizerProp.calAddress.toString().removePrefix("mailto:")
                val organizerName = organizerProp.getParameters(Parameter.CN)
                    .firstOrNull()?.value
                    ?: organizerEmail

                attendees.add(
                    EventAttendee(
                        organizerName,
                        organizerEmail,
                        "Organizer",
                        "ACCEPTED",
                        "REQ-PARTICIPANT"
                    )
                )
            }
        }

        return attendees
    }

    /**
     * All-day events always get UTC. Timed events take the DTSTART zone id after cleanTimeZoneId;
     * when that is missing or equals UTC, the device's default zone id is used instead.
     */
    private fun extractTimezone(allDay: Boolean, dtStart: DtStart?): String {
        var dtZone = "UTC"

        if (!allDay) {
            val zoneId = dtStart?.timeZone?.id?.cleanTimeZoneId()
            dtZone = if (zoneId == null || zoneId == "UTC") {
                TimeZone.getDefault().id
            } else {
                zoneId
            } // DateTime without timezone is actually a LocalDateTime
        }
        return dtZone
    }

    /**
     * Turns each VALARM into a Reminder, using DISPLAY when ACTION is absent and passing the start
     * value and zone to parseReminderMinutes. Alarms carrying a RELATED-TO property are skipped.
     */
    private fun getEventReminders(vEventComponent: VEvent, due: String, timeZone: String): List<Reminder> {
        val reminders = mutableListOf<Reminder>()
        val alarms = vEventComponent.alarms
        for (alarm in alarms) {
            val relatedTo = alarm.getProperty<Property>(Property.RELATED_TO)
            if (relatedTo != null) {
                continue
            }
            val method = alarm.action?.value ?: Action.DISPLAY.value
            val minutes = alarm.parseReminderMinutes(due, timeZone)
            reminders.add(Reminder(method, minutes))
        }
        return reminders
    }

    /**
     * An entry counts as deleted only when its status is exactly this HTTP/1.1 404 line; any other
     * wording or protocol version does not match.
     */
    private fun isDeleted(eventResponse: ListEventResponse?): Boolean =
            eventResponse != null && eventResponse.status == "HTTP/1.1 404 Not Found"
}
