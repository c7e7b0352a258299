package com.welmerel.bizcal.data.settings;

import android.content.Context;

import androidx.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.graphics.Color;
import java.util.Set;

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

    /**
     * Every shortcut reads as enabled (default true) until it is explicitly set to false. Whatever
     * the setter parameter is called, each setter stores it only under the key its getter reads.
     */
    public static class KeyboardShortcuts {
        public static boolean getKeyboardShortcutEsc(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_esc", true);
        }

        public static void setKeyboardShortcutEsc(Context context, boolean esc)
        {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background without reporting failure. A getter called right after the setter already
            // sees the new value.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_esc", esc).apply();
        }

        public static boolean getKeyboardShortcutNewEvent(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_new_event", true);
        }

        public static void setKeyboardShortcutNewEvent(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_new_event", enabled).apply();
        }

        public static boolean getKeyboardShortcutNewTask(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_new_task", true);
        }

        public static void setKeyboardShortcutNewTask(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_new_task", enabled).apply();
        }

        public static boolean getKeyboardShortcutToday(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_today", true);
        }

        public static void setKeyboardShortcutToday(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_today", enabled).apply();
        }

        public static boolean getKeyboardShortcutGoto(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_goto", true);
        }

        public static void setKeyboardShortcutGoto(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_goto", enabled).apply();
        }

        public static boolean getKeyboardShortcutSearchInView(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_search_in_view", true);
        }

        public static void setKeyboardShortcutSearchInView(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_search_in_view", enabled).apply();
        }

        public static boolean getKeyboardShortcutPrint(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_print", true);
        }

        public static void setKeyboardShortcutPrint(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_print", enabled).apply();
        }

        public static boolean getKeyboardShortcutApplyTemplate(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_apply_template", true);
        }

        public static void setKeyboardShortcutApplyTemplate(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_apply_template", enabled).apply();
        }

        public static boolean getKeyboardShortcutNextPrevious(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_next_previous", true);
        }

        public static void setKeyboardShortcutNextPrevious(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_next_previous", enabled).apply();
        }

        public static boolean getKeyboardShortcutYear(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_year", true);
        }

        public static void setKeyboardShortcutYear(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_year", enabled).apply();
        }

        public static boolean getKeyboardShortcutMonth(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_month", true);
        }

        public static void setKeyboardShortcutMonth(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_month", enabled).apply();
        }

        public static boolean getKeyboardShortcutWeek(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_week", true);
        }

        public static void setKeyboardShortcutWeek(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_week", enabled).apply();
        }

        public static boolean getKeyboardShortcutDay(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_day", true);
        }

        public static void setKeyboardShortcutDay(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_day", enabled).apply();
        }

        public static boolean getKeyboardShortcutAgenda(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_agenda", true);
        }

        public static void setKeyboardShortcutAgenda(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_agenda", enabled).apply();
        }

        public static boolean getKeyboardShortcutTasks(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_tasks", true);
        }

        public static void setKeyboardShortcutTasks(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_tasks", enabled).apply();
        }

        public static boolean getKeyboardShortcutSearch(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_search", true);
        }

        public static void setKeyboardShortcutSearch(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_search", enabled).apply();
        }

        public static boolean getKeyboardShortcutBirthdays(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_birthdays", true);
        }

        public static void setKeyboardShortcutBirthdays(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_birthdays", enabled).apply();
        }

        public static boolean getKeyboardShortcutInvites(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_invites", true);
        }

        public static void setKeyboardShortcutInvites(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_invites", enabled).apply();
        }

        public static boolean getKeyboardShortcutManage(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_manage", true);
        }

        public static void setKeyboardShortcutManage(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_manage", enabled).apply();
        }

        public static boolean getKeyboardShortcutSettings(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_settings", true);
        }

        public static void setKeyboardShortcutSettings(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_settings", enabled).apply();
        }

        public static boolean getKeyboardShortcutHelp(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_help", true);
        }

        public static void setKeyboardShortcutHelp(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_help", enabled).apply();
        }

        public static boolean getKeyboardShortcutNumberDays(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_number_days", true);
        }

        public static void setKeyboardShortcutNumberDays(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_number_days", enabled).apply();
        }

        public static boolean getKeyboardShortcutDragAndDropCopy(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_drag_and_drop_copy", true);
        }

        public static void setKeyboardShortcutDragAndDropCopy(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_drag_and_drop_copy", enabled).apply();
        }

        public static boolean getKeyboardShortcutDragAndDropMove(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_drag_and_drop_move", true);
        }

        public static void setKeyboardShortcutDragAndDropMove(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_drag_and_drop_move", enabled).apply();
        }

        public static boolean getKeyboardShortcutMultiSelection(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_multi_selection", true);
        }

        public static void setKeyboardShortcutMultiSelection(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_multi_selection", enabled).apply();
        }

        public static boolean getKeyboardShortcutDragAndDropDelete(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_drag_and_drop_delete", true);
        }

        public static void setKeyboardShortcutDragAndDropDelete(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_drag_and_drop_delete", enabled).apply();
        }

        public static boolean getKeyboardShortcutDragAndDropUndo(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_drag_and_drop_undo", true);
        }

        public static void setKeyboardShortcutDragAndDropUndo(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_drag_and_drop_undo", enabled).apply();
        }

        public static boolean getKeyboardShortcutNumberWeeks(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_number_weeks", true);
        }

        public static void setKeyboardShortcutNumberWeeks(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_number_weeks", enabled).apply();
        }

        public static boolean getKeyboardShortcutEdit(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_edit", true);
        }

        public static void setKeyboardShortcutEdit(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_edit", enabled).apply();
        }

        public static boolean getKeyboardShortcutDelete(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_delete", true);
        }

        public static void setKeyboardShortcutDelete(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_delete", enabled).apply();
        }

        public static boolean getKeyboardShortcutMoveTo(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_move_to", true);
        }

        public static void setKeyboardShortcutMoveTo(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_move_to", enabled).apply();
        }

        public static boolean getKeyboardShortcutCopy(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_copy", true);
        }

        public static void setKeyboardShortcutCopy(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_copy", enabled).apply();
        }

        public static boolean getKeyboardShortcutMultiCopy(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_multi_copy", true);
        }

        public static void setKeyboardShortcutMultiCopy(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_multi_copy", enabled).apply();
        }

        public static boolean getKeyboardShortcutMarkDateRange(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_mark_date_range", true);
        }

        public static void setKeyboardShortcutMarkDateRange(Context context, boolean enabled)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_mark_date_range", enabled).apply();
        }
    }

    /**
     * Watch app settings. The boolean flags mostly default to true, the mode values default to 0,
     * and the individual calendar and task list choices start out unset (null).
     */
    public static class WatchApp {

        /**
         * Both defaults are null, so the matching getters return null, not an empty set, until a
         * set has been stored. Every caller has to handle null. Passing null to a setter removes
         * the key in SharedPreferences, which brings back the null default.
         */
        public static final Set DEF_WATCH_APP_CALENDARS_INDIVIDUAL = null;
        public static final Set DEF_WATCH_APP_TASKLISTS_INDIVIDUAL = null;

        public static boolean getWatchAppShowTodaysAllDayEvents(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_app_show_todays_all_day_events", true);
        }

        public static void setWatchAppShowTodaysAllDayEvents(Context context, boolean show)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_app_show_todays_all_day_events", show).apply();
        }

        public static boolean getWatchAppShowFutureAllDayEvents(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_app_show_future_all_day_events", true);
        }

        public static void setWatchAppShowFutureAllDayEvents(Context context, boolean show)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_app_show_future_all_day_events", show).apply();
        }

        public static int getWatchAppHideEventsWhen(Context context)
        {
            // This defaults to 2 when unset. The value is stored as an int, so it must be written
            // with putInt, as the setter does, or this read throws.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("watch_app_hide_events_when", 2);
        }

        public static void setWatchAppHideEventsWhen(Context context, int hideWhen)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("watch_app_hide_events_when", hideWhen).apply();
        }

        public static boolean getWatchAppHideCompletedTasks(Context context)
        {
            // Unlike the other watch app flags, this one defaults to false. Completed tasks
            // therefore stay visible until the user changes it.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_app_hide_completed_tasks", false);
        }

        public static void setWatchAppHideCompletedTasks(Context context, boolean hide)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_app_hide_completed_tasks", hide).apply();
        }

        public static boolean getWatchAppShowTodaysAllDayTasks(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_app_show_todays_all_day_tasks", true);
        }

        public static void setWatchAppShowTodaysAllDayTasks(Context context, boolean show)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_app_show_todays_all_day_tasks", show).apply();
        }

        public static boolean getWatchAppShowTodaysTasksAfterDueTime(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_app_show_todays_tasks_after_due_time", true);
        }

        public static void setWatchAppShowTodaysTasksAfterDueTime(Context context, boolean show)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_app_show_todays_tasks_after_due_time", show).apply();
        }

        public static int getWatchAppCalendarsUseApp(Context context)
        {
            // The calendar, task list and birthday modes all default to 0 and are stored as ints.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("watch_app_calendars_use_app", 0);
        }

        public static void setWatchAppCalendarsUseApp(Context context, int mode)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("watch_app_calendars_use_app", mode).apply();
        }

        public static Set getWatchAppCalendarsIndividual(Context context)
        {
            // The result is null when nothing was stored. An empty set that was stored is a
            // different state from no choice at all, so the two must not be treated as equal.
            return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("watch_app_calendars_individual", DEF_WATCH_APP_CALENDARS_INDIVIDUAL);
        }

        public static void setWatchAppCalendarsIndividual(Context context, Set calendars)
        {
            // Null here removes the key rather than storing an empty set. Later reads then fall
            // back to DEF_WATCH_APP_CALENDARS_INDIVIDUAL.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("watch_app_calendars_individual", calendars).apply();
        }

        public static int getWatchAppTasklistsUseApp(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("watch_app_tasklists_use_app", 0);
        }

        public static void setWatchAppTasklistsUseApp(Context context, int mode)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("watch_app_tasklists_use_app", mode).apply();
        }

        public static Set getWatchAppTasklistsIndividual(Context context)
        {
            // Like the calendar set, this returns null until a set is stored. An empty stored set
            // is a separate state from that.
            return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("watch_app_tasklists_individual", DEF_WATCH_APP_TASKLISTS_INDIVIDUAL);
        }

        public static void setWatchAppTasklistsIndividual(Context context, Set taskLists)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("watch_app_tasklists_individual", taskLists).apply();
        }

        public static int getWatchAppBirthdaysUseApp(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("watch_app_birthdays_use_app", 0);
        }

        public static void setWatchAppBirthdaysUseApp(Context context, int mode)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("watch_app_birthdays_use_app", mode).apply();
        }
    }

    /**
     * Attachment choices are kept as Strings rather than booleans, so their getters return text
     * and never a flag.
     */
    public static class Attachments {
        public static String getAttachmentSignIn(Context context) {
            // This key holds a String, not a boolean. The default is the text "true", and the
            // setter stores any text the caller passes. Readers must compare strings, and only the
            // exact text "true" matches the default.
            return PreferenceManager.getDefaultSharedPreferences(context).getString("attachment_sign_in", "true");
        }

        public static void setAttachmentSignIn(Context context, String accountAndId) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("attachment_sign_in", accountAndId).apply();
        }

        public static String getAttachmentsSelectServiceUseSavedServiceForAccount(Context context) {
            // Stored as a String whose default is the text "false". Writing this key with
            // putBoolean would make this getString throw ClassCastException.
            return PreferenceManager.getDefaultSharedPreferences(context).getString("attachments_select_service_use_saved_service_for_account", "false");
        }

        public static void setAttachmentsSelectServiceUseSavedServiceForAccount(Context context, String accountAndId) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("attachments_select_service_use_saved_service_for_account", accountAndId).apply();
        }

    }

    /**
     * Privacy and reporting consent values.
     */
    public static class Privacy {
        public static boolean getAnalyticsOptIn(Context context) {
            // This defaults to true, so analytics reads as opted in until
            // setAnalyticsOptIn(context, false) has been stored.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("analytics_opt_in", true);
        }

        public static void setAnalyticsOptIn(Context context, boolean optIn) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("analytics_opt_in", optIn).apply();
        }

        public static boolean getCrashlyticsOptIn(Context context) {
            // This also defaults to true: crash reporting counts as opted in until it is
            // explicitly set to false.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("crashlytics_opt_in", true);
        }

        public static void setCrashlyticsOptIn(Context context, boolean optIn) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("crashlytics_opt_in", optIn).apply();
        }

        public static String getPrivacyPolicy(Context context) {
            // The privacy policy flag is a String that defaults to the text "false". It is not a
            // boolean, so it must always be written through setPrivacyPolicy with text.
            return PreferenceManager.getDefaultSharedPreferences(context).getString("privacy_policy", "false");
        }

        public static void setPrivacyPolicy(Context context, String optIn) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("privacy_policy", optIn).apply();
        }

    }

    /**
     * Language, gesture and language-reset values.
     */
    public static class LanguageAndHandling {

        public static int getLanguage(Context context) {
            // The language is stored as an int and defaults to 0 when unset.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("language", 0);
        }

        public static void setLanguage(Context context, int lang) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("language", lang).apply();
        }

        public static int getThreeFingerTab(Context context){
            // This defaults to 10 when never set, and it is stored as an int under the key
            // "three_finger_tab".
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("three_finger_tab", 10);
        }

        public static void setThreeFingerTab(Context context, int tab) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("three_finger_tab", tab).apply();
        }

        public static boolean getLanguageUpdateReset(Context context) {
            // This defaults to false, so a reset only reads as pending after true has been stored.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("language_update_reset", false);
        }

        public static void setLanguageUpdateReset(Context context, boolean reset) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("language_update_reset", reset).apply();
        }
    }


    /**
     * Year view preferences. Each key string appears twice, in the getter and in the setter.
     * Renaming only one makes the getter return its default forever and leaves the old value
     * stranded in the file. Defaults live only in the getters, so changing one affects only users
     * who never stored that key.
     */
    public static class Year {
        /**
         * Any Context of the app reaches the same default preferences file, so an Activity and an
         * Application context read the same value. The key is stored as an int. If it was ever
         * written with another type, getInt throws ClassCastException instead of returning the
         * default, so a key must keep one type for its whole life.
         */
        public static int getYearViewColorBasedOnEventLength(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("year_view_color_based_on_event_length", 0);
        }
        /**
         * apply() updates the in-memory preferences at once and writes the file in the background.
         * A read right after this call sees the new value, but a process kill before the write
         * ends can lose it. No range check is made; any int is stored as given.
         */
        public static void setYearViewColorBasedOnEventLength(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("year_view_color_based_on_event_length", value).apply();
        }

        /**
         * The int keys of this group that default to 0 cannot tell a stored 0 apart from a key
         * that was never written.
         */
        public static int getYearViewAlldayEventsMinutes(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("year_view_allday_events_minutes", 0);
        }
        public static void setYearViewAlldayEventsMinutes(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("year_view_allday_events_minutes", value).apply();
        }

        public static int getYearViewTaskMinutes(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("year_view_task_minutes", 0);
        }
        public static void setYearViewTaskMinutes(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("year_view_task_minutes", value).apply();
        }

        /**
         * Unlike the keys above, this default is nonzero (6). A stored 0 is a real choice here and
         * is not read back as 6.
         */
        public static int getYearViewColorLevels(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("year_view_color_levels", 6);
        }
        public static void setYearViewColorLevels(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("year_view_color_levels", value).apply();
        }

        /**
         * Defaults to 2 when never stored. A stored 0 differs from the unset state.
         */
        public static int getYearViewHeatMapTheme(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("year_view_heat_map_theme", 2);
        }
        public static void setYearViewHeatMapTheme(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("year_view_heat_map_theme", value).apply();
        }

        /**
         * Defaults to true, so removing the key turns this back on, not off.
         */
        public static boolean getYearViewShowWeekNumbers(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("year_view_show_week_numbers", true);
        }
        public static void setYearViewShowWeekNumbers(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("year_view_show_week_numbers", value).apply();
        }

        public static boolean getYearViewOnlyShowUpcomingMonths(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("year_view_only_show_upcoming_months", false);
        }
        public static void setYearViewOnlyShowUpcomingMonths(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("year_view_only_show_upcoming_months", value).apply();
        }
    }

    /**
     * Week view preferences, kept under the same rules as Year: one key string shared by getter
     * and setter, and the default only in the getter. Each setter applies on its own. Setting
     * several values in a row is not atomic, and a reader on another thread can see some of them
     * updated and others not.
     */
    public static class Week {
        /**
         * Defaults to 7 when never stored. Values are kept as given, with no clamp to a day range.
         */
        public static int getWeekViewStartupDays(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("week_view_startup_days", 7);
        }
        public static void setWeekViewStartupDays(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("week_view_startup_days", value).apply();
        }

        /**
         * Defaults to 1, not 0, so a stored 0 is kept apart from the unset state.
         */
        public static int getWeekViewStartsAt(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("week_view_starts_at", 1);
        }
        public static void setWeekViewStartsAt(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("week_view_starts_at", value).apply();
        }

        public static int getWeekViewAllDayLines(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("week_view_all_day_lines", 2);
        }
        public static void setWeekViewAllDayLines(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("week_view_all_day_lines", value).apply();
        }

        public static int getWeekViewOverlappingEvents(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("week_view_overlapping_events", 0);
        }
        public static void setWeekViewOverlappingEvents(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("week_view_overlapping_events", value).apply();
        }

        public static boolean getWeekDirectEditing(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("week_direct_editing", false);
        }
        public static void setWeekDirectEditing(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("week_direct_editing", value).apply();
        }

        public static boolean getWeekShowEventTime(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("week_show_event_time", true);
        }
        public static void setWeekShowEventTime(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("week_show_event_time", value).apply();
        }

        public static boolean getWeekIndicateStatus(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("week_indicate_status", false);
        }
        public static void setWeekIndicateStatus(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("week_indicate_status", value).apply();
        }

        /**
         * One of the few Week flags that default to true. Removing the key enables it.
         */
        public static boolean getWeekOutOfSightEvents(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("week_out_of_sight_events", true);
        }
        public static void setWeekOutOfSightEvents(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("week_out_of_sight_events", value).apply();
        }

        public static boolean getWeekShowWeekNumbers(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("week_show_week_numbers", true);
        }
        public static void setWeekShowWeekNumbers(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("week_show_week_numbers", value).apply();
        }

        /**
         * Shares the 0 default with the drag interval below. A stored 0 and a missing key read the
         * same.
         */
        public static int getWeekLongPress(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("week_long_press", 0);
        }
        public static void setWeekLongPress(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("week_long_press", value).apply();
        }

        public static int getWeekDragAndDropInterval(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("week_drag_and_drop_interval", 0);
        }
        public static void setWeekDragAndDropInterval(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("week_drag_and_drop_interval", value).apply();
        }

        public static boolean getWeekCopyIncludesAttendees(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("week_copy_includes_attendees", true);
        }
        public static void setWeekCopyIncludesAttendees(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("week_copy_includes_attendees", value).apply();
        }

        public static boolean getWeekActivateCombineEvents(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("week_activate_combine_events", false);
        }
        public static void setWeekActivateCombineEvents(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("week_activate_combine_events", value).apply();
        }

        public static boolean getWeekActivateDetachInstance(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("week_activate_detach_instance", false);
        }
        public static void setWeekActivateDetachInstance(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("week_activate_detach_instance", value).apply();
        }
    }
    
    /**
     * Emoticon preferences. The master switch and the per-view flags are separate keys. None of
     * the getters here consults getEmoticonsEnabled, so callers must combine them.
     */
    public static class UiEmoticons {
        /**
         * The default is null, not an empty set. getEmoticonViews returns null until a set has
         * been stored, so callers must check for null before iterating.
         */
        public static final Set DEF_EMOTICON_VIEWS = null;

        public static boolean getEmoticonsEnabled(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("emoticons_enabled", false);
        }
        public static void setEmoticonsEnabled(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("emoticons_enabled", value).apply();
        }

        /**
         * Returns the stored set of strings, or null when the key is absent. SharedPreferences
         * does not allow the returned instance to be modified. Copy it into a new set before
         * changing it.
         */
        public static Set getEmoticonViews(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("emoticon_views", DEF_EMOTICON_VIEWS);
        }
        /**
         * Pass a new set, not a modified instance taken from the getter, so the change is seen as
         * a change and persisted. Passing null removes the key, and the getter then falls back to
         * DEF_EMOTICON_VIEWS.
         */
        public static void setEmoticonViews(Context context, Set value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("emoticon_views", value).apply();
        }

        public static boolean getEmoticonsAgenda(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("emoticons_agenda", false);
        }
        public static void setEmoticonsAgenda(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("emoticons_agenda", value).apply();
        }

        public static boolean getEmoticonsAgendaWithCalendarColor(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("emoticons_agenda_with_calendar_color", false);
        }
        public static void setEmoticonsAgendaWithCalendarColor(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("emoticons_agenda_with_calendar_color", value).apply();
        }

        public static boolean getEmoticonsMonth(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("emoticons_month", false);
        }
        public static void setEmoticonsMonth(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("emoticons_month", value).apply();
        }

        public static boolean getEmoticonsTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("emoticons_tasks", false);
        }
        public static void setEmoticonsTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("emoticons_tasks", value).apply();
        }

        public static boolean getEmoticonsTasksWithCalendarColor(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("emoticons_tasks_with_calendar_color", false);
        }
        public static void setEmoticonsTasksWithCalendarColor(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("emoticons_tasks_with_calendar_color", value).apply();
        }
    }

    /**
     * Floating action button preferences. fab_enabled is not checked by the view and action
     * getters; each key is read on its own.
     */
    public static class UiFab {
        /**
         * Both defaults are null. The views and actions getters return null until a set has been
         * stored, which keeps a stored empty set apart from a key that was never written.
         */
        public static final Set DEF_FAB_ACTIONS = null;
        public static final Set DEF_FAB_VIEWS = null;

        public static boolean getFabEnabled(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("fab_enabled", false);
        }
        public static void setFabEnabled(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("fab_enabled", value).apply();
        }

        /**
         * Same contract as getEmoticonViews: null when unset, and the returned set must not be
         * modified in place.
         */
        public static Set getFabViews(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("fab_views", DEF_FAB_VIEWS);
        }
        /**
         * Store a fresh set. Passing null removes the key and brings back the null default.
         */
        public static void setFabViews(Context context, Set value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("fab_views", value).apply();
        }

        /**
         * Null when never stored. Callers must not modify the returned set; copy it and pass the
         * copy to setFabActions.
         */
        public static Set getFabActions(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("fab_actions", DEF_FAB_ACTIONS);
        }
        /**
         * A fresh set is needed here as well. Reusing the instance returned by getFabActions can
         * leave the change unpersisted.
         */
        public static void setFabActions(Context context, Set value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("fab_actions", value).apply();
        }
    }

    /**
     * Font size preferences. Every key defaults to 100, and the setters store any int without
     * bounds, so readers must cope with whatever value was written.
     */
    public static class UiFontsize {
        /**
         * A missing key and a stored 100 read the same, so there is no way to tell whether the
         * user ever chose a size.
         */
        public static int getFontMonthText(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_month_text", 100);
        }
        public static void setFontMonthText(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_month_text", value).apply();
        }

        public static int getFontMonthNumbers(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_month_numbers", 100);
        }
        public static void setFontMonthNumbers(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_month_numbers", value).apply();
        }

        public static int getFontMonthWeekNumbers(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_month_week_numbers", 100);
        }
        public static void setFontMonthWeekNumbers(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_month_week_numbers", value).apply();
        }

        public static int getFontMonthPopup(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_month_popup", 100);
        }
        public static void setFontMonthPopup(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_month_popup", value).apply();
        }

        public static int getFontWeekTime(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_week_time", 100);
        }
        public static void setFontWeekTime(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_week_time", value).apply();
        }

        public static int getFontWeekTitle(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_week_title", 100);
        }
        public static void setFontWeekTitle(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_week_title", value).apply();
        }

        public static int getFontWeekLocation(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_week_location", 100);
        }
        public static void setFontWeekLocation(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_week_location", value).apply();
        }

        public static int getFontDayTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_day_tasks", 100);
        }
        public static void setFontDayTasks(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_day_tasks", value).apply();
        }

        public static int getFontAgendaTitle(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_agenda_title", 100);
        }
        public static void setFontAgendaTitle(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_agenda_title", value).apply();
        }

        public static int getFontAgendaExtra(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_agenda_extra", 100);
        }
        public static void setFontAgendaExtra(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_agenda_extra", value).apply();
        }

        public static int getFontAgendaHeader(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_agenda_header", 100);
        }
        public static void setFontAgendaHeader(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_agenda_header", value).apply();
        }

        public static int getFontEventCalendar(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_event_calendar", 100);
        }
        public static void setFontEventCalendar(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_event_calendar", value).apply();
        }

        public static int getFontEventTitle(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_event_title", 100);
        }
        public static void setFontEventTitle(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_event_title", value).apply();
        }

        public static int getFontEventDate(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_event_date", 100);
        }
        public static void setFontEventDate(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_event_date", value).apply();
        }

        public static int getFontEventZoneRepeat(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_event_zone_repeat", 100);
        }
        public static void setFontEventZoneRepeat(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_event_zone_repeat", value).apply();
        }

        public static int getFontEventDescription(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_event_description", 100);
        }
        public static void setFontEventDescription(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_event_description", value).apply();
        }

        public static int getFontEventLocation(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("font_event_location", 100);
        }
        public static void setFontEventLocation(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("font_event_location", value).apply();
        }
    }

    /**
     * General UI preferences. As in the other groups, each getter supplies its own default and
     * each setter applies immediately without validation.
     */
    public static class Ui {
        /**
         * Null default, as in the emoticon and fab groups. getColorizedDaysViews returns null
         * until a set has been stored.
         */
        public static final Set DEF_COLORIZED_DAYS_VIEWS = null;

        /**
         * Defaults to 1 when never stored. The setter accepts any int, so readers must handle
         * values outside the range they expect.
         */
        public static int getStartView(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("start_view", 1);
        }
        public static void setStartView(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("start_view", value).apply();
        }

        /**
         * Defaults to 100, the same default as the font size keys, and is stored without bounds.
         */
        public static int getFavoriteBarHeight(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favorite_bar_height", 100);
        }
        public static void setFavoriteBarHeight(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favorite_bar_height", value).apply();
        }

        /**
         * Defaults to 1, so a stored 0 is kept apart from the unset state.
         */
        public static int getTextColor(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("text_color", 1);
        }
        public static void setTextColor(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("text_color", value).apply();
        }

        public static boolean getHideDeclinedEvents(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_declined_events", false);
        }
        public static void setHideDeclinedEvents(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("hide_declined_events", value).apply();
        }

        public static boolean getTasksHideCompleted(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tasks_hide_completed", false);
        }
        public static void setTasksHideCompleted(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("tasks_hide_completed", value).apply();
        }

        public static boolean getTasksShowOverdueToday(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tasks_show_overdue_today", false);
        }
        public static void setTasksShowOverdueToday(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("tasks_show_overdue_today", value).apply();
        }

        public static boolean getFilterOutDuplicates(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("filter_out_duplicates", false);
        }
        public static void setFilterOutDuplicates(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("filter_out_duplicates", value).apply();
        }

        public static boolean getFadePastEvents(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("fade_past_events", false);
        }
        public static void setFadePastEvents(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("fade_past_events", value).apply();
        }

        /**
         * Defaults to true, unlike the other flags of this group. Removing the key turns badges
         * on.
         */
        public static boolean getBirthdaysShowBadges(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("birthdays_show_badges", true);
        }
        public static void setBirthdaysShowBadges(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("birthdays_show_badges", value).apply();
        }

        public static boolean getRoundCorners(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("round_corners", false);
        }
        public static void setRoundCorners(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("round_corners", value).apply();
        }

        /**
         * Returns null when the key is absent. The returned set must not be modified in place;
         * copy it before making changes.
         */
        public static Set getColorizedDaysViews(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("colorized_days_views", DEF_COLORIZED_DAYS_VIEWS);
        }
        /**
         * Pass a new set so the write is persisted. Passing null removes the key, and the getter
         * then returns DEF_COLORIZED_DAYS_VIEWS again.
         */
        public static void setColorizedDaysViews(Context context, Set value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("colorized_days_views", value).apply();
        }
    }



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

        public static void setNotificationMode(Context context, int notificationMode) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("notification_mode", notificationMode).apply();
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


    /**
     * Sync intervals and task import/export values. The two string defaults are null, so their
     * getters return null until something has been stored.
     */
    public static class Maintenance {
        /**
         * A getter returning this null means the key has never been written or was removed.
         */
        public static final String DEF_IMPORT_TASKS = null;
        public static final String DEF_EXPORT_TASKS = null;

        /**
         * The default is used only while the key is absent, so changing 10800 later does not alter
         * a value already stored. The getter and setter spell the key separately, and both
         * spellings must match exactly or the setter writes a key this getter never reads. A read
         * throws ClassCastException if the key was ever written with a type other than int.
         */
        public static int getSyncPeriodicEventsFrequency(Context context){
            // default: 3 hours, in seconds
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sync_periodic_events_frequency", 10800);
        }

        /**
         * Store the same unit the default uses, seconds, or stored and default values disagree in
         * scale. apply() updates the in-memory value at once, so a following get sees it. The disk
         * write happens in the background and reports no failure.
         */
        public static void setSyncPeriodicEventsFrequency(Context context, int syncPeriodicEventsFrequency){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sync_periodic_events_frequency", syncPeriodicEventsFrequency).apply();
        }

        /**
         * 21600 is 6 × 3600, twice the 10800 default of the events interval above.
         */
        public static int getSyncPeriodicFrequency(Context context){
            // default: 6 hours, in seconds
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sync_periodic_frequency", 21600);
        }

        /**
         * Seconds, matching the getter's default.
         */
        public static void setSyncPeriodicFrequency(Context context, int syncPeriodicFrequency){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sync_periodic_frequency", syncPeriodicFrequency).apply();
        }

        /**
         * Null when unset, since DEF_IMPORT_TASKS is null.
         */
        public static String getImportTasks(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getString("import_tasks", DEF_IMPORT_TASKS);
        }

        /**
         * Passing null removes the key, after which getImportTasks returns DEF_IMPORT_TASKS again.
         */
        public static void setImportTasks(Context context, String importTasks){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("import_tasks", importTasks).apply();
        }

        public static String getExportTasks(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getString("export_tasks", DEF_EXPORT_TASKS);
        }

        /**
         * Passing null removes the key, after which getExportTasks returns DEF_EXPORT_TASKS again.
         */
        public static void setExportTasks(Context context, String exportTasks){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("export_tasks", exportTasks).apply();
        }
    }

    /**
     * Create/edit screen preferences. The two autocomplete set defaults are null, so their getters
     * return null rather than an empty set when nothing is stored.
     */
    public static class CreateEdit {
        private static final int DEF_BACK_BUTTON_MODE = 2;
        private static final int DEF_CREATE_SHOWS = 1;
        private static final int DEF_EDIT_SHOWS = 2;
        /**
         * Public, unlike the int and boolean defaults here, so other code can refer to the same
         * null default.
         */
        public static final Set<String> DEF_TITLE_AUTOCOMPLETE_MULTI = null;
        public static final Set<String> DEF_PLACES_AUTOCOMPLETE_MULTI = null;
        private static final int DEF_LINK_CONTACT_FILL_IN = 3;
        private static final boolean DEF_JUMP_TO_EVENT_TIME = false;

        public static int getBackButtonMode(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("back_button_mode", DEF_BACK_BUTTON_MODE);
        }

        public static void setBackButtonMode(Context context, int backButtonMode){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("back_button_mode", backButtonMode).apply();
        }

        public static int getCreateShows(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("create_shows", DEF_CREATE_SHOWS);
        }

        public static void setCreateShows(Context context, int createSows){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("create_shows", createSows).apply();
        }

        public static int getEditShows(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("edit_shows", DEF_EDIT_SHOWS);
        }

        public static void setEditShows(Context context, int editShows){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("edit_shows", editShows).apply();
        }

        /**
         * Null when unset. The returned set must not be modified in place. Build a new set and
         * pass it to the setter instead.
         */
        public static Set<String> getTitleAutocompleteMulti(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("title_autocomplete_multi", DEF_TITLE_AUTOCOMPLETE_MULTI);
        }

        /**
         * A null set removes the key, and the getter then returns null again.
         */
        public static void setTitleAutocompleteMulti(Context context, Set<String> titleAutocompleteMulti){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("title_autocomplete_multi", titleAutocompleteMulti).apply();
        }

        public static Set<String> getPlacesAutocompleteMulti(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("places_autocomplete_multi", DEF_PLACES_AUTOCOMPLETE_MULTI);
        }

        /**
         * Writes places_autocomplete_multi, the key getPlacesAutocompleteMulti reads, whatever the
         * parameter is called. A null set removes the key.
         */
        public static void setPlacesAutocompleteMulti(Context context, Set<String> titleAutocompleteMulti){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("places_autocomplete_multi", titleAutocompleteMulti).apply();
        }

        public static int getLinkContactFillIn(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("link_contact_fill_in", DEF_LINK_CONTACT_FILL_IN);
        }

        public static void setLinkContactFillIn(Context context, int linkContactFillIn){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("link_contact_fill_in", linkContactFillIn).apply();
        }

        public static boolean getJumpToEventTime(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("jump_to_event_time", DEF_JUMP_TO_EVENT_TIME);
        }

        public static void setJumpToEventTime(Context context, boolean jumpToEventTime) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("jump_to_event_time", jumpToEventTime).apply();
        }
    }

    /**
     * Defaults for new events, tasks and birthdays. Events and tasks share the timed reminder
     * default -1 and the all-day reminder default -11111. Change one of a pair alone and events
     * and tasks start with different reminders.
     */
    public static class EventDefaults {
        private static final int DEF_STANDARD_REMINDER_TIME_EVENTS = -1;
        private static final int DEF_STANDARD_REMINDER_TIME_EVENTS_ALL_DAY = -11111;
        private static final int DEF_STANDARD_REMINDER_TIME_TASKS = -1;
        private static final int DEF_STANDARD_REMINDER_TIME_TASKS_ALL_DAY = -11111;
        private static final int DEF_STANDARD_REMINDER_TIME_BIRTHDAYS = -1441;
        private static final int DEF_STANDARD_EVENT_TIME = 60;
        private static final int DEF_STANDARD_SHOW_ME_AS = 0;
        private static final int DEF_STANDARD_PRIVACY = 0;
        /**
         * The only long default in this group, so standard_calendar must be written only with
         * putLong. Reading a value stored under it with putInt throws ClassCastException.
         */
        private static final long DEF_STANDARD_CALENDAR = -1;
        private static final int DEF_STANDARD_BIRTHDAY_TYPE = 0;
        private static final int DEF_STANDARD_TASK_TIME = -1;
        private static final int DEF_STANDARD_TASK_DATE = 0;
        private static final String DEF_STANDARD_TASK_LIST = "";

        public static int getStandardReminderTimeEvents(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("standard_reminder_time_events", DEF_STANDARD_REMINDER_TIME_EVENTS);
        }

        public static void setStandardReminderTimeEvents(Context context, int standardReminderTimeEvents){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("standard_reminder_time_events", standardReminderTimeEvents).apply();
        }

        public static int getStandardReminderTimeEventsAllDay(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("standard_reminder_time_events_all_day", DEF_STANDARD_REMINDER_TIME_EVENTS_ALL_DAY);
        }

        public static void setStandardReminderTimeEventsAllDay(Context context, int standardReminderTimeEventsAllDay){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("standard_reminder_time_events_all_day", standardReminderTimeEventsAllDay).apply();
        }

        /**
         * Returns -1 until a calendar has been stored.
         */
        public static long getStandardCalendar(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getLong("standard_calendar", DEF_STANDARD_CALENDAR);
        }

        public static void setStandardCalendar(Context context, long standardCalendar){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("standard_calendar", standardCalendar).apply();
        }

        public static int getStandardEventTime(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("standard_event_time", DEF_STANDARD_EVENT_TIME);
        }

        public static void setStandardEventTime(Context context, int standardEventTime){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("standard_event_time", standardEventTime).apply();
        }

        public static int getStandardShowMeAs(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("standard_show_me_as", DEF_STANDARD_SHOW_ME_AS);
        }

        public static void setStandardShowMeAs(Context context, int standardShowMeAs){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("standard_show_me_as", standardShowMeAs).apply();
        }

        public static int getStandardPrivacy(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("standard_privacy", DEF_STANDARD_PRIVACY);
        }

        public static void setStandardPrivacy(Context context, int standardPrivacy){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("standard_privacy", standardPrivacy).apply();
        }

        public static int getStandardReminderTimeTasksAllDay(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("standard_reminder_time_tasks_all_day", DEF_STANDARD_REMINDER_TIME_TASKS_ALL_DAY);
        }

        public static void setStandardReminderTimeTasksAllDay(Context context, int reminderTaskAllDay){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("standard_reminder_time_tasks_all_day", reminderTaskAllDay).apply();
        }

        public static int getStandardReminderTimeTasks(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("standard_reminder_time_tasks", DEF_STANDARD_REMINDER_TIME_TASKS);
        }

        public static void setStandardReminderTimeTasks(Context context, int reminderTask){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("standard_reminder_time_tasks", reminderTask).apply();
        }

        /**
         * The default applies only while the key is absent. Storing null through the setter
         * removes the key and brings the default back.
         */
        public static String getStandardTaskList(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getString("standard_task_list", DEF_STANDARD_TASK_LIST);
        }

        /**
         * Passing null removes the key rather than storing a null value.
         */
        public static void setStandardTaskList(Context context, String standardTaskList){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("standard_task_list", standardTaskList).apply();
        }

        public static int getStandardTaskDate(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("standard_task_date", DEF_STANDARD_TASK_DATE);
        }

        public static void setStandardTaskDate(Context context, int standardTaskDate){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("standard_task_date", standardTaskDate).apply();
        }

        public static int getStandardTaskTime(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("standard_task_time", DEF_STANDARD_TASK_TIME);
        }

        public static void setStandardTaskTime(Context context, int standardTaskTime){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("standard_task_time", standardTaskTime).apply();
        }

        public static int getStandardReminderTimeBirthdays(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("standard_reminder_time_birthdays", DEF_STANDARD_REMINDER_TIME_BIRTHDAYS);
        }

        public static void setStandardReminderTimeBirthdays(Context context, int reminderStandardBirthdays){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("standard_reminder_time_birthdays", reminderStandardBirthdays).apply();
        }

        public static int getStandardBirthdayType(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("standard_birthday_type", DEF_STANDARD_BIRTHDAY_TYPE);
        }

        public static void setStandardBirthdayType(Context context, int standardBirthdayType){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("standard_birthday_type", standardBirthdayType).apply();
        }
    }

    /**
     * Detail view preferences. DEF_COLLAPSE_DESCRIPTION and DEF_SHOW_ACTION_BUTTONS are public,
     * unlike the rest, so editing them also changes any code that reads those constants directly.
     */
    public static class Detail {
        public static final boolean DEF_COLLAPSE_DESCRIPTION = true;
        public static final boolean DEF_SHOW_ACTION_BUTTONS = true;
        private static final boolean DEF_SHOW_INDICATOR = true;
        private static final boolean DEF_ALWAYS_SHOW_ATTACHMENTS_CARD_IN_DETAIL = false;
        private static final int DEF_TAP_ON_CONTACT_NAME = 0;
        private static final int DEF_DETAIL_SUBTASKS_SORT = 5;
        private static final boolean DEF_DETAIL_SHOW_MAP_VIEW = true;
        private static final int DEF_DETAIL_MAP_VIEW_HEIGHT = 1;
        private static final int DEF_DETAIL_MAP_TYPE = 0;

        public static boolean getCollapseDescription(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("collapse_description", DEF_COLLAPSE_DESCRIPTION);
        }

        public static void setCollapseDescription(Context context, boolean collapseDescription){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("collapse_description", collapseDescription).apply();
        }

        public static boolean getShowActionButtons(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_action_buttons", DEF_SHOW_ACTION_BUTTONS);
        }

        public static void setShowActionButtons(Context context, boolean showActionButtons){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_action_buttons", showActionButtons).apply();
        }

        public static boolean getShowIndicator(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("show_indicator", DEF_SHOW_INDICATOR);
        }

        public static void setShowIndicator(Context context, boolean showIndicator){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("show_indicator", showIndicator).apply();
        }

        public static boolean getAttachmentsAlwaysShowCardInDetail(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("attachments_always_show_card_in_detail", DEF_ALWAYS_SHOW_ATTACHMENTS_CARD_IN_DETAIL);
        }

        public static void setAttachmentsAlwaysShowCardInDetail(Context context, boolean attachmentsAlwaysShowCardInDetail) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("attachments_always_show_card_in_detail", attachmentsAlwaysShowCardInDetail).apply();
        }

        public static int getTapOnContactName(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tap_on_contact_name", DEF_TAP_ON_CONTACT_NAME);
        }

        public static void setTapOnContactName(Context context, int tapOnContactName) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tap_on_contact_name", tapOnContactName).apply();
        }

        /**
         * A separate key from day_subtasks_sort in Day, with default 5 here against 1 there.
         * Neither sort setting affects the other.
         */
        public static int getDetailSubtasksSort(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("detail_subtasks_sort", DEF_DETAIL_SUBTASKS_SORT);
        }

        public static void setDetailSubtasksSort(Context context, int detailSubtasksSort){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("detail_subtasks_sort", detailSubtasksSort).apply();
        }

        public static boolean getDetailShowMapView(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("detail_show_map_view", DEF_DETAIL_SHOW_MAP_VIEW);
        }

        public static void setDetailShowMapView(Context context, boolean showMapView){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("detail_show_map_view", showMapView).apply();
        }

        public static int getDetailMapViewHeight(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("detail_map_view_height", DEF_DETAIL_MAP_VIEW_HEIGHT);
        }

        public static void setDetailMapViewHeight(Context context, int detailMapViewHeight){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("detail_map_view_height", detailMapViewHeight).apply();
        }

        public static int getDetailMapType(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("detail_map_type", DEF_DETAIL_MAP_TYPE);
        }

        public static void setDetailMapType(Context context, int detailMapType){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("detail_map_type", detailMapType).apply();
        }
    }

    /**
     * Day view preferences. The last two getters carry their defaults inline instead of as DEF_
     * constants, so those defaults are changed in the getter itself.
     */
    public static class Day {
        private static final boolean DEF_DAY_SHOW_WEATHER = true;
        private static final String DEF_DAY_WEATHER_LOCATION = "";
        private static final boolean DEF_DAY_SHOW_BIRTHDAYS = true;
        private static final boolean DEF_DAY_KEYBOARD_SHORTCUTS = true;
        private static final boolean DEF_DAY_SHOW_TASKS = true;
        private static final int DEF_DAY_SIDEBAR_SIZE = 33;
        private static final int DEF_DAY_TASKS_GROUPING = 1;
        private static final int DEF_DAY_TASKS_SORT_MODE = 7;
        private static final int DEF_DAY_WEATHER_UNIT = -1;

        public static int getDaySidebarSize(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("day_sidebar_size", DEF_DAY_SIDEBAR_SIZE);
        }

        public static void setDaySidebarSize(Context context, int size) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("day_sidebar_size", size).apply();
        }

        public static boolean getDayShowWeather(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("day_show_weather", DEF_DAY_SHOW_WEATHER);
        }

        public static void setDayShowWeather(Context context, boolean showWeather){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("day_show_weather", showWeather).apply();
        }

        /**
         * Passing null to the setter removes the key, and this getter then returns
         * DEF_DAY_WEATHER_LOCATION.
         */
        public static String getDayWeatherLocation(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getString("day_weather_location", DEF_DAY_WEATHER_LOCATION);
        }

        /**
         * Null removes the key rather than storing a null value.
         */
        public static void setDayWeatherLocation(Context context, String location){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("day_weather_location", location).apply();
        }

        public static int getDayWeatherUnit(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("day_weather_unit", DEF_DAY_WEATHER_UNIT);
        }

        public static void setDayWeatherUnit(Context context, int unit){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("day_weather_unit", unit).apply();
        }

        public static boolean getDayShowBirthdays(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("day_show_birthdays", DEF_DAY_SHOW_BIRTHDAYS);
        }

        public static void setDayShowBirthdays(Context context, boolean showBirthdays){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("day_show_birthdays", showBirthdays).apply();
        }

        public static boolean getDayKeyboardShortcuts(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("day_keyboard_shortcuts", DEF_DAY_KEYBOARD_SHORTCUTS);
        }

        public static void setDayKeyboardShortcuts(Context context, boolean keyboardShortcuts){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("day_keyboard_shortcuts", keyboardShortcuts).apply();
        }

        public static boolean getDayShowTasks(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("day_show_tasks", DEF_DAY_SHOW_TASKS);
        }

        public static void setDayShowTasks(Context context, boolean showTasks){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("day_show_tasks", showTasks).apply();
        }

        /**
         * The default false lives here, not in a constant.
         */
        public static boolean getDayShowPostponeTasks(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("day_show_postpone_tasks", false);
        }

        public static void setDayShowPostponeTasks(Context context, boolean showPostponeTasks){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("day_show_postpone_tasks", showPostponeTasks).apply();
        }

        public static int getDayTasksGrouping(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("day_tasks_grouping", DEF_DAY_TASKS_GROUPING);
        }

        public static void setDayTasksGrouping(Context context, int tasksGrouping){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("day_tasks_grouping", tasksGrouping).apply();
        }

        public static int getDayTasksSortMode(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("day_tasks_sort_mode", DEF_DAY_TASKS_SORT_MODE);
        }

        public static void setDayTasksSortMode(Context context, int tasksSortMode){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("day_tasks_sort_mode", tasksSortMode).apply();
        }

        /**
         * The default 1 lives here, not in a constant. It differs from the detail_subtasks_sort
         * default of 5.
         */
        public static int getDaySubtasksSort(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("day_subtasks_sort", 1);
        }

        public static void setDaySubtasksSort(Context context, int subtasksSort){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("day_subtasks_sort", subtasksSort).apply();
        }
    }

    /**
     * Theme colours as Android ARGB colour ints, with alpha in the top byte. Hex literals above
     * 0x7fffffff wrap to negative ints. For example, 0xff_ffffff is -1 and 0xff_000000 is
     * -16777216. Any code that treats a negative colour as "unset" would misread these defaults.
     */
    public static class Themecolor {
        private static final int DEF_THEME = 0;
        /**
         * Fully opaque: alpha 0xff, the same as every default here except the dim background.
         */
        private static final int DEF_TODAY_COLOR_LIGHT = 0xff_fff7c7;
        private static final int DEF_MONDAY_COLOR_LIGHT = 0xff_ffffff;
        private static final int DEF_TUESDAY_COLOR_LIGHT = 0xff_ffffff;
        private static final int DEF_WEDNESDAY_COLOR_LIGHT = 0xff_ffffff;
        private static final int DEF_THURSDAY_COLOR_LIGHT = 0xff_ffffff;
        private static final int DEF_FRIDAY_COLOR_LIGHT = 0xff_ffffff;
        private static final int DEF_SATURDAY_COLOR_LIGHT = 0xff_ffffff;
        private static final int DEF_SUNDAY_COLOR_LIGHT = 0xff_ffffff;
        private static final int DEF_STATUSBAR_COLOR_LIGHT = 0xff_000000;
        private static final int DEF_ACTIONBAR_COLOR_LIGHT = 0xff_000000;
        private static final int DEF_ACTIONBAR_CONTENT_COLOR_LIGHT = 0xff_ffffff;
        private static final int DEF_FAVORITEBAR_COLOR_LIGHT = 0xff_000000;
        private static final int DEF_FAVORITEBAR_SELECTED_TEXT_COLOR_LIGHT = 0xff_ffffff;
        /**
         * Alpha ff with equal red, green and blue of 0x99 (153 of 255), a mid grey.
         */
        private static final int DEF_FAVORITEBAR_UNSELECTED_TEXT_COLOR_LIGHT = 0xff_999999;
        private static final int DEF_FAB_COLOR_NORMAL_LIGHT = 0xff_000000;
        /**
         * Equal red, green and blue of 0x33 (51 of 255), a dark grey next to the 0xff_000000
         * normal colour.
         */
        private static final int DEF_FAB_COLOR_PRESSED_LIGHT = 0xff_333333;
        /**
         * Alpha 0xdd is 221 of 255, about 87% opaque white. The background behind it stays partly
         * visible.
         */
        private static final int DEF_FAB_COLOR_DIM_BACKGROUND_LIGHT = 0xdd_ffffff;

        /**
         * Read with getInt, so the key must always be written as an int.
         */
        public static int getTheme(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", DEF_THEME);
        }

        public static void setTheme(Context context, int theme){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("theme", theme).apply();
        }

        public static int getTodayColorLight(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_light", DEF_TODAY_COLOR_LIGHT);
        }

        public static void setTodayColorLight(Context context, int todayColorLight){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_light", todayColorLight).apply();
        }

        public static int getMondayColorLight(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_light", DEF_MONDAY_COLOR_LIGHT);
        }

        public static void setMondayColorLight(Context context, int mondayColorLight){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_light", mondayColorLight).apply();
        }

        public static int getTuesdayColorLight(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_light", DEF_TUESDAY_COLOR_LIGHT);
        }

        public static void setTuesdayColorLight(Context context, int tuesdayColorLight){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_light", tuesdayColorLight).apply();
        }

        public static int getWednesdayColorLight(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_light", DEF_WEDNESDAY_COLOR_LIGHT);
        }

        public static void setWednesdayColorLight(Context context, int wednesdayColorLight){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_light", wednesdayColorLight).apply();
        }

        public static int getThursdayColorLight(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_light", DEF_THURSDAY_COLOR_LIGHT);
        }

        public static void setThursdayColorLight(Context context, int thursdayColorLight){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_light", thursdayColorLight).apply();
        }

        public static int getFridayColorLight(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_light", DEF_FRIDAY_COLOR_LIGHT);
        }

        public static void setFridayColorLight(Context context, int fridayColorLight){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_light", fridayColorLight).apply();
        }

        public static int getSaturdayColorLight(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_light", DEF_SATURDAY_COLOR_LIGHT);
        }

        public static void setSaturdayColorLight(Context context, int saturdayColorLight){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_light", saturdayColorLight).apply();
        }

        public static int getSundayColorLight(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_light", DEF_SUNDAY_COLOR_LIGHT);
        }

        public static void setSundayColorLight(Context context, int sundayColorLight){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_light", sundayColorLight).apply();
        }

        public static int getStatusbarColorLight(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_light", DEF_STATUSBAR_COLOR_LIGHT);
        }

        public static void setStatusbarColorLight(Context context, int statusbarColorLight){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_light", statusbarColorLight).apply();
        }

        public static int getActionbarColorLight(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_light", DEF_ACTIONBAR_COLOR_LIGHT);
        }

        public static void setActionbarColorLight(Context context, int actionbarColorLight){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_light", actionbarColorLight).apply();
        }

        public static int getActionbarContentColorLight(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_light", DEF_ACTIONBAR_CONTENT_COLOR_LIGHT);
        }

        public static void setActionbarContentColorLight(Context context, int actionbarContentColorLight){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_light", actionbarContentColorLight).apply();
        }

        public static int getFavoritebarColorLight(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_light", DEF_FAVORITEBAR_COLOR_LIGHT);
        }

        public static void setFavoritebarColorLight(Context context, int favoritebarColorLight){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_light", favoritebarColorLight).apply();
        }

        public static int getFavoritebarSelectedTextColorLight(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_light", DEF_FAVORITEBAR_SELECTED_TEXT_COLOR_LIGHT);
        }

        public static void setFavoritebarSelectedTextColorLight(Context context, int favoritebarSelectedTextColorLight){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_light", favoritebarSelectedTextColorLight).apply();
        }

        public static int getFavoritebarUnselectedTextColorLight(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_light", DEF_FAVORITEBAR_UNSELECTED_TEXT_COLOR_LIGHT);
        }

        public static void setFavoritebarUnselectedTextColorLight(Context context, int favoritebarUnselectedTextColorLight){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_light", favoritebarUnselectedTextColorLight).apply();
        }

        public static int getFabColorNormalLight(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_light", DEF_FAB_COLOR_NORMAL_LIGHT);
        }

        public static void setFabColorNormalLight(Context context, int fabColorNormalLight){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_light", fabColorNormalLight).apply();
        }

        public static int getFabColorPressedLight(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_light", DEF_FAB_COLOR_PRESSED_LIGHT);
        }

        public static void setFabColorPressedLight(Context context, int fabColorPressedLight){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_light", fabColorPressedLight).apply();
        }

        /**
         * Returns DEF_FAB_COLOR_DIM_BACKGROUND_LIGHT while the key is absent.
         */
        public static int getFabColorDimBackgroundLight(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_light", DEF_FAB_COLOR_DIM_BACKGROUND_LIGHT);
        }


		/**
		 * Setters use apply(), which updates the in-memory preferences at once and writes to disk
		 * in the background. A getter called right after sees the new value, but nothing reports a
		 * failed write, and a write still pending when the process dies can be lost.
		 */
		public static void setFabColorDimBackgroundLight(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_light", color).apply();
		}

		public static int getFabIconColorLight(Context context) {
			// The second argument is returned only when the key is absent. Defaults are ARGB with
			// alpha in the top byte: 0xFFFFFFFF is opaque white and, as a signed int, equals -1,
			// so a stored -1 cannot be told apart from the default. getInt throws
			// ClassCastException if the key holds a value of another type.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_light", 0xFFFFFFFF);
		}

		public static void setFabIconColorLight(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_light", color).apply();
		}

		public static int getLastNextMonthBackgroundColorLight(Context context) {
			// 0xffececec is opaque gray with 236 in each of red, green and blue.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_light", 0xffececec);
		}

		public static void setLastNextMonthBackgroundColorLight(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_light", color).apply();
		}

		public static int getDrawerTopLight(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_light", 0xFFFFFFFF);
		}

		public static void setDrawerTopLight(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_light", color).apply();
		}

		public static int getDrawerBottomLight(Context context) {
			// 0xFFF3F3F3 is opaque gray with 243 per channel, a shade darker than the white drawer
			// top.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_light", 0xFFF3F3F3);
		}

		public static void setDrawerBottomLight(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_light", color).apply();
		}

		public static int getDrawerTopTextColorLight(Context context) {
			// Black at alpha 0xde, which is 222/255, about 87%. The text color therefore blends
			// with whatever drawer background lies beneath it instead of being pure black.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_light", 0xde000000);
		}

		public static void setDrawerTopTextColorLight(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_light", color).apply();
		}

		public static int getDrawerTopDateColorLight(Context context) {
			// Black at alpha 0x42, which is 66/255, about 26%, so the date is fainter than the top
			// text at 87%.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_light", 0x42000000);
		}

		public static void setDrawerTopDateColorLight(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_light", color).apply();
		}

		public static int getDrawerBottomContentColorLight(Context context) {
			// Black at alpha 0x8a, which is 138/255, about 54%, between the date and top text
			// opacities.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_light", 0x8a000000);
		}

		public static void setDrawerBottomContentColorLight(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_light", color).apply();
		}

		public static int getMonthPopupColorLight(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_light", 0xFFFFFFFF);
		}

		public static void setMonthPopupColorLight(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_light", color).apply();
		}

		// DARK
		public static int getTodayColorDark(Context context) {
			// The today default, 0x33 or 51 per channel, is lighter than the weekday default, 0x20
			// or 32 per channel, so today differs from the other days unless the user changes
			// either color.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_dark", 0xff333333);
		}

		public static void setTodayColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_dark", color).apply();
		}

		public static int getMondayColorDark(Context context) {
			// Every weekday has its own key, so days can be colored individually, but all seven
			// start from the same default.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_dark", 0xff202020);
		}

		public static void setMondayColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_dark", color).apply();
		}

		public static int getTuesdayColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_dark", 0xff202020);
		}

		public static void setTuesdayColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_dark", color).apply();
		}

		public static int getWednesdayColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_dark", 0xff202020);
		}

		public static void setWednesdayColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_dark", color).apply();
		}

		public static int getThursdayColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_dark", 0xff202020);
		}

		public static void setThursdayColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_dark", color).apply();
		}

		public static int getFridayColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_dark", 0xff202020);
		}

		public static void setFridayColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_dark", color).apply();
		}

		public static int getSaturdayColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_dark", 0xff202020);
		}

		public static void setSaturdayColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_dark", color).apply();
		}

		public static int getSundayColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_dark", 0xff202020);
		}

		public static void setSundayColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_dark", color).apply();
		}

		public static int getStatusbarColorDark(Context context) {
			// The status bar, action bar and favorite bar all default to opaque black. Their
			// content and selected text default to opaque white.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_dark", 0xff000000);
		}

		public static void setStatusbarColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_dark", color).apply();
		}

		public static int getActionbarColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_dark", 0xff000000);
		}

		public static void setActionbarColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_dark", color).apply();
		}

		public static int getActionbarContentColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_dark", 0xffffffff);
		}

		public static void setActionbarContentColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_dark", color).apply();
		}

		public static int getFavoritebarColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_dark", 0xff000000);
		}

		public static void setFavoritebarColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_dark", color).apply();
		}

		public static int getFavoritebarSelectedTextColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_dark", 0xffffffff);
		}

		public static void setFavoritebarSelectedTextColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_dark", color).apply();
		}

		public static int getFavoritebarUnselectedTextColorDark(Context context) {
			// 0xff999999 is opaque gray with 153 per channel. It is dimmer than the white used for
			// selected text, so selected and unselected entries differ by default.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_dark", 0xff999999);
		}

		public static void setFavoritebarUnselectedTextColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_dark", color).apply();
		}

		public static int getFabColorNormalDark(Context context) {
			// The normal fab default is 0x38 (56) per channel. The pressed default at 0x44 (68) is
			// lighter, so a press is visible.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_dark", 0xff383838);
		}

		public static void setFabColorNormalDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_dark", color).apply();
		}

		public static int getFabColorPressedDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_dark", 0xff444444);
		}

		public static void setFabColorPressedDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_dark", color).apply();
		}

		public static int getFabColorDimBackgroundDark(Context context) {
			// Alpha 0xdd is 221/255, about 87%, over gray 0x33. Content behind the dim layer stays
			// faintly visible.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_dark", 0xdd333333);
		}

		public static void setFabColorDimBackgroundDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_dark", color).apply();
		}

		public static int getFabIconColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_dark", 0xFFFFFFFF);
		}

		public static void setFabIconColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_dark", color).apply();
		}

		public static int getLastNextMonthBackgroundColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_dark", 0xff262626);
		}

		public static void setLastNextMonthBackgroundColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_dark", color).apply();
		}

		public static int getDrawerTopDark(Context context) {
			// The dark-theme drawer defaults match the light-theme ones: a white top, a 0xF3
			// bottom and translucent black text at 87%, 26% and 54%. Only full dark has dark
			// drawer defaults.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_dark", 0xFFFFFFFF);
		}

		public static void setDrawerTopDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_dark", color).apply();
		}

		public static int getDrawerBottomDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_dark", 0xFFF3F3F3);
		}

		public static void setDrawerBottomDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_dark", color).apply();
		}

		public static int getDrawerTopTextColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_dark", 0xde000000);
		}

		public static void setDrawerTopTextColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_dark", color).apply();
		}

		public static int getDrawerTopDateColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_dark", 0x42000000);
		}

		public static void setDrawerTopDateColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_dark", color).apply();
		}

		public static int getDrawerBottomContentColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_dark", 0x8a000000);
		}

		public static void setDrawerBottomContentColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_dark", color).apply();
		}

		public static int getMonthPopupColorDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_dark", 0xFFFFFFFF);
		}

		public static void setMonthPopupColorDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_dark", color).apply();
		}
		// END DARK

		// FULL DARK
	public static int getTodayColorFullDark(Context context) {
		// Full dark repeats the dark defaults for the day, bar and fab colors. Only the drawer and
		// month popup defaults differ.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_full_dark", 0xff333333);
	}

	public static void setTodayColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_full_dark", color).apply();
		}

		public static int getMondayColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_full_dark", 0xff202020);
		}

		public static void setMondayColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_full_dark", color).apply();
		}

		public static int getTuesdayColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_full_dark", 0xff202020);
		}

		public static void setTuesdayColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_full_dark", color).apply();
		}

		public static int getWednesdayColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_full_dark", 0xff202020);
		}

		public static void setWednesdayColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_full_dark", color).apply();
		}

		public static int getThursdayColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_full_dark", 0xff202020);
		}

		public static void setThursdayColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_full_dark", color).apply();
		}

		public static int getFridayColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_full_dark", 0xff202020);
		}

		public static void setFridayColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_full_dark", color).apply();
		}

		public static int getSaturdayColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_full_dark", 0xff202020);
		}

		public static void setSaturdayColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_full_dark", color).apply();
		}

		public static int getSundayColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_full_dark", 0xff202020);
		}

		public static void setSundayColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_full_dark", color).apply();
		}

		public static int getStatusbarColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_full_dark", 0xff000000);
		}

		public static void setStatusbarColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_full_dark", color).apply();
		}

		public static int getActionbarColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_full_dark", 0xff000000);
		}

		public static void setActionbarColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_full_dark", color).apply();
		}

		public static int getActionbarContentColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_full_dark", 0xffffffff);
		}

		public static void setActionbarContentColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_full_dark", color).apply();
		}

		public static int getFavoritebarColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_full_dark", 0xff000000);
		}

		public static void setFavoritebarColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_full_dark", color).apply();
		}

		public static int getFavoritebarSelectedTextColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_full_dark", 0xffffffff);
		}

		public static void setFavoritebarSelectedTextColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_full_dark", color).apply();
		}

		public static int getFavoritebarUnselectedTextColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_full_dark", 0xff999999);
		}

		public static void setFavoritebarUnselectedTextColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_full_dark", color).apply();
		}

		public static int getFabColorNormalFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_full_dark", 0xff383838);
		}

		public static void setFabColorNormalFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_full_dark", color).apply();
		}

		public static int getFabColorPressedFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_full_dark", 0xff444444);
		}

		public static void setFabColorPressedFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_full_dark", color).apply();
		}

		public static int getFabColorDimBackgroundFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_full_dark", 0xdd333333);
		}

		public static void setFabColorDimBackgroundFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_full_dark", color).apply();
		}

		public static int getFabIconColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_full_dark", 0xFFFFFFFF);
		}

		public static void setFabIconColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_full_dark", color).apply();
		}

		public static int getLastNextMonthBackgroundColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_full_dark", 0xff262626);
		}

		public static void setLastNextMonthBackgroundColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_full_dark", color).apply();
		}

		public static int getDrawerTopFullDark(Context context) {
			// The drawer top default, 0x20 (32) per channel, matches the weekday default. The
			// bottom at 0x1c (28) is slightly darker.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_full_dark", 0xff202020);
		}

		public static void setDrawerTopFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_full_dark", color).apply();
		}

		public static int getDrawerBottomFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_full_dark", 0xff1c1c1c);
		}

		public static void setDrawerBottomFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_full_dark", color).apply();
		}

		public static int getDrawerTopTextColorFullDark(Context context) {
			// Unlike the translucent black used in the other two themes, full dark drawer text
			// defaults to opaque light gray, 0xe6 (230) per channel, so it contrasts with the dark
			// drawer.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_full_dark", 0xffe6e6e6);
		}

		public static void setDrawerTopTextColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_full_dark", color).apply();
		}

		public static int getDrawerTopDateColorFullDark(Context context) {
			// Date and bottom content share opaque gray 0x99 (153) per channel, dimmer than the
			// top text at 230.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_full_dark", 0xff999999);
		}

		public static void setDrawerTopDateColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_full_dark", color).apply();
		}

		public static int getDrawerBottomContentColorFullDark(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_full_dark", 0xff999999);
		}

		public static void setDrawerBottomContentColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_full_dark", color).apply();
		}

		public static int getMonthPopupColorFullDark(Context context) {
			// An opaque black popup, where light and dark both default to opaque white.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_full_dark", 0xff000000);
		}

		public static void setMonthPopupColorFullDark(Context context, int color) {
				PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_full_dark", color).apply();
		}
		// END FULL DARK

		// Today color
		public static int getTodayColorIrishCoffee(Context context) {
			// Stored under its own key, apart from the light, dark and full dark today colors. The
			// default is opaque with red 77, green 29 and blue 9.
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_irish_coffee", 0xff4d1d09);
		}

		// END Today color


		/**
		 * Like every setter here, this fetches the preferences and opens a fresh editor on each
		 * call, so setting several colors means several separate apply() calls. Each apply()
		 * updates the in-memory map at once and writes to disk in the background, so a getter
		 * called right after sees the new value.
		 */
		public static void setTodayColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_irish_coffee", value).apply(); }

		public static void setMondayColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_irish_coffee", value).apply(); }
		/**
		 * The Irish Coffee weekday defaults darken step by step from Monday to Sunday. Red and
		 * green drop by 13 on the first step and 12 after that (0xa2, 0x95, 0x89, 0x7d, 0x71,
		 * 0x65, 0x59 for red), and blue drops by 4 or 5. Retuning one day without the others
		 * breaks that even ramp.
		 */
		public static int getMondayColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_irish_coffee", 0xffa2722a); }

		public static void setTuesdayColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_irish_coffee", value).apply(); }
		public static int getTuesdayColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_irish_coffee", 0xff956526); }

		public static void setWednesdayColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_irish_coffee", value).apply(); }
		public static int getWednesdayColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_irish_coffee", 0xff895921); }

		public static void setThursdayColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_irish_coffee", value).apply(); }
		public static int getThursdayColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_irish_coffee", 0xff7d4d1c); }

		public static void setFridayColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_irish_coffee", value).apply(); }
		public static int getFridayColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_irish_coffee", 0xff714117); }

		public static void setSaturdayColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_irish_coffee", value).apply(); }
		/**
		 * 0xff653513 is also the Irish Coffee last/next-month background default. The two literals
		 * are independent, so changing one does not change the other.
		 */
		public static int getSaturdayColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_irish_coffee", 0xff653513); }

		public static void setSundayColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_irish_coffee", value).apply(); }
		/**
		 * 0xff59290e is also the Irish Coffee drawer bottom default. As with Saturday, the two are
		 * kept as separate literals.
		 */
		public static int getSundayColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_irish_coffee", 0xff59290e); }

		public static void setStatusbarColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_irish_coffee", value).apply(); }
		/**
		 * The status bar, action bar and drawer top share the default 0xff451506 but use separate
		 * keys, so saving one of them leaves the other two on their own stored or default values.
		 */
		public static int getStatusbarColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_irish_coffee", 0xff451506); }

		public static void setActionbarColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_irish_coffee", value).apply(); }
		public static int getActionbarColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_irish_coffee", 0xff451506); }

		public static void setActionbarContentColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_irish_coffee", value).apply(); }
		/**
		 * Bar content colors are the reverse of the White preset: white 0xffffffff here, black
		 * 0xff000000 there.
		 */
		public static int getActionbarContentColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_irish_coffee", 0xffffffff); }

		public static void setFavoritebarColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_irish_coffee", value).apply(); }
		public static int getFavoritebarColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_irish_coffee", 0xff000000); }

		public static void setFavoritebarSelectedTextColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_irish_coffee", value).apply(); }
		public static int getFavoritebarSelectedTextColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_irish_coffee", 0xffffffff); }

		public static void setFavoritebarUnselectedTextColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_irish_coffee", value).apply(); }
		/**
		 * 0xff999999 is also the default for the Irish Coffee drawer top date and drawer bottom
		 * content. Each has its own key, so user edits stay separate.
		 */
		public static int getFavoritebarUnselectedTextColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_irish_coffee", 0xff999999); }

		public static void setFabColorNormalIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_irish_coffee", value).apply(); }
		public static int getFabColorNormalIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_irish_coffee", 0xffbf9647); }

		public static void setFabColorPressedIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_irish_coffee", value).apply(); }
		/**
		 * In this preset the pressed FAB default 0xffffcc69 is lighter than the normal default
		 * 0xffbf9647, the reverse of White's pressed-darker pair.
		 */
		public static int getFabColorPressedIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_irish_coffee", 0xffffcc69); }

		public static void setFabColorDimBackgroundIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_irish_coffee", value).apply(); }
		/**
		 * 0xff220a03 is each channel of 0xff451506 halved and rounded down: 0x45 to 0x22, 0x15 to
		 * 0x0a and 0x06 to 0x03. If the bar color default changes, this default does not follow on
		 * its own.
		 */
		public static int getFabColorDimBackgroundIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_irish_coffee", 0xff220a03); }

		public static void setFabIconColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_irish_coffee", value).apply(); }
		public static int getFabIconColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_irish_coffee", 0xffffffff); }

		public static void setLastNextMonthBackgroundColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_irish_coffee", value).apply(); }
		public static int getLastNextMonthBackgroundColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_irish_coffee", 0xff653513); }

		public static void setDrawerTopIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_irish_coffee", value).apply(); }
		public static int getDrawerTopIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_irish_coffee", 0xff451506); }

		public static void setDrawerBottomIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_irish_coffee", value).apply(); }
		public static int getDrawerBottomIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_irish_coffee", 0xff59290e); }

		public static void setDrawerTopTextColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_irish_coffee", value).apply(); }
		public static int getDrawerTopTextColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_irish_coffee", 0xffe6e6e6); }

		public static void setDrawerTopDateColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_irish_coffee", value).apply(); }
		public static int getDrawerTopDateColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_irish_coffee", 0xff999999); }

		public static void setDrawerBottomContentColorIrishCoffee(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_irish_coffee", value).apply(); }
		public static int getDrawerBottomContentColorIrishCoffee(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_irish_coffee", 0xff999999); }

		public static void setTodayColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_white", value).apply(); }
		/**
		 * Every White weekday default is 0xffffffff, so with untouched settings today's 0xfffff7c7
		 * is the only day cell that is not plain white.
		 */
		public static int getTodayColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_white", 0xfffff7c7); }

		public static void setMondayColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_white", value).apply(); }
		public static int getMondayColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_white", 0xffffffff); }

		public static void setTuesdayColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_white", value).apply(); }
		public static int getTuesdayColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_white", 0xffffffff); }

		public static void setWednesdayColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_white", value).apply(); }
		public static int getWednesdayColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_white", 0xffffffff); }

		public static void setThursdayColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_white", value).apply(); }
		public static int getThursdayColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_white", 0xffffffff); }

		public static void setFridayColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_white", value).apply(); }
		public static int getFridayColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_white", 0xffffffff); }

		public static void setSaturdayColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_white", value).apply(); }
		public static int getSaturdayColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_white", 0xffffffff); }

		public static void setSundayColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_white", value).apply(); }
		public static int getSundayColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_white", 0xffffffff); }

		public static void setStatusbarColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_white", value).apply(); }
		public static int getStatusbarColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_white", 0xffffffff); }

		public static void setActionbarColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_white", value).apply(); }
		public static int getActionbarColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_white", 0xffffffff); }

		public static void setActionbarContentColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_white", value).apply(); }
		public static int getActionbarContentColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_white", 0xff000000); }

		public static void setFavoritebarColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_white", value).apply(); }
		public static int getFavoritebarColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_white", 0xffffffff); }

		public static void setFavoritebarSelectedTextColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_white", value).apply(); }
		public static int getFavoritebarSelectedTextColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_white", 0xff000000); }

		public static void setFavoritebarUnselectedTextColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_white", value).apply(); }
		public static int getFavoritebarUnselectedTextColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_white", 0xff666666); }

		public static void setFabColorNormalWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_white", value).apply(); }
		public static int getFabColorNormalWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_white", 0xffffffff); }

		public static void setFabColorPressedWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_white", value).apply(); }
		/**
		 * 0xffb3b3b3 is darker than the 0xffffffff normal FAB default, so a pressed FAB reads as a
		 * darker shade of the same button.
		 */
		public static int getFabColorPressedWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_white", 0xffb3b3b3); }

		public static void setFabColorDimBackgroundWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_white", value).apply(); }
		/**
		 * The alpha byte is 0xdd, which is 221 of 255 or about 87% opaque, so whatever lies behind
		 * the dim layer shows through a little. Every other default in the White FAB group is
		 * fully opaque.
		 */
		public static int getFabColorDimBackgroundWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_white", 0xddffffff); }

		public static void setFabIconColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_white", value).apply(); }
		public static int getFabIconColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_white", 0xff000000); }

		public static void setLastNextMonthBackgroundColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_white", value).apply(); }
		/**
		 * 0xffececec is a light grey, slightly darker than the 0xffffffff weekday defaults of this
		 * preset.
		 */
		public static int getLastNextMonthBackgroundColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_white", 0xffececec); }

		public static void setDrawerTopWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_white", value).apply(); }
		public static int getDrawerTopWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_white", 0xffffffff); }

		public static void setDrawerBottomWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_white", value).apply(); }
		public static int getDrawerBottomWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_white", 0xfff3f3f3); }

		public static void setDrawerTopTextColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_white", value).apply(); }
		/**
		 * Translucent black with alpha 0xde, which is 222 of 255 or about 87%. The shade seen
		 * depends on the drawer top color beneath it, which defaults to 0xffffffff.
		 */
		public static int getDrawerTopTextColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_white", 0xde000000); }

		public static void setDrawerTopDateColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_white", value).apply(); }
		/**
		 * Alpha 0x42 is 66 of 255, about 26% black. Over the default white drawer top this gives a
		 * light grey, and it gets darker if the drawer top color is changed.
		 */
		public static int getDrawerTopDateColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_white", 0x42000000); }

		public static void setDrawerBottomContentColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_white", value).apply(); }
		/**
		 * Alpha 0x8a is 138 of 255, about 54% black, drawn over the drawer bottom color, which
		 * defaults to 0xfff3f3f3.
		 */
		public static int getDrawerBottomContentColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_white", 0x8a000000); }

		public static void setMonthPopupColorWhite(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_white", value).apply(); }
		/**
		 * Among the presets in this class, only White has a month_popup key.
		 */
		public static int getMonthPopupColorWhite(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_white", 0xffffffff); }


		public static void setTodayColorBlueDiamond(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_blue_diamond", value).apply(); }
		/**
		 * As in the White preset, every weekday default is 0xffffffff and only today's default,
		 * 0xffe4f0ff, differs.
		 */
		public static int getTodayColorBlueDiamond(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_blue_diamond", 0xffe4f0ff); }

		public static void setMondayColorBlueDiamond(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_blue_diamond", value).apply(); }
		public static int getMondayColorBlueDiamond(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_blue_diamond", 0xffffffff); }

		public static void setTuesdayColorBlueDiamond(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_blue_diamond", value).apply(); }
		public static int getTuesdayColorBlueDiamond(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_blue_diamond", 0xffffffff); }

		public static void setWednesdayColorBlueDiamond(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_blue_diamond", value).apply(); }
		public static int getWednesdayColorBlueDiamond(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_blue_diamond", 0xffffffff); }

		public static void setThursdayColorBlueDiamond(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_blue_diamond", value).apply(); }
		public static int getThursdayColorBlueDiamond(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_blue_diamond", 0xffffffff); }

		public static void setFridayColorBlueDiamond(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_blue_diamond", value).apply(); }
		public static int getFridayColorBlueDiamond(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_blue_diamond", 0xffffffff); }

		public static void setSaturdayColorBlueDiamond(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_blue_diamond", value).apply(); }
		public static int getSaturdayColorBlueDiamond(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_blue_diamond", 0xffffffff); }

		public static void setSundayColorBlueDiamond(Context context, int value) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_blue_diamond", value).apply(); }
		public static int getSundayColorBlueDiamond(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_blue_diamond", 0xffffffff); }

		/**
		 * Fully opaque 0xff2c5c80, returned whenever statusbar_color_blue_diamond has not been
		 * stored.
		 */
		public static int getStatusbarColorBlueDiamond(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_blue_diamond", 0xff2c5c80); }


        public static void setStatusbarColorBlueDiamond(Context context, int value) {
            // apply() updates the in-memory preferences at once, so a getter called afterwards in
            // the same process sees the new value. The disk write runs asynchronously and reports
            // no failure. Use commit() where the caller must know the value reached storage. No
            // range check is made, so any int is stored as given.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_blue_diamond", value).apply();
        }

        /**
         * Any Context of the package resolves to the same default preferences file, so an Activity
         * and the Application read the same values. Each call fetches the instance again. The
         * framework caches it per file, but the first read in a process waits until the file has
         * been loaded from storage.
         */
        public static int getActionbarColorBlueDiamond(Context context) {
            // The default is returned only while the key is absent. Once a setter has stored a
            // value, changing this literal no longer affects that user. If the key holds a value
            // of another type, getInt throws ClassCastException instead of falling back. Colors
            // are packed ARGB in a signed 32-bit int, so an opaque color (alpha 0xFF) is always
            // negative. For example, -1 is 0xFFFFFFFF.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_blue_diamond", -13142879);
        }

        public static void setActionbarColorBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_blue_diamond", value).apply();
        }

        public static int getActionbarContentColorBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_blue_diamond", -1);
        }

        public static void setActionbarContentColorBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_blue_diamond", value).apply();
        }

        public static int getFavoritebarColorBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_blue_diamond", -14326636);
        }

        public static void setFavoritebarColorBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_blue_diamond", value).apply();
        }

        public static int getFavoritebarSelectedTextColorBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_blue_diamond", -1);
        }

        public static void setFavoritebarSelectedTextColorBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_blue_diamond", value).apply();
        }

        public static int getFavoritebarUnselectedTextColorBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_blue_diamond", -6710887);
        }

        public static void setFavoritebarUnselectedTextColorBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_blue_diamond", value).apply();
        }

        public static int getFabColorNormalBlueDiamond(Context context) {
            // Shares its default, -13142879, with the BlueDiamond action bar and drawer top. The
            // literals are duplicated, not shared, so changing this theme's base color means
            // editing each occurrence.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_blue_diamond", -13142879);
        }

        public static void setFabColorNormalBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_blue_diamond", value).apply();
        }

        public static int getFabColorPressedBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_blue_diamond", -10580045);
        }

        public static void setFabColorPressedBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_blue_diamond", value).apply();
        }

        public static int getFabColorDimBackgroundBlueDiamond(Context context) {
            // The dim background default is not -1 and not shared with any other key in this
            // theme. Keep the literal as it stands when editing nearby defaults.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_blue_diamond", -576996912);
        }

        public static void setFabColorDimBackgroundBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_blue_diamond", value).apply();
        }

        public static int getFabIconColorBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_blue_diamond", -1);
        }

        public static void setFabIconColorBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_blue_diamond", value).apply();
        }

        public static int getLastNextMonthBackgroundColorBlueDiamond(Context context) {
            // -1250068 is also the VioletBloom default for the same element. Changing one theme's
            // literal does not change the other.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_blue_diamond", -1250068);
        }

        public static void setLastNextMonthBackgroundColorBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_blue_diamond", value).apply();
        }

        public static int getDrawerTopBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_blue_diamond", -13142879);
        }

        public static void setDrawerTopBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_blue_diamond", value).apply();
        }

        public static int getDrawerBottomBlueDiamond(Context context) {
            // The drawer bottom default, -13539184, differs from the drawer top default. Each key
            // is stored independently, so a user may set either one without the other.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_blue_diamond", -13539184);
        }

        public static void setDrawerBottomBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_blue_diamond", value).apply();
        }

        public static int getDrawerTopTextColorBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_blue_diamond", -1);
        }

        public static void setDrawerTopTextColorBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_blue_diamond", value).apply();
        }

        public static int getDrawerTopDateColorBlueDiamond(Context context) {
            // The drawer date and drawer bottom content share -1644826 in both BlueDiamond and
            // VioletBloom. All four are separate keys and literals.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_blue_diamond", -1644826);
        }

        public static void setDrawerTopDateColorBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_blue_diamond", value).apply();
        }

        public static int getDrawerBottomContentColorBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_blue_diamond", -1644826);
        }

        public static void setDrawerBottomContentColorBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_blue_diamond", value).apply();
        }

        public static int getMonthPopupColorBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_blue_diamond", -1);
        }

        public static void setMonthPopupColorBlueDiamond(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_blue_diamond", value).apply();
        }

        public static int getTodayColorVioletBloom(Context context) {
            // Today is the only day whose default is not -1. The seven weekday keys below all
            // default to -1 but are stored separately, so each day can be set on its own.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_violet_bloom", -9227);
        }

        public static void setTodayColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_violet_bloom", value).apply();
        }

        public static int getMondayColorVioletBloom(Context context) {
            // Weekday keys follow the pattern "<day>_color_<theme>". Code that builds these names
            // from a day index must match this spelling exactly, or it reads a key that is never
            // written and gets the default.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_violet_bloom", -1);
        }

        public static void setMondayColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_violet_bloom", value).apply();
        }

        public static int getTuesdayColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_violet_bloom", -1);
        }

        public static void setTuesdayColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_violet_bloom", value).apply();
        }

        public static int getWednesdayColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_violet_bloom", -1);
        }

        public static void setWednesdayColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_violet_bloom", value).apply();
        }

        public static int getThursdayColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_violet_bloom", -1);
        }

        public static void setThursdayColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_violet_bloom", value).apply();
        }

        public static int getFridayColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_violet_bloom", -1);
        }

        public static void setFridayColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_violet_bloom", value).apply();
        }

        public static int getSaturdayColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_violet_bloom", -1);
        }

        public static void setSaturdayColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_violet_bloom", value).apply();
        }

        public static int getSundayColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_violet_bloom", -1);
        }

        public static void setSundayColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_violet_bloom", value).apply();
        }

        public static int getStatusbarColorVioletBloom(Context context) {
            // The VioletBloom status bar, FAB normal and drawer bottom all default to -10605729.
            // Keep them in step by hand if the theme's base color changes.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_violet_bloom", -10605729);
        }

        public static void setStatusbarColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_violet_bloom", value).apply();
        }

        public static int getActionbarColorVioletBloom(Context context) {
            // The VioletBloom action bar and drawer top share -9095819. These are separate keys
            // with separate literals.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_violet_bloom", -9095819);
        }

        public static void setActionbarColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_violet_bloom", value).apply();
        }

        public static int getActionbarContentColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_violet_bloom", -1);
        }

        public static void setActionbarContentColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_violet_bloom", value).apply();
        }

        public static int getFavoritebarColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_violet_bloom", -10145177);
        }

        public static void setFavoritebarColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_violet_bloom", value).apply();
        }

        public static int getFavoritebarSelectedTextColorVioletBloom(Context context) {
            // Selected and unselected favorite-bar text use separate keys with different defaults,
            // -1 and -6710887. Setting one does not change the other.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_violet_bloom", -1);
        }

        public static void setFavoritebarSelectedTextColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_violet_bloom", value).apply();
        }

        public static int getFavoritebarUnselectedTextColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_violet_bloom", -6710887);
        }

        public static void setFavoritebarUnselectedTextColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_violet_bloom", value).apply();
        }

        public static int getFabColorNormalVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_violet_bloom", -10605729);
        }

        public static void setFabColorNormalVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_violet_bloom", value).apply();
        }

        public static int getFabColorPressedVioletBloom(Context context) {
            // The pressed FAB default differs from the normal FAB default, -10605729. Setting the
            // normal color leaves the pressed color unchanged.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_violet_bloom", -8497794);
        }

        public static void setFabColorPressedVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_violet_bloom", value).apply();
        }

        public static int getFabColorDimBackgroundVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_violet_bloom", -576815201);
        }

        public static void setFabColorDimBackgroundVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_violet_bloom", value).apply();
        }

        public static int getFabIconColorVioletBloom(Context context) {
            // The FAB icon color defaults to -1 in each theme independently of the FAB fill
            // colors, so a fill change does not alter the icon color.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_violet_bloom", -1);
        }

        public static void setFabIconColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_violet_bloom", value).apply();
        }

        public static int getLastNextMonthBackgroundColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_violet_bloom", -1250068);
        }

        public static void setLastNextMonthBackgroundColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_violet_bloom", value).apply();
        }

        public static int getDrawerTopVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_violet_bloom", -9095819);
        }

        public static void setDrawerTopVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_violet_bloom", value).apply();
        }

        public static int getDrawerBottomVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_violet_bloom", -10605729);
        }

        public static void setDrawerBottomVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_violet_bloom", value).apply();
        }

        public static int getDrawerTopTextColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_violet_bloom", -1);
        }

        public static void setDrawerTopTextColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_violet_bloom", value).apply();
        }

        public static int getDrawerTopDateColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_violet_bloom", -1644826);
        }

        public static void setDrawerTopDateColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_violet_bloom", value).apply();
        }

        public static int getDrawerBottomContentColorVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_violet_bloom", -1644826);
        }

        public static void setDrawerBottomContentColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_violet_bloom", value).apply();
        }

        public static int getMonthPopupColorVioletBloom(Context context) {
            // The month popup color defaults to -1 in every theme. As with all keys here, a stored
            // value takes precedence over this literal from then on.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_violet_bloom", -1);
        }

        public static void setMonthPopupColorVioletBloom(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_violet_bloom", value).apply();
        }

        public static int getTodayColorGrey(Context context) {
            // The Grey today default, -2171170, differs from the VioletBloom one, -9227, and from
            // the weekday defaults of -1. Today's highlight is set per theme.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_grey", -2171170);
        }

        public static void setTodayColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_grey", value).apply();
        }

        public static int getMondayColorGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_grey", -1);
        }

        public static void setMondayColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_grey", value).apply();
        }

        public static int getTuesdayColorGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_grey", -1);
        }

        public static void setTuesdayColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_grey", value).apply();
        }

        public static int getWednesdayColorGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_grey", -1);
        }

        public static void setWednesdayColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_grey", value).apply();
        }

        public static int getThursdayColorGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_grey", -1);
        }

        public static void setThursdayColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_grey", value).apply();
        }

        public static int getFridayColorGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_grey", -1);
        }

        public static void setFridayColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_grey", value).apply();
        }

        public static int getSaturdayColorGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_grey", -1);
        }

        public static void setSaturdayColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_grey", value).apply();
        }

        public static int getSundayColorGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_grey", -1);
        }

        public static void setSundayColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_grey", value).apply();
        }

        public static int getStatusbarColorGrey(Context context) {
            // The Grey status bar default, -12171706, is not shared with any other Grey key shown
            // here. The action bar uses -10724260 instead.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_grey", -12171706);
        }

        public static void setStatusbarColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_grey", value).apply();
        }

        public static int getActionbarColorGrey(Context context) {
            // The Grey action bar and favorite bar both default to -10724260, unlike the other
            // themes where the two defaults differ. Each is still its own key.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_grey", -10724260);
        }

        public static void setActionbarColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_grey", value).apply();
        }

        public static int getActionbarContentColorGrey(Context context) {
            // Content and selected-text colors default to -1 in every theme. Only a stored value
            // makes them differ between themes.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_grey", -1);
        }

        public static void setActionbarContentColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_grey", value).apply();
        }

        public static int getFavoritebarColorGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_grey", -10724260);
        }

        public static void setFavoritebarColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_grey", value).apply();
        }

        public static int getFavoritebarSelectedTextColorGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_grey", -1);
        }

        public static void setFavoritebarSelectedTextColorGrey(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_grey", value).apply();
        }

        public static int getFavoritebarUnselectedTextColorGrey(Context context) {
            // -6710887 is the unselected favorite-bar text default in all three themes. The three
            // literals are independent, so editing one leaves the others as they are.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_grey", -6710887);
        }


    // Theme colours kept in the default shared preferences, one getter and setter per colour and theme.

        /**
         * Every setter stores the int exactly as given, alpha included, with no range check.
         * apply() updates the in-memory preferences at once, so a getter called right after sees
         * the new colour. The disk write happens in the background, and a failed write is not
         * reported to the caller. The key string must match the one the matching getter reads,
         * character for character.
         */
        public static void setFavoritebarUnselectedTextColorGrey(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_grey", color).apply();
        }


        public static int getFabColorNormalGrey(Context context){
            // Colours are packed ARGB ints, alpha in the top byte. A hex literal whose top byte is
            // 0xff is a negative int in Java: 0xff5b5b5b equals -10790053, and that int is exactly
            // what gets stored and read back. The default applies only while the key is absent. If
            // the key holds a value of another type, getInt throws ClassCastException. Renaming a
            // key leaves the old stored value behind, and the getter falls back to the default.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_grey", 0xff5b5b5b);
        }

        public static void setFabColorNormalGrey(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_grey", color).apply();
        }


        public static int getFabColorPressedGrey(Context context){
            // The pressed grey is the normal grey with each channel raised by 0x20. For example,
            // 0x5b + 0x20 = 0x7b, so the pressed state reads lighter than the resting state.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_grey", 0xff7b7b7b);
        }

        public static void setFabColorPressedGrey(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_grey", color).apply();
        }


        public static int getFabColorDimBackgroundGrey(Context context){
            // The top byte 0xdd is 221 of 255, about 87% opaque, so whatever lies under the dim
            // background still shows faintly. A colour set here keeps whatever alpha the caller
            // passes. Passing 0xff makes the background fully cover the content.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_grey", 0xddadadad);
        }

        public static void setFabColorDimBackgroundGrey(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_grey", color).apply();
        }


        public static int getFabIconColorGrey(Context context){
            // The FAB icon defaults to opaque white in every theme. A setter call with a light FAB
            // colour has to change the icon colour through its own key as well, since nothing here
            // links the two.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_grey", 0xffffffff);
        }

        public static void setFabIconColorGrey(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_grey", color).apply();
        }


        public static int getLastNextMonthBackgroundColorGrey(Context context){
            // The days of the previous and next month default to 0xffececec, a light opaque grey.
            // The cyan theme uses the same value under its own key.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_grey", 0xffececec);
        }

        public static void setLastNextMonthBackgroundColorGrey(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_grey", color).apply();
        }


        public static int getDrawerTopGrey(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_grey", 0xff5c5c5c);
        }

        public static void setDrawerTopGrey(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_grey", color).apply();
        }


        public static int getDrawerBottomGrey(Context context){
            // The bottom of the drawer defaults to a slightly darker grey than the top: each
            // channel is 0x52 against 0x5c, a step of 0x0a.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_grey", 0xff525252);
        }

        public static void setDrawerBottomGrey(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_grey", color).apply();
        }


        public static int getDrawerTopTextColorGrey(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_grey", 0xffffffff);
        }

        public static void setDrawerTopTextColorGrey(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_grey", color).apply();
        }


        public static int getDrawerTopDateColorGrey(Context context){
            // The grey drawer date and bottom content share 0xffe6e6e6, a lighter shade than their
            // cyan counterparts, while the drawer top text stays opaque white.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_grey", 0xffe6e6e6);
        }

        public static void setDrawerTopDateColorGrey(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_grey", color).apply();
        }


        public static int getDrawerBottomContentColorGrey(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_grey", 0xffe6e6e6);
        }

        public static void setDrawerBottomContentColorGrey(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_grey", color).apply();
        }


        public static int getMonthPopupColorGrey(Context context){
            // The month popup defaults to opaque white in both grey and cyan. It has its own key
            // per theme, so it can be changed independently of the weekday cells.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_grey", 0xffffffff);
        }

        public static void setMonthPopupColorGrey(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_grey", color).apply();
        }



        /**
         * Every key ends in its theme suffix ("_grey", "_cyan", "_dark_red"). That suffix alone
         * keeps each theme's stored colours apart. A new theme therefore needs its own parallel
         * block of keys with a new suffix, not shared keys.
         */
        public static int getTodayColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_cyan", 0xffe2fbfb);
        }

        public static void setTodayColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_cyan", color).apply();
        }


        public static int getMondayColorCyan(Context context){
            // Each weekday has its own key, so a single day can be recoloured without touching the
            // rest. In the cyan theme all seven default to opaque white, and only today's tint
            // differs.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_cyan", 0xffffffff);
        }

        public static void setMondayColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_cyan", color).apply();
        }


        public static int getTuesdayColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_cyan", 0xffffffff);
        }

        public static void setTuesdayColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_cyan", color).apply();
        }


        public static int getWednesdayColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_cyan", 0xffffffff);
        }

        public static void setWednesdayColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_cyan", color).apply();
        }


        public static int getThursdayColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_cyan", 0xffffffff);
        }

        public static void setThursdayColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_cyan", color).apply();
        }


        public static int getFridayColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_cyan", 0xffffffff);
        }

        public static void setFridayColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_cyan", color).apply();
        }


        public static int getSaturdayColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_cyan", 0xffffffff);
        }

        public static void setSaturdayColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_cyan", color).apply();
        }


        public static int getSundayColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_cyan", 0xffffffff);
        }

        public static void setSundayColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_cyan", color).apply();
        }


        public static int getStatusbarColorCyan(Context context){
            // The status bar default is a darker shade of the action bar colour: green 0x64
            // against 0x7e, blue 0x5d against 0x75.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_cyan", 0xff01645d);
        }

        public static void setStatusbarColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_cyan", color).apply();
        }


        public static int getActionbarColorCyan(Context context){
            // In the cyan theme, the action bar, favourite bar, normal FAB and drawer top defaults
            // are all 0xff027e75. Each is a separate literal, so changing one default leaves the
            // others as they are.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_cyan", 0xff027e75);
        }

        public static void setActionbarColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_cyan", color).apply();
        }


        public static int getActionbarContentColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_cyan", 0xffffffff);
        }

        public static void setActionbarContentColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_cyan", color).apply();
        }


        public static int getFavoritebarColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_cyan", 0xff027e75);
        }

        public static void setFavoritebarColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_cyan", color).apply();
        }


        public static int getFavoritebarSelectedTextColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_cyan", 0xffffffff);
        }

        public static void setFavoritebarSelectedTextColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_cyan", color).apply();
        }


        public static int getFavoritebarUnselectedTextColorCyan(Context context){
            // The unselected favourite bar text defaults to 0xff999999 in both cyan and dark red.
            // The selected text defaults to opaque white in both.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_cyan", 0xff999999);
        }

        public static void setFavoritebarUnselectedTextColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_cyan", color).apply();
        }



        public static int getFabColorNormalCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_cyan", 0xff027e75);
        }

        public static void setFabColorNormalCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_cyan", color).apply();
        }


        public static int getFabColorPressedCyan(Context context){
            // The pressed cyan is not a fixed offset from the normal cyan: red goes 0x02 to 0x34,
            // green 0x7e to 0x97, blue 0x75 to 0x90. A new base colour needs its pressed shade
            // chosen by hand, not derived by one rule.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_cyan", 0xff349790);
        }

        public static void setFabColorPressedCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_cyan", color).apply();
        }


        public static int getFabColorDimBackgroundCyan(Context context){
            // The cyan dim background uses the same 0xdd alpha as the grey one, over a pale tint
            // of the theme colour.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_cyan", 0xdd99cbc7);
        }

        public static void setFabColorDimBackgroundCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_cyan", color).apply();
        }


        public static int getFabIconColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_cyan", 0xffffffff);
        }

        public static void setFabIconColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_cyan", color).apply();
        }


        public static int getLastNextMonthBackgroundColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_cyan", 0xffececec);
        }

        public static void setLastNextMonthBackgroundColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_cyan", color).apply();
        }


        public static int getDrawerTopCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_cyan", 0xff027e75);
        }

        public static void setDrawerTopCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_cyan", color).apply();
        }


        public static int getDrawerBottomCyan(Context context){
            // The cyan drawer bottom is a darker step of the drawer top: 0x01/0x71/0x69 against
            // 0x02/0x7e/0x75.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_cyan", 0xff017169);
        }

        public static void setDrawerBottomCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_cyan", color).apply();
        }


        public static int getDrawerTopTextColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_cyan", 0xffffffff);
        }

        public static void setDrawerTopTextColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_cyan", color).apply();
        }


        public static int getDrawerTopDateColorCyan(Context context){
            // The cyan drawer date and bottom content share 0xffcccccc. This is dimmer than the
            // white drawer top text, so the date stands apart from the heading.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_cyan", 0xffcccccc);
        }

        public static void setDrawerTopDateColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_cyan", color).apply();
        }


        public static int getDrawerBottomContentColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_cyan", 0xffcccccc);
        }

        public static void setDrawerBottomContentColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_cyan", color).apply();
        }


        public static int getMonthPopupColorCyan(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_cyan", 0xffffffff);
        }

        public static void setMonthPopupColorCyan(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_cyan", color).apply();
        }



        /**
         * The dark red theme uses dark defaults. Today is 0xff561414, and every weekday is
         * 0xff202020, the same value as this theme's drawer top.
         */
        public static int getTodayColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_dark_red", 0xff561414);
        }

        public static void setTodayColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_dark_red", color).apply();
        }


        public static int getMondayColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_dark_red", 0xff202020);
        }

        public static void setMondayColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_dark_red", color).apply();
        }


        public static int getTuesdayColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_dark_red", 0xff202020);
        }

        public static void setTuesdayColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_dark_red", color).apply();
        }


        public static int getWednesdayColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_dark_red", 0xff202020);
        }

        public static void setWednesdayColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_dark_red", color).apply();
        }


        public static int getThursdayColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_dark_red", 0xff202020);
        }

        public static void setThursdayColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_dark_red", color).apply();
        }


        public static int getFridayColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_dark_red", 0xff202020);
        }

        public static void setFridayColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_dark_red", color).apply();
        }


        public static int getSaturdayColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_dark_red", 0xff202020);
        }

        public static void setSaturdayColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_dark_red", color).apply();
        }


        public static int getSundayColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_dark_red", 0xff202020);
        }

        public static void setSundayColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_dark_red", color).apply();
        }


        public static int getStatusbarColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_dark_red", 0xff490000);
        }

        public static void setStatusbarColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_dark_red", color).apply();
        }


        public static int getActionbarColorDarkRed(Context context){
            // The action bar, favourite bar and normal FAB in dark red all default to 0xff5c0000.
            // The status bar, at 0xff490000, is darker in red only (0x49 against 0x5c).
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_dark_red", 0xff5c0000);
        }

        public static void setActionbarColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_dark_red", color).apply();
        }


        public static int getActionbarContentColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_dark_red", 0xffffffff);
        }

        public static void setActionbarContentColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_dark_red", color).apply();
        }


        public static int getFavoritebarColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_dark_red", 0xff5c0000);
        }

        public static void setFavoritebarColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_dark_red", color).apply();
        }


        public static int getFavoritebarSelectedTextColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_dark_red", 0xffffffff);
        }

        public static void setFavoritebarSelectedTextColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_dark_red", color).apply();
        }


        public static int getFavoritebarUnselectedTextColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_dark_red", 0xff999999);
        }

        public static void setFavoritebarUnselectedTextColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_dark_red", color).apply();
        }



        public static int getFabColorNormalDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_dark_red", 0xff5c0000);
        }

        public static void setFabColorNormalDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_dark_red", color).apply();
        }


        public static int getFabColorPressedDarkRed(Context context){
            // The pressed dark red raises red by 0x20 (0x5c to 0x7c) and lifts green and blue from
            // 0x00 to 0x32. The result is lighter and less saturated than the normal FAB colour.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_dark_red", 0xff7c3232);
        }

        public static void setFabColorPressedDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_dark_red", color).apply();
        }


        public static int getFabColorDimBackgroundDarkRed(Context context){
            // The dark red dim background also uses alpha 0xdd, but over a dark base (red 0x41),
            // so it darkens rather than lightens what lies behind it.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_dark_red", 0xdd410000);
        }

        public static void setFabColorDimBackgroundDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_dark_red", color).apply();
        }


        public static int getFabIconColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_dark_red", 0xffffffff);
        }

        public static void setFabIconColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_dark_red", color).apply();
        }


        public static int getLastNextMonthBackgroundColorDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_dark_red", 0x0f0f0f);
        }

        public static void setLastNextMonthBackgroundColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_dark_red", color).apply();
        }


        public static int getDrawerTopDarkRed(Context context){
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_dark_red", 0xff202020);
        }

        public static void setDrawerTopDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_dark_red", color).apply();
        }


        public static int getDrawerBottomDarkRed(Context context){
            // The dark red drawer bottom follows the same pattern, 0x1c per channel against 0x20
            // at the top.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_dark_red", 0xff1c1c1c);
        }

        public static void setDrawerBottomDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_dark_red", color).apply();
        }


        public static int getDrawerTopTextColorDarkRed(Context context){
            // The dark red drawer top text defaults to 0xffe6e6e6, not the opaque white used for
            // the same key in the grey and cyan themes.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_dark_red", 0xffe6e6e6);
        }

        public static void setDrawerTopTextColorDarkRed(Context context, int color){
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_dark_red", color).apply();
        }




        // theme light red
        public static int getTodayColorLightRed(Context context) {
            // The default is returned only while the key has never been written. After any setter
            // call the stored value wins, even if the default here is changed later. If the key
            // holds a non-int value, getInt throws ClassCastException instead of returning the
            // default. Colors are 0xAARRGGBB, so 0xFFFBE2E2 is alpha FF (opaque), red FB, green
            // E2, blue E2.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_light_red", 0xFFFBE2E2);
        }
        public static void setTodayColorLightRed(Context context, int color) {
            // apply() updates the in-memory preferences at once and writes the file in the
            // background, so a getter called right after this sees the new color. The color is not
            // checked. Passing 0 stores alpha 00, which is fully transparent.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_light_red", color).apply();
        }


        /**
         * Light red keeps only the today, Monday and Tuesday colors in this class. The weekday
         * defaults are opaque white 0xFFFFFFFF, unlike the tinted today default.
         */
        public static int getMondayColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_light_red", 0xFFFFFFFF);
        }
        public static void setMondayColorLightRed(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_light_red", color).apply();
        }


        public static int getTuesdayColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_light_red", 0xFFFFFFFF);
        }
        public static void setTuesdayColorLightRed(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_light_red", color).apply();
        }



        // theme pink lady
        public static int getTodayColorPinkLady(Context context) {
            // Pink lady keys end in "_pink_lady". A setter under one theme never changes the value
            // a getter reads under another theme.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_pink_lady", 0xFFFFD1EB);
        }
        public static void setTodayColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_pink_lady", color).apply();
        }


        public static int getMondayColorPinkLady(Context context) {
            // Monday through Sunday all default to 0xFFF9E5EE, but each day has its own key.
            // Editing one default here leaves the other days as they are.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_pink_lady", 0xFFF9E5EE);
        }
        public static void setMondayColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_pink_lady", color).apply();
        }


        public static int getTuesdayColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_pink_lady", 0xFFF9E5EE);
        }
        public static void setTuesdayColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_pink_lady", color).apply();
        }


        public static int getWednesdayColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_pink_lady", 0xFFF9E5EE);
        }
        public static void setWednesdayColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_pink_lady", color).apply();
        }


        public static int getThursdayColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_pink_lady", 0xFFF9E5EE);
        }
        public static void setThursdayColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_pink_lady", color).apply();
        }


        public static int getFridayColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_pink_lady", 0xFFF9E5EE);
        }
        public static void setFridayColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_pink_lady", color).apply();
        }


        public static int getSaturdayColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_pink_lady", 0xFFF9E5EE);
        }
        public static void setSaturdayColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_pink_lady", color).apply();
        }


        public static int getSundayColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_pink_lady", 0xFFF9E5EE);
        }
        public static void setSundayColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_pink_lady", color).apply();
        }


        public static int getStatusbarColorPinkLady(Context context) {
            // 0xFFA00047 is also the default of drawer_bottom_pink_lady. The two keys are
            // separate, so a color the user sets for one does not carry over to the other.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_pink_lady", 0xFFA00047);
        }
        public static void setStatusbarColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_pink_lady", color).apply();
        }


        public static int getActionbarColorPinkLady(Context context) {
            // 0xFFC90059 is shared by the action bar, favorite bar, FAB normal and drawer top
            // defaults. Changing the accent means editing all four defaults.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_pink_lady", 0xFFC90059);
        }
        public static void setActionbarColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_pink_lady", color).apply();
        }


        public static int getActionbarContentColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_pink_lady", 0xFFFFFFFF);
        }
        public static void setActionbarContentColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_pink_lady", color).apply();
        }


        public static int getFavoritebarColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_pink_lady", 0xFFC90059);
        }
        public static void setFavoritebarColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_pink_lady", color).apply();
        }


        public static int getFavoritebarSelectedTextColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_pink_lady", 0xFFFFFFFF);
        }
        public static void setFavoritebarSelectedTextColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_pink_lady", color).apply();
        }


        public static int getFavoritebarUnselectedTextColorPinkLady(Context context) {
            // Opaque grey 0xFF999999 is the same default as the mother nature unselected text.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_pink_lady", 0xFF999999);
        }
        public static void setFavoritebarUnselectedTextColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_pink_lady", color).apply();
        }


        public static int getFabColorNormalPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_pink_lady", 0xFFC90059);
        }
        public static void setFabColorNormalPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_pink_lady", color).apply();
        }


        public static int getFabColorPressedPinkLady(Context context) {
            // The pressed default 0xFFD3327A differs from the normal default 0xFFC90059, so a
            // press stays visible until the user sets both keys to the same color.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_pink_lady", 0xFFD3327A);
        }
        public static void setFabColorPressedPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_pink_lady", color).apply();
        }


        public static int getFabColorDimBackgroundPinkLady(Context context) {
            // Alpha 0xDD is 221 of 255, about 87% opaque. This is the only default in the theme
            // with alpha below FF. Its RGB part F9E5EE matches the weekday defaults.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_pink_lady", 0xDDF9E5EE);
        }
        /**
         * The setter stores whatever alpha it receives. A caller passing an FF-alpha color makes
         * the dim background fully opaque.
         */
        public static void setFabColorDimBackgroundPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_pink_lady", color).apply();
        }


        public static int getFabIconColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_pink_lady", 0xFFFFFFFF);
        }
        public static void setFabIconColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_pink_lady", color).apply();
        }


        public static int getLastNextMonthBackgroundColorPinkLady(Context context) {
            // 0xFFF4CCDD is a pink tint. The mother nature counterpart is neutral grey 0xFFECECEC.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_pink_lady", 0xFFF4CCDD);
        }
        public static void setLastNextMonthBackgroundColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_pink_lady", color).apply();
        }


        public static int getDrawerTopPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_pink_lady", 0xFFC90059);
        }
        public static void setDrawerTopPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_pink_lady", color).apply();
        }


        public static int getDrawerBottomPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_pink_lady", 0xFFA00047);
        }
        public static void setDrawerBottomPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_pink_lady", color).apply();
        }


        public static int getDrawerTopTextColorPinkLady(Context context) {
            // The drawer top text defaults to light grey 0xFFE6E6E6 here, while mother nature uses
            // white 0xFFFFFFFF.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_pink_lady", 0xFFE6E6E6);
        }
        public static void setDrawerTopTextColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_pink_lady", color).apply();
        }


        public static int getDrawerTopDateColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_pink_lady", 0xFFCCCCCC);
        }
        public static void setDrawerTopDateColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_pink_lady", color).apply();
        }


        public static int getDrawerBottomContentColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_pink_lady", 0xFFCCCCCC);
        }
        public static void setDrawerBottomContentColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_pink_lady", color).apply();
        }


        public static int getMonthPopupColorPinkLady(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_pink_lady", 0xFFFFFFFF);
        }
        public static void setMonthPopupColorPinkLady(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_pink_lady", color).apply();
        }



        // theme mother nature
        public static int getTodayColorMotherNature(Context context) {
            // Mother nature keys end in "_mother_nature". The today default 0xFFEFFBEF is the only
            // tinted day. Monday through Sunday default to opaque white.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_mother_nature", 0xFFEFFBEF);
        }
        public static void setTodayColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_mother_nature", color).apply();
        }


        public static int getMondayColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_mother_nature", 0xFFFFFFFF);
        }
        public static void setMondayColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_mother_nature", color).apply();
        }


        public static int getTuesdayColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_mother_nature", 0xFFFFFFFF);
        }
        public static void setTuesdayColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_mother_nature", color).apply();
        }


        public static int getWednesdayColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_mother_nature", 0xFFFFFFFF);
        }
        public static void setWednesdayColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_mother_nature", color).apply();
        }


        public static int getThursdayColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_mother_nature", 0xFFFFFFFF);
        }
        public static void setThursdayColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_mother_nature", color).apply();
        }


        public static int getFridayColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_mother_nature", 0xFFFFFFFF);
        }
        public static void setFridayColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_mother_nature", color).apply();
        }


        public static int getSaturdayColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_mother_nature", 0xFFFFFFFF);
        }
        public static void setSaturdayColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_mother_nature", color).apply();
        }


        public static int getSundayColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_mother_nature", 0xFFFFFFFF);
        }
        public static void setSundayColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_mother_nature", color).apply();
        }


        public static int getStatusbarColorMotherNature(Context context) {
            // 0xFF154516 is also the default of drawer_bottom_mother_nature, under a separate key.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_mother_nature", 0xFF154516);
        }
        public static void setStatusbarColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_mother_nature", color).apply();
        }


        public static int getActionbarColorMotherNature(Context context) {
            // 0xFF1B571C is shared by the action bar, favorite bar, FAB normal and drawer top
            // defaults.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_mother_nature", 0xFF1B571C);
        }
        public static void setActionbarColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_mother_nature", color).apply();
        }


        public static int getActionbarContentColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_mother_nature", 0xFFFFFFFF);
        }
        public static void setActionbarContentColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_mother_nature", color).apply();
        }


        public static int getFavoritebarColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_mother_nature", 0xFF1B571C);
        }
        public static void setFavoritebarColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_mother_nature", color).apply();
        }


        public static int getFavoritebarSelectedTextColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_mother_nature", 0xFFFFFFFF);
        }
        public static void setFavoritebarSelectedTextColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_mother_nature", color).apply();
        }


        public static int getFavoritebarUnselectedTextColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_mother_nature", 0xFF999999);
        }
        public static void setFavoritebarUnselectedTextColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_mother_nature", color).apply();
        }


        public static int getFabColorNormalMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_mother_nature", 0xFF1B571C);
        }
        public static void setFabColorNormalMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_mother_nature", color).apply();
        }


        public static int getFabColorPressedMotherNature(Context context) {
            // The pressed default 0xFF487849 differs from the normal default 0xFF1B571C.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_mother_nature", 0xFF487849);
        }
        public static void setFabColorPressedMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_mother_nature", color).apply();
        }


        public static int getFabColorDimBackgroundMotherNature(Context context) {
            // Same alpha 0xDD (about 87% opaque) as the pink lady dim background. The RGB part
            // AFC4AF does not match any other default in this theme.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_mother_nature", 0xDDAFC4AF);
        }
        public static void setFabColorDimBackgroundMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_mother_nature", color).apply();
        }


        public static int getFabIconColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_mother_nature", 0xFFFFFFFF);
        }
        public static void setFabIconColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_mother_nature", color).apply();
        }


        public static int getLastNextMonthBackgroundColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_mother_nature", 0xFFECECEC);
        }
        public static void setLastNextMonthBackgroundColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_mother_nature", color).apply();
        }


        public static int getDrawerTopMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_mother_nature", 0xFF1B571C);
        }
        public static void setDrawerTopMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_mother_nature", color).apply();
        }


        public static int getDrawerBottomMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_mother_nature", 0xFF154516);
        }
        public static void setDrawerBottomMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_mother_nature", color).apply();
        }


        public static int getDrawerTopTextColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_mother_nature", 0xFFFFFFFF);
        }
        public static void setDrawerTopTextColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_mother_nature", color).apply();
        }


        public static int getDrawerTopDateColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_mother_nature", 0xFFCCCCCC);
        }
        public static void setDrawerTopDateColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_mother_nature", color).apply();
        }


        public static int getDrawerBottomContentColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_mother_nature", 0xFFCCCCCC);
        }
        public static void setDrawerBottomContentColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_mother_nature", color).apply();
        }


        public static int getMonthPopupColorMotherNature(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_mother_nature", 0xFFFFFFFF);
        }
        public static void setMonthPopupColorMotherNature(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_mother_nature", color).apply();
        }


        // theme dark red
        public static int getDrawerTopDateColorDarkRed(Context context) {
            // Dark red keeps only the drawer date, drawer bottom content and month popup colors in
            // this class. Its grey defaults 0xFF999999 are darker than the 0xFFCCCCCC used by the
            // other themes.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_dark_red", 0xFF999999);
        }
        public static void setDrawerTopDateColorDarkRed(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_dark_red", color).apply();
        }


        public static int getDrawerBottomContentColorDarkRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_dark_red", 0xFF999999);
        }
        public static void setDrawerBottomContentColorDarkRed(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_dark_red", color).apply();
        }


        public static int getMonthPopupColorDarkRed(Context context) {
            // 0xFF000000 is opaque black. It differs from a stored 0, which has alpha 00 and is
            // fully transparent.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_dark_red", 0xFF000000);
        }
        public static void setMonthPopupColorDarkRed(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_dark_red", color).apply();
        }


        /**
         * When the key is absent, each getter returns the literal passed to getInt. A stored value
         * equal to that literal cannot be told apart from "never set". Here -1 is both the default
         * and an ordinary colour int, so it can't serve as a "no colour chosen" marker.
         */
        public static int getWednesdayColorLightRed(Context context) {
            // Each key is only ever written with putInt. If something else stores a different type
            // under the same name, getInt throws ClassCastException instead of falling back to the
            // default.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_light_red", -1);
        }
        /**
         * Setters accept any int without range or alpha checks and write through apply(). The
         * in-memory preferences change at once, so a get right after a set sees the new value. The
         * disk write happens in the background, so a process killed before it lands can lose the
         * change.
         */
        public static void setWednesdayColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_light_red", val).apply();
        }
        public static int getThursdayColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_light_red", -1);
        }
        public static void setThursdayColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_light_red", val).apply();
        }
        public static int getFridayColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_light_red", -1);
        }
        public static void setFridayColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_light_red", val).apply();
        }
        public static int getSaturdayColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_light_red", -1);
        }
        public static void setSaturdayColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_light_red", val).apply();
        }
        public static int getSundayColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_light_red", -1);
        }
        public static void setSundayColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_light_red", val).apply();
        }
        /**
         * The status bar and the bottom drawer share one default in this theme. The action bar,
         * favourite bar, FAB normal colour and top drawer share another. They are still separate
         * keys, so changing one leaves the others at their defaults. Changing a shared default
         * means editing each getter.
         */
        public static int getStatusbarColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_light_red", -6815744);
        }
        public static void setStatusbarColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_light_red", val).apply();
        }
        public static int getActionbarColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_light_red", -4259840);
        }
        public static void setActionbarColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_light_red", val).apply();
        }
        public static int getActionbarContentColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_light_red", -1);
        }
        public static void setActionbarContentColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_light_red", val).apply();
        }
        public static int getFavoritebarColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_light_red", -4259840);
        }
        public static void setFavoritebarColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_light_red", val).apply();
        }
        public static int getFavoritebarSelectedTextColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_light_red", -1);
        }
        public static void setFavoritebarSelectedTextColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_light_red", val).apply();
        }
        /**
         * The unselected favourite bar text has the same default in the light red and dark blue
         * diamond themes, while the selected text defaults to -1 in both. Keep the two distinct if
         * either is changed, or the selected tab stops standing out.
         */
        public static int getFavoritebarUnselectedTextColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_light_red", -6710887);
        }
        public static void setFavoritebarUnselectedTextColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_light_red", val).apply();
        }
        public static int getFabColorNormalLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_light_red", -4259840);
        }
        public static void setFabColorNormalLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_light_red", val).apply();
        }
        public static int getFabColorPressedLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_light_red", -3460558);
        }
        public static void setFabColorPressedLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_light_red", val).apply();
        }
        /**
         * The FAB dim background default differs between the light red and dark blue diamond
         * themes. The FAB icon colour is -1 in both. Each default is read only here, so an edit
         * affects just this theme.
         */
        public static int getFabColorDimBackgroundLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_light_red", -572935502);
        }
        public static void setFabColorDimBackgroundLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_light_red", val).apply();
        }
        public static int getFabIconColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_light_red", -1);
        }
        public static void setFabIconColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_light_red", val).apply();
        }
        public static int getLastNextMonthBackgroundColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_light_red", -1250068);
        }
        public static void setLastNextMonthBackgroundColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_light_red", val).apply();
        }
        public static int getDrawerTopLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_light_red", -4259840);
        }
        public static void setDrawerTopLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_light_red", val).apply();
        }
        public static int getDrawerBottomLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_light_red", -6815744);
        }
        public static void setDrawerBottomLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_light_red", val).apply();
        }
        public static int getDrawerTopTextColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_light_red", -1);
        }
        public static void setDrawerTopTextColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_light_red", val).apply();
        }
        /**
         * The top drawer date and the bottom drawer content share one default, here and in the
         * dark blue diamond group. They stay separate keys.
         */
        public static int getDrawerTopDateColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_light_red", -3355444);
        }
        public static void setDrawerTopDateColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_light_red", val).apply();
        }
        public static int getDrawerBottomContentColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_light_red", -3355444);
        }
        public static void setDrawerBottomContentColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_light_red", val).apply();
        }
        public static int getMonthPopupColorLightRed(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_light_red", -1);
        }
        public static void setMonthPopupColorLightRed(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_light_red", val).apply();
        }
        /**
         * Start of the dark blue diamond group. Each theme carries its own default for every
         * element, and no getter falls back to another theme's key. The caller must pick the
         * getter that matches the active theme.
         */
        public static int getTodayColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_dark_blue_diamond", -14472133);
        }
        public static void setTodayColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_dark_blue_diamond", val).apply();
        }
        /**
         * In both dark themes all seven weekday colours default to the same value, while "today"
         * gets a default of its own per theme. Weekdays therefore look uniform until the user sets
         * one individually.
         */
        public static int getMondayColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_dark_blue_diamond", -14671840);
        }
        public static void setMondayColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_dark_blue_diamond", val).apply();
        }
        public static int getTuesdayColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_dark_blue_diamond", -14671840);
        }
        public static void setTuesdayColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_dark_blue_diamond", val).apply();
        }
        public static int getWednesdayColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_dark_blue_diamond", -14671840);
        }
        public static void setWednesdayColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_dark_blue_diamond", val).apply();
        }
        public static int getThursdayColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_dark_blue_diamond", -14671840);
        }
        public static void setThursdayColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_dark_blue_diamond", val).apply();
        }
        public static int getFridayColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_dark_blue_diamond", -14671840);
        }
        public static void setFridayColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_dark_blue_diamond", val).apply();
        }
        public static int getSaturdayColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_dark_blue_diamond", -14671840);
        }
        public static void setSaturdayColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_dark_blue_diamond", val).apply();
        }
        public static int getSundayColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_dark_blue_diamond", -14671840);
        }
        public static void setSundayColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_dark_blue_diamond", val).apply();
        }
        public static int getStatusbarColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_dark_blue_diamond", -13869952);
        }
        public static void setStatusbarColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_dark_blue_diamond", val).apply();
        }
        /**
         * In this theme the action bar, FAB normal colour and top drawer share one default. As
         * with the light red group, they stay independent keys.
         */
        public static int getActionbarColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_dark_blue_diamond", -13142879);
        }
        public static void setActionbarColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_dark_blue_diamond", val).apply();
        }
        public static int getActionbarContentColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_dark_blue_diamond", -1);
        }
        public static void setActionbarContentColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_dark_blue_diamond", val).apply();
        }
        public static int getFavoritebarColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_dark_blue_diamond", -14326636);
        }
        public static void setFavoritebarColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_dark_blue_diamond", val).apply();
        }
        public static int getFavoritebarSelectedTextColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_dark_blue_diamond", -1);
        }
        public static void setFavoritebarSelectedTextColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_dark_blue_diamond", val).apply();
        }
        public static int getFavoritebarUnselectedTextColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_dark_blue_diamond", -6710887);
        }
        public static void setFavoritebarUnselectedTextColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_dark_blue_diamond", val).apply();
        }
        public static int getFabColorNormalDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_dark_blue_diamond", -13142879);
        }
        public static void setFabColorNormalDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_dark_blue_diamond", val).apply();
        }
        public static int getFabColorPressedDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_dark_blue_diamond", -10580045);
        }
        public static void setFabColorPressedDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_dark_blue_diamond", val).apply();
        }
        public static int getFabColorDimBackgroundDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_dark_blue_diamond", -582132632);
        }
        public static void setFabColorDimBackgroundDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_dark_blue_diamond", val).apply();
        }
        public static int getFabIconColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_dark_blue_diamond", -1);
        }
        public static void setFabIconColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_dark_blue_diamond", val).apply();
        }
        public static int getLastNextMonthBackgroundColorDarkBlueDiamond(Context context) {
            // This is the only non-negative default in the class. Being below 16777216 (2^24), its
            // top eight bits are all zero, while every negative default has its top bit set.
            // Flipping its sign changes those top bits, not just the low ones.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_dark_blue_diamond", 986895);
        }
        public static void setLastNextMonthBackgroundColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_dark_blue_diamond", val).apply();
        }
        public static int getDrawerTopDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_dark_blue_diamond", -13142879);
        }
        public static void setDrawerTopDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_dark_blue_diamond", val).apply();
        }
        public static int getDrawerBottomDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_dark_blue_diamond", -13539184);
        }
        public static void setDrawerBottomDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_dark_blue_diamond", val).apply();
        }
        public static int getDrawerTopTextColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_dark_blue_diamond", -1644826);
        }
        public static void setDrawerTopTextColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_dark_blue_diamond", val).apply();
        }
        public static int getDrawerTopDateColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_dark_blue_diamond", -3355444);
        }
        public static void setDrawerTopDateColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_dark_blue_diamond", val).apply();
        }
        public static int getDrawerBottomContentColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_dark_blue_diamond", -3355444);
        }
        public static void setDrawerBottomContentColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_dark_blue_diamond", val).apply();
        }
        /**
         * The month popup default differs by theme: -1 in light red, -16777216 in dark blue
         * diamond. A theme added later needs its own getter with its own literal, since nothing
         * copies defaults across themes.
         */
        public static int getMonthPopupColorDarkBlueDiamond(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_dark_blue_diamond", -16777216);
        }
        public static void setMonthPopupColorDarkBlueDiamond(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_dark_blue_diamond", val).apply();
        }
        /**
         * The dark cyan group repeats the element list with "_dark_cyan" keys. Only "today" has a
         * default that differs from the dark blue diamond group among the colours listed here.
         */
        public static int getTodayColorDarkCyan(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_dark_cyan", -13814212);
        }
        public static void setTodayColorDarkCyan(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_dark_cyan", val).apply();
        }
        public static int getMondayColorDarkCyan(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_dark_cyan", -14671840);
        }
        public static void setMondayColorDarkCyan(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_dark_cyan", val).apply();
        }
        public static int getTuesdayColorDarkCyan(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_dark_cyan", -14671840);
        }
        public static void setTuesdayColorDarkCyan(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_dark_cyan", val).apply();
        }
        public static int getWednesdayColorDarkCyan(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_dark_cyan", -14671840);
        }
        public static void setWednesdayColorDarkCyan(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_dark_cyan", val).apply();
        }
        public static int getThursdayColorDarkCyan(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_dark_cyan", -14671840);
        }
        public static void setThursdayColorDarkCyan(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_dark_cyan", val).apply();
        }
        public static int getFridayColorDarkCyan(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_dark_cyan", -14671840);
        }
        public static void setFridayColorDarkCyan(Context context, int val) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_dark_cyan", val).apply();
        }
        public static int getSaturdayColorDarkCyan(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_dark_cyan", -14671840);
        }


		/*
		 * Settings for Theme "DARK" and "CYAN".
		 */
		public static void setSaturdayColorDarkCyan(Context context, int color) {
			// apply() updates the in-memory map at once, so a getter called right after sees the
			// new color. The disk write happens later, and apply() reports no failure to the
			// caller.
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// Any int is accepted without checks, including a color whose alpha byte is zero.
			// Writing a value, even one equal to the default, means later changes to the default
			// in the getter no longer reach this user.
			settings.edit().putInt("saturday_color_dark_cyan", color).apply();
		}

		/**
		 * Colors are packed 32-bit ARGB ints. 0xFF202020 is larger than Integer.MAX_VALUE, but
		 * Java accepts hex literals that set the sign bit, so it is the negative int -14671840.
		 * putInt and getInt keep all 32 bits, so the round trip is exact.
		 */
		public static int getSundayColorDarkCyan(Context context) {
			// Each call looks up the default preferences again. The framework caches that instance
			// per file, so repeated calls reuse one object instead of rereading the disk.
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The default is returned only while the key has never been written. If the key was
			// stored as another type, getInt throws ClassCastException instead of falling back.
			return settings.getInt("sunday_color_dark_cyan", 0xFF202020);
		}

		public static void setSundayColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("sunday_color_dark_cyan", color).apply();
		}

		public static int getStatusbarColorDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The status bar default is darker in every channel than the action bar default below:
			// 0x01 < 0x02, 0x64 < 0x7E, 0x5D < 0x75. Each key has its own default, so changing one
			// leaves the other as is.
			return settings.getInt("statusbar_color_dark_cyan", 0xFF01645D);
		}

		public static void setStatusbarColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("statusbar_color_dark_cyan", color).apply();
		}
		
		public static int getActionbarColorDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The favorite bar, FAB and drawer top defaults for this theme use the same value.
			// They are still separate keys, so a user change to one never moves the others.
			return settings.getInt("actionbar_color_dark_cyan", 0xFF027E75);
		}

		public static void setActionbarColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("actionbar_color_dark_cyan", color).apply();
		}
		
		public static int getActionbarContentColorDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The content default is opaque white, drawn against the 0xFF027E75 action bar
			// default.
			return settings.getInt("actionbar_content_color_dark_cyan", 0xFFFFFFFF);
		}

		public static void setActionbarContentColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("actionbar_content_color_dark_cyan", color).apply();
		}
		
		public static int getFavoritebarColorDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("favoritebar_color_dark_cyan", 0xFF027E75);
		}

		public static void setFavoritebarColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("favoritebar_color_dark_cyan", color).apply();
		}
		
		public static int getFavoritebarSelectedTextColorDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("favoritebar_selected_text_color_dark_cyan", 0xFFFFFFFF);
		}

		public static void setFavoritebarSelectedTextColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("favoritebar_selected_text_color_dark_cyan", color).apply();
		}

		public static int getFavoritebarUnselectedTextColorDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The unselected text default is 0x99 (153 of 255) per channel. The selected text
			// default above is 0xFF (255), so the selected entry is the brighter of the two.
			return settings.getInt("favoritebar_unselected_text_color_dark_cyan", 0xFF999999);
		}

		public static void setFavoritebarUnselectedTextColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("favoritebar_unselected_text_color_dark_cyan", color).apply();
		}

		public static int getFabColorNormalDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("fab_color_normal_dark_cyan", 0xFF027E75);
		}

		public static void setFabColorNormalDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("fab_color_normal_dark_cyan", color).apply();
		}

		public static int getFabColorPressedDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The pressed default is lighter than the normal FAB default in every channel: 0x34 >
			// 0x02, 0x97 > 0x7E, 0x90 > 0x75.
			return settings.getInt("fab_color_pressed_dark_cyan", 0xFF349790);
		}

		public static void setFabColorPressedDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("fab_color_pressed_dark_cyan", color).apply();
		}

		public static int getFabColorDimBackgroundDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// Alpha byte 0xDD is 221 of 255, about 87% opaque. The surrounding defaults use 0xFF,
			// which is fully opaque.
			return settings.getInt("fab_color_dim_background_dark_cyan", 0xDD55716F);
		}

		public static void setFabColorDimBackgroundDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("fab_color_dim_background_dark_cyan", color).apply();
		}

		public static int getFabIconColorDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("fab_icon_color_dark_cyan", 0xFFFFFFFF);
		}

		public static void setFabIconColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("fab_icon_color_dark_cyan", color).apply();
		}


		public static int getLastNextMonthBackgroundColorDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The alpha byte of this default is 0x00, so read as ARGB it is fully transparent. The
			// RGB part 0x0F0F0F only shows if a caller replaces the alpha.
			return settings.getInt("last_next_month_background_color_dark_cyan", 0x000F0F0F);
		}

		public static void setLastNextMonthBackgroundColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("last_next_month_background_color_dark_cyan", color).apply();
		}
		
		public static int getDrawerTopDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("drawer_top_dark_cyan", 0xFF027E75);
		}

		public static void setDrawerTopDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("drawer_top_dark_cyan", color).apply();
		}
		
		public static int getDrawerBottomDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("drawer_bottom_dark_cyan", 0xFF017169);
		}

		public static void setDrawerBottomDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("drawer_bottom_dark_cyan", color).apply();
		}

		public static int getDrawerTopTextColorDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The drawer title default is 0xE6 (230) per channel, brighter than the 0xCC (204)
			// used for the date and bottom content below.
			return settings.getInt("drawer_top_text_color_dark_cyan", 0xFFE6E6E6);
		}

		public static void setDrawerTopTextColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("drawer_top_text_color_dark_cyan", color).apply();
		}

		public static int getDrawerTopDateColorDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("drawer_top_date_color_dark_cyan", 0xFFCCCCCC);
		}

		public static void setDrawerTopDateColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("drawer_top_date_color_dark_cyan", color).apply();
		}

		public static int getDrawerBottomContentColorDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("drawer_bottom_content_color_dark_cyan", 0xFFCCCCCC);
		}

		public static void setDrawerBottomContentColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("drawer_bottom_content_color_dark_cyan", color).apply();
		}
		
		public static int getMonthPopupColorDarkCyan(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// Opaque black. It is the same value in both dark themes here, but each theme keeps
			// its own key.
			return settings.getInt("month_popup_color_dark_cyan", 0xFF000000);
		}

		public static void setMonthPopupColorDarkCyan(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("month_popup_color_dark_cyan", color).apply();
		}

		/*
		 * Settings for Theme "DARK" and "MOTHER_NATURE".
		 */
		public static int getTodayColorDarkMotherNature(Context context) {
			// Keys for this theme end in "_dark_mother_nature". The element prefixes match the
			// cyan keys, so both themes store the same elements side by side in one file.
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("today_color_dark_mother_nature", 0xFF2F4430);
		}

		public static void setTodayColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("today_color_dark_mother_nature", color).apply();
		}
		
		public static int getMondayColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// All seven weekday defaults in this theme are 0xFF202020. Each day still has its own
			// key, so a single day can be recolored without affecting the rest.
			return settings.getInt("monday_color_dark_mother_nature", 0xFF202020);
		}

		public static void setMondayColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("monday_color_dark_mother_nature", color).apply();
		}
		
		public static int getTuesdayColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("tuesday_color_dark_mother_nature", 0xFF202020);
		}

		public static void setTuesdayColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("tuesday_color_dark_mother_nature", color).apply();
		}
		
		public static int getWednesdayColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("wednesday_color_dark_mother_nature", 0xFF202020);
		}

		public static void setWednesdayColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("wednesday_color_dark_mother_nature", color).apply();
		}
		
		public static int getThursdayColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("thursday_color_dark_mother_nature", 0xFF202020);
		}

		public static void setThursdayColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("thursday_color_dark_mother_nature", color).apply();
		}
		
		public static int getFridayColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("friday_color_dark_mother_nature", 0xFF202020);
		}

		public static void setFridayColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("friday_color_dark_mother_nature", color).apply();
		}
		
		public static int getSaturdayColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("saturday_color_dark_mother_nature", 0xFF202020);
		}

		public static void setSaturdayColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("saturday_color_dark_mother_nature", color).apply();
		}
		
		public static int getSundayColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("sunday_color_dark_mother_nature", 0xFF202020);
		}

		public static void setSundayColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("sunday_color_dark_mother_nature", color).apply();
		}
		
		public static int getStatusbarColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The status bar default is darker per channel than the action bar default: 0x15 <
			// 0x1B, 0x45 < 0x57, 0x16 < 0x1C.
			return settings.getInt("statusbar_color_dark_mother_nature", 0xFF154516);
		}

		public static void setStatusbarColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("statusbar_color_dark_mother_nature", color).apply();
		}
		
		public static int getActionbarColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The favorite bar and normal FAB defaults below use this same value, each under its
			// own key.
			return settings.getInt("actionbar_color_dark_mother_nature", 0xFF1B571C);
		}

		public static void setActionbarColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("actionbar_color_dark_mother_nature", color).apply();
		}
		
		public static int getActionbarContentColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("actionbar_content_color_dark_mother_nature", 0xFFFFFFFF);
		}

		public static void setActionbarContentColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("actionbar_content_color_dark_mother_nature", color).apply();
		}
		
		public static int getFavoritebarColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("favoritebar_color_dark_mother_nature", 0xFF1B571C);
		}

		public static void setFavoritebarColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("favoritebar_color_dark_mother_nature", color).apply();
		}
		
		public static int getFavoritebarSelectedTextColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("favoritebar_selected_text_color_dark_mother_nature", 0xFFFFFFFF);
		}

		public static void setFavoritebarSelectedTextColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("favoritebar_selected_text_color_dark_mother_nature", color).apply();
		}

		public static int getFavoritebarUnselectedTextColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("favoritebar_unselected_text_color_dark_mother_nature", 0xFF999999);
		}

		public static void setFavoritebarUnselectedTextColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("favoritebar_unselected_text_color_dark_mother_nature", color).apply();
		}		

		public static int getFabColorNormalDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("fab_color_normal_dark_mother_nature", 0xFF1B571C);
		}

		public static void setFabColorNormalDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("fab_color_normal_dark_mother_nature", color).apply();
		}

		public static int getFabColorPressedDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The pressed default is lighter than the normal FAB default in every channel: 0x48 >
			// 0x1B, 0x78 > 0x57, 0x49 > 0x1C.
			return settings.getInt("fab_color_pressed_dark_mother_nature", 0xFF487849);
		}

		public static void setFabColorPressedDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("fab_color_pressed_dark_mother_nature", color).apply();
		}

		public static int getFabColorDimBackgroundDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// Alpha byte 0xDD, about 87% opaque, as in the cyan theme. Only the RGB part differs.
			return settings.getInt("fab_color_dim_background_dark_mother_nature", 0xDD343A34);
		}

		public static void setFabColorDimBackgroundDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("fab_color_dim_background_dark_mother_nature", color).apply();
		}

		public static int getFabIconColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("fab_icon_color_dark_mother_nature", 0xFFFFFFFF);
		}

		public static void setFabIconColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("fab_icon_color_dark_mother_nature", color).apply();
		}

		public static int getLastNextMonthBackgroundColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// Same fully transparent default as the cyan theme, since the alpha byte is 0x00.
			return settings.getInt("last_next_month_background_color_dark_mother_nature", 0x000F0F0F);
		}

		public static void setLastNextMonthBackgroundColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("last_next_month_background_color_dark_mother_nature", color).apply();
		}
		
		public static int getDrawerTopDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// This theme's drawer top default is 0xFF202020, the weekday background value, not the
			// action bar color. The bottom default 0xFF1C1C1C is slightly darker in every channel
			// (0x1C < 0x20).
			return settings.getInt("drawer_top_dark_mother_nature", 0xFF202020);
		}

		public static void setDrawerTopDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("drawer_top_dark_mother_nature", color).apply();
		}
		
		public static int getDrawerBottomDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("drawer_bottom_dark_mother_nature", 0xFF1C1C1C);
		}

		public static void setDrawerBottomDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("drawer_bottom_dark_mother_nature", color).apply();
		}

		public static int getDrawerTopTextColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("drawer_top_text_color_dark_mother_nature", 0xFFE6E6E6);
		}

		public static void setDrawerTopTextColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("drawer_top_text_color_dark_mother_nature", color).apply();
		}

		public static int getDrawerTopDateColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("drawer_top_date_color_dark_mother_nature", 0xFFCCCCCC);
		}

		public static void setDrawerTopDateColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("drawer_top_date_color_dark_mother_nature", color).apply();
		}

		public static int getDrawerBottomContentColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("drawer_bottom_content_color_dark_mother_nature", 0xFFCCCCCC);
		}

		public static void setDrawerBottomContentColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("drawer_bottom_content_color_dark_mother_nature", color).apply();
		}

		public static int getMonthPopupColorDarkMotherNature(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("month_popup_color_dark_mother_nature", 0xFF000000);
		}

		public static void setMonthPopupColorDarkMotherNature(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("month_popup_color_dark_mother_nature", color).apply();
		}
		
		/*
		 * Settings for Theme "Dark" and "Grey".
		 */		
		public static int getTodayColorDarkGrey(Context context) {
			// Keys for this theme end in "_dark_grey". Preference keys are case-sensitive, so the
			// lowercase spelling must match in getter and setter even though the section heading
			// writes "Dark" and "Grey".
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The today default 0x42 per channel is lighter than the 0x20 weekday defaults that
			// follow, so the current day differs from the other days unless the user changes
			// either key.
			return settings.getInt("today_color_dark_grey", 0xFF424242);
		}

		public static void setTodayColorDarkGrey(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("today_color_dark_grey", color).apply();
		}
		
		public static int getMondayColorDarkGrey(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// All weekday defaults in this theme are 0xFF202020, the same as in the other dark
			// themes, yet stored under separate keys per theme. Editing a day color in one theme
			// does not carry over to another.
			return settings.getInt("monday_color_dark_grey", 0xFF202020);
		}

		public static void setMondayColorDarkGrey(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("monday_color_dark_grey", color).apply();
		}
		
		public static int getTuesdayColorDarkGrey(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("tuesday_color_dark_grey", 0xFF202020);
		}

		public static void setTuesdayColorDarkGrey(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("tuesday_color_dark_grey", color).apply();
		}
		
		public static int getWednesdayColorDarkGrey(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("wednesday_color_dark_grey", 0xFF202020);
		}

		public static void setWednesdayColorDarkGrey(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("wednesday_color_dark_grey", color).apply();
		}
		
		public static int getThursdayColorDarkGrey(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("thursday_color_dark_grey", 0xFF202020);
		}

		public static void setThursdayColorDarkGrey(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("thursday_color_dark_grey", color).apply();
		}
		
		public static int getFridayColorDarkGrey(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("friday_color_dark_grey", 0xFF202020);
		}

		public static void setFridayColorDarkGrey(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("friday_color_dark_grey", color).apply();
		}
		
		public static int getSaturdayColorDarkGrey(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("saturday_color_dark_grey", 0xFF202020);
		}

		public static void setSaturdayColorDarkGrey(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("saturday_color_dark_grey", color).apply();
		}
		
		public static int getSundayColorDarkGrey(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			return settings.getInt("sunday_color_dark_grey", 0xFF202020);
		}

		public static void setSundayColorDarkGrey(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("sunday_color_dark_grey", color).apply();
		}
		
		public static int getStatusbarColorDarkGrey(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// The status bar default 0x46 per channel is darker than the action bar default 0x5C
			// below. Both are neutral greys, since R, G and B are equal.
			return settings.getInt("statusbar_color_dark_grey", 0xFF464646);
		}

		public static void setStatusbarColorDarkGrey(Context context, int color) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			settings.edit().putInt("statusbar_color_dark_grey", color).apply();
		}
		
		public static int getActionbarColorDarkGrey(Context context) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			// Returned as an opaque grey while the key is unset. As with every getter here, a
			// stored value of any alpha replaces it unchanged.
			return settings.getInt("actionbar_color_dark_grey", 0xFF5C5C5C);
		}



        // Theme: Dark grey
        public static void setActionbarColorDarkGrey(Context context, int color) {
            // Setters use apply(), which updates the in-memory map at once, so a getter called
            // right after already sees the new color. The disk write happens in the background,
            // and a process death before it finishes can lose the value. Use commit() where the
            // caller must know the write has landed.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_dark_grey", color).apply();
        }
        /**
         * Getter and setter spell the same key as two separate literals, and both must stay
         * identical. Renaming a key in both leaves every stored color orphaned under the old name,
         * and users fall back to the default.
         */
        public static int getActionbarContentColorDarkGrey(Context context) {
            // getInt throws ClassCastException if a value of another type was ever stored under
            // this key. Only the int setter beside it should write here.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_dark_grey", Color.WHITE);
        }
        public static void setActionbarContentColorDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_dark_grey", color).apply();
        }
        public static int getFavoritebarColorDarkGrey(Context context) {
            // Colors are packed ARGB ints, so negative defaults are expected: any alpha of 0x80 or
            // more sets the sign bit. The drawer top default below uses the same number, but the
            // keys are independent, so setting one leaves the other at its default.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_dark_grey", -10724260);
        }
        public static void setFavoritebarColorDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_dark_grey", color).apply();
        }
        public static int getFavoritebarSelectedTextColorDarkGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_dark_grey", Color.WHITE);
        }
        public static void setFavoritebarSelectedTextColorDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_dark_grey", color).apply();
        }
        public static int getFavoritebarUnselectedTextColorDarkGrey(Context context) {
            // Color.rgb always sets alpha to 0xFF, so this default is fully opaque. For example,
            // Color.rgb(153, 153, 153) == 0xFF999999.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_dark_grey", Color.rgb(153, 153, 153));
        }
        public static void setFavoritebarUnselectedTextColorDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_dark_grey", color).apply();
        }
        public static int getFabColorNormalDarkGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_dark_grey", -10790053);
        }
        public static void setFabColorNormalDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_dark_grey", color).apply();
        }
        public static int getFabColorPressedDarkGrey(Context context) {
            // The pressed default is a different int from the normal one above. Each state has its
            // own key, so overriding the normal color does not move the pressed color with it.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_dark_grey", -8684677);
        }
        public static void setFabColorPressedDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_dark_grey", color).apply();
        }
        public static int getFabColorDimBackgroundDarkGrey(Context context) {
            // This default is negative like the others, so its alpha byte is at least 0x80.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_dark_grey", -580425881);
        }
        public static void setFabColorDimBackgroundDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_dark_grey", color).apply();
        }
        public static int getFabIconColorDarkGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_dark_grey", Color.WHITE);
        }
        public static void setFabIconColorDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_dark_grey", color).apply();
        }
        public static int getLastNextMonthBackgroundColorDarkGrey(Context context) {
            // 0xf0f0f has a zero top byte, so its alpha is 0 and the ARGB value is fully
            // transparent. It is the only kind of default here that is a positive int. Comparing
            // it against an opaque color with the same RGB channels gives unequal ints.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_dark_grey", 0xf0f0f);
        }
        public static void setLastNextMonthBackgroundColorDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_dark_grey", color).apply();
        }
        public static int getDrawerTopDarkGrey(Context context) {
            // Shares its default int with the favoritebar color above, but is read and written
            // under its own key.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_dark_grey", -10724260);
        }
        public static void setDrawerTopDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_dark_grey", color).apply();
        }
        public static int getDrawerBottomDarkGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_dark_grey", -11382190);
        }
        public static void setDrawerBottomDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_dark_grey", color).apply();
        }
        public static int getDrawerTopTextColorDarkGrey(Context context) {
            // Drawer top text uses the same default in both dark themes shown here. Each theme
            // still has its own key, so a change made in one theme stays in that theme.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_dark_grey", -1644826);
        }
        public static void setDrawerTopTextColorDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_dark_grey", color).apply();
        }
        public static int getDrawerTopDateColorDarkGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_dark_grey", Color.rgb(204, 204, 204));
        }
        public static void setDrawerTopDateColorDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_dark_grey", color).apply();
        }
        public static int getDrawerBottomContentColorDarkGrey(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_dark_grey", Color.rgb(204, 204, 204));
        }
        public static void setDrawerBottomContentColorDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_dark_grey", color).apply();
        }
        public static int getMonthPopupColorDarkGrey(Context context) {
            // Color.BLACK is opaque 0xFF000000, not a zero int.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_dark_grey", Color.BLACK);
        }
        public static void setMonthPopupColorDarkGrey(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_dark_grey", color).apply();
        }

        // Theme: Dark violet bloom
        public static int getTodayColorDarkVioletBloom(Context context) {
            // Today has its own key and default, separate from the weekday colors that follow.
            // Changing a weekday color never changes how today is drawn, and the reverse also
            // holds.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_dark_violet_bloom", -11385267);
        }
        public static void setTodayColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_dark_violet_bloom", color).apply();
        }
        public static int getMondayColorDarkVioletBloom(Context context) {
            // All seven weekday defaults in this theme are the same int, -14671840. Each day is
            // still a separate key, so editing one day's default or stored value leaves the other
            // six untouched.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_dark_violet_bloom", -14671840);
        }
        public static void setMondayColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_dark_violet_bloom", color).apply();
        }
        public static int getTuesdayColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_dark_violet_bloom", -14671840);
        }
        public static void setTuesdayColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_dark_violet_bloom", color).apply();
        }
        public static int getWednesdayColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_dark_violet_bloom", -14671840);
        }
        public static void setWednesdayColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_dark_violet_bloom", color).apply();
        }
        public static int getThursdayColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_dark_violet_bloom", -14671840);
        }
        public static void setThursdayColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_dark_violet_bloom", color).apply();
        }
        public static int getFridayColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_dark_violet_bloom", -14671840);
        }
        public static void setFridayColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_dark_violet_bloom", color).apply();
        }
        public static int getSaturdayColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_dark_violet_bloom", -14671840);
        }
        public static void setSaturdayColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_dark_violet_bloom", color).apply();
        }
        public static int getSundayColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_dark_violet_bloom", -14671840);
        }
        public static void setSundayColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_dark_violet_bloom", color).apply();
        }
        public static int getStatusbarColorDarkVioletBloom(Context context) {
            // The status bar default is reused by the FAB normal color and the drawer bottom of
            // this theme. Because the keys are separate, a user override of one does not carry
            // over to the others.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_dark_violet_bloom", -10605729);
        }
        public static void setStatusbarColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_dark_violet_bloom", color).apply();
        }
        public static int getActionbarColorDarkVioletBloom(Context context) {
            // The action bar default is reused by the drawer top of this theme. As with the other
            // shared defaults, the stored values diverge as soon as either one is set.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_dark_violet_bloom", -9095819);
        }
        public static void setActionbarColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_dark_violet_bloom", color).apply();
        }
        public static int getActionbarContentColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_dark_violet_bloom", Color.WHITE);
        }
        public static void setActionbarContentColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_dark_violet_bloom", color).apply();
        }
        public static int getFavoritebarColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_dark_violet_bloom", -10145177);
        }
        public static void setFavoritebarColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_dark_violet_bloom", color).apply();
        }
        public static int getFavoritebarSelectedTextColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_dark_violet_bloom", Color.WHITE);
        }
        public static void setFavoritebarSelectedTextColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_dark_violet_bloom", color).apply();
        }
        public static int getFavoritebarUnselectedTextColorDarkVioletBloom(Context context) {
            // Same opaque grey as in the dark grey theme, 0xFF999999. The key is separate, so the
            // two themes can drift apart once either is set.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_dark_violet_bloom", Color.rgb(153, 153, 153));
        }
        public static void setFavoritebarUnselectedTextColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_dark_violet_bloom", color).apply();
        }
        public static int getFabColorNormalDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_dark_violet_bloom", -10605729);
        }
        public static void setFabColorNormalDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_dark_violet_bloom", color).apply();
        }
        public static int getFabColorPressedDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_dark_violet_bloom", -8497794);
        }
        public static void setFabColorPressedDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_dark_violet_bloom", color).apply();
        }
        public static int getFabColorDimBackgroundDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_dark_violet_bloom", -578919041);
        }
        public static void setFabColorDimBackgroundDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_dark_violet_bloom", color).apply();
        }
        public static int getFabIconColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_dark_violet_bloom", Color.WHITE);
        }
        public static void setFabIconColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_dark_violet_bloom", color).apply();
        }
        public static int getLastNextMonthBackgroundColorDarkVioletBloom(Context context) {
            // Same alpha-0 default as in the dark grey theme. It is stored under this theme's key,
            // so overriding it in one theme does not affect the other.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_dark_violet_bloom", 0xf0f0f);
        }
        public static void setLastNextMonthBackgroundColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_dark_violet_bloom", color).apply();
        }
        public static int getDrawerTopDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_dark_violet_bloom", -9095819);
        }
        public static void setDrawerTopDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_dark_violet_bloom", color).apply();
        }
        public static int getDrawerBottomDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_dark_violet_bloom", -10605729);
        }
        public static void setDrawerBottomDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_dark_violet_bloom", color).apply();
        }
        public static int getDrawerTopTextColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_dark_violet_bloom", -1644826);
        }
        public static void setDrawerTopTextColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_dark_violet_bloom", color).apply();
        }
        public static int getDrawerTopDateColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_dark_violet_bloom", Color.rgb(204, 204, 204));
        }
        public static void setDrawerTopDateColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_dark_violet_bloom", color).apply();
        }
        public static int getDrawerBottomContentColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_dark_violet_bloom", Color.rgb(204, 204, 204));
        }
        public static void setDrawerBottomContentColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_dark_violet_bloom", color).apply();
        }
        public static int getMonthPopupColorDarkVioletBloom(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_dark_violet_bloom", Color.BLACK);
        }
        public static void setMonthPopupColorDarkVioletBloom(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_dark_violet_bloom", color).apply();
        }

        // Theme: Strawberry cake
        public static int getTodayColorStrawberryCake(Context context) {
            // Today's default differs from the white weekday defaults of this theme, so today
            // stays distinguishable until a user sets both to the same color.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_strawberry_cake", -5389);
        }
        public static void setTodayColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_strawberry_cake", color).apply();
        }
        public static int getMondayColorStrawberryCake(Context context) {
            // Color.WHITE is opaque 0xFFFFFFFF. All seven weekdays of this theme default to it,
            // each under its own key.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_strawberry_cake", Color.WHITE);
        }
        public static void setMondayColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_strawberry_cake", color).apply();
        }
        public static int getTuesdayColorStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_strawberry_cake", Color.WHITE);
        }
        public static void setTuesdayColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_strawberry_cake", color).apply();
        }
        public static int getWednesdayColorStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_strawberry_cake", Color.WHITE);
        }
        public static void setWednesdayColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_strawberry_cake", color).apply();
        }
        public static int getThursdayColorStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_strawberry_cake", Color.WHITE);
        }
        public static void setThursdayColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_strawberry_cake", color).apply();
        }
        public static int getFridayColorStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_strawberry_cake", Color.WHITE);
        }
        public static void setFridayColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_strawberry_cake", color).apply();
        }
        public static int getSaturdayColorStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_strawberry_cake", Color.WHITE);
        }
        public static void setSaturdayColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_strawberry_cake", color).apply();
        }
        public static int getSundayColorStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_strawberry_cake", Color.WHITE);
        }
        public static void setSundayColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_strawberry_cake", color).apply();
        }
        public static int getStatusbarColorStrawberryCake(Context context) {
            // The status bar and action bar defaults of this theme are different ints. Setting one
            // does not update the other.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_strawberry_cake", -5806212);
        }
        public static void setStatusbarColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_strawberry_cake", color).apply();
        }
        public static int getActionbarColorStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_strawberry_cake", -3047013);
        }
        public static void setActionbarColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_strawberry_cake", color).apply();
        }
        public static int getActionbarContentColorStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_strawberry_cake", Color.WHITE);
        }
        public static void setActionbarContentColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_strawberry_cake", color).apply();
        }

        // region Getter/Setter Strawberry Cake

        public static int getFavoritebarColorStrawberryCake(Context context) {
            // getInt returns its second argument only when the key has never been written or has
            // been removed. Once a setter has stored a value, that value wins, even if the default
            // here is changed later. If other code stored a non-int under this key, getInt throws
            // ClassCastException instead of returning the default.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_strawberry_cake", -3047013);
        }

        /**
         * Any Context of the app reaches the same default preferences file, so an Activity and the
         * Application context read and write the same values.
         */
        public static void setFavoritebarColorStrawberryCake(Context context, int color) {
            // apply() updates the in-memory preferences at once, so a getter called right
            // afterwards already sees the new color. The write to disk happens in the background,
            // and any failure is never reported to the caller. No value is checked here, so every
            // int is stored as given.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_strawberry_cake", color).apply();
        }

        public static int getFavoritebarSelectedTextColorStrawberryCake(Context context) {
            // Colors are kept as packed ints in the signed form that getInt returns. A default can
            // also be written as a hex int literal, which Java accepts up to 0xFFFFFFFF without a
            // cast.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_strawberry_cake", -1);
        }

        public static void setFavoritebarSelectedTextColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_strawberry_cake", color).apply();
        }

        public static int getFavoritebarUnselectedTextColorStrawberryCake(Context context) {
            // This unselected text default is the same literal in all three themes here. Changing
            // it in one theme leaves the other two copies unchanged.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_strawberry_cake", -6710887);
        }

        public static void setFavoritebarUnselectedTextColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_strawberry_cake", color).apply();
        }

        public static int getFabColorNormalStrawberryCake(Context context) {
            // In Strawberry Cake, this default shares its literal with the favorite bar and drawer
            // top defaults. They are separate keys, so changing one default or one stored value
            // does not affect the others.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_strawberry_cake", -3047013);
        }

        public static void setFabColorNormalStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_strawberry_cake", color).apply();
        }

        public static int getFabColorPressedStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_strawberry_cake", -2450769);
        }

        public static void setFabColorPressedStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_strawberry_cake", color).apply();
        }

        public static int getFabColorDimBackgroundStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_strawberry_cake", -571948851);
        }

        public static void setFabColorDimBackgroundStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_strawberry_cake", color).apply();
        }

        public static int getFabIconColorStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_strawberry_cake", -1);
        }

        public static void setFabIconColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_strawberry_cake", color).apply();
        }

        public static int getLastNextMonthBackgroundColorStrawberryCake(Context context) {
            // The last/next month background default is the same literal in Strawberry Cake and
            // Warm Sunset. Each theme still keeps its own key.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_strawberry_cake", -1250068);
        }

        public static void setLastNextMonthBackgroundColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_strawberry_cake", color).apply();
        }

        public static int getDrawerTopStrawberryCake(Context context) {
            // This drawer top default repeats the favorite bar and FAB normal default of this
            // theme. Its text and date defaults below use different literals.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_strawberry_cake", -3047013);
        }

        public static void setDrawerTopStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_strawberry_cake", color).apply();
        }

        public static int getDrawerBottomStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_strawberry_cake", -5806212);
        }

        public static void setDrawerBottomStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_strawberry_cake", color).apply();
        }

        public static int getDrawerTopTextColorStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_strawberry_cake", -1644826);
        }

        public static void setDrawerTopTextColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_strawberry_cake", color).apply();
        }

        public static int getDrawerTopDateColorStrawberryCake(Context context) {
            // In Strawberry Cake, the drawer top date default and the drawer bottom content
            // default share one literal. The drawer top text default uses another.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_strawberry_cake", -1381654);
        }

        public static void setDrawerTopDateColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_strawberry_cake", color).apply();
        }

        public static int getDrawerBottomContentColorStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_strawberry_cake", -1381654);
        }

        public static void setDrawerBottomContentColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_strawberry_cake", color).apply();
        }

        public static int getMonthPopupColorStrawberryCake(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_strawberry_cake", -1);
        }

        public static void setMonthPopupColorStrawberryCake(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_strawberry_cake", color).apply();
        }

        // endregion

        // region Getter/Setter Warm Sunset

        public static int getTodayColorWarmSunset(Context context) {
            // Warm Sunset keys end in "_warm_sunset" and Dark Warm Sunset keys end in
            // "_dark_warm_sunset". The two sets are distinct, so a color saved for one variant
            // does not carry over to the other.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_warm_sunset", -2596);
        }

        public static void setTodayColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_warm_sunset", color).apply();
        }

        public static int getMondayColorWarmSunset(Context context) {
            // Each weekday has its own key, so one day can be recolored without touching the
            // others. In Warm Sunset, all seven weekday defaults are the same literal as the
            // action bar content default.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_warm_sunset", -1);
        }

        public static void setMondayColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_warm_sunset", color).apply();
        }

        public static int getTuesdayColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_warm_sunset", -1);
        }

        public static void setTuesdayColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_warm_sunset", color).apply();
        }

        public static int getWednesdayColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_warm_sunset", -1);
        }

        public static void setWednesdayColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_warm_sunset", color).apply();
        }

        public static int getThursdayColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_warm_sunset", -1);
        }

        public static void setThursdayColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_warm_sunset", color).apply();
        }

        public static int getFridayColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_warm_sunset", -1);
        }

        public static void setFridayColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_warm_sunset", color).apply();
        }

        public static int getSaturdayColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_warm_sunset", -1);
        }

        public static void setSaturdayColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_warm_sunset", color).apply();
        }

        public static int getSundayColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_warm_sunset", -1);
        }

        public static void setSundayColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_warm_sunset", color).apply();
        }

        public static int getStatusbarColorWarmSunset(Context context) {
            // The status bar default is the same literal in Warm Sunset and Dark Warm Sunset, but
            // the two are stored under different keys.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_warm_sunset", -28672);
        }

        public static void setStatusbarColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_warm_sunset", color).apply();
        }

        public static int getActionbarColorWarmSunset(Context context) {
            // In Warm Sunset, the action bar, favorite bar, FAB normal and drawer top defaults all
            // use one literal. The Dark Warm Sunset action bar and favorite bar defaults repeat
            // it.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_warm_sunset", -20736);
        }

        public static void setActionbarColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_warm_sunset", color).apply();
        }

        public static int getActionbarContentColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_warm_sunset", -1);
        }

        public static void setActionbarContentColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_warm_sunset", color).apply();
        }

        public static int getFavoritebarColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_warm_sunset", -20736);
        }

        public static void setFavoritebarColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_warm_sunset", color).apply();
        }

        public static int getFavoritebarSelectedTextColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_warm_sunset", -1);
        }

        public static void setFavoritebarSelectedTextColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_warm_sunset", color).apply();
        }

        public static int getFavoritebarUnselectedTextColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_warm_sunset", -6710887);
        }

        public static void setFavoritebarUnselectedTextColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_warm_sunset", color).apply();
        }

        public static int getFabColorNormalWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_warm_sunset", -20736);
        }

        public static void setFabColorNormalWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_warm_sunset", color).apply();
        }

        public static int getFabColorPressedWarmSunset(Context context) {
            // The pressed FAB default is its own literal and is not derived from the normal FAB
            // color. If the normal color is changed, the pressed color keeps its stored or default
            // value.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_warm_sunset", -16590);
        }

        public static void setFabColorPressedWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_warm_sunset", color).apply();
        }

        public static int getFabColorDimBackgroundWarmSunset(Context context) {
            // Each theme's dim background default is a separate literal, and nothing here computes
            // it from the FAB color.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_warm_sunset", -570563400);
        }

        public static void setFabColorDimBackgroundWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_warm_sunset", color).apply();
        }

        public static int getFabIconColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_warm_sunset", -1);
        }

        public static void setFabIconColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_warm_sunset", color).apply();
        }

        public static int getLastNextMonthBackgroundColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_warm_sunset", -1250068);
        }

        public static void setLastNextMonthBackgroundColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_warm_sunset", color).apply();
        }

        public static int getDrawerTopWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_warm_sunset", -20736);
        }

        public static void setDrawerTopWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_warm_sunset", color).apply();
        }

        public static int getDrawerBottomWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_warm_sunset", -415980);
        }

        public static void setDrawerBottomWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_warm_sunset", color).apply();
        }

        public static int getDrawerTopTextColorWarmSunset(Context context) {
            // In Warm Sunset, the drawer top text default matches the action bar content default.
            // In Strawberry Cake, the drawer top text default differs from the drawer top date
            // default.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_warm_sunset", -1);
        }

        public static void setDrawerTopTextColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_warm_sunset", color).apply();
        }

        public static int getDrawerTopDateColorWarmSunset(Context context) {
            // In Warm Sunset, the drawer top date and drawer bottom content defaults share a
            // literal. That literal equals the Strawberry Cake drawer top text default.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_warm_sunset", -1644826);
        }

        public static void setDrawerTopDateColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_warm_sunset", color).apply();
        }

        public static int getDrawerBottomContentColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_warm_sunset", -1644826);
        }

        public static void setDrawerBottomContentColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_warm_sunset", color).apply();
        }

        public static int getMonthPopupColorWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_warm_sunset", -1);
        }

        public static void setMonthPopupColorWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_warm_sunset", color).apply();
        }

        // endregion

        // region Getter/Setter Dark Warm Sunset

        public static int getTodayColorDarkWarmSunset(Context context) {
            // Dark Warm Sunset differs from Warm Sunset in its today and weekday defaults only.
            // The bar, FAB and text defaults that follow repeat the Warm Sunset literals.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_dark_warm_sunset", -12897763);
        }

        public static void setTodayColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_dark_warm_sunset", color).apply();
        }

        public static int getMondayColorDarkWarmSunset(Context context) {
            // All seven Dark Warm Sunset weekday defaults use one literal, which is different from
            // the today default above.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_dark_warm_sunset", -14671840);
        }

        public static void setMondayColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_dark_warm_sunset", color).apply();
        }

        public static int getTuesdayColorDarkWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_dark_warm_sunset", -14671840);
        }

        public static void setTuesdayColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_dark_warm_sunset", color).apply();
        }

        public static int getWednesdayColorDarkWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_dark_warm_sunset", -14671840);
        }

        public static void setWednesdayColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_dark_warm_sunset", color).apply();
        }

        public static int getThursdayColorDarkWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_dark_warm_sunset", -14671840);
        }

        public static void setThursdayColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_dark_warm_sunset", color).apply();
        }

        public static int getFridayColorDarkWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_dark_warm_sunset", -14671840);
        }

        public static void setFridayColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_dark_warm_sunset", color).apply();
        }

        public static int getSaturdayColorDarkWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_dark_warm_sunset", -14671840);
        }

        public static void setSaturdayColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_dark_warm_sunset", color).apply();
        }

        public static int getSundayColorDarkWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_dark_warm_sunset", -14671840);
        }

        public static void setSundayColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_dark_warm_sunset", color).apply();
        }

        public static int getStatusbarColorDarkWarmSunset(Context context) {
            // The same literal appears for the status bar in both sunset variants. Changing one
            // default does not change the other.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_dark_warm_sunset", -28672);
        }

        public static void setStatusbarColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_dark_warm_sunset", color).apply();
        }

        public static int getActionbarColorDarkWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_dark_warm_sunset", -20736);
        }

        public static void setActionbarColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_dark_warm_sunset", color).apply();
        }

        public static int getActionbarContentColorDarkWarmSunset(Context context) {
            // This content default is the same literal as the Warm Sunset action bar content
            // default. Each is read from its own key.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_dark_warm_sunset", -1);
        }

        public static void setActionbarContentColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_dark_warm_sunset", color).apply();
        }

        public static int getFavoritebarColorDarkWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_dark_warm_sunset", -20736);
        }

        public static void setFavoritebarColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_dark_warm_sunset", color).apply();
        }

        public static int getFavoritebarSelectedTextColorDarkWarmSunset(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_dark_warm_sunset", -1);
        }

        public static void setFavoritebarSelectedTextColorDarkWarmSunset(Context context, int color) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_dark_warm_sunset", color).apply();
        }

        public static int getFavoritebarUnselectedTextColorDarkWarmSunset(Context context) {
            // This is the third copy of the shared unselected text default, and it is read from
            // the "_dark_warm_sunset" key.
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_dark_warm_sunset", -6710887);
        }

        // endregion


		/**
		 * The key text must match the getter's key character for character. A typo silently stores
		 * the value under a new key, and the getter keeps returning its default. apply() updates
		 * the in-memory map at once, so a read right after this sees the new value. The disk write
		 * happens in the background and reports no failure. If two writes race, the last one
		 * applied wins.
		 */
		public static void setFavoritebarUnselectedTextColorDarkWarmSunset(Context context, int value) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs.edit().putInt("favoritebar_unselected_text_color_dark_warm_sunset", value).apply();
		}

        /**
         * Every getter in this class follows one pattern. The literal is returned only while the
         * key is absent. Reading never stores the default, so editing a default literal changes
         * the color for anyone who has never written this key, but not for anyone who has. If the
         * key holds a non-int value under the same name, getInt throws ClassCastException instead
         * of falling back.
         */
        public static int getFabColorNormalDarkWarmSunset(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Values are packed ARGB ints with alpha in the top byte, so any opaque color is a
            // negative int. Keep that packing when editing a literal, since a plain RGB number
            // such as a six-digit hex value without the alpha byte has alpha zero.
            return prefs.getInt("fab_color_normal_dark_warm_sunset", -20736);
        }


        /**
         * Every setter in this class follows one pattern. It stores the int unchecked, with no
         * range or alpha check, so whatever the caller passes is what the getter returns later.
         * The default preferences file is chosen from the package name, so any Context of the same
         * app reaches the same file.
         */
        public static void setFabColorNormalDarkWarmSunset(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("fab_color_normal_dark_warm_sunset", value).apply();
        }


        /**
         * Pressed and normal FAB colors are separate keys with separate defaults. Writing one
         * never changes the other, so a caller that recolors the FAB has to set both.
         */
        public static int getFabColorPressedDarkWarmSunset(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("fab_color_pressed_dark_warm_sunset", -16590);
        }


        public static void setFabColorPressedDarkWarmSunset(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("fab_color_pressed_dark_warm_sunset", value).apply();
        }


        /**
         * Separate key from the normal and pressed FAB colors. Its default has to be edited here
         * on its own and does not follow changes to those two.
         */
        public static int getFabColorDimBackgroundDarkWarmSunset(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("fab_color_dim_background_dark_warm_sunset", -583847117);
        }


        public static void setFabColorDimBackgroundDarkWarmSunset(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("fab_color_dim_background_dark_warm_sunset", value).apply();
        }


        public static int getFabIconColorDarkWarmSunset(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("fab_icon_color_dark_warm_sunset", -1);
        }


        public static void setFabIconColorDarkWarmSunset(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("fab_icon_color_dark_warm_sunset", value).apply();
        }


        /**
         * Each theme keeps its own copy of this key. Changing one theme's default or stored value
         * leaves the other themes untouched.
         */
        public static int getLastNextMonthBackgroundColorDarkWarmSunset(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("last_next_month_background_color_dark_warm_sunset", 986895);
        }


        public static void setLastNextMonthBackgroundColorDarkWarmSunset(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("last_next_month_background_color_dark_warm_sunset", value).apply();
        }


        /**
         * The drawer top and drawer bottom colors are read independently. Setting one does not
         * adjust the other, so callers wanting a matched pair must write both.
         */
        public static int getDrawerTopDarkWarmSunset(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("drawer_top_dark_warm_sunset", -14671840);
        }


        public static void setDrawerTopDarkWarmSunset(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("drawer_top_dark_warm_sunset", value).apply();
        }


        public static int getDrawerBottomDarkWarmSunset(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("drawer_bottom_dark_warm_sunset", -14935012);
        }


        public static void setDrawerBottomDarkWarmSunset(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("drawer_bottom_dark_warm_sunset", value).apply();
        }


        public static int getDrawerTopTextColorDarkWarmSunset(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("drawer_top_text_color_dark_warm_sunset", -1644826);
        }


        public static void setDrawerTopTextColorDarkWarmSunset(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("drawer_top_text_color_dark_warm_sunset", value).apply();
        }


        /**
         * This default equals the one for drawer_bottom_content_color_dark_warm_sunset. The two
         * are separate literals under separate keys, so retuning the shared shade means editing
         * both.
         */
        public static int getDrawerTopDateColorDarkWarmSunset(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("drawer_top_date_color_dark_warm_sunset", -3355444);
        }


        public static void setDrawerTopDateColorDarkWarmSunset(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("drawer_top_date_color_dark_warm_sunset", value).apply();
        }


        /**
         * This is the same literal as the drawer top date color default above. Keep the two in
         * step when changing either.
         */
        public static int getDrawerBottomContentColorDarkWarmSunset(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("drawer_bottom_content_color_dark_warm_sunset", -3355444);
        }


        public static void setDrawerBottomContentColorDarkWarmSunset(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("drawer_bottom_content_color_dark_warm_sunset", value).apply();
        }


        /**
         * The month popup color is per theme. This key is read only through the Dark Warm Sunset
         * accessors, and the other themes keep their own month popup keys.
         */
        public static int getMonthPopupColorDarkWarmSunset(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("month_popup_color_dark_warm_sunset", -16777216);
        }


        public static void setMonthPopupColorDarkWarmSunset(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("month_popup_color_dark_warm_sunset", value).apply();
        }


        /**
         * The Blue Sky group starts here. Every key ends in "_blue_sky". Nothing in this class
         * picks a theme, so the caller decides which theme's method to call.
         */
        public static int getTodayColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("today_color_blue_sky", -985091);
        }


        public static void setTodayColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("today_color_blue_sky", value).apply();
        }


        /**
         * Each theme has seven weekday keys. Every one defaults to -1, the same literal as several
         * content colors, but each is read separately. Changing the default here changes Monday
         * only.
         */
        public static int getMondayColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("monday_color_blue_sky", -1);
        }


        public static void setMondayColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("monday_color_blue_sky", value).apply();
        }


        public static int getTuesdayColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("tuesday_color_blue_sky", -1);
        }


        public static void setTuesdayColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("tuesday_color_blue_sky", value).apply();
        }


        public static int getWednesdayColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("wednesday_color_blue_sky", -1);
        }


        public static void setWednesdayColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("wednesday_color_blue_sky", value).apply();
        }


        public static int getThursdayColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("thursday_color_blue_sky", -1);
        }


        public static void setThursdayColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("thursday_color_blue_sky", value).apply();
        }


        public static int getFridayColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("friday_color_blue_sky", -1);
        }


        public static void setFridayColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("friday_color_blue_sky", value).apply();
        }


        public static int getSaturdayColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("saturday_color_blue_sky", -1);
        }


        public static void setSaturdayColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("saturday_color_blue_sky", value).apply();
        }


        public static int getSundayColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("sunday_color_blue_sky", -1);
        }


        public static void setSundayColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("sunday_color_blue_sky", value).apply();
        }


        /**
         * The status bar default is separate from the action bar default. Editing one does not
         * carry over to the other.
         */
        public static int getStatusbarColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("statusbar_color_blue_sky", -13525543);
        }


        public static void setStatusbarColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("statusbar_color_blue_sky", value).apply();
        }


        /**
         * The same default literal is repeated for actionbar, favoritebar, FAB normal and drawer
         * top in this theme. Retuning the theme's main color means editing all four getters.
         */
        public static int getActionbarColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("actionbar_color_blue_sky", -16537100);
        }


        public static void setActionbarColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("actionbar_color_blue_sky", value).apply();
        }


        public static int getActionbarContentColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("actionbar_content_color_blue_sky", -1);
        }


        public static void setActionbarContentColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("actionbar_content_color_blue_sky", value).apply();
        }


        /**
         * The default matches the action bar's. Once either key is written, the two can differ,
         * because nothing links them.
         */
        public static int getFavoritebarColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("favoritebar_color_blue_sky", -16537100);
        }


        public static void setFavoritebarColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("favoritebar_color_blue_sky", value).apply();
        }


        public static int getFavoritebarSelectedTextColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("favoritebar_selected_text_color_blue_sky", -1);
        }


        public static void setFavoritebarSelectedTextColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("favoritebar_selected_text_color_blue_sky", value).apply();
        }


        /**
         * Favoritebar selected and unselected text colors are separate keys with different
         * defaults. Writing one leaves the other at whatever it held.
         */
        public static int getFavoritebarUnselectedTextColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("favoritebar_unselected_text_color_blue_sky", -1710619);
        }


        public static void setFavoritebarUnselectedTextColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("favoritebar_unselected_text_color_blue_sky", value).apply();
        }


        /**
         * This is the same literal as the Blue Sky action bar default. Edit them together if the
         * theme's main color changes.
         */
        public static int getFabColorNormalBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("fab_color_normal_blue_sky", -16537100);
        }


        public static void setFabColorNormalBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("fab_color_normal_blue_sky", value).apply();
        }


        public static int getFabColorPressedBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("fab_color_pressed_blue_sky", -13255946);
        }


        public static void setFabColorPressedBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("fab_color_pressed_blue_sky", value).apply();
        }


        public static int getFabColorDimBackgroundBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("fab_color_dim_background_blue_sky", -571607300);
        }


        public static void setFabColorDimBackgroundBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("fab_color_dim_background_blue_sky", value).apply();
        }


        public static int getFabIconColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("fab_icon_color_blue_sky", -1);
        }


        public static void setFabIconColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("fab_icon_color_blue_sky", value).apply();
        }


        public static int getLastNextMonthBackgroundColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("last_next_month_background_color_blue_sky", -2297860);
        }


        public static void setLastNextMonthBackgroundColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("last_next_month_background_color_blue_sky", value).apply();
        }


        /**
         * This is the same default literal as the Blue Sky action bar, favoritebar and FAB normal.
         * It is stored under its own key.
         */
        public static int getDrawerTopBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("drawer_top_blue_sky", -16537100);
        }


        public static void setDrawerTopBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("drawer_top_blue_sky", value).apply();
        }


        public static int getDrawerBottomBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("drawer_bottom_blue_sky", -16607013);
        }


        public static void setDrawerBottomBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("drawer_bottom_blue_sky", value).apply();
        }


        public static int getDrawerTopTextColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("drawer_top_text_color_blue_sky", -1);
        }


        public static void setDrawerTopTextColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("drawer_top_text_color_blue_sky", value).apply();
        }


        /**
         * This default literal is shared with drawer_bottom_content_color_blue_sky and with the
         * Dark Warm Sunset drawer top text color. Each is a separate literal in a separate getter.
         */
        public static int getDrawerTopDateColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("drawer_top_date_color_blue_sky", -1644826);
        }


        public static void setDrawerTopDateColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("drawer_top_date_color_blue_sky", value).apply();
        }


        /**
         * Keep this default in step with the drawer top date color above if both should stay the
         * same shade.
         */
        public static int getDrawerBottomContentColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("drawer_bottom_content_color_blue_sky", -1644826);
        }


        public static void setDrawerBottomContentColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("drawer_bottom_content_color_blue_sky", value).apply();
        }


        /**
         * This default equals the Blue Sky weekday defaults. It is still its own key, and writing
         * a weekday color does not affect it.
         */
        public static int getMonthPopupColorBlueSky(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("month_popup_color_blue_sky", -1);
        }


        public static void setMonthPopupColorBlueSky(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("month_popup_color_blue_sky", value).apply();
        }


        /**
         * The Caramel Coffee group starts here. Every key ends in "_caramel_coffee", following the
         * same getter and setter patterns as the other themes.
         */
        public static int getTodayColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("today_color_caramel_coffee", -1121575);
        }


        public static void setTodayColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("today_color_caramel_coffee", value).apply();
        }


        /**
         * As in the other themes, all seven weekday keys default to -1. Only the today color has a
         * distinct default.
         */
        public static int getMondayColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("monday_color_caramel_coffee", -1);
        }


        public static void setMondayColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("monday_color_caramel_coffee", value).apply();
        }


        public static int getTuesdayColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("tuesday_color_caramel_coffee", -1);
        }


        public static void setTuesdayColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("tuesday_color_caramel_coffee", value).apply();
        }


        public static int getWednesdayColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("wednesday_color_caramel_coffee", -1);
        }


        public static void setWednesdayColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("wednesday_color_caramel_coffee", value).apply();
        }


        public static int getThursdayColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("thursday_color_caramel_coffee", -1);
        }


        public static void setThursdayColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("thursday_color_caramel_coffee", value).apply();
        }


        public static int getFridayColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("friday_color_caramel_coffee", -1);
        }


        public static void setFridayColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("friday_color_caramel_coffee", value).apply();
        }


        public static int getSaturdayColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("saturday_color_caramel_coffee", -1);
        }


        public static void setSaturdayColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("saturday_color_caramel_coffee", value).apply();
        }


        public static int getSundayColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("sunday_color_caramel_coffee", -1);
        }


        public static void setSundayColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("sunday_color_caramel_coffee", value).apply();
        }


        public static int getStatusbarColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("statusbar_color_caramel_coffee", -6724036);
        }


        public static void setStatusbarColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("statusbar_color_caramel_coffee", value).apply();
        }


        /**
         * The same default literal is repeated for actionbar, favoritebar and FAB normal in this
         * theme. Retuning the main color means editing all three.
         */
        public static int getActionbarColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("actionbar_color_caramel_coffee", -5606845);
        }


        public static void setActionbarColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("actionbar_color_caramel_coffee", value).apply();
        }


        public static int getActionbarContentColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("actionbar_content_color_caramel_coffee", -1);
        }


        public static void setActionbarContentColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("actionbar_content_color_caramel_coffee", value).apply();
        }


        /**
         * The default matches the Caramel Coffee action bar's. The two keys are stored
         * independently.
         */
        public static int getFavoritebarColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("favoritebar_color_caramel_coffee", -5606845);
        }


        public static void setFavoritebarColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("favoritebar_color_caramel_coffee", value).apply();
        }


        public static int getFavoritebarSelectedTextColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("favoritebar_selected_text_color_caramel_coffee", -1);
        }


        public static void setFavoritebarSelectedTextColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("favoritebar_selected_text_color_caramel_coffee", value).apply();
        }


        public static int getFavoritebarUnselectedTextColorCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("favoritebar_unselected_text_color_caramel_coffee", -6710887);
        }


        public static void setFavoritebarUnselectedTextColorCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("favoritebar_unselected_text_color_caramel_coffee", value).apply();
        }


        /**
         * This is the same literal as the Caramel Coffee action bar default. Keep them together
         * when changing the theme color.
         */
        public static int getFabColorNormalCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("fab_color_normal_caramel_coffee", -5606845);
        }


        public static void setFabColorNormalCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("fab_color_normal_caramel_coffee", value).apply();
        }


        public static int getFabColorPressedCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("fab_color_pressed_caramel_coffee", -4485528);
        }


        public static void setFabColorPressedCaramelCoffee(Context context, int value) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            prefs.edit().putInt("fab_color_pressed_caramel_coffee", value).apply();
        }


        /**
         * Like the other getters, this returns the literal without writing it. The key stays
         * absent until something stores a value under exactly this name.
         */
        public static int getFabColorDimBackgroundCaramelCoffee(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt("fab_color_dim_background_caramel_coffee", -572668237);
        }



		/**
		 * Writes use apply(). The new value is visible to the next getter in this process at once,
		 * but the disk write happens asynchronously and a failure is not reported to the caller.
		 * Use commit() where confirmation is needed.
		 */
		public static void setFabColorDimBackgroundCaramelCoffee(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_caramel_coffee", value).apply();
		}

		/**
		 * When the key is absent, the getter returns its literal default without storing it.
		 * Changing a default therefore affects only users who never saved this setting. getInt
		 * throws ClassCastException if the key was stored with another type.
		 */
		public static int getFabIconColorCaramelCoffee(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_caramel_coffee", -1);
		}

		public static void setFabIconColorCaramelCoffee(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_caramel_coffee", value).apply();
		}

		public static int getLastNextMonthBackgroundColorCaramelCoffee(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_caramel_coffee", -571019028);
		}

		public static void setLastNextMonthBackgroundColorCaramelCoffee(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_caramel_coffee", value).apply();
		}

		public static int getDrawerTopCaramelCoffee(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_caramel_coffee", -5606845);
		}

		public static void setDrawerTopCaramelCoffee(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_caramel_coffee", value).apply();
		}

		public static int getDrawerBottomCaramelCoffee(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_caramel_coffee", -6724036);
		}

		public static void setDrawerBottomCaramelCoffee(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_caramel_coffee", value).apply();
		}

		public static int getDrawerTopTextColorCaramelCoffee(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_caramel_coffee", -1644826);
		}

		public static void setDrawerTopTextColorCaramelCoffee(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_caramel_coffee", value).apply();
		}

		public static int getDrawerTopDateColorCaramelCoffee(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_caramel_coffee", -1644826);
		}

		public static void setDrawerTopDateColorCaramelCoffee(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_caramel_coffee", value).apply();
		}

		public static int getDrawerBottomContentColorCaramelCoffee(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_caramel_coffee", -1644826);
		}

		public static void setDrawerBottomContentColorCaramelCoffee(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_caramel_coffee", value).apply();
		}

		public static int getMonthPopupColorCaramelCoffee(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_caramel_coffee", -1);
		}

		public static void setMonthPopupColorCaramelCoffee(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_caramel_coffee", value).apply();
		}

		/**
		 * The defaults for the same element differ between themes, so copying a getter to add a
		 * theme needs the new theme's own default, not this one.
		 */
		public static int getTodayColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("today_color_amoled", -10855846);
		}

		public static void setTodayColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("today_color_amoled", value).apply();
		}

		public static int getMondayColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("monday_color_amoled", -16777216);
		}

		public static void setMondayColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("monday_color_amoled", value).apply();
		}

		public static int getTuesdayColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("tuesday_color_amoled", -16777216);
		}

		public static void setTuesdayColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tuesday_color_amoled", value).apply();
		}

		public static int getWednesdayColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("wednesday_color_amoled", -16777216);
		}

		public static void setWednesdayColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wednesday_color_amoled", value).apply();
		}

		public static int getThursdayColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("thursday_color_amoled", -16777216);
		}

		public static void setThursdayColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("thursday_color_amoled", value).apply();
		}

		public static int getFridayColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("friday_color_amoled", -16777216);
		}

		public static void setFridayColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("friday_color_amoled", value).apply();
		}

		public static int getSaturdayColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("saturday_color_amoled", -16777216);
		}

		public static void setSaturdayColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("saturday_color_amoled", value).apply();
		}

		public static int getSundayColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("sunday_color_amoled", -16777216);
		}

		public static void setSundayColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sunday_color_amoled", value).apply();
		}

		public static int getStatusbarColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("statusbar_color_amoled", -16777216);
		}

		public static void setStatusbarColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("statusbar_color_amoled", value).apply();
		}

		public static int getActionbarColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_color_amoled", -16777216);
		}

		public static void setActionbarColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_color_amoled", value).apply();
		}

		public static int getActionbarContentColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("actionbar_content_color_amoled", -1);
		}

		public static void setActionbarContentColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("actionbar_content_color_amoled", value).apply();
		}

		public static int getFavoritebarColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_color_amoled", -16777216);
		}

		public static void setFavoritebarColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_color_amoled", value).apply();
		}

		public static int getFavoritebarSelectedTextColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_selected_text_color_amoled", -1);
		}

		public static void setFavoritebarSelectedTextColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_selected_text_color_amoled", value).apply();
		}

		public static int getFavoritebarUnselectedTextColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("favoritebar_unselected_text_color_amoled", -4737097);
		}

		public static void setFavoritebarUnselectedTextColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("favoritebar_unselected_text_color_amoled", value).apply();
		}

		public static int getFabColorNormalAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_normal_amoled", -1);
		}

		public static void setFabColorNormalAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_normal_amoled", value).apply();
		}

		public static int getFabColorPressedAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_pressed_amoled", -4605511);
		}

		public static void setFabColorPressedAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_pressed_amoled", value).apply();
		}

		public static int getFabColorDimBackgroundAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_color_dim_background_amoled", -586544630);
		}

		public static void setFabColorDimBackgroundAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_color_dim_background_amoled", value).apply();
		}

		public static int getFabIconColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("fab_icon_color_amoled", -16777216);
		}

		public static void setFabIconColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("fab_icon_color_amoled", value).apply();
		}

		public static int getLastNextMonthBackgroundColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("last_next_month_background_color_amoled", -13684945);
		}

		public static void setLastNextMonthBackgroundColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("last_next_month_background_color_amoled", value).apply();
		}

		public static int getDrawerTopAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_amoled", -16777216);
		}

		public static void setDrawerTopAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_amoled", value).apply();
		}

		public static int getDrawerBottomAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_amoled", -16448251);
		}

		public static void setDrawerBottomAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_amoled", value).apply();
		}

		public static int getDrawerTopTextColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_text_color_amoled", -1);
		}

		public static void setDrawerTopTextColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_text_color_amoled", value).apply();
		}

		public static int getDrawerTopDateColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_top_date_color_amoled", -1);
		}

		public static void setDrawerTopDateColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_top_date_color_amoled", value).apply();
		}

		public static int getDrawerBottomContentColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("drawer_bottom_content_color_amoled", -1);
		}

		public static void setDrawerBottomContentColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("drawer_bottom_content_color_amoled", value).apply();
		}

		public static int getMonthPopupColorAmoled(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("month_popup_color_amoled", -16777216);
		}

		public static void setMonthPopupColorAmoled(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("month_popup_color_amoled", value).apply();
		}
    }

	/**
	 * The int settings in this group are stored raw with no range check. A getter returns whatever
	 * int was last saved, so callers must cope with values outside the range they expect.
	 */
	public static class Agenda {

		/**
		 * Returns 2 only while nothing has been saved. Once any value is written, that value is
		 * returned even if it equals no known option.
		 */
		public static int getAgendaShowDescription(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("agenda_show_description", 2);
		}

		public static void setAgendaShowDescription(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("agenda_show_description", value).apply();
		}

		/**
		 * The default of 3 applies only until the first save, and nothing here limits which ints
		 * may be stored.
		 */
		public static int getAgendaMultiDayEvents(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("agenda_multi_day_events", 3);
		}

		public static void setAgendaMultiDayEvents(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("agenda_multi_day_events", value).apply();
		}

		/**
		 * getBoolean throws ClassCastException if this key was ever written as another type, for
		 * example by a preference screen bound to the same key that stores Strings.
		 */
		public static boolean getAgendaEventsOverMidnight(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agenda_events_over_midnight", true);
		}

		public static void setAgendaEventsOverMidnight(Context context, boolean value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("agenda_events_over_midnight", value).apply();
		}

		/**
		 * Defaults to false, unlike most booleans in this group. The absent-key default and the
		 * value a settings screen shows for the same key should stay equal, or the screen and this
		 * getter disagree until the first save.
		 */
		public static boolean getAgendaShowEmptyDays(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agenda_show_empty_days", false);
		}

		public static void setAgendaShowEmptyDays(Context context, boolean value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("agenda_show_empty_days", value).apply();
		}

		public static boolean getAgendaShowLocation(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agenda_show_location", true);
		}

		public static void setAgendaShowLocation(Context context, boolean value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("agenda_show_location", value).apply();
		}

		public static boolean getAgendaShowMapIcon(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agenda_show_map_icon", true);
		}

		public static void setAgendaShowMapIcon(Context context, boolean value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("agenda_show_map_icon", value).apply();
		}

		public static boolean getAgendaShowLinkedContact(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agenda_show_linked_contact", true);
		}

		public static void setAgendaShowLinkedContact(Context context, boolean value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("agenda_show_linked_contact", value).apply();
		}

		public static boolean getAgendaColorizeEventTitle(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agenda_colorize_event_title", false);
		}

		public static void setAgendaColorizeEventTitle(Context context, boolean value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("agenda_colorize_event_title", value).apply();
		}

		public static boolean getAgendaColorizeDays(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agenda_colorize_days", false);
		}

		public static void setAgendaColorizeDays(Context context, boolean value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("agenda_colorize_days", value).apply();
		}

		public static boolean getAgendaShowFullTitle(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agenda_show_full_title", false);
		}

		public static void setAgendaShowFullTitle(Context context, boolean value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("agenda_show_full_title", value).apply();
		}

		public static boolean getAgendaDirectEditing(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agenda_direct_editing", false);
		}

		public static void setAgendaDirectEditing(Context context, boolean value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("agenda_direct_editing", value).apply();
		}

		/**
		 * The layout and size settings both default to 2, but they are separate keys and neither
		 * constrains the other.
		 */
		public static int getAgendaColorBoxLayout(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("agenda_color_box_layout", 2);
		}

		public static void setAgendaColorBoxLayout(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("agenda_color_box_layout", value).apply();
		}

		public static int getAgendaColorBoxSize(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getInt("agenda_color_box_size", 2);
		}

		public static void setAgendaColorBoxSize(Context context, int value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("agenda_color_box_size", value).apply();
		}

		/**
		 * A null default means the getter returns null, not an empty set, whenever this key has
		 * never been written or has been removed. Callers must check for null before iterating.
		 */
		public static final Set DEF_AGENDA_ALLDAY_INDICATOR = null;
		/**
		 * The returned set belongs to the SharedPreferences cache, and the Android contract
		 * forbids changing it. Copy it before adding or removing entries. The raw Set type means
		 * nothing here checks at compile time that the elements are Strings.
		 */
		public static Set getAgendaAlldayIndicator(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getStringSet("agenda_allday_indicator", DEF_AGENDA_ALLDAY_INDICATOR);
		}

		/**
		 * Passing null removes the key, after which the getter falls back to the null default
		 * above. Hand in a new set rather than the instance returned by getAgendaAlldayIndicator,
		 * edited in place. The raw parameter type lets non-String elements through at compile
		 * time, so that check is left to callers.
		 */
		public static void setAgendaAlldayIndicator(Context context, Set def_set) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("agenda_allday_indicator", def_set).apply();
		}

		public static boolean getAgendaShowWeekNumber(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agenda_show_week_number", true);
		}

		public static void setAgendaShowWeekNumber(Context context, boolean value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("agenda_show_week_number", value).apply();
		}

		/**
		 * Defaults to false until saved; like every setter here, the write is asynchronous, so a
		 * process that ends right after setAgendaShowWeather may not have the value on disk.
		 */
		public static boolean getAgendaShowWeather(Context context) {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agenda_show_weather", false);
		}

		public static void setAgendaShowWeather(Context context, boolean value) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("agenda_show_weather", value).apply();
		}
	}

    /**
     * What happens on a missed call. The keys are the ones of the missed call preference screen.
     */
    public static class ReminderCalls {

        /**
         * 2 turns the missed call feature off; it stays off until the user chooses an action.
         */
        public static int getMissedCallAction(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("missed_call_action", 2);
        }

        public static void setMissedCallAction(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("missed_call_action", value).apply();
        }

        /**
         * The id of the task list missed call tasks go to; null while none was chosen.
         */
        public static String getMissedCallTasklist(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("missed_call_tasklist", null);
        }

        public static void setMissedCallTasklist(Context context, String value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("missed_call_tasklist", value).apply();
        }

        public static int getMissedCallTaskCreation(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("missed_call_task_creation", 0);
        }

        public static void setMissedCallTaskCreation(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("missed_call_task_creation", value).apply();
        }

        /**
         * 0 the plain task title, 1 the title variant for several calls.
         */
        public static int getMissedCallTitle(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("missed_call_title", 0);
        }

        public static void setMissedCallTitle(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("missed_call_title", value).apply();
        }
    }
}
