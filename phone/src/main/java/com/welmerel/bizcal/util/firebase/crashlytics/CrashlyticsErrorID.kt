package com.welmerel.bizcal.util.firebase.crashlytics

/**
 * Area a non-fatal error is reported under. `id` is written with the report.
 */
enum class CrashlyticsErrorID(val id: Int) {
    ERROR_ID_MISC(0),
    ERROR_ID_ATTACHMENTS(1)
}
