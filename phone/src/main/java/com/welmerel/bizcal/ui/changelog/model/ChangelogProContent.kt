/*
 * Upgrade page listing the pro feature titles, appended only when pro is not activated.
 */
package com.welmerel.bizcal.ui.changelog.model

data class ChangelogProContent(
    val title: String,
    val features: List<String>,
) : ChangelogPage
