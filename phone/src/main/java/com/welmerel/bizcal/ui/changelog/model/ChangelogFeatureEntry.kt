/*
 * Marker interface with no members, giving single features and feature groups a common type.
 */
package com.welmerel.bizcal.ui.changelog.model

interface ChangelogFeatureEntry
