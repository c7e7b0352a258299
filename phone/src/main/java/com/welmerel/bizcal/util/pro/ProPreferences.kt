/*
 * Maps preference keys to paid feature packages and resets paid settings to fixed values. Four
 * private key arrays feed getPackageForPreference, which tries them in a fixed order and falls
 * back to the free package. resetProPreferences works on Settings separately. It always resets the
 * reminder and weather options, then resets each feature group only when ProUtil reports that
 * group's number as not enabled. Finally, when given a BaseAuthActivity, it asks the activity to
 * revoke Microsoft services for the matching accounts. Everything lives in the companion object,
 * so no instance is needed and no state is kept between calls.
 */
package com.welmerel.bizcal.util.pro

import android.app.Activity
import android.os.Bundle

import com.welmerel.bizcal.data.settings.Settings
import com.welmerel.bizcal.data.settings.SettingsHelper.Templates
import com.welmerel.bizcal.ui.noos.BaseAuthActivity
import com.welmerel.bizcal.util.ABTesting
import com.welmerel.bizcal.util.ProUtil
import com.welmerel.bizcal.util.Util
import com.dorderex.noos.auth.UserService

class ProPreferences {


    companion object {
        /**
         * Checked first by getPackageForPreference; no key is shared with the later arrays today,
         * but if one were added to two arrays, this lookup order would decide its package.
         */
        private val KEYS_THEME_WIDGET: Array<String> = arrayOf(
                // theme
                "theme",
                "today_color_dark",
                "monday_color_dark",
                "tuesday_color_dark",
                "wednesday_color_dark",
                "thursday_color_dark",
                "friday_color_dark",
                "saturday_color_dark",
                "sunday_color_dark",
                "font_month_text",
                "font_month_numbers",
                "font_month_popup",
                "font_month_week_numbers",
                "font_week_time",
                "font_week_title",
                "font_week_location",
                "font_day_tasks",
                "font_agenda_title",
                "font_agenda_extra",
                "font_agenda_header",
                "font_event_calendar",
                "font_event_title",
                "font_event_date",
                "font_event_zone_repeat",
                "font_event_location",
                "font_event_description",
                // widget
                "appwidget_widget_calendars_use_app",
                "appwidget_widget_tasklists_use_app",
                "appwidget_widget_birthdays_use_app",
                "appwidget_font_day",
                "appwidget_font_location",
                "appwidget_font_event_task",
                "appwidget_font_time",
                "appwidget_font_title",
                "appwidget_list_show_subtasks",
                // agenda
                "agenda_color_box_layout",
                "agenda_color_box_size",
                "agenda_colorize_event_title",
                // month
                "month_colorize_event_title_in_popup"
        )

        private val KEYS_THEME_WIDGET_ALTERNATIVE_PRO_FEATURE_SET_1: Array<String> = arrayOf(
                "today_color_white",
                "monday_color_white",
                "tuesday_color_white",
                "wednesday_color_white",
                "thursday_color_white",
                "friday_color_white",
                "saturday_color_white",
                "sunday_color_white",
                "last_next_month_background_color_white"
        )

        /**
         * These four keys are the same four settings that the task block of resetProPreferences
         * writes, so keep the two lists in step when adding a key.
         */
        private val KEYS_TASKS: Array<String> = arrayOf(
                "tasks_show_overdue_today",
                "day_subtasks_sort",
                "tasks_show_color_box_subtasks",
                "tasks_subtasks_sort_order"
        )

        /**
         * Keys here, including the keyboard shortcut keys, map to PACKAGE_CREATION_MANIPULATION.
         */
        private val KEYS_CREATION_MANIPULATION: Array<String> = arrayOf(
                "link_contact_fill_in",
                "export_calendars",
                "import_calendars",
                "week_long_press",
                "week_copy_includes_attendees",
                "agenda_show_linked_contact",
                "month_show_linked_contact_in_popup",
                "tasks_show_linked_contact",
                "month_show_event_time",
                "attachments",
                "attachments_always_show_card_in_detail",
                "week_direct_editing",
                "week_drag_and_drop_interval",
                "day_keyboard_shortcuts",
                "week_activate_combine_events",
                // keyboard shortcuts for manipulation
                "keyboard_shortcut_print",
                "keyboard_shortcut_apply_template",
                "keyboard_shortcut_drag_and_drop_copy",
                "keyboard_shortcut_drag_and_drop_move",
                "keyboard_shortcut_multi_selection",
                "keyboard_shortcut_drag_and_drop_undo",
                "keyboard_shortcut_drag_and_drop_delete",
                "keyboard_shortcut_multi_copy",
                "keyboard_shortcut_mark_date_range"
        )

        /**
         * The reminder keys and the month and agenda weather flags here are the settings that
         * resetProPreferences writes unconditionally at its start.
         */
        private val KEYS_FULL: Array<String> = arrayOf(
                // reminder
                "vibration_length",
                "repeat_sound",
                "repeat_sound_max",
                "snooze_individual",
                "use_app_calendars",
                "use_app_tasklists",
                // other
                "day_show_weather",
                "day_weather_location",
                "day_weather_unit",
                "month_show_weather",
                "agenda_show_weather"
        )

        /**
         * The activity serves both as the Context for every Settings write and as both arguments
         * to ProUtil.isFeatureEnabled. All settings are written before any revocation request, so
         * the revocation step always starts after the local settings have been reset.
         */
        fun resetProPreferences(activity: Activity) {
            // default
            Settings.ReminderGeneral.setVibrationLength(activity, 0)
            Settings.ReminderGeneral.setRepeatSound(activity, 0)
            // The repeat sound count is reset to 0 while its maximum goes to 1, not 0.
            Settings.ReminderGeneral.setRepeatSoundMax(activity, 1)
            Settings.ReminderSnooze.setSnoozeIndividual(activity, 0)
            Settings.ReminderOngoing.setUseAppCalendars(activity, 0)
            Settings.ReminderOngoing.setUseAppTasklists(activity, 0)
            Settings.Month.setMonthShowWeather(activity, false)
            Settings.Agenda.setAgendaShowWeather(activity, false)

            // Creation / Manipulation features
            if (!ProUtil.isFeatureEnabled(activity, activity, 4)) {
                // This block runs only when ProUtil reports feature 4 as not enabled; the template
                // IDs go back to the Templates defaults rather than to literal values.
                Settings.Month.setMonthShowEventTime(activity, false)
                Settings.Week.setWeekDirectEditing(activity, false)
                Settings.Detail.setAttachmentsAlwaysShowCardInDetail(activity, false)
                Templates.setDefaultEventTemplateID(activity, Templates.DEF_DEFAULT_EVENT_TEMPLATE_ID)
                Templates.setDefaultTaskTemplateID(activity, Templates.DEF_DEFAULT_TASK_TEMPLATE_ID)
            }

            // Task features
            if (!ProUtil.isFeatureEnabled(activity, activity, 2)) {
                // This block is gated the same way on feature 2 and writes fixed values for the
                // subtask sort and display settings.
                Settings.Ui.setTasksShowOverdueToday(activity, false)
                Settings.Day.setDaySubtasksSort(activity, 1)
                Settings.Tasks.setTasksShowColorBoxSubtasks(activity, true)
                Settings.Tasks.setTasksSubtasksSortOrder(activity, 0)
            }

            // Theme and widgets
            if (!ProUtil.isFeatureEnabled(activity, activity, 1)) {
                // theme
                if (Settings.Themecolor.getTheme(activity) != 0) {
                    // The theme is only touched when it is not already 0. The result starts at 4,
                    // becomes 2 when the snow white A/B test is active, and otherwise drops to 0
                    // unless the blue diamond test is active. For example, snow white false and
                    // blue diamond true keeps 4. The day colors are written only inside this
                    // branch, so a user already on theme 0 keeps their stored dark colors.
                    var themeId = 4
                    if (ABTesting.isSnowWhiteThemeSetAsDefault(activity)) themeId = 2
                    else if (!ABTesting.isBlueDiamondThemeSetAsDefault(activity)) themeId = 0
                    Settings.Themecolor.setTheme(activity, themeId)
                    Settings.Themecolor.setTodayColorDark(activity, -13421773)
                    Settings.Themecolor.setMondayColorDark(activity, -14671840)
                    Settings.Themecolor.setTuesdayColorDark(activity, -14671840)
                    Settings.Themecolor.setWednesdayColorDark(activity, -14671840)
                    Settings.Themecolor.setThursdayColorDark(activity, -14671840)
                    Settings.Themecolor.setFridayColorDark(activity, -14671840)
                    Settings.Themecolor.setSaturdayColorDark(activity, -14671840)
                    Settings.Themecolor.setSundayColorDark(activity, -14671840)
                }

                // Font sizes are reset to 100 whatever the theme branch decided, because they sit
                // outside the theme check.
                Settings.UiFontsize.setFontMonthText(activity, 100)
                Settings.UiFontsize.setFontMonthNumbers(activity, 100)
                Settings.UiFontsize.setFontMonthText(activity, 100)
                Settings.UiFontsize.setFontMonthPopup(activity, 100)
                Settings.UiFontsize.setFontMonthWeekNumbers(activity, 100)

                Settings.UiFontsize.setFontWeekTime(activity, 100)
                Settings.UiFontsize.setFontWeekTitle(activity, 100)
                Settings.UiFontsize.setFontWeekLocation(activity, 100)

                Settings.UiFontsize.setFontAgendaTitle(activity, 100)
                Settings.UiFontsize.setFontAgendaExtra(activity, 100)

                Settings.UiFontsize.setFontEventCalendar(activity, 100)
                Settings.UiFontsize.setFontEventTitle(activity, 100)
                Settings.UiFontsize.setFontEventDate(activity, 100)
                Settings.UiFontsize.setFontEventZoneRepeat(activity, 100)
                Settings.UiFontsize.setFontEventLocation(activity, 100)
                Settings.UiFontsize.setFontEventDescription(activity, 100)

                // agenda
                Settings.Agenda.setAgendaColorBoxLayout(activity, 2)
                Settings.Agenda.setAgendaColorBoxSize(activity, 2)
                Settings.Agenda.setAgendaColorizeEventTitle(activity, false)
                // month
                Settings.Month.setMonthColorizeEventTitleInPopup(activity, false)
            }


            // Only a BaseAuthActivity can reach the user manager, so other activities skip this
            // step entirely. A null user list is also skipped. Each stored user whose services
            // include MICROSOFT_CALENDAR gets its own revokeService call.
            if (activity is BaseAuthActivity) {
                val userManagerHelper = activity.userManagerHelper
                val users = userManagerHelper.loadAllUsersFromAccounts(activity)
                users?.let {
                    for (user in users) {
                        if (user.user.services.contains(UserService.MICROSOFT_CALENDAR)) {
                            val bundle = Bundle()
                            // The four Microsoft services are passed as a single Gson JSON array
                            // string inside the Bundle, together with the user id under the second
                            // key.
                            bundle.putString("dialog.extra.bundle.services.json",
                                    Util.getGson().toJson(arrayOf(UserService.MICROSOFT_CALENDAR,
                                                            UserService.MICROSOFT_TASKS,
                                                            UserService.MICROSOFT_ONE_DRIVE,
                                                            UserService.MICROSOFT_MAILBOX_SETTINGS)))
                            bundle.putString("dialog.extra.bundle.user.id", user.user.id)

                            (activity).revokeService(bundle)
                        }
                    }
                }
            }
        }

        /**
         * The arrays are tried in a fixed order and the first match wins. A null or unknown key
         * matches nothing and yields PACKAGE_FREE. For example, "day_subtasks_sort" gives
         * PACKAGE_TASKS, "theme" gives PACKAGE_THEME_WIDGET, and "today_color_white" is in no
         * checked array, so it gives PACKAGE_FREE.
         */
        fun getPackageForPreference(key: String?): Int {
            return if (KEYS_THEME_WIDGET.contains(key)) {
                FeatureSet.PACKAGE_THEME_WIDGET.packageValue
            } else if (KEYS_TASKS.contains(key)) {
                FeatureSet.PACKAGE_TASKS.packageValue
            } else if (KEYS_CREATION_MANIPULATION.contains(key)) {
                FeatureSet.PACKAGE_CREATION_MANIPULATION.packageValue
            } else if (KEYS_FULL.contains(key)) {
                FeatureSet.PACKAGE_FULL.packageValue
            } else FeatureSet.PACKAGE_FREE.packageValue
        }
    }
}
