/*
 * Unresolved changelog feature definition whose visibility is decided when the model is built.
 */
package com.welmerel.bizcal.ui.changelog.model

sealed interface ChangelogFeatureSpec {
    /**
     * Evaluated on each create call, and entries returning false are dropped before any strings
     * are resolved.
     */
    val isVisible: () -> Boolean
}
