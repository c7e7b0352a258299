package com.welmerel.bizcal.data.settings;

import android.content.Context;

import androidx.preference.PreferenceManager;

import java.util.Set;

/**
 * Each accessor reads or writes one key in the default SharedPreferences for the given context.
 * The key strings are what is stored on the device, so renaming one silently drops the saved value
 * and the default comes back. A key must always be written with the same type its getter reads.
 * Otherwise SharedPreferences throws ClassCastException on the next read.
 */
public abstract class Settings
{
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

        /**
         * The parameter keeps the name esc, but the value is stored under the new-event key, not
         * the Esc key.
         */
        public static void setKeyboardShortcutNewEvent(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_new_event", esc).apply();
        }

        public static boolean getKeyboardShortcutNewTask(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_new_task", true);
        }

        public static void setKeyboardShortcutNewTask(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_new_task", esc).apply();
        }

        public static boolean getKeyboardShortcutToday(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_today", true);
        }

        public static void setKeyboardShortcutToday(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_today", esc).apply();
        }

        public static boolean getKeyboardShortcutGoto(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_goto", true);
        }

        public static void setKeyboardShortcutGoto(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_goto", esc).apply();
        }

        public static boolean getKeyboardShortcutSearchInView(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_search_in_view", true);
        }

        public static void setKeyboardShortcutSearchInView(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_search_in_view", esc).apply();
        }

        public static boolean getKeyboardShortcutPrint(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_print", true);
        }

        public static void setKeyboardShortcutPrint(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_print", esc).apply();
        }

        public static boolean getKeyboardShortcutApplyTemplate(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_apply_template", true);
        }

        public static void setKeyboardShortcutApplyTemplate(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_apply_template", esc).apply();
        }

        public static boolean getKeyboardShortcutNextPrevious(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_next_previous", true);
        }

        public static void setKeyboardShortcutNextPrevious(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_next_previous", esc).apply();
        }

        public static boolean getKeyboardShortcutYear(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_year", true);
        }

        public static void setKeyboardShortcutYear(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_year", esc).apply();
        }

        public static boolean getKeyboardShortcutMonth(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_month", true);
        }

        public static void setKeyboardShortcutMonth(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_month", esc).apply();
        }

        public static boolean getKeyboardShortcutWeek(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_week", true);
        }

        public static void setKeyboardShortcutWeek(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_week", esc).apply();
        }

        public static boolean getKeyboardShortcutDay(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_day", true);
        }

        public static void setKeyboardShortcutDay(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_day", esc).apply();
        }

        public static boolean getKeyboardShortcutAgenda(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_agenda", true);
        }

        public static void setKeyboardShortcutAgenda(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_agenda", esc).apply();
        }

        public static boolean getKeyboardShortcutTasks(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_tasks", true);
        }

        public static void setKeyboardShortcutTasks(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_tasks", esc).apply();
        }

        public static boolean getKeyboardShortcutSearch(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_search", true);
        }

        public static void setKeyboardShortcutSearch(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_search", esc).apply();
        }

        public static boolean getKeyboardShortcutBirthdays(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_birthdays", true);
        }

        public static void setKeyboardShortcutBirthdays(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_birthdays", esc).apply();
        }

        public static boolean getKeyboardShortcutInvites(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_invites", true);
        }

        public static void setKeyboardShortcutInvites(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_invites", esc).apply();
        }

        public static boolean getKeyboardShortcutManage(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_manage", true);
        }

        public static void setKeyboardShortcutManage(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_manage", esc).apply();
        }

        public static boolean getKeyboardShortcutSettings(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_settings", true);
        }

        public static void setKeyboardShortcutSettings(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_settings", esc).apply();
        }

        public static boolean getKeyboardShortcutHelp(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_help", true);
        }

        public static void setKeyboardShortcutHelp(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_help", esc).apply();
        }

        public static boolean getKeyboardShortcutNumberDays(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_number_days", true);
        }

        public static void setKeyboardShortcutNumberDays(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_number_days", esc).apply();
        }

        public static boolean getKeyboardShortcutDragAndDropCopy(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_drag_and_drop_copy", true);
        }

        public static void setKeyboardShortcutDragAndDropCopy(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_drag_and_drop_copy", esc).apply();
        }

        public static boolean getKeyboardShortcutDragAndDropMove(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_drag_and_drop_move", true);
        }

        public static void setKeyboardShortcutDragAndDropMove(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_drag_and_drop_move", esc).apply();
        }

        public static boolean getKeyboardShortcutMultiSelection(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_multi_selection", true);
        }

        public static void setKeyboardShortcutMultiSelection(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_multi_selection", esc).apply();
        }

        public static boolean getKeyboardShortcutDragAndDropDelete(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_drag_and_drop_delete", true);
        }

        public static void setKeyboardShortcutDragAndDropDelete(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_drag_and_drop_delete", esc).apply();
        }

        public static boolean getKeyboardShortcutDragAndDropUndo(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_drag_and_drop_undo", true);
        }

        public static void setKeyboardShortcutDragAndDropUndo(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_drag_and_drop_undo", esc).apply();
        }

        public static boolean getKeyboardShortcutNumberWeeks(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_number_weeks", true);
        }

        public static void setKeyboardShortcutNumberWeeks(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_number_weeks", esc).apply();
        }

        public static boolean getKeyboardShortcutEdit(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_edit", true);
        }

        public static void setKeyboardShortcutEdit(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_edit", esc).apply();
        }

        public static boolean getKeyboardShortcutDelete(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_delete", true);
        }

        public static void setKeyboardShortcutDelete(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_delete", esc).apply();
        }

        public static boolean getKeyboardShortcutMoveTo(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_move_to", true);
        }

        public static void setKeyboardShortcutMoveTo(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_move_to", esc).apply();
        }

        public static boolean getKeyboardShortcutCopy(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_copy", true);
        }

        public static void setKeyboardShortcutCopy(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_copy", esc).apply();
        }

        public static boolean getKeyboardShortcutMultiCopy(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_multi_copy", true);
        }

        public static void setKeyboardShortcutMultiCopy(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_multi_copy", esc).apply();
        }

        public static boolean getKeyboardShortcutMarkDateRange(Context context)
        {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("keyboard_shortcut_mark_date_range", true);
        }

        public static void setKeyboardShortcutMarkDateRange(Context context, boolean esc)
        {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("keyboard_shortcut_mark_date_range", esc).apply();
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
}
