package com.welmerel.bizcal.data.settings;

import android.content.Context;

import androidx.preference.PreferenceManager;

import java.util.Set;

/**
 * Abstract only as a container: it holds no state, and every member is a static nested class whose
 * methods read or write the app's default SharedPreferences. All keys in every nested class share
 * that one file. A new key must not reuse any string already used here. Renaming an existing key
 * leaves the old value behind and resets the setting to its default. Each key is tied to one value
 * type, and reading it with a getter of another type throws ClassCastException.
 */
public abstract class Settings {

    // ---- Special Calendars ----

    public static class SpecialCalendars {
        /**
         * Null on purpose as a default. getMoonPhases returns null, not an empty set, until a set
         * has been stored, so every caller must check for null before iterating.
         */
        public static final Set DEF_MOON_PHASES = null;

        public static int getLunarCalendar(Context context) {
            // The first read of the default preferences loads the file from disk and can block the
            // calling thread. Later reads come from memory.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("lunar_calendar", 0);
        }

        public static void setLunarCalendar(Context context, int lunarCalendar) {
            // apply updates the in-memory value at once, so a getter called right after sees it.
            // The disk write happens later in the background and reports no failure to the caller.
            // No setter in this class checks ranges, so getters return whatever int was last
            // stored.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("lunar_calendar", lunarCalendar).apply();
        }

        /**
         * The returned set belongs to the preferences store and must not be modified in place;
         * build a new set and pass it to setMoonPhases. Because the Set type is raw, element types
         * are not checked at compile time.
         */
        public static Set getMoonPhases(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("moon_phases", DEF_MOON_PHASES);
        }
        /**
         * Passing null removes the key, and the next getMoonPhases call falls back to
         * DEF_MOON_PHASES, which is also null.
         */
        public static void setMoonPhases(Context context, Set set) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("moon_phases", set).apply();
        }

        public static boolean getDaylightSavingTimeChanges(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("daylight_saving_time_changes", true);
        }

