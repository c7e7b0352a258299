/*
 * Pairs a button's display text with the action it runs on click, which takes no arguments.
 */
package com.welmerel.bizcal.ui.changelog.model

data class ChangelogDetailButton(
    val label: String,
    val onClick: () -> Unit
)
