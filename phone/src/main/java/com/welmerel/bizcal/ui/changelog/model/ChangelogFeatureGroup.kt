/*
 * Groups several features under an optional subtitle and icon, both defaulting to null. The group
 * itself is also an entry.
 */
package com.welmerel.bizcal.ui.changelog.model

import androidx.annotation.DrawableRes

data class ChangelogFeatureGroup(
    val features: List<ChangelogFeature>,
    val subtitle: String? = null,
    @DrawableRes val icon: Int? = null
) : ChangelogFeatureEntry
