/*
 * Gathers the ProFeature values from the per-group files into one array per group, plus two arrays
 * of explanation entries. Business features and themes are filtered by Kindle Fire availability,
 * and every other array is kept as listed. The filter runs once, when the object is first
 * accessed, so its result stays fixed for the life of the process.
 */
package com.welmerel.bizcal.ui.gopro.features.data

import com.welmerel.bizcal.ui.gopro.features.model.ProFeature
import com.welmerel.bizcal.util.Util

object ProFeatures {

  /**
   * These arrays hold the ProExplanation_ entries, not ProFeature values like the group arrays
   * below.
   */
  val SupportTeamExplanations = arrayOf(
    ProExplanation_Team,
    ProExplanation_DevelopingApp,
    ProExplanation_EnableEnhancements
  )

  val NoAdsExplanations = arrayOf(
    ProExplanation_WhyAds,
    ProExplanation_EnhanceExperience
  )

  val MicrosoftSync = arrayOf(
    ProFeature_OutlookCalendar,
    ProFeature_Categories,
    ProFeature_MicrosoftToDo,
    ProFeature_MicrosoftOneDrive,
  )

  /**
   * Built as a list so it can be filtered, then turned into an array so its type matches the other
   * groups.
   */
  val BusinessFeatures = listOf(
    ProFeature_LinkedContact,
    ProFeature_Templates,
    ProFeature_DragNDrop,
    ProFeature_Multiselect,
    ProFeature_CopyToMultipleDays,
    ProFeature_CancelAndReschedule,
    ProFeature_LocationAutoComplete,
    ProFeature_AdvancedReminders,
    ProFeature_Invites,
    ProFeature_Print,
    ProFeature_ImportExport,
  )
    // On Kindle Fire devices only features available there are shown
    .filter { Util.isKindleFireDevice().not() || (it.availableOnKindleFire && Util.isKindleFireDevice()) }
    .toTypedArray()

  /**
   * Left unfiltered, so all three are shown on every device.
   */
  val SmartwatchAssistant: Array<ProFeature> = arrayOf(
    ProFeature_WatchApp,
    ProFeature_KeepTrack,
    ProFeature_ConvenientViews,
  )

  val Attachments = arrayOf(
    ProFeature_Filetypes,
    ProFeature_Photos,
    ProFeature_SynchronizeAttachments,
    ProFeature_ShareAttachments,
  )

  val ThemesAndConfigurations = listOf(
    ProFeature_22AppThemesAndColors,
    ProFeature_14WidgetThemes,
    ProFeature_AdvancedWidgetConfigurations,
    ProFeature_DayProWidget,
    ProFeature_CustomFontSizes,
  )
    // On Kindle Fire devices only features available there are shown
    .filter { (Util.isKindleFireDevice().not() || (it.availableOnKindleFire && Util.isKindleFireDevice())) }
    .toTypedArray()

  /**
   * Tasks and Weather are not filtered.
   */
  val Tasks = arrayOf(
    ProFeature_Priorities,
    ProFeature_Subtasks,
    ProFeature_RepeatingTasks,
  )

  val Weather = arrayOf(
    ProFeature_WeatherForecast,
    ProFeature_ShowingInDayProWidget,
  )

}
