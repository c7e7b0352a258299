package com.welmerel.bizcal.ui.compose.spacetheme.views

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.welmerel.bizcal.ui.compose.spacetheme.getSpaceColors

object SpaceButton {

    /**
     * The default color is read from getSpaceColors() on every call, so it follows the current
     * space colors unless the caller passes one.
     */
    @Composable
    fun Secondary(
        text: String,
        onClick: () -> Unit,
        modifier: Modifier = Modifier,
        enabled: Boolean = true,
        size: SpaceButtonSize = SpaceButtonSize.NORMAL,
        loading: Boolean = false,
        color: Color = getSpaceColors().accent
    ) = SpaceButtonImpl(
        variant = SpaceButtonVariant.SECONDARY,
        text = text,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        size = size,
        loading = loading,
        color = color
    )

    /**
     * Takes no color and passes none, so every Pro button keeps SpaceButtonImpl's own color and
     * callers cannot recolor it.
     */
    @Composable
    fun Pro(
        text: String,
        onClick: () -> Unit,
        modifier: Modifier = Modifier,
        enabled: Boolean = true,
        size: SpaceButtonSize = SpaceButtonSize.NORMAL,
        loading: Boolean = false,
    ) = SpaceButtonImpl(
        variant = SpaceButtonVariant.PRO,
        text = text,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        size = size,
        loading = loading
    )
}
