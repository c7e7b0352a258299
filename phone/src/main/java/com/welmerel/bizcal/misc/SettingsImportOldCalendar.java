/*
 * Restores a backup map of settings into shared preferences, the system calendar provider and the
 * history and template stores, either read from a fixed file on external storage or handed in by a
 * caller. Both public entry points set the static context and loadedEntries, then run
 * importSettings, which handles category numbers 0 to 3 in ascending order: 0 preferences, 1
 * calendar settings, 2 history, 3 templates. Calendars in the backup are matched to the device's
 * calendars by display name and, when the backup has one, account name and type, so each stored
 * setting is keyed by the local calendar _ID. The private import helpers read the static mContext
 * and loadedEntries, so an entry point has to set them before any of those helpers run.
 */
package com.welmerel.bizcal.misc;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.model.LinkedContact;
import com.welmerel.bizcal.data.model.Template;
import com.welmerel.bizcal.data.ops.HistoryManager;
import com.welmerel.bizcal.data.ops.TemplatesManager;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.ProUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingsImportOldCalendar {
    /**
     * Backup map that every import step reads; replaced on each entry call, and null when the
     * backup file could not be read.
     */
    private static Map<String, ?> loadedEntries = null;
    /**
     * Context passed to the most recent entry call; used for preferences, content resolver queries
     * and the managers.
     */
    private static Context mContext;
    /**
     * Converts the backup's raw maps and lists into ExportCalendar, history and template objects,
     * and builds calendar descriptors from provider rows.
     */
    private static SettingsExportData exportData = new SettingsExportData();

    /**
     * Imports every category whose keys appear in the backup file; nothing is imported when
     * getSettings returns null.
     */
    public static void importDefaultBackup(Context mContext) {
        SettingsImportOldCalendar.mContext = mContext;
        loadedEntries = getSettings(Environment.getExternalStorageDirectory() + "/BusinessCalendar/backup");

        if (loadedEntries != null) {
            // The onboarding position is read before the import and written back after it, so
            // whatever the import writes for it is replaced by the value held before.
            int mCurrentPage = SettingsHelper.Onboarding.getOnboardingPosition(mContext);
            importSettings(getCategories());
            SettingsHelper.Onboarding.setOnboardingPosition(mContext, mCurrentPage);
        }
    }

    /**
     * Imports only the given categories from a map the caller has already loaded, for example
     * through getSettings. importSettings sorts the array in place, so the caller's array ends up
     * reordered.
     */
    public static void importOldSettings(Context mContext, HashMap<String, ?> settings, int[] categories) {
        SettingsImportOldCalendar.mContext = mContext;
        loadedEntries = settings;

        if (loadedEntries != null) {
            int mCurrentPage = SettingsHelper.Onboarding.getOnboardingPosition(mContext);
            importSettings(categories);
            SettingsHelper.Onboarding.setOnboardingPosition(mContext, mCurrentPage);
        }
    }

    /**
     * Sorting lets one index i step through the categories in ascending order, with each block
     * checking only categories[i]. Example: {3, 0} becomes {0, 3}; block 0 runs and sets i to 1,
     * blocks 1 and 2 do not match 3, and block 3 runs. With a duplicate such as {0, 0, 2}, i stops
     * at the second 0, so history is not imported.
     */
    private static void importSettings(int[] categories) {
        Arrays.sort(categories);

        int i = 0;
        if (loadedEntries.containsKey("Preferences")) {
            // The map is changed in place, so the later savePreferences("Preferences") writes the
            // converted values: standard_event_time is narrowed from long to int so it is stored
            // with putInt. These conversions run even when category 0 is not selected.
            Map jsonMap = (Map) loadedEntries.get("Preferences");

            // Replace changed values
            if (jsonMap.containsKey("standard_event_time"))
                jsonMap.put("standard_event_time", (int) (long) jsonMap.get("standard_event_time"));
            // An integer theme becomes a boolean: 0 maps to true, any other number to false.
            if (jsonMap.containsKey("theme")) {
                if ((int) jsonMap.get("theme") == 0) jsonMap.put("theme", true);
                else jsonMap.put("theme", false);
            }
            // The boolean use_app_calendars becomes an integer: true maps to 0, false to 1.
            if (jsonMap.containsKey("use_app_calendars")) {
                if ((boolean) jsonMap.get("use_app_calendars")) jsonMap.put("use_app_calendars", 0);
                else jsonMap.put("use_app_calendars", 1);
            }
        }

        if (i < categories.length) {
            // Category 0 restores the default preferences, recent time zones, short answers and,
            // when the feature is enabled, ongoing calendars and per-calendar ringtones.
            if (categories[i] == 0) {
                i++;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                // Clearing first means keys that are missing from the backup do not survive. apply
                // updates the in-memory store at once, so the puts made below land after the
                // clear.
                prefs.edit().clear().apply(); // Overwrite old preferences

                // reset recent time zones
                SharedPreferences recentTimeZones = mContext.getSharedPreferences("recent_time_zones", Context.MODE_PRIVATE);
                // Cleared here and refilled from the backup's recent_time_zones map by the
                // savePreferences call below.
                recentTimeZones.edit().clear().apply();

                // Ongoing calendars and per-calendar ringtones are restored only when ProUtil
                // reports feature 7 enabled.
                if (ProUtil.isFeatureEnabled(mContext, 7)) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                    // importOngoingCals returns local calendar IDs, not the IDs stored in the
                    // backup.
                    editor.putStringSet("ongoing_calendars", importOngoingCals()).apply();
                    importIndRingtone();
                }

                // The backup's shortAnswers set is stored under the preference key short_answers.
                if (loadedEntries.containsKey("shortAnswers")) {
                    PreferenceManager.getDefaultSharedPreferences(mContext).edit().putStringSet("short_answers", (Set<String>) loadedEntries.get("shortAnswers")).apply();
                }

                // With null data, savePreferences reads loadedEntries by name. If that key is
                // missing, the NullPointerException is caught inside savePreferences and nothing
                // is written for that store.
                savePreferences("Preferences", null, false);
                savePreferences("recent_time_zones", null, false);
            }
        }

        if (i < categories.length) {
            // Category 1 restores calendar visibility, colors, names and favorites.
            if (categories[i] == 1) {
                i++;
                importCalendarSettings();
            }
        }

        if (i < categories.length) {
            // Category 2 replaces the stored history.
            if (categories[i] == 2) {
                i++;
                importHistory();
            }
        }

        if (i < categories.length) {
            // Category 3 replaces the stored templates. It is the last block, so i is not
            // advanced.
            if (categories[i] == 3) {
                importTemplates();
            }
        }
    }

    /**
     * Reads one serialized object and casts it to a HashMap. Any failure, such as a missing file,
     * a rejected class or an object of another type, prints the stack trace and returns null.
     */
    public static HashMap<String, ?> getSettings(String pathToFile) {
        ObjectInputStream input = null;
        FileInputStream fileInput = null;
        HashMap<String, ?> data = null;
        try {
            fileInput = new FileInputStream(new File(pathToFile));
            // resolveClass runs for every class descriptor in the stream before the class is
            // loaded. A name that isBackupClass rejects stops the read with InvalidClassException,
            // which the catch below turns into a null result.
            input = new ObjectInputStream(fileInput) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isBackupClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in backup");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    // Proxy class descriptors are rejected in every case.
                    throw new InvalidClassException("Unexpected proxy class in backup");
                }
            };
            data = (HashMap<String, ?>) input.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the ObjectInputStream also closes the FileInputStream under it. The
                // direct close covers the case where the ObjectInputStream constructor failed, for
                // example on a bad stream header.
                if (input != null) {
                    input.close();
                } else if (fileInput != null) {
                    fileInput.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Accepts only classes whose package is exactly java.lang or java.util. Leading "[" markers
     * are stripped: "[I" leaves a single letter, a primitive array, and is accepted, while
     * "[Ljava.lang.String;" is unwrapped to java.lang.String. Subpackages fail the exact match, so
     * java.util.concurrent.ConcurrentHashMap gives package "java.util.concurrent" and is rejected,
     * as is any name without a dot.
     */
    private static boolean isBackupClass(String name) {
        String className = name;
        boolean isArray = false;
        while (className.startsWith("[")) {
            className = className.substring(1);
            isArray = true;
        }
        if (isArray) {
            if (className.length() == 1) {
                return true;
            }
            if (!className.startsWith("L") || !className.endsWith(";")) {
                return false;
            }
            className = className.substring(1, className.length() - 1);
        }
        int dot = className.lastIndexOf('.');
        String pkg = dot < 0 ? "" : className.substring(0, dot);
        return pkg.equals("java.lang") || pkg.equals("java.util");
    }

    /**
     * Rebuilds the Ringtone store, keyed by local calendar ID. The clear is committed only when
     * the backup has a Ringtone entry, because apply is called inside that branch.
     */
    private static void importIndRingtone() {
        SharedPreferences ringtoneSettings = mContext.getSharedPreferences("Ringtone", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = ringtoneSettings.edit();
        editor.clear();

        if (loadedEntries.containsKey("Ringtone")) {
            List<Map> exportedCalList = (List<Map>) loadedEntries.get("Ringtone");
            List<SettingsExportData.ExportCalendar> currentCalendars = getExportCalData();
            List<SettingsExportData.ExportCalendar> exportCals = exportData.getExportCalendarItems(exportedCalList);

            for (SettingsExportData.ExportCalendar importCal : exportCals) {
                for (SettingsExportData.ExportCalendar currentCal : currentCalendars) {
                    // The inner loop has no break, so every current calendar that matches a
                    // backed-up one gets its ringtone.
                    if (importCal.sameCalendar(currentCal)) {
                        if (importCal.hasRingtone()) {
                            String uriStr = importCal.getRingtone();

                            // A leading "1" is removed before the URI is checked with
                            // ringtoneExists.
                            if (uriStr.startsWith("1")) {
                                uriStr = uriStr.substring(1);
                            }

                            if (ringtoneExists(uriStr)) {
                                if (uriStr.startsWith("1")) {
                                    uriStr = uriStr.substring(1);
                                }
                                // The key is the local calendar _ID taken from the provider row,
                                // not an ID from the backup.
                                editor.putString(currentCal.id, uriStr);
                            }
                        }
                    }
                }
            }

            editor.apply();
        }
    }

    /**
     * Gives one flag per category for the caller to offer: index 0 preferences, 1 calendar
     * settings, 2 history, 3 templates. Without isPro the array has length 2, so history and
     * templates are never flagged. The keys tested match the private getCategories.
     */
    public static boolean[] getCategories(Map settingsToImport, boolean isPro) {
        boolean[] included;
        if (isPro) {
            included = new boolean[4];
        } else {
            included = new boolean[2];
        }

        included[0] = settingsToImport.containsKey("Preferences") || settingsToImport.containsKey("recent_time_zones") || settingsToImport.containsKey("shortAnswers");
        included[1] = settingsToImport.containsKey("CalSettings") || settingsToImport.containsKey("calSelected") || settingsToImport.containsKey("Favorite") || settingsToImport.containsKey("Color") || settingsToImport.containsKey("Name");

        if (isPro) {
            included[2] = settingsToImport.containsKey("history");
            included[3] = settingsToImport.containsKey("templates");
        }

        return included;
    }

    /**
     * Builds category numbers from the keys present in loadedEntries. They are added in ascending
     * order, which matches the order importSettings walks them.
     */
    private static int[] getCategories() {
        List<Integer> result = new LinkedList<>();
        if ((loadedEntries.containsKey("Preferences") || loadedEntries.containsKey("recent_time_zones") || loadedEntries.containsKey("shortAnswers"))) {
            result.add(0);
        }

        if (loadedEntries.containsKey("CalSettings") || loadedEntries.containsKey("calSelected") || loadedEntries.containsKey("Favorite") || loadedEntries.containsKey("Color") || loadedEntries.containsKey("Name")) {
            result.add(1);
        }

        if (loadedEntries.containsKey("history")) {
            result.add(2);
        }

        if (loadedEntries.containsKey("templates")) {
            result.add(3);
        }

        int[] resultArray = new int[result.size()];
        int j = 0;
        for (int i : result) {
            resultArray[j++] = i;
        }

        return resultArray;
    }

    /**
     * Reads ongoing_cals, a map whose keys are calendar maps; only entries whose value equals
     * "cal" are used. All of them go into one OR query on the provider, and the matching _ID
     * values are returned. The set is empty when nothing matches or the query fails.
     */
    private static Set<String> importOngoingCals() {
        Set<String> ongoingCals = new HashSet<>();

        if (loadedEntries.containsKey("ongoing_cals") && loadedEntries.get("ongoing_cals") != null) {
            List<SettingsExportData.ExportCalendar> exportCals = new ArrayList<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) loadedEntries.get("ongoing_cals")).entrySet()) {
                SettingsExportData.ExportCalendar cal = exportData.getExportCalendar((Map) entry.getKey());

                if (entry.getValue().equals("cal")) {
                    exportCals.add(cal);
                }
            }

            if (exportCals.size() > 0) {
                String selection = "";
                List<String> selArgsList = new ArrayList<>();

                // Example: a first calendar with an account and a second without one give "(name=?
                // AND account=? AND type=?) OR (name=?)" with four arguments, in the same order as
                // the placeholders.
                for (int i = 0; i < exportCals.size(); i++) {
                    if (exportCals.get(i).hasAccount()) {
                        if (i == 0) {
                            selection += "(" + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?)";
                        } else {
                            selection += " OR (" + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?)";
                        }

                        selArgsList.add(exportCals.get(i).getName());
                        selArgsList.add(exportCals.get(i).getAccount());
                        selArgsList.add(exportCals.get(i).getAccountType());
                    } else {
                        if (i == 0) {
                            selection += "(" + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=?)";
                        } else {
                            selection += " OR (" + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=?)";
                        }

                        selArgsList.add(exportCals.get(i).getName());
                    }
                }
                String[] selArgs = new String[selArgsList.size()];
                int j = 0;
                for (String arg : selArgsList) selArgs[j++] = arg;

                Cursor cursor = null;
                try {
                    // A null cursor would throw a NullPointerException inside the try; it is
                    // caught, and the set stays empty.
                    cursor = mContext.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID}, selection, selArgs, null);
                    while (cursor.moveToNext()) {
                        ongoingCals.add(cursor.getString(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The cursor is closed after the catch, so it is also closed when reading the rows
                // fails.
                if (cursor != null) cursor.close();
            }
        }
        return ongoingCals;
    }

    /**
     * Deletes all existing history first, even when the backup has no history entry.
     * getHistoryItems yields an array of two lists: list 0 is stored with type 2 and list 1 with
     * type 3.
     */
    private static void importHistory() {
        HistoryManager hManager = new HistoryManager(mContext);
        for (HistoryItem item : (List<HistoryItem>) hManager.getItems()) {
            hManager.deleteItem(item);
        }

        if (loadedEntries.containsKey("history")) {
            List<List<Map>> exportedHistoryList = (List<List<Map>>) loadedEntries.get("history");
            List<SettingsExportData.ExportHistoryItem>[] historyBackup = exportData.getHistoryItems(exportedHistoryList);

            for (int i = 0; i < 2; i++) {
                if (historyBackup[i].size() > 0) {
                    int type;
                    if (i == 0) {
                        type = 2;
                    } else {
                        type = 3;
                    }

                    for (SettingsExportData.ExportHistoryItem data : historyBackup[i]) {
                        try {
                            HistoryItem item = new HistoryItem();
                            item.setType(type);
                            item.setContent(data.getContent());
                            // Count and timestamp are stored as strings. An item that does not
                            // parse is skipped, and the rest are still added.
                            item.setCount(Integer.parseInt(data.getCount()));
                            item.setTimestamp(Long.parseLong(data.getTimestamp()));
                            hManager.addOrEditItem(item);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes all existing templates first, then recreates each backed-up template with its
     * calendar resolved to a local ID. calId stays empty when the template has no calendar,
     * nothing matches, or the query throws.
     */
    private static void importTemplates() {
        TemplatesManager manager = new TemplatesManager(mContext);
        for (Template template : manager.getTemplates()) {
            manager.deleteTemplate(template);
        }

        if (loadedEntries.containsKey("templates")) {
            List<Map> exportedTemplates = (List<Map>) loadedEntries.get("templates");
            List<SettingsExportData.ExportTemplateItem> templateList = exportData.getTemplateItems(exportedTemplates);

            for (SettingsExportData.ExportTemplateItem item : templateList) {
                SettingsExportData.ExportCalendar calendar = item.getCalendar();

                String calId = "";
                if (calendar != null) {
                    Cursor cursor = null;
                    ContentResolver resolver = mContext.getContentResolver();
                    try {
                        String selection;
                        String[] selectionArgs;
                        if (calendar.hasAccount()) {
                            selectionArgs = new String[]{calendar.getName(), calendar.getAccount(), calendar.getAccountType()};
                            selection = CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?";
                        } else {
                            selectionArgs = new String[]{calendar.getName()};
                            selection = CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=?";
                        }

                        cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID}, selection, selectionArgs, null);
                        // Only the first matching calendar row is used, and a null _ID leaves
                        // calId empty.
                        if (cursor.moveToNext() && !cursor.isNull(0)) {
                            calId = cursor.getString(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (cursor != null) cursor.close();
                }

                Template template = new Template();
                template.setTemplateName(item.getName());
                template.setCalendar(calId);
                template.setEventTitle(item.getEventTitle());
                template.setTime(item.getTime());
                template.setDuration(item.getDurationDays());
                template.setLocation(item.getLocation());
                template.setDescription(item.getDescription());
                template.setReminder(item.getReminder());
                template.setGuests(item.getGuests());
                template.setShowMeAs(item.getShowMeAs());
                template.setPrivacy(item.getPrivacy());
                template.setRrule(item.getRrule());
                // Every restored template is marked as an event template.
                template.setEventTemplate(true);
                String[] linkedContact = item.getLinkedContact();
                // The linked contact array is read as four elements, in the order the
                // LinkedContact constructor takes them.
                if (linkedContact != null) {
                    template.setLinkedContact(new LinkedContact(linkedContact[0], linkedContact[1], linkedContact[2], linkedContact[3]));
                }

                manager.addOrEditTemplate(template);
            }
        }
    }

    /**
     * Runs only when the backup has CalSettings. Each current calendar is matched against the
     * backed-up ones, and visibility, color, custom name and favorite flag are collected under the
     * local calendar ID.
     */
    private static void importCalendarSettings() {
        if (loadedEntries.containsKey("CalSettings")) {
            Map<String, Boolean> calVisibilities = new HashMap<>();
            Map<String, String> calNames = new HashMap<>();
            Map<String, Integer> calColors = new HashMap<>();
            ArrayList<String> calFavourites = new ArrayList<>();

            List<SettingsExportData.ExportCalendar> currentCalendars = getExportCalData();
            List<Map> exportedCalList = (List<Map>) loadedEntries.get("CalSettings");
            List<SettingsExportData.ExportCalendar> exportCals = exportData.getExportCalendarItems(exportedCalList);

            for (SettingsExportData.ExportCalendar currentCalendar : currentCalendars) {
                for (SettingsExportData.ExportCalendar importCalendar : exportCals) {
                    if (currentCalendar.sameCalendar(importCalendar)) {
                        calVisibilities.put(currentCalendar.id, importCalendar.isSelected());

                        if (importCalendar.hasColor()) {
                            calColors.put(currentCalendar.id, importCalendar.getColor());
                        }

                        if (importCalendar.hasNewName()) {
                            calNames.put(currentCalendar.id, importCalendar.getNewName());
                        }

                        if (importCalendar.isFavourite()) {
                            calFavourites.add(currentCalendar.id);
                        }

                        // The first matching backed-up calendar wins, and later duplicates of it
                        // are ignored.
                        break;
                    }
                }
            }

            // With explicit data, savePreferences writes these maps into the Name and Color
            // stores. Those stores are not cleared first, so entries for calendars that have no
            // match in the backup remain.
            savePreferences("Name", calNames, false);
            savePreferences("Color", calColors, false);

            SharedPreferences favoritePreferences = mContext.getSharedPreferences("Favorite", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorFavorites = favoritePreferences.edit();
            editorFavorites.clear();
            // Favorites are ranked in descending order of appearance. With three favorites the
            // first gets 3, the next 2 and the last 1, in the order the provider returned the
            // current calendars.
            int j = calFavourites.size();
            for (String calId : calFavourites) {
                editorFavorites.putInt(calId, j--);
            }
            editorFavorites.apply();

            ContentValues values = new ContentValues();
            // Visibility is written to the calendar provider with one update per local calendar
            // ID. values is cleared after each update so it can be reused.
            for (Map.Entry<String, Boolean> calVisibility : calVisibilities.entrySet()) {
                values.put(CalendarContract.Calendars.VISIBLE, calVisibility.getValue() ? 1 : 0);
                mContext.getContentResolver().update(CalendarContract.Calendars.CONTENT_URI, values, CalendarContract.Calendars._ID + "=?", new String[]{calVisibility.getKey()});
                values.clear();
            }
        }
    }

    /**
     * Lists every calendar in the provider with display name, account name and account type, and
     * sets its _ID on each entry. A failure prints the stack trace and returns the rows read so
     * far, which may be none.
     */
    private static List<SettingsExportData.ExportCalendar> getExportCalData() {
        Cursor cursor = null;
        List<SettingsExportData.ExportCalendar> cals = new ArrayList<>();
        try {
            cursor = mContext.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.Calendars._ID}, null, null, null);
            while (cursor.moveToNext()) {
                SettingsExportData.ExportCalendar exportCal = exportData.newCalendar(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                exportCal.id = cursor.getString(3);
                cals.add(exportCal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) cursor.close();

        return cals;
    }

    /**
     * Writes a map into the named store, or into the default preferences for "Preferences",
     * choosing the put method from each value's type. With ignoreBol, false booleans are removed
     * instead of written; every call shown passes false. An exception outside the per-key cursor
     * block skips apply, so nothing from that call is written.
     */
    private static void savePreferences(String preferenceName, Map<String, ?> data, boolean ignoreBol) {
        try {
            Set<? extends Map.Entry<String, ?>> returnValSet;
            if (data != null) {
                returnValSet = data.entrySet();
            } else {
                returnValSet = ((Map<String, ?>) loadedEntries.get(preferenceName)).entrySet();
            }

            SharedPreferences.Editor commitPrefsEditor;
            if (preferenceName.equals("Preferences")) {
                commitPrefsEditor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
            } else {
                commitPrefsEditor = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit();
            }

            for (Map.Entry<String, ?> entry : returnValSet) {
                Object v = entry.getValue();
                String key = entry.getKey();
                if (v instanceof Boolean) {
                    // is_enabled booleans are never written. Integer standard_calendar and
                    // favorite_bar_height values are skipped below.
                    if (!key.equals("is_enabled")) {
                        if (ignoreBol && (String.valueOf(v).equals("false"))) {
                            commitPrefsEditor.remove(key);
                        } else {
                            commitPrefsEditor.putBoolean(key, ((Boolean) v));
                        }
                    }
                } else if (v instanceof Integer) {
                    if (!key.equals("standard_calendar") && !key.equals("favorite_bar_height")) {
                        commitPrefsEditor.putInt(key, ((Integer) v));
                    }
                } else if (v instanceof String) {
                    String value = (String) v;

                    // A ringtone string has a leading "1" removed, and it is dropped if
                    // ringtoneExists reports that it cannot be opened.
                    if (key.equals("ringtone")) {
                        if (value.startsWith("1")) {
                            value = value.substring(1);
                        }

                        if (!ringtoneExists(value)) {
                            continue;
                        }
                    }

                    commitPrefsEditor.putString(key, value);
                } else if (v instanceof Long) {
                    commitPrefsEditor.putLong(key, ((Long) v));
                } else if (v instanceof Float) {
                    commitPrefsEditor.putFloat(key, ((Float) v));
                } else if (v instanceof Set) {
                    commitPrefsEditor.putStringSet(key, ((Set<String>) v));
                } else if (key.equals("standard_calendar")) {
                    Cursor cursor = null;
                    try {
                        SettingsExportData.ExportCalendar exportCal = exportData.getExportCalendar((Map) v);
                        String selection;
                        String[] selectionArgs;
                        if (exportCal.hasAccount()) {
                            selection = CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?";
                            selectionArgs = new String[]{exportCal.getName(), exportCal.getAccount(), exportCal.getAccountType()};
                        } else {
                            selection = CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=?";
                            selectionArgs = new String[]{exportCal.getName()};
                        }

                        cursor = mContext.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars._ID}, selection, selectionArgs, null);

                        if (cursor.moveToNext()) {
                            // The _ID column is read as a string and stored as a long. A parse
                            // failure is caught, and the key is not written.
                            commitPrefsEditor.putLong(key, Long.parseLong(cursor.getString(0)));
                        } else {
                            // continue skips the key when no calendar matches; finally still
                            // closes the cursor.
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }

            commitPrefsEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports true unless opening the URI for reading throws SecurityException or IOException. A
     * null descriptor still counts as existing, and other exception types are not caught here.
     */
    private static boolean ringtoneExists(String uriStr) {
        boolean exists = true;
        AssetFileDescriptor fd = null;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            Uri uri = Uri.parse(uriStr);
            fd = resolver.openAssetFileDescriptor(uri, "r");

            if (fd == null) {
                return exists;
            }
        } catch (SecurityException | IOException ignored) {
            exists = false;
        } finally {
            try {
                if (fd != null) {
                    fd.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return exists;
    }
}
