package com.welmerel.bizcal.ui.gopro.features.data

import androidx.annotation.StringRes
import com.welmerel.bizcal.R
import com.welmerel.bizcal.ui.gopro.featuregroups.data.ProFeatureGroup_Weather
import com.welmerel.bizcal.ui.gopro.features.model.ProFeature

val ProFeature_WeatherForecast = create(
  titleRes = R.string.seven_days_weather_forecast,
  descriptionRes = R.string.pro_package_details_weather_description,
)

val ProFeature_ShowingInDayProWidget = create(
  titleRes = R.string.widget_daypro,
  descriptionRes = R.string.pro_package_details_weather_widget_day_pro,
)

/**
 * Every feature in this file belongs to ProFeatureGroup_Weather; the group is read only when the provider is
 * called.
 */
private fun create(
  @StringRes titleRes: Int,
  @StringRes descriptionRes: Int,
) = ProFeature(
  titleRes = titleRes,
  descriptionRes = descriptionRes,
  featureGroupProvider = { ProFeatureGroup_Weather },
)
