/*
 * Carries a calendar's id, name, color and cTag for an update, with equality, hashing and a text
 * form that all use these four strings.
 */
package com.dorderex.noos.caldav.model

class CalendarUpdate(
    val id: String,
    val name: String,
    val color: String,
    val cTag: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is CalendarUpdate)
            return false
        return id == other.id &&
                name == other.name &&
                color == other.color &&
                cTag == other.cTag
    }

    /**
     * Starts from the id's hash and applies result = 31 * result + next for name, color and cTag,
     * so equal updates always hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + color.hashCode()
        result = 31 * result + cTag.hashCode()
        return result
    }

    override fun toString(): String {
        return "CalendarUpdate(id=$id, name=$name, color=$color, cTag=$cTag)"
    }
}
