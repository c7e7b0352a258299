package com.welmerel.bizcal.ui.changelog.components

import androidx.compose.ui.unit.Dp

/** Where the detail screenshot sits: its width plus its start and top insets. */
data class DetailPicturePlacement(val width: Dp, val startInset: Dp, val topInset: Dp)
