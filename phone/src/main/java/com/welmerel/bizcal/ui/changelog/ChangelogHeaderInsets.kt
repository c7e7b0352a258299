/*
 * Holds three Compose Dp measurements as one immutable, comparable value.
 */
package com.welmerel.bizcal.ui.changelog

import androidx.compose.ui.unit.Dp

internal data class ChangelogHeaderInsets(
    val heroStart: Dp,
    val rocketEnd: Dp,
    val rocketDrop: Dp
)
