/*
 * Keeps the pro-feature headline string resource ids in one fixed list and exposes it to Java as a
 * static call.
 */
package com.welmerel.bizcal.util.pro

import com.welmerel.bizcal.R

/**
 * Headlines of the pro features, in the order the pro pages list them.
 */
object ProFeaturesStrings {

    /**
     * The getter gets a different JVM name because its default, getProFeatureTitles, would clash
     * with the function below.
     */
    @get:JvmName("proFeatureTitleList")
    val proFeatureTitles: List<Int> = listOf(
        R.string.pro_package_details_widgets_headline,
        R.string.pro_package_details_templates_headline,
        R.string.pro_package_details_multiselect_headline,
        R.string.pro_package_details_drag_and_drop_headline,
        R.string.pro_package_details_reminders_headline,
        R.string.pro_package_details_print_headline,
        R.string.pro_package_details_invites_headline,
        R.string.pro_package_details_import_export_headline,
        R.string.pro_package_details_link_contact_headline,
        R.string.pro_package_details_cancel_and_reschedule_headline,
        R.string.pro_package_details_attachments_general_headline,
        R.string.pro_package_details_ms_sync_general_headline,
    )

    @JvmStatic
    fun getProFeatureTitles(): List<Int> = proFeatureTitles
}
