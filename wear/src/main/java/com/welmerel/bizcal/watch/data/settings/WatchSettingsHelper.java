/*
 * Stores the watch's settings in the app's default SharedPreferences and exposes each one as a
 * static typed getter and setter. The getters and setters are grouped into nested classes by area:
 * agenda, event defaults, event loading, reminder snooze, setup flags, day times, and display
 * options for the watch app, the complications and the tiles. Every method takes a Context, looks
 * up the default preferences for it, and then either reads one key with a fallback or writes one
 * key through an editor. The nested classes keep no fields beyond constants and share only that
 * one preference file, so each key string must stay unique across all of them and must be read and
 * written with a single type. The outer class declares nothing but these nested classes.
 */
package com.welmerel.bizcal.watch.data.settings;

import android.content.Context;

import androidx.preference.PreferenceManager;

import java.util.Calendar;

/**
 * Typed accessors over the default SharedPreferences. Each getter returns its DEF_ value when the
 * key is absent. Writes use apply(), so later reads in this process see the new value at once,
 * while the disk write happens in the background.
 */
public abstract class WatchSettingsHelper {

    /**
     * Agenda options: an int and a boolean, each under its own key, and each read with the same
     * type its setter writes.
     */
    public static class Agenda {

        /**
         * Read with getInt and written with putInt. Storing anything but an int under this string
         * makes getAgendaMultiDayEvents throw ClassCastException.
         */
        public static final String PREF_AGENDA_MULTI_DAY_EVENTS = "agenda_multi_day_events";

        /**
         * Returned only while no value has been stored under this key.
         */
        public static final int DEF_AGENDA_MULTI_DAY_EVENTS = 3;

        public static final String PREF_AGENDA_EVENTS_OVER_MIDNIGHT = "agenda_events_over_midnight";

        /**
         * true while unset, so the over-midnight option is on until
         * setAgendaEventsOverMidnight(context, false) stores a value.
         */
        public static final boolean DEF_AGENDA_EVENTS_OVER_MIDNIGHT = true;

        /**
         * Returns the stored int, or 3 while the key is absent. An explicit stored value, even 0
         * or a negative number, comes back unchanged because nothing here clamps it.
         */
        public static int getAgendaMultiDayEvents(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_AGENDA_MULTI_DAY_EVENTS, DEF_AGENDA_MULTI_DAY_EVENTS);
        }

