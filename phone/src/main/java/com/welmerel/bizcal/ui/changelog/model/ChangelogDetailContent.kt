/*
 * Holds one detail page's ready text and optional parts. If omitted, bullets default to an empty
 * list, image, button and switch to null, and both flags to false.
 */
package com.welmerel.bizcal.ui.changelog.model

import androidx.annotation.DrawableRes

data class ChangelogDetailContent(
    val title: String,
    val paragraphs: List<String>,
    val bullets: List<String> = emptyList(),
    @DrawableRes val image: Int? = null,
    val button: ChangelogDetailButton? = null,
    val switch: ChangelogDetailSwitch? = null,
    val isProFeature: Boolean = false,
    val offerUpgrade: Boolean = false
) : ChangelogPage
