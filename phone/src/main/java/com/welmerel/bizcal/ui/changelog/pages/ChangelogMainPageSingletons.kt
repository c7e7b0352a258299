/*
 * Builds one fixed sample of ChangelogMainPage as a private composable lambda inside a singleton
 * object. It fills a ChangelogMainContent whose two sections each mix ChangelogFeatureGroup and
 * standalone ChangelogFeature entries in a single list. A single rendering therefore shows the
 * titled-group, untitled-group and standalone layouts next to each other. Closing the page does
 * nothing.
 */
package com.welmerel.bizcal.ui.changelog.pages

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.welmerel.bizcal.R
import com.welmerel.bizcal.ui.changelog.model.ChangelogFeature
import com.welmerel.bizcal.ui.changelog.model.ChangelogFeatureGroup
import com.welmerel.bizcal.ui.changelog.model.ChangelogFeatureSection
import com.welmerel.bizcal.ui.changelog.model.ChangelogMainContent

internal object ChangelogMainPageSingletons {

    /**
     * The content is created inside the lambda rather than in a plain field because stringResource
     * is itself composable and can only be called during composition. As a result, the content is
     * rebuilt each time the lambda composes.
     */
    private val mainPage = @Composable {
        // The features section lists three entry kinds in order: a group with a title, a group
        // without one, and a lone feature. minorChanges repeats the titled group and adds a lone
        // entry with an explicit icon. otherChangesPoints mixes one literal German string with two
        // localized resources.
        ChangelogMainPage(
            content = ChangelogMainContent(
                versionName = "2.54",
                features = ChangelogFeatureSection(
                    title = "Pro-Features",
                    entries = listOf(
                        ChangelogFeatureGroup(
                            points = listOf(
                                ChangelogFeature("Eine Gruppe mit Überschrift: die Features sind ihr untergeordnet."),
                                ChangelogFeature("Sie stehen eingerückt und mit kleinem Punkt unter dem Thema."),
                                ChangelogFeature("Ein absichtlich langer Eintrag, damit man sieht, dass der Punkt beim Umbruch auf der ersten Zeile stehen bleibt.")
                            ),
                            title = "Überschrift der Gruppe"
                        ),
                        ChangelogFeatureGroup(
                            points = listOf(
                                ChangelogFeature("Eine Gruppe ohne Überschrift: jedes Feature trägt selbst ein großes Bullet."),
                                ChangelogFeature("Sie teilen sich trotzdem eine gemeinsame Karte.")
                            )
                        ),
                        ChangelogFeature(
                            text = "Ein unabhängiges Feature mit eigenem Hintergrund."
                        )
                    )
                ),
                standardFeaturesBelow = true,
                minorChanges = ChangelogFeatureSection(
                    title = "Highlights",
                    entries = listOf(
                        ChangelogFeatureGroup(
                            points = listOf(
                                ChangelogFeature("Ein Highlight in einer Gruppe mit Überschrift."),
                                ChangelogFeature("Noch ein Highlight, eingerückt unter dem Thema.")
                            ),
                            title = "Überschrift der Gruppe"
                        ),
                        ChangelogFeature(
                            text = "Ein unabhängiges Highlight mit eigenem Icon.",
                            icon = R.drawable.ic_build_24dp
                        )
                    )
                ),
                otherChangesTitle = "Weitere Änderungen",
                otherChangesPoints = listOf(
                    "Aktualisierte Übersetzungen.",
                    stringResource(R.string.changelog_minor_improvements),
                    stringResource(R.string.changelog_bug_fixes)
                )
            ),
            onClose = {}
        )
    }
}
