/*
 * One string resource id that ChangelogModel resolves into one ChangelogFeature.
 */
package com.welmerel.bizcal.ui.changelog

import androidx.annotation.StringRes

internal data class ChangelogFeatureItemSpec(
    @StringRes val text: Int
) : ChangelogFeatureSpec
