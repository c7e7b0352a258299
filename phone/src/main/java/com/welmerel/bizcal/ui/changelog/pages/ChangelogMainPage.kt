/*
 * Renders a version's changelog page: a white full-screen box holding a scrollable LazyColumn of
 * sections, with a header drawn over it. ChangelogMainPage derives a layout from the available
 * size and turns the pro, highlight and minor-changes sections into a list of composable blocks.
 * It lays those blocks out either one per lazy item or split across two weighted columns.
 * FeatureSection and MinorChangesSection each begin with SectionHeader and then draw cards. Pro
 * and highlight sections share the same card composables and differ only in the FeatureStyle
 * passed down, which supplies the card background, bullet accent and fallback icon.
 */
package com.welmerel.bizcal.ui.changelog.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import com.welmerel.bizcal.R
import com.welmerel.bizcal.ui.changelog.changelogColumnGap
import com.welmerel.bizcal.ui.changelog.changelogContentLayout
import com.welmerel.bizcal.ui.changelog.changelogHeadingStyle
import com.welmerel.bizcal.ui.changelog.extraCopyTopGap
import com.welmerel.bizcal.ui.changelog.headerHeightWithInset
import com.welmerel.bizcal.ui.changelog.components.MainAndProHeader
import com.welmerel.bizcal.ui.changelog.components.changelogHeaderInsets
import com.welmerel.bizcal.ui.changelog.model.ChangelogFeature
import com.welmerel.bizcal.ui.changelog.model.ChangelogFeatureGroup
import com.welmerel.bizcal.ui.changelog.model.ChangelogFeatureSection
import com.welmerel.bizcal.ui.changelog.model.ChangelogMainContent
import com.welmerel.bizcal.ui.compose.spacetheme.SpaceGradientMid as spaceGradientMid
import com.welmerel.bizcal.ui.compose.spacetheme.views.SpaceButton
import com.welmerel.bizcal.ui.compose.spacetheme.views.SpaceButtonSize

/**
 * Space above the first block before the layout's extraCopyTopGap is added; BlockGap separates
 * every later block in both the one- and two-column layouts.
 */
private val FirstBlockTopGap = 16.dp
private val BlockGap = 30.dp

@Composable
fun ChangelogMainPage(page: ChangelogMainContent, onUpgrade: () -> Unit) {
    val listState = rememberLazyListState()
    val patchProgress = remember { derivedStateOf { 0f } }

    BoxWithConstraints(modifier = Modifier.fillMaxSize().background(Color.White)) {
        // Insets, header height, column mode and the wide flag all come from this one layout, so
        // the list padding and the overlaid header agree for the current width and height.
        val layout = changelogContentLayout(maxWidth, maxHeight)
        val headerInset = layout.headerHeightWithInset
        // For example, if extraCopyTopGap is 8dp the first block starts 24dp below the header
        // spacer.
        val firstBlockTopGap = FirstBlockTopGap + layout.extraCopyTopGap

        // Blocks held as lambdas so a single list feeds both the
        // stacked (one-column) and side-by-side (two-column) layouts.
        val blockSpecs = buildList<@Composable () -> Unit> {
            // Pro comes first, then highlight, and the Boolean marks which one is pro. A section
            // with no entries is dropped entirely, so it gets neither a header nor a gap.
            listOf(
                page.proSection to true,
                page.highlightSection to false,
            )
                .filter { (section, _) -> section.entries.isNotEmpty() }
                .forEach { (section, isPro) ->
                    add {
                        // The upgrade button shows only on the pro section, and only when the page
                        // offers an upgrade.
                        FeatureSection(
                            section = section,
                            style = if (isPro) proFeatureStyle() else highlightFeatureStyle(),
                            showUpgrade = isPro && page.offerUpgrade,
                            wide = layout.wide,
                            onUpgrade = onUpgrade,
                        )
                    }
                }
            // Minor changes are always appended last, even when there are no changes, so
            // blockSpecs holds one to three blocks.
            add {
                MinorChangesSection(
                    title = page.minorChangesTitle,
                    changes = page.minorChanges,
                    wide = layout.wide,
                )
            }
        }

        // Start and end padding keep blocks off the screen edges, and bottom padding lets the last
        // block scroll clear of the bottom controls. There is no top padding because the header
        // spacer item supplies it.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(
                start = layout.sideInset,
                end = layout.sideInset,
                bottom = layout.bottomControlsInset,
            ),
        ) {
            // Blank space equal to the header height plus its inset, so content starts below the
            // overlaid header and then scrolls underneath it.
            item { Spacer(modifier = Modifier.height(headerInset)) }
            if (layout.twoColumns) {
                // In two-column mode the whole Row is a single lazy item, so both columns scroll
                // together as one unit.
                item {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(changelogColumnGap),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Both columns share the weight and the start top gap, so they
                        // begin at the same height even when the left column is taller
                        // than the right.
                        BlockColumn(
                            blocks = blockSpecs.take(1),
                            firstBlockTopGap = firstBlockTopGap,
                            modifier = Modifier.weight(1f),
                        )
                        // The left column gets only the first block and the right column gets
                        // every remaining one. With all three blocks, pro is on the left and
                        // highlight plus minor changes are on the right. With no pro entries,
                        // highlight goes left and minor changes go right.
                        BlockColumn(
                            blocks = blockSpecs.drop(1),
                            firstBlockTopGap = firstBlockTopGap,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            } else {
                // One lazy item per block, each preceded by its own gap: index 0 gets
                // firstBlockTopGap and every later block gets BlockGap. With three blocks the gaps
                // are firstBlockTopGap, 30dp, 30dp.
                itemsIndexed(blockSpecs) { index, block ->
                    Spacer(modifier = Modifier.height(if (index == 0) firstBlockTopGap else BlockGap))
                    block()
                }
            }
        }

        // Declared after the LazyColumn and given zIndex 1 so it draws above the list content.
        // progress is a lambda, so the header reads the state value itself rather than this
        // function reading it.
        MainAndProHeader(
            title = page.versionName,
            modifier = Modifier.zIndex(1f),
            eyebrow = stringResource(R.string.what_is_new),
            label = stringResource(R.string.version),
            insets = changelogHeaderInsets(layout),
            headerHeight = layout.headerHeight,
            progress = { patchProgress.value },
        )
    }
}

