/*
 * Holds three ready-made header lambdas, each calling MainAndProHeader with a different set of
 * arguments, for use wherever a composable slot is expected.
 */
package com.welmerel.bizcal.ui.changelog.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.welmerel.bizcal.R

/**
 * Header content for the Main flavor ("What's New?" / Version) and the
 * Pro flavor ("Go Pro!").
 */
object ComposableSingletonsMainAndProHeader {
    @JvmField
    val mainHeader: @Composable () -> Unit = {
        MainAndProHeader(
            headline = "2.56",
            whatsNewLabel = stringResource(id = R.string.what_is_new),
            versionLabel = stringResource(id = R.string.version),
        )
    }

    /**
     * Only this variant passes rocketRes, and it leaves out both labels.
     */
    @JvmField
    val proHeader: @Composable () -> Unit = {
        MainAndProHeader(
            headline = stringResource(id = R.string.go_pro),
            rocketRes = R.drawable.rocket_pro,
        )
    }

    /**
     * Same as mainHeader, except progress is fixed at 1f.
     */
    @JvmField
    val mainHeaderFullProgress: @Composable () -> Unit = {
        MainAndProHeader(
            headline = "2.56",
            whatsNewLabel = stringResource(id = R.string.what_is_new),
            versionLabel = stringResource(id = R.string.version),
            progress = { 1f },
        )
    }
}
