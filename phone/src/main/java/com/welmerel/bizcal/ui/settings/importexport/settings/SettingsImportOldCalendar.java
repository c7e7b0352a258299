/*
 * Restores an older backup, a serialized map from category names to values, into this app's shared
 * preferences, the system calendar provider and the history, location and template stores.
 * getSettings reads the backup into the static mLoadedEntries. Either importDefaultBackup loads it
 * from a fixed path or importOldSettings receives it ready-made. importSettings then runs the
 * per-category importers in the order preferences, calendar settings, history, templates, and all
 * of them read that shared map. Backup calendars are identified by display name and, when present,
 * account name and type, and are matched against calendars on the device to find their current
 * ids. Failed file reads and calendar queries are caught and logged through LogUtil, so the
 * affected entry is skipped rather than ending the import.
 */
package com.welmerel.bizcal.ui.settings.importexport.settings;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import androidx.preference.PreferenceManager;

import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.appwidgets.provider.WidgetProvider;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.model.LinkedContact;
import com.welmerel.bizcal.data.model.LocationItem;
import com.welmerel.bizcal.data.model.Template;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.events.EventAttendee;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.ops.HistoryManager;
import com.welmerel.bizcal.data.ops.LocationManager;
import com.welmerel.bizcal.data.ops.TemplatesManager;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.settings.importexport.settings.export.ExportCalendar;
import com.welmerel.bizcal.ui.settings.importexport.settings.export.ExportHistoryItem;
import com.welmerel.bizcal.ui.settings.importexport.settings.export.ExportTemplateItem;
import com.welmerel.bizcal.util.LogUtil;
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

/**
 * All members are static and share mLoadedEntries, so a public entry point must set that field
 * before any helper runs; the private constructor keeps the class from being instantiated.
 */
public class SettingsImportOldCalendar {
    public static final String BACKUP_FILE_NAME = "backup";
    public static final String BIZCAL_FOLER_ON_SD_CARD = "BusinessCalendar";

    // general preferences
    private static final String PREFERENCE = "Preferences";
    /**
     * Top-level backup key for the recent time zones and also the name of the SharedPreferences
     * file they are written to; the preferences category clears that file before restoring it.
     */
    private static final String RECENT_TIME_ZONES = "recent_time_zones";
    /**
     * Backup key whose value is a string set, written as is to the "short_answers" default
     * preference.
     */
    private static final String SHORT_ANSWERS = "shortAnswers";
    /**
     * Backup key for a map from calendar descriptor maps to a marker string; only entries marked
     * "cal" are resolved to device calendar ids for the "ongoing_calendars" preference.
     */
    private static final String ONGOING_CALS = "ongoing_cals";
    /**
     * Used both as the backup key for per-calendar ringtone entries and as the name of the
     * preferences file those ringtones go into, keyed by device calendar id.
     */
    private static final String RINGTONE = "Ringtone";

    // calendar extra settings
    private static final String CAL_SETTINGS = "CalSettings";
    /**
     * Only consulted when deciding whether the calendar category is present; no importer reads its
     * value.
     */
    private static final String CAL_SELECTED = "calSelected";
    /**
     * Counts toward calendar category detection and is also the name of the preferences file that
     * receives per-calendar colors.
     */
    private static final String COLOR = "Color";
    /**
     * Counts toward calendar category detection and is also the name of the preferences file that
     * receives custom calendar names.
     */
    private static final String NAME = "Name";
    /**
     * Counts toward calendar category detection and is also the name of the preferences file that
     * receives favorite ranks.
     */
    private static final String FAVORITE = "Favorite";

    // history items
    private static final String HISTORY = "history";

    // templates
    private static final String TEMPLATES = "templates";

    /**
     * The backup being imported, keyed by category name. It is set by importDefaultBackup or
     * importOldSettings, read by every import helper and rewritten in place for PREFERENCE. It
     * keeps the last backup until the next import replaces it.
     */
    private static Map<String, Object> mLoadedEntries;

    /**
     * Shared parser that turns the backup's string maps into history, template and calendar items,
     * and builds ExportCalendar objects from device rows.
     */
    private static SettingsExportData mExportData = new SettingsExportData();

    private SettingsImportOldCalendar() {

    }

    /**
     * Imports every category of the first app's backup (BusinessCalendar/backup on the shared
     * storage), merged over the current preferences (they are not cleared first). Nothing happens
     * when there is no readable backup.
     */
    public static void importDefaultBackup(Context context) {
        // getSettings returns null for a missing, unreadable or rejected file, which ends the
        // import here.
        mLoadedEntries = getSettings(Environment.getExternalStorageDirectory() + "/" + BIZCAL_FOLER_ON_SD_CARD + "/" + BACKUP_FILE_NAME);
        if (mLoadedEntries == null)
            return;
        // Passes false, so the backup is merged over the default preferences rather than replacing
        // them; the category ids come from which keys the backup holds.
        importSettings(context, getCategories(), false);
    }

