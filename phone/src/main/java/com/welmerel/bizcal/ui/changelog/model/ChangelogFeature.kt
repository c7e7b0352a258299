/*
 * Holds one feature line's text and an optional drawable icon, which is null when absent.
 */
package com.welmerel.bizcal.ui.changelog.model

import androidx.annotation.DrawableRes

data class ChangelogFeature(
    val text: String,
    @DrawableRes val icon: Int? = null
) : ChangelogFeatureEntry
