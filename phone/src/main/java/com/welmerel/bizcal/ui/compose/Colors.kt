/*
 * Supplies text colours for the Compose task and agenda views, each resolved during composition
 * from a light/dark pair of colour resources. Every getter goes through themed, which decides dark
 * or light from the theme stored in the settings rather than from the system night mode. Several
 * tokens share a pair, for example emptyViewHeader, taskQuickAddBarTextField and
 * taskItemTextPrimary all use the agenda primary text colour.
 */
package com.welmerel.bizcal.ui.compose

import androidx.annotation.ColorRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import com.welmerel.bizcal.R
import com.welmerel.bizcal.data.settings.Settings
import com.welmerel.bizcal.util.ThemeUtil

/**
 * Text colours of the Compose task and agenda views, taken from the app's light or dark palette
 * (bc_light_* / bc_dark_* colours) according to the theme chosen in the settings.
 */
object Colors {

    /**
     * Read-only composable because it only reads LocalContext and resources, so it can back
     * property getters without creating its own group in the composition.
     */
    @Composable
    @ReadOnlyComposable
    private fun themed(@ColorRes light: Int, @ColorRes dark: Int): Color {
        val context = LocalContext.current
        // The settings theme is read again on every call, and the dark resource is used exactly
        // when ThemeUtil.isDarkTheme returns true for it.
        return colorResource(if (ThemeUtil.isDarkTheme(Settings.Themecolor.getTheme(context))) dark else light)
    }

    val emptyViewText: Color
        @Composable @ReadOnlyComposable
        get() = themed(R.color.bc_light_agenda_item_text_secondary, R.color.bc_dark_agenda_item_text_secondary)

    val emptyViewHeader: Color
        @Composable @ReadOnlyComposable
        get() = themed(R.color.bc_light_agenda_item_text_primary, R.color.bc_dark_agenda_item_text_primary)

    val taskQuickAddBarHint: Color
        @Composable @ReadOnlyComposable
        get() = themed(R.color.bc_light_bc_low_contrast_text_color, R.color.bc_dark_bc_low_contrast_text_color)

    val taskQuickAddBarTextField: Color
        @Composable @ReadOnlyComposable
        get() = themed(R.color.bc_light_agenda_item_text_primary, R.color.bc_dark_agenda_item_text_primary)

    val taskItemTextPrimary: Color
        @Composable @ReadOnlyComposable
        get() = themed(R.color.bc_light_agenda_item_text_primary, R.color.bc_dark_agenda_item_text_primary)

    val taskItemTextSecondary: Color
        @Composable @ReadOnlyComposable
        get() = themed(R.color.bc_light_agenda_item_text_secondary, R.color.bc_dark_agenda_item_text_secondary)

    val disabledTasks: Color
        @Composable @ReadOnlyComposable
        get() = themed(R.color.bc_light_disabled_events_tasks, R.color.bc_dark_disabled_events_tasks)

    val taskHeaderTextDate: Color
        @Composable @ReadOnlyComposable
        get() = themed(R.color.bc_light_agenda_header_text_date, R.color.bc_dark_agenda_header_text_date)

    val taskHeaderTextDateToday: Color
        @Composable @ReadOnlyComposable
        get() = themed(R.color.bc_light_agenda_header_text_date_today, R.color.bc_dark_agenda_header_text_date_today)

    val taskHeaderTextDay: Color
        @Composable @ReadOnlyComposable
        get() = themed(R.color.bc_light_agenda_header_text_day, R.color.bc_dark_agenda_header_text_day)
}
