/*
 * Declares three ProFeature values for the smartwatch assistant, each a headline and a description
 * string resource. The create at the end of the file builds all of them with one shared group. It
 * takes no availability flag, so every feature here keeps the ProFeature default.
 */
package com.welmerel.bizcal.ui.gopro.features.data

import androidx.annotation.StringRes
import com.welmerel.bizcal.R
import com.welmerel.bizcal.ui.gopro.featuregroups.data.ProFeatureGroup_SmartwatchAssistant
import com.welmerel.bizcal.ui.gopro.features.model.ProFeature

val ProFeature_WatchApp = create(
  titleRes = R.string.schedule_on_the_go,
  descriptionRes = R.string.pro_watch_app,
)

val ProFeature_KeepTrack = create(
  titleRes = R.string.seamless_integration,
  descriptionRes = R.string.pro_watch_keep_track,
)

val ProFeature_ConvenientViews = create(
  titleRes = R.string.convenient_views,
  descriptionRes = R.string.pro_watch_views,
)

/**
 * Every feature in this file belongs to ProFeatureGroup_SmartwatchAssistant; the group is read only when the provider is
 * called.
 */
private fun create(
  @StringRes titleRes: Int,
  @StringRes descriptionRes: Int,
) = ProFeature(
  titleRes = titleRes,
  descriptionRes = descriptionRes,
  featureGroupProvider = { ProFeatureGroup_SmartwatchAssistant },
)
