package com.welmerel.bizcal.ui.changelog.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.welmerel.bizcal.R
import com.welmerel.bizcal.ui.changelog.ChangelogContentLayout
import com.welmerel.bizcal.ui.changelog.changelogContentMaxWidth
import com.welmerel.bizcal.ui.changelog.changelogContentSideInset

// Smallest gap between the top of the page (below the status bar) and the screenshot.
private val PictureTopInset = 20.dp

/**
 * The detail hero: a sky band carrying the pointed-star field and one cloud bank at its foot,
 * with — on pictured releases — the screenshot placed by [placement], offset down by the status
 * bar inset.
 *
 * The screenshot keeps its native shape (Fit inside an aspect-preserving frame). Text-only
 * releases render just the sky band.
 */
@Composable
fun DetailHeader(
    screenshot: Painter?,
    placement: DetailPicturePlacement,
    skyHeight: Dp,
    headerHeight: Dp,
    statusBarTop: Dp,
    modifier: Modifier = Modifier,
) {
    val sparklePainter = painterResource(R.drawable.ic_star_pointed_24dp)
    Box(modifier.fillMaxWidth().height(headerHeight), contentAlignment = Alignment.TopStart) {
        // Sky band with its star field and one cloud bank at its bottom.
        Box(
            Modifier.align(Alignment.TopCenter).fillMaxWidth().height(skyHeight).background(
                Brush.verticalGradient(listOf(SkyTop, SkyUpperMid, SkyLowerMid, SkyBottom)),
            ),
            contentAlignment = Alignment.TopStart,
        ) {
            Canvas(Modifier.fillMaxSize()) { drawStarField(sparklePainter, size.height) }
            CloudBank(Modifier.align(Alignment.BottomCenter).offset(y = 1.dp))
        }
        // The status bar inset is added here in the same way detailHeaderHeight adds it, so the
        // header height matches where the picture actually ends.
        if (screenshot != null) Box(
            Modifier
                .align(Alignment.TopStart)
                .padding(start = placement.startInset, top = placement.topInset + statusBarTop)
                .width(placement.width)
                .aspectRatio(pictureAspect(screenshot)),
            contentAlignment = Alignment.TopStart,
        ) {
            Image(
                painter = screenshot,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )
        }
    }
}

/** Screenshot ratio (width / height) used to size the frame; 16:9 when the painter has no usable size. */
private fun pictureAspect(painter: Painter): Float {
    val size = painter.intrinsicSize
    // Guards against an unspecified or zero-height size, which would give NaN or infinity. A
    // 1200×800 painter gives 1.5.
    return if (size != Size.Unspecified && size.height > 0f) size.width / size.height
    else 16f / 9f
}

/** Height the hero needs: the sky band, or more when the screenshot reaches below it. */
fun detailHeaderHeight(
    placement: DetailPicturePlacement,
    skyHeight: Dp,
    statusBarInset: Dp,
    screenshot: Painter?,
): Dp {
    if (screenshot == null) return skyHeight
    // The picture's bottom edge is status bar + top inset + width / aspect. For example, 24dp +
    // 20dp + 300dp / 1.5 = 244dp, which replaces a 200dp sky band.
    return maxOf(
        skyHeight,
        (statusBarInset + placement.topInset) + placement.width / pictureAspect(screenshot),
    )
}

/** Computes where the screenshot sits for the given page size and content layout. */
fun detailPicturePlacement(
    pageWidth: Dp,
    pageHeight: Dp,
    statusBarInset: Dp,
    layout: ChangelogContentLayout,
    screenshot: Painter?,
): DetailPicturePlacement {
    val scale = if (layout.wide && !layout.largeTablet) 0.9f else 1f
    if (!layout.twoColumns) {
        val width = pageWidth.coerceAtMost(changelogContentMaxWidth) * scale
        // Centred on the page. A 360dp page at scale 0.9 gives a width of 324dp and a start of
        // 18dp.
        return DetailPicturePlacement(width, (pageWidth - width) / 2, PictureTopInset)
    }
    val width = layout.columnWidth * scale
    // Uses the same 16:9 fallback as pictureAspect when there is no screenshot.
    val pictureHeight = width / (if (screenshot != null) pictureAspect(screenshot) else 16f / 9f)
    // Lowest top inset that still keeps the picture above the bottom controls.
    val maxTop = pageHeight - layout.bottomControlsInset - statusBarInset - pictureHeight
    // On large tablets the side inset is halved, but never below changelogContentSideInset.
    val start = if (layout.largeTablet) {
        (layout.sideInset / 2).coerceAtLeast(changelogContentSideInset)
    } else {
        layout.sideInset
    }
    // The top inset is half the header height, capped so the picture ends above the bottom
    // controls, then floored at PictureTopInset. The floor is applied last, so on short pages it
    // wins and the picture may reach into the controls.
    return DetailPicturePlacement(
        width,
        start + (layout.columnWidth - width) / 2,
        (layout.headerHeight * 0.5f).coerceAtMost(maxTop).coerceAtLeast(PictureTopInset),
    )
}
