package com.welmerel.bizcal.ui.changelog.components

import androidx.compose.ui.unit.Dp

/**
 * Insets for placing the hero and rocket illustrations in the changelog header.
 */
data class ChangelogHeaderInsets(
    val heroStart: Dp,
    val rocketEnd: Dp,
    val rocketDrop: Dp,
)
