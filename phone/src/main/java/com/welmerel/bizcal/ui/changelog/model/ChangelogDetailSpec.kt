/*
 * Describes a detail page by string resource IDs rather than text, with title, paragraphs and
 * bullets all given as Int IDs.
 */
package com.welmerel.bizcal.ui.changelog.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class ChangelogDetailSpec(
    @StringRes val title: Int,
    val paragraphs: List<Int>,
    val bullets: List<Int> = emptyList(),
    @DrawableRes val image: Int? = null,
    val isProFeature: Boolean = false,
    val button: ChangelogDetailButtonSpec? = null,
    val switch: ChangelogDetailSwitchSpec? = null,
    val isVisible: () -> Boolean = { true }
)
