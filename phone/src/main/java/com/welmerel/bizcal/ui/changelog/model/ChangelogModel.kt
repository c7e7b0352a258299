/*
 * Builds the changelog screen model from the static Changelog definitions by turning resource-id
 * specs into resolved strings and callbacks. The public create decides whether pro features count
 * as activated. The internal create then assembles one main page and a list of further pages.
 * Feature specs and detail specs are first filtered by their isVisible predicate, and each spec
 * kind is resolved by its own private overload. Button and switch callbacks capture the Context
 * passed in, so the model keeps a reference to it for as long as the model lives.
 */
package com.welmerel.bizcal.ui.changelog.model

import android.app.Activity
import android.content.Context
import com.welmerel.bizcal.R
import com.welmerel.bizcal.ui.changelog.Changelog
import com.welmerel.bizcal.util.ProUtil
import com.welmerel.bizcal.util.StoreUtil
import com.welmerel.bizcal.util.pro.ProFeaturesStrings

/**
 * mainPage is always present, while furtherPages keeps detail pages in Changelog.detailPages
 * order, followed by the pro offer page when that page is added.
 */
class ChangelogModel(
    val mainPage: ChangelogMainContent,
    val furtherPages: List<ChangelogPage>,
) {
    companion object {
        /**
         * Pro features count as activated when the feature check passes or either store check
         * holds, and any true result suppresses every upgrade offer.
         */
        fun create(context: Context): ChangelogModel {
            return create(
                context = context,
                proFeaturesActivated = ProUtil.isFeatureEnabled(context, 7) ||
                        StoreUtil.hideNotActivatedProFeatures() ||
                        StoreUtil.isBC2ProFlavor(),
            )
        }

        /**
         * Internal so that the activation flag can be supplied directly, bypassing ProUtil and
         * StoreUtil.
         */
        internal fun create(context: Context, proFeaturesActivated: Boolean): ChangelogModel {
            val offerUpgrade = !proFeaturesActivated

            // versionName is a fixed literal rather than package metadata, and minorChanges are
            // not filtered by visibility, unlike the pro and highlight entries.
            val mainContent = ChangelogMainContent(
                versionName = "2.56",
                proSection = ChangelogFeatureSection(
                    title = context.getString(R.string.changelog_pro),
                    entries = Changelog.proFeatures
                        .filter { it.isVisible() }
                        .map { resolve(it, context) },
                ),
                offerUpgrade = offerUpgrade,
                highlightSection = ChangelogFeatureSection(
                    title = context.getString(R.string.changelog_without_pro),
                    entries = Changelog.highlightFeatures
                        .filter { it.isVisible() }
                        .map { resolve(it, context) },
                ),
                minorChangesTitle = context.getString(R.string.changelog_normal),
                minorChanges = Changelog.minorFeatures.map { context.getString(it) },
            )

            val furtherPages = buildList {
                Changelog.detailPages
                    .filter { it.isVisible() }
                    .forEach { add(resolve(it, context, offerUpgrade)) }

                // Example: with activation false and two visible detail pages, this yields three
                // further pages, the last one being the go-pro list, while activation true yields
                // only the two pages.
                if (!proFeaturesActivated) {
                    add(
                        ChangelogProContent(
                            title = context.getString(R.string.go_pro),
                            features = ProFeaturesStrings.proFeatureTitles.map(context::getString),
                        ),
                    )
                }
            }

            return ChangelogModel(
                mainPage = mainContent,
                furtherPages = furtherPages,
            )
        }

        /**
         * Dispatches on the sealed spec type, so the when is exhaustive, and each feature inside a
         * group is built from its text alone, with only the group carrying the icon.
         */
        private fun resolve(spec: ChangelogFeatureSpec, context: Context): ChangelogFeatureEntry {
            return when (spec) {
                is ChangelogFeatureItemSpec -> ChangelogFeature(
                    text = context.getString(spec.text),
                    icon = spec.icon,
                )
                is ChangelogFeatureGroupSpec -> ChangelogFeatureGroup(
                    features = spec.features.map { ChangelogFeature(context.getString(it)) },
                    subtitle = spec.subtitle?.let { context.getString(it) },
                    icon = spec.icon,
                )
            }
        }

        /**
         * A detail page offers an upgrade only when it is a pro feature and pro is not activated,
         * so isProFeature true with activation false gives true.
         */
        private fun resolve(
            spec: ChangelogDetailSpec,
            context: Context,
            offerUpgrade: Boolean,
        ): ChangelogDetailContent {
            return ChangelogDetailContent(
                title = context.getString(spec.title),
                paragraphs = spec.paragraphs.map { context.getString(it) },
                bullets = spec.bullets.map { context.getString(it) },
                image = spec.image,
                button = spec.button?.let { resolve(it, context) },
                switch = spec.`switch`?.let { resolve(it, context) },
                isProFeature = spec.isProFeature,
                offerUpgrade = spec.isProFeature && offerUpgrade,
            )
        }

        /**
         * isChecked is read once during the build, so initialChecked is a snapshot, and later
         * toggles go through onCheckedChange with the captured context.
         */
        private fun resolve(spec: ChangelogDetailSwitchSpec, context: Context): ChangelogDetailSwitch {
            return ChangelogDetailSwitch(
                label = context.getString(spec.label),
                initialChecked = spec.isChecked(context),
                onCheckedChange = { checked -> spec.onCheckedChange(context, checked) },
            )
        }

        /**
         * The click lambda captures the build-time context, so a click from a non-Activity context
         * does nothing.
         */
        private fun resolve(spec: ChangelogDetailButtonSpec, context: Context): ChangelogDetailButton {
            return ChangelogDetailButton(
                label = context.getString(spec.label),
                onClick = {
                    // Only an Activity context can handle the click
                    (context as? Activity)?.let { activity ->
                        spec.onClick(activity)
                    }
                },
            )
        }
    }
}
