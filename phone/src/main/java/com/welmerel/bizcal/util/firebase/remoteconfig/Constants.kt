/*
 * Names the remote config keys the app reads, each constant carrying its key text with the shared
 * "bc2_" prefix.
 */
package com.welmerel.bizcal.util.firebase.remoteconfig

/**
 * Some keys are shortened, so always pass string, never name.
 */
enum class Constants(val string: String) {
    ENABLE_NEW_GOPRO_ACTIVITY("bc2_enable_new_gopro_activity"),
    ENABLE_GOPRO_TEST("bc2_enable_gopro_test"),
    NUMBER_OF_TIMES_TO_SHOW_ADS("bc2_number_of_times_to_show_ads"),
    POSITION_OF_FEATURE_GROUP_SUPPORT_THE_TEAM("bc2_position_feat_group_sup_the_team"),
    SHOW_ADS("bc2_show_ads"),
    SKIP_ONBOARDING_PAGE("bc2_skip_onboarding_page"),
    FILTER_OUT_GOOGLE_BIRTHDAYS_IN_PRIMARY_CALENDAR("bc2_filter_out_google_birthdays_in_primary_calendar"),
    EMOTICONS_ENABLED_PER_DEFAULT("bc2_emoticons_enabled_default")
}
