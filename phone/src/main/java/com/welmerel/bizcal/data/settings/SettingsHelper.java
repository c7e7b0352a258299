/*
 * Keeps the app's internal state in SharedPreferences behind static, typed accessors, grouped by
 * area in nested classes. Nothing is instantiated, and every field is a constant, so no object
 * holds state. Each call fetches its SharedPreferences afresh, reads a key with a fixed fallback,
 * or writes its keys through a single editor, so no setup or call order is needed; a value written
 * with apply() is seen by the next read in the process. A few getters compute their fallback from
 * Settings, or from ThemeUtil's per-theme table, instead of storing it. String sets are copied on
 * the way in and out, and lists and widget properties travel as Gson JSON. Only the widget
 * properties go to a file per widget, written with commit(); the widget flags and calendar times
 * stay in the default file.
 */
package com.welmerel.bizcal.data.settings;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Typed accessors for the app's internal state that is not a user preference of {@link Settings}:
 * hints already shown, timestamps, remote config values, purchase records and per-widget data.
 * Everything lives in the default SharedPreferences, like Settings, except the widget properties,
 * which get one file per widget. Getters return their DEF_ value while the key is absent; writes
 * use apply(). Where a value is one of Settings' preferences, the getter reads it through Settings
 * instead of holding a second key.
 */
public abstract class SettingsHelper {

    /**
     * Every accessor calls this afresh instead of keeping the instance in a field, which is why
     * the class needs no initialisation. Within a process the platform hands back the same
     * SharedPreferences instance for the same file. Repeated calls therefore share one in-memory
     * map, and a value written with apply() is visible to the next read at once, before it reaches
     * disk. Being package-private, it leaves code outside this package to go through the typed
     * accessors.
     */
    static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A copy, so callers may change the returned set without touching the stored one (the set a
     * SharedPreferences instance hands out must not be modified). Null stays null.
     */
    static HashSet<String> copyOf(Set<String> set) {
        // The setters use this too: they copy the caller's set before putStringSet, so a caller
        // that keeps changing its own set after the call does not change what the editor holds.
        // Because null passes straight through, a setter given null ends up calling putStringSet
        // with null, which the platform treats as removing the key.
        return set == null ? null : new HashSet<>(set);
    }

    /**
     * Temporary UI values of the main screen.
     */
    public static class UI {
        /**
         * A separate key from the preference behind Settings.Ui.getFavoriteBarHeight, so writing a
         * temporary height here leaves the user's setting unchanged.
         */
        public static final String PREF_TMP_FAVORITE_BAR_HEIGHT = "tmp_favorite_bar_height";

        /**
         * Falls back to the favourite bar height of Settings.Ui while no temporary value was kept.
         */
        public static int getTmpFavoriteBarHeight(Context context) {
            SharedPreferences p = prefs(context);
            // contains() is checked first because any int, 0 included, can be a real stored
            // height, so no default passed to getInt could mark the key as absent; that 0 is never
            // returned. While the key is absent, the Settings value is read on every call, so the
            // result follows later changes to that preference until a temporary height is written.
            return p.contains(PREF_TMP_FAVORITE_BAR_HEIGHT) ? p.getInt(PREF_TMP_FAVORITE_BAR_HEIGHT, 0) : Settings.Ui.getFavoriteBarHeight(context);
        }

        public static void setTmpFavoriteBarHeight(Context context, int value) {
            // Nothing in this class removes this key, so after the first write the Settings
            // fallback in the getter is no longer consulted.
            prefs(context).edit().putInt(PREF_TMP_FAVORITE_BAR_HEIGHT, value).apply();
        }
    }

    /**
     * Each test gets two int keys, built by appending the test name to a prefix. For example, the
     * test name "intro" gives "ab_test_progress_intro" and "ab_test_value_intro". Because the
     * prefix is fixed, two different names never share a key, and string concatenation turns a
     * null name into the suffix "null".
     */
    public static class ABTesting {
        /**
         * Only a prefix; nothing reads or writes it as a key on its own.
         */
        public static final String PREF_AB_TEST_PROGRESS_PREFIX = "ab_test_progress_";
        public static final String PREF_AB_TEST_VALUE_PREFIX = "ab_test_value_";

        /**
         * 0 means the test has not started for this user.
         */
        public static int getTestProgressForABTest(Context context, String testName) {
            // No range check: whatever int was stored comes back unchanged.
            return prefs(context).getInt(PREF_AB_TEST_PROGRESS_PREFIX + testName, 0);
        }

        /**
         * Overwrites the stored progress; it does not compare with the old value, so progress can
         * go down as well as up.
         */
        public static void setTestProgressForABTest(Context context, String testName, int progress) {
            prefs(context).edit().putInt(PREF_AB_TEST_PROGRESS_PREFIX + testName, progress).apply();
        }

        /**
         * Independent of the progress key. Both default to 0 and are written by separate calls, so
         * one can be set while the other is still absent.
         */
        public static int getTestValueForABTest(Context context, String testName) {
            return prefs(context).getInt(PREF_AB_TEST_VALUE_PREFIX + testName, 0);
        }

        public static void setTestValueForABTest(Context context, String testName, int value) {
            prefs(context).edit().putInt(PREF_AB_TEST_VALUE_PREFIX + testName, value).apply();
        }
    }

    /**
     * The keys come in two kinds: fixed ones, and per-user ones built from a prefix plus the
     * service user id. For example, user id "u1" gives "attachments_upload_folder_path_u1" and
     * "attachments_user_token_u1". removeAttachmentUserToken drops both per-user keys of one user
     * together.
     */
    public static class Attachments {
        public static final String PREF_OLD_ATTACHMENT_RESELECT_FILE_DIALOG_SHOWN = "attachment_old_attachment_reselect_file_dialog_shown";
        public static final String PREF_SAF_PICKER_RESELECT_FILE_DIALOG_SHOWN = "attachment_saf_picker_reselect_file_dialog_shown";
        public static final String PREF_ACCOUNTS_GRANTED_CALENDAR_API_ACCESS = "attachments_accounts_granted_calendar_api_access";
        public static final String PREF_FORCE_SYNC_AFTER_APP_START = "attachments_force_sync_after_app_start";
        public static final String PREF_GOOGLE_ACCOUNT_COUNT = "attachments_google_account_count";
        public static final String PREF_GOOGLE_SERVICE_ALL_CALENDARS_TIMESTAMP = "attachments_google_service_all_calendars_timestamp";
        public static final String PREF_GOOGLE_SERVICE_FULL_SYNC_DONE = "attachments_google_service_full_sync_done";
        public static final String PREF_LAST_USED_PATHS = "attachments_last_used_paths";
        public static final String PREF_SHOW_LONG_CLICK_TOOLTIP = "attachments_show_long_click_tooltip";
        public static final String PREF_SHOW_MULTI_SELECT_SNACKBAR = "attachments_show_multi_select_snackbar";
        public static final String PREF_TEMPORARY_PATH = "attachments_temporary_path";
        public static final String PREF_DEFAULT_UPLOAD_USER = "attachments_default_upload_user";
        public static final String PREF_DEFAULT_USER = "attachments_default_user";
        public static final String PREF_UPLOAD_FOLDER_PATH_PREFIX = "attachments_upload_folder_path_";
        public static final String PREF_USER_FOR_ACCOUNT = "attachments_user_for_account";
        public static final String PREF_USER_TOKEN_PREFIX = "attachments_user_token_";

        public static boolean getAttachmentOldAttachmentReselectFileDialogShown(Context context) {
            // False until the setter below runs.
            return prefs(context).getBoolean(PREF_OLD_ATTACHMENT_RESELECT_FILE_DIALOG_SHOWN, false);
        }

        /**
         * Takes no value, so the flag can only be switched on here; once this runs, the dialog
         * counts as shown for good.
         */
        public static void setAttachmentOldAttachmentReselectFileDialogShown(Context context) {
            prefs(context).edit().putBoolean(PREF_OLD_ATTACHMENT_RESELECT_FILE_DIALOG_SHOWN, true).apply();
        }

        public static boolean getAttachmentSAFPickerReselectFileDialogShown(Context context) {
            // Same one-way pattern as the old-attachment flag: false while unset, and only ever
            // set to true.
            return prefs(context).getBoolean(PREF_SAF_PICKER_RESELECT_FILE_DIALOG_SHOWN, false);
        }

        public static void setAttachmentSAFPickerReselectFileDialogShown(Context context) {
            prefs(context).edit().putBoolean(PREF_SAF_PICKER_RESELECT_FILE_DIALOG_SHOWN, true).apply();
        }

        /**
         * A modifiable copy, or null while no account was ever stored.
         */
        public static Set<String> getAttachmentsAccountsGrantedCalendarApiAccess(Context context) {
            // getStringSet with a null default keeps "never stored" apart from an empty stored
            // set. copyOf keeps that null and turns a stored empty set into a new empty HashSet,
            // so callers must handle null.
            return copyOf(prefs(context).getStringSet(PREF_ACCOUNTS_GRANTED_CALENDAR_API_ACCESS, null));
        }

        public static void setAttachmentsAccountsGrantedCalendarApiAccess(Context context, Set<String> accounts) {
            // Passing null removes the key, so the getter returns null again. An empty set is
            // stored as an empty set and comes back empty, not null.
            prefs(context).edit().putStringSet(PREF_ACCOUNTS_GRANTED_CALENDAR_API_ACCESS, copyOf(accounts)).apply();
        }

        public static boolean getAttachmentsForceSyncAfterAppStart(Context context) {
            // False while unset. The class never clears it by itself; callers reset it with the
            // setter.
            return prefs(context).getBoolean(PREF_FORCE_SYNC_AFTER_APP_START, false);
        }

        public static void setAttachmentsForceSyncAfterAppStart(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_FORCE_SYNC_AFTER_APP_START, value).apply();
        }

        public static int getAttachmentsGoogleAccountCount(Context context) {
            // 0 while no count was stored, so an unset count and a stored zero read the same.
            return prefs(context).getInt(PREF_GOOGLE_ACCOUNT_COUNT, 0);
        }

        public static void setAttachmentsGoogleAccountCount(Context context, int value) {
            prefs(context).edit().putInt(PREF_GOOGLE_ACCOUNT_COUNT, value).apply();
        }

        public static long getAttachmentsGoogleServiceAllCalendarsTimestamp(Context context) {
            // Epoch milliseconds, written only by setAttachmentsGoogleServiceFullSyncDone(true); 0
            // until that first happens.
            return prefs(context).getLong(PREF_GOOGLE_SERVICE_ALL_CALENDARS_TIMESTAMP, 0L);
        }

        public static boolean getAttachmentsGoogleServiceFullSyncDone(Context context) {
            // False while unset; set and cleared only through
            // setAttachmentsGoogleServiceFullSyncDone.
            return prefs(context).getBoolean(PREF_GOOGLE_SERVICE_FULL_SYNC_DONE, false);
        }

        /**
         * Marking the full sync done also stamps the time that
         * getAttachmentsGoogleServiceAllCalendarsTimestamp reports.
         */
        public static void setAttachmentsGoogleServiceFullSyncDone(Context context, boolean value) {
            // One editor carries both puts, so the flag and the timestamp land in the store in the
            // same apply(). A reader never sees the flag set next to the previous timestamp.
            SharedPreferences.Editor editor = prefs(context).edit().putBoolean(PREF_GOOGLE_SERVICE_FULL_SYNC_DONE, value);
            // Only a true value stamps the time. False clears the flag but keeps the old
            // timestamp, so the timestamp getter still reports when a full sync was last marked
            // done.
            if (value) {
                editor.putLong(PREF_GOOGLE_SERVICE_ALL_CALENDARS_TIMESTAMP, System.currentTimeMillis());
            }
            editor.apply();
        }

        /**
         * JSON written by the attachment screen, or null.
         */
        public static String getAttachmentsLastUsedPaths(Context context) {
            // Returned as stored, unparsed; interpreting the JSON is left to the caller.
            return prefs(context).getString(PREF_LAST_USED_PATHS, null);
        }

        public static void setAttachmentsLastUsedPaths(Context context, String json) {
            // The string is stored verbatim with no JSON check; null removes the key, and the
            // getter returns null again.
            prefs(context).edit().putString(PREF_LAST_USED_PATHS, json).apply();
        }

        public static boolean getAttachmentsShowLongClickTooltip(Context context) {
            // Defaults to true: the tooltip counts as due until this is set to false.
            return prefs(context).getBoolean(PREF_SHOW_LONG_CLICK_TOOLTIP, true);
        }

