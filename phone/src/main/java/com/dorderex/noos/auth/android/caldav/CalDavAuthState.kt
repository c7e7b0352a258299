/*
 * Holds mutable, all-optional CalDAV account fields that the JSON helpers serialize and restore.
 */
package com.dorderex.noos.auth.android.caldav

data class CalDavAuthState(
    var uid: String? = null,
    var token: String? = null,
    var accountId: String? = null,
    var email: String? = null,
    var baseUrl: String? = null,
    var calendarUrl: String? = null,
    var needsTokenRefresh: Boolean = false,
    var provider: String? = null
) {
    companion object
}
