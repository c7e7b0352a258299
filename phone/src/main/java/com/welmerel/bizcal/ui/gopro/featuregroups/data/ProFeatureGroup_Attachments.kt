package com.welmerel.bizcal.ui.gopro.featuregroups.data

import com.welmerel.bizcal.ui.gopro.features.ProFeatureGroupType

/** The group the pro screen opens for the features of ProFeatures.Attachments. */
val ProFeatureGroup_Attachments: ProFeatureGroupType = ProFeatureGroupType.ATTACHMENTS
