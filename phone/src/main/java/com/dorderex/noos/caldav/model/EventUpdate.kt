/*
 * Immutable value with an edited event's fields. Unlike EventInsert, it requires a localId and an
 * eTag, and it lacks originalInstanceTime and originalAllDay. exdates may be null as a whole or
 * per entry.
 */
package com.dorderex.noos.caldav.model

data class EventUpdate(
    val localId: Long,
    val id: String,
    val uid: String,
    val eTag: String,
    val summary: String,
    val description: String?,
    val dtstart: String,
    val dtend: String?,
    val tzid: String?,
    val color: String?,
    val location: String?,
    val reminders: List<Reminder>?,
    val attendees: List<CaldavResponseAttendee>?,
    val seriesMasterId: String?,
    val rrule: String?,
    val duration: String?,
    val exdates: List<String?>?,
    val type: Type,
    val isCancelled: Boolean,
    val categories: List<String>?,
    val classAccess: String,
    val transparency: String,
)
