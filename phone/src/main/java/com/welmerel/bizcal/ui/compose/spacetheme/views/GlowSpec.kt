package com.welmerel.bizcal.ui.compose.spacetheme.views

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * One glow layer behind a SpaceButton: a rounded rect in [color], grown by [spread] on each side,
 * shifted vertically by [offsetY] and blurred with radius [blur].
 */
internal data class GlowSpec(
    val color: Color,
    val blur: Dp,
    val spread: Dp,
    val offsetY: Dp,
)
