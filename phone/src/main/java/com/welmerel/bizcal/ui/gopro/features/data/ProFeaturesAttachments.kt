/*
 * Defines the four attachment pro features. Each pairs a headline string resource with a
 * description string resource and links back to the Attachments feature group. All four are built
 * through one file-private helper, so the group link is set in one place. ProFeatures.Attachments
 * lists them in this order.
 */
package com.welmerel.bizcal.ui.gopro.features.data

import androidx.annotation.StringRes
import com.welmerel.bizcal.R
import com.welmerel.bizcal.ui.gopro.featuregroups.data.ProFeatureGroup_Attachments
import com.welmerel.bizcal.ui.gopro.features.model.ProFeature

val ProFeature_Filetypes = create(
  titleRes = R.string.pro_package_details_attachments_general_headline,
  descriptionRes = R.string.pro_package_details_attachments_general_description,
)

val ProFeature_Photos = create(
  titleRes = R.string.pro_package_details_attachments_photos_headline,
  descriptionRes = R.string.pro_package_details_attachments_photos_description,
)

val ProFeature_SynchronizeAttachments = create(
  titleRes = R.string.pro_package_details_attachments_sync_headline,
  descriptionRes = R.string.pro_package_details_attachments_sync_description,
)

val ProFeature_ShareAttachments = create(
  titleRes = R.string.pro_package_details_attachments_guests_headline,
  descriptionRes = R.string.pro_package_details_attachments_guests_description,
)

/**
 * The provider is a lambda, so ProFeatureGroup_Attachments is read only when the lambda is
 * invoked, not when these top-level vals are initialized. availableOnKindleFire is not passed, so
 * ProFeature's default applies.
 */
private fun create(
  @StringRes titleRes: Int,
  @StringRes descriptionRes: Int,
) = ProFeature(
  titleRes = titleRes,
  descriptionRes = descriptionRes,
  featureGroupProvider = { ProFeatureGroup_Attachments },
)
