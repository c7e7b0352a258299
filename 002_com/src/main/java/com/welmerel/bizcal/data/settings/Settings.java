package com.welmerel.bizcal.data.settings;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Static accessors over the app's default SharedPreferences file. The class only holds static
 * members and is abstract, so it is never instantiated. Each getter and setter pair shares one
 * literal key string. Renaming a key on one side, or on both, leaves values already stored on
 * devices unread, and the getter falls back to its default.
 */
public abstract class Settings {

    /**
     * This is null rather than an empty string, so getAttachments returns null until a value has
     * been stored. Callers have to handle null as the "not set" state.
     */
    public static final String DEF_ATTACHMENTS = null;


    /**
     * There is no fallback beyond DEF_ATTACHMENTS, so an absent key yields null.
     */
    public static String getAttachments(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("attachments", DEF_ATTACHMENTS);
    }

    /**
     * Passing null removes the key, because SharedPreferences treats a null string as a removal.
     * The next read then returns DEF_ATTACHMENTS again. apply() updates the in-memory map at once
     * and writes to disk in the background. A read straight after this call sees the new value,
     * but a failed disk write is not reported to the caller.
     */
    public static void setAttachments(Context context, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("attachments", value).apply();
    }

    /**
     * Every key here carries the watch_complications_ prefix, so the same option is set
     * independently from each tile section below. Defaults also differ between sections for
     * options with matching names.
     */
    public static class WatchComplications {

        public static int getWatchComplicationsDateFormat(Context context) {
            // The default of 1 matches the agenda tile, while the tasks tile defaults to 0. getInt
            // throws ClassCastException if the key was ever stored with another type, so this key
            // must stay an int.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("watch_complications_date_format", 1);
        }

        public static void setWatchComplicationsDateFormat(Context context, int value) {
            // apply() returns before the value reaches disk. Several setters called in a row each
            // start their own asynchronous write, and the last one applied wins for a given key.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("watch_complications_date_format", value).apply();
        }

        public static boolean getWatchComplicationsShowTodaysAllDayEvents(Context context) {
            // This defaults to false, while the future all-day events key below defaults to true.
            // With no stored values, today's all-day events stay hidden while later ones are
            // shown.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_complications_show_todays_all_day_events", false);
        }

        public static void setWatchComplicationsShowTodaysAllDayEvents(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_complications_show_todays_all_day_events", value).apply();
        }

        public static boolean getWatchComplicationsShowFutureAllDayEvents(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_complications_show_future_all_day_events", true);
        }

        public static void setWatchComplicationsShowFutureAllDayEvents(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_complications_show_future_all_day_events", value).apply();
        }

        public static int getWatchComplicationsHideEventsWhen(Context context) {
            // The default is 0 when nothing is stored. The stored int is passed through unchecked,
            // so any range check belongs to the caller.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("watch_complications_hide_events_when", 0);
        }

        public static void setWatchComplicationsHideEventsWhen(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("watch_complications_hide_events_when", value).apply();
        }

        public static boolean getWatchComplicationsShowOnlyTodaysEvents(Context context) {
            // The "only today's" flags for events and for tasks are separate keys. Setting one
            // leaves the other unchanged.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_complications_show_only_todays_events", false);
        }

        public static void setWatchComplicationsShowOnlyTodaysEvents(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_complications_show_only_todays_events", value).apply();
        }

        public static boolean getWatchComplicationsShowTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_complications_show_tasks", true);
        }

