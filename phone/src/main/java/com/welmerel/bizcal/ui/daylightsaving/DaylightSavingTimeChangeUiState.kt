package com.welmerel.bizcal.ui.daylightsaving

/**
 * Immutable rendering state for the Daylight Saving Time Change dialog.
 *
 * [forward] is true when the clocks move forward and false when they move back.
 */
data class DaylightSavingTimeChangeUiState(
    val title: String,
    val date: String,
    val timeBefore: String,
    val timeAfter: String,
    val delta: String,
    val description: String,
    val forward: Boolean,
    val minutesOfDayBefore: Int,
    val minutesOfDayAfter: Int,
    val timeZoneName: String,
    val timeZoneOffsets: String,
    val nextChange: String
) {
    companion object {
        /**
         * Placeholder for before real values exist; forward is true, so dstAccent yields the
         * forward accent, and both minute-of-day values are 0.
         */
        val EMPTY = DaylightSavingTimeChangeUiState(
            title = "",
            date = "",
            timeBefore = "",
            timeAfter = "",
            delta = "",
            description = "",
            forward = true,
            minutesOfDayBefore = 0,
            minutesOfDayAfter = 0,
            timeZoneName = "",
            timeZoneOffsets = "",
            nextChange = ""
        )
    }
}
