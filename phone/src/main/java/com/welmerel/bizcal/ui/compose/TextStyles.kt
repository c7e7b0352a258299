/*
 * Defines the Compose text styles for the agenda, task and invite rows, empty views and quick-add
 * bar. Each style is a composable getter, so it is rebuilt on every read from the current colors,
 * resources and font-size settings. Row styles multiply a base size by a settings percentage and
 * then by the optional print scale from LocalTaskPrintFontScale. Header styles use the header
 * percentage but ignore the print scale. The empty-view, quick-add and colored-box styles use
 * fixed sizes.
 */
package com.welmerel.bizcal.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.DeviceFontFamilyName
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp

import com.welmerel.bizcal.R
import com.welmerel.bizcal.data.settings.Settings
import com.welmerel.bizcal.util.LunarDateTimeUtil

object TextStyles {
    /**
     * Null by default, which the row styles treat as a factor of 1.0. Providing a value scales
     * only the task and invite row text, not the headers.
     */
    val LocalTaskPrintFontScale = compositionLocalOf<Float?> { null }

    /**
     * Lists the same device family at five weight and style pairs so Compose can match bold, light
     * and italic requests to a real face.
     */
    private val sansSerifCondensed = FontFamily(
            Font(DeviceFontFamilyName("sans-serif-condensed"), FontWeight.Normal, FontStyle.Normal),
            Font(DeviceFontFamilyName("sans-serif-condensed"), FontWeight.Bold, FontStyle.Normal),
            Font(DeviceFontFamilyName("sans-serif-condensed"), FontWeight.Light, FontStyle.Normal),
            Font(DeviceFontFamilyName("sans-serif-condensed"), FontWeight.Normal, FontStyle.Italic),
            Font(DeviceFontFamilyName("sans-serif-condensed"), FontWeight.Bold, FontStyle.Italic)
    )

    val EmptyView
        @Composable
        get() = TextStyle(
        fontSize = 20.sp,
        color = Colors.emptyViewText,
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Light
    )

    val EmptyViewHeader
        @Composable
        get() = TextStyle(
        fontSize = 15.sp,
        color = Colors.emptyViewHeader,
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Bold
    )

    val TaskQuickAddBarTextStatic
        @Composable
        get() = TextStyle(
        fontFamily = sansSerifCondensed,
        fontSize = 14.sp,
        color = Colors.taskQuickAddBarHint
    )

    val TaskQuickAddBarTextDynamic
        @Composable
        get() = TextStyle(
        fontFamily = sansSerifCondensed,
        fontWeight = FontWeight.Bold,
        fontSize = 14.sp,
        color = Colors.taskQuickAddBarHint
    )

    /**
     * The size is 16 times the agenda title percentage over 100, times the print scale. For
     * example, a setting of 120 with a scale of 0.5 gives 16 × 120 / 100 × 0.5 = 9.6sp.
     */
    val TaskItemTextPrimary
        @Composable
        get() = TextStyle(
        fontSize = (16f * Settings.UiFontsize.getFontAgendaTitle(LocalContext.current) / 100f * (LocalTaskPrintFontScale.current ?: 1.0f)).sp,
        color = Colors.taskItemTextPrimary,
        fontFamily = FontFamily.SansSerif,
    )

    /**
     * Takes the numeric value of a dimension resource and reuses it as sp before applying the
     * extra-text percentage and the print scale.
     */
    val InviteItemDetailCardCopy
        @Composable
        get() = TextStyle(
        fontSize = (dimensionResource(R.dimen.detail_card_copy).value * Settings.UiFontsize.getFontAgendaExtra(LocalContext.current) / 100f * (LocalTaskPrintFontScale.current ?: 1.0f)).sp,
        color = Colors.taskItemTextSecondary,
        fontFamily = FontFamily.SansSerif,
    )

    val InviteItemTextPrimary
        @Composable
        get() = TextStyle(
        fontSize = (16f * Settings.UiFontsize.getFontAgendaTitle(LocalContext.current) / 100f * (LocalTaskPrintFontScale.current ?: 1.0f)).sp,
        color = Colors.taskItemTextPrimary,
        fontFamily = FontFamily.SansSerif,
    )

