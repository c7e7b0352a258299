package com.welmerel.bizcal.data.settings;

import android.content.Context;

import androidx.preference.PreferenceManager;

import java.util.Set;

/**
 * Nested groups of preference accessors for maintenance, create/edit, event defaults,
 * detail, day and theme colour settings, each reading or writing a value in the default
 * shared preferences.
 */
public abstract class Settings {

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
    }
}
