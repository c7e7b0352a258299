package com.welmerel.bizcal.ui.changelog

import android.app.Activity
import com.welmerel.bizcal.BizCalApplication
import com.welmerel.bizcal.R
import com.welmerel.bizcal.ui.changelog.model.ChangelogDetailButtonSpec
import com.welmerel.bizcal.ui.changelog.model.ChangelogDetailSpec
import com.welmerel.bizcal.ui.changelog.model.ChangelogFeatureItemSpec
import com.welmerel.bizcal.ui.changelog.model.ChangelogFeatureSpec
import com.welmerel.bizcal.util.UpdateUtil

/**
 * What's new in this version, as string resources: the pro features, the highlights for everyone,
 * the minor changes and the detail pages. ChangelogModel turns it into the pages' text.
 */
object Changelog {

    val proFeatures: List<ChangelogFeatureSpec> = listOf(
        ChangelogFeatureItemSpec(R.string.changelog_v2520_pro_one, R.drawable.ic_stars_24dp),
        ChangelogFeatureItemSpec(R.string.changelog_v2520_pro_two, R.drawable.ic_stars_24dp),
        ChangelogFeatureItemSpec(R.string.changelog_v2520_pro_three, R.drawable.ic_stars_24dp),
    )

    val highlightFeatures: List<ChangelogFeatureSpec> = listOf(
        ChangelogFeatureItemSpec(R.string.changelog_v2520_cal_dav_title, isVisible = { BizCalApplication.isCalDavSyncEnabled() }),
        ChangelogFeatureItemSpec(R.string.changelog_v2500_microsoft_title, isVisible = { BizCalApplication.isMicrosoftSyncEnabled() }),
    )

    val minorFeatures: List<Int> = listOf(
        R.string.changelog_v2520_normal_one,
        R.string.changelog_v2520_normal_two,
    )

    val detailPages: List<ChangelogDetailSpec> = listOf(
        ChangelogDetailSpec(
            title = R.string.changelog_v2520_cal_dav_title,
            paragraphs = listOf(R.string.changelog_v2520_cal_dav_text),
            image = R.drawable.ill_changelog,
            button = activateButton(R.string.changelog_v2520_cal_dav_activate_feature_button_text),
            isVisible = { BizCalApplication.isCalDavSyncEnabled() },
        ),
        ChangelogDetailSpec(
            title = R.string.changelog_v2500_microsoft_title,
            paragraphs = listOf(R.string.changelog_v2500_microsoft_text),
            isProFeature = true,
            button = activateButton(R.string.changelog_v2500_microsoft_activate_feature_button_text),
            isVisible = { BizCalApplication.isMicrosoftSyncEnabled() },
        ),
    )

    /**
     * The old view-based pages (ChangelogFragment): one per visible detail page, its paragraphs
     * and bullets as the primary text, the pro button on pro features.
     */
    val pages: Array<ChangelogPage>
        get() = detailPages.filter { it.isVisible() }.map { spec ->
            ChangelogPage().apply {
                image = spec.image ?: R.drawable.changelog_welcome
                primaryTitle = spec.title
                primaryText = (spec.paragraphs + spec.bullets).toIntArray()
                primaryBulletColor = R.color.black
                showProButton = spec.isProFeature
                spec.button?.let { activateFeatureLabel = it.label }
            }
        }.toTypedArray()

    /** "Switch it on": the changelog closes and hands the feature back to the main screen. */
    private fun activateButton(label: Int) = ChangelogDetailButtonSpec(label) { context ->
        (context as? Activity)?.let { UpdateUtil.activateFeature(it, label) }
    }
}
