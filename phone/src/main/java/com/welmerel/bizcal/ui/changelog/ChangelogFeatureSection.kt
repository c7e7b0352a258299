/*
 * Titled list of entries; ChangelogModel builds one for Pro features and one for highlights.
 */
package com.welmerel.bizcal.ui.changelog

internal data class ChangelogFeatureSection(
    val title: String,
    val entries: List<ChangelogFeatureEntry>
)
