/*
 * Holds ready-to-show text and flags for the moon info display, with illumination and waxing
 * describing the current phase.
 */
package com.welmerel.bizcal.ui.moon

/**
 * All dates and times are already strings, so formatting happens before this state is built;
 * because every property is a val, changes go through copy().
 */
data class MoonInfoUiState(
    val name: String,
    val exactPhaseDate: String,
    val exactPhaseTime: String,
    val moonrise: String,
    val moonset: String,
    val nextLabel: String,
    val nextValue: String,
    val location: String,
    val illumination: Float,
    val waxing: Boolean,
    val hasLocation: Boolean,
    val isPro: Boolean,
    val locationPromptDismissed: Boolean = false
) {
    /**
     * EMPTY has blank text, zero illumination and no location, but isPro is set to true.
     */
    companion object {
        val EMPTY = MoonInfoUiState(
            name = "",
            exactPhaseDate = "",
            exactPhaseTime = "",
            moonrise = "",
            moonset = "",
            nextLabel = "",
            nextValue = "",
            location = "",
            illumination = 0f,
            waxing = true,
            hasLocation = false,
            isPro = true
        )
    }
}
