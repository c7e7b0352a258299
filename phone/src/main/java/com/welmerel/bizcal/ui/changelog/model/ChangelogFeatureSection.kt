/*
 * Groups resolved changelog entries under one localized heading for display.
 */
package com.welmerel.bizcal.ui.changelog.model

data class ChangelogFeatureSection(
    val title: String,
    val entries: List<ChangelogFeatureEntry>,
)
