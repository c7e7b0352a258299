/*
 * Bundles two colors and a drawable resource id as one value-compared styling record.
 */
package com.welmerel.bizcal.ui.changelog.pages

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color

internal data class FeatureStyle(
    val cardBackground: Color,
    val accent: Color,
    @param:DrawableRes val icon: Int
)
