/*
 * Renders the detail screen for one changelog entry as a white, vertically scrolling column of
 * title, optional upgrade offer, paragraphs, bullets, an optional switch and an optional button,
 * with a picture header drawn on top. The available width and height feed changelogContentLayout,
 * whose result decides between one and two columns, the side insets and the header height.
 * detailPicturePlacement and detailHeaderHeight then size the header. Top spacers in the scrolling
 * column reserve that height so the text starts below the header. DetailSwitch keeps its own
 * checked state and reports each change to the entry's switch callback.
 */
package com.welmerel.bizcal.ui.changelog.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.welmerel.bizcal.R
import com.welmerel.bizcal.ui.changelog.changelogColumnGap
import com.welmerel.bizcal.ui.changelog.changelogContentLayout
import com.welmerel.bizcal.ui.changelog.changelogHeadingStyle
import com.welmerel.bizcal.ui.changelog.extraCopyTopGap
import com.welmerel.bizcal.ui.changelog.components.BulletList
import com.welmerel.bizcal.ui.changelog.components.DetailHeader
import com.welmerel.bizcal.ui.changelog.components.detailHeaderHeight
import com.welmerel.bizcal.ui.changelog.components.detailPicturePlacement
import com.welmerel.bizcal.ui.changelog.model.ChangelogDetailContent
import com.welmerel.bizcal.ui.changelog.model.ChangelogDetailSwitch
import com.welmerel.bizcal.ui.compose.spacetheme.SpaceGradientStart as spaceGradientStart
import com.welmerel.bizcal.ui.compose.spacetheme.views.SpaceButton
import com.welmerel.bizcal.ui.compose.spacetheme.views.SpaceButtonSize
import com.welmerel.bizcal.ui.compose.spacetheme.views.SpaceSwitchRow

/**
 * Detail page of a changelog entry. The text content scrolls in a single or two-column
 * layout depending on the available size; the picture header is drawn above it via a z-index.
 */
