/*
 * Holds a locally created calendar event in the JSON shape Moshi writes. localId is @Transient, so
 * it is never serialized and relies on its null default. toUpdate copies the same values into an
 * EventUpdate for the event with the given id.
 */
package com.dorderex.noos.microsoft.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EventInsert(
    @Transient
    val localId: Long? = null,
    val start: DateTimeTimeZone,
    val end: DateTimeTimeZone,
    val isAllDay: Boolean,
    val type: Event.Type,
    val recurrence: PatternedRecurrence?,
    val seriesMasterId: String?,
    val originalStart: String?,
    val isCancelled: Boolean,
    val subject: String,
    val location: Event.Location,
    val body: ItemBody,
    val showAs: Event.ShowAs,
    val sensitivity: Sensitivity,
    val attendees: List<Event.Attendee>,
    val isReminderOn: Boolean,
    val reminderMinutesBeforeStart: Int?,
    val categories: List<String>,
    val isOnlineMeeting: Boolean?,
) {

    /**
     * Builds an update for the event with the given id. localId, type and isCancelled go to the
     * constructor, and the other fields are set through calls.
     */
    fun toUpdate(id: String): EventUpdate {
        // All eighteen keys are set, so the update sends every field, and nulls such as a missing
        // recurrence are written as JSON null. it.type and it.isCancelled read the values just
        // passed to the constructor, which equal this insert's.
        return EventUpdate(id, localId, type, isCancelled).also {
            it.start(start)
            it.end(end)
            it.isAllDay(isAllDay)
            it.type(it.type)
            it.recurrence(recurrence)
            it.seriesMasterId(seriesMasterId)
            it.originalStart(originalStart)
            it.isCancelled(it.isCancelled)
            it.subject(subject)
            it.location(location)
            it.body(body)
            it.showAs(showAs)
            it.sensitivity(sensitivity)
            it.attendees(attendees)
            it.isReminderOn(isReminderOn)
            it.reminderMinutesBeforeStart(reminderMinutesBeforeStart)
            it.categories(categories)
            it.isOnlineMeeting(isOnlineMeeting)
        }
    }
}
