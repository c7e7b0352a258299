/*
 * Describes one event attendee by name, email, relationship, status and role, all non-null
 * strings, with equality, hashing and a text form built from all five.
 */
package com.dorderex.noos.caldav.model

class EventAttendee(
    val name: String,
    val email: String,
    val relationship: String,
    val status: String,
    val role: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is EventAttendee)
            return false
        return name == other.name &&
                email == other.email &&
                relationship == other.relationship &&
                status == other.status &&
                role == other.role
    }

    /**
     * Field order matters: swapping the name and email values gives a different hash, because each
     * earlier hash is multiplied by 31 again.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + email.hashCode()
        result = 31 * result + relationship.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + role.hashCode()
        return result
    }

    /**
     * The text form includes the email address, so any log of an attendee shows it.
     */
    override fun toString(): String {
        return "EventAttendee(name=$name, email=$email, relationship=$relationship, status=$status, role=$role)"
    }
}
