package com.welmerel.bizcal.ui.gopro.features.model

import androidx.annotation.StringRes
import com.welmerel.bizcal.ui.gopro.features.ProFeatureGroupType

/**
 * One feature the pro screen explains: a headline and a description (string resources) and the
 * group that holds it. The group sits behind a provider, so it is read only when asked for.
 * availableOnKindleFire false drops the feature from the lists shown on Kindle Fire devices.
 */
data class ProFeature(
    @StringRes val titleRes: Int,
    @StringRes val descriptionRes: Int,
    val availableOnKindleFire: Boolean = true,
    val featureGroupProvider: () -> ProFeatureGroupType,
) {
    /** The group this feature belongs to. */
    val featureGroup: ProFeatureGroupType
        get() = featureGroupProvider()
}
