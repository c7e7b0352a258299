package com.welmerel.bizcal.ui.changelog

/**
 * Last page, listing Pro feature titles, which is added only when Pro is inactive.
 */
internal data class ChangelogProContent(
    val title: String,
    val features: List<String>
) : ChangelogPage
