/*
 * Resolved group of changelog features with an optional subtitle.
 */
package com.welmerel.bizcal.ui.changelog

internal data class ChangelogFeatureGroup(
    val features: List<ChangelogFeature>,
    val subtitle: String? = null
) : ChangelogFeatureEntry
