/*
 * Builds a private composable sample of ChangelogProPage whose title and feature list come
 * entirely from string resources.
 */
package com.welmerel.bizcal.ui.changelog.pages

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.welmerel.bizcal.R
import com.welmerel.bizcal.ui.changelog.model.ChangelogProContent
import com.welmerel.bizcal.util.pro.ProFeaturesStrings

internal object ChangelogProPageSingletons {

    private val proPage = @Composable {
        // Each id in ProFeaturesStrings.proFeatureTitles is resolved with stringResource, keeping
        // the order of that list.
        ChangelogProPage(
            page = ChangelogProContent(
                title = stringResource(R.string.go_pro),
                features = ProFeaturesStrings.proFeatureTitles.map { stringResource(it) }
            )
        )
    }
}
