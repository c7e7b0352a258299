/*
 * Declares three ProFeature values for the support team explanations, each a headline and a
 * description string resource. All of them go through the private create at the end of the file,
 * which fixes their group. Adding an explanation here means calling create with two resource ids.
 */
package com.welmerel.bizcal.ui.gopro.features.data

import androidx.annotation.StringRes
import com.welmerel.bizcal.R
import com.welmerel.bizcal.ui.gopro.featuregroups.data.ProFeatureGroup_SupportTeam
import com.welmerel.bizcal.ui.gopro.features.model.ProFeature

val ProExplanation_Team = create(
  titleRes = R.string.dedicated_team,
  descriptionRes = R.string.pro_team,
)

val ProExplanation_DevelopingApp = create(
  titleRes = R.string.sustain_progress,
  descriptionRes = R.string.pro_developing_app,
)

val ProExplanation_EnableEnhancements = create(
  titleRes = R.string.enable_enhancements,
  descriptionRes = R.string.pro_enable_enhancements,
)

/**
 * Every feature in this file belongs to ProFeatureGroup_SupportTeam; the group is read only when the provider is
 * called.
 */
private fun create(
  @StringRes titleRes: Int,
  @StringRes descriptionRes: Int,
) = ProFeature(
  titleRes = titleRes,
  descriptionRes = descriptionRes,
  featureGroupProvider = { ProFeatureGroup_SupportTeam },
)
