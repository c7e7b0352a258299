/*
 * Models one calendar permission entry with hand-written equality over all five fields. It also
 * holds a role enum that maps constants to their wire strings, and a lookup from such a string to
 * the enum's ordinal.
 */
package com.welmerel.graphapi.calendar.model

/**
 * All fields are var, so changing one after storing the object in a hash-based collection changes
 * its hashCode and can make it unfindable.
 */
class CalendarPermission(
    var id: String?,
    var emailAddress: EmailAddress,
    var isRemovable: Boolean,
    var role: String?,
    var allowedRoles: List<Any?>?
) {
    override fun toString(): String {
        return "CalendarPermission(id=$id, emailAddress=$emailAddress, isRemovable=$isRemovable, role=$role, allowedRoles=$allowedRoles)"
    }


    /**
     * Ordinals follow declaration order, so reordering constants changes what getOrdinalFromRole
     * returns.
     */
    enum class CalendarPermissionRole(val value: String) {
        WRITE("write"),
        READ("read"),
        FREE_BUSY_READ("freeBusyRead"),
        LIMITED_READ("limitedRead"),
        MANAGER("manager"),
        DELEGATE_WITHOUT_PRIVATE_EVENT_ACCESS("delegateWithoutPrivateEventAccess"),
        DELEGATE_WITH_PRIVATE_EVENT_ACCESS("delegateWithPrivateEventAccess"),
        CUSTOM("custom"),
        NONE("none");

    }


    /**
     * Compares emailAddress through EmailAddress.equals and allowedRoles through list equality, so
     * two separately built objects with the same contents are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CalendarPermission) return false

        if (id != other.id) return false
        if (emailAddress != other.emailAddress) return false
        if (isRemovable != other.isRemovable) return false
        if (role != other.role) return false
        if (allowedRoles != other.allowedRoles) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + emailAddress.hashCode()
        result = 31 * result + (if (isRemovable) 1 else 0)
        result = 31 * result + (role?.hashCode() ?: 0)
        result = 31 * result + (allowedRoles?.hashCode() ?: 0)
        return result
    }

    companion object {
        /**
         * Matches case-sensitively on the wire string: "read" gives READ's ordinal 1, while "Read"
         * or an unknown value gives -1.
         */
        fun getOrdinalFromRole(role: String): Int {
            for (permissionRole in CalendarPermissionRole.values()) {
                if (permissionRole.value == role) {
                    return permissionRole.ordinal
                }
            }
            return -1
        }
    }
}
