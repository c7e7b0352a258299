/*
 * Declares five ProFeature values for themes and configuration, each a headline and a description
 * string resource. The create in this file also takes an availability flag, which defaults to
 * true, and passes it on to ProFeature. Only the features that set the flag to false differ from
 * the rest.
 */
package com.welmerel.bizcal.ui.gopro.features.data

import androidx.annotation.StringRes
import com.welmerel.bizcal.R
import com.welmerel.bizcal.ui.gopro.featuregroups.data.ProFeatureGroup_ThemesAndConfigurations
import com.welmerel.bizcal.ui.gopro.features.model.ProFeature

val ProFeature_22AppThemesAndColors = create(
  titleRes = R.string.pro_feature_list_5,
  descriptionRes = R.string.pro_package_details_dark_theme_description,
)

/**
 * This feature and the two widget features below pass false. That gives availableOnKindleFire
 * false to three of the five features here, while the app themes and font sizes keep the default.
 */
val ProFeature_14WidgetThemes = create(
  titleRes = R.string.pro_feature_list_6,
  descriptionRes = R.string.pro_package_details_widget_themes_description,
  availableOnKindleFire = false,
)

val ProFeature_AdvancedWidgetConfigurations = create(
  titleRes = R.string.pro_package_details_widgets_headline,
  descriptionRes = R.string.pro_package_details_widgets_description,
  availableOnKindleFire = false,
)

val ProFeature_DayProWidget = create(
  titleRes = R.string.pro_package_details_new_widget_headline,
  descriptionRes = R.string.pro_package_details_new_widget_description,
  availableOnKindleFire = false,
)

val ProFeature_CustomFontSizes = create(
  titleRes = R.string.pro_feature_list_16,
  descriptionRes = R.string.pro_package_details_font_sizes_description,
)

/**
 * Every feature in this file belongs to ProFeatureGroup_ThemesAndConfigurations; the group is read only when the provider is
 * called.
 */
private fun create(
  @StringRes titleRes: Int,
  @StringRes descriptionRes: Int,
  availableOnKindleFire: Boolean = true,
) = ProFeature(
  titleRes = titleRes,
  descriptionRes = descriptionRes,
  availableOnKindleFire = availableOnKindleFire,
  featureGroupProvider = { ProFeatureGroup_ThemesAndConfigurations },
)
