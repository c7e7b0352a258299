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

    public static class Agenda {

        public static final String PREF_AGENDA_MULTI_DAY_EVENTS = "agenda_multi_day_events";

        /**
         * Returned only while no value has been stored under this key.
         */
        public static final int DEF_AGENDA_MULTI_DAY_EVENTS = 3;

        public static final String PREF_AGENDA_EVENTS_OVER_MIDNIGHT = "agenda_events_over_midnight";

        public static final boolean DEF_AGENDA_EVENTS_OVER_MIDNIGHT = true;

        public static int getAgendaMultiDayEvents(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_AGENDA_MULTI_DAY_EVENTS, DEF_AGENDA_MULTI_DAY_EVENTS);
        }

        public static void setAgendaMultiDayEvents(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_AGENDA_MULTI_DAY_EVENTS, value).apply();
        }

        public static boolean getAgendaEventsOverMidnight(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_AGENDA_EVENTS_OVER_MIDNIGHT, DEF_AGENDA_EVENTS_OVER_MIDNIGHT);
        }

        public static void setAgendaEventsOverMidnight(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_AGENDA_EVENTS_OVER_MIDNIGHT, value).apply();
        }

    }

    public static class EventDefaults {

        public static final String PREF_STANDARD_CALENDAR = "standard_calendar";

        /**
         * -1 is returned while no calendar id has been stored. Callers must treat it as unset.
         */
        public static final long DEF_STANDARD_CALENDAR = -1;

        public static final String PREF_LAST_USED_CALENDAR_ID = "last_used_calendar_id";

        public static final long DEF_LAST_USED_CALENDAR_ID = -1;

        public static long getStandardCalendar(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_STANDARD_CALENDAR, DEF_STANDARD_CALENDAR);
        }

        public static void setStandardCalendar(Context context, long value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PREF_STANDARD_CALENDAR, value).apply();
        }

        public static long getLastUsedCalendarId(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_LAST_USED_CALENDAR_ID, DEF_LAST_USED_CALENDAR_ID);
        }

        public static void setLastUsedCalendarId(Context context, long value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PREF_LAST_USED_CALENDAR_ID, value).apply();
        }

    }

    public static class EventLoader {

        public static final String PREF_LAST_TIME_EVENTS_LOADED = "last_time_events_loaded";

        /**
         * This int default widens to long in getLong. The stored value must always be written with
         * putLong, because reading a key with a getter of a different type throws
         * ClassCastException.
         */
        public static final int DEF_LAST_TIME_EVENTS_LOADED = 0;

        public static long getLastTimeEventsLoaded(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_LAST_TIME_EVENTS_LOADED, DEF_LAST_TIME_EVENTS_LOADED);
        }

        public static void setLastTimeEventsLoaded(Context context, long value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PREF_LAST_TIME_EVENTS_LOADED, value).apply();
        }
    }

    public static class ReminderSnooze {

        public static final String PREF_SNOOZE_ALL = "snooze_all";

        public static final int DEF_SNOOZE_ALL = 0;

        public static final String PREF_SNOOZE_MINUTES = "snooze_minutes";

        /**
         * With a null default, getSnoozeMinutes returns null until a value is stored. Passing null
         * to setSnoozeMinutes removes the key.
         */
        public static final String DEF_SNOOZE_MINUTES = null;

        public static int getSnoozeAll(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_SNOOZE_ALL, DEF_SNOOZE_ALL);
        }

        public static void setSnoozeAll(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_SNOOZE_ALL, value).apply();
        }

        public static String getSnoozeMinutes(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_SNOOZE_MINUTES, DEF_SNOOZE_MINUTES);
        }

        public static void setSnoozeMinutes(Context context, String value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_SNOOZE_MINUTES, value).apply();
        }

    }

    public static class Setup {

        public static final String PREF_SETUP_DONE = "setup_done";

        public static final boolean DEF_SETUP_DONE = false;

        public static final String PREF_VOICE_INPUT_HINT_SHOWN = "voice_input_hint_shown";

        public static final boolean DEF_VOICE_INPUT_HINT_SHOWN = false;

        public static final String PREF_TRIAL_HINT_SHOWN = "trial_hint_shown";

        public static final boolean DEF_TRIAL_HINT_SHOWN = false;

        /**
         * The stored key is this string, not the constant name. Changing the string orphans values
         * already saved on the device.
         */
        public static final String PREF_PHONE_APP_NOT_INSTALLED_OR_ONBOARDING_NOT_FINISHED = "phone_app_or_onboarding_missing";

        public static final boolean DEF_PHONE_APP_NOT_INSTALLED_OR_ONBOARDING_NOT_FINISHED = false;

        public static boolean getSetupDone(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_SETUP_DONE, DEF_SETUP_DONE);
        }

        public static void setSetupDone(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_SETUP_DONE, value).apply();
        }

        public static boolean getVoiceInputHintShown(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_VOICE_INPUT_HINT_SHOWN, DEF_VOICE_INPUT_HINT_SHOWN);
        }

        public static void setVoiceInputHintShown(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_VOICE_INPUT_HINT_SHOWN, value).apply();
        }

        public static boolean getTrialHintShown(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_TRIAL_HINT_SHOWN, DEF_TRIAL_HINT_SHOWN);
        }

        public static void setTrialHintShown(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_TRIAL_HINT_SHOWN, value).apply();
        }

        public static boolean getPhoneAppNotInstalledOrOnboardingNotFinished(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_PHONE_APP_NOT_INSTALLED_OR_ONBOARDING_NOT_FINISHED, DEF_PHONE_APP_NOT_INSTALLED_OR_ONBOARDING_NOT_FINISHED);
        }

        public static void setPhoneAppNotInstalledOrOnboardingNotFinished(Context context, boolean value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_PHONE_APP_NOT_INSTALLED_OR_ONBOARDING_NOT_FINISHED, value).apply();
        }
    }

    public static class Time {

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

        public static final String PREF_END_TIME = "end_time";

        public static final int DEF_END_TIME = 22 * 60;

        public static int getWeekStartDay(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_WEEK_START_DAY, DEF_WEEK_START_DAY);
        }

        public static void setWeekStartDay(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_WEEK_START_DAY, value).apply();
        }

        public static int getStartTime(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_START_TIME, DEF_START_TIME);
        }

        public static void setStartTime(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_START_TIME, value).apply();
        }

        public static int getEndTime(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_END_TIME, DEF_END_TIME);
        }

        public static void setEndTime(Context context, int value) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PREF_END_TIME, value).apply();
        }
    }

}