        public static void setAttachmentsShowLongClickTooltip(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_SHOW_LONG_CLICK_TOOLTIP, value).apply();
        }

        public static boolean getAttachmentsShowMultiSelectSnackbar(Context context) {
            // Defaults to true like the tooltip flag, so the snackbar is due until switched off.
            return prefs(context).getBoolean(PREF_SHOW_MULTI_SELECT_SNACKBAR, true);
        }

        public static void setAttachmentsShowMultiSelectSnackbar(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_SHOW_MULTI_SELECT_SNACKBAR, value).apply();
        }

        /**
         * Null while nothing is stored; passing null removes the key.
         */
        public static String getAttachmentsTemporaryPath(Context context) {
            return prefs(context).getString(PREF_TEMPORARY_PATH, null);
        }

        public static void setAttachmentsTemporaryPath(Context context, String json) {
            // Kept verbatim; no check is made that the string is JSON.
            prefs(context).edit().putString(PREF_TEMPORARY_PATH, json).apply();
        }

        /**
         * The JSON of the user that uploads go to. Until one was chosen explicitly, the default
         * attachment user serves.
         */
        public static String getDefaultUploadUser(Context context) {
            SharedPreferences p = prefs(context);
            String json = p.getString(PREF_DEFAULT_UPLOAD_USER, null);
            // The fallback reads PREF_DEFAULT_USER, the same key getDefaultUser reads. While no
            // upload user is stored, both getters return the same string, and the result is null
            // only when neither key is set.
            return json != null ? json : p.getString(PREF_DEFAULT_USER, null);
        }

        public static String getDefaultUser(Context context) {
            // Null while no default user was stored.
            return prefs(context).getString(PREF_DEFAULT_USER, null);
        }

        public static void setDefaultUser(Context context, String json) {
            // Null removes the key. That also changes what getDefaultUploadUser returns while no
            // separate upload user is stored.
            prefs(context).edit().putString(PREF_DEFAULT_USER, json).apply();
        }

        /**
         * The stored upload folder (JSON) of one service user, or null.
         */
        public static String getUploadFolderPathForAccount(Context context, String userId) {
            // The key is the prefix plus userId; removeAttachmentUserToken deletes it together
            // with the user's token key.
            return prefs(context).getString(PREF_UPLOAD_FOLDER_PATH_PREFIX + userId, null);
        }

        /**
         * JSON map of account to user id; empty, never null, while nothing is stored.
         */
        public static String getUserForAccount(Context context) {
            // The default is the empty string, not null, so code that parses the result must treat
            // "" as "no mapping yet".
            return prefs(context).getString(PREF_USER_FOR_ACCOUNT, "");
        }

        public static void setUserForAccount(Context context, String json) {
            // Null removes the key, after which the getter returns "" again.
            prefs(context).edit().putString(PREF_USER_FOR_ACCOUNT, json).apply();
        }

        /**
         * Drops what is kept for the user: its token and its upload folder.
         */
        public static void removeAttachmentUserToken(Context context, String userId) {
            // Both removals go through one editor and one apply(). Removing an absent key has no
            // effect, so calling this twice, or for a user id that was never stored, changes
            // nothing further.
            prefs(context).edit()
                    .remove(PREF_USER_TOKEN_PREFIX + userId)
                    .remove(PREF_UPLOAD_FOLDER_PATH_PREFIX + userId)
                    .apply();
        }
    }

    /**
     * Booleans here default to false and numbers to 0, so each value reads as "not done yet" until
     * its setter runs.
     */
    public static class Birthday {
        public static final String PREF_BIRTHDAY_CALENDAR_CREATED = "birthday_calendar_created";
        public static final String PREF_BIRTHDAY_SORT_ORDER = "birthday_sort_order";
        public static final String PREF_BIRTHDAY_SYNC_WAS_RUNNING = "birthday_sync_was_running";
        public static final String PREF_BIRTHDAYS_LAST_SYNC_TIMESTAMP = "birthdays_last_sync_timestamp";
        public static final String PREF_BIRTHDAY_DEFAULT_YEAR = "birthday_default_year";
        public static final String PREF_BIRTHDAYS_FROM_BC1_IMPORTED = "birthdays_from_bc1_imported";

        public static boolean isBirthdayCalendarCreated(Context context) {
            // False until set.
            return prefs(context).getBoolean(PREF_BIRTHDAY_CALENDAR_CREATED, false);
        }

        public static void setBirthdayCalendarCreated(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_BIRTHDAY_CALENDAR_CREATED, value).apply();
        }

        public static int getBirthdaySortOrder(Context context) {
            // 0 while unset; the class stores the int without interpreting it.
            return prefs(context).getInt(PREF_BIRTHDAY_SORT_ORDER, 0);
        }

        public static void setBirthdaySortOrder(Context context, int value) {
            prefs(context).edit().putInt(PREF_BIRTHDAY_SORT_ORDER, value).apply();
        }

        public static boolean getBirthdaySyncWasRunning(Context context) {
            // False while unset. It keeps whatever was last written; nothing in this class clears
            // it.
            return prefs(context).getBoolean(PREF_BIRTHDAY_SYNC_WAS_RUNNING, false);
        }

        public static void setBirthdaySyncWasRunning(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_BIRTHDAY_SYNC_WAS_RUNNING, value).apply();
        }

        public static long getBirthdaysLastSyncTimestamp(Context context) {
            // 0 while no sync time was stored.
            return prefs(context).getLong(PREF_BIRTHDAYS_LAST_SYNC_TIMESTAMP, 0L);
        }

        public static void setBirthdaysLastSyncTimestamp(Context context, long value) {
            prefs(context).edit().putLong(PREF_BIRTHDAYS_LAST_SYNC_TIMESTAMP, value).apply();
        }

        /**
         * The year used for birthdays stored without one; 0 while none was computed.
         */
        public static int getBirthdayDefaultYear(Context context) {
            return prefs(context).getInt(PREF_BIRTHDAY_DEFAULT_YEAR, 0);
        }

        public static void setBirthdayDefaultYear(Context context, int value) {
            // Stored as given; no check that the value is a plausible year.
            prefs(context).edit().putInt(PREF_BIRTHDAY_DEFAULT_YEAR, value).apply();
        }

        public static boolean getBirthdaysFromBC1Imported(Context context) {
            // False until the BC1 import is marked done through the setter.
            return prefs(context).getBoolean(PREF_BIRTHDAYS_FROM_BC1_IMPORTED, false);
        }

        public static void setBirthdaysFromBC1Imported(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_BIRTHDAYS_FROM_BC1_IMPORTED, value).apply();
        }
    }

    /**
     * The day slider of the day view. Settings.Day holds the day view's user preferences.
     */
    public static class Day {
        /**
         * The key differs from Week's only by its "day_" prefix, so the day view and the week view
         * keep separate slider states.
         */
        public static final String PREF_SHOW_DAY_SLIDER = "day_show_day_slider";

        public static boolean getShowDaySlider(Context context) {
            // True while unset, so the slider shows until hidden.
            return prefs(context).getBoolean(PREF_SHOW_DAY_SLIDER, true);
        }

        public static void setShowDaySlider(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_SHOW_DAY_SLIDER, value).apply();
        }
    }

    /**
     * The day slider of the multi-day week view, kept apart from the one of the day view.
     */
    public static class Week {
        public static final String PREF_SHOW_DAY_SLIDER = "week_show_day_slider";

        public static boolean getShowDaySlider(Context context) {
            // True while unset, independently of the day view's flag.
            return prefs(context).getBoolean(PREF_SHOW_DAY_SLIDER, true);
        }

        public static void setShowDaySlider(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_SHOW_DAY_SLIDER, value).apply();
        }
    }

    public static class Debug {
        public static final String PREF_SCREENSHOT_MODE = "debug_screenshot_mode";

        public static boolean getScreenshotMode(Context context) {
            // Off unless explicitly turned on.
            return prefs(context).getBoolean(PREF_SCREENSHOT_MODE, false);
        }

        public static void setScreenshotMode(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_SCREENSHOT_MODE, value).apply();
        }
    }

    public static class Detail {
        public static final String PREF_MAP_VIEW_LAST_LOCATION = "map_view_last_location";
        public static final String PREF_MAP_VIEW_LAST_LOCATION_CHECK_TIME = "map_view_last_location_check_time";
        public static final String PREF_MAP_VIEW_SUPPORTED_LOGGED = "map_view_supported_logged";
        public static final String PREF_MAP_VIEW_TRAFFIC_ENABLED = "map_view_traffic_enabled";
        public static final String PREF_MAP_VIEW_SHOW_ONE_ADDRESS_HINT = "map_view_show_one_address_hint";
        public static final String PREF_MAP_VIEW_SHOW_MULTIPLE_ADDRESS_HINT = "map_view_show_multiple_address_hint";
        public static final String PREF_MAP_VIEW_SHOW_NO_ADDRESS_HINT = "map_view_show_no_address_hint";
        public static final String PREF_SHARE_DIALOG_ADD_FILE = "share_dialog_add_file";
        public static final String PREF_SHARE_DIALOG_SHORTEN = "share_dialog_shorten";
        /** The key the settings import of the old calendar writes the answers to. */
        public static final String PREF_SHORT_ANSWERS = "short_answers";
        public static final String PREF_TRANSFER_TO_CALENDAR_MODE = "transfer_to_calendar_mode";

        /**
         * "lat,long" of the last location the map card resolved, or null.
         */
        public static String getMapViewLastLocation(Context context) {
            return prefs(context).getString(PREF_MAP_VIEW_LAST_LOCATION, null);
        }

        /**
         * Null removes the key, and the getter returns null again.
         */
        public static void setMapViewLastLocation(Context context, String latLong) {
            prefs(context).edit().putString(PREF_MAP_VIEW_LAST_LOCATION, latLong).apply();
        }

        public static long getMapViewLastLocationCheckTime(Context context) {
            // 0 while never checked. A caller subtracting it from the current time then gets an
            // age as large as the current time itself.
            return prefs(context).getLong(PREF_MAP_VIEW_LAST_LOCATION_CHECK_TIME, 0L);
        }

        public static void setMapViewLastLocationCheckTime(Context context, long value) {
            prefs(context).edit().putLong(PREF_MAP_VIEW_LAST_LOCATION_CHECK_TIME, value).apply();
        }

        public static boolean getMapViewSupportedLogged(Context context) {
            // False until the one-time log entry is marked written.
            return prefs(context).getBoolean(PREF_MAP_VIEW_SUPPORTED_LOGGED, false);
        }

        public static void setMapViewSupportedLogged(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_MAP_VIEW_SUPPORTED_LOGGED, value).apply();
        }

        public static boolean getMapViewTrafficEnabled(Context context) {
            // Off by default.
            return prefs(context).getBoolean(PREF_MAP_VIEW_TRAFFIC_ENABLED, false);
        }

        public static void setMapViewTrafficEnabled(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_MAP_VIEW_TRAFFIC_ENABLED, value).apply();
        }

        public static boolean getMapViewShowOneAddressHint(Context context) {
            // The three map hints default to true and each has its own key, so dismissing one
            // leaves the others due.
            return prefs(context).getBoolean(PREF_MAP_VIEW_SHOW_ONE_ADDRESS_HINT, true);
        }

        public static void setMapViewShowOneAddressHint(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_MAP_VIEW_SHOW_ONE_ADDRESS_HINT, value).apply();
        }

        public static boolean getMapViewShowMultipleAddressHint(Context context) {
            return prefs(context).getBoolean(PREF_MAP_VIEW_SHOW_MULTIPLE_ADDRESS_HINT, true);
        }

        public static void setMapViewShowMultipleAddressHint(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_MAP_VIEW_SHOW_MULTIPLE_ADDRESS_HINT, value).apply();
        }

        public static boolean getMapViewShowNoAddressHint(Context context) {
            return prefs(context).getBoolean(PREF_MAP_VIEW_SHOW_NO_ADDRESS_HINT, true);
        }

        public static void setMapViewShowNoAddressHint(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_MAP_VIEW_SHOW_NO_ADDRESS_HINT, value).apply();
        }

        public static boolean getShareDialogAddFile(Context context) {
            // Both share-dialog choices default to off and are kept as last chosen.
            return prefs(context).getBoolean(PREF_SHARE_DIALOG_ADD_FILE, false);
        }

        public static void setShareDialogAddFile(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_SHARE_DIALOG_ADD_FILE, value).apply();
        }

        public static boolean getShareDialogShorten(Context context) {
            return prefs(context).getBoolean(PREF_SHARE_DIALOG_SHORTEN, false);
        }

        public static void setShareDialogShorten(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_SHARE_DIALOG_SHORTEN, value).apply();
        }

        /**
         * The saved short answers, sorted; empty while none are saved.
         */
        public static TreeSet<String> getShortAnswers(Context context) {
            Set<String> stored = prefs(context).getStringSet(PREF_SHORT_ANSWERS, null);
            // Copying into a TreeSet both detaches the result from the stored set and sorts it by
            // String natural order, which is case-sensitive. For example, {"ok", "Later", "busy"}
            // comes back as [Later, busy, ok], because upper-case letters sort before lower-case
            // ones.
            return stored == null ? new TreeSet<>() : new TreeSet<>(stored);
        }

        public static void setShortAnswers(Context context, Set<String> answers) {
            // A string set has no order in storage, so sorting happens on every read. Null removes
            // the key, and the getter then returns an empty set.
            prefs(context).edit().putStringSet(PREF_SHORT_ANSWERS, copyOf(answers)).apply();
        }

        /**
         * The spinner position of the transfer dialogs: 0 move, 1 copy.
         */
        public static int getTransferToCalendarMode(Context context) {
            // 0 while unset, which the getter's comment lists as move.
            return prefs(context).getInt(PREF_TRANSFER_TO_CALENDAR_MODE, 0);
        }

        public static void setTransferToCalendarMode(Context context, int value) {
            prefs(context).edit().putInt(PREF_TRANSFER_TO_CALENDAR_MODE, value).apply();
        }
    }

    /**
     * What the edit screens remember between uses. The standard calendar and task list themselves
     * are user preferences of Settings.EventDefaults.
     */
    public static class Eventdefaults {
        /** Same key as the watch's WatchSettingsHelper.EventDefaults uses. */
        public static final String PREF_LAST_USED_CALENDAR_ID = "last_used_calendar_id";
        /**
         * -1 stands for "no calendar remembered", so callers compare with this constant rather
         * than with 0.
         */
        public static final long DEF_LAST_USED_CALENDAR_ID = -1;
        public static final String PREF_LAST_USED_TASKLIST_ID = "last_used_tasklist_id";
        /**
         * The empty string, not null, so getLastUsedTasklistId never returns null while unset.
         */
        public static final String DEF_LAST_USED_TASKLIST_ID = "";
        public static final String PREF_TITLE_HISTORY_SORT = "title_history_sort";
        public static final String PREF_LOCATION_HISTORY_SORT = "location_history_sort";
        public static final String PREF_ATTENDEE_HISTORY_SORT = "attendee_history_sort";
        public static final String PREF_EVENT_COLORS_LAST_USED = "event_colors_last_used";
        public static final String PREF_TIME_PICKER_STYLE = "time_picker_style";

        public static long getLastUsedCalendarId(Context context) {
            return prefs(context).getLong(PREF_LAST_USED_CALENDAR_ID, DEF_LAST_USED_CALENDAR_ID);
        }

        public static void setLastUsedCalendarId(Context context, long value) {
            prefs(context).edit().putLong(PREF_LAST_USED_CALENDAR_ID, value).apply();
        }

        public static String getLastUsedTasklistId(Context context) {
            // Returns DEF_LAST_USED_TASKLIST_ID, the empty string, while the key is absent.
            return prefs(context).getString(PREF_LAST_USED_TASKLIST_ID, DEF_LAST_USED_TASKLIST_ID);
        }

        public static void setLastUsedTasklistId(Context context, String value) {
            // Null removes the key, after which the getter returns "" again.
            prefs(context).edit().putString(PREF_LAST_USED_TASKLIST_ID, value).apply();
        }

        public static int getTitleHistorySort(Context context) {
            // Each history list keeps its own sort key; all three default to 0.
            return prefs(context).getInt(PREF_TITLE_HISTORY_SORT, 0);
        }

        public static void setTitleHistorySort(Context context, int value) {
            prefs(context).edit().putInt(PREF_TITLE_HISTORY_SORT, value).apply();
        }

        public static int getLocationHistorySort(Context context) {
            return prefs(context).getInt(PREF_LOCATION_HISTORY_SORT, 0);
        }

        public static void setLocationHistorySort(Context context, int value) {
            prefs(context).edit().putInt(PREF_LOCATION_HISTORY_SORT, value).apply();
        }

        public static int getAttendeeHistorySort(Context context) {
            return prefs(context).getInt(PREF_ATTENDEE_HISTORY_SORT, 0);
        }

        public static void setAttendeeHistorySort(Context context, int value) {
            prefs(context).edit().putInt(PREF_ATTENDEE_HISTORY_SORT, value).apply();
        }

        /**
         * JSON list of colours (decimal strings), newest first, or null.
         */
        public static String getEventColorsLastUsed(Context context) {
            return prefs(context).getString(PREF_EVENT_COLORS_LAST_USED, null);
        }

        public static void setEventColorsLastUsed(Context context, String json) {
            // Stored verbatim; null removes the key.
            prefs(context).edit().putString(PREF_EVENT_COLORS_LAST_USED, json).apply();
        }

        /**
         * 0 clock, 1 number pad.
         */
        public static int getTimePickerStyle(Context context) {
            return prefs(context).getInt(PREF_TIME_PICKER_STYLE, 0);
        }

        public static void setTimePickerStyle(Context context, int value) {
            prefs(context).edit().putInt(PREF_TIME_PICKER_STYLE, value).apply();
        }
    }

    public static class Maintenance {
        public static final String PREF_IMPORT_FILES_SHOW_SAF_HINT = "import_files_show_saf_hint";

        public static boolean getImportFilesShowSafHint(Context context) {
            // True until the setter runs, and nothing here turns it back on.
            return prefs(context).getBoolean(PREF_IMPORT_FILES_SHOW_SAF_HINT, true);
        }

        /**
         * The hint is shown once: this call turns it off.
         */
        public static void setImportFilesShowSafHint(Context context) {
            prefs(context).edit().putBoolean(PREF_IMPORT_FILES_SHOW_SAF_HINT, false).apply();
        }
    }

    public static class MissedCalls {
        /** The keys PhoneStateChangedIntentService reads and writes directly. */
        public static final String PREF_STORED_MISSED_CALLS = "pref_key_stored_missed_calls";
        /**
         * A single number: each write replaces the previous one.
         */
        public static final String PREF_INCOMING_NUMBER = "incoming_number";

        /**
         * The remembered missed calls; empty while none are stored or the stored JSON is broken.
         */
        public static ArrayList<com.welmerel.bizcal.reminder.missedcall.MissedCalls> getMissedCalls(Context context) {
            // Read as a raw string first, so a missing key skips parsing entirely.
            String json = prefs(context).getString(PREF_STORED_MISSED_CALLS, null);
            ArrayList<com.welmerel.bizcal.reminder.missedcall.MissedCalls> calls = null;
            if (json != null) {
                try {
                    // The anonymous TypeToken subclass keeps the list's element type at run time,
                    // so Gson builds MissedCalls objects rather than generic maps. The model class
                    // is written with its full package name because this nested class is also
                    // called MissedCalls and would otherwise shadow it.
                    calls = Util.getGson().fromJson(json, new TypeToken<ArrayList<com.welmerel.bizcal.reminder.missedcall.MissedCalls>>() {
                    }.getType());
                } catch (JsonParseException e) {
                    // Gson reports malformed text with subclasses of JsonParseException, so broken
                    // stored data is logged and read as an empty list instead of throwing. The
                    // broken string stays stored until the setter overwrites or removes it.
                    LogUtil.logException(e);
                }
            }
            // fromJson can also return null, for example for the stored text "null", so this check
            // covers that case as well as a parse failure. Callers always get a modifiable,
            // non-null list.
            return calls != null ? calls : new ArrayList<>();
        }

        /**
         * Null or an empty list removes the key.
         */
        public static void setMissedCalls(Context context, List<com.welmerel.bizcal.reminder.missedcall.MissedCalls> calls) {
            // Removing the key instead of storing "[]" leaves it absent when there is nothing to
            // remember; the getter reads absent and empty alike.
            if (calls == null || calls.isEmpty()) {
                prefs(context).edit().remove(PREF_STORED_MISSED_CALLS).apply();
            } else {
                // Serialised through Util.getGson(), the same call the getter parses with.
                prefs(context).edit().putString(PREF_STORED_MISSED_CALLS, Util.getGson().toJson(calls)).apply();
            }
        }

        public static String getPhoneNumber(Context context) {
            // Null while no number is stored.
            return prefs(context).getString(PREF_INCOMING_NUMBER, null);
        }

        /**
         * Null removes the number.
         */
        public static void setPhoneNumber(Context context, String number) {
            prefs(context).edit().putString(PREF_INCOMING_NUMBER, number).apply();
        }
    }

    public static class Month {
        /** Keys the database upgrade in TasksDatabaseHelper reads as booleans. */
        public static final String PREF_BAR_MODE = "month_bar_mode";
        /**
         * A separate key from PREF_BAR_MODE, so the date picker and the month view each keep their
         * own bar mode.
         */
        public static final String PREF_DATE_PICKER_BAR_MODE = "date_picker_bar_mode";
        public static final String PREF_SHOW_COLORIZED_DAYS = "month_show_colorized_days";
        public static final String PREF_NUMBER_OF_WEEKS_IN_MONTH = "month_number_of_weeks";
        /**
         * Also the value getNumberOfWeeksInMonth falls back to when a stored value is out of
         * range.
         */
        public static final int DEF_NUMBER_OF_WEEKS_IN_MONTH = 6;
        public static final String PREF_DARK_COLORIZE_DAYS_COLORS_LAST_USED = "dark_themes_colorize_days_custom_colors_last_used";
        public static final String PREF_LIGHT_COLORIZE_DAYS_COLORS_LAST_USED = "light_themes_colorize_days_custom_colors_last_used";

        public static boolean getBarMode(Context context) {
            // True while unset.
            return prefs(context).getBoolean(PREF_BAR_MODE, true);
        }

        public static void setBarMode(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_BAR_MODE, value).apply();
        }

        public static boolean getDatePickerBarMode(Context context) {
            return prefs(context).getBoolean(PREF_DATE_PICKER_BAR_MODE, true);
        }

        public static void setDatePickerBarMode(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_DATE_PICKER_BAR_MODE, value).apply();
        }

        public static boolean getShowColorizedDays(Context context) {
            // True while unset.
            return prefs(context).getBoolean(PREF_SHOW_COLORIZED_DAYS, true);
        }

        public static void setShowColorizedDays(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_SHOW_COLORIZED_DAYS, value).apply();
        }

        /**
         * Weeks the month view draws, 1 to 8 (Ctrl+1 to Ctrl+8); a stored value outside falls back to 6.
         */
        public static int getNumberOfWeeksInMonth(Context context) {
            int weeks = prefs(context).getInt(PREF_NUMBER_OF_WEEKS_IN_MONTH, DEF_NUMBER_OF_WEEKS_IN_MONTH);
            // For example, a stored 0 or 9 comes back as 6, while 4 comes back as 4. The setter
            // does no check, so an out-of-range value stays stored and is corrected again on every
            // read.
            return weeks >= 1 && weeks <= 8 ? weeks : DEF_NUMBER_OF_WEEKS_IN_MONTH;
        }

        public static void setNumberOfWeeksInMonth(Context context, int value) {
            prefs(context).edit().putInt(PREF_NUMBER_OF_WEEKS_IN_MONTH, value).apply();
        }

        public static String getDarkThemesColorizeDaysCustomColorsLastUsed(Context context) {
            // Null while no colour was stored; the dark and light lists use separate keys.
            return prefs(context).getString(PREF_DARK_COLORIZE_DAYS_COLORS_LAST_USED, null);
        }

        public static void setDarkThemesColorizeDaysCustomColorsLastUsed(Context context, String json) {
            prefs(context).edit().putString(PREF_DARK_COLORIZE_DAYS_COLORS_LAST_USED, json).apply();
        }

        public static String getLightThemesColorizeDaysCustomColorsLastUsed(Context context) {
            return prefs(context).getString(PREF_LIGHT_COLORIZE_DAYS_COLORS_LAST_USED, null);
        }

        public static void setLightThemesColorizeDaysCustomColorsLastUsed(Context context, String json) {
            prefs(context).edit().putString(PREF_LIGHT_COLORIZE_DAYS_COLORS_LAST_USED, json).apply();
        }
    }

    /**
     * The onboarding's view of Setup: same keys, so both read one value.
     */
    public static class Onboarding {

        public static int getOnboardingPosition(Context context) {
            // Because this delegates, the onboarding and Setup read and write the same
            // "onboarding_position" key, and a position written through either is seen by both.
            return Setup.getOnboardingPosition(context);
        }

        public static void setOnboardingPosition(Context context, int position) {
            Setup.setOnboardingPosition(context, position);
        }

        public static boolean getSettingsImported(Context context) {
            // Delegates to Setup in the same way, so this flag is one stored value reached by two
            // names.
            return Setup.getSettingsImported(context);
        }

        public static void setSettingsImported(Context context, boolean value) {
            Setup.setSettingsImported(context, value);
        }
    }

    /**
     * The print dialogs' last choices. Until a choice was made, the matching preference of the
     * view being printed (Settings) is the default.
     */
    public static class Print {
        /**
         * Every print key starts with "print_", so none of them coincides with the Settings key
         * whose value serves as the fallback.
         */
        public static final String PREF_AGENDA_COLOR_BOX_SIZE = "print_agenda_color_box_size";
        public static final String PREF_AGENDA_SHOW_DESCRIPTION = "print_agenda_show_description";
        public static final String PREF_MONTH_SHOW_BG_PREV_NEXT = "print_month_show_bg_prev_next";
        public static final String PREF_MONTH_SHOW_EVENT_TIMES = "print_month_show_event_times";
        public static final String PREF_WEEK_START_TIME = "print_week_start_time";
        public static final String PREF_WEEK_END_TIME = "print_week_end_time";
        public static final String PREF_WEEK_FILL_EVENTS = "print_week_fill_events";

        public static int getPrintAgendaColorBoxSize(Context context) {
            SharedPreferences p = prefs(context);
            // As in UI, contains() decides instead of a getInt default, because the fallback comes
            // from Settings.Agenda and is read anew on each call while no print choice is stored.
            // The 0 passed to getInt is never returned.
            return p.contains(PREF_AGENDA_COLOR_BOX_SIZE) ? p.getInt(PREF_AGENDA_COLOR_BOX_SIZE, 0) : Settings.Agenda.getAgendaColorBoxSize(context);
        }

        public static void setPrintAgendaColorBoxSize(Context context, int value) {
            prefs(context).edit().putInt(PREF_AGENDA_COLOR_BOX_SIZE, value).apply();
        }

        public static int getPrintAgendaShowDescription(Context context) {
            SharedPreferences p = prefs(context);
            // An int flag with the same fallback pattern, here from
            // Settings.Agenda.getAgendaShowDescription.
            return p.contains(PREF_AGENDA_SHOW_DESCRIPTION) ? p.getInt(PREF_AGENDA_SHOW_DESCRIPTION, 0) : Settings.Agenda.getAgendaShowDescription(context);
        }

        public static void setPrintAgendaShowDescription(Context context, int value) {
            prefs(context).edit().putInt(PREF_AGENDA_SHOW_DESCRIPTION, value).apply();
        }

        public static boolean getPrintMonthShowBGPrevNext(Context context) {
            // No Settings fallback for this one: true while unset.
            return prefs(context).getBoolean(PREF_MONTH_SHOW_BG_PREV_NEXT, true);
        }

        public static void setPrintMonthShowBGPrevNext(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_MONTH_SHOW_BG_PREV_NEXT, value).apply();
        }

        public static boolean getPrintMonthShowEventTimes(Context context) {
            SharedPreferences p = prefs(context);
            // Falls back to Settings.Month's event-time preference; once a print choice is stored,
            // changes to that preference no longer affect printing.
            return p.contains(PREF_MONTH_SHOW_EVENT_TIMES) ? p.getBoolean(PREF_MONTH_SHOW_EVENT_TIMES, false) : Settings.Month.getMonthShowEventTime(context);
        }

        public static void setPrintMonthShowEventTimes(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_MONTH_SHOW_EVENT_TIMES, value).apply();
        }

        /**
         * Hour of day (0-23); defaults to the hour of Settings.Time's start time (stored in
         * minutes).
         */
        public static int getPrintWeekStartTime(Context context) {
            SharedPreferences p = prefs(context);
            // Example: a Settings start time of 510 minutes (08:30) gives 510 / 60 = 8, so
            // printing starts at 8:00. Integer division always rounds down.
            return p.contains(PREF_WEEK_START_TIME) ? p.getInt(PREF_WEEK_START_TIME, 0) : Settings.Time.getStartTime(context) / 60;
        }

        public static void setPrintWeekStartTime(Context context, int hour) {
            // Stores the hour itself, not minutes, so a stored value is returned without any
            // division.
            prefs(context).edit().putInt(PREF_WEEK_START_TIME, hour).apply();
        }

        /**
         * Hour of day (1-24); defaults to the hour of Settings.Time's end time, rounded up.
         */
        public static int getPrintWeekEndTime(Context context) {
            SharedPreferences p = prefs(context);
            // Adding 59 before dividing rounds up. An end time of 1050 minutes (17:30) gives (1050
            // + 59) / 60 = 18, while exactly 1020 (17:00) gives 1079 / 60 = 17, so the printed
            // range reaches the configured end.
            return p.contains(PREF_WEEK_END_TIME) ? p.getInt(PREF_WEEK_END_TIME, 24) : (Settings.Time.getEndTime(context) + 59) / 60;
        }

        public static void setPrintWeekEndTime(Context context, int hour) {
            prefs(context).edit().putInt(PREF_WEEK_END_TIME, hour).apply();
        }

        public static boolean getPrintWeekFillEvents(Context context) {
            // Off while unset.
            return prefs(context).getBoolean(PREF_WEEK_FILL_EVENTS, false);
        }

        public static void setPrintWeekFillEvents(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_WEEK_FILL_EVENTS, value).apply();
        }
    }

    /**
     * Records of the purchase and trial state and of the dialogs about them. These values describe
     * what the billing code and the trial found; they are not a pro switch: ProUtil decides on
     * pro features from the purchases billing reports and from the trial's running time.
     */
    public static class ProStatus {
        public static final String PREF_COMPLETE_PRO_STATUS = "complete_pro_status";
        public static final String PREF_FORCE_PRO_STATUS = "force_pro_status";
        public static final String PREF_PREMIUM_ALL_FEATURES_ACTIVE = "premium_all_features_active";
        public static final String PREF_OWN_SUBSCRIPTION_ACTIVE = "own_subscription_active";
        public static final String PREF_OWN_SUBSCRIPTION = "own_subscription";
        public static final String PREF_OWN_SUBSCRIPTION_AVAILABLE = "own_subscription_available";
        public static final String PREF_OWN_SUBSCRIPTION_TRIAL_START_TIME = "own_subscription_trial_start_time";
        public static final String PREF_SALE_FOR_SUBSCRIPTION_AVAILABLE = "sale_for_subscription_available";
        public static final String PREF_PENDING_SUBSCRIPTION_OFFER = "pending_subscription_offer";
        public static final String PREF_PENDING_SUBSCRIPTION_PERIOD = "pending_subscription_period";
        public static final String PREF_SHOW_PLAY_PASS_SUBSCRIPTION_EXPIRED_DIALOG = "show_play_pass_subscription_expired_dialog";
        public static final String PREF_SHOW_SUBSCRIPTION_EXPIRED_DIALOG = "show_subscription_expired_dialog";
        public static final String PREF_SHOW_OWN_SUBSCRIPTION_EXPIRED_DIALOG = "show_own_subscription_expired_dialog";
        public static final String PREF_SUBSCRIPTION_LOG_START_TIME = "subscription_log_start_time";
        public static final String PREF_SUBSCRIPTION_MONTHLY_LOGGED = "subscription_monthly_logged";
        public static final String PREF_SUBSCRIPTION_YEARLY_LOGGED = "subscription_yearly_logged";
        public static final String PREF_TRY_PRO_FOR_FREE_STARTED = "try_pro_for_free_started";
        public static final String PREF_TRIAL_EXPIRED_DIALOG_SHOWN = "trial_expired_dialog_shown";
        public static final String PREF_TRIAL_EXPIRED_DIALOG_SHOWN_TIME = "trial_expired_dialog_shown_time";

        /**
         * Whether billing last found the full package bought (written by ProUtil).
         */
        public static boolean getCompleteProStatus(Context context) {
            return prefs(context).getBoolean(PREF_COMPLETE_PRO_STATUS, false);
        }

        public static void setCompleteProStatus(Context context, boolean value) {
            // Overwrites the last recorded result; the value is kept until the next write.
            prefs(context).edit().putBoolean(PREF_COMPLETE_PRO_STATUS, value).apply();
        }

        /**
         * The "pro forever" mark some installs get (e.g. Windows). It changes texts of the pro
         * screen only; it unlocks nothing.
         */
        public static boolean getForceProStatus(Context context) {
            return prefs(context).getBoolean(PREF_FORCE_PRO_STATUS, false);
        }

        public static void setForceProStatus(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_FORCE_PRO_STATUS, value).apply();
        }

        /**
         * Whether billing last found the Play Pass product (written by ProUtil).
         */
        public static boolean getPremiumAllFeaturesActive(Context context) {
            return prefs(context).getBoolean(PREF_PREMIUM_ALL_FEATURES_ACTIVE, false);
        }

        public static void setPremiumAllFeaturesActive(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_PREMIUM_ALL_FEATURES_ACTIVE, value).apply();
        }

        /**
         * Whether billing last found the app's own subscription (written by ProUtil).
         */
        public static boolean getOwnSubscriptionActive(Context context) {
            return prefs(context).getBoolean(PREF_OWN_SUBSCRIPTION_ACTIVE, false);
        }

        public static void setOwnSubscriptionActive(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_OWN_SUBSCRIPTION_ACTIVE, value).apply();
        }

        /**
         * The period name of the active subscription, or null.
         */
        public static String getOwnSubscription(Context context) {
            // Null while no subscription period is recorded.
            return prefs(context).getString(PREF_OWN_SUBSCRIPTION, null);
        }

        public static void setOwnSubscription(Context context, String period) {
            // Null removes the key, and the getter then returns null.
            prefs(context).edit().putString(PREF_OWN_SUBSCRIPTION, period).apply();
        }

        public static boolean getOwnSubscriptionAvailable(Context context) {
            // False while unset.
            return prefs(context).getBoolean(PREF_OWN_SUBSCRIPTION_AVAILABLE, false);
        }

        public static void setOwnSubscriptionAvailable(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_OWN_SUBSCRIPTION_AVAILABLE, value).apply();
        }

        /**
         * When the store's free trial phase of the subscription started; 0 while none.
         */
        public static long getOwnSubscriptionTrialStartTime(Context context) {
            return prefs(context).getLong(PREF_OWN_SUBSCRIPTION_TRIAL_START_TIME, 0L);
        }

        public static void setOwnSubscriptionTrialStartTime(Context context, long value) {
            prefs(context).edit().putLong(PREF_OWN_SUBSCRIPTION_TRIAL_START_TIME, value).apply();
        }

        public static boolean getSaleForSubscriptionAvailable(Context context) {
            // False while unset; written by whichever code learns of a sale.
            return prefs(context).getBoolean(PREF_SALE_FOR_SUBSCRIPTION_AVAILABLE, false);
        }

        public static void setSaleForSubscriptionAvailable(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_SALE_FOR_SUBSCRIPTION_AVAILABLE, value).apply();
        }

        public static String getPendingSubscriptionOffer(Context context) {
            // Null while no offer is pending.
            return prefs(context).getString(PREF_PENDING_SUBSCRIPTION_OFFER, null);
        }

        public static void setPendingSubscriptionOffer(Context context, String offer) {
            // Offer and period are separate keys, each written by its own call, so clearing one
            // with null leaves the other in place.
            prefs(context).edit().putString(PREF_PENDING_SUBSCRIPTION_OFFER, offer).apply();
        }

        public static String getPendingSubscriptionPeriod(Context context) {
            return prefs(context).getString(PREF_PENDING_SUBSCRIPTION_PERIOD, null);
        }

        public static void setPendingSubscriptionPeriod(Context context, String period) {
            prefs(context).edit().putString(PREF_PENDING_SUBSCRIPTION_PERIOD, period).apply();
        }

        public static boolean getShowPlayPassSubscriptionExpiredDialog(Context context) {
            // Each expiry dialog has its own flag. All of them default to false and stay as last
            // written until their setter changes them.
            return prefs(context).getBoolean(PREF_SHOW_PLAY_PASS_SUBSCRIPTION_EXPIRED_DIALOG, false);
        }

        public static void setShowPlayPassSubscriptionExpiredDialog(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_SHOW_PLAY_PASS_SUBSCRIPTION_EXPIRED_DIALOG, value).apply();
        }

        public static boolean getShowSubscriptionExpiredDialog(Context context) {
            return prefs(context).getBoolean(PREF_SHOW_SUBSCRIPTION_EXPIRED_DIALOG, false);
        }

        public static void setShowSubscriptionExpiredDialog(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_SHOW_SUBSCRIPTION_EXPIRED_DIALOG, value).apply();
        }

        public static boolean getShowOwnSubscriptionExpiredDialog(Context context) {
            return prefs(context).getBoolean(PREF_SHOW_OWN_SUBSCRIPTION_EXPIRED_DIALOG, false);
        }

        public static void setShowOwnSubscriptionExpiredDialog(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_SHOW_OWN_SUBSCRIPTION_EXPIRED_DIALOG, value).apply();
        }

        public static long getSubscriptionLogStartTime(Context context) {
            // 0 while unset.
            return prefs(context).getLong(PREF_SUBSCRIPTION_LOG_START_TIME, 0L);
        }

        public static void setSubscriptionLogStartTime(Context context, long value) {
            prefs(context).edit().putLong(PREF_SUBSCRIPTION_LOG_START_TIME, value).apply();
        }

        /**
         * 1 once the monthly subscription start was logged, else 0.
         */
        public static int getSubscriptionMonthlyLogged(Context context) {
            return prefs(context).getInt(PREF_SUBSCRIPTION_MONTHLY_LOGGED, 0);
        }

        public static void setSubscriptionMonthlyLogged(Context context, int value) {
            prefs(context).edit().putInt(PREF_SUBSCRIPTION_MONTHLY_LOGGED, value).apply();
        }

        public static int getSubscriptionYearlyLogged(Context context) {
            // Same scheme as the monthly key: 1 once logged, else 0.
            return prefs(context).getInt(PREF_SUBSCRIPTION_YEARLY_LOGGED, 0);
        }

        public static void setSubscriptionYearlyLogged(Context context, int value) {
            prefs(context).edit().putInt(PREF_SUBSCRIPTION_YEARLY_LOGGED, value).apply();
        }

        /**
         * When the in-app "try pro for free" trial started (System.currentTimeMillis()); 0 while
         * it never started. ProUtil counts the trial's days from it.
         */
        public static long getTryProForFreeStarted(Context context) {
            return prefs(context).getLong(PREF_TRY_PRO_FOR_FREE_STARTED, 0L);
        }

        public static void setTryProForFreeStarted(Context context, long value) {
            // Writing 0 makes the getter report the trial as never started again.
            prefs(context).edit().putLong(PREF_TRY_PRO_FOR_FREE_STARTED, value).apply();
        }

        public static boolean getTrialExpiredDialogShown(Context context) {
            // False until set.
            return prefs(context).getBoolean(PREF_TRIAL_EXPIRED_DIALOG_SHOWN, false);
        }

        public static void setTrialExpiredDialogShown(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_TRIAL_EXPIRED_DIALOG_SHOWN, value).apply();
        }

        public static long getTrialExpiredDialogShownTime(Context context) {
            // 0 while the dialog was never shown; kept apart from the boolean above, so both must
            // be written to keep them consistent.
            return prefs(context).getLong(PREF_TRIAL_EXPIRED_DIALOG_SHOWN_TIME, 0L);
        }

        public static void setTrialExpiredDialogShownTime(Context context, long value) {
            prefs(context).edit().putLong(PREF_TRIAL_EXPIRED_DIALOG_SHOWN_TIME, value).apply();
        }
    }

    /**
     * Notification bookkeeping. The signatures take the value before the context, as the callers
     * do.
     */
    public static class Reminder {
        public static final String PREF_LAST_ALERTS_HASH_CODE = "last_alerts_hash_code";
        public static final String PREF_LAST_NOTIFICATION_MODE = "last_notification_mode";
        public static final int DEF_LAST_NOTIFICATION_MODE = -1;
        public static final String PREF_LAST_OPENED_SNOOZE_TAB = "last_opened_snooze_tab";
        public static final String PREF_LAST_TIME_SNOOZED_ALERTS_CLEARED = "last_time_snoozed_alerts_cleared";
        public static final String PREF_ONGOING_NOTIFICATION_CHANNEL_ID = "ongoing_notification_channel_id";
        /** A digit run in the id lets NotificationChannelUtil count it up when it renews the channel. */
        public static final String DEF_ONGOING_NOTIFICATION_CHANNEL_ID = "channel_ongoing_1";

        public static int getLastAlertsHashCode(Context context) {
            // 0 while unset. A real hash code can also be 0, so an absent key and a stored zero
            // hash read alike.
            return prefs(context).getInt(PREF_LAST_ALERTS_HASH_CODE, 0);
        }

        public static void setLastAlertsHashCode(int hashCode, Context context) {
            prefs(context).edit().putInt(PREF_LAST_ALERTS_HASH_CODE, hashCode).apply();
        }

        /**
         * The notification mode kept while the system blocks notifications; -1 while none is kept.
         */
        public static int getLastNotificationMode(Context context) {
            return prefs(context).getInt(PREF_LAST_NOTIFICATION_MODE, DEF_LAST_NOTIFICATION_MODE);
        }

        public static void setLastNotificationMode(int mode, Context context) {
            prefs(context).edit().putInt(PREF_LAST_NOTIFICATION_MODE, mode).apply();
        }

        public static int getLastOpenedSnoozeTab(Context context) {
            // Tab index; 0, the first tab, while unset.
            return prefs(context).getInt(PREF_LAST_OPENED_SNOOZE_TAB, 0);
        }

        public static void setLastOpenedSnoozeTab(Context context, int tab) {
            prefs(context).edit().putInt(PREF_LAST_OPENED_SNOOZE_TAB, tab).apply();
        }

        public static long getLastTimeSnoozedAlertsCleared(Context context) {
            // 0 while never cleared.
            return prefs(context).getLong(PREF_LAST_TIME_SNOOZED_ALERTS_CLEARED, 0L);
        }

        public static void setLastTimeSnoozedAlertsCleared(Context context, long value) {
            prefs(context).edit().putLong(PREF_LAST_TIME_SNOOZED_ALERTS_CLEARED, value).apply();
        }

        public static String getOngoingNotificationChannelId(Context context) {
            // While unset, this returns DEF_ONGOING_NOTIFICATION_CHANNEL_ID without writing it
            // back, so the default stays in effect until a setter stores a different id.
            return prefs(context).getString(PREF_ONGOING_NOTIFICATION_CHANNEL_ID, DEF_ONGOING_NOTIFICATION_CHANNEL_ID);
        }

        public static void setOngoingNotificationChannelId(String id, Context context) {
            // Null removes the key, making the getter return the default id again.
            prefs(context).edit().putString(PREF_ONGOING_NOTIFICATION_CHANNEL_ID, id).apply();
        }
    }

    /**
     * Setup state of the app: onboarding, hints, remote config values, ads bookkeeping, holiday
     * and emoticon downloads.
     */
    public static class Setup {
        /**
         * Written through setVersion with the app's version code; see getVersion below.
         */
        public static final String PREF_VERSION = "version";
        public static final String PREF_CHANGELOG_SEEN_VERSION = "changelog_seen_version";
        public static final String PREF_ONBOARDING_POSITION = "onboarding_position";
        /** The position the onboarding stores once it is finished. */
        public static final int ONBOARDING_FINISHED = 1000;
        public static final String PREF_SETTINGS_IMPORTED = "settings_imported";
        public static final String PREF_EDIT_SCREEN_ANIMATE_DRAWER = "edit_screen_animate_drawer";
        public static final String PREF_EDIT_SCREEN_HINT_SHOWN = "edit_screen_hint_shown";
        public static final String PREF_FAVORITE_BAR_SETUP_STARTED = "favorite_bar_setup_started";
        public static final String PREF_PERMISSION_DIALOG_SHOWN = "permission_dialog_shown";
        public static final String PREF_CANCEL_EVENT_HINT_SHOWN = "cancel_event_hint_shown";
        public static final String PREF_SHOW_CANCELLED_EVENTS = "show_cancelled_events";
        public static final String PREF_SHOW_CUSTOM_COLOR_OVERRIDES_CATEGORY_COLOR_HINT = "show_custom_color_overrides_category_color_hint";
        public static final String PREF_MS_SYNC_AUTO_COLOR_HINT_SHOWN = "ms_sync_auto_color_hint_shown";
        public static final String PREF_MS_SYNC_EXCHANGE_ACCOUNTS = "ms_sync_exchange_accounts";
        public static final String PREF_WEEK_START_DAY_ACCORDING_TO_LOCAL_HABITS = "week_start_day_according_to_local_habits";
        public static final String PREF_DIALOG_GO_PRO_TYPE = "dialog_go_pro_type";
        public static final String PREF_DELETE_SERVICE_BLOCKED = "delete_service_blocked";
        public static final String PREF_DEVICE_LANDSCAPE_MODE_POSSIBLE = "device_landscape_mode_possible";
        public static final String PREF_INSTALLED_FROM_PLAY_STORE = "installed_from_play_store";
        public static final String PREF_BELGIUM_SCHOOL_HOLIDAYS_RE_ADD_HINT_STATE = "belgium_school_holidays_re_add_hint_state";
        public static final String PREF_LAST_UPDATE_PUBLIC_HOLIDAYS = "last_update_public_holidays";
        public static final String PREF_LAST_UPDATE_SCHOOL_HOLIDAYS = "last_update_school_holidays";
        public static final String PREF_SCHOOL_HOLIDAYS_FORCED_UPDATE_TIME = "school_holidays_forced_update_time";
        public static final String PREF_COUNTRIES_WITH_SCHOOL_HOLIDAYS = "countries_with_school_holidays";
        public static final String PREF_EMOTICONS_DOWNLOADED = "emoticons_downloaded";
        public static final String PREF_EMOTICONS_LOAD_FROM_STORAGE = "emoticons_load_from_storage";
        public static final String PREF_EMOTICONS_LAST_UPDATE = "emoticons_last_update";
        public static final String PREF_LAST_LOCATION_FROM_GPS_CLICK = "last_location_from_gps_click";
        public static final String PREF_LOCATION_FROM_EVENTS_LATLONG = "location_from_events_latlong";
        public static final String PREF_LAST_LOCATION_FROM_EVENTS_TIME = "last_location_from_events_time";
        public static final String PREF_REMOTE_CONFIG_DATA_LAST_TIME_DOWNLOADED = "remote_config_data_last_time_downloaded";
        public static final String PREF_REMOTE_TOOLS_ENABLE_FLURRY_ANALYTICS = "remote_tools_enable_flurry_analytics";
        public static final String PREF_SHOW_PRO_APP_BUTTON = "show_pro_app_button";
        public static final String PREF_SHOW_SMART_WATCH_ANNOUNCEMENT = "show_smart_watch_announcement";
        public static final String PREF_SHOW_SMART_WATCH_ANNOUNCEMENT_PERCENTAGE = "show_smart_watch_announcement_percentage";
        public static final String PREF_USE_GOOGLE_AUTOCOMPLETE = "use_google_autocomplete";
        public static final String PREF_LOCATION_AUTOCOMPLETE_API_PERCENTAGE = "location_autocomplete_api_percentage";
        public static final String PREF_LOCATION_AUTOCOMPLETE_CALLS_MODE = "location_autocomplete_calls_mode";
        public static final String PREF_MAX_INPUT_LENGTH_API_CALL = "max_input_length_api_call";
        public static final int DEF_MAX_INPUT_LENGTH_API_CALL = 50;
        public static final String PREF_SALE_DATA_JULIAN_DAY_START = "sale_data_julian_day_start";
        public static final String PREF_SALE_DATA_JULIAN_DAY_END = "sale_data_julian_day_end";
        public static final String PREF_SALE_DATA_PRICE_IN_PERCENT = "sale_data_price_in_percent";
        public static final String PREF_SALE_DATA_DAYS_SHOWN = "sale_data_days_shown";
        public static final String PREF_SALE_DIALOG_LAST_SHOWN_JULIAN_DAY = "sale_dialog_last_shown_julian_day";
        public static final String PREF_SHOW_ADS = "show_ads";
        public static final String PREF_USER_AGREED_TO_SEE_ADS = "user_agreed_to_see_ads";
        public static final String PREF_EXCLUDE_FACEBOOK_ADS_FROM_FYBER = "exclude_facebook_ads_from_fyber";
        public static final String PREF_EXCLUDE_USER_FROM_FACEBOOK_ADS_CLICK_RATE = "exclude_user_from_facebook_ads_click_rate";
        public static final String PREF_EXCLUDE_USER_FROM_FACEBOOK_ADS_MINIMUM_CLICKS = "exclude_user_from_facebook_ads_minimum_clicks";
        public static final String PREF_ADS_FACEBOOK_INTERSTITIALS_SHOWN_COUNT = "ads_facebook_interstitials_shown_count";
        public static final String PREF_ADS_FACEBOOK_INTERSTITIALS_CLICKED_COUNT = "ads_facebook_interstitials_clicked_count";
        public static final String PREF_FULLSCREEN_BANNER_ADS_HOURS = "fullscreen_banner_ads_hours";
        public static final String PREF_FULLSCREEN_BANNER_ADS_LAST_SHOWN = "fullscreen_banner_ads_last_shown";
        public static final String PREF_INTERSTITIAL_LAST_SHOWN = "interstitial_last_shown";
        public static final String PREF_LAST_TIME_INTERSTITIAL_AD_REQUESTED = "last_time_interstitial_ad_requested";
        public static final String PREF_LAST_JULIAN_DAY_INTERSTITIAL_REQUESTED = "last_julian_day_interstitial_requested";
        public static final String PREF_DAYS_WITHOUT_INTERSTITIAL_SHOWN = "days_without_interstitial_shown";

        /**
         * These private helpers take the key, and for int and boolean the default, at each call,
         * so each public accessor fits on one line. Long and String reads always fall back to 0
         * and null.
         */
        private static int getInt(Context context, String key, int def) {
            return prefs(context).getInt(key, def);
        }

        private static void putInt(Context context, String key, int value) {
            prefs(context).edit().putInt(key, value).apply();
        }

        /**
         * Every long in Setup reads through this, so each of its time stamps is 0 while it never
         * happened.
         */
        private static long getLong(Context context, String key) {
            return prefs(context).getLong(key, 0L);
        }

        private static void putLong(Context context, String key, long value) {
            prefs(context).edit().putLong(key, value).apply();
        }

        private static boolean getBoolean(Context context, String key, boolean def) {
            return prefs(context).getBoolean(key, def);
        }

        private static void putBoolean(Context context, String key, boolean value) {
            prefs(context).edit().putBoolean(key, value).apply();
        }

        /**
         * Null while unset.
         */
        private static String getString(Context context, String key) {
            return prefs(context).getString(key, null);
        }

        /**
         * Null removes the key, so the getter returns null again.
         */
        private static void putString(Context context, String key, String value) {
            prefs(context).edit().putString(key, value).apply();
        }

        // version, onboarding and hints

        /** The app version code the settings were last written with; 0 on a fresh install. */
        public static int getVersion(Context context) { return getInt(context, PREF_VERSION, 0); }
        public static void setVersion(Context context, int value) { putInt(context, PREF_VERSION, value); }

        /**
         * 0 while no changelog was ever marked seen.
         */
        public static int getChangelogSeenVersion(Context context) { return getInt(context, PREF_CHANGELOG_SEEN_VERSION, 0); }
        public static void setChangelogSeenVersion(Context context, int value) { putInt(context, PREF_CHANGELOG_SEEN_VERSION, value); }

        /** The onboarding page reached; ONBOARDING_FINISHED once done. */
        public static int getOnboardingPosition(Context context) { return getInt(context, PREF_ONBOARDING_POSITION, 0); }
        /**
         * Writing ONBOARDING_FINISHED marks the onboarding done; Onboarding writes the same key.
         */
        public static void setOnboardingPosition(Context context, int value) { putInt(context, PREF_ONBOARDING_POSITION, value); }

        /**
         * The same key Onboarding.getSettingsImported reads.
         */
        public static boolean getSettingsImported(Context context) { return getBoolean(context, PREF_SETTINGS_IMPORTED, false); }
        public static void setSettingsImported(Context context, boolean value) { putBoolean(context, PREF_SETTINGS_IMPORTED, value); }

        /**
         * True while unset.
         */
        public static boolean getEditScreenAnimateDrawer(Context context) { return getBoolean(context, PREF_EDIT_SCREEN_ANIMATE_DRAWER, true); }
        public static void setEditScreenAnimateDrawer(Context context, boolean value) { putBoolean(context, PREF_EDIT_SCREEN_ANIMATE_DRAWER, value); }

        /**
         * False until the hint is marked shown.
         */
        public static boolean getEditScreenHintShown(Context context) { return getBoolean(context, PREF_EDIT_SCREEN_HINT_SHOWN, false); }
        public static void setEditScreenHintShown(Context context, boolean value) { putBoolean(context, PREF_EDIT_SCREEN_HINT_SHOWN, value); }

        /**
         * False until set.
         */
        public static boolean getFavoriteBarSetupStarted(Context context) { return getBoolean(context, PREF_FAVORITE_BAR_SETUP_STARTED, false); }
        public static void setFavoriteBarSetupStarted(Context context, boolean value) { putBoolean(context, PREF_FAVORITE_BAR_SETUP_STARTED, value); }

        /**
         * False until set.
         */
        public static boolean getPermissionDialogShown(Context context) { return getBoolean(context, PREF_PERMISSION_DIALOG_SHOWN, false); }
        public static void setPermissionDialogShown(Context context, boolean value) { putBoolean(context, PREF_PERMISSION_DIALOG_SHOWN, value); }

        /**
         * False until set.
         */
        public static boolean getCancelEventHintShown(Context context) { return getBoolean(context, PREF_CANCEL_EVENT_HINT_SHOWN, false); }
        public static void setCancelEventHintShown(Context context, boolean value) { putBoolean(context, PREF_CANCEL_EVENT_HINT_SHOWN, value); }

        /** Cancelled events are shown until the user hides them from the menu. */
        public static boolean getShowCancelledEvents(Context context) { return getBoolean(context, PREF_SHOW_CANCELLED_EVENTS, true); }
        public static void setShowCancelledEvents(Context context, boolean value) { putBoolean(context, PREF_SHOW_CANCELLED_EVENTS, value); }

        /**
         * True while unset, so the hint is due until switched off.
         */
        public static boolean getShowCustomColorOverridesCategoryColorHint(Context context) { return getBoolean(context, PREF_SHOW_CUSTOM_COLOR_OVERRIDES_CATEGORY_COLOR_HINT, true); }
        public static void setShowCustomColorOverridesCategoryColorHint(Context context, boolean value) { putBoolean(context, PREF_SHOW_CUSTOM_COLOR_OVERRIDES_CATEGORY_COLOR_HINT, value); }

        /**
         * False until set.
         */
        public static boolean getMsSyncAutoColorHintShown(Context context) { return getBoolean(context, PREF_MS_SYNC_AUTO_COLOR_HINT_SHOWN, false); }
        public static void setMsSyncAutoColorHintShown(Context context, boolean value) { putBoolean(context, PREF_MS_SYNC_AUTO_COLOR_HINT_SHOWN, value); }

        /**
         * Names of the Exchange accounts Microsoft sync serves, whose system calendars are hidden
         * so they do not show twice. A modifiable copy; empty while none are known.
         */
        public static Set<String> getMsSyncExchangeAccounts(Context context) {
            Set<String> stored = prefs(context).getStringSet(PREF_MS_SYNC_EXCHANGE_ACCOUNTS, null);
            // Returns a fresh HashSet on every call, never the stored instance and never null.
            return stored == null ? new HashSet<>() : new HashSet<>(stored);
        }

        public static void setMsSyncExchangeAccounts(Context context, Set<String> accounts) {
            // Null removes the key, after which the getter returns an empty set.
            prefs(context).edit().putStringSet(PREF_MS_SYNC_EXCHANGE_ACCOUNTS, copyOf(accounts)).apply();
        }

        /**
         * False while unset.
         */
        public static boolean getWeekStartDayAccordingToLocalHabits(Context context) { return getBoolean(context, PREF_WEEK_START_DAY_ACCORDING_TO_LOCAL_HABITS, false); }
        public static void setWeekStartDayAccordingToLocalHabits(Context context, boolean value) { putBoolean(context, PREF_WEEK_START_DAY_ACCORDING_TO_LOCAL_HABITS, value); }

        /**
         * -1 while no type was stored.
         */
        public static int getDialogGoProType(Context context) { return getInt(context, PREF_DIALOG_GO_PRO_TYPE, -1); }
        public static void setDialogGoProType(Context context, int value) { putInt(context, PREF_DIALOG_GO_PRO_TYPE, value); }

        /**
         * False while unset.
         */
        public static boolean getDeleteServiceBlocked(Context context) { return getBoolean(context, PREF_DELETE_SERVICE_BLOCKED, false); }
        public static void setDeleteServiceBlocked(Context context, boolean value) { putBoolean(context, PREF_DELETE_SERVICE_BLOCKED, value); }

        public static void removeDeleteServiceBlockedPref(Context context) {
            // Removing differs from storing false only as seen by contains(); the getter returns
            // false either way.
            prefs(context).edit().remove(PREF_DELETE_SERVICE_BLOCKED).apply();
        }

        /** 0 not determined yet, 1 possible, -1 not possible. */
        public static int getDeviceLandscapeModePossible(Context context) { return getInt(context, PREF_DEVICE_LANDSCAPE_MODE_POSSIBLE, 0); }
        public static void setDeviceLandscapeModePossible(Context context, int value) { putInt(context, PREF_DEVICE_LANDSCAPE_MODE_POSSIBLE, value); }

        /**
         * False until set.
         */
        public static boolean getInstalledFromPlayStore(Context context) { return getBoolean(context, PREF_INSTALLED_FROM_PLAY_STORE, false); }
        public static void setInstalledFromPlayStore(Context context, boolean value) { putBoolean(context, PREF_INSTALLED_FROM_PLAY_STORE, value); }

        // holidays

        /** 0 nothing to show, 1 the re-add hint is due, 2 it was shown. */
        public static int getBelgiumSchoolHolidaysReAddHintState(Context context) { return getInt(context, PREF_BELGIUM_SCHOOL_HOLIDAYS_RE_ADD_HINT_STATE, 0); }
        public static void setBelgiumSchoolHolidaysReAddHintState(Context context, int value) { putInt(context, PREF_BELGIUM_SCHOOL_HOLIDAYS_RE_ADD_HINT_STATE, value); }

        /** 0 while the public holidays were never added. */
        public static long getLastUpdatePublicHolidays(Context context) { return getLong(context, PREF_LAST_UPDATE_PUBLIC_HOLIDAYS); }
        /**
         * Epoch time as given by the caller; 0 means the public holidays were never added.
         */
        public static void setLastUpdatePublicHolidays(Context context, long value) { putLong(context, PREF_LAST_UPDATE_PUBLIC_HOLIDAYS, value); }

        /**
         * 0 while the school holidays were never updated.
         */
        public static long getLastUpdateSchoolHolidays(Context context) { return getLong(context, PREF_LAST_UPDATE_SCHOOL_HOLIDAYS); }
        public static void setLastUpdateSchoolHolidays(Context context, long value) { putLong(context, PREF_LAST_UPDATE_SCHOOL_HOLIDAYS, value); }

        /**
         * 0 while no forced update time is stored.
         */
        public static long getSchoolHolidaysForcedUpdateTime(Context context) { return getLong(context, PREF_SCHOOL_HOLIDAYS_FORCED_UPDATE_TIME); }
        public static void setSchoolHolidaysForcedUpdateTime(Context context, long value) { putLong(context, PREF_SCHOOL_HOLIDAYS_FORCED_UPDATE_TIME, value); }

        /**
         * Lower-case country codes the remote config lists as having school holidays. Empty until
         * the remote config was downloaded.
         */
        public static Set<String> getCountriesWithSchoolHolidays(Context context) {
            Set<String> stored = prefs(context).getStringSet(PREF_COUNTRIES_WITH_SCHOOL_HOLIDAYS, null);
            // A fresh copy on each call. No case folding happens here, so the codes come back
            // exactly as stored.
            return stored == null ? new HashSet<>() : new HashSet<>(stored);
        }

        public static void setCountriesWithSchoolHolidays(Context context, Set<String> countries) {
            // Null removes the key, making the getter return an empty set.
            prefs(context).edit().putStringSet(PREF_COUNTRIES_WITH_SCHOOL_HOLIDAYS, copyOf(countries)).apply();
        }

        // emoticons

        public static boolean getEmoticonsDownloaded(Context context) { return getBoolean(context, PREF_EMOTICONS_DOWNLOADED, false); }
        /**
         * False until the download is marked done.
         */
        public static void setEmoticonsDownloaded(Context context, boolean value) { putBoolean(context, PREF_EMOTICONS_DOWNLOADED, value); }

        /**
         * False until set.
         */
        public static boolean getEmoticonsLoadFromStorage(Context context) { return getBoolean(context, PREF_EMOTICONS_LOAD_FROM_STORAGE, false); }
        public static void setEmoticonsLoadFromStorage(Context context, boolean value) { putBoolean(context, PREF_EMOTICONS_LOAD_FROM_STORAGE, value); }

        /**
         * 0 while never updated.
         */
        public static long getEmoticonsLastUpdate(Context context) { return getLong(context, PREF_EMOTICONS_LAST_UPDATE); }
        public static void setEmoticonsLastUpdate(Context context, long value) { putLong(context, PREF_EMOTICONS_LAST_UPDATE, value); }

        // location

        /** "lat,long" of the last GPS fix the user asked for, or null. */
        public static String getLastLocationFromGpsClick(Context context) { return getString(context, PREF_LAST_LOCATION_FROM_GPS_CLICK); }
        /**
         * Null removes the key.
         */
        public static void setLastLocationFromGpsClick(Context context, String latLong) { putString(context, PREF_LAST_LOCATION_FROM_GPS_CLICK, latLong); }

        /** "lat,long" guessed from the locations of the user's events, or null. */
        public static String getLocationFromEventsLatlong(Context context) { return getString(context, PREF_LOCATION_FROM_EVENTS_LATLONG); }
        /**
         * Null removes the key.
         */
        public static void setLocationFromEventsLatlong(Context context, String latLong) { putString(context, PREF_LOCATION_FROM_EVENTS_LATLONG, latLong); }

        /**
         * 0 while never computed.
         */
        public static long getLastLocationFromEventsTime(Context context) { return getLong(context, PREF_LAST_LOCATION_FROM_EVENTS_TIME); }
        public static void setLastLocationFromEventsTime(Context context, long value) { putLong(context, PREF_LAST_LOCATION_FROM_EVENTS_TIME, value); }

        // remote config

        public static long getRemoteConfigDataLastTimeDownloadedInMillis(Context context) { return getLong(context, PREF_REMOTE_CONFIG_DATA_LAST_TIME_DOWNLOADED); }
        /**
         * 0 while the remote config was never downloaded.
         */
        public static void setRemoteConfigDataLastTimeDownloadedInMillis(Context context, long value) { putLong(context, PREF_REMOTE_CONFIG_DATA_LAST_TIME_DOWNLOADED, value); }

        /**
         * False while unset, so this stays off until the remote config turns it on.
         */
        public static boolean getRemoteToolsEnableFlurryAnalytics(Context context) { return getBoolean(context, PREF_REMOTE_TOOLS_ENABLE_FLURRY_ANALYTICS, false); }
        public static void setRemoteToolsEnableFlurryAnalytics(Context context, boolean value) { putBoolean(context, PREF_REMOTE_TOOLS_ENABLE_FLURRY_ANALYTICS, value); }

        /**
         * False while unset.
         */
        public static boolean getShowProAppButton(Context context) { return getBoolean(context, PREF_SHOW_PRO_APP_BUTTON, false); }
        public static void setShowProAppButton(Context context, boolean value) { putBoolean(context, PREF_SHOW_PRO_APP_BUTTON, value); }

        /**
         * False while unset.
         */
        public static boolean getShowSmartWatchAnnouncement(Context context) { return getBoolean(context, PREF_SHOW_SMART_WATCH_ANNOUNCEMENT, false); }
        public static void setShowSmartWatchAnnouncement(Context context, boolean value) { putBoolean(context, PREF_SHOW_SMART_WATCH_ANNOUNCEMENT, value); }

        /** The user's bucket, 1 to 100, drawn once; 0 while not drawn. */
        public static int getShowSmartWatchAnnouncementPercentage(Context context) { return getInt(context, PREF_SHOW_SMART_WATCH_ANNOUNCEMENT_PERCENTAGE, 0); }
        /**
         * Stores whatever is given; keeping the value within 1 to 100 is up to the caller.
         */
        public static void setShowSmartWatchAnnouncementPercentage(Context context, int value) { putInt(context, PREF_SHOW_SMART_WATCH_ANNOUNCEMENT_PERCENTAGE, value); }

        /**
         * False while unset.
         */
        public static boolean getUseGoogleAutocomplete(Context context) { return getBoolean(context, PREF_USE_GOOGLE_AUTOCOMPLETE, false); }
        public static void setUseGoogleAutocomplete(Context context, boolean value) { putBoolean(context, PREF_USE_GOOGLE_AUTOCOMPLETE, value); }

        /** The user's bucket, 1 to 100, drawn once; 0 while not drawn. */
        public static int getLocationAutocompleteApiPercentage(Context context) { return getInt(context, PREF_LOCATION_AUTOCOMPLETE_API_PERCENTAGE, 0); }
        /**
         * Stored as given; the 1 to 100 range is up to the caller, as for the announcement bucket.
         */
        public static void setLocationAutocompleteApiPercentage(Context context, int value) { putInt(context, PREF_LOCATION_AUTOCOMPLETE_API_PERCENTAGE, value); }

        /**
         * 0 while unset.
         */
        public static int getLocationAutocompleteCallsMode(Context context) { return getInt(context, PREF_LOCATION_AUTOCOMPLETE_CALLS_MODE, 0); }
        public static void setLocationAutocompleteCallsMode(Context context, int value) { putInt(context, PREF_LOCATION_AUTOCOMPLETE_CALLS_MODE, value); }

        /** Longest input (characters) still sent to the places API. */
        public static int getMaxInputLengthApiCall(Context context) { return getInt(context, PREF_MAX_INPUT_LENGTH_API_CALL, DEF_MAX_INPUT_LENGTH_API_CALL); }
        /**
         * The setter may replace the default of DEF_MAX_INPUT_LENGTH_API_CALL characters with any
         * int.
         */
        public static void setMaxInputLengthApiCall(Context context, int value) { putInt(context, PREF_MAX_INPUT_LENGTH_API_CALL, value); }

        /** Julian day the remote sale starts; 0 while no sale is known. */
        public static int getSaleDataJulianDayStart(Context context) { return getInt(context, PREF_SALE_DATA_JULIAN_DAY_START, 0); }
        /**
         * Start and end day are separate keys, so a partial update can leave one day from an older
         * sale.
         */
        public static void setSaleDataJulianDayStart(Context context, int value) { putInt(context, PREF_SALE_DATA_JULIAN_DAY_START, value); }

        /**
         * 0 while no sale is known, as for the start day.
         */
        public static int getSaleDataJulianDayEnd(Context context) { return getInt(context, PREF_SALE_DATA_JULIAN_DAY_END, 0); }
        public static void setSaleDataJulianDayEnd(Context context, int value) { putInt(context, PREF_SALE_DATA_JULIAN_DAY_END, value); }

        /**
         * 0 while unset.
         */
        public static int getSaleDataPriceInPercent(Context context) { return getInt(context, PREF_SALE_DATA_PRICE_IN_PERCENT, 0); }
        public static void setSaleDataPriceInPercent(Context context, int value) { putInt(context, PREF_SALE_DATA_PRICE_IN_PERCENT, value); }

        /**
         * 0 while unset.
         */
        public static int getSaleDataDaysShown(Context context) { return getInt(context, PREF_SALE_DATA_DAYS_SHOWN, 0); }
        public static void setSaleDataDaysShown(Context context, int value) { putInt(context, PREF_SALE_DATA_DAYS_SHOWN, value); }

        /** Julian day the sale dialog was last shown; 0 while never. */
        public static int getSaleDialogLastShownJulianDay(Context context) { return getInt(context, PREF_SALE_DIALOG_LAST_SHOWN_JULIAN_DAY, 0); }
        /**
         * Stored as given.
         */
        public static void setSaleDialogLastShownJulianDay(Context context, int value) { putInt(context, PREF_SALE_DIALOG_LAST_SHOWN_JULIAN_DAY, value); }

        // ads

        public static boolean getShowAds(Context context) { return getBoolean(context, PREF_SHOW_ADS, false); }
        /**
         * False while unset.
         */
        public static void setShowAds(Context context, boolean value) { putBoolean(context, PREF_SHOW_ADS, value); }

        /** False until the user agreed; no interstitial is requested before. */
        public static boolean getUserAgreedToSeeAds(Context context) { return getBoolean(context, PREF_USER_AGREED_TO_SEE_ADS, false); }
        /**
         * Kept until changed; nothing here resets it.
         */
        public static void setUserAgreedToSeeAds(Context context, boolean value) { putBoolean(context, PREF_USER_AGREED_TO_SEE_ADS, value); }

        /**
         * False while unset.
         */
        public static boolean getExcludeFacebookAdsFromFyber(Context context) { return getBoolean(context, PREF_EXCLUDE_FACEBOOK_ADS_FROM_FYBER, false); }
        public static void setExcludeFacebookAdsFromFyber(Context context, boolean value) { putBoolean(context, PREF_EXCLUDE_FACEBOOK_ADS_FROM_FYBER, value); }

        /** Click rate in percent above which Facebook ads are left out; 100 never excludes. */
        public static int getExcludeUserFromFacebookAdsClickRate(Context context) { return getInt(context, PREF_EXCLUDE_USER_FROM_FACEBOOK_ADS_CLICK_RATE, 100); }
        /**
         * Stored as given; the getter's default of 100 applies only while the key is absent.
         */
        public static void setExcludeUserFromFacebookAdsClickRate(Context context, int value) { putInt(context, PREF_EXCLUDE_USER_FROM_FACEBOOK_ADS_CLICK_RATE, value); }

        /**
         * 0 while unset.
         */
        public static int getExcludeUserFromFacebookAdsMinimumClicks(Context context) { return getInt(context, PREF_EXCLUDE_USER_FROM_FACEBOOK_ADS_MINIMUM_CLICKS, 0); }
        public static void setExcludeUserFromFacebookAdsMinimumClicks(Context context, int value) { putInt(context, PREF_EXCLUDE_USER_FROM_FACEBOOK_ADS_MINIMUM_CLICKS, value); }

        /**
         * 0 while nothing was counted.
         */
        public static int getAdsFacebookInterstitialsShownCount(Context context) { return getInt(context, PREF_ADS_FACEBOOK_INTERSTITIALS_SHOWN_COUNT, 0); }

        public static void incFacebookInterstitialsShownCount(Context context) {
            // Reads the current count (0 while unset) and stores it plus one, so the first call
            // stores 1 and the fifth stores 5. At Integer.MAX_VALUE the int addition wraps to
            // Integer.MIN_VALUE.
            putInt(context, PREF_ADS_FACEBOOK_INTERSTITIALS_SHOWN_COUNT, getAdsFacebookInterstitialsShownCount(context) + 1);
        }

        public static int getAdsFacebookInterstitialsClickedCount(Context context) { return getInt(context, PREF_ADS_FACEBOOK_INTERSTITIALS_CLICKED_COUNT, 0); }

        public static void incFacebookInterstitialsClickedCount(Context context) {
            // Same read-plus-one pattern, applied to the click counter.
            putInt(context, PREF_ADS_FACEBOOK_INTERSTITIALS_CLICKED_COUNT, getAdsFacebookInterstitialsClickedCount(context) + 1);
        }

        /**
         * 0 while unset.
         */
        public static int getFullscreenBannerAdsHours(Context context) { return getInt(context, PREF_FULLSCREEN_BANNER_ADS_HOURS, 0); }
        public static void setFullscreenBannerAdsHours(Context context, int value) { putInt(context, PREF_FULLSCREEN_BANNER_ADS_HOURS, value); }

        /** The time of the last fullscreen banner of older versions; the upgrade moves it to the interstitial key. */
        public static long getFullscreenBannerAdsLastShown(Context context) { return getLong(context, PREF_FULLSCREEN_BANNER_ADS_LAST_SHOWN); }

        /**
         * 0 while never shown.
         */
        public static long getInterstitialLastShown(Context context) { return getLong(context, PREF_INTERSTITIAL_LAST_SHOWN); }
        public static void setInterstitialLastShown(Context context, long value) { putLong(context, PREF_INTERSTITIAL_LAST_SHOWN, value); }

        /**
         * 0 while never requested.
         */
        public static long getLastTimeInterstitialAdRequested(Context context) { return getLong(context, PREF_LAST_TIME_INTERSTITIAL_AD_REQUESTED); }
        public static void setLastTimeInterstitialAdRequested(Context context, long value) { putLong(context, PREF_LAST_TIME_INTERSTITIAL_AD_REQUESTED, value); }

        /**
         * 0 while never requested.
         */
        public static int getLastJulianDayInterstitialRequested(Context context) { return getInt(context, PREF_LAST_JULIAN_DAY_INTERSTITIAL_REQUESTED, 0); }
        public static void setLastJulianDayInterstitialRequested(Context context, int value) { putInt(context, PREF_LAST_JULIAN_DAY_INTERSTITIAL_REQUESTED, value); }

        /**
         * 0 while unset.
         */
        public static int getDaysWithoutInterstitialShown(Context context) { return getInt(context, PREF_DAYS_WITHOUT_INTERSTITIAL_SHOWN, 0); }
        public static void setDaysWithoutInterstitialShown(Context context, int value) { putInt(context, PREF_DAYS_WITHOUT_INTERSTITIAL_SHOWN, value); }
    }

    public static class Sync {
        /**
         * Null while unset.
         */
        public static final String PREF_GCM_ID = "gcm_id";
        public static final String PREF_MS_SYNC_FULL_SYNCED_ACCOUNTS_2026 = "ms_sync_full_synced_accounts_2026";
        public static final String PREF_PERIODIC_TASK_SYNC_TIMESTAMP = "periodic_task_sync_timestamp";
        public static final String PREF_UPDATED_MIN = "sync_updated_min";
        public static final String PREF_UPDATED_MIN_FOR_USER_PREFIX = "sync_updated_min_";
        public static final String PREF_SYNC_ACCOUNTS = "sync_accounts";

        public static String getGcmId(Context context) {
            // Null while no id was stored.
            return prefs(context).getString(PREF_GCM_ID, null);
        }

        /**
         * Null removes the id.
         */
        public static void setGcmId(Context context, String gcmId) {
            prefs(context).edit().putString(PREF_GCM_ID, gcmId).apply();
        }

        /**
         * Accounts that had their full Microsoft sync of the 2026 format; a modifiable copy, empty
         * while none did.
         */
        public static Set<String> getMsSyncFullSyncedAccounts2026(Context context) {
            Set<String> stored = prefs(context).getStringSet(PREF_MS_SYNC_FULL_SYNCED_ACCOUNTS_2026, null);
            // A fresh copy on every call, never null.
            return stored == null ? new HashSet<>() : new HashSet<>(stored);
        }

        public static void setMsSyncFullSyncedAccounts2026(Context context, Set<String> accounts) {
            // Null removes the key, after which the getter returns an empty set.
            prefs(context).edit().putStringSet(PREF_MS_SYNC_FULL_SYNCED_ACCOUNTS_2026, copyOf(accounts)).apply();
        }

        public static long getPeriodicTaskSyncTimestamp(Context context) {
            // 0 while never stored.
            return prefs(context).getLong(PREF_PERIODIC_TASK_SYNC_TIMESTAMP, 0L);
        }

        public static void setPeriodicTaskSyncTimestamp(Context context, long value) {
            prefs(context).edit().putLong(PREF_PERIODIC_TASK_SYNC_TIMESTAMP, value).apply();
        }

        /**
         * The server time of the last backend sync; 0 asks for everything.
         */
        public static long getUpdatedMin(Context context) {
            return prefs(context).getLong(PREF_UPDATED_MIN, 0L);
        }

        public static void setUpdatedMin(Context context, long value) {
            // Overwrites the stored time; writing 0 makes the next sync ask for everything again.
            prefs(context).edit().putLong(PREF_UPDATED_MIN, value).apply();
        }

        public static long getUpdatedMinForUser(Context context, String userId) {
            // The key is the prefix plus the user id, so "u1" gives "sync_updated_min_u1". The
            // trailing underscore keeps these keys apart from PREF_UPDATED_MIN, even for an empty
            // id ("sync_updated_min_"). Returns 0 while the user never synced.
            return prefs(context).getLong(PREF_UPDATED_MIN_FOR_USER_PREFIX + userId, 0L);
        }

        public static void setUpdatedMinForUser(Context context, String userId, long value) {
            // Each user's time is independent of the others and of PREF_UPDATED_MIN.
            prefs(context).edit().putLong(PREF_UPDATED_MIN_FOR_USER_PREFIX + userId, value).apply();
        }

        /**
         * Keeps the names of the accounts that sync ("name|type" each).
         */
        public static void setSyncAccounts(Context context, List<Account> accounts) {
            // A HashSet, so two accounts with the same name and type are stored once.
            HashSet<String> names = new HashSet<>();
            for (Account account : accounts) {
                // For example, name "work" and type "local" give "work|local".
                names.add(account.name + "|" + account.type);
            }
            // The whole set replaces what was stored. An empty list stores an empty set rather
            // than removing the key, and a null list throws NullPointerException in the loop
            // above.
            prefs(context).edit().putStringSet(PREF_SYNC_ACCOUNTS, names).apply();
        }

        public static Set<String> getSyncAccounts(Context context) {
            Set<String> stored = prefs(context).getStringSet(PREF_SYNC_ACCOUNTS, null);
            // A fresh copy on every call, empty while nothing was stored.
            return stored == null ? new HashSet<>() : new HashSet<>(stored);
        }
    }

    public static class Templates {
        public static final String PREF_DEFAULT_EVENT_TEMPLATE_ID = "default_event_template_id";
        /** No default template. */
        public static final String DEF_DEFAULT_EVENT_TEMPLATE_ID = null;
        public static final String PREF_DEFAULT_TASK_TEMPLATE_ID = "default_task_template_id";
        /**
         * Null, so the task template default, like the event one, reads as "no default".
         */
        public static final String DEF_DEFAULT_TASK_TEMPLATE_ID = null;
        public static final String PREF_SHOW_TEMPLATE_HINT = "show_template_hint";
        public static final String PREF_SHOW_TEMPLATE_ASSISTANT_HINT = "show_template_assistant_hint";

        public static String getDefaultEventTemplateID(Context context) {
            // Null while no default is set.
            return prefs(context).getString(PREF_DEFAULT_EVENT_TEMPLATE_ID, DEF_DEFAULT_EVENT_TEMPLATE_ID);
        }

        /**
         * Null removes the default.
         */
        public static void setDefaultEventTemplateID(Context context, String templateId) {
            prefs(context).edit().putString(PREF_DEFAULT_EVENT_TEMPLATE_ID, templateId).apply();
        }

        public static String getDefaultTaskTemplateID(Context context) {
            // Null while no default is set.
            return prefs(context).getString(PREF_DEFAULT_TASK_TEMPLATE_ID, DEF_DEFAULT_TASK_TEMPLATE_ID);
        }

        public static void setDefaultTaskTemplateID(Context context, String templateId) {
            // Null removes the key.
            prefs(context).edit().putString(PREF_DEFAULT_TASK_TEMPLATE_ID, templateId).apply();
        }

        public static boolean getShowTemplateHint(Context context) {
            // True until switched off.
            return prefs(context).getBoolean(PREF_SHOW_TEMPLATE_HINT, true);
        }

        public static void setShowTemplateHint(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_SHOW_TEMPLATE_HINT, value).apply();
        }

        public static boolean getShowTemplateAssistantHint(Context context) {
            // True until switched off, independently of the template hint.
            return prefs(context).getBoolean(PREF_SHOW_TEMPLATE_ASSISTANT_HINT, true);
        }

        public static void setShowTemplateAssistantHint(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_SHOW_TEMPLATE_ASSISTANT_HINT, value).apply();
        }
    }

    /**
     * Colours of the current theme and the follow-system-theme state. The today and weekday
     * colours are Settings.Themecolor's per-theme preferences; the getters here pick the one of
     * the theme in use through ThemeUtil's theme table.
     */
    public static class Themecolor {
        public static final String PREF_FOLLOW_SYSTEM_THEME = "follow_system_theme";
        public static final String PREF_FOLLOW_SYSTEM_THEME_NEXT_LIGHT_THEME = "follow_system_theme_next_light_theme";
        public static final String PREF_FOLLOW_SYSTEM_THEME_NEXT_DARK_THEME = "follow_system_theme_next_dark_theme";
        /** No partner theme known. */
        public static final int DEF_FOLLOW_SYSTEM_THEME_NEXT_THEME = -1;
        public static final String PREF_DARK_THEMES_WEEKDAY_COLORS_LAST_USED = "dark_themes_weekday_colors_last_used";
        public static final String PREF_LIGHT_THEMES_WEEKDAY_COLORS_LAST_USED = "light_themes_weekday_colors_last_used";
        public static final String PREF_DARK_THEMES_UI_ELEMENTS_COLOR_LAST_USED = "dark_themes_ui_elements_color_last_used";
        public static final String PREF_LIGHT_THEMES_UI_ELEMENTS_COLOR_LAST_USED = "light_themes_ui_elements_color_last_used";

        private static int theme(Context context) {
            // Read on every getter call, so a theme change takes effect at the next colour lookup
            // with no cache to clear.
            return Settings.Themecolor.getTheme(context);
        }

        public static int getTodayColor(Context context) {
            // The theme id goes straight to ThemeColors; the colour itself comes from the
            // per-theme preference that id maps to.
            return ThemeColors.today(context, theme(context));
        }

        /**
         * Each weekday getter follows the same path as getTodayColor, one for each day from Sunday
         * to Saturday.
         */
        public static int getSundayColor(Context context) {
            return ThemeColors.sunday(context, theme(context));
        }

        public static int getMondayColor(Context context) {
            return ThemeColors.monday(context, theme(context));
        }

        public static int getTuesdayColor(Context context) {
            return ThemeColors.tuesday(context, theme(context));
        }

        public static int getWednesdayColor(Context context) {
            return ThemeColors.wednesday(context, theme(context));
        }

        public static int getThursdayColor(Context context) {
            return ThemeColors.thursday(context, theme(context));
        }

        public static int getFridayColor(Context context) {
            return ThemeColors.friday(context, theme(context));
        }

        public static int getSaturdayColor(Context context) {
            return ThemeColors.saturday(context, theme(context));
        }

        public static boolean getFollowSystemTheme(Context context) {
            // False while unset.
            return prefs(context).getBoolean(PREF_FOLLOW_SYSTEM_THEME, false);
        }

        public static void setFollowSystemTheme(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_FOLLOW_SYSTEM_THEME, value).apply();
        }

        public static int getFollowSystemThemeNextLightTheme(Context context) {
            // Returns DEF_FOLLOW_SYSTEM_THEME_NEXT_THEME while no light partner is stored.
            return prefs(context).getInt(PREF_FOLLOW_SYSTEM_THEME_NEXT_LIGHT_THEME, DEF_FOLLOW_SYSTEM_THEME_NEXT_THEME);
        }

        public static void setFollowSystemThemeNextLightTheme(Context context, int theme) {
            prefs(context).edit().putInt(PREF_FOLLOW_SYSTEM_THEME_NEXT_LIGHT_THEME, theme).apply();
        }

        public static int getFollowSystemThemeNextDarkTheme(Context context) {
            // Same default as the light partner; the two partners use separate keys.
            return prefs(context).getInt(PREF_FOLLOW_SYSTEM_THEME_NEXT_DARK_THEME, DEF_FOLLOW_SYSTEM_THEME_NEXT_THEME);
        }

        public static void setFollowSystemThemeNextDarkTheme(Context context, int theme) {
            prefs(context).edit().putInt(PREF_FOLLOW_SYSTEM_THEME_NEXT_DARK_THEME, theme).apply();
        }

        public static String getDarkThemesWeekdayColorsLastUsed(Context context) {
            // Null while none was stored; each colour list has its own key for dark and light
            // themes.
            return prefs(context).getString(PREF_DARK_THEMES_WEEKDAY_COLORS_LAST_USED, null);
        }

        public static void setDarkThemesWeekdayColorsLastUsed(Context context, String json) {
            prefs(context).edit().putString(PREF_DARK_THEMES_WEEKDAY_COLORS_LAST_USED, json).apply();
        }

        public static String getLightThemesWeekdayColorsLastUsed(Context context) {
            return prefs(context).getString(PREF_LIGHT_THEMES_WEEKDAY_COLORS_LAST_USED, null);
        }

        public static void setLightThemesWeekdayColorsLastUsed(Context context, String json) {
            prefs(context).edit().putString(PREF_LIGHT_THEMES_WEEKDAY_COLORS_LAST_USED, json).apply();
        }

        public static String getDarkThemesUiElementsColorLastUsed(Context context) {
            return prefs(context).getString(PREF_DARK_THEMES_UI_ELEMENTS_COLOR_LAST_USED, null);
        }

        public static void setDarkThemesUiElementsColorLastUsed(Context context, String json) {
            prefs(context).edit().putString(PREF_DARK_THEMES_UI_ELEMENTS_COLOR_LAST_USED, json).apply();
        }

        public static String getLightThemesUiElementsColorLastUsed(Context context) {
            return prefs(context).getString(PREF_LIGHT_THEMES_UI_ELEMENTS_COLOR_LAST_USED, null);
        }

        public static void setLightThemesUiElementsColorLastUsed(Context context, String json) {
            prefs(context).edit().putString(PREF_LIGHT_THEMES_UI_ELEMENTS_COLOR_LAST_USED, json).apply();
        }
    }

    /**
     * Reaches ThemeUtil's protected theme-to-preference table (which maps a theme id to the
     * matching Settings.Themecolor getter), so that table exists once.
     */
    private abstract static class ThemeColors extends ThemeUtil {
        /**
         * Each forwarder passes context and theme through unchanged. The class is abstract and
         * only gives this file access to the inherited static methods.
         */
        static int today(Context c, int theme) { return ThemeUtil.getTodayColor(c, theme); }
        static int sunday(Context c, int theme) { return ThemeUtil.getSundayColor(c, theme); }
        static int monday(Context c, int theme) { return ThemeUtil.getMondayColor(c, theme); }
        static int tuesday(Context c, int theme) { return ThemeUtil.getTuesdayColor(c, theme); }
        static int wednesday(Context c, int theme) { return ThemeUtil.getWednesdayColor(c, theme); }
        static int thursday(Context c, int theme) { return ThemeUtil.getThursdayColor(c, theme); }
        static int friday(Context c, int theme) { return ThemeUtil.getFridayColor(c, theme); }
        static int saturday(Context c, int theme) { return ThemeUtil.getSaturdayColor(c, theme); }
    }

    public static class UiCalendarColors {
        public static final String PREF_CALENDAR_COLOR_THEME = "calendar_color_theme";
        public static final String PREF_COLLECTION_COLORS_LAST_USED = "collection_colors_last_used";

        /**
         * True shows calendar colours darkened.
         */
        public static boolean getCalendarColorTheme(Context context) {
            // False while unset.
            return prefs(context).getBoolean(PREF_CALENDAR_COLOR_THEME, false);
        }

        public static void setCalendarColorTheme(Context context, boolean darker) {
            prefs(context).edit().putBoolean(PREF_CALENDAR_COLOR_THEME, darker).apply();
        }

        public static String getCollectionColorsLastUsed(Context context) {
            // Null while unset.
            return prefs(context).getString(PREF_COLLECTION_COLORS_LAST_USED, null);
        }

        public static void setCollectionColorsLastUsed(Context context, String json) {
            prefs(context).edit().putString(PREF_COLLECTION_COLORS_LAST_USED, json).apply();
        }
    }

    public static class Watch {
        public static final String PREF_SYNC_SETTINGS_TO_WATCH = "sync_settings_to_watch";
        public static final String PREF_WATCH_APP_INSTALLED_TIME = "watch_app_installed_time";
        public static final String PREF_WATCH_APP_INSTALLATION_LOGGED = "watch_app_installation_logged";
        public static final String PREF_LAST_TIME_CHECKED_FOR_WATCH = "last_time_checked_for_watch";

        /**
         * True while changed settings still have to go to the watch.
         */
        public static boolean getSyncSettingsToWatch(Context context) {
            return prefs(context).getBoolean(PREF_SYNC_SETTINGS_TO_WATCH, false);
        }

        public static void setSyncSettingsToWatch(Context context, boolean value) {
            // Stays true until a caller clears it; nothing here resets it.
            prefs(context).edit().putBoolean(PREF_SYNC_SETTINGS_TO_WATCH, value).apply();
        }

        /**
         * When the watch app was first seen; 0 while never.
         */
        public static long getWatchAppInstalledTime(Context context) {
            return prefs(context).getLong(PREF_WATCH_APP_INSTALLED_TIME, 0L);
        }

        public static void setWatchAppInstalledTime(Context context, long value) {
            prefs(context).edit().putLong(PREF_WATCH_APP_INSTALLED_TIME, value).apply();
        }

        public static boolean getWatchAppInstallationLogged(Context context) {
            // False until set.
            return prefs(context).getBoolean(PREF_WATCH_APP_INSTALLATION_LOGGED, false);
        }

        public static void setWatchAppInstallationLogged(Context context, boolean value) {
            prefs(context).edit().putBoolean(PREF_WATCH_APP_INSTALLATION_LOGGED, value).apply();
        }

        public static long getLastTimeCheckedForWatch(Context context) {
            // 0 while never checked.
            return prefs(context).getLong(PREF_LAST_TIME_CHECKED_FOR_WATCH, 0L);
        }

        public static void setLastTimeCheckedForWatch(Context context, long value) {
            prefs(context).edit().putLong(PREF_LAST_TIME_CHECKED_FOR_WATCH, value).apply();
        }
    }

    /**
     * The location and the last weather report the weather views use.
     */
    public static class Weather {
        /**
         * Every key starts with "weather_", which keeps these apart from the map and setup
         * location keys.
         */
        public static final String PREF_LAST_LOCATION_LAT_LONG = "weather_last_location_lat_long";
        public static final String PREF_LAST_LOCATION_NAME = "weather_last_location_name";
        public static final String PREF_LAST_LOCATION_TIME = "weather_last_location_time";
        public static final String PREF_WEATHER_FAILED_LOCATION = "weather_failed_location";
        public static final String PREF_LAST_WEATHER_TIME = "weather_last_weather_time";
        public static final String PREF_LAST_CURRENT_WEATHER = "weather_last_current_weather";
        public static final String PREF_LAST_FORECAST_WEATHER = "weather_last_forecast_weather";

        /**
         * "lat,long" of the last location found, or null.
         */
        public static String getLastLocationLatLong(Context context) {
            return prefs(context).getString(PREF_LAST_LOCATION_LAT_LONG, null);
        }

        public static String getLastLocationName(Context context) {
            // Null while no location was stored.
            return prefs(context).getString(PREF_LAST_LOCATION_NAME, null);
        }

        public static long getLastLocationTime(Context context) {
            // 0 while no location was stored.
            return prefs(context).getLong(PREF_LAST_LOCATION_TIME, 0L);
        }

        /**
         * Stores a found location with its name and stamps the time; it also clears the failed
         * flag.
         */
        public static void setLastLocation(Context context, String latLong, String name, long time) {
            // All four writes share one editor and one apply(), so position, name, time and the
            // cleared failure flag change together; a reader never sees a new location with the
            // failure flag still set.
            prefs(context).edit()
                    .putString(PREF_LAST_LOCATION_LAT_LONG, latLong)
                    .putString(PREF_LAST_LOCATION_NAME, name)
                    .putLong(PREF_LAST_LOCATION_TIME, time)
                    .putBoolean(PREF_WEATHER_FAILED_LOCATION, false)
                    .apply();
        }

        /**
         * True when the last attempt to find a location failed.
         */
        public static boolean getWeatherFailedLocation(Context context) {
            return prefs(context).getBoolean(PREF_WEATHER_FAILED_LOCATION, false);
        }

        public static void setWeatherFailedLocation(Context context, boolean value) {
            // Writing true leaves the last location keys in place, so the previous location can
            // still be read after a failure.
            prefs(context).edit().putBoolean(PREF_WEATHER_FAILED_LOCATION, value).apply();
        }

        /**
         * Whether the user entered a weather location of their own (Settings.Day's weather
         * location), so no device location is needed.
         */
        public static boolean hasWeatherLocationSettingBeenUsed(Context context) {
            // TextUtils.isEmpty is true for both null and "", so an unset and an emptied
            // preference both count as not used.
            return !TextUtils.isEmpty(Settings.Day.getDayWeatherLocation(context));
        }

        public static long getLastWeatherTime(Context context) {
            // 0 while no weather was stored.
            return prefs(context).getLong(PREF_LAST_WEATHER_TIME, 0L);
        }

        public static void setLastWeatherTime(Context context, long value) {
            prefs(context).edit().putLong(PREF_LAST_WEATHER_TIME, value).apply();
        }

        public static String getLastCurrentWeather(Context context) {
            // The raw JSON as stored; null while none.
            return prefs(context).getString(PREF_LAST_CURRENT_WEATHER, null);
        }

        public static void setLastCurrentWeather(Context context, String json) {
            prefs(context).edit().putString(PREF_LAST_CURRENT_WEATHER, json).apply();
        }

        public static String getLastForecastWeather(Context context) {
            // The raw JSON as stored; null while none.
            return prefs(context).getString(PREF_LAST_FORECAST_WEATHER, null);
        }

        public static void setLastForecastWeather(Context context, String json) {
            prefs(context).edit().putString(PREF_LAST_FORECAST_WEATHER, json).apply();
        }
    }

    /**
     * Per-widget data. The properties of each widget are JSON in a SharedPreferences file of its
     * own ("widget_&lt;id&gt;"); older versions kept them in the default file (OldPrefs), from
     * which the database upgrade moves them.
     */
    public static class Widget {
        /**
         * Prefix of the per-widget file names: widget id 42 uses the file "widget_42".
         */
        public static final String WIDGET_PREFERENCES_FILE_PREFIX = "widget_";
        /**
         * The only key written inside each widget file.
         */
        public static final String PREF_WIDGET_PROPERTIES = "widget_properties";
        /**
         * Prefix plus widget id in the default file: id 42 gives "widget_calendar_time_42". Since
         * the id is an int, this prefix plus an id can never spell one of the "stored_" keys.
         */
        public static final String PREF_WIDGET_CALENDAR_TIME_PREFIX = "widget_calendar_time_";
        public static final String PREF_WIDGET_CALENDAR_TIME_STORED_PREFIX = "widget_calendar_time_stored_";
        /**
         * The two flag prefixes below are also completed with the widget id and live in the
         * default file.
         */
        public static final String PREF_WIDGET_FULL_LIST_REFRESH_PREFIX = "widget_full_list_refresh_";
        public static final String PREF_WIDGET_SHOW_LOADING_VERSION_PREFIX = "widget_show_loading_version_";
        /**
         * Shared by all widgets, not per id.
         */
        public static final String PREF_WIDGET_UI_ELEMENT_COLORS_LAST_USED = "widget_ui_element_colors_last_used";
        /** The "no calendar time" value the widget update code compares with. */
        public static final long WIDGET_CALENDAR_TIME_NONE = -666999666L;

        static SharedPreferences widgetFile(Context context, int appWidgetId) {
            // MODE_PRIVATE limits the file to this app. Each call asks the platform again, and it
            // returns the cached instance for that name.
            return context.getSharedPreferences(WIDGET_PREFERENCES_FILE_PREFIX + appWidgetId, Context.MODE_PRIVATE);
        }

        static WidgetProperties fromJson(String json) {
            // Absent JSON maps to null without calling Gson.
            if (json == null) {
                return null;
            }
            try {
                // Gson's fromJson of the text "null" also yields null.
                return Util.getGson().fromJson(json, WidgetProperties.class);
            } catch (JsonParseException e) {
                // Broken JSON is logged and read as "no properties", so callers treat a broken
                // value like a missing one.
                LogUtil.logException(e);
                return null;
            }
        }

        /**
         * The stored properties of the widget, or null when it has none (yet).
         */
        public static WidgetProperties getWidgetPreferences(Context context, int appWidgetId) {
            // Reads the widget's own file, not the default one; properties still held only under
            // OldPrefs read as null here.
            return fromJson(widgetFile(context, appWidgetId).getString(PREF_WIDGET_PROPERTIES, null));
        }

        /**
         * Written with commit(), so a widget update that follows at once reads the new values.
         */
        public static void setWidgetPreferences(Context context, int appWidgetId, WidgetProperties properties) {
            // Gson turns a null properties object into the text "null", which fromJson reads back
            // as null, so storing null behaves like having no properties. commit() blocks the
            // calling thread until the write reaches disk.
            widgetFile(context, appWidgetId).edit().putString(PREF_WIDGET_PROPERTIES, Util.getGson().toJson(properties)).commit();
        }

        /**
         * Deletes the widget's file (when the widget is removed).
         */
        public static void removeWidgetPreferencesFile(Context context, int appWidgetId) {
            // Clearing with commit() first empties the file on every platform level, so even where
            // the file cannot be deleted, the widget id has no properties left.
            widgetFile(context, appWidgetId).edit().clear().commit();
            // deleteSharedPreferences exists only from API 24 (Android N); below that, the emptied
            // file stays on disk.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                context.deleteSharedPreferences(WIDGET_PREFERENCES_FILE_PREFIX + appWidgetId);
            }
        }

        /**
         * {time the value was stored, the calendar time shown}; {0, WIDGET_CALENDAR_TIME_NONE}
         * while none is stored.
         */
        public static long[] getWidgetCalendarTime(Context context, int appWidgetId) {
            SharedPreferences p = prefs(context);
            // Both longs come from the default file, not the widget's file, so
            // removeWidgetPreferencesFile leaves them in place; removeWidgetCalendarTime deletes
            // them.
            return new long[]{
                    p.getLong(PREF_WIDGET_CALENDAR_TIME_STORED_PREFIX + appWidgetId, 0L),
                    p.getLong(PREF_WIDGET_CALENDAR_TIME_PREFIX + appWidgetId, WIDGET_CALENDAR_TIME_NONE)};
        }

        public static void setWidgetCalendarTime(Context context, int appWidgetId, long calendarTime) {
            // Both values go through one editor, so index 0 and index 1 of the getter's array
            // always come from the same call.
            prefs(context).edit()
                    .putLong(PREF_WIDGET_CALENDAR_TIME_STORED_PREFIX + appWidgetId, System.currentTimeMillis())
                    .putLong(PREF_WIDGET_CALENDAR_TIME_PREFIX + appWidgetId, calendarTime)
                    .apply();
        }

        public static void removeWidgetCalendarTime(Context context, int appWidgetId) {
            // Removes both keys in one apply(), after which the getter returns {0,
            // WIDGET_CALENDAR_TIME_NONE}.
            prefs(context).edit()
                    .remove(PREF_WIDGET_CALENDAR_TIME_STORED_PREFIX + appWidgetId)
                    .remove(PREF_WIDGET_CALENDAR_TIME_PREFIX + appWidgetId)
                    .apply();
        }

        public static void setWidgetFullListRefresh(Context context, int appWidgetId, boolean value) {
            // Writing false keeps a key that reads like an absent one; removeWidgetFullListRefresh
            // drops it instead.
            prefs(context).edit().putBoolean(PREF_WIDGET_FULL_LIST_REFRESH_PREFIX + appWidgetId, value).apply();
        }

        public static void removeWidgetFullListRefresh(Context context, int appWidgetId) {
            // Removing an absent key has no effect.
            prefs(context).edit().remove(PREF_WIDGET_FULL_LIST_REFRESH_PREFIX + appWidgetId).apply();
        }

        /**
         * Reads the flag (false while unset) and removes it, so it answers true once.
         */
        public static boolean getWidgetFullListRefreshAndSetBackToDefault(Context context, int appWidgetId) {
            String key = PREF_WIDGET_FULL_LIST_REFRESH_PREFIX + appWidgetId;
            boolean value = prefs(context).getBoolean(key, false);
            // Removing the key rather than writing false returns it to its unset state, which
            // reads as false. Since apply() updates memory at once, a second call in the same
            // process reads false right away.
            prefs(context).edit().remove(key).apply();
            return value;
        }

        public static void setWidgetShowLoadingVersion(Context context, int appWidgetId, boolean value) {
            // Same one-shot scheme as the full-list refresh flag, under its own prefix.
            prefs(context).edit().putBoolean(PREF_WIDGET_SHOW_LOADING_VERSION_PREFIX + appWidgetId, value).apply();
        }

        public static void removeWidgetShowLoadingVersion(Context context, int appWidgetId) {
            // Removing an absent key has no effect.
            prefs(context).edit().remove(PREF_WIDGET_SHOW_LOADING_VERSION_PREFIX + appWidgetId).apply();
        }

        /**
         * Reads the flag (false while unset) and removes it, so it answers true once.
         */
        public static boolean getWidgetShowLoadingVersionAndSetBackToDefault(Context context, int appWidgetId) {
            String key = PREF_WIDGET_SHOW_LOADING_VERSION_PREFIX + appWidgetId;
            boolean value = prefs(context).getBoolean(key, false);
            // Same read-then-remove step as the full-list refresh flag, so the second call reads
            // false.
            prefs(context).edit().remove(key).apply();
            return value;
        }

        public static String getWidgetUiElementColorsLastUsed(Context context) {
            // Null while unset.
            return prefs(context).getString(PREF_WIDGET_UI_ELEMENT_COLORS_LAST_USED, null);
        }

        public static void setWidgetUiElementColorsLastUsed(Context context, String json) {
            prefs(context).edit().putString(PREF_WIDGET_UI_ELEMENT_COLORS_LAST_USED, json).apply();
        }

        /**
         * The storage of versions before the per-widget files: JSON under one key per widget in
         * the default SharedPreferences.
         */
        public static class OldPrefs {
            /**
             * Old key: the prefix plus the widget id, for example "widget_preferences_42", in the
             * default file.
             */
            public static final String PREF_WIDGET_PREFERENCES_PREFIX = "widget_preferences_";

            public static WidgetProperties getWidgetPreferences(Context context, int appWidgetId) {
                // Uses the same fromJson as the new storage, so a missing or broken old value also
                // reads as null.
                return fromJson(prefs(context).getString(PREF_WIDGET_PREFERENCES_PREFIX + appWidgetId, null));
            }

            public static void removeWidgetPreferences(Context context, int appWidgetId) {
                // Removes only the old key; writing the properties to the widget file is a
                // separate call.
                prefs(context).edit().remove(PREF_WIDGET_PREFERENCES_PREFIX + appWidgetId).apply();
            }
        }
    }
}
