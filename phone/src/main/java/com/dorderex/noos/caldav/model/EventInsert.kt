/*
 * Immutable value with every field needed to insert an event. Unlike EventUpdate, localId may be
 * null, there is no eTag, and it also carries originalInstanceTime and originalAllDay.
 */
package com.dorderex.noos.caldav.model

data class EventInsert(
    val localId: Long?,
    val id: String,
    val uid: String,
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
    val originalInstanceTime: String?,
    val originalAllDay: Boolean?,
    val categories: List<String>?,
    val classAccess: String,
    val transparency: String,
)
