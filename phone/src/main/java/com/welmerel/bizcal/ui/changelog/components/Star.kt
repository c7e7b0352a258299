package com.welmerel.bizcal.ui.changelog.components

/** One star of the star field: position as fractions of the field, radius in dp and opacity. */
internal data class Star(val xFraction: Float, val yFraction: Float, val radiusDp: Float, val alpha: Float)
