/*
 * Turns the static spec lists in Changelog into changelog content whose text is already filled in.
 * create reads the Pro state, then resolves every string resource through the given Context. The
 * result is a main page plus an ordered list of further pages. Private resolve extensions map each
 * spec type to its content type. The upgrade flag, derived from the Pro state, feeds both the main
 * page and the Pro detail pages.
 */
package com.welmerel.bizcal.ui.changelog

import android.app.Activity
import android.content.Context

import com.welmerel.bizcal.R
import com.welmerel.bizcal.util.ProUtil
import com.welmerel.bizcal.util.StoreUtil
import com.welmerel.bizcal.util.pro.ProFeaturesStrings

internal class ChangelogModel(
    val mainPage: ChangelogMainContent,
    val furtherPages: List<ChangelogPage>,
) {
    companion object {
        /**
         * Pro counts as activated when the ProUtil check or either StoreUtil check returns true,
         * and evaluation stops at the first true.
         */
        fun create(context: Context): ChangelogModel =
            create(
                context = context,
                proFeaturesActivated = ProUtil.isFeatureEnabled(context, 7) ||
                        StoreUtil.hideNotActivatedProFeatures() ||
                        StoreUtil.isBC2ProFlavor()
            )

        /**
         * Callers can pass the Pro state directly here instead of querying it, and all strings are
         * resolved eagerly so the model holds no resource ids.
         */
        internal fun create(context: Context, proFeaturesActivated: Boolean): ChangelogModel {
            // Only offer Pro upsell when Pro features are not activated
            val offerUpgrade = !proFeaturesActivated

            val mainPage = ChangelogMainContent(
                versionName = "2.55",
                proSection = ChangelogFeatureSection(
                    title = context.getString(R.string.changelog_pro),
                    entries = Changelog.proFeatures.map { spec -> spec.resolve(context) }
                ),
                offerUpgrade = offerUpgrade,
                highlightSection = ChangelogFeatureSection(
                    title = context.getString(R.string.changelog_without_pro),
                    entries = Changelog.highlightFeatures.map { spec -> spec.resolve(context) }
                ),
                minorChangesTitle = context.getString(R.string.changelog_normal),
                minorChanges = Changelog.minorFeatures.map(context::getString)
            )

            // Detail pages keep the order of Changelog.detailPages, and the Pro page, when added,
            // is always last; with three detail specs and Pro inactive, the list has four entries.
            val furtherPages = buildList {
                Changelog.detailPages.forEach { spec ->
                    add(spec.resolve(context, offerUpgrade))
                }
                if (!proFeaturesActivated) {
                    add(
                        ChangelogProContent(
                            title = context.getString(R.string.go_pro),
                            features = ProFeaturesStrings.getProFeatureTitles().map(context::getString)
                        )
                    )
                }
            }

            return ChangelogModel(mainPage = mainPage, furtherPages = furtherPages)
        }

        /**
         * Items become one ChangelogFeature each; groups resolve the subtitle only when it is
         * non-null, and they map every feature id, in order, to its own ChangelogFeature.
         */
        private fun ChangelogFeatureSpec.resolve(context: Context): ChangelogFeatureEntry {
            return when (this) {
                is ChangelogFeatureItemSpec -> ChangelogFeature(text = context.getString(text))
                is ChangelogFeatureGroupSpec -> ChangelogFeatureGroup(
                    subtitle = subtitle?.let(context::getString),
                    features = features.map { ChangelogFeature(text = context.getString(it)) }
                )
            }
        }

        private fun ChangelogDetailSpec.resolve(
            context: Context,
            offerUpgrade: Boolean
        ): ChangelogDetailContent {
            // offerUpgrade is true only for a Pro feature while Pro is inactive, so a Pro page
            // gets false once Pro is activated.
            return ChangelogDetailContent(
                title = context.getString(title),
                paragraphs = paragraphs.map(context::getString),
                bullets = bullets.map(context::getString),
                image = image,
                button = button?.resolve(context),
                isProFeature = isProFeature,
                offerUpgrade = isProFeature && offerUpgrade
            )
        }

        /**
         * The click does nothing unless the captured context is an Activity, in which case that
         * Activity is passed to the spec's onClick; the button also keeps a reference to the
         * context.
         */
        private fun ChangelogDetailButtonSpec.resolve(context: Context): ChangelogDetailButton {
            return ChangelogDetailButton(
                label = context.getString(label),
                onClick = {
                    (context as? Activity)?.let(onClick::invoke)
                }
            )
        }
    }
}