    /**
     * Imports the chosen categories as a first install, so the default preferences are wiped. Some
     * device-local values are read before the import and written back afterwards, so the backup
     * cannot overwrite them: onboarding and changelog state, edit screen hints, widget settings,
     * the forced pro flag and the birthday calendar flag.
     */
    static void importOldSettings(Context context, HashMap<String, Object> loadedEntries, int[] categories) {
        mLoadedEntries = loadedEntries;
        if (mLoadedEntries == null)
            return;

        int onboardingPos = SettingsHelper.Setup.getOnboardingPosition(context);
        int changelog = SettingsHelper.Setup.getChangelogSeenVersion(context);
        boolean editScreenAnimate = SettingsHelper.Setup.getEditScreenAnimateDrawer(context);
        boolean editScreenDotDevHint = SettingsHelper.Setup.getEditScreenHintShown(context);
        // Settings are kept for every widget currently placed for WidgetProvider; props[i] lines
        // up with widgetIds[i] for the restore loop further down.
        int[] widgetIds = AppWidgetManager.getInstance(context.getApplicationContext()).getAppWidgetIds(
                new ComponentName(context, WidgetProvider.class));
        WidgetProperties[] props = new WidgetProperties[widgetIds.length];
        for (int i = 0; i < widgetIds.length; i++) {
            props[i] = SettingsHelper.Widget.getWidgetPreferences(context, widgetIds[i]);
        }
        // Only a true value is written back after the import; when it is false, whatever the
        // backup set stays.
        boolean forceProVersion = SettingsHelper.ProStatus.getForceProStatus(context);
        boolean birthdayCalCreated = SettingsHelper.Birthday.isBirthdayCalendarCreated(context);

        // Has to sit between the capture and the restore, because firstInstall true clears the
        // default preferences that hold the captured values.
        importSettings(context, categories, true);

        SettingsHelper.Setup.setOnboardingPosition(context, onboardingPos);
        SettingsHelper.Setup.setChangelogSeenVersion(context, changelog);
        SettingsHelper.Setup.setEditScreenAnimateDrawer(context, editScreenAnimate);
        SettingsHelper.Setup.setEditScreenHintShown(context, editScreenDotDevHint);
        for (int i = 0; i < widgetIds.length; i++) {
            SettingsHelper.Widget.setWidgetPreferences(context, widgetIds[i], props[i]);
        }
        if (forceProVersion) {
            SettingsHelper.ProStatus.setForceProStatus(context, true);
        }
        SettingsHelper.Birthday.setBirthdayCalendarCreated(context, birthdayCalCreated);
    }

    /**
     * Import settings of categories. Settings will be replaced, no existing settings will be kept
     *
     * @param context      context
     * @param categories   0 = preferences, 1 = calendar settings, 2 = history, 3 = templates
     * @param firstInstall clears all default preferences before importing
     */
    private static void importSettings(Context context, int[] categories, boolean firstInstall) {
        // Sorting lets the steps below walk the ids with one cursor, pos, which expects ascending
        // ids. For example, [3, 0] becomes [0, 3]: prefs run, pos becomes 1, the cals and history
        // checks see 3 and skip, and templates run. A repeated id or one outside 0..3 blocks the
        // steps after it. The caller's array is sorted in place.
        Arrays.sort(categories);
        int pos = 0;

        // this transforms prefs from old format to new PREFS accepted format
        if (mLoadedEntries.containsKey(PREFERENCE)) {
            // The old format is converted in place before any category check, so it happens even
            // when preferences are not imported. standard_event_time goes from long to int, theme
            // 0 becomes 1 and any other theme becomes 0, and use_app_calendars goes from boolean
            // true to int 0 and false to 1. A value of another type makes these casts throw, which
            // is not caught in this method.
            Map<String, Object> loadedEntriesCat = (Map<String, Object>) mLoadedEntries.get(PREFERENCE);
            if (loadedEntriesCat.containsKey("standard_event_time"))
                loadedEntriesCat.put("standard_event_time", (int) ((long) loadedEntriesCat.get("standard_event_time")));
            if (loadedEntriesCat.containsKey("theme")) {
                if ((int) loadedEntriesCat.get("theme") == 0)
                    loadedEntriesCat.put("theme", 1);
                else
                    loadedEntriesCat.put("theme", 0);
            }
            if (loadedEntriesCat.containsKey("use_app_calendars")) {
                if ((boolean) loadedEntriesCat.get("use_app_calendars"))
                    loadedEntriesCat.put("use_app_calendars", 0);
                else
                    loadedEntriesCat.put("use_app_calendars", 1);
            }
        }

        // prefs
        if (categories.length > pos && categories[pos] == 0) {
            // Only a first install wipes the defaults; otherwise keys absent from the backup keep
            // their current values.
            if (firstInstall) // clear completely
                PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
            // clear time zones
            SharedPreferences sp = context.getSharedPreferences(RECENT_TIME_ZONES, Context.MODE_PRIVATE);
            // The time zones file is cleared even when the backup has no RECENT_TIME_ZONES entry,
            // in which case savePreferences below writes nothing into it.
            sp.edit().clear().apply();

            // Ongoing calendars and per-calendar ringtones are imported only when ProUtil reports
            // this feature enabled; otherwise neither is touched here.
            if (ProUtil.isFeatureEnabled(null, context, 7)) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("ongoing_calendars",
                        importOngoingCals(context)).apply();

                importIndRingtone(context); // per-calendar ringtones
            }

            if (mLoadedEntries.containsKey(SHORT_ANSWERS)) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("short_answers", (Set<String>) mLoadedEntries.get(SHORT_ANSWERS)).apply();
            }

