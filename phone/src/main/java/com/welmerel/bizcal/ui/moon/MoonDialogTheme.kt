/*
 * Defines a fixed colour palette for the moon dialog and a theme wrapper that maps part of that
 * palette onto a Material 3 dark colour scheme. Composables wrapped in MoonDialogTheme read these
 * colours through MaterialTheme.colorScheme, and the remaining palette values are used directly by
 * name.
 */
package com.welmerel.bizcal.ui.moon

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

val MoonCardBg = Color(0xFF141B34)

val MoonTileBg = Color(0xFF1D2546)

val MoonBorder = Color(0x1F96A5EB)

val MoonTitle = Color(0xFFEEF0FF)

val MoonValue = Color(0xFFE7E9FF)

val MoonLabel = Color(0xFF9AA3C7)

val MoonMiniLabel = Color(0xFF7E88B0)

val MoonAccent = Color(0xFF4250C0)

val MoonAccentPressed = Color(0xFF4B59D6)

val MoonProAccent = Color(0xFFFF6B6B)

val MoonProBg = Color(0xFF3B1F2B)

val MoonProBorder = Color(0x4DFF6B6B)

val MoonProText = Color(0xFFEDC6CA)

val MoonNightInner = Color(0xFF2C3A78)

val MoonNightMid = Color(0xFF1F2750)

/**
 * This is defined as the card background itself, so the outermost night shade always matches the
 * card it sits on, even if MoonCardBg changes.
 */
val MoonNightOuter = MoonCardBg

val MoonHalo = Color(0xFF96AAFF)

@Composable
fun MoonDialogTheme(content: @Composable () -> Unit) {
    // Slots not passed here keep the darkColorScheme defaults, and Typography() supplies the
    // standard Material text styles unchanged.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = MoonAccent,
            onPrimary = Color.White,
            outline = MoonBorder,
            background = MoonCardBg,
            onBackground = MoonTitle,
            surface = MoonCardBg,
            onSurface = MoonValue,
            surfaceVariant = MoonTileBg
        ),
        typography = Typography(),
        content = content
    )
}
