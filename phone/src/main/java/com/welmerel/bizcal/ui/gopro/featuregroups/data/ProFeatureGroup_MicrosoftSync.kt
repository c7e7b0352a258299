package com.welmerel.bizcal.ui.gopro.featuregroups.data

import com.welmerel.bizcal.ui.gopro.features.ProFeatureGroupType

/** The group the pro screen opens for the features of ProFeatures.MicrosoftSync. */
val ProFeatureGroup_MicrosoftSync: ProFeatureGroupType = ProFeatureGroupType.MICROSOFT_SYNC
