/*
 * Holds one calendar event's twenty-three fields, with equals, hashCode and toString written out
 * by hand. As a plain class rather than a data class it has no copy or component functions, so a
 * changed event must be built through the constructor. equals, hashCode and toString each walk
 * every field in constructor order. A new constructor field must be added to all three, or equals
 * and hashCode could disagree.
 */
package com.dorderex.noos.caldav.model

/**
 * Value object: equals and hashCode cover all fields, so a change to any of them, etag included,
 * makes two events unequal.
 */
class Event(
    val id: String,
    val uid: String,
    val etag: String?,
    val summary: String?,
    val description: String?,
    val dtstart: String,
    val dtend: String,
    val timeZone: String,
    val allDay: Boolean,
    val location: String?,
    val color: String?,
    val availability: String?,
    val visibility: String?,
    val status: String?,
    val reminders: List<Reminder>?,
    val attendees: List<EventAttendee>,
    val rrule: String?,
    val duration: String?,
    val exDate: String?,
    val recurrenceId: String?,
    val seriesMasterId: String?,
    val originalAllDay: Boolean?,
    val categories: List<String>
) {
    /**
     * Compares with ==, which calls equals on non-null values and treats two nulls as equal but
     * null against a value as unequal. For example, an event whose etag is null differs from one
     * whose etag is "1".
     */
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        // Event cannot be subclassed, so this check lets only Events through. A null other also
        // fails it and yields false.
        if (other !is Event)
            return false
        // The list fields use List equality, element by element in order, so the same attendees or
        // categories in another order make events unequal.
        return id == other.id &&
                uid == other.uid &&
                etag == other.etag &&
                summary == other.summary &&
                description == other.description &&
                dtstart == other.dtstart &&
                dtend == other.dtend &&
                timeZone == other.timeZone &&
                allDay == other.allDay &&
                location == other.location &&
                color == other.color &&
                availability == other.availability &&
                visibility == other.visibility &&
                status == other.status &&
                reminders == other.reminders &&
                attendees == other.attendees &&
                rrule == other.rrule &&
                duration == other.duration &&
                exDate == other.exDate &&
                recurrenceId == other.recurrenceId &&
                seriesMasterId == other.seriesMasterId &&
                originalAllDay == other.originalAllDay &&
                categories == other.categories
    }

    /**
     * Folds each field into an Int as result = 31 * result + fieldHash, over the same fields as
     * equals, so equal events always hash alike; a null field adds 0. For example, id "a" (hash
     * 97) and uid "b" (hash 98) give 31 * 97 + 98 = 3105 before etag is folded in. Overflow wraps
     * silently, which only changes the hash value.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + uid.hashCode()
        result = 31 * result + (etag?.hashCode() ?: 0)
        result = 31 * result + (summary?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + dtstart.hashCode()
        result = 31 * result + dtend.hashCode()
        result = 31 * result + timeZone.hashCode()
        // allDay adds 1 or 0, unlike Boolean.hashCode's 1231 or 1237 used for originalAllDay.
        // Either choice agrees with equals.
        result = 31 * result + (if (allDay) 1 else 0)
        result = 31 * result + (location?.hashCode() ?: 0)
        result = 31 * result + (color?.hashCode() ?: 0)
        result = 31 * result + (availability?.hashCode() ?: 0)
        result = 31 * result + (visibility?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        // A null reminders list hashes to 0 and an empty list to 1, and equals also treats null
        // and empty as different.
        result = 31 * result + (reminders?.hashCode() ?: 0)
        result = 31 * result + attendees.hashCode()
        result = 31 * result + (rrule?.hashCode() ?: 0)
        result = 31 * result + (duration?.hashCode() ?: 0)
        result = 31 * result + (exDate?.hashCode() ?: 0)
        result = 31 * result + (recurrenceId?.hashCode() ?: 0)
        result = 31 * result + (seriesMasterId?.hashCode() ?: 0)
        // A null originalAllDay adds 0, which keeps it apart from false's 1237, just as equals
        // tells null from false.
        result = 31 * result + (originalAllDay?.hashCode() ?: 0)
        result = 31 * result + categories.hashCode()
        return result
    }

    override fun toString(): String {
        // Prints every field, description and attendee list included. String templates print a
        // null as the word null, so an absent etag and an etag holding the text "null" look the
        // same.
        return "Event(id=$id, uid=$uid, etag=$etag, summary=$summary, description=$description, dtstart=$dtstart, dtend=$dtend, timeZone=$timeZone, allDay=$allDay, location=$location, color=$color, availability=$availability, visibility=$visibility, status=$status, reminders=$reminders, attendees=$attendees, rrule=$rrule, duration=$duration, exDate=$exDate, recurrenceId=$recurrenceId, seriesMasterId=$seriesMasterId, originalAllDay=$originalAllDay, categories=$categories)"
    }
}