/**
 * Column version of the one-column branch: it applies the same per-index gap rule to a subset of
 * blocks inside a single lazy item.
 */
@Composable
private fun BlockColumn(
    blocks: List<@Composable () -> Unit>,
    firstBlockTopGap: Dp,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.Top) {
        blocks.forEachIndexed { index, block ->
            Spacer(modifier = Modifier.height(if (index == 0) firstBlockTopGap else BlockGap))
            block()
        }
    }
}

/**
 * Emits a header, a fixed 14dp gap and a column of cards straight into the caller's layout, with
 * no wrapping container, so the caller's Column or lazy item stacks them. Each entry becomes a
 * single card or a grouped card, and every entry in the section uses the same style.
 */
@Composable
private fun FeatureSection(
    section: ChangelogFeatureSection,
    style: FeatureStyle,
    showUpgrade: Boolean,
    wide: Boolean,
    onUpgrade: () -> Unit,
) {
    SectionHeader(
        title = section.title,
        showUpgrade = showUpgrade,
        wide = wide,
        onUpgrade = onUpgrade,
    )
    Spacer(modifier = Modifier.height(14.dp))
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        section.entries.forEach { entry ->
            when (entry) {
                is ChangelogFeature -> FeatureCard(feature = entry, style = style)
                is ChangelogFeatureGroup -> FeatureGroupCard(group = entry, style = style)
            }
        }
    }
}

@Composable
private fun FeatureCard(feature: ChangelogFeature, style: FeatureStyle) {
    // Clip and background come before padding, so the 14dp padding sits inside the tinted rounded
    // card.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(style.cardBackground)
            .padding(14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        BigBullet(style, feature.icon)
        Spacer(modifier = Modifier.width(14.dp))
        Text(
            text = feature.text,
            style = MaterialTheme.typography.bodyMedium,
            color = Color.Black,
        )
    }
}

