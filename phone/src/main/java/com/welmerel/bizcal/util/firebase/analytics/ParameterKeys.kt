package com.welmerel.bizcal.util.firebase.analytics

/**
 * Where a logged click happened. `string` is the value logged as the event's screen parameter.
 */
enum class ParameterKeys(val string: String) {
    MONTH_FRAGMENT("month_fragment"),
    EDIT_ACTIVITY("edit_activity")
}
