/*
 * Holds a switch's label, its starting checked state and a callback for each new checked value.
 */
package com.welmerel.bizcal.ui.changelog.model

data class ChangelogDetailSwitch(
    val label: String,
    val initialChecked: Boolean,
    val onCheckedChange: (Boolean) -> Unit
)