            pos++;

            // Writes the converted PREFERENCE map into the default preferences and the time zones
            // into their own file; a category missing from the backup makes savePreferences log
            // and write nothing.
            savePreferences(context, PREFERENCE, null, false);
            savePreferences(context, RECENT_TIME_ZONES, null, false);
        }

        // cals
        if (categories.length > pos && categories[pos] == 1) {
            // Changes nothing when the backup lacks CAL_SETTINGS, even though other calendar keys
            // may have made this category look available.
            importCalendarSettings(context);
            pos++;
        }

        // history
        if (categories.length > pos && categories[pos] == 2) {
            // The history and location stores are emptied before the backup is checked, so
            // choosing this category wipes them even when the backup has no history.
            importHistory(context);
            pos++;
        }

        // templates
        if (categories.length > pos && categories[pos] == 3) {
            // pos is not advanced because templates are the last step.
            importTemplates(context);
        }
    }

    /**
     * Reads one serialized object from the file and returns it as a map. It returns null, after
     * logging, when the file cannot be opened, holds a class that openSettingsStream rejects, or
     * is not a HashMap. The cast checks only the outer HashMap type, so callers cast the values
     * themselves.
     */
    public static HashMap<String, Object> getSettings(String filePath) {
        HashMap<String, Object> loadedEntries = null;

        ObjectInputStream ois = null;
        try {
            File settingsExportFile = new File(filePath);
            ois = openSettingsStream(settingsExportFile);
            loadedEntries = (HashMap<String, Object>) ois.readObject();
        } catch (Exception e) {
            LogUtil.logException(e);
        } finally {
            try {
                // ois stays null when opening failed; openSettingsStream closes the file itself in
                // that case.
                if (ois != null)
                    ois.close();
            } catch (IOException e) {
                LogUtil.logException(e);
            }
        }

        return loadedEntries;
    }

    /**
     * Opens the file as an object stream whose resolveClass admits only class names under
     * java.lang. and java.util. and array descriptors starting with "["; any other class makes
     * readObject fail with InvalidClassException. The ObjectInputStream constructor reads the
     * stream header immediately.
     */
    private static ObjectInputStream openSettingsStream(File file) throws IOException {
        FileInputStream fileInput = new FileInputStream(file);
        try {
            return new ObjectInputStream(fileInput) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!name.startsWith("java.lang.") && !name.startsWith("java.util.") && !name.startsWith("["))
                        throw new InvalidClassException(name, "Unexpected class in settings file");
                    return super.resolveClass(desc);
                }
            };
        } catch (IOException e) {
            // An empty file or a corrupt stream header fails here, before the caller has a stream
            // to close.
            fileInput.close();
            // Rethrown so getSettings logs it and returns null.
            throw e;
        }
    }

    /**
     * Rebuilds the RINGTONE preferences. A backup calendar that matches a device calendar by
     * sameCalendar and carries a ringtone has that URI stored under the device calendar's id. A
     * leading "1" type marker is removed first, and the URI is stored only if it can be opened.
     * Edits are applied only at the end, so the early return when the backup has no ringtone
     * entries leaves the file as it was.
     */
    private static void importIndRingtone(final Context context) {
        SharedPreferences sp = context.getSharedPreferences(RINGTONE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();

        if (!mLoadedEntries.containsKey(RINGTONE))
            return;

        List<Map<String, String>> loadedEntriesCal = (List<Map<String, String>>) mLoadedEntries.get(RINGTONE);

        List<ExportCalendar> deviceCalendars = getExportCalData(context);
        // Backup entries form the outer loop, so a device calendar matched by several backup
        // calendars keeps the ringtone of the last one.
        List<ExportCalendar> loadedCalendars = SettingsExportData.getExportCalendarItems(loadedEntriesCal);

        for (ExportCalendar loadedCalendar : loadedCalendars) {
            for (ExportCalendar deviceCalendar : deviceCalendars) {
                if (loadedCalendar.sameCalendar(deviceCalendar)) {
                    if (loadedCalendar.hasRingtone()) {
                        String ringtonePath = loadedCalendar.getRingtone();
                        // For example, "1abc" is checked as "abc".
                        if (ringtonePath.startsWith("1"))
                            ringtonePath = ringtonePath.substring(1);
                        if (ringtoneExists(context, ringtonePath))
                            editor.putString(deviceCalendar.id, ringtonePath.startsWith("1") ? ringtonePath.substring(1) : ringtonePath);
                    }
                }
            }
        }

        editor.apply();
    }

    /**
     * Reports which categories a loaded map contains, as flags indexed by category id: 0
     * preferences and 1 calendar settings, plus 2 history and 3 templates when
     * addHistoryAndTemplates is set; without it the array has two slots. Detection is by key
     * presence alone, so a flagged category can still import nothing, for example calendars when
     * only FAVORITE is present.
     */
    static boolean[] getCategories(Map<String, Object> loadedEntries, boolean addHistoryAndTemplates) {
        boolean[] categoryAvailable;
        if (addHistoryAndTemplates)
            categoryAvailable = new boolean[4];
        else
            categoryAvailable = new boolean[2];

        // categoryAvailable[0] - prefs
        boolean prefsAvailable = loadedEntries.containsKey(PREFERENCE) || loadedEntries.containsKey(RECENT_TIME_ZONES) || loadedEntries.containsKey(SHORT_ANSWERS);
        categoryAvailable[0] = prefsAvailable;

        // categoryAvailable[1] - cals
        boolean calsAvailable = loadedEntries.containsKey(CAL_SETTINGS) || loadedEntries.containsKey(CAL_SELECTED) ||
                loadedEntries.containsKey(FAVORITE) || loadedEntries.containsKey(COLOR) || loadedEntries.containsKey(NAME);
        categoryAvailable[1] = calsAvailable;

        if (addHistoryAndTemplates) {
            // categoryAvailable[2] - history
            boolean historyAvailable = loadedEntries.containsKey(HISTORY);
            categoryAvailable[2] = historyAvailable;

            // categoryAvailable[3] - templates
            boolean templatesAvailable = loadedEntries.containsKey(TEMPLATES);
            categoryAvailable[3] = templatesAvailable;
        }

        return categoryAvailable;
    }

    /**
     * Same key-presence detection as the flag version but on mLoadedEntries, returning the ids of
     * the present categories in ascending order. For example, PREFERENCE and TEMPLATES present
     * give [0, 3], the order importSettings walks.
     */
    private static int[] getCategories() {
        List<Integer> categoryList = new LinkedList<>();

        // categoryAvailable[0] - prefs
        boolean prefsAvailable = mLoadedEntries.containsKey(PREFERENCE) || mLoadedEntries.containsKey(RECENT_TIME_ZONES) || mLoadedEntries.containsKey(SHORT_ANSWERS);
        if (prefsAvailable)
            categoryList.add(0);

        // categoryAvailable[1] - cals
        boolean calsAvailable = mLoadedEntries.containsKey(CAL_SETTINGS) || mLoadedEntries.containsKey(CAL_SELECTED) ||
                mLoadedEntries.containsKey(FAVORITE) || mLoadedEntries.containsKey(COLOR) || mLoadedEntries.containsKey(NAME);
        if (calsAvailable)
            categoryList.add(1);

        // categoryAvailable[2] - history
        boolean historyAvailable = mLoadedEntries.containsKey(HISTORY);
        if (historyAvailable)
            categoryList.add(2);

        // categoryAvailable[3] - templates
        boolean templatesAvailable = mLoadedEntries.containsKey(TEMPLATES);
        if (templatesAvailable)
            categoryList.add(3);

        int[] categoryArray = new int[categoryList.size()];
        int i = 0;
        for (Integer id : categoryList) {
            categoryArray[i] = id;
            i++;
        }
        return categoryArray;
    }

    /**
     * Returns, as strings, the ids of device calendars matching the backup's ongoing calendars
     * marked "cal". The set is empty when the key is missing or null, nothing is marked, nothing
     * matches or the query fails.
     */
    @SuppressLint("MissingPermission")
    private static Set<String> importOngoingCals(Context context) {
        Set<String> selectedCalendars = new HashSet<>();

        if (!mLoadedEntries.containsKey(ONGOING_CALS) || mLoadedEntries.get(ONGOING_CALS) == null)
            return selectedCalendars;

        List<ExportCalendar> importOngoingCals = new ArrayList<>();
        Map<Map<String, String>, String> importOngoingCalsSettingsMaps = (Map<Map<String, String>, String>) mLoadedEntries.get(ONGOING_CALS);

        // Keys are calendar descriptor maps; only entries whose value is exactly "cal" are kept.
        for (Map.Entry<Map<String, String>, String> item : importOngoingCalsSettingsMaps.entrySet()) {
            ExportCalendar calendar = SettingsExportData.getExportCalendar(item.getKey());
            if ("cal".equals(item.getValue()))
                importOngoingCals.add(calendar);
        }

        if (importOngoingCals.size() > 0) {
            StringBuilder selection = new StringBuilder();
            List<String> selectionArgsList = new ArrayList<>();

            // Builds one OR-joined selection with a parenthesised clause per calendar: three
            // placeholders when it has an account, only the display name otherwise. For example,
            // one calendar with an account followed by one without gives "(calendar_displayName=?
            // AND account_name=? AND account_type=?) OR (calendar_displayName=?)" with four
            // arguments in matching order.
            for (int i = 0; i < importOngoingCals.size(); i++) {
                if (importOngoingCals.get(i).hasAccount()) {
                    if (i == 0) selection.append("(calendar_displayName=? AND account_name=? AND account_type=?)");
                    else selection.append(" OR (calendar_displayName=? AND account_name=? AND account_type=?)");
                    selectionArgsList.add(importOngoingCals.get(i).getName());
                    selectionArgsList.add(importOngoingCals.get(i).getAccount());
                    selectionArgsList.add(importOngoingCals.get(i).getAccountType());
                } else {
                    if (i == 0) selection.append("(calendar_displayName=?)");
                    else selection.append(" OR (calendar_displayName=?)");
                    selectionArgsList.add(importOngoingCals.get(i).getName());
                }
            }

            String[] selectionArgs = new String[selectionArgsList.size()];
            int i = 0;
            for (String selectionArg : selectionArgsList) {
                selectionArgs[i] = selectionArg;
                i++;
            }

            Cursor cursor = null;
            try {
                // Every returned row is added, so a name-only clause can select several device
                // calendars that share that display name.
                cursor = CalendarLoaderHelper.getCalendarCursor(context, new String[]{BaseColumns._ID}, selection.toString(), selectionArgs, null, false);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        selectedCalendars.add(cursor.getString(0));
                    }
                }
            } catch (Exception e) {
                LogUtil.logException(e);
            }

            // The cursor is closed outside the try so it is also released after a query exception,
            // when one was obtained.
            if (cursor != null)
                cursor.close();
        }

        return selectedCalendars;
    }

    /**
     * Replaces the history and location stores with the backup's HISTORY entries. getHistoryItems
     * yields two lists read by index. History items are written as type 2 through addOrEditItem
     * and locations through bulkInsert, with count and timestamp parsed from strings.
     */
    private static void importHistory(Context context) {
        HistoryManager historyManager = new HistoryManager(context);
        LocationManager locationManager = new LocationManager(context);

        // delete existing history
        for (HistoryItem historyItem : (List<HistoryItem>) historyManager.getItems()) {
            historyManager.deleteItem(historyItem);
        }
        for (LocationItem locationItem : locationManager.getItems()) {
            locationManager.deleteItem(locationItem);
        }

        if (!mLoadedEntries.containsKey(HISTORY))
            return;

        List<Map<String, String>> loadedEntriesHistory = (List<Map<String, String>>) mLoadedEntries.get(HISTORY);

        ArrayList<ArrayList<ExportHistoryItem>> allHistoryList = mExportData.getHistoryItems(loadedEntriesHistory);
        // first list holds history entries (type 2), second one locations (type 3)
        for (int i = 0; i < 2; i++) {
            List<ExportHistoryItem> historyList = allHistoryList.get(i);
            if (historyList.size() > 0) {
                int type = i == 0 ? 2 : 3;
                for (ExportHistoryItem item : historyList) {
                    // Parse failures are caught per item, so an entry with a non-numeric count or
                    // timestamp is skipped and the rest still import.
                    try {
                        if (type == 3) {
                            // location entries
                            LocationItem locationItem = new LocationItem();
                            locationItem.setLocation(item.getContent());
                            locationItem.setCount(Integer.parseInt(item.getCount()));
                            locationItem.setTimestamp(Long.parseLong(item.getTimestamp()));
                            // bulkInsert keeps the count, which addOrEditItem would reset to 0
                            locationManager.bulkInsert(new LocationItem[]{locationItem});
                        } else {
                            HistoryItem historyItem = new HistoryItem();
                            historyItem.setType(type);
                            historyItem.setContent(item.getContent());
                            historyItem.setCount(Integer.parseInt(item.getCount()));
                            historyItem.setTimestamp(Long.parseLong(item.getTimestamp()));
                            historyManager.addOrEditItem(historyItem);
                        }
                    } catch (NumberFormatException e) {
                        LogUtil.logException(e);
                    }
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private static void importTemplates(Context context) {
        TemplatesManager templatesManager = new TemplatesManager(context);

        // import templates
        if (!mLoadedEntries.containsKey(TEMPLATES))
            return;

        List<Map<String, String>> loadedEntriesTemplates = (List<Map<String, String>>) mLoadedEntries.get(TEMPLATES);

        List<ExportTemplateItem> templateItems = mExportData.getTemplateItems(loadedEntriesTemplates);
        templateLoop:
        for (ExportTemplateItem templateItem : templateItems) {

            // Stays empty when the backup has no calendar for this template or no device calendar
            // matches.
            String tplCalId = "";

            ExportCalendar calendar = templateItem.getCalendar();
            if (calendar != null) {
                ContentResolver cr = context.getContentResolver();
                String where;
                String[] whereVals;
                if (calendar.hasAccount()) {
                    where = Calendars.CALENDAR_DISPLAY_NAME + "=? AND " + Calendars.ACCOUNT_NAME + "=? AND " +
                            Calendars.ACCOUNT_TYPE + "=?";
                    whereVals = new String[]{calendar.getName(), calendar.getAccount(), calendar.getAccountType()};
                } else {
                    where = Calendars.CALENDAR_DISPLAY_NAME + "=?";
                    whereVals = new String[]{calendar.getName()};
                }

                Cursor cursor = null;
                try {
                    // Only the first returned row is used, so without an account the first of
                    // several same-named calendars wins.
                    cursor = CalendarLoaderHelper.getCalendarCursor(context, new String[]{BaseColumns._ID}, where, whereVals, null, false);
                    if (cursor != null && cursor.moveToNext()) {
                        if (!cursor.isNull(0))
                            tplCalId = cursor.getString(0);
                    }
                } catch (Exception e) {
                    LogUtil.logException(e);
                }

                if (cursor != null)
                    cursor.close();
            }

            Template template = new Template();
            template.setTemplateName(templateItem.getName());
            // An empty id, from no backup calendar or no match, is stored as null, so the template
            // has no calendar.
            template.setCalendar(tplCalId != null && tplCalId.length() == 0 ? null : tplCalId);
            template.setCustomColorKey(null);
            template.setCustomColor(null);
            template.setEventTitle(templateItem.getEventTitle());

            // A null time or "-1" means the template has no start time, and its duration is
            // dropped as well.
            if (templateItem.getTime() == null ||
                    "-1".equals(templateItem.getTime())) {
                template.setTime(null);
                template.setDuration(null);
            } else {
                template.setTime(templateItem.getTime());
                template.setDuration(templateItem.getDuration());
            }

            template.setLocation(templateItem.getLocation());
            template.setDescription(templateItem.getDescription());
            template.setReminder(templateItem.getReminder());
            template.setGuests(repairGuestsString(templateItem.getGuests()));
            // -1 in the backup marks an unset show-me-as or privacy value, stored as null; other
            // privacy codes are mapped by getEventAccessLevel.
            template.setShowMeAs(templateItem.getShowMeAs() == -1 ? null : templateItem.getShowMeAs());
            template.setPrivacy(templateItem.getPrivacy() != -1 ? getEventAccessLevel(templateItem.getPrivacy()) : null);
            template.setRrule(templateItem.getRrule());
            template.setEventTemplate(true);
            // The linked contact array is read at four fixed indices, so it must hold at least
            // four elements.
            String[] linkedContactPref = templateItem.getLinkedContact();
            if (linkedContactPref != null)
                template.setLinkedContact(new LinkedContact(linkedContactPref[0], linkedContactPref[1], linkedContactPref[2], linkedContactPref[3]));

            // The stored templates are fetched again for every backup item; isDuplicate with true
            // against any of them skips to the next backup template through the labelled continue.
            List<Template> templates = templatesManager.getTemplates();

            // check for duplicates
            for (Template item : templates) {
                if (template.isDuplicate(item, true))
                    continue templateLoop;
            }

            templatesManager.addOrEditTemplate(template);
        }
    }

    @SuppressLint("MissingPermission")
    private static String repairGuestsString(String guestString) {
        if (guestString == null)
            return null;

        List<EventAttendee> guestSimplePersonArray = new ArrayList<>();

        String[] guestWholeArray = guestString.split(",");
        for (String singleGuestWhole : guestWholeArray) {
            EventAttendee guestEventAttendee = new EventAttendee();
            try {
                int iMail = singleGuestWhole.indexOf("<");
                if (iMail != -1) {
                    // A part with '<' but no '>' after it makes substring throw, and the catch
                    // drops only that part.
                    int iMailEnde = singleGuestWhole.indexOf(">");
                    // Example: in "N <M>" '<' sits at index 2, so the email is "M" and the name is
                    // the text before index 1, dropping the character just before '<'. "<M>" has
                    // '<' at 0 and uses "M" as the name too.
                    String mail = singleGuestWhole.substring(iMail + 1, iMailEnde);
                    if (iMail > 0) {
                        String name = singleGuestWhole.substring(0, iMail - 1);
                        guestEventAttendee.setName(name);
                    } else {
                        guestEventAttendee.setName(mail);
                    }
                    guestEventAttendee.setEmail(mail);
                } else {
                    // Without brackets the whole part is both name and email, including any space
                    // left after the comma by split.
                    guestEventAttendee.setName(singleGuestWhole);
                    guestEventAttendee.setEmail(singleGuestWhole);
                }
                guestSimplePersonArray.add(guestEventAttendee);
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }

        StringBuilder guestWholeString = new StringBuilder();
        for (EventAttendee guestSimplePerson : guestSimplePersonArray) {
            // Equal name and email collapse to just the email, so "<M>" and a bare "M" both come
            // back as "M".
            if (guestSimplePerson.getEmail().equals(guestSimplePerson.getName()) || guestSimplePerson.getName().length() == 0) {
                guestWholeString.append(guestSimplePerson.getEmail());
            } else {
                guestWholeString.append(guestSimplePerson.getName());
                guestWholeString.append(" <");
                guestWholeString.append(guestSimplePerson.getEmail());
                guestWholeString.append(">");
            }
            guestWholeString.append(",");
        }
        // Drops the comma appended after the last guest.
        if (guestWholeString.length() > 0)
            return guestWholeString.substring(0, guestWholeString.length() - 1);
        else
            return null;
    }

    @SuppressLint("MissingPermission")
    private static void importCalendarSettings(Context context) {
        // import calendar settings
        if (!mLoadedEntries.containsKey(CAL_SETTINGS))
            return;

        List<ExportCalendar> deviceCalendars = getExportCalData(context);
        Map<String, Boolean> selectedCalendars = new HashMap<>();
        Map<String, String> customNames = new HashMap<>();
        Map<String, String> colors = new HashMap<>();
        List<String> favorites = new ArrayList<>();

        List<Map<String, String>> calSettings = (List<Map<String, String>>) mLoadedEntries.get(CAL_SETTINGS);
        List<ExportCalendar> loadedCalendars = SettingsExportData.getExportCalendarItems(calSettings);
        // Each device calendar takes the settings of the first backup calendar that sameCalendar
        // accepts; the break stops further matches for it.
        for (ExportCalendar deviceCalendar : deviceCalendars) {
            for (ExportCalendar loadedCalendar : loadedCalendars) {
                if (deviceCalendar.sameCalendar(loadedCalendar)) {
                    selectedCalendars.put(deviceCalendar.id, loadedCalendar.isSelected());
                    if (loadedCalendar.hasColor()) {
                        colors.put(deviceCalendar.id, loadedCalendar.getColor());
                    }
                    if (loadedCalendar.hasNewName()) {
                        customNames.put(deviceCalendar.id, loadedCalendar.getNewName());
                    }
                    if (loadedCalendar.isFavourite()) {
                        favorites.add(deviceCalendar.id);
                    }
                    break;
                }
            }
        }

        // save names
        savePreferences(context, NAME, customNames, false);

        // save colors
        savePreferences(context, COLOR, colors, false);

        // Unlike names and colors, the favorites file is cleared before writing.
        SharedPreferences favoritePrefs = context.getSharedPreferences(FAVORITE, Context.MODE_PRIVATE);
        SharedPreferences.Editor favoriteEditor = favoritePrefs.edit();
        favoriteEditor.clear();
        int countFavorites = favorites.size();

        // Favorites are ranked in the order this cursor returns them: with three favorites the
        // first gets 3, the next 2 and the last 1. Each rank is stored under the calendar id
        // followed by its account name.
        Cursor cursor = CalendarLoaderHelper.getCalendarCursor(context, false, SettingsHelper.Setup.getMsSyncExchangeAccounts(context));
        if (cursor != null) {
            while (cursor.moveToNext()) {
                BaseCollection realCalendars = new CalendarModel().fromCursor(context, cursor);
                if (favorites.contains(realCalendars.getId())) {
                    favoriteEditor.putInt(realCalendars.getId() + realCalendars.getAccountName(), countFavorites);
                    countFavorites--;
                }
            }
            cursor.close();
        }
        favoriteEditor.apply();

        ContentValues cv = new ContentValues();

        // Visibility is written one calendar at a time by _ID; the ContentValues object is reused
        // and cleared after each update.
        for (Map.Entry<String, Boolean> selectedCalendar : selectedCalendars.entrySet()) {
            cv.put(Calendars.VISIBLE, selectedCalendar.getValue() ? 1 : 0);
            context.getContentResolver().update(Calendars.CONTENT_URI, cv, Calendars._ID + "=?", new String[]{selectedCalendar.getKey()});
            cv.clear();
        }
    }

    @SuppressLint("MissingPermission")
    private static List<ExportCalendar> getExportCalData(Context context) {
        List<ExportCalendar> calendars = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = CalendarLoaderHelper.getCalendarCursor(context, new String[]{Calendars.CALENDAR_DISPLAY_NAME, Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE, BaseColumns._ID}, null, null, null, false);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ExportCalendar calendar = mExportData.newCalendar(cursor.getString(0),
                            cursor.getString(1), cursor.getString(2));
                    calendar.id = cursor.getString(3);
                    calendars.add(calendar);
                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (cursor != null)
            cursor.close();

        return calendars;
    }

    @SuppressLint("MissingPermission")
    private static void savePreferences(Context context, String category, Map<String, ?> customCategoryValues, boolean removeOnFalse) {
        Set<? extends Map.Entry<String, ?>> entrySet = null;
        try {
            entrySet = customCategoryValues != null ? customCategoryValues.entrySet() : ((Map<String, Object>) mLoadedEntries.get(category)).entrySet();
            SharedPreferences.Editor editor;
            if (category.equals(PREFERENCE)) {
                editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            } else {
                editor = context.getSharedPreferences(category, Context.MODE_PRIVATE).edit();
            }

            for (Map.Entry<String, ?> entry : entrySet) {
                String key = entry.getKey();
                Object val = entry.getValue();
                if (val instanceof Boolean) {
                    // is_enabled is never imported.
                    if (!"is_enabled".equals(key)) {
                        // Every call in this class passes removeOnFalse false, so false booleans
                        // are written as values rather than removed.
                        if (removeOnFalse && "false".equals(String.valueOf(val))) {
                            editor.remove(key);
                        } else {
                            editor.putBoolean(key, (Boolean) val);
                        }
                    }
                } else if (val instanceof Integer) {
                    // favorite_bar_height is skipped as well as standard_calendar.
                    if (!"standard_calendar".equals(key) &&
                            !"favorite_bar_height".equals(key))
                        // prevent import of standard calendar again
                        editor.putInt(key, (Integer) val);
                } else if (val instanceof String) {
                    String valString = (String) val;
                    // A leading "1" is removed as in importIndRingtone, so "1abc" is checked and
                    // stored as "abc". A URI that cannot be opened is not written, leaving any
                    // current value.
                    if ("ringtone".equals(key)) {
                        if (valString.startsWith("1")) // remove type prefix
                            valString = valString.substring(1);
                        if (ringtoneExists(context, valString))
                            editor.putString(key, valString);
                    } else {
                        editor.putString(key, valString);
                    }
                } else if (val instanceof Long) {
                    editor.putLong(key, (Long) val);
                } else if (val instanceof Float) {
                    editor.putFloat(key, (Float) val);
                } else if (val instanceof Set) {
                    editor.putStringSet(key, (Set) val);
                } else if ("standard_calendar".equals(key)) {
                    Cursor cursor = null;
                    try {
                        ExportCalendar exportCalendar = SettingsExportData.getExportCalendar((Map<String, String>) val);
                        String where;
                        String[] whereVals;

                        if (exportCalendar.hasAccount()) {
                            where = Calendars.CALENDAR_DISPLAY_NAME + "=? AND " + Calendars.ACCOUNT_NAME + "=? AND " + Calendars.ACCOUNT_TYPE + "=?";
                            whereVals = new String[]{exportCalendar.getName(), exportCalendar.getAccount(), exportCalendar.getAccountType()};
                        } else {
                            where = Calendars.CALENDAR_DISPLAY_NAME + "=?";
                            whereVals = new String[]{exportCalendar.getName()};
                        }

                        cursor = CalendarLoaderHelper.getCalendarCursor(context, new String[]{BaseColumns._ID}, where, whereVals, null, false);
                        if (cursor != null) {
                            if (cursor.moveToNext()) {
                                editor.putLong(key, Long.parseLong(cursor.getString(0)));
                            } else {
                                cursor.close();
                                // With no matching device calendar the key is skipped; the cursor
                                // is closed here because continue bypasses the close below.
                                continue;
                            }
                        }
                    } catch (Exception e) {
                        // A lookup failure, for example a value that is not a descriptor map, is
                        // logged and only this key is skipped.
                        LogUtil.logException(e);
                    }

                    if (cursor != null)
                        cursor.close();
                }
            }

            editor.apply();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Tests a ringtone URI by opening it for reading through the content resolver. It returns true
     * on success and false on SecurityException or IOException, which includes a missing file. Any
     * opened descriptor is closed in finally.
     */
    private static boolean ringtoneExists(Context context, String ringtoneUri) {
        AssetFileDescriptor afd = null;
        try {
            afd = context.getContentResolver().openAssetFileDescriptor(Uri.parse(ringtoneUri), "r");
            return true;
        } catch (SecurityException | IOException e) {
            return false;
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (Exception e) {
                    LogUtil.logException(e);
                }
            }
        }
    }

    /**
     * Maps the backup's privacy codes to provider access levels: 1 is private, 2 public and
     * anything else default; the caller filters out -1 first.
     */
    private static int getEventAccessLevel(int value) {
        switch (value) {
            case 1:
                return Events.ACCESS_PRIVATE;
            case 2:
                return Events.ACCESS_PUBLIC;
            default:
                return Events.ACCESS_DEFAULT;
        }
    }
}
