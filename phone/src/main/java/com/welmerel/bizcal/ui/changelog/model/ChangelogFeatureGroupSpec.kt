/*
 * Describes a feature group, with its features and subtitle as resource IDs. Unlike the item spec,
 * its subtitle, icon and visibility check have no defaults and must be passed.
 */
package com.welmerel.bizcal.ui.changelog.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class ChangelogFeatureGroupSpec(
    val features: List<Int>,
    @StringRes val subtitle: Int?,
    @DrawableRes val icon: Int?,
    override val isVisible: () -> Boolean
) : ChangelogFeatureSpec
