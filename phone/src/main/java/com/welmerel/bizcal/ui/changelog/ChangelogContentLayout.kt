package com.welmerel.bizcal.ui.changelog

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import com.welmerel.bizcal.ui.changelog.components.ChangelogHeaderFullHeight
import com.welmerel.bizcal.ui.changelog.components.ChangelogHeaderShortHeight
import com.welmerel.bizcal.ui.compose.spacetheme.ReadexPro

/** Widest a single text column gets; wider pages centre it. */
val changelogContentMaxWidth: Dp = 600.dp

/** Smallest space between the page edge and the text. */
val changelogContentSideInset: Dp = 24.dp

/** From this page width on, the pages use two columns. */
val changelogTwoColumnMinWidth: Dp = 840.dp

/** Space between the two columns. */
val changelogColumnGap: Dp = 48.dp

/** Room kept free at the bottom for the pager's dots and buttons. */
private val ChangelogBottomControlsHeight = 88.dp

/** Pages lower than this use the shorter header. */
private val ShortHeaderMaxPageHeight = 600.dp

/** Width from which the page counts as wide (tablets, landscape). */
private val WideMinWidth = 600.dp

/** Smallest side of a large tablet. */
private val LargeTabletMinSide = 720.dp

/**
 * How the changelog pages place their content on a page of the measured size: one or two columns,
 * the column width, the side insets and the header height (without the status bar).
 */
data class ChangelogContentLayout(
    val wide: Boolean,
    val largeTablet: Boolean,
    val twoColumns: Boolean,
    val columnWidth: Dp,
    val sideInset: Dp,
    val bottomControlsInset: Dp,
    val headerHeight: Dp,
)

/**
 * The layout for a page of maxWidth × maxHeight. Two columns share the width left after the side
 * insets and the gap (each at most changelogContentMaxWidth); one column is centred and at most
 * changelogContentMaxWidth wide.
 */
fun changelogContentLayout(maxWidth: Dp, maxHeight: Dp): ChangelogContentLayout {
    val wide = maxWidth >= WideMinWidth
    val largeTablet = minOf(maxWidth, maxHeight) >= LargeTabletMinSide
    val twoColumns = maxWidth >= changelogTwoColumnMinWidth
    val columnWidth: Dp
    val sideInset: Dp
    if (twoColumns) {
        columnWidth = ((maxWidth - changelogContentSideInset * 2 - changelogColumnGap) / 2).coerceAtMost(changelogContentMaxWidth)
        sideInset = (maxWidth - columnWidth * 2 - changelogColumnGap) / 2
    } else {
        columnWidth = (maxWidth - changelogContentSideInset * 2).coerceIn(0.dp, changelogContentMaxWidth)
        sideInset = ((maxWidth - columnWidth) / 2).coerceAtLeast(changelogContentSideInset)
    }
    return ChangelogContentLayout(
        wide = wide,
        largeTablet = largeTablet,
        twoColumns = twoColumns,
        columnWidth = columnWidth,
        sideInset = sideInset,
        bottomControlsInset = ChangelogBottomControlsHeight,
        headerHeight = if (maxHeight < ShortHeaderMaxPageHeight) ChangelogHeaderShortHeight else ChangelogHeaderFullHeight,
    )
}

/** Extra space above the first text block on wide pages. */
val ChangelogContentLayout.extraCopyTopGap: Dp
    get() = if (wide) 8.dp else 0.dp

/** The header's height with the status bar above it, as the pages reserve it. */
val ChangelogContentLayout.headerHeightWithInset: Dp
    @Composable
    get() = headerHeight + WindowInsets.statusBars.asPaddingValues().calculateTopPadding()

/** Section headings of the changelog pages; a little larger on wide pages. */
fun changelogHeadingStyle(wide: Boolean): TextStyle = TextStyle(
    fontFamily = ReadexPro,
    fontWeight = FontWeight.SemiBold,
    fontSize = if (wide) 26.sp else 22.sp,
    lineHeight = 1.25.em,
    color = Color(0xFF1B1B19),
)
