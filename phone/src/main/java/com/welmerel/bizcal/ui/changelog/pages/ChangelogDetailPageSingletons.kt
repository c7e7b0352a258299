/*
 * Builds fixed sample instances of ChangelogDetailPage as private composable lambdas held in a
 * singleton object. Each sample pairs hard-coded German copy with no-op callbacks. The two samples
 * fill different optional ChangelogDetailContent fields. One has an image, button, switch and both
 * flags, and the other has no image and lists features instead.
 */
package com.welmerel.bizcal.ui.changelog.pages

import androidx.compose.runtime.Composable
import com.welmerel.bizcal.R
import com.welmerel.bizcal.ui.changelog.model.ChangelogDetailButton
import com.welmerel.bizcal.ui.changelog.model.ChangelogDetailContent
import com.welmerel.bizcal.ui.changelog.model.ChangelogDetailSwitch

internal object ChangelogDetailPageSingletons {

    /**
     * Fills every optional field: an image, a button, a switch and both isPro and isNew set to
     * true. The button and switch callbacks and onClose are empty, so interacting with this sample
     * changes no state.
     */
    private val detailWithButton = @Composable {
        ChangelogDetailPage(
            content = ChangelogDetailContent(
                title = "Pro-Feature Detailseite mit Button",
                descriptionParagraphs = listOf(
                    "Aufgaben lassen sich jetzt direkt in der Liste anfassen und an eine neue Position ziehen. Die Reihenfolge wird gespeichert und mit deinen anderen Geräten synchronisiert.",
                    "Ziehe eine Aufgabe auf eine andere, um sie zur Unteraufgabe zu machen — und wieder heraus, um sie zu lösen."
                ),
                imageRes = R.drawable.ill_changelog,
                button = ChangelogDetailButton("Feature aktivieren") { },
                switch = ChangelogDetailSwitch("Zeitumstellungen in App und Widgets anzeigen", checked = true) { },
                isPro = true,
                isNew = true
            ),
            onClose = {}
        )
    }

    /**
     * Passes imageRes as null and omits button and switch, leaving them at the constructor's
     * defaults, while adding a features list that the first sample does not have.
     */
    private val detailWithoutImage = @Composable {
        ChangelogDetailPage(
            content = ChangelogDetailContent(
                title = "Eine Detailseite ohne Bild mit Auflistung",
                descriptionParagraphs = listOf(
                    "Ohne Bild bleibt der Himmel genauso hoch wie auf jeder anderen Seite, damit beim Wischen keine Stufe entsteht — er ist dann einfach leer.",
                    "Der Text beginnt wie gewohnt unter den Wolken."
                ),
                features = listOf(
                    "Er ist optional: ohne Button endet die Seite mit dem Text.",
                    "Er trägt sein Label, statt die Breite zu füllen."
                ),
                imageRes = null
            ),
            onClose = {}
        )
    }
}
