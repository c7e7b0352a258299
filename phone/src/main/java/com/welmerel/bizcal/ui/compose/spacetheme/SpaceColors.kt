package com.welmerel.bizcal.ui.compose.spacetheme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * The colour tokens of the Space theme (SpaceColorsLight, SpaceColorsDark); ThemeSpace replaces the
 * accent with the one it is given.
 */
@Immutable
data class SpaceColors(
    val background: Color,
    val surface: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val border: Color,
    val accent: Color,
    val onButton: Color,
)