        public static void setWatchComplicationsShowTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_complications_show_tasks", value).apply();
        }

        public static boolean getWatchComplicationsShowTodaysAllDayTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_complications_show_todays_all_day_tasks", false);
        }

        public static void setWatchComplicationsShowTodaysAllDayTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_complications_show_todays_all_day_tasks", value).apply();
        }

        public static boolean getWatchComplicationsShowTodaysTasksAfterDueTime(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_complications_show_todays_tasks_after_due_time", false);
        }

        public static void setWatchComplicationsShowTodaysTasksAfterDueTime(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_complications_show_todays_tasks_after_due_time", value).apply();
        }

        public static boolean getWatchComplicationsShowOnlyTodaysTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_complications_show_only_todays_tasks", false);
        }

        public static void setWatchComplicationsShowOnlyTodaysTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_complications_show_only_todays_tasks", value).apply();
        }

        public static boolean getWatchComplicationsShowTodaysBirthdays(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_complications_show_todays_birthdays", false);
        }

        public static void setWatchComplicationsShowTodaysBirthdays(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_complications_show_todays_birthdays", value).apply();
        }

        public static boolean getWatchComplicationsShowFutureBirthdays(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_complications_show_future_birthdays", true);
        }

        public static void setWatchComplicationsShowFutureBirthdays(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_complications_show_future_birthdays", value).apply();
        }
    }

    /**
     * This section holds task filters only. Unlike the other sections, it has no date format,
     * event or birthday keys.
     */
    public static class WatchTileNextTask {
        // Task preferences
        public static boolean getWatchTileNextTaskShowCheckboxesTasks(Context context) {
            // This defaults to true, as on the tasks tile, but the next-event tile defaults the
            // same option to false.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_task_show_checkboxes_tasks", true);
        }

        public static void setWatchTileNextTaskShowCheckboxesTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_task_show_checkboxes_tasks", value).apply();
        }

        public static boolean getWatchTileNextTaskShowTodaysAllDayTasks(Context context) {
            // This defaults to false, while the tasks and agenda tiles default the same option to
            // true.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_task_show_todays_all_day_tasks", false);
        }

        public static void setWatchTileNextTaskShowTodaysAllDayTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_task_show_todays_all_day_tasks", value).apply();
        }

        public static boolean getWatchTileNextTaskShowTodaysTasksAfterDueTime(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_task_show_todays_tasks_after_due_time", false);
        }

        public static void setWatchTileNextTaskShowTodaysTasksAfterDueTime(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_task_show_todays_tasks_after_due_time", value).apply();
        }

        public static boolean getWatchTileNextTaskShowOnlyTodaysTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_task_show_only_todays_tasks", false);
        }

        public static void setWatchTileNextTaskShowOnlyTodaysTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_task_show_only_todays_tasks", value).apply();
        }
    }

    public static class WatchTileTasks {
        public static int getWatchTileTasksDateFormat(Context context) {
            // The default is 0 here, whereas the complications and agenda date formats default to
            // 1. Each section keeps its own default, so a shared reader cannot assume one value.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("watch_tile_tasks_date_format", 0);
        }

        public static void setWatchTileTasksDateFormat(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("watch_tile_tasks_date_format", value).apply();
        }

        // Task preferences
        public static boolean getWatchTileTasksShowCheckboxesTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_tasks_show_checkboxes_tasks", true);
        }

        public static void setWatchTileTasksShowCheckboxesTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_tasks_show_checkboxes_tasks", value).apply();
        }

        public static boolean getWatchTileTasksShowTodaysAllDayTasks(Context context) {
            // This defaults to true, unlike the next-task, next-event and complications sections,
            // which default the same option to false.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_tasks_show_todays_all_day_tasks", true);
        }

        public static void setWatchTileTasksShowTodaysAllDayTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_tasks_show_todays_all_day_tasks", value).apply();
        }

        public static boolean getWatchTileTasksShowTodaysTasksAfterDueTime(Context context) {
            // This defaults to true. Every other section defaults this option to false, so a fresh
            // install shows overdue tasks of today only on this tile.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_tasks_show_todays_tasks_after_due_time", true);
        }

        public static void setWatchTileTasksShowTodaysTasksAfterDueTime(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_tasks_show_todays_tasks_after_due_time", value).apply();
        }

        public static boolean getWatchTileTasksShowOnlyTodaysTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_tasks_show_only_todays_tasks", false);
        }

        public static void setWatchTileTasksShowOnlyTodaysTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_tasks_show_only_todays_tasks", value).apply();
        }
    }

    public static class WatchTileNextEvent {

        /**
         * This defaults to false, while the agenda tile defaults it to true. The future all-day
         * option below defaults to true in every section.
         */
        public static boolean getWatchTileNextEventShowTodaysAllDayEvents(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_event_show_todays_all_day_events", false);
        }

        public static void setWatchTileNextEventShowTodaysAllDayEvents(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_event_show_todays_all_day_events", value).apply();
        }

        public static boolean getWatchTileNextEventShowFutureAllDayEvents(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_event_show_future_all_day_events", true);
        }

        public static void setWatchTileNextEventShowFutureAllDayEvents(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_event_show_future_all_day_events", value).apply();
        }

        public static int getWatchTileNextEventHideEventsWhen(Context context) {
            // The default is 0, the same as the complications and agenda hide-events keys. The
            // value is stored under this section's own key, so changing one section's setting
            // leaves the others untouched.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("watch_tile_next_event_hide_events_when", 0);
        }

        public static void setWatchTileNextEventHideEventsWhen(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("watch_tile_next_event_hide_events_when", value).apply();
        }

        public static boolean getWatchTileNextEventShowOnlyTodaysEvents(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_event_show_only_todays_events", false);
        }

        public static void setWatchTileNextEventShowOnlyTodaysEvents(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_event_show_only_todays_events", value).apply();
        }

        // Task preferences
        public static boolean getWatchTileNextEventShowTasks(Context context) {
            // The show-tasks switch and the task filters below are separate keys. Turning this off
            // does not reset those filters, so they still hold their values when it is turned back
            // on.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_event_show_tasks", true);
        }

        public static void setWatchTileNextEventShowTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_event_show_tasks", value).apply();
        }

        public static boolean getWatchTileNextEventShowCheckboxesTasks(Context context) {
            // This defaults to false, whereas the next-task and tasks tiles default their checkbox
            // options to true.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_event_show_checkboxes_tasks", false);
        }

        public static void setWatchTileNextEventShowCheckboxesTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_event_show_checkboxes_tasks", value).apply();
        }

        public static boolean getWatchTileNextEventShowTodaysAllDayTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_event_show_todays_all_day_tasks", false);
        }

        public static void setWatchTileNextEventShowTodaysAllDayTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_event_show_todays_all_day_tasks", value).apply();
        }

        public static boolean getWatchTileNextEventShowTodaysTasksAfterDueTime(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_event_show_todays_tasks_after_due_time", false);
        }

        public static void setWatchTileNextEventShowTodaysTasksAfterDueTime(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_event_show_todays_tasks_after_due_time", value).apply();
        }

        public static boolean getWatchTileNextEventShowOnlyTodaysTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_event_show_only_todays_tasks", false);
        }

        public static void setWatchTileNextEventShowOnlyTodaysTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_event_show_only_todays_tasks", value).apply();
        }

        // Birthday preferences
        public static boolean getWatchTileNextEventShowTodaysBirthdays(Context context) {
            // This defaults to false, while future birthdays default to true. On first launch only
            // upcoming birthdays are enabled, not today's.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_event_show_todays_birthdays", false);
        }

        public static void setWatchTileNextEventShowTodaysBirthdays(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_event_show_todays_birthdays", value).apply();
        }

        public static boolean getWatchTileNextEventShowFutureBirthdays(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_event_show_future_birthdays", true);
        }

        public static void setWatchTileNextEventShowFutureBirthdays(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_event_show_future_birthdays", value).apply();
        }
    }

    public static class WatchTileAgenda {

        public static int getWatchTileAgendaDateFormat(Context context) {
            // The default is 1, the same as the complications date format. The tasks tile uses 0
            // instead.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("watch_tile_agenda_date_format", 1);
        }

        public static void setWatchTileAgendaDateFormat(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("watch_tile_agenda_date_format", value).apply();
        }

        public static boolean getWatchTileAgendaShowTodaysAllDayEvents(Context context) {
            // This defaults to true here. The complications and next-event sections default the
            // same option to false.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_agenda_show_todays_all_day_events", true);
        }

        public static void setWatchTileAgendaShowTodaysAllDayEvents(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_agenda_show_todays_all_day_events", value).apply();
        }

        public static boolean getWatchTileAgendaShowFutureAllDayEvents(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_agenda_show_future_all_day_events", true);
        }

        public static void setWatchTileAgendaShowFutureAllDayEvents(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_agenda_show_future_all_day_events", value).apply();
        }

        public static int getWatchTileAgendaHideEventsWhen(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("watch_tile_agenda_hide_events_when", 0);
        }

        public static void setWatchTileAgendaHideEventsWhen(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("watch_tile_agenda_hide_events_when", value).apply();
        }

        public static boolean getWatchTileAgendaShowOnlyTodaysEvents(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_agenda_show_only_todays_events", false);
        }

        public static void setWatchTileAgendaShowOnlyTodaysEvents(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_agenda_show_only_todays_events", value).apply();
        }

        public static boolean getWatchTileAgendaShowTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_agenda_show_tasks", true);
        }

        public static void setWatchTileAgendaShowTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_agenda_show_tasks", value).apply();
        }

        public static boolean getWatchTileAgendaShowTodaysAllDayTasks(Context context) {
            // This defaults to true, matching the tasks tile. The next-task, next-event and
            // complications sections default it to false.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_agenda_show_todays_all_day_tasks", true);
        }

        public static void setWatchTileAgendaShowTodaysAllDayTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_agenda_show_todays_all_day_tasks", value).apply();
        }

        public static boolean getWatchTileAgendaShowTodaysTasksAfterDueTime(Context context) {
            // This defaults to false, unlike the tasks tile, which defaults the same option to
            // true.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_agenda_show_todays_tasks_after_due_time", false);
        }

        public static void setWatchTileAgendaShowTodaysTasksAfterDueTime(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_agenda_show_todays_tasks_after_due_time", value).apply();
        }

        public static boolean getWatchTileAgendaShowOnlyTodaysTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_agenda_show_only_todays_tasks", false);
        }

        public static void setWatchTileAgendaShowOnlyTodaysTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_agenda_show_only_todays_tasks", value).apply();
        }

        public static boolean getWatchTileAgendaShowTodaysBirthdays(Context context) {
            // This defaults to true, while the complications and next-event sections default
            // today's birthdays to false.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_agenda_show_todays_birthdays", true);
        }

        public static void setWatchTileAgendaShowTodaysBirthdays(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_agenda_show_todays_birthdays", value).apply();
        }

        public static boolean getWatchTileAgendaShowFutureBirthdays(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_agenda_show_future_birthdays", true);
        }

        public static void setWatchTileAgendaShowFutureBirthdays(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_agenda_show_future_birthdays", value).apply();
        }
    }
}