        /**
         * Stores the int as given, with no range check, so a later getAgendaMultiDayEvents returns
         * exactly this value instead of the default.
         */
        public static void setAgendaMultiDayEvents(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_AGENDA_MULTI_DAY_EVENTS, value).apply();
        }

        /**
         * Reads the flag with getBoolean and falls back to true while nothing is stored.
         */
        public static boolean getAgendaEventsOverMidnight(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_AGENDA_EVENTS_OVER_MIDNIGHT, DEF_AGENDA_EVENTS_OVER_MIDNIGHT);
        }

        /**
         * Writes under the same key the getter reads. Once false is stored, the true default no
         * longer applies.
         */
        public static void setAgendaEventsOverMidnight(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_AGENDA_EVENTS_OVER_MIDNIGHT, value).apply();
        }

    }

    /**
     * Defaults for new items: calendar ids as long with -1 for unset, an event length as int
     * minutes, and task list ids as Strings with their own non-null and null defaults.
     */
    public static class EventDefaults {

        /**
         * Read and written as long, so any other writer of this key must use putLong as well.
         */
        public static final String PREF_STANDARD_CALENDAR = "standard_calendar";

        /**
         * -1 is returned while no calendar id has been stored. Callers must treat it as unset.
         */
        public static final long DEF_STANDARD_CALENDAR = -1;

        /**
         * A separate key from PREF_STANDARD_CALENDAR, so setting one id leaves the other
         * untouched.
         */
        public static final String PREF_LAST_USED_CALENDAR_ID = "last_used_calendar_id";

        /**
         * Same -1 sentinel as DEF_STANDARD_CALENDAR. A stored -1 and an absent key read back
         * alike.
         */
        public static final long DEF_LAST_USED_CALENDAR_ID = -1;

        /**
         * Returns the stored id, or -1 while unset. For example, before any setStandardCalendar
         * call the result is -1.
         */
        public static long getStandardCalendar(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_STANDARD_CALENDAR, DEF_STANDARD_CALENDAR);
        }

        /**
         * Storing -1 here makes later reads indistinguishable from never having stored a value.
         */
        public static void setStandardCalendar(Context context, long value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PREF_STANDARD_CALENDAR, value).apply();
        }

        /**
         * Reads with getLong and falls back to -1, the same as getStandardCalendar but under its
         * own key.
         */
        public static long getLastUsedCalendarId(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_LAST_USED_CALENDAR_ID, DEF_LAST_USED_CALENDAR_ID);
        }

        /**
         * Overwrites the previous id under this key only; the standard calendar keeps its value.
         */
        public static void setLastUsedCalendarId(Context context, long value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PREF_LAST_USED_CALENDAR_ID, value).apply();
        }

        /**
         * Read and written as int through getInt and putInt.
         */
        public static final String PREF_STANDARD_EVENT_TIME = "standard_event_time";

        /**
         * Minutes; -1 makes new items all-day. Same key and default as the phone's setting.
         */
        public static final int DEF_STANDARD_EVENT_TIME = 60;

        /**
         * Task list ids are kept as Strings, whereas calendar ids are longs.
         */
        public static final String PREF_STANDARD_TASK_LIST = "standard_task_list";

        /**
         * "" while the phone has sent no standard task list.
         */
        public static final String DEF_STANDARD_TASK_LIST = "";

        /**
         * Its getter falls back to null, unlike the standard task list, which falls back to
         * DEF_STANDARD_TASK_LIST.
         */
        public static final String PREF_LAST_USED_TASK_LIST_ID = "last_used_task_list_id";

        /**
         * With this null default, getLastUsedTaskListId returns null while nothing is stored, so
         * callers must null-check the result before using it.
         */
        public static final String DEF_LAST_USED_TASK_LIST_ID = null;

        /**
         * Returns the stored minutes, or 60 while unset. A stored 0 is returned as 0 and is not
         * replaced by the default.
         */
        public static int getStandardEventTime(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_STANDARD_EVENT_TIME, DEF_STANDARD_EVENT_TIME);
        }

        /**
         * Stores the int unchecked. For example, setStandardEventTime(context, 30) makes the next
         * getStandardEventTime return 30.
         */
        public static void setStandardEventTime(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_STANDARD_EVENT_TIME, value).apply();
        }

        /**
         * Returns the stored id, or DEF_STANDARD_TASK_LIST when the key is absent. A null write
         * removes the key, so this getter then yields that default rather than null.
         */
        public static String getStandardTaskList(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_STANDARD_TASK_LIST, DEF_STANDARD_TASK_LIST);
        }

        /**
         * Passing null removes the key instead of storing null. After that, getStandardTaskList
         * returns DEF_STANDARD_TASK_LIST.
         */
        public static void setStandardTaskList(Context context, String value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_STANDARD_TASK_LIST, value).apply();
        }

        /**
         * Returns null while no id is stored because its default is null. Callers need a null
         * check here, whereas getStandardTaskList needs none.
         */
        public static String getLastUsedTaskListId(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_LAST_USED_TASK_LIST_ID, DEF_LAST_USED_TASK_LIST_ID);
        }

    }

    /**
     * Keeps one long under a single key, read with getLong and written with putLong.
     */
    public static class EventLoader {

        /**
         * Key string shared by the getter and the setter below; both use the long accessors.
         */
        public static final String PREF_LAST_TIME_EVENTS_LOADED = "last_time_events_loaded";

        /**
         * This int default widens to long in getLong. The stored value must always be written with
         * putLong, because reading a key with a getter of a different type throws
         * ClassCastException.
         */
        public static final int DEF_LAST_TIME_EVENTS_LOADED = 0;

        /**
         * Returns 0 until setLastTimeEventsLoaded has stored a value, so on first use a difference
         * such as now minus this result equals now itself.
         */
        public static long getLastTimeEventsLoaded(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_LAST_TIME_EVENTS_LOADED, DEF_LAST_TIME_EVENTS_LOADED);
        }

        /**
         * Stores with putLong, matching getLong in the getter so the read does not throw
         * ClassCastException.
         */
        public static void setLastTimeEventsLoaded(Context context, long value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PREF_LAST_TIME_EVENTS_LOADED, value).apply();
        }
    }

    /**
     * Two snooze values: an int under one key, and the minutes as a String under another.
     */
    public static class ReminderSnooze {

        /**
         * Stored as an int, read with getInt.
         */
        public static final String PREF_SNOOZE_ALL = "snooze_all";

        /**
         * 0 while nothing is stored under PREF_SNOOZE_ALL.
         */
        public static final int DEF_SNOOZE_ALL = 0;

        /**
         * Holds the minutes as a String, not an int, so it must be read with getString; getInt on
         * this key would throw ClassCastException.
         */
        public static final String PREF_SNOOZE_MINUTES = "snooze_minutes";

        /**
         * With a null default, getSnoozeMinutes returns null until a value is stored. Passing null
         * to setSnoozeMinutes removes the key.
         */
        public static final String DEF_SNOOZE_MINUTES = null;

        /**
         * Returns the stored int, or 0 when the key is absent.
         */
        public static int getSnoozeAll(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_SNOOZE_ALL, DEF_SNOOZE_ALL);
        }

        /**
         * Writes the int unchecked; the getter returns it exactly as given.
         */
        public static void setSnoozeAll(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_SNOOZE_ALL, value).apply();
        }

        /**
         * Returns a String or null. A caller that needs a number must handle null and non-numeric
         * text before parsing.
         */
        public static String getSnoozeMinutes(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_SNOOZE_MINUTES, DEF_SNOOZE_MINUTES);
        }

        /**
         * Stores the text as given, with no check that it holds digits.
         */
        public static void setSnoozeMinutes(Context context, String value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_SNOOZE_MINUTES, value).apply();
        }

    }

    /**
     * Setup and hint flags, each a boolean that is false while unset, plus one int holding a
     * version code.
     */
    public static class Setup {

        /**
         * Each flag below has its own key, so setting one leaves the others as they are.
         */
        public static final String PREF_SETUP_DONE = "setup_done";

        /**
         * false while unset, so getSetupDone reports false until setSetupDone(context, true) runs.
         */
        public static final boolean DEF_SETUP_DONE = false;

        public static final String PREF_VOICE_INPUT_HINT_SHOWN = "voice_input_hint_shown";

        public static final boolean DEF_VOICE_INPUT_HINT_SHOWN = false;

        /**
         * A separate key from the voice input hint, so the two hints are tracked independently.
         */
        public static final String PREF_TRIAL_HINT_SHOWN = "trial_hint_shown";

        public static final boolean DEF_TRIAL_HINT_SHOWN = false;

        /**
         * The stored key is this string, not the constant name. Changing the string orphans values
         * already saved on the device.
         */
        public static final String PREF_PHONE_APP_NOT_INSTALLED_OR_ONBOARDING_NOT_FINISHED = "phone_app_or_onboarding_missing";

        /**
         * false while nothing is stored under the key string above.
         */
        public static final boolean DEF_PHONE_APP_NOT_INSTALLED_OR_ONBOARDING_NOT_FINISHED = false;

        /**
         * Returns false until a true has been stored.
         */
        public static boolean getSetupDone(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_SETUP_DONE, DEF_SETUP_DONE);
        }

        /**
         * Storing false gives the same result as an absent key.
         */
        public static void setSetupDone(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_SETUP_DONE, value).apply();
        }

        /**
         * false while unset. After setVoiceInputHintShown(context, true), it returns true until
         * the flag is written again.
         */
        public static boolean getVoiceInputHintShown(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_VOICE_INPUT_HINT_SHOWN, DEF_VOICE_INPUT_HINT_SHOWN);
        }

        public static void setVoiceInputHintShown(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_VOICE_INPUT_HINT_SHOWN, value).apply();
        }

        /**
         * Same pattern as the voice input hint, but under its own key.
         */
        public static boolean getTrialHintShown(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_TRIAL_HINT_SHOWN, DEF_TRIAL_HINT_SHOWN);
        }

        /**
         * Writes the trial hint flag only.
         */
        public static void setTrialHintShown(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_TRIAL_HINT_SHOWN, value).apply();
        }

        /**
         * Reads under the key string in the field above and returns false while nothing is stored.
         */
        public static boolean getPhoneAppNotInstalledOrOnboardingNotFinished(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_PHONE_APP_NOT_INSTALLED_OR_ONBOARDING_NOT_FINISHED, DEF_PHONE_APP_NOT_INSTALLED_OR_ONBOARDING_NOT_FINISHED);
        }

        /**
         * Accepts either true or false, so repeated calls can set the flag and clear it again.
         */
        public static void setPhoneAppNotInstalledOrOnboardingNotFinished(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_PHONE_APP_NOT_INSTALLED_OR_ONBOARDING_NOT_FINISHED, value).apply();
        }

        /**
         * Boolean key; false while nothing is stored.
         */
        public static final String PREF_ASKED_FOR_NOTIFICATION_PERMISSION = "asked_for_notification_permission";

        public static final boolean DEF_ASKED_FOR_NOTIFICATION_PERMISSION = false;

        /**
         * Key for an int version code, read with getInt and written with putInt.
         */
        public static final String PREF_UPDATE_DIALOG_SHOWN_UNTIL_VERSION = "update_dialog_shown_until_version";

        /**
         * Version code of the last "what's new" dialog shown; 0 while none was shown.
         */
        public static final int DEF_UPDATE_DIALOG_SHOWN_UNTIL_VERSION = 0;

        public static final String PREF_TASKS_ONLY_HINT_SHOWN = "tasks_only_hint_shown";

        public static final boolean DEF_TASKS_ONLY_HINT_SHOWN = false;

        /**
         * Returns false until setAskedForNotificationPermission stores true.
         */
        public static boolean getAskedForNotificationPermission(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_ASKED_FOR_NOTIFICATION_PERMISSION, DEF_ASKED_FOR_NOTIFICATION_PERMISSION);
        }

        /**
         * Writes only this flag; the other setup flags keep their values.
         */
        public static void setAskedForNotificationPermission(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_ASKED_FOR_NOTIFICATION_PERMISSION, value).apply();
        }

        /**
         * Returns 0 while no version is stored, so any positive version code compares greater than
         * the result on first read; for example, 5 > 0.
         */
        public static int getUpdateDialogShownUntilVersion(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_UPDATE_DIALOG_SHOWN_UNTIL_VERSION, DEF_UPDATE_DIALOG_SHOWN_UNTIL_VERSION);
        }

        /**
         * Stores the int as given. Nothing here stops a lower value from replacing a higher one.
         */
        public static void setUpdateDialogShownUntilVersion(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_UPDATE_DIALOG_SHOWN_UNTIL_VERSION, value).apply();
        }

        /**
         * Returns false while unset.
         */
        public static boolean getTasksOnlyHintShown(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_TASKS_ONLY_HINT_SHOWN, DEF_TASKS_ONLY_HINT_SHOWN);
        }

        /**
         * Writes only the tasks-only hint flag.
         */
        public static void setTasksOnlyHintShown(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_TASKS_ONLY_HINT_SHOWN, value).apply();
        }
    }

    /**
     * Time settings: the first day of the week as a Calendar day constant, plus a start time and
     * an end time, both in minutes since midnight.
     */
    public static class Time {

        /**
         * Read and written as int.
         */
        public static final String PREF_WEEK_START_DAY = "week_start_day";

        /**
         * Values are java.util.Calendar day constants, where SUNDAY is 1 and MONDAY is 2, not a
         * 0-based index.
         */
        public static final int DEF_WEEK_START_DAY = Calendar.MONDAY;

        public static final String PREF_START_TIME = "start_time";

        /**
         * Minutes since midnight: 8 * 60 = 480 is 08:00, and 22 * 60 = 1320 is 22:00.
         */
        public static final int DEF_START_TIME = 8 * 60;

        /**
         * Paired with PREF_START_TIME; both hold minutes since midnight.
         */
        public static final String PREF_END_TIME = "end_time";

        public static final int DEF_END_TIME = 22 * 60;

        /**
         * Returns Calendar.MONDAY while unset. Nothing checks that a stored value is a valid
         * Calendar day, so a stored 0 or 8 is returned as stored.
         */
        public static int getWeekStartDay(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_WEEK_START_DAY, DEF_WEEK_START_DAY);
        }

        /**
         * Expects a Calendar day constant such as Calendar.SUNDAY, and stores the int without
         * conversion.
         */
        public static void setWeekStartDay(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_WEEK_START_DAY, value).apply();
        }

        /**
         * Returns minutes since midnight, 480 while unset. For example, a stored 570 is 9 * 60 +
         * 30, which is 09:30.
         */
        public static int getStartTime(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_START_TIME, DEF_START_TIME);
        }

        /**
         * Stores the minute value as given; nothing here keeps the start before the end.
         */
        public static void setStartTime(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_START_TIME, value).apply();
        }

        /**
         * Returns the end minute, or DEF_END_TIME while unset. Start and end are read separately,
         * so a start of 1380 with an end of 1320 comes back exactly as stored.
         */
        public static int getEndTime(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_END_TIME, DEF_END_TIME);
        }

        /**
         * Stores the end minute without comparing it to the start time.
         */
        public static void setEndTime(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_END_TIME, value).apply();
        }
    }

    /**
     * Watch copies of the phone's Settings.WatchApp values, same keys and defaults; the phone sends them
     * with "/settings".
     */
    public static class WatchApp {

        /**
         * Reads its key from a string literal rather than a constant, so this literal and the one
         * in the setter below must stay identical. Returns true while unset.
         */
        public static boolean getWatchAppShowTodaysAllDayEvents(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_app_show_todays_all_day_events", true);
        }

        /**
         * Writes the same literal key the getter reads. A typo in either one would split reads
         * from writes and leave the getter on its default.
         */
        public static void setWatchAppShowTodaysAllDayEvents(Context context, boolean show) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_app_show_todays_all_day_events", show).apply();
        }

        /**
         * true while unset, like the today variant above.
         */
        public static boolean getWatchAppShowFutureAllDayEvents(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_app_show_future_all_day_events", true);
        }

        public static void setWatchAppShowFutureAllDayEvents(Context context, boolean show) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_app_show_future_all_day_events", show).apply();
        }

        /**
         * Returns 2 while unset, whereas the complications, agenda tile and next-event tile
         * versions of this setting fall back to 0. An absent key therefore gives different results
         * per surface.
         */
        public static int getWatchAppHideEventsWhen(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("watch_app_hide_events_when", 2);
        }

        /**
         * Stores the int unchecked, so any value, in range or not, is what the getter returns.
         */
        public static void setWatchAppHideEventsWhen(Context context, int hideWhen) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("watch_app_hide_events_when", hideWhen).apply();
        }

        /**
         * false while unset, so this hide option is off until true is stored.
         */
        public static boolean getWatchAppHideCompletedTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_app_hide_completed_tasks", false);
        }

        public static void setWatchAppHideCompletedTasks(Context context, boolean hide) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_app_hide_completed_tasks", hide).apply();
        }

        /**
         * true while unset, while the complications and both next-item tiles default the same
         * option to false.
         */
        public static boolean getWatchAppShowTodaysAllDayTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_app_show_todays_all_day_tasks", true);
        }

        public static void setWatchAppShowTodaysAllDayTasks(Context context, boolean show) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_app_show_todays_all_day_tasks", show).apply();
        }

        /**
         * true while unset. The tasks tile also defaults to true, while the other surfaces default
         * to false.
         */
        public static boolean getWatchAppShowTodaysTasksAfterDueTime(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_app_show_todays_tasks_after_due_time", true);
        }

        /**
         * Writes under the same literal key as its getter.
         */
        public static void setWatchAppShowTodaysTasksAfterDueTime(Context context, boolean show) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_app_show_todays_tasks_after_due_time", show).apply();
        }
    }

    /**
     * Watch copies of the phone's Settings.WatchComplications values, same keys and defaults; the phone sends them
     * with "/settings".
     */
    public static class WatchComplications {

        /**
         * Returns 1 while unset, the same default as the agenda tile's date format, while the
         * tasks tile falls back to 0.
         */
        public static int getWatchComplicationsDateFormat(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("watch_complications_date_format", 1);
        }

        /**
         * Stores the format int unchecked.
         */
        public static void setWatchComplicationsDateFormat(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("watch_complications_date_format", value).apply();
        }

        /**
         * false while unset, unlike the watch app and the agenda tile, whose same option defaults
         * to true.
         */
        public static boolean getWatchComplicationsShowTodaysAllDayEvents(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_complications_show_todays_all_day_events", false);
        }

        public static void setWatchComplicationsShowTodaysAllDayEvents(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_complications_show_todays_all_day_events", value).apply();
        }

        /**
         * true while unset, as on every other surface that has this option.
         */
        public static boolean getWatchComplicationsShowFutureAllDayEvents(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_complications_show_future_all_day_events", true);
        }

        public static void setWatchComplicationsShowFutureAllDayEvents(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_complications_show_future_all_day_events", value).apply();
        }

        /**
         * Returns 0 while unset, unlike the watch app's default of 2.
         */
        public static int getWatchComplicationsHideEventsWhen(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("watch_complications_hide_events_when", 0);
        }

        public static void setWatchComplicationsHideEventsWhen(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("watch_complications_hide_events_when", value).apply();
        }

        /**
         * false while unset; only a stored true changes the result.
         */
        public static boolean getWatchComplicationsShowOnlyTodaysEvents(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_complications_show_only_todays_events", false);
        }

        public static void setWatchComplicationsShowOnlyTodaysEvents(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_complications_show_only_todays_events", value).apply();
        }

        /**
         * true while unset, matching the agenda and next-event tiles.
         */
        public static boolean getWatchComplicationsShowTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_complications_show_tasks", true);
        }

        public static void setWatchComplicationsShowTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_complications_show_tasks", value).apply();
        }

        /**
         * false while unset, unlike the agenda and tasks tiles, which default to true.
         */
        public static boolean getWatchComplicationsShowTodaysAllDayTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_complications_show_todays_all_day_tasks", false);
        }

        public static void setWatchComplicationsShowTodaysAllDayTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_complications_show_todays_all_day_tasks", value).apply();
        }

        /**
         * false while unset.
         */
        public static boolean getWatchComplicationsShowTodaysTasksAfterDueTime(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_complications_show_todays_tasks_after_due_time", false);
        }

        public static void setWatchComplicationsShowTodaysTasksAfterDueTime(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_complications_show_todays_tasks_after_due_time", value).apply();
        }

        /**
         * false while unset. The same option defaults to false on every surface that has it.
         */
        public static boolean getWatchComplicationsShowOnlyTodaysTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_complications_show_only_todays_tasks", false);
        }

        public static void setWatchComplicationsShowOnlyTodaysTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_complications_show_only_todays_tasks", value).apply();
        }

        /**
         * false while unset, while the agenda tile defaults today's birthdays to true.
         */
        public static boolean getWatchComplicationsShowTodaysBirthdays(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_complications_show_todays_birthdays", false);
        }

        public static void setWatchComplicationsShowTodaysBirthdays(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_complications_show_todays_birthdays", value).apply();
        }

        /**
         * true while unset, as on both tiles that carry this option.
         */
        public static boolean getWatchComplicationsShowFutureBirthdays(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_complications_show_future_birthdays", true);
        }

        public static void setWatchComplicationsShowFutureBirthdays(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_complications_show_future_birthdays", value).apply();
        }
    }

    /**
     * Watch copies of the phone's Settings.WatchTileAgenda values, same keys and defaults; the phone sends them
     * with "/settings".
     */
    public static class WatchTileAgenda {

        /**
         * Returns 1 while unset, the same as the complications' date format.
         */
        public static int getWatchTileAgendaDateFormat(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("watch_tile_agenda_date_format", 1);
        }

        public static void setWatchTileAgendaDateFormat(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("watch_tile_agenda_date_format", value).apply();
        }

        /**
         * true while unset, as in the watch app.
         */
        public static boolean getWatchTileAgendaShowTodaysAllDayEvents(Context context) {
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

        /**
         * Returns 0 while unset.
         */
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

        /**
         * true while unset, matching complications and the next-event tile.
         */
        public static boolean getWatchTileAgendaShowTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_agenda_show_tasks", true);
        }

        public static void setWatchTileAgendaShowTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_agenda_show_tasks", value).apply();
        }

        /**
         * true while unset, like the tasks tile.
         */
        public static boolean getWatchTileAgendaShowTodaysAllDayTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_agenda_show_todays_all_day_tasks", true);
        }

        public static void setWatchTileAgendaShowTodaysAllDayTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_agenda_show_todays_all_day_tasks", value).apply();
        }

        /**
         * false while unset, unlike the tasks tile, which defaults to true.
         */
        public static boolean getWatchTileAgendaShowTodaysTasksAfterDueTime(Context context) {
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

        /**
         * true while unset. This is the only surface here whose today's-birthdays default is true.
         */
        public static boolean getWatchTileAgendaShowTodaysBirthdays(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_agenda_show_todays_birthdays", true);
        }

        public static void setWatchTileAgendaShowTodaysBirthdays(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_agenda_show_todays_birthdays", value).apply();
        }

        /**
         * true while unset.
         */
        public static boolean getWatchTileAgendaShowFutureBirthdays(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_agenda_show_future_birthdays", true);
        }

        public static void setWatchTileAgendaShowFutureBirthdays(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_agenda_show_future_birthdays", value).apply();
        }
    }

    /**
     * Watch copies of the phone's Settings.WatchTileNextEvent values, same keys and defaults; the phone sends them
     * with "/settings".
     */
    public static class WatchTileNextEvent {

        /**
         * false while unset, like complications and unlike the agenda tile.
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

        /**
         * Returns 0 while unset.
         */
        public static int getWatchTileNextEventHideEventsWhen(Context context) {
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

        /**
         * true while unset.
         */
        public static boolean getWatchTileNextEventShowTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_event_show_tasks", true);
        }

        public static void setWatchTileNextEventShowTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_event_show_tasks", value).apply();
        }

        /**
         * false while unset, while the next-task and tasks tiles default their checkbox option to
         * true.
         */
        public static boolean getWatchTileNextEventShowCheckboxesTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_event_show_checkboxes_tasks", false);
        }

        public static void setWatchTileNextEventShowCheckboxesTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_event_show_checkboxes_tasks", value).apply();
        }

        /**
         * false while unset.
         */
        public static boolean getWatchTileNextEventShowTodaysAllDayTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_event_show_todays_all_day_tasks", false);
        }

        public static void setWatchTileNextEventShowTodaysAllDayTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_event_show_todays_all_day_tasks", value).apply();
        }

        /**
         * false while unset.
         */
        public static boolean getWatchTileNextEventShowTodaysTasksAfterDueTime(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_event_show_todays_tasks_after_due_time", false);
        }

        public static void setWatchTileNextEventShowTodaysTasksAfterDueTime(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_event_show_todays_tasks_after_due_time", value).apply();
        }

        /**
         * false while unset.
         */
        public static boolean getWatchTileNextEventShowOnlyTodaysTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_event_show_only_todays_tasks", false);
        }

        public static void setWatchTileNextEventShowOnlyTodaysTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_event_show_only_todays_tasks", value).apply();
        }

        /**
         * false while unset.
         */
        public static boolean getWatchTileNextEventShowTodaysBirthdays(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_event_show_todays_birthdays", false);
        }

        public static void setWatchTileNextEventShowTodaysBirthdays(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_event_show_todays_birthdays", value).apply();
        }

        /**
         * true while unset, like the other future-birthday options.
         */
        public static boolean getWatchTileNextEventShowFutureBirthdays(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_event_show_future_birthdays", true);
        }

        public static void setWatchTileNextEventShowFutureBirthdays(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_event_show_future_birthdays", value).apply();
        }
    }

    /**
     * Watch copies of the phone's Settings.WatchTileNextTask values, same keys and defaults; the phone sends them
     * with "/settings".
     */
    public static class WatchTileNextTask {

        /**
         * true while unset, unlike the next-event tile's false.
         */
        public static boolean getWatchTileNextTaskShowCheckboxesTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_task_show_checkboxes_tasks", true);
        }

        public static void setWatchTileNextTaskShowCheckboxesTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_task_show_checkboxes_tasks", value).apply();
        }

        /**
         * false while unset, unlike the tasks tile's true.
         */
        public static boolean getWatchTileNextTaskShowTodaysAllDayTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_task_show_todays_all_day_tasks", false);
        }

        public static void setWatchTileNextTaskShowTodaysAllDayTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_task_show_todays_all_day_tasks", value).apply();
        }

        /**
         * false while unset.
         */
        public static boolean getWatchTileNextTaskShowTodaysTasksAfterDueTime(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_task_show_todays_tasks_after_due_time", false);
        }

        public static void setWatchTileNextTaskShowTodaysTasksAfterDueTime(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_task_show_todays_tasks_after_due_time", value).apply();
        }

        /**
         * false while unset.
         */
        public static boolean getWatchTileNextTaskShowOnlyTodaysTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_next_task_show_only_todays_tasks", false);
        }

        public static void setWatchTileNextTaskShowOnlyTodaysTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_next_task_show_only_todays_tasks", value).apply();
        }
    }

    /**
     * Watch copies of the phone's Settings.WatchTileTasks values, same keys and defaults; the phone sends them
     * with "/settings".
     */
    public static class WatchTileTasks {

        /**
         * Returns 0 while unset, unlike the 1 that the complications and the agenda tile use.
         */
        public static int getWatchTileTasksDateFormat(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt("watch_tile_tasks_date_format", 0);
        }

        public static void setWatchTileTasksDateFormat(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("watch_tile_tasks_date_format", value).apply();
        }

        /**
         * true while unset.
         */
        public static boolean getWatchTileTasksShowCheckboxesTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_tasks_show_checkboxes_tasks", true);
        }

        public static void setWatchTileTasksShowCheckboxesTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_tasks_show_checkboxes_tasks", value).apply();
        }

        /**
         * true while unset.
         */
        public static boolean getWatchTileTasksShowTodaysAllDayTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_tasks_show_todays_all_day_tasks", true);
        }

        public static void setWatchTileTasksShowTodaysAllDayTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_tasks_show_todays_all_day_tasks", value).apply();
        }

        /**
         * true while unset, the same default as the watch app and unlike the other tiles.
         */
        public static boolean getWatchTileTasksShowTodaysTasksAfterDueTime(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_tasks_show_todays_tasks_after_due_time", true);
        }

        public static void setWatchTileTasksShowTodaysTasksAfterDueTime(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_tasks_show_todays_tasks_after_due_time", value).apply();
        }

        /**
         * false while unset.
         */
        public static boolean getWatchTileTasksShowOnlyTodaysTasks(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("watch_tile_tasks_show_only_todays_tasks", false);
        }

        /**
         * Writes under the same literal key its getter reads.
         */
        public static void setWatchTileTasksShowOnlyTodaysTasks(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("watch_tile_tasks_show_only_todays_tasks", value).apply();
        }
    }

}
