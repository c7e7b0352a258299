package com.welmerel.bizcal.ui.compose.spacetheme.views

/**
 * The glow layer for a smaller button: blur, spread and offset shrunk by [factor], the colour
 * kept.
 */
internal fun GlowSpec.scaledBy(factor: Float): GlowSpec = copy(
    blur = blur * factor,
    spread = spread * factor,
    offsetY = offsetY * factor,
)
