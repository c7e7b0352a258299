/*
 * Defines the four Microsoft sync pro features, covering Outlook calendar, categories, To Do and
 * OneDrive. Each feature pairs headline and description string resources with the Microsoft sync
 * feature group. A file-private helper builds them all, and ProFeatures.MicrosoftSync lists them
 * unfiltered, in this order.
 */
package com.welmerel.bizcal.ui.gopro.features.data

import androidx.annotation.StringRes
import com.welmerel.bizcal.R
import com.welmerel.bizcal.ui.gopro.featuregroups.data.ProFeatureGroup_MicrosoftSync
import com.welmerel.bizcal.ui.gopro.features.model.ProFeature

val ProFeature_OutlookCalendar = create(
  titleRes = R.string.pro_package_details_ms_sync_general_headline,
  descriptionRes = R.string.pro_package_details_ms_sync_general_description,
)

val ProFeature_Categories = create(
  titleRes = R.string.pro_package_details_ms_sync_categories_headline,
  descriptionRes = R.string.pro_package_details_ms_sync_categories_description,
)

val ProFeature_MicrosoftToDo = create(
  titleRes = R.string.pro_package_details_ms_sync_to_do_headline,
  descriptionRes = R.string.pro_package_details_ms_sync_to_do_description,
)

val ProFeature_MicrosoftOneDrive = create(
  titleRes = R.string.pro_package_details_ms_sync_onedrive_headline,
  descriptionRes = R.string.pro_package_details_ms_sync_onedrive_description,
)

/**
 * The group is supplied through a lambda, so it is resolved when the provider is called, not when
 * the vals are created; the Kindle Fire flag is left at ProFeature's default.
 */
private fun create(
  @StringRes titleRes: Int,
  @StringRes descriptionRes: Int,
) = ProFeature(
  titleRes = titleRes,
  descriptionRes = descriptionRes,
  featureGroupProvider = { ProFeatureGroup_MicrosoftSync },
)
