/*
 * Describes a button by its label's string resource ID, with an action that receives a
 * DetailPageContext when it runs.
 */
package com.welmerel.bizcal.ui.changelog.model

import androidx.annotation.StringRes

data class ChangelogDetailButtonSpec(
    @StringRes val label: Int,
    val onClick: (DetailPageContext) -> Unit
)
