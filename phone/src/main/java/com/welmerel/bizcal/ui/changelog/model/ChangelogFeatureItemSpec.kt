/*
 * Describes one feature by its text resource ID. The icon defaults to null, and the visibility
 * check defaults to always returning true.
 */
package com.welmerel.bizcal.ui.changelog.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class ChangelogFeatureItemSpec(
    @StringRes val text: Int,
    @DrawableRes val icon: Int? = null,
    override val isVisible: () -> Boolean = { true }
) : ChangelogFeatureSpec
