package com.welmerel.bizcal.ui.changelog.model

import android.content.Context

/**
 * What a detail page's button and switch specs act on: the context the model was built with (an
 * Activity when the changelog screen built it, see ChangelogModel).
 */
typealias DetailPageContext = Context