@Composable
private fun FeatureGroupCard(group: ChangelogFeatureGroup, style: FeatureStyle) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(style.cardBackground)
            .padding(14.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        // let returns the inner Column's Unit result, which is non-null, so the elvis branch runs
        // only when subtitle is null. With a subtitle, one big bullet heads the group and the
        // features are listed beneath it. Without one, each feature gets its own big bullet.
        group.subtitle?.let { subtitle ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                BigBullet(style, group.icon)
                Spacer(modifier = Modifier.width(14.dp))
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodyMedium,
                    color = Color.Black,
                )
            }
            Spacer(modifier = Modifier.height(14.dp))
            // The 32dp start padding indents the small-bullet list under the subtitle row.
            Column(
                modifier = Modifier.padding(start = 32.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                group.features.forEach { feature ->
                    Row(verticalAlignment = Alignment.Top) {
                        SmallBullet(style)
                        Spacer(modifier = Modifier.width(12.dp))
                        Text(
                            text = feature.text,
                            style = MaterialTheme.typography.bodySmall,
                            color = Color.Black.copy(alpha = 0.7f),
                        )
                    }
                }
            }
        } ?: Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            group.features.forEach { feature ->
                Row(verticalAlignment = Alignment.Top) {
                    // group.icon is reused for every feature in the group; when it is null,
                    // BigBullet falls back to the style's icon.
                    BigBullet(style, group.icon)
                    Spacer(modifier = Modifier.width(14.dp))
                    Text(
                        text = feature.text,
                        style = MaterialTheme.typography.bodyMedium,
                        color = Color.Black,
                    )
                }
            }
        }
    }
}

@Composable
private fun MinorChangesSection(title: String, changes: List<String>, wide: Boolean) {
    // No upgrade button here; onUpgrade keeps its no-op default.
    SectionHeader(title = title, showUpgrade = false, wide = wide)
    Spacer(modifier = Modifier.height(14.dp))
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        changes.forEach { change -> MinorFeatureCard(title = change) }
    }
}

@Composable
private fun MinorFeatureCard(title: String) {
    // The icon is chosen by comparing the displayed text with two localized strings. A change gets
    // the build or bug icon only when its text exactly equals one of those resources in the
    // current locale; any other text gets the check icon.
    val iconRes = when (title) {
        stringResource(R.string.changelog_minor_improvements) -> R.drawable.ic_build_24dp
        stringResource(R.string.changelog_bug_fixes) -> R.drawable.ic_bug_24dp
        else -> R.drawable.ic_check_thick_24dp
    }
    // Unlike FeatureCard there is no fillMaxWidth, so each minor card is only as wide as its icon
    // and text.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(14.dp))
            .background(Color(0xFFF3F0F9))
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(24.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xFFD3C7EA)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = colorResource(R.color.brand_purple),
            )
        }
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            text = title,
            style = MaterialTheme.typography.bodyMedium,
            fontSize = 15.sp,
            color = Color.Black,
        )
    }
}

@Composable
private fun SectionHeader(
    title: String,
    showUpgrade: Boolean,
    wide: Boolean,
    onUpgrade: () -> Unit = {},
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            style = changelogHeadingStyle(wide),
            color = Color.Black,
        )
        if (showUpgrade) {
            // The weighted spacer takes all free width and pushes the button to the row's end;
            // without the button, the title simply sits at the start.
            Spacer(modifier = Modifier.weight(1f))
            SpaceButton.Pro(
                text = stringResource(R.string.upgrade_now),
                onClick = onUpgrade,
                size = SpaceButtonSize.SMALL,
            )
        }
    }
}

/**
 * Composable because colorResource needs a composition. Pro bullets use the rocket icon unless an
 * entry supplies its own.
 */
@Composable
private fun proFeatureStyle(): FeatureStyle =
    FeatureStyle(
        cardBackground = Color(0xFFFBEAEA),
        accent = colorResource(R.color.brand_red_dark),
        icon = R.drawable.ic_rocket_24dp,
    )

@Composable
private fun highlightFeatureStyle(): FeatureStyle {
    // The card background is the accent colour at 8% opacity, so highlight cards are a faint tint
    // of their bullet colour.
    val alphaAccent = spaceGradientMid.copy(alpha = 0.08f)
    return FeatureStyle(
        cardBackground = alphaAccent,
        accent = spaceGradientMid,
        icon = R.drawable.ic_flare_24dp,
    )
}

/**
 * A non-null icon overrides the style's default; null falls back to style.icon. The glyph is
 * always tinted white over the accent square.
 */
@Composable
private fun BigBullet(style: FeatureStyle, icon: Int?) {
    Box(
        modifier = Modifier
            .size(24.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(style.accent),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painter = painterResource(icon ?: style.icon),
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = Color.White,
        )
    }
}

@Composable
private fun SmallBullet(style: FeatureStyle) {
    // Padding comes before size, clip and background, so the 6dp dot is inset 8dp from the start
    // and 6dp from the top, and the padded area stays transparent.
    Box(
        modifier = Modifier
            .padding(start = 8.dp, top = 6.dp)
            .size(6.dp)
            .clip(CircleShape)
            .background(style.accent),
    )
}
