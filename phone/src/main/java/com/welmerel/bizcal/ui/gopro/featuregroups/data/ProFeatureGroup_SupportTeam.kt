package com.welmerel.bizcal.ui.gopro.featuregroups.data

import com.welmerel.bizcal.ui.gopro.features.ProFeatureGroupType

/** The group the pro screen opens for the features of ProFeatures.SupportTeamExplanations. */
val ProFeatureGroup_SupportTeam: ProFeatureGroupType = ProFeatureGroupType.SUPPORT_TEAM
