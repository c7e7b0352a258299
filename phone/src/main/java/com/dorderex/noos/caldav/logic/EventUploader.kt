/*
 * Pushes local calendar changes for one calendar to a CalDAV server. Event rows read from EventDb
 * are turned into iCalendar text with ical4j and sent through EventsApi create, update and delete
 * calls. After each accepted write, the ETag (from the response headers or a follow-up get) is
 * stored back with the event's ids, so that later updates and deletes can send it quoted as a
 * precondition. A recurring series lives in one resource named after the master's id: exceptions
 * never get their own resource, and any change to them rebuilds the master plus every edited
 * exception, with cancelled occurrences folded into EXDATE. Provider differences are chosen
 * through CalDavProviderFeatures checks and by comparing the provider string at index 2 of
 * extrasCalDav.
 */
package com.dorderex.noos.caldav.logic

import android.util.Log
import com.dorderex.noos.auth.CalDavProviderFeatures
import com.dorderex.noos.caldav.api.EventsApi
import com.dorderex.noos.caldav.db.EventDb
import com.dorderex.noos.caldav.logic.Ical4jConfig.ReusableStringWriter
import com.dorderex.noos.caldav.logic.Ical4jConfig.TimeZoneCache
import com.dorderex.noos.caldav.model.EventAttendee
import com.dorderex.noos.caldav.model.EventInsert
import com.dorderex.noos.caldav.model.EventUpdate
import com.dorderex.noos.caldav.model.Reminder
import com.dorderex.noos.caldav.model.Type
import com.dorderex.noos.ops.AbstractSyncOperation
import com.dorderex.noos.ops.SyncData
import java.io.StringWriter
import java.net.URI
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import net.fortuna.ical4j.model.Calendar
import net.fortuna.ical4j.model.ComponentList
import net.fortuna.ical4j.model.Date
import net.fortuna.ical4j.model.DateList
import net.fortuna.ical4j.model.DateTime
import net.fortuna.ical4j.model.ParameterList
import net.fortuna.ical4j.model.Property
import net.fortuna.ical4j.model.PropertyList
import net.fortuna.ical4j.model.component.VAlarm
import net.fortuna.ical4j.model.component.VEvent
import net.fortuna.ical4j.model.parameter.Cn
import net.fortuna.ical4j.model.parameter.CuType
import net.fortuna.ical4j.model.parameter.PartStat
import net.fortuna.ical4j.model.parameter.Role
import net.fortuna.ical4j.model.parameter.TzId
import net.fortuna.ical4j.model.parameter.Value
import net.fortuna.ical4j.model.parameter.Value.DATE
import net.fortuna.ical4j.model.parameter.Value.DATE_TIME
import net.fortuna.ical4j.model.property.Action
import net.fortuna.ical4j.model.property.Attendee
import net.fortuna.ical4j.model.property.Categories
import net.fortuna.ical4j.model.property.Clazz
import net.fortuna.ical4j.model.property.Color
import net.fortuna.ical4j.model.property.Created
import net.fortuna.ical4j.model.property.Description
import net.fortuna.ical4j.model.property.DtEnd
import net.fortuna.ical4j.model.property.DtStamp
import net.fortuna.ical4j.model.property.DtStart
import net.fortuna.ical4j.model.property.Duration as DurationProperty
import net.fortuna.ical4j.model.property.ExDate
import net.fortuna.ical4j.model.property.LastModified
import net.fortuna.ical4j.model.property.Location as IcalLocation
import net.fortuna.ical4j.model.property.Organizer
import net.fortuna.ical4j.model.property.ProdId
import net.fortuna.ical4j.model.property.RRule
import net.fortuna.ical4j.model.property.RecurrenceId
import net.fortuna.ical4j.model.property.Sequence
import net.fortuna.ical4j.model.property.Status
import net.fortuna.ical4j.model.property.Summary
import net.fortuna.ical4j.model.property.Transp
import net.fortuna.ical4j.model.property.Uid
import net.fortuna.ical4j.model.property.Version
import net.fortuna.ical4j.model.property.XProperty
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Holds no state besides the injected database and API; every method gets the calendar id and
 * provider string from the SyncData it is passed.
 */
