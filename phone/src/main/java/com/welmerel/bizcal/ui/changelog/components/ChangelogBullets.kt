/*
 * BulletList only loops over the strings and spaces the rows apart, while BulletLine draws each
 * row as a dot plus text. Both read the private size constants at the bottom, so changing one
 * constant changes every bullet.
 */
package com.welmerel.bizcal.ui.changelog.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Flat bullet list with top-aligned dots and wrapped text: gap=10dp between
 * items, 6dp dots, 12dp dot-to-text gap, dots top-aligned via a 7dp top padding.
 */
@Composable
fun BulletList(
    bullets: List<String>,
    color: Color,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(BulletGap),
    ) {
        // An empty list gives an empty Column, and duplicate strings each get their own line.
        for (text in bullets) {
            BulletLine(text = text, color = color)
        }
    }
}

@Composable
private fun BulletLine(text: String, color: Color) {
    // Top alignment keeps the dot beside the first line of wrapped text instead of centering it
    // against the whole paragraph.
    Row(verticalAlignment = Alignment.Top) {
        // The padding comes before size, so the dot itself stays 6dp and the 7dp only shifts it
        // down to line up with the first text line.
        Box(
            modifier = Modifier
                .padding(top = 7.dp)
                .size(BulletSize)
                .clip(CircleShape)
                .background(color),
        )
        Spacer(Modifier.width(BulletTextGap))
        // The text color is fixed to black at 80% alpha, so only the dot follows the color
        // argument.
        Text(
            text = text,
            color = Color(0xFF000000).copy(alpha = 0.80f),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

private val BulletGap = 10.dp
private val BulletSize = 6.dp
private val BulletTextGap = 12.dp
