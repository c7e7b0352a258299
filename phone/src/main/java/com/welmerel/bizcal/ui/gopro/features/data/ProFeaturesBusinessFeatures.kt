/*
 * Defines the eleven business pro features. Each gets a headline and description string resource
 * plus a link to the business feature group. A file-private helper builds them all, and it
 * defaults Kindle Fire availability to true. ProFeatures.BusinessFeatures then drops any feature
 * marked false when running on a Kindle Fire.
 */
package com.welmerel.bizcal.ui.gopro.features.data

import androidx.annotation.StringRes
import com.welmerel.bizcal.R
import com.welmerel.bizcal.ui.gopro.featuregroups.data.ProFeatureGroup_BusinessFeatures
import com.welmerel.bizcal.ui.gopro.features.model.ProFeature

val ProFeature_LinkedContact = create(
  titleRes = R.string.pro_package_details_link_contact_headline,
  descriptionRes = R.string.pro_package_details_link_contact_description,
)

/**
 * The only feature in this group marked unavailable on Kindle Fire, so the filter in
 * ProFeatures.BusinessFeatures removes just this one there.
 */
val ProFeature_Templates = create(
  titleRes = R.string.pro_package_details_templates_headline,
  descriptionRes = R.string.pro_package_details_templates_description,
  availableOnKindleFire = false,
)

val ProFeature_DragNDrop = create(
  titleRes = R.string.pro_package_details_drag_and_drop_headline,
  descriptionRes = R.string.pro_package_details_drag_and_drop_description,
)

val ProFeature_Multiselect = create(
  titleRes = R.string.pro_package_details_multiselect_headline,
  descriptionRes = R.string.pro_package_details_multiselect_description,
)

/**
 * The title uses a string key outside the pro_package_details_ pattern.
 */
val ProFeature_CopyToMultipleDays = create(
  titleRes = R.string.copy_events_to_multiple_days,
  descriptionRes = R.string.pro_package_details_copy_events_multiple_days,
)

val ProFeature_CancelAndReschedule = create(
  titleRes = R.string.pro_package_details_cancel_and_reschedule_headline,
  descriptionRes = R.string.pro_package_details_cancel_and_reschedule_description,
)

/**
 * The title is likewise taken from a pro_feature_list_ key.
 */
val ProFeature_LocationAutoComplete = create(
  titleRes = R.string.pro_feature_list_12,
  descriptionRes = R.string.pro_package_details_location_autocomplete,
)

val ProFeature_AdvancedReminders = create(
  titleRes = R.string.pro_package_details_reminders_headline,
  descriptionRes = R.string.pro_package_details_reminders_description,
)

val ProFeature_Invites = create(
  titleRes = R.string.pro_package_details_invites_headline,
  descriptionRes = R.string.pro_package_details_invites_description,
)

val ProFeature_Print = create(
  titleRes = R.string.pro_package_details_print_headline,
  descriptionRes = R.string.pro_package_details_print_description,
)

val ProFeature_ImportExport = create(
  titleRes = R.string.pro_package_details_import_export_headline,
  descriptionRes = R.string.pro_package_details_import_export_description,
)

/**
 * Because this function is private at top level, it is visible only in this file, so each feature
 * file can declare its own create without a clash. Unlike the Attachments and Microsoft versions,
 * this one passes availableOnKindleFire on to ProFeature; the default of true means only an
 * explicit false opts a feature out.
 */
private fun create(
  @StringRes titleRes: Int,
  @StringRes descriptionRes: Int,
  availableOnKindleFire: Boolean = true,
) = ProFeature(
  titleRes = titleRes,
  descriptionRes = descriptionRes,
  availableOnKindleFire = availableOnKindleFire,
  featureGroupProvider = { ProFeatureGroup_BusinessFeatures },
)
