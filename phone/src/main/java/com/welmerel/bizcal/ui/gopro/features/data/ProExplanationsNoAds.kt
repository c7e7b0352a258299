package com.welmerel.bizcal.ui.gopro.features.data

import androidx.annotation.StringRes
import com.welmerel.bizcal.R
import com.welmerel.bizcal.ui.gopro.featuregroups.data.ProFeatureGroup_NoAds
import com.welmerel.bizcal.ui.gopro.features.model.ProFeature

val ProExplanation_WhyAds = create(
  titleRes = R.string.why_ads,
  descriptionRes = R.string.pro_why_ads_explanation,
)

val ProExplanation_EnhanceExperience = create(
  titleRes = R.string.enhance_experience,
  descriptionRes = R.string.pro_no_ads_explanation,
)

/**
 * Every feature in this file belongs to ProFeatureGroup_NoAds; the group is read only when the provider is
 * called.
 */
private fun create(
  @StringRes titleRes: Int,
  @StringRes descriptionRes: Int,
) = ProFeature(
  titleRes = titleRes,
  descriptionRes = descriptionRes,
  featureGroupProvider = { ProFeatureGroup_NoAds },
)
