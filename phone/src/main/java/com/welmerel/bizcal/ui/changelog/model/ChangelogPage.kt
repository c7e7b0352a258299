/*
 * Marker for pages shown after the main changelog page, and ChangelogDetailContent and
 * ChangelogProContent are the kinds added to it here.
 */
package com.welmerel.bizcal.ui.changelog.model

sealed interface ChangelogPage