        public static void setDaylightSavingTimeChanges(Context context, boolean daylightSavingTimeChanges) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("daylight_saving_time_changes", daylightSavingTimeChanges).apply();
        }
    }

    // ---- Time ----

    public static class Time {
        /**
         * Returns 2 until a day is stored. The setter accepts any int unchecked.
         */
        public static int getWeekStartDay(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("week_start_day", 2);
        }

        public static void setWeekStartDay(Context context, int day) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("week_start_day", day).apply();
        }

        public static int getWeeknumberFormat(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("weeknumber_format", 0);
        }

        public static void setWeeknumberFormat(Context context, int weeknumNumberFormat) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("weeknumber_format", weeknumNumberFormat).apply();
        }

        /**
         * Defaults to 480, and the end time defaults to 1320. The two are stored separately, and
         * nothing here keeps the start below the end.
         */
        public static int getStartTime(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("start_time", 480);
        }

        /**
         * Accepts any int. Writing a start after the stored end is not rejected here.
         */
        public static void setStartTime(Context context, int startTime) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("start_time", startTime).apply();
        }

        public static int getEndTime(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("end_time", 1320);
        }

        public static void setEndTime(Context context, int endTime) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("end_time", endTime).apply();
        }

        public static boolean getUseHomeTimeZone(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_home_time_zone", false);
        }

        public static void setUseHomeTimeZone(Context context, boolean useHomeTimeZone) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("use_home_time_zone", useHomeTimeZone).apply();
        }

        public static String getHomeTimeZone(Context context) {
            // Returns an empty string, not null, when nothing has been stored. This value is
            // independent of use_home_time_zone, so the flag can be true while no zone is stored.
            return PreferenceManager.getDefaultSharedPreferences(context).getString("home_time_zone", "");
        }

        public static void setHomeTimeZone(Context context, String homeTimeZone) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("home_time_zone", homeTimeZone).apply();
        }
    }

    // ---- Tasks ----

    public static class Tasks {
        public static int getTasksDefaultGrouping(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tasks_default_grouping", 0);
        }

        public static void setTasksDefaultGrouping(Context context, int tasksDefaultGroupingSettings) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tasks_default_grouping", tasksDefaultGroupingSettings).apply();
        }

        /**
         * Defaults to 2, while the subtask sort order defaults to 0. The two keys are read and
         * written independently.
         */
        public static int getTasksDefaultSortMode(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tasks_default_sort_mode", 2);
        }

        public static void setTasksDefaultSortMode(Context context, int tasksDefaultSortMode) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tasks_default_sort_mode", tasksDefaultSortMode).apply();
        }

        public static int getTasksSubtasksSortOrder(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tasks_subtasks_sort_order", 0);
        }

        /**
         * Writes tasks_subtasks_sort_order, not tasks_default_sort_mode, whatever the parameter is
         * called.
         */
        public static void setTasksSubtasksSortOrder(Context context, int tasksDefaultSortMode) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tasks_subtasks_sort_order", tasksDefaultSortMode).apply();
        }

        public static boolean getTasksDragDropSortedModes(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tasks_drag_drop_sorted_modes", true);
        }

        public static void setTasksDragDropSortedModes(Context context, boolean dragDropSortedModes) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("tasks_drag_drop_sorted_modes", dragDropSortedModes).apply();
        }

        public static int getTasksPostponeTime(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tasks_postpone_time", 1);
        }

        public static void setTasksPostponeTime(Context context, int tasksPostponeTime) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tasks_postpone_time", tasksPostponeTime).apply();
        }

        public static boolean getTasksShowMapIcon(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tasks_show_map_icon", true);
        }

        public static void setTasksShowMapIcon(Context context, boolean showMapIcon) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("tasks_show_map_icon", showMapIcon).apply();
        }

        public static boolean getTasksShowLinkedContact(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tasks_show_linked_contact", true);
        }

        public static void setTasksShowLinkedContact(Context context, boolean showLinkedContact) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("tasks_show_linked_contact", showLinkedContact).apply();
        }

        public static boolean getTasksShowColorBoxSubtasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tasks_show_color_box_subtasks", true);
        }

        public static void setTasksShowColorBoxSubtasks (Context context, boolean showColorBoxSubtasks) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("tasks_show_color_box_subtasks", showColorBoxSubtasks).apply();
        }

        public static boolean getTasksShowFullTitle(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tasks_show_full_title", false);
        }

        public static void setTasksShowFullTitle(Context context, boolean showFullTitle) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("tasks_show_full_title", showFullTitle).apply();
        }

        public static boolean getTasksColorizeEventTitle(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tasks_colorize_event_title", false);
        }

        public static void setTasksColorizeEventTitle(Context context, boolean colorizeEventTitle) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("tasks_colorize_event_title", colorizeEventTitle).apply();
        }

        /**
         * This key starts with "task_" while most others in this class start with "tasks_". Key
         * strings must stay exactly as written, or stored values are lost.
         */
        public static boolean getTaskShowWeekNumber(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("task_show_week_number", true);
        }

        public static void setTaskShowWeekNumber(Context context, boolean showWeekNumber) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("task_show_week_number", showWeekNumber).apply();
        }

        public static boolean getTaskCompletedAllSubtasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("task_completed_all_subtasks", false);
        }

        public static void setTaskCompletedAllSubtasks(Context context, boolean showSubtasksCompleted) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("task_completed_all_subtasks", showSubtasksCompleted).apply();
        }
    }

    // ---- Reminder snooze ----

    public static class ReminderSnooze {
        /**
         * Both snooze values default to 0 and are stored under separate keys. Setting one leaves
         * the other unchanged.
         */
        public static int getSnoozeAll(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("snooze_all", 0);
        }

        public static void setSnoozeAll(Context context, int snoozeAll) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("snooze_all", snoozeAll).apply();
        }

        public static int getSnoozeIndividual(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("snooze_individual", 0);
        }

        public static void setSnoozeIndividual(Context context, int snoozeIndividual) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("snooze_individual", snoozeIndividual).apply();
        }
    }

    // ---- Reminder ongoing ----

    public static class ReminderOngoing {
        /**
         * Both defaults are null, so getOngoingCalendars and getOngoingTasklists return null
         * rather than an empty set until something is stored. Callers must handle that before
         * iterating.
         */
        public static final Set DEF_ONGOING_CALENDARS = null;
        public static final Set DEF_ONGOING_TASKLISTS = null;

        /**
         * Stored as a string, with the literal "true" as the default. On a fresh install callers
         * get "true" rather than an identifier and must tell the two apart.
         */
        public static String getOngoingAppNotification(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("ongoing_app_notification", "true");
        }

        /**
         * Passing null removes the key, so the next read returns "true" again.
         */
        public static void setOngoingAppNotification(Context context, String notificationId) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ongoing_app_notification", notificationId).apply();
        }

        public static boolean getIsEnabled(Context context) {
            // Defaults to false, so the ongoing-reminder options below are stored even while this
            // flag is off.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_enabled", false);
        }

        public static void setIsEnabled(Context context, boolean isEnabled) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_enabled", isEnabled).apply();
        }

        /**
         * Defaults to 120 minutes, which is two hours ahead. The backward window defaults to 10
         * minutes. Nothing here requires either value to be positive.
         */
        public static int getGoForwardMinutes(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("go_forward_minutes", 120);
        }

        public static void setGoForwardMinutes(Context context, int goForwardMinutes) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("go_forward_minutes", goForwardMinutes).apply();
        }

        public static int getGoBackMinutes(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("go_back_minutes", 10);
        }

        public static void setGoBackMinutes(Context context, int goBackMinutes) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("go_back_minutes", goBackMinutes).apply();
        }

        public static boolean getShowAllDayEvents(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_all_day_events", true);
        }

        public static void setShowAllDayEvents(Context context, boolean showAllDayEvents) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_all_day_events", showAllDayEvents).apply();
        }

        public static boolean getShowIfEmpty(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_if_empty", false);
        }

        public static void setShowIfEmpty(Context context, boolean showIfEmpty) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_if_empty", showIfEmpty).apply();
        }

        public static boolean getShowOnLockscreen(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_on_lockscreen", false);
        }

        public static void setShowOnLockscreen(Context context, boolean showOnLockscreen) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_on_lockscreen", showOnLockscreen).apply();
        }

        public static int getUseAppCalendars(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("use_app_calendars", 0);
        }

        public static void setUseAppCalendars(Context context, int useAppCalendars) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("use_app_calendars", useAppCalendars).apply();
        }

        /**
         * Returns null when nothing is stored. The returned set must not be changed in place;
         * write a new one through setOngoingCalendars.
         */
        public static Set getOngoingCalendars(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("ongoing_calendars", DEF_ONGOING_CALENDARS);
        }

        /**
         * This is a separate apply from setUseAppCalendars. Setting both means two independent
         * writes, so a reader in between can see one updated and not the other.
         */
        public static void setOngoingCalendars(Context context, Set set) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("ongoing_calendars", set).apply();
        }

        public static int getUseAppTasklists(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("use_app_tasklists", 0);
        }

        public static void setUseAppTasklists(Context context, int useAppTasklists) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("use_app_tasklists", useAppTasklists).apply();
        }

        public static Set getOngoingTasklists(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("ongoing_tasklists", DEF_ONGOING_TASKLISTS);
        }

        /**
         * Passing null removes the key, and getOngoingTasklists returns null again. Like
         * setOngoingCalendars, this is not written together with its use-app flag.
         */
        public static void setOngoingTasklists(Context context, Set set) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("ongoing_tasklists", set).apply();
        }
    }

    // ---- Reminder general ----

    public static class ReminderGeneral {
        /**
         * Same string-with-"true"-default scheme as the ongoing notification key, but a separate
         * key; changing one leaves the other untouched.
         */
        public static String getAppNotification(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("app_notification", "true");
        }

        public static void setAppNotification(Context context, String notificationId) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("app_notification", notificationId).apply();
        }

        public static int getNotificationMode(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("notification_mode", 2);
        }

        public static void setNotificationMode(Context context, int reminderNotifaction) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("notification_mode", reminderNotifaction).apply();
        }

        public static String getRingtone(Context context) {
            // The default is a content URI string for the system notification sound. It is stored
            // and returned as a plain string, so callers parse it before use.
            return PreferenceManager.getDefaultSharedPreferences(context).getString("ringtone", "content://settings/system/notification_sound");
        }

        /**
         * Passing null removes the key, and the next read returns the system default URI string.
         */
        public static void setRingtone(Context context, String ringtone) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ringtone", ringtone).apply();
        }

        public static int getVibration(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("vibration", 2);
        }

        public static void setVibration(Context context, int vibration) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("vibration", vibration).apply();
        }

        public static int getVibrationLength(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("vibration_length", 0);
        }

        public static void setVibrationLength(Context context, int vibrationLength) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("vibration_length", vibrationLength).apply();
        }

        public static int getRepeatSound(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("repeat_sound", 0);
        }

        public static void setRepeatSound(Context context, int repeatSound) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("repeat_sound", repeatSound).apply();
        }

        /**
         * Defaults to 1, and repeat_sound defaults to 0. They are stored independently, and
         * nothing here keeps one within the bounds of the other.
         */
        public static int getRepeatSoundMax(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("repeat_sound_max", 1);
        }

        public static void setRepeatSoundMax(Context context, int repeatSoundMax) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("repeat_sound_max", repeatSoundMax).apply();
        }

        public static boolean getUseLed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_led", true);
        }

        public static void setUseLed(Context context, boolean useLed) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("use_led", useLed).apply();
        }

        /**
         * Also defaults to the string "true" until an identifier is stored, and is independent of
         * app_notification.
         */
        public static String getNotificationChannel(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("notification_channel", "true");
        }

        public static void setNotificationChannel(Context context, String notificationId) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("notification_channel", notificationId).apply();
        }
    }

    // ---- Month ----

    public static class Month {
        public static int getMonthViewStartWith(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_view_start_with", 0);
        }

        public static void setMonthViewStartWith(Context context, int monthViewStartWith) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_view_start_with", monthViewStartWith).apply();
        }

        public static int getMonthViewColorizeTitleBackground(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_view_colorize_title_background", 0);
        }

        public static void setMonthViewColorizeTitleBackground(Context context, int monthViewColorizeTitleBackground) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_view_colorize_title_background", monthViewColorizeTitleBackground).apply();
        }

        public static int getMonthViewAllDayLines(Context context) {
            // Defaults to 2. No bound is checked on read or write.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_view_all_day_lines", 2);
        }

        public static void setMonthViewAllDayLines(Context context, int monthViewAllDayLines) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_view_all_day_lines", monthViewAllDayLines).apply();
        }

        public static boolean getMonthEventsOverMidnight(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("month_events_over_midnight", true);
        }

        public static void setMonthEventsOverMidnight(Context context, boolean monthEventsOverMidnight) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("month_events_over_midnight", monthEventsOverMidnight).apply();
        }

        public static boolean getMonthShowEventTime(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("month_show_event_time", false);
        }

        public static void setMonthShowEventTime(Context context, boolean showEventTime) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("month_show_event_time", showEventTime).apply();
        }

        public static boolean getMonthShowWeather(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("month_show_weather", false);
        }

        public static void setMonthShowWeather(Context context, boolean monthShowWeather) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("month_show_weather", monthShowWeather).apply();
        }

        /**
         * Separate from task_show_week_number in Tasks, so changing one leaves the other as it
         * was. Both default to true.
         */
        public static boolean getShowWeekNumbers(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_week_numbers", true);
        }

        public static void setShowWeekNumbers(Context context, boolean weekNumbers) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_week_numbers", weekNumbers).apply();
        }

        /**
         * Saturday and Sunday default to shown and are set independently, so both can be hidden at
         * once.
         */
        public static boolean getMonthShowSaturday(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("month_show_saturday", true);
        }

        public static void setMonthShowSaturday(Context context, boolean showSaturday) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("month_show_saturday", showSaturday).apply();
        }

        public static boolean getMonthShowSunday(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("month_show_sunday", true);
        }

        public static void setMonthShowSunday(Context context, boolean showSunday) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("month_show_sunday", showSunday).apply();
        }

        /**
         * Left-to-right defaults to 0 and right-to-left to 1. Each swipe direction is a separate
         * key, so both can be set to the same value.
         */
        public static int getMonthViewSwipeLeftToRight(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_view_swipe_left_to_right", 0);
        }

        public static void setMonthViewSwipeLeftToRight(Context context, int monthViewSwipeLeftToRight) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_view_swipe_left_to_right", monthViewSwipeLeftToRight).apply();
        }

        public static int getMonthViewSwipeRightToLeft(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_view_swipe_right_to_left", 1);
        }

        public static void setMonthViewSwipeRightToLeft(Context context, int monthViewSwipeRightToLeft) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_view_swipe_right_to_left", monthViewSwipeRightToLeft).apply();
        }

        public static int getMonthViewShowDayNumbers(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_view_show_day_numbers", 0);
        }

        public static void setMonthViewShowDayNumbers(Context context, int monthViewShowDayNumbers) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_view_show_day_numbers", monthViewShowDayNumbers).apply();
        }

        public static boolean getMonthShowEndTimeInPopup(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("month_show_end_time_in_popup", true);
        }

        public static void setMonthShowEndTimeInPopup(Context context, boolean showEndTimeInPopup) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("month_show_end_time_in_popup", showEndTimeInPopup).apply();
        }

        public static boolean getMonthShowMapIconInPopup(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("month_show_map_icon_in_popup", true);
        }

        public static void setMonthShowMapIconInPopup(Context context, boolean showMapIconPopup) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("month_show_map_icon_in_popup", showMapIconPopup).apply();
        }

        public static boolean getMonthShowPostponeIconInPopup(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("month_show_postpone_icon_in_popup", true);
        }

        public static void setMonthShowPostponeIconInPopup(Context context, boolean monthShowPostponeIconInPopup) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("month_show_postpone_icon_in_popup", monthShowPostponeIconInPopup).apply();
        }

        public static boolean getMonthShowLinkedContactInPopup(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("month_show_linked_contact_in_popup", true);
        }

        public static void setMonthShowLinkedContactInPopup(Context context, boolean showLinkedContactInPopup) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("month_show_linked_contact_in_popup", showLinkedContactInPopup).apply();
        }

        public static boolean getMonthColorizeEventTitleInPopup(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("month_colorize_event_title_in_popup", false);
        }

        public static void setMonthColorizeEventTitleInPopup(Context context, boolean showColorizeEventTitleInPopup) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("month_colorize_event_title_in_popup", showColorizeEventTitleInPopup).apply();
        }

        public static int getMonthTitleInPopup(Context context) {
            // Defaults to 1, while most other int settings in this class default to 0.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_title_in_popup", 1);
        }

        public static void setMonthTitleInPopup(Context context, int monthTitleInPopup) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_title_in_popup", monthTitleInPopup).apply();
        }
    }
}
