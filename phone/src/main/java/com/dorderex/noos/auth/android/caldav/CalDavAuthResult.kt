/*
 * Packages the outcome of a CalDAV setup attempt into an Android Intent. The Intent records which
 * step was reached, whether it succeeded, the principal and calendar URLs, and any error details.
 */
package com.dorderex.noos.auth.android.caldav

import android.content.Intent

data class CalDavAuthResult(
    private val authStep: CalDavAuthStep,
    val success: Boolean,
    private val baseUrl: String?,
    private val provider: String?,
    val principalUrl: String?,
    val calendarUrl: String?,
    private val errorCode: Int?,
    private val errorMessage: String?
) {

    fun toIntent(): Intent {
        val intent = Intent()
        // The step is stored as its enum ordinal, so reordering the constants changes what readers
        // of the Intent decode.
        intent.putExtra("authStep", authStep.ordinal)
        intent.putExtra("success", success)
        intent.putExtra("baseUrl", baseUrl)
        intent.putExtra("provider", provider)
        intent.putExtra("principalUrl", principalUrl)
        intent.putExtra("calendarUrl", calendarUrl)
        // errorCode is added only when non-null, so readers see the key as absent rather than
        // null.
        if (errorCode != null) intent.putExtra("errorCode", errorCode)
        intent.putExtra("errorMessage", errorMessage)
        return intent
    }

    enum class CalDavAuthStep {
        FETCH_PRINCIPAL_URL,
        PARSE_PRINCIPAL_URL,
        FETCH_CALENDAR_HOME_SET,
        PARSE_CALENDAR_HOME_SET;
    }

    companion object
}
