package com.welmerel.bizcal.ui.gopro.featuregroups.data

import com.welmerel.bizcal.ui.gopro.features.ProFeatureGroupType

/** The group the pro screen opens for the features of ProFeatures.NoAdsExplanations. */
val ProFeatureGroup_NoAds: ProFeatureGroupType = ProFeatureGroupType.NO_ADS
