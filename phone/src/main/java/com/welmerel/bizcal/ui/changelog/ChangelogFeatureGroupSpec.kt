/*
 * Unresolved group of string resource ids, turned into ChangelogFeatureGroup by ChangelogModel.
 */
package com.welmerel.bizcal.ui.changelog

import androidx.annotation.StringRes

internal data class ChangelogFeatureGroupSpec(
    val features: List<Int>,
    @StringRes val subtitle: Int? = null
) : ChangelogFeatureSpec
