/*
 * Pairs a display name with an optional address; equality and hashing use both fields, and a null
 * address contributes 0 to the hash.
 */
package com.welmerel.graphapi.calendar.model

class EmailAddress(
    val address: String?,
    val name: String
) {
    override fun toString(): String {
        return "EmailAddress(address=$address, name=$name)"
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EmailAddress) return false

        if (address != other.address) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        var result = address?.hashCode() ?: 0
        result = 31 * result + name.hashCode()
        return result
    }
}