@Suppress("TooManyFunctions")
class EventUploader(
    private val eventDb: EventDb,
    private val eventsApi: EventsApi,
) : AbstractSyncOperation() {
    /**
     * Runs creates first, then updates, then deletes, and each event is handled on its own. The
     * extras must hold the calendar id as a String, or getValue or the cast throws. A failed call
     * only logs, except when an update's follow-up get returns 404, so one bad event does not stop
     * the rest.
     */
    override fun actualSync(data: SyncData) {
        val calendarId = data.extras.getValue("extras.caldav.events.calendarId") as String

        val newEvents = eventDb.getNewEvents(data, calendarId)
        log(Log.INFO) { "${newEvents.size} new events" }
        newEvents.forEach { createEvent(data, it) }

        val dirtyEvents = eventDb.getDirtyEvents(data, calendarId)
        log(Log.INFO) { "${dirtyEvents.size} dirty events" }
        dirtyEvents.forEach { updateEvent(data, it) }

        val deletedEvents = eventDb.getDeletedEvents(data, calendarId)
        log(Log.INFO) { "${deletedEvents.size} deleted events" }
        // Each deleted entry is destructured into its id and the ETag that was last stored for it.
        deletedEvents.forEach { (id, eTag) -> deleteEvent(data, id, eTag) }
    }

    // create events

    private fun createEvent(data: SyncData, insert: EventInsert) {
        // Exception rows are never uploaded alone; the master's whole resource is rebuilt instead.
        // An exception row with a null seriesMasterId throws here and aborts the sync.
        if (insert.type == Type.exception) {
            val seriesMasterId = insert.seriesMasterId!!
            return createException(data, seriesMasterId, insert.isCancelled)
        }

        d { "insert $insert" }

        val requestBody = buildCreateEventRequestBody(data, insert)

        val calendarId = data.extras.getValue("extras.caldav.events.calendarId") as String
        // The resource URL is calendarUrl(...) followed by the event id and ".ics", e.g. id "abc"
        // gives ".../abc.ics".
        val url = "${calendarUrl(data, calendarId)}${insert.id}.ics"

        val callResponse = eventsApi.create(url = url, body = requestBody).execute()

        val body = callResponse.body()
        if (callResponse.isSuccessful) {
            // Without an ETag the row's ids and ETag are left unchanged and only an error is
            // logged.
            val etag = getEtag(callResponse, url)
            if (etag != null) {
                val calendarId = data.extras.getValue("extras.caldav.events.calendarId") as String
                eventDb.updateEtagAndIds(
                    data = data,
                    etag = etag,
                    calendarId = calendarId,
                    id = insert.id,
                    uid = insert.uid,
                    localId = insert.localId,
                )
            } else {
                log(Log.ERROR) { "insert event etag not found!" }
            }
        } else {
            d { "insert event failed! code: ${callResponse.code()} message: ${callResponse.message()}" }
        }
    }

    /**
     * Rebuilds a series resource at the master's URL from the master row and all of its exception
     * rows, whichever exception triggered the call. The cancelled path sends an update with the
     * master's ETag as the precondition. The edited path sends a create with no precondition. Both
     * paths use the same body.
     */
    private fun createException(
        data: SyncData,
        seriesMasterId: String,
        isCancelled: Boolean,
    ) {
        var calendarId = data.extras.getValue("extras.caldav.events.calendarId") as String
        // getMaster must return a row here, since its id, ETag, uid and localId are used without
        // null checks below.
        val updateMaster = eventDb.getMaster(data, calendarId, seriesMasterId)

        calendarId = data.extras.getValue("extras.caldav.events.calendarId") as String
        // Every exception of the master is loaded, cancelled or not, because the body builder
        // needs cancelled ones for EXDATE and edited ones as their own VEVENTs.
        val insertExceptions = eventDb.getExceptions(data, seriesMasterId, calendarId)
        d { "insert recurrence exceptions $insertExceptions for master $updateMaster" }

        val requestBody = buildCreateExceptionEventRequestBody(data, insertExceptions, updateMaster)

        calendarId = data.extras.getValue("extras.caldav.events.calendarId") as String
        val url = "${calendarUrl(data, calendarId)}${updateMaster.id}.ics"

        // The isCancelled flag of the triggering row picks the call, even though the body already
        // holds every exception of the series.
        if (isCancelled) {
            val updateCallResponse =
                eventsApi.update(url = url, ifMatch = "\"${updateMaster.eTag}\"", bodyEvents = requestBody)
                    .execute()
            // The response is treated as failed only when it is outside the 2xx range, because a
            // 204 response is also successful.
            if (updateCallResponse.code() != 204 && !updateCallResponse.isSuccessful) {
                log(Log.ERROR) { "insert cancelled exception failed! code: ${updateCallResponse.code()} message: ${updateCallResponse.message()}" }
            } else {
                d { "insert cancelled exception for master ${updateMaster.summary}!" }
                calendarId = data.extras.getValue("extras.caldav.events.calendarId") as String
                // Local cancelled exception rows are removed only once the server accepted the
                // update.
                eventDb.deleteCancelledExceptions(data, seriesMasterId, calendarId)
                // The EXDATE changed the master's resource, so the master gets its new ETag.
                getEtag(updateCallResponse, url)?.let { etag ->
                    eventDb.updateEtagAndIds(
                        data = data,
                        etag = etag,
                        calendarId = calendarId,
                        id = updateMaster.id,
                        uid = updateMaster.uid,
                        localId = updateMaster.localId,
                    )
                }
            }
        } else {
            // edited recurrence exceptions
            val createCallResponse = eventsApi.create(url = url, body = requestBody).execute()
            // Same failure rule as the cancelled path: only responses outside the 2xx range are
            // logged as errors.
            if (createCallResponse.code() != 204 && !createCallResponse.isSuccessful) {
                log(Log.ERROR) { "create edited exception failed! code: ${createCallResponse.code()} message: ${createCallResponse.message()}" }
            } else {
                // All exceptions live in the master's single resource, so the master and every
                // exception row get the same ETag. Each exception row's id is set to its uid.
                val etag = getEtag(createCallResponse, url)
                if (etag != null) {
                    insertExceptions.forEach {
                        // calendarId is read again on each pass, and the last value read is also
                        // used for the master update below.
                        calendarId = data.extras.getValue("extras.caldav.events.calendarId") as String
                        eventDb.updateEtagAndIds(
                            data = data,
                            etag = etag,
                            calendarId = calendarId,
                            id = it.uid,
                            uid = it.uid,
                            localId = it.localId,
                        )
                    }
                    // The master is updated after its exceptions and gets the same ETag, since the
                    // server holds them as one resource.
                    eventDb.updateEtagAndIds(
                        data = data,
                        etag = etag,
                        calendarId = calendarId,
                        id = updateMaster.id,
                        uid = updateMaster.uid,
                        localId = updateMaster.localId,
                    )
                } else {
                    log(Log.ERROR) { "create edited exception Etag not found!" }
                }
            }
        }
    }

    // delete events

    private fun deleteEvent(
        data: SyncData,
        id: String,
        eTag: String,
    ) {
        val calendarId = data.extras.getValue("extras.caldav.events.calendarId") as String
        val url = "${calendarUrl(data, calendarId)}$id.ics"

        // The "web" provider uses its own delete call. Both calls get the stored ETag wrapped in
        // double quotes, e.g. abc becomes "abc".
        val callResponse =
            if (data.extrasCalDav[2] as String == "web") {
                eventsApi.deleteWebDe(url, "\"$eTag\"").execute()
            } else {
                eventsApi.delete(url, "\"$eTag\"").execute()
            }
        // A 412 (precondition failed) response is handled like success, so the local row is
        // removed even though the server did not confirm the delete.
        if ((callResponse.isSuccessful || callResponse.code() == 412)) {
            d { "deleted $id" }
            // The id is passed for both identifier arguments of delete.
            eventDb.delete(data, id, id)
        } else {
            d { "delete event failed! code: ${callResponse.code()} message: ${callResponse.message()}" }
        }
    }

    // update events

    private fun updateEvent(data: SyncData, update: EventUpdate) {
        // Updated exceptions rebuild the series through their master, exactly as new exceptions
        // do.
        if (update.type == Type.exception) {
            return createException(data, update.seriesMasterId!!, update.isCancelled)
        }

        // Any event with a non-empty rrule is treated as a series master. It is rebuilt under its
        // own id through the non-cancelled path, which sends a create, not an If-Match update.
        if (!update.rrule.isNullOrEmpty()) {
            return createException(data, update.id, false)
        }

        val bodyEvents = buildUpdateEventRequestBody(data, update)

        val calendarId = data.extras.getValue("extras.caldav.events.calendarId") as String
        val url = "${calendarUrl(data, calendarId)}${update.id}.ics"

        // The stored ETag is sent quoted as the precondition, so the server can reject the write
        // if its copy changed since the last sync.
        val updateCallResponse = eventsApi.update(url = url, ifMatch = "\"${update.eTag}\"", bodyEvents = bodyEvents).execute()
        if (updateCallResponse.isSuccessful) {
            val etag = getEtag(updateCallResponse, url)
            if (etag != null) {
                val calendarId = data.extras.getValue("extras.caldav.events.calendarId") as String
                eventDb.updateEtagAndIds(
                    data = data,
                    etag = etag,
                    calendarId = calendarId,
                    id = update.id,
                    uid = update.uid,
                    localId = update.localId,
                )
            } else {
                log(Log.ERROR) { "update event etag not found!" }
            }
        } else {
            d { "update event failed! code: ${updateCallResponse.code()} message: ${updateCallResponse.message()}" }

            // A get on the same URL decides the follow-up. Only a 404 removes the local row; any
            // other result leaves the database untouched.
            val getCallResponse = eventsApi.get(url).execute()
            if (!getCallResponse.isSuccessful && getCallResponse.code() == 404) {
                // event not found on server, delete it locally
                d { "update event not found. deleting it locally!" }
                eventDb.delete(data, update.id, update.id)
            }
        }
    }

    // Helpers

    private fun addRecurrenceId(
        properties: PropertyList<Property>,
        exception: EventInsert,
        master: EventUpdate,
    ) {
        // Only edited exceptions with a known original start get RECURRENCE-ID. Cancelled ones are
        // skipped because they appear as EXDATE on the master and are left out of the body.
        if (exception.type != Type.exception || exception.originalInstanceTime == null || exception.isCancelled) return

        try {
            // An all-day original instance is written as a DATE value, parsed by ical4j's Date
            // string constructor.
            if (exception.originalAllDay == true) {
                val property = RecurrenceId(Date(exception.originalInstanceTime))
                properties.add(property)
            } else {
                // A null or unknown master tzid throws here; the catch below then leaves the
                // exception without RECURRENCE-ID.
                val masterTzid = ZoneId.of(master.tzid)
                val masterFormatter = Ical4jConfig.dateTimeFormatter.withZone(masterTzid)
                // The original start is read as local wall time in the master's zone, so it is
                // matched against occurrences of the master's rule in that zone.
                val originalZonedTime =
                    ZonedDateTime.parse(exception.originalInstanceTime, masterFormatter)
                val dtZoned = DateTime(java.util.Date.from(originalZonedTime.toInstant()))
                // Set to the master's zone, so the value is written as local time in that zone with
                // the TZID parameter set below instead of a trailing Z.
                dtZoned.timeZone = TimeZoneCache.getTimeZone(masterTzid.id)
                val property = RecurrenceId(dtZoned)
                property.parameters.replace(TzId(masterTzid.id))
                properties.add(property)
            }
        } catch (e: Exception) {
            // Errors are only logged. The exception VEVENT is still written, but without
            // RECURRENCE-ID.
            log(Log.ERROR) { "Error parsing exception start datetime: ${e.message}" }
        }
    }

    private fun addRecurrenceProperties(
        properties: PropertyList<Property>,
        master: EventUpdate,
        exceptions: List<EventInsert>?,
    ) {
        // Only series masters get RRULE and EXDATE; for other types this adds nothing.
        if (master.type != Type.seriesMaster) return

        val rruleProperty = RRule(master.rrule)
        properties.add(rruleProperty)

        // One ExDate holds one DateList of one value type, so the type is chosen once. It comes
        // from the first stored EXDATE, or else from the first exception's dtstart, cancelled or
        // not. A "T" means DATE-TIME, e.g. "20240105T090000", while "20240105" means DATE.
        var valueType: Value? = null
        val firstExdate = master.exdates?.firstOrNull()
        if (firstExdate != null) {
            valueType = if (firstExdate.contains("T")) DATE_TIME else DATE
        }

        if (valueType == null) {
            val firstExceptionStart = exceptions?.firstOrNull()?.dtstart
            if (firstExceptionStart != null) {
                valueType = if (firstExceptionStart.contains("T")) DATE_TIME else DATE
            }
        }

        // With no stored EXDATEs and no exceptions there is nothing to exclude, so no EXDATE is
        // written.
        if (valueType == null) return

        val dateList = DateList(valueType)

        master.exdates?.forEach { exdateStr ->
            try {
                val date =
                    if (valueType == DATE_TIME) {
                        // DATE-TIME entries take the master's zone, so master.tzid must be
                        // non-null whenever the chosen type is DATE-TIME.
                        DateTime(exdateStr).apply { timeZone = TimeZoneCache.getTimeZone(master.tzid!!) }
                    } else {
                        Date(exdateStr)
                    }
                dateList.add(date)
            } catch (e: Exception) {
                log(Log.ERROR) { "Error parsing existing EXDATE string: $exdateStr - ${e.message}" }
            }
        }

        // Only cancelled exceptions add EXDATE entries, using their dtstart rather than
        // originalInstanceTime. Dates already in the list are skipped, so a stored EXDATE that
        // equals a cancelled occurrence appears once.
        exceptions?.forEach { exception ->
            if (exception.isCancelled) {
                try {
                    val date =
                        if (valueType == DATE_TIME) {
                            DateTime(exception.dtstart).apply { timeZone = TimeZoneCache.getTimeZone(master.tzid!!) }
                        } else {
                            Date(exception.dtstart)
                        }
                    if (!dateList.contains(date)) {
                        dateList.add(date)
                    }
                } catch (e: Exception) {
                    log(Log.ERROR) { "Error adding Exdate: ${exception.dtstart} - ${e.message}" }
                }
            }
        }

        // A single EXDATE property is written. The TZID parameter is added only for DATE-TIME
        // values, because DATE values carry no zone.
        if (dateList.isNotEmpty()) {
            val params = ParameterList()
            if (valueType == DATE_TIME) {
                params.add(TzId(TimeZoneCache.getTimeZone(master.tzid!!).id))
            }
            val exDateProperty = ExDate(params, dateList)
            properties.add(exDateProperty)
        }
    }

    /**
     * java.time.Duration.parse accepts only day and time parts, with a "T" before the time part,
     * so week forms and durations missing the "T" are rewritten first. Returns null when the input
     * does not start with "P" or still fails to parse. For example, "P1Y" becomes "PT1Y", fails,
     * and yields null.
     */
    private fun formatAndParseDuration(inputDuration: String): Duration? {
        var correctedDurationString = inputDuration

        // A leading sign is not accepted, e.g. "-PT15M" is rejected here.
        if (!correctedDurationString.startsWith("P")) {
            log(Log.ERROR) { "invalid duration format: $correctedDurationString" }
            return null
        }

        // A duration without "T" and without a day part is treated as time-based. For example,
        // "P90M" becomes "PT90M" (90 minutes) and "P1H30M" becomes "PT1H30M". Weeks become days.
        // Otherwise "T" is inserted before the first H, M or S.
        if (!correctedDurationString.contains("T")) {
            // Only a pure week count is converted, e.g. "P2W" gives weeks 2 and becomes "P14D";
            // "P1W2D" gives null and falls through.
            val weeks = correctedDurationString.removePrefix("P").removeSuffix("W").toLongOrNull()
            if (correctedDurationString.endsWith("W") && weeks != null) {
                correctedDurationString = "P${weeks * 7}D"
            } else if (correctedDurationString.length > 1 && correctedDurationString[1].isDigit() &&
                !correctedDurationString.contains("D")
            ) {
                correctedDurationString = "PT" + correctedDurationString.substring(1)
            } else {
                // Reached when a day part is present, e.g. "P1D2H" becomes "P1DT2H". "P1D" has no
                // H, M or S, so it stays as it is.
                val firstTimeUnitIndex = correctedDurationString.indexOfFirst { it == 'H' || it == 'M' || it == 'S' }
                if (firstTimeUnitIndex > 0) {
                    correctedDurationString =
                        correctedDurationString.substring(0, firstTimeUnitIndex) +
                        "T" +
                        correctedDurationString.substring(firstTimeUnitIndex)
                }
            }
        }

        return try {
            Duration.parse(correctedDurationString)
        } catch (e: Exception) {
            log(Log.ERROR) { "error parsing duration! message: ${e.message}, input is: $correctedDurationString" }
            null
        }
    }

    /**
     * Writes DTSTART and an end for an event. A null tzid or "UTC" is handled as an all-day event
     * with DATE values; any other tzid gives zoned DATE-TIME values. For recurrences in the zoned
     * branch, the end comes from duration and dtend is ignored; otherwise it comes from dtend.
     */
    private fun addDateTimeProperties(
        data: SyncData,
        tzid: String?,
        dtstart: String,
        dtend: String?,
        duration: String?,
        isRecurrence: Boolean,
        properties: PropertyList<Property>,
    ) {
        if (tzid != null && tzid != "UTC") {
            val timeZone = TimeZoneCache.getTimeZone(tzid)
            // dtstart and dtend are read as local wall time in the event's zone with the shared
            // formatter, then turned into instants for ical4j.
            val zonedDtStart = ZonedDateTime.parse(dtstart, Ical4jConfig.dateTimeFormatter.withZone(ZoneId.of(timeZone.id)))
            var zonedDtEnd: ZonedDateTime? = null

            if (dtend != null) {
                zonedDtEnd = ZonedDateTime.parse(dtend, Ical4jConfig.dateTimeFormatter.withZone(ZoneId.of(timeZone.id)))
            }

            val dtStart = DateTime(java.util.Date.from(zonedDtStart.toInstant()))
            dtStart.timeZone = timeZone
            properties.add(DtStart(dtStart))

            if (isRecurrence) {
                // When the provider check passes, DTEND is computed as start plus the cleaned
                // duration, and nothing is written if that yields null. Otherwise a DURATION
                // property is written. In both cases duration must be non-null.
                if (CalDavProviderFeatures.useDtendForRecurrenceEvent(data.extrasCalDav[2] as String)) {
                    val newDuration = cleanDuration(duration!!)
                    val dtEndZoned = durationDtstartToDtend(dtstart, newDuration, ZoneId.of(timeZone.id))
                    if (dtEndZoned != null) {
                        val dtEnd = DateTime(java.util.Date.from(dtEndZoned.toInstant()))
                        dtEnd.timeZone = timeZone
                        properties.add(DtEnd(dtEnd))
                    }
                } else {
                    val durationObj = formatAndParseDuration(duration!!)
                    properties.add(DurationProperty(durationObj))
                }
            } else if (zonedDtEnd != null) {
                val dtEnd = DateTime(java.util.Date.from(zonedDtEnd.toInstant()))
                dtEnd.timeZone = timeZone
                properties.add(DtEnd(dtEnd))
            }
        } else {
            // All-day dates are rewritten in BASIC_ISO_DATE form, e.g. "20240305", which ical4j's
            // Date constructor parses as a DATE value.
            val localDtStart = LocalDate.parse(dtstart, Ical4jConfig.dateOnlyFormatter)
            val dtStartAllDay = Date(localDtStart.format(DateTimeFormatter.BASIC_ISO_DATE))
            properties.add(DtStart(dtStartAllDay))

            var localDtEnd: LocalDate? = null

            if (dtend != null) {
                localDtEnd = LocalDate.parse(dtend, Ical4jConfig.dateOnlyFormatter)
            }

            if (localDtEnd != null) {
                val dtEndAllDay = Date(localDtEnd.format(DateTimeFormatter.BASIC_ISO_DATE))
                properties.add(DtEnd(dtEndAllDay))
            } else if (isRecurrence && (data.extrasCalDav[2] as String == "icloud")) {
                val oneDayAfter = localDtStart.plusDays(1)
                val dtEndAllDay = Date(oneDayAfter.format(DateTimeFormatter.BASIC_ISO_DATE))
                properties.add(DtEnd(dtEndAllDay))
            }
        }
    }

    /**
     * Builds the body for a new event. CREATED, LAST-MODIFIED and DTSTAMP share one timestamp and
     * SEQUENCE starts at 0. Empty location, categories and description are left out. Recurring
     * events get RRULE but no EXDATE.
     */
    private fun buildCreateICalendarString(
        data: SyncData,
        event: EventInsert,
    ): String {
        val rrule = event.rrule
        val isRecurring = !rrule.isNullOrEmpty()
        val now = DateTime()

        val properties = PropertyList<Property>()
        properties.add(Uid(event.uid))
        properties.add(DtStamp(now))
        properties.add(Created(now))
        properties.add(LastModified(now))
        properties.add(Sequence(0))
        properties.add(Summary(event.summary))

        event.color?.let { properties.add(Color(ParameterList(), it)) }
        event.location
            ?.takeIf { it.isNotEmpty() }
            ?.let { properties.add(IcalLocation(it)) }
        if (isRecurring) properties.add(RRule(event.rrule))

        // All categories are joined with commas into a single CATEGORIES value, e.g.
        // ["Work","Home"] becomes "Work,Home".
        event.categories
            ?.takeIf { it.isNotEmpty() }
            ?.let { properties.add(Categories(it.joinToString(","))) }

        event.description
            ?.takeIf { it.isNotEmpty() }
            ?.let { properties.add(Description(it)) }
        properties.add(Clazz(event.classAccess))
        properties.add(Transp(event.transparency))
        addAttendeeProperties(properties, event.attendees)
        addDateTimeProperties(data, event.tzid, event.dtstart, event.dtend, event.duration, isRecurring, properties)

        val alarms = getAlarms(data, event.summary, event.reminders)
        val vEvent = VEvent(properties, alarms)

        val calendar = Calendar()
        calendar.properties.add(ProdId("-//Example Vendor//Example Planner//EN"))
        calendar.properties.add(Version.VERSION_2_0)
        calendar.components.add(vEvent)

        // VTIMEZONE is added only for recurring events that pass the provider check, and then
        // event.tzid must be non-null.
        if (isRecurring && CalDavProviderFeatures.addVTimezoneToRecurrenceEvent(data.extrasCalDav[2] as String)) {
            calendar.components.add(TimeZoneCache.getTimeZone(event.tzid!!).vTimeZone)
        }

        val writer = ReusableStringWriter.getWriter()
        Ical4jConfig.calendarOutPutter.output(calendar, writer)
        return writer.toString()
    }

    /**
     * Builds the body for a changed event. Unlike the create body it has no CREATED, LAST-MODIFIED
     * or SEQUENCE, and it writes location even when empty. EXDATE comes only from the master's
     * stored exdates, because no exceptions are passed.
     */
    private fun buildUpdateICalendarString(
        data: SyncData,
        event: EventUpdate,
    ): String {
        val isSeriesMaster = event.type == Type.seriesMaster

        val properties = PropertyList<Property>()
        properties.add(Uid(event.uid))
        properties.add(DtStamp(DateTime()))
        properties.add(Summary(event.summary))

        event.color?.let { properties.add(Color(ParameterList(), it)) }
        event.location?.let { properties.add(IcalLocation(it)) }

        event.categories
            ?.takeIf { it.isNotEmpty() }
            ?.let { properties.add(Categories(it.joinToString(","))) }
        event.description
            ?.takeIf { it.isNotEmpty() }
            ?.let { properties.add(Description(it)) }
        properties.add(Clazz(event.classAccess))
        properties.add(Transp(event.transparency))
        addAttendeeProperties(properties, event.attendees)
        addDateTimeProperties(data, event.tzid, event.dtstart, event.dtend, event.duration, isSeriesMaster, properties)
        addRecurrenceProperties(properties, event, null)

        val alarms = getAlarms(data, event.summary, event.reminders)
        val vEvent = VEvent(properties, alarms)

        val calendar = Calendar()
        calendar.properties.add(ProdId("-//Example Vendor//Example Planner//EN"))
        calendar.properties.add(Version.VERSION_2_0)
        calendar.components.add(vEvent)

        // Every provider except "icloud" gets the VTIMEZONE for a series master, which needs a
        // non-null tzid.
        if (isSeriesMaster && (data.extrasCalDav[2] as String != "icloud")) {
            calendar.components.add(TimeZoneCache.getTimeZone(event.tzid!!).vTimeZone)
        }

        val writer = StringWriter()
        Ical4jConfig.calendarOutPutter.output(calendar, writer)
        return writer.toString()
    }

    /**
     * Builds one VALARM per reminder, keeping only the first maxReminder(...) reminders for the
     * provider; a null list gives no alarms. The trigger is relative to the event start: 15
     * minutes before gives a duration of -15 minutes.
     */
    private fun getAlarms(
        data: SyncData,
        title: String,
        reminders: List<Reminder>?,
    ): ComponentList<VAlarm> {
        val alarms = ComponentList<VAlarm>()

        val reminderList = reminders?.take(CalDavProviderFeatures.maxReminder(data.extrasCalDav[2] as String))

        reminderList?.forEach { reminder ->
            val triggerDuration = Duration.ofMinutes(-reminder.minutesBeforeStart.toLong())
            val alarm = VAlarm(triggerDuration)

            // Only the exact action "DISPLAY" maps to DISPLAY; any other value becomes EMAIL.
            val displayAction = if (reminder.action == "DISPLAY") Action.DISPLAY else Action.EMAIL
            alarm.properties.add(displayAction)
            alarm.properties.add(Summary(title))
            alarm.properties.add(Description("Reminder: " + reminder.minutesBeforeStart + " minutes before event."))

            // When the provider needs alarm UIDs, a new random UID is made on every build. The
            // same reminder therefore gets a different UID on each upload, set both as UID and
            // X-WR-ALARMUID.
            if (CalDavProviderFeatures.reminderRequiresUid(data.extrasCalDav[2] as String)) {
                val dynamicUid = UUID.randomUUID().toString()
                alarm.properties.add(Uid(dynamicUid))
                alarm.properties.add(XProperty("X-WR-ALARMUID", dynamicUid))
            }

            alarms.add(alarm)
        }

        return alarms
    }

    /**
     * Takes the ETag from the write response's headers when present. Otherwise it sends one more
     * get request to the same URL and reads the header there, which may still be missing and give
     * null.
     */
    private fun getEtag(
        callResponse: Response<ResponseBody>,
        url: String,
    ): String? {
        extractEtagFromHeaders(callResponse.headers())?.let { tag -> return toEtag(tag) }

        // no etag header in the response, fetch it with a get call
        val response = eventsApi.get(url).execute()
        return toEtag(extractEtagFromHeaders(response.headers()))
    }

    /**
     * The three body builders differ only in which iCalendar string they wrap, all with the same
     * calendar media type.
     */
    private fun buildCreateEventRequestBody(
        data: SyncData,
        event: EventInsert,
    ): RequestBody {
        val icalString = buildCreateICalendarString(data, event)
        return RequestBody.create(JacksonXmlConfig.txtCalCharsetMediaType, icalString)
    }

    private fun buildCreateExceptionEventRequestBody(
        data: SyncData,
        exceptionsInsert: List<EventInsert>,
        master: EventUpdate,
    ): RequestBody {
        val icalString = buildCreateExceptionICalendarString(data, exceptionsInsert, master)
        return RequestBody.create(JacksonXmlConfig.txtCalCharsetMediaType, icalString)
    }

    private fun buildUpdateEventRequestBody(
        data: SyncData,
        update: EventUpdate,
    ): RequestBody {
        val icalString = buildUpdateICalendarString(data, update)
        return RequestBody.create(JacksonXmlConfig.txtCalCharsetMediaType, icalString)
    }

    /**
     * Builds one calendar holding the master VEVENT followed by one VEVENT per edited exception.
     * All of them carry the master's UID and are told apart by RECURRENCE-ID. The master's end
     * always comes from its duration (isRecurrence true), while each exception uses its own dtend.
     * Exceptions get no CLASS, TRANSP or RRULE.
     */
    private fun buildCreateExceptionICalendarString(
        data: SyncData,
        exceptions: List<EventInsert>,
        master: EventUpdate,
    ): String {
        val now = DateTime()
        val properties = PropertyList<Property>()
        properties.add(Uid(master.uid))
        properties.add(DtStamp(now))
        properties.add(Created(now))
        properties.add(LastModified(now))

        properties.add(Summary(master.summary))
        master.color?.let { properties.add(Color(ParameterList(), it)) }
        master.location
            ?.takeIf { it.isNotEmpty() }
            ?.let { properties.add(IcalLocation(it)) }
        master.description
            ?.takeIf { it.isNotEmpty() }
            ?.let { properties.add(Description(it)) }
        properties.add(Clazz(master.classAccess))
        properties.add(Transp(master.transparency))

        // EXDATE is built from the master's stored exdates plus every cancelled exception in the
        // list.
        addRecurrenceProperties(properties, master, exceptions)
        addAttendeeProperties(properties, master.attendees)

        addDateTimeProperties(data, master.tzid, master.dtstart, master.dtend, master.duration, true, properties)

        val alarms = getAlarms(data, master.summary, master.reminders)
        val rootEvent = VEvent(properties, alarms)

        val calendar = Calendar()
        calendar.properties.add(ProdId("-//Example Vendor//Example Planner//EN"))
        calendar.properties.add(Version.VERSION_2_0)
        calendar.components.add(rootEvent)

        // Cancelled exceptions are left out as components; their only trace is the EXDATE entry on
        // the master.
        for (insert in exceptions) {
            if (insert.isCancelled) continue

            val props = PropertyList<Property>()
            props.add(Uid(master.uid))
            props.add(DtStamp(now))
            props.add(Created(now))
            props.add(LastModified(now))

            props.add(Summary(insert.summary))
            insert.color?.let { props.add(Color(ParameterList(), it)) }
            insert.location
                ?.takeIf { it.isNotEmpty() }
                ?.let { props.add(IcalLocation(it)) }
            insert.description
                ?.takeIf { it.isNotEmpty() }
                ?.let { props.add(Description(it)) }
            addAttendeeProperties(props, insert.attendees)

            addDateTimeProperties(data, insert.tzid, insert.dtstart, insert.dtend, insert.duration, false, props)
            addRecurrenceId(props, insert, master)

            val exceptionAlarms = getAlarms(data, insert.summary, insert.reminders)
            val exceptionEvent = VEvent(props, exceptionAlarms)
            calendar.components.add(exceptionEvent)
        }

        val writer = ReusableStringWriter.getWriter()
        Ical4jConfig.calendarOutPutter.output(calendar, writer)
        return writer.toString()
    }

    /**
     * Only entries whose relationship is exactly "Attendee" are written, each as a mailto: URI
     * with CN, CUTYPE, PARTSTAT and ROLE. Status and role strings are passed to ical4j as stored.
     */
    private fun getAttendees(attendees: List<EventAttendee>): PropertyList<Property> {
        val list = PropertyList<Property>()

        for (attendee in attendees.filter { it.relationship == "Attendee" }) {
            val property = Attendee(URI("mailto:" + attendee.email))
            property.parameters.add(Cn(attendee.name))
            property.parameters.add(CuType("INDIVIDUAL"))
            property.parameters.add(PartStat(attendee.status))
            property.parameters.add(Role(attendee.role))
            list.add(property)
        }
        return list
    }

    /**
     * Uses the first entry whose relationship is exactly "Organizer", with its email as the CN;
     * returns null when there is none.
     */
    private fun getOrganizer(attendees: List<EventAttendee>): Property? {
        val attendee = attendees.find { it.relationship == "Organizer" }
        if (attendee != null) {
            val organizer = Organizer(URI("mailto:" + attendee.email))
            organizer.parameters.add(Cn(attendee.email))
            return organizer
        }
        return null
    }

    private fun addAttendeeProperties(
        properties: PropertyList<Property>,
        attendees: List<EventAttendee>?,
    ) {
        // A non-empty attendee list adds STATUS:CONFIRMED, then the organizer, then the attendees.
        // A null or empty list adds none of these, not even STATUS.
        if (!attendees.isNullOrEmpty()) {
            properties.add(Status("CONFIRMED"))
            getOrganizer(attendees)?.let { properties.add(it) }
            properties.addAll(getAttendees(attendees))
        }
    }

    // logs through the shared CalDAV tree; the message is only built when the priority is loggable
    private inline fun log(priority: Int, message: () -> String) {
        val tree = TREE
        if (tree.isLoggable(priority, null)) {
            tree.rawLog(priority, null, null, message())
        }
    }

    /**
     * Failures of single create, update and delete calls are logged through this, so they are only
     * visible when DEBUG is loggable.
     */
    private inline fun d(message: () -> String) = log(Log.DEBUG, message)
}
