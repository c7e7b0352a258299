package com.welmerel.bizcal.ui.compose.spacetheme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Local provider so any composable can read the active palette
 * without passing it around.
 */
private val LocalSpaceColors = staticCompositionLocalOf { SpaceColorsLight }

/** The Space theme color tokens inside an active [ThemeSpace]. */
val spaceColors: SpaceColors
    /**
     * Outside any ThemeSpace this returns the light palette, which is the local's default, with
     * the default accent.
     */
    @Composable
    @ReadOnlyComposable
    get() = LocalSpaceColors.current

/**
 * Space theme wrapper. Picks the light or dark palette based on the system
 * dark-mode setting; the [accent] overrides the default accent color.
 */
@Composable
fun ThemeSpace(
    accent: Color = DefaultSpaceAccent,
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    val baseColors = if (darkTheme) SpaceColorsDark else SpaceColorsLight
    // The passed accent replaces the palette's own, so spaceColors.accent and the Material primary
    // always match.
    val colors = baseColors.copy(accent = accent)

    // Only primary, background, surface and their on-colors are set; every other Material role
    // keeps the stock light or dark value.
    val scheme = if (darkTheme) {
        androidx.compose.material3.darkColorScheme(
            primary = accent,
            onPrimary = colors.onButton,
            background = colors.background,
            onBackground = colors.textPrimary,
            surface = colors.surface,
            onSurface = colors.textPrimary,
        )
    } else {
        androidx.compose.material3.lightColorScheme(
            primary = accent,
            onPrimary = colors.onButton,
            background = colors.background,
            onBackground = colors.textPrimary,
            surface = colors.surface,
            onSurface = colors.textPrimary,
        )
    }

    // This is a static local, so a new palette from a dark-mode or accent change recomposes the
    // whole content.
    CompositionLocalProvider(LocalSpaceColors provides colors) {
        MaterialTheme(
            colorScheme = scheme,
            typography = SpaceTypography,
        ) {
            // Readex Pro becomes the default font for all text below.
            CompositionLocalProvider(
                LocalTextStyle provides LocalTextStyle.current.copy(fontFamily = ReadexPro),
                content,
            )
        }
    }
}
