/*
 * Renders a full-screen white page that lists the pro features as bullets, in one or two columns
 * depending on the layout derived from the available size. A scrolling column holds the list and
 * reserves space at the top for the header and at the bottom for the controls. The header is drawn
 * afterwards in the same box with a raised z-index, so it stays on top while the list scrolls
 * beneath it. Every size and inset comes from the one layout value.
 */
package com.welmerel.bizcal.ui.changelog.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.welmerel.bizcal.R
import com.welmerel.bizcal.ui.changelog.changelogContentLayout
import com.welmerel.bizcal.ui.changelog.changelogColumnGap
import com.welmerel.bizcal.ui.changelog.headerHeightWithInset
import com.welmerel.bizcal.ui.changelog.components.BulletList
import com.welmerel.bizcal.ui.changelog.components.MainAndProHeader
import com.welmerel.bizcal.ui.changelog.components.changelogHeaderInsets
import com.welmerel.bizcal.ui.changelog.model.ChangelogProContent

@Composable
fun ChangelogProPage(
    page: ChangelogProContent,
    modifier: Modifier = Modifier,
) {
    // BoxWithConstraints exposes maxWidth and maxHeight, so the column split and insets follow the
    // real space rather than the screen size.
    BoxWithConstraints(modifier = modifier.fillMaxSize().background(Color.White)) {
        val layout = changelogContentLayout(maxWidth, maxHeight)
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The header overlays this column instead of sitting above it, so this spacer keeps
            // the first bullet from starting underneath it.
            Spacer(modifier = Modifier.height(layout.headerHeightWithInset))
            Spacer(modifier = Modifier.height(ListTopGap))
            val markerColor = colorResource(id = R.color.brand_red_dark)
            if (layout.twoColumns) {
                // The first column takes the extra item when the count is odd
                val firstCount = (page.features.size + 1) / 2
                // With 5 features, firstCount is 3: items 0–2 go left and items 3–4 go right. With
                // no features, both lists are empty.
                val firstColumn = page.features.take(firstCount)
                val secondColumn = page.features.drop(firstCount)
                Row(
                    modifier = Modifier.padding(horizontal = layout.sideInset),
                    horizontalArrangement = Arrangement.spacedBy(changelogColumnGap),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Equal weights give both columns the same width, whatever their item counts.
                    BulletList(
                        bullets = firstColumn,
                        color = markerColor,
                        modifier = Modifier.weight(1f),
                    )
                    BulletList(
                        bullets = secondColumn,
                        color = markerColor,
                        modifier = Modifier.weight(1f),
                    )
                }
            } else {
                BulletList(
                    bullets = page.features,
                    color = markerColor,
                    modifier = Modifier.padding(horizontal = layout.sideInset),
                )
            }
            // Lets the last bullet scroll clear of the bottom controls.
            Spacer(modifier = Modifier.height(layout.bottomControlsInset))
        }
        // Placed after the column and given zIndex 1 so it paints over list content scrolled up
        // behind it.
        MainAndProHeader(
            title = page.title,
            modifier = Modifier.zIndex(1f),
            rocketRes = R.drawable.rocket_pro,
            insets = changelogHeaderInsets(layout),
            headerHeight = layout.headerHeight,
        )
    }
}

/**
 * Extra gap between the reserved header space and the first bullet, the same in both layouts.
 */
private val ListTopGap = 22.dp
