/*
 * Carries the values for inserting a calendar (an optional local id, a name, a color and a sync
 * token), with equality, hashing and a text form over all four.
 */
package com.dorderex.noos.caldav.model

/**
 * syncToken is private, so other code can't read it directly, yet equals, hashCode and toString
 * all use it.
 */
class CalendarInsert(
    val localId: Long?,
    val name: String,
    val color: String,
    private val syncToken: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is CalendarInsert)
            return false
        return localId == other.localId &&
                name == other.name &&
                color == other.color &&
                syncToken == other.syncToken
    }

    override fun hashCode(): Int {
        // A null localId hashes as 0, so two inserts without local ids and with the other fields
        // equal still hash the same.
        var result = localId?.hashCode() ?: 0
        result = 31 * result + name.hashCode()
        result = 31 * result + color.hashCode()
        result = 31 * result + syncToken.hashCode()
        return result
    }

    override fun toString(): String {
        return "CalendarInsert(localId=$localId, name=$name, color=$color, syncToken=$syncToken)"
    }
}
