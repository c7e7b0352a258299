/*
 * Fully resolved first changelog page, holding the version, the pro and highlight sections, and
 * the minor change texts.
 */
package com.welmerel.bizcal.ui.changelog.model

data class ChangelogMainContent(
    val versionName: String,
    val proSection: ChangelogFeatureSection,
    val offerUpgrade: Boolean,
    val highlightSection: ChangelogFeatureSection,
    val minorChangesTitle: String,
    val minorChanges: List<String>,
)
