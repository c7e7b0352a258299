/*
 * Resolved first-page content, where offerUpgrade is true only when ChangelogModel finds Pro
 * features inactive.
 */
package com.welmerel.bizcal.ui.changelog

internal data class ChangelogMainContent(
    val versionName: String,
    val proSection: ChangelogFeatureSection,
    val offerUpgrade: Boolean,
    val highlightSection: ChangelogFeatureSection,
    val minorChangesTitle: String,
    val minorChanges: List<String>
)
