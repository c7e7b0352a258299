package com.welmerel.bizcal.ui.changelog.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.welmerel.bizcal.R
import kotlin.math.ceil

/**
 * Repeating horizontal strip of `R.drawable.changelog_clouds`, tiled across
 * the full width.
 */
@Composable
fun CloudBank(modifier: Modifier = Modifier) {
    // One painter is loaded and shared by every tile.
    val painter = painterResource(R.drawable.changelog_clouds)
    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        val maxTileWidth = CloudTileMaxWidth
        // Tile count fits the available width given each tile's natural max
        // width. We never render more than we need — wider screens get more
        // repeats, narrow screens get fewer (down to 1).
        val naturalCount = ceil(maxWidth / maxTileWidth).toInt()
        // A zero maxWidth makes ceil return 0, so this keeps at least one tile.
        val count = naturalCount.coerceAtLeast(1)
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // With weight(1f) every tile gets an equal share of the row. Because the count is
            // rounded up, no tile is wider than 480dp: 1000dp / 480dp = 2.08, so 3 tiles of about
            // 333dp each.
            repeat(count) {
                Image(
                    painter = painter,
                    contentDescription = null,
                    contentScale = ContentScale.FillWidth,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * Natural max width of one cloud tile; wider strips get more tiles.
 */
private val CloudTileMaxWidth = 480.dp
