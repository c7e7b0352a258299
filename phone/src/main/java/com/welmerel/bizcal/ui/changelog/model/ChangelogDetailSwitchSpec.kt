/*
 * Describes a switch by its label's resource ID. Both lambdas run with a DetailPageContext
 * receiver: one returns the checked state and the other handles changes.
 */
package com.welmerel.bizcal.ui.changelog.model

import androidx.annotation.StringRes

data class ChangelogDetailSwitchSpec(
    @StringRes val label: Int,
    val isChecked: DetailPageContext.() -> Boolean,
    val onCheckedChange: DetailPageContext.(Boolean) -> Unit
)