    /**
     * Same formula as the task secondary style, so invite and task rows size their secondary text
     * the same way.
     */
    val InviteItemTextSecondary
        @Composable
        get() = TextStyle(
        fontSize = (10f * Settings.UiFontsize.getFontAgendaExtra(LocalContext.current) / 100f * (LocalTaskPrintFontScale.current ?: 1.0f)).sp,
        color = Colors.taskItemTextSecondary,
        fontFamily = FontFamily.SansSerif,
    )

    // header font size setting is applied with a lower bound of 70%
    val TaskHeaderSecondaryText
        /**
         * For example, a setting of 50 is raised to 70, so the text is drawn at 0.7 times the
         * dimension value.
         */
        @Composable
        get() = TextStyle(
        fontFamily = sansSerifCondensed,
        color = Colors.taskHeaderTextDay,
        fontSize = (dimensionResource(R.dimen.agenda_header_text_day).value * (Settings.UiFontsize.getFontAgendaHeader(LocalContext.current).toFloat().coerceAtLeast(70f)) / 100f).sp
    )

    /**
     * Picks a separate dimension when the lunar calendar is shown. Unlike the secondary header
     * text, the percentage has no lower bound, so a setting of 50 halves the size.
     */
    val TaskHeaderText
        @Composable
        get() = TextStyle(
        fontSize = ((if (LunarDateTimeUtil.showLunarCalendar(LocalContext.current)) dimensionResource(R.dimen.agenda_header_text_date_lunar) else dimensionResource(R.dimen.agenda_header_text_date)).value * (Settings.UiFontsize.getFontAgendaHeader(LocalContext.current).toFloat()) / 100f).sp,
        color = Colors.taskHeaderTextDate,
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.Light
    )

    /**
     * Always uses the non-lunar date dimension, whatever the lunar setting is.
     */
    val TaskHeaderTextToday
        @Composable
        get() = TextStyle(
        fontSize = (dimensionResource(R.dimen.agenda_header_text_date).value * Settings.UiFontsize.getFontAgendaHeader(LocalContext.current) / 100f).sp,
        color = Colors.taskHeaderTextDateToday,
        fontFamily = FontFamily.SansSerif
    )

    /**
     * Keeps the same size as TaskItemTextPrimary and changes only the color and strike-through, so
     * disabled rows lay out like enabled ones.
     */
    val TaskItemTextPrimaryDisabled
        @Composable
        get() = TextStyle(
        fontSize = (16f * Settings.UiFontsize.getFontAgendaTitle(LocalContext.current) / 100f * (LocalTaskPrintFontScale.current ?: 1.0f)).sp,
        color = Colors.disabledTasks,
        fontFamily = FontFamily.SansSerif,
        textDecoration = TextDecoration.LineThrough
    )

    val TaskItemTextSecondary
        @Composable
        get() = TextStyle(
        fontSize = (10f * Settings.UiFontsize.getFontAgendaExtra(LocalContext.current) / 100f * (LocalTaskPrintFontScale.current ?: 1.0f)).sp,
        color = Colors.taskItemTextSecondary,
        fontFamily = FontFamily.SansSerif
    )

    /**
     * Matches TaskItemTextSecondary in size and differs only in color and line-through.
     */
    val TaskItemTextSecondaryDisabled
        @Composable
        get() = TextStyle(
        fontSize = (10f * Settings.UiFontsize.getFontAgendaExtra(LocalContext.current) / 100f * (LocalTaskPrintFontScale.current ?: 1.0f)).sp,
        color = Colors.disabledTasks,
        fontFamily = FontFamily.SansSerif,
        textDecoration = TextDecoration.LineThrough
    )

    /**
     * No color is set here, so the text color comes from whatever the caller supplies or merges
     * in.
     */
    val ColoredBoxText
        @Composable
        get() = TextStyle(
        fontSize = 18.sp,
        fontFamily = FontFamily.SansSerif,
        fontWeight = FontWeight.W400
    )

    /**
     * A fixed 16sp that ignores the font-size settings, unlike the row styles.
     */
    val QuickAddBarTextField
        @Composable
        get() = TextStyle(
        fontFamily = sansSerifCondensed,
        fontSize = 16.sp,
        color = Colors.taskQuickAddBarTextField
    )
}
