/*
 * Declares three ProFeature values for the task features, each pairing a headline string resource
 * with a description one. They are built only through the private create at the end of the file.
 * Every value here therefore shares the tasks group and the default availableOnKindleFire of true.
 */
package com.welmerel.bizcal.ui.gopro.features.data

import androidx.annotation.StringRes
import com.welmerel.bizcal.R
import com.welmerel.bizcal.ui.gopro.featuregroups.data.ProFeatureGroup_Tasks
import com.welmerel.bizcal.ui.gopro.features.model.ProFeature

val ProFeature_Priorities = create(
  titleRes = R.string.priorities,
  descriptionRes = R.string.pro_package_details_tasks_priorities,
)

val ProFeature_Subtasks = create(
  titleRes = R.string.headline_subtasks,
  descriptionRes = R.string.pro_package_details_tasks_subtasks,
)

val ProFeature_RepeatingTasks = create(
  titleRes = R.string.repeating_tasks,
  descriptionRes = R.string.pro_package_details_repeating_tasks,
)

/**
 * Every feature in this file belongs to ProFeatureGroup_Tasks; the group is read only when the provider is
 * called.
 */
private fun create(
  @StringRes titleRes: Int,
  @StringRes descriptionRes: Int,
) = ProFeature(
  titleRes = titleRes,
  descriptionRes = descriptionRes,
  featureGroupProvider = { ProFeatureGroup_Tasks },
)