@Composable
fun ChangelogDetailPage(page: ChangelogDetailContent, onUpgrade: () -> Unit, modifier: Modifier = Modifier) {
    // The status bar height is read once and reused: it is added to the header height, passed to
    // picture placement and handed to the header itself.
    val statusBarTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    // Null when the entry has no image; the placement, header height and header all receive this
    // possibly null painter.
    val picture = page.image?.let { painterResource(it) }
    // Null unless the page offers an upgrade, so this one value gates both the Pro button beside
    // the title and the pro-feature label under it.
    val upgradeAction = onUpgrade.takeIf { page.offerUpgrade }
    // Pro features use the dark brand red; all others use the space gradient start. This accent
    // tints the pro label, bullets, switch and secondary button.
    val accentColor = when {
        page.isProFeature -> colorResource(R.color.brand_red_dark)
        else -> spaceGradientStart
    }
    // BoxWithConstraints exposes maxWidth and maxHeight, which the layout and picture placement
    // below are computed from.
    BoxWithConstraints(modifier = modifier.fillMaxSize().background(Color.White)) {
        val layout = changelogContentLayout(maxWidth, maxHeight)
        val placement = detailPicturePlacement(maxWidth, maxHeight, statusBarTop, layout, picture)
        // The full header spans the status bar as well, e.g. a 200dp layout header under a 24dp
        // status bar gives 224dp.
        val fullHeaderHeight = layout.headerHeight + statusBarTop
        val detailHeaderHeight = detailHeaderHeight(placement, fullHeaderHeight, statusBarTop, picture)
        // In two columns the text sits right of the picture column: with sideInset 24dp,
        // columnWidth 300dp and a 32dp gap it starts at 356dp. In one column only the side inset
        // applies.
        val contentStartInset = when {
            layout.twoColumns -> layout.sideInset + layout.columnWidth + changelogColumnGap
            else -> layout.sideInset
        }
        Column(
            modifier = Modifier.fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // This spacer reserves the header's height, because the header is drawn over the
            // column rather than inside it. Two columns reserve the full header height; one column
            // uses the height derived from the picture placement.
            Spacer(Modifier.height(if (layout.twoColumns) fullHeaderHeight else detailHeaderHeight))
            Spacer(Modifier.height(CopyTopGap + layout.extraCopyTopGap))
            Row(
                modifier = Modifier.fillMaxWidth()
                    .padding(start = contentStartInset, end = layout.sideInset),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 lets the title take the leftover width and wrap, so the button keeps
                // its size at the end of the row.
                Text(
                    text = page.title,
                    modifier = Modifier.weight(1f),
                    color = Color.Black,
                    style = changelogHeadingStyle(layout.wide),
                )
                if (upgradeAction != null) {
                    Spacer(Modifier.width(TitleButtonGap))
                    SpaceButton.Pro(
                        text = stringResource(R.string.upgrade_now),
                        onClick = upgradeAction,
                        size = SpaceButtonSize.SMALL,
                    )
                }
            }
            if (upgradeAction != null) {
                Text(
                    modifier = Modifier.padding(start = contentStartInset, end = layout.sideInset),
                    text = stringResource(R.string.pro_feature),
                    color = accentColor,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            // This gap separates the title block from the body, whether or not the pro label is
            // shown.
            Spacer(Modifier.height(ParagraphGap))
            Column(
                modifier = Modifier.padding(start = contentStartInset, end = layout.sideInset),
                verticalArrangement = Arrangement.spacedBy(ParagraphGap),
                horizontalAlignment = Alignment.Start,
            ) {
                page.paragraphs.forEach { paragraph ->
                    Text(
                        text = paragraph,
                        color = Color.Black.copy(alpha = 0.8f),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // The bullet list is composed only when there are bullets.
                if (page.bullets.isNotEmpty()) {
                    BulletList(bullets = page.bullets, color = accentColor)
                }
            }
            // The switch and the button are each optional and each gets its own top gap. When both
            // exist, the switch comes first.
            page.switch?.let { switch ->
                Spacer(Modifier.height(ButtonTopGap))
                DetailSwitch(
                    modifier = Modifier.padding(start = contentStartInset, end = layout.sideInset),
                    switch = switch,
                    accentColor = accentColor,
                )
            }
            page.button?.let { button ->
                Spacer(Modifier.height(ButtonTopGap))
                Row(
                    modifier = Modifier.padding(start = contentStartInset, end = layout.sideInset),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    SpaceButton.Secondary(
                        text = button.label,
                        onClick = button.onClick,
                        size = SpaceButtonSize.SMALL,
                        color = accentColor,
                    )
                }
            }
            // The bottom inset lets the last item scroll clear of the layout's bottom controls
            // area.
            Spacer(Modifier.height(layout.bottomControlsInset))
        }
        // The header is composed after the column and given zIndex 1, so it stays pinned and draws
        // above text that scrolls beneath it.
        DetailHeader(
            screenshot = picture,
            placement = placement,
            skyHeight = fullHeaderHeight,
            headerHeight = detailHeaderHeight,
            statusBarTop = statusBarTop,
            modifier = Modifier.zIndex(1f),
        )
    }
}

/**
 * Wraps a space-themed switch row around local checked state, seeded from the entry's initial
 * value.
 */
@Composable
private fun DetailSwitch(switch: ChangelogDetailSwitch, accentColor: Color, modifier: Modifier = Modifier) {
    // rememberSaveable keeps the toggle across recomposition and configuration changes, so it does
    // not snap back to initialChecked.
    var checked by rememberSaveable { mutableStateOf(switch.initialChecked) }
    // The local state is set before the callback runs, so the switch shows the new value whatever
    // the callback does.
    SpaceSwitchRow(
        label = switch.label,
        checked = checked,
        onCheckedChange = {
            checked = it
            switch.onCheckedChange(it)
        },
        modifier = modifier,
        checkedColor = accentColor,
        textColor = Color.Black.copy(alpha = 0.8f),
    )
}

/** Space between the header and the title. */
private val CopyTopGap = 22.dp

/** Space between the title and the upgrade button. */
private val TitleButtonGap = 12.dp

private val ProLabelTopGap = 4.dp

/** Gap between the body paragraphs and the bullet list. */
private val ParagraphGap = 14.dp

/** Gap above the switch and the action button. */
private val ButtonTopGap = 24.dp
