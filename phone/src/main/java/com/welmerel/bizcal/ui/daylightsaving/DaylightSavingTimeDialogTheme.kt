/*
 * Defines the fixed dark palette of the daylight saving time dialog and a MaterialTheme wrapper
 * that maps that palette onto a dark color scheme. The card composables read these colors
 * directly, while Material components placed inside DaylightSavingTimeDialogTheme pick them up
 * through the scheme.
 */
package com.welmerel.bizcal.ui.daylightsaving

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val DstCardBg = Color(0xFF191C22)
val DstTileBg = Color(0xFF232731)
val DstBorder = Color(0x26B4BCCC)
val DstTitle = Color(0xFFF1F3F7)
val DstValue = Color(0xFFE4E7EE)
val DstLabel = Color(0xFFA2A9B8)
val DstMiniLabel = Color(0xFF868D9C)
private val DstAccentForward = Color(0xFFF2B544)
private val DstAccentBackward = Color(0xFF7FA7E8)
/**
 * The two accent colors are private, so callers can choose one only through this direction flag.
 */
fun dstAccent(forward: Boolean) = if (forward) DstAccentForward else DstAccentBackward

val DstHeroInnerForward = Color(0xFF3B3122)
val DstHeroInnerBackward = Color(0xFF22304A)
val DstHeroMid = Color(0xFF22252D)

val DstButton = Color(0xFF3A404D)
val DstButtonPressed = Color(0xFF474E5E)

@Composable
fun DaylightSavingTimeDialogTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = DstButton,
            onPrimary = Color.White,
            background = DstCardBg,
            onBackground = DstTitle,
            surface = DstCardBg,
            onSurface = DstValue,
            surfaceVariant = DstTileBg,
            outline = DstBorder
        ),
        typography = Typography(),
        content = content
    )
}
