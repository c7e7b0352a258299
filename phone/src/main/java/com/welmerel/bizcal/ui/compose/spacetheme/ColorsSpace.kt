/*
 * Defines the Space theme's fixed colors: a default accent, a three-stop brand gradient with a
 * pressed variant, light and dark SpaceColors palettes, and standalone brand colors with a brush.
 * ThemeSpace picks a palette by dark mode and always replaces its accent with its own argument.
 */
package com.welmerel.bizcal.ui.compose.spacetheme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Space theme – brand palette and tokens.
 */

val DefaultSpaceAccent: Color = Color(0xFFBF04C0)

// Brand gradient and its pressed variant.
val SpaceGradientStart: Color = Color(0xFF4A006E)
val SpaceGradientMid:   Color = Color(0xFFC92A8E)
val SpaceGradientEnd:   Color = Color(0xFFD93A3A)
/**
 * The pressed gradient keeps the same start stop; only the mid and end stops change.
 */
val SpaceGradientPressedStart: Color = SpaceGradientStart
val SpaceGradientPressedMid:   Color = Color(0xFFE100C5)
val SpaceGradientPressedEnd:   Color = Color(0xFFCA022A)

// Light theme palette.
val SpaceColorsLight = SpaceColors(
    background    = Color(0xFFFBFAF8),
    surface       = Color(0xFFF4F4F6),
    textPrimary   = Color(0xFF1B1B19),
    textSecondary = Color(0xFF5F5F66),
    textMuted     = Color(0xFF8C887E),
    border        = Color(0xFFE8E5DD),
    accent        = DefaultSpaceAccent,
    onButton      = Color.White,
)

// Dark theme palette.
val SpaceColorsDark = SpaceColors(
    background    = Color(0xFF131417),
    surface       = Color(0xFF1F1F23),
    textPrimary   = Color(0xFFF2F3F5),
    textSecondary = Color(0xFFB0B0B8),
    textMuted     = Color(0xFF8E939B),
    border        = Color(0xFF2D3036),
    accent        = DefaultSpaceAccent,
    onButton      = Color.White,
)

val BrandRed = Color(0xFFEE2525)
val BrandRedDark = Color(0xFFB90403)
val BrandMagenta = Color(0xFFC10268)
val BrandPink = Color(0xFFC000FF)
val StarYellow = Color(0xFFFFC107)
val LightGray = Color(0xFFEDEDED)
val Gray = Color(0xFF939393)
val DarkGray = Color(0xFF3A3A3A)

/**
 * Horizontal brush from BrandMagenta to BrandRedDark, built once when the file loads and shared by
 * every caller.
 */
val BrandProGradient = Brush.horizontalGradient(
    colors = listOf(BrandMagenta, BrandRedDark)
)
