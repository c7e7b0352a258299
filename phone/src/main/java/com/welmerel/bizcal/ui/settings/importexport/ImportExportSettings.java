/*
 * Saves chosen app settings to a Base64-encoded JSON file on external storage and applies such a
 * file back, in four numbered categories: general preferences (with the standard and ongoing
 * calendars and tasklists), calendar display settings, history and templates. exportSettings fills
 * one instance of this class and Gson writes all of it to the file. To import, getSettings decodes
 * the file back into an instance, and importSettings then applies only the categories the caller
 * asks for. Calendars and tasklists are carried as full models and turned back into local row IDs
 * by matching display name, account name and account type. Calendars changed by an import come
 * back unsaved and are written only by a later call to saveCalendars.
 */
package com.welmerel.bizcal.ui.settings.importexport;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.model.Template;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.data.ops.HistoryManager;
import com.welmerel.bizcal.data.ops.TemplatesManager;
import com.welmerel.bizcal.data.provider.TasksContract;
import com.welmerel.bizcal.data.settings.SettingsHelperModel;
import com.welmerel.bizcal.data.settings.SettingsModel;
import org.apache.commons.codec.binary.Base64;
import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Gson writes and reads every field below by name, so the field names are the keys of the file
 * format, and renaming one stops files with the old key from filling it.
 */
public class ImportExportSettings {

    /**
     * Loaded from preferences on export; on import its calendar and tasklist IDs are rewritten to
     * local ones before it is written back to preferences.
     */
    private SettingsModel mSettingsModel = null;
    private SettingsHelperModel mSettingsHelperModel = null;
    /**
     * Full models rather than IDs, so that the import can find the same calendar or tasklist by
     * name and account.
     */
    private CalendarModel mStandardCalendar = null;
    private Tasklist mStandardTasklist = null;
    /**
     * Filled on export from the ongoing ID sets in mSettingsModel, and read on import to rebuild
     * those sets.
     */
    private List<CalendarModel> mOngoingCals;
    private List<Tasklist> mOngoingTasklists;
    /**
     * Every calendar the provider returned at export, with its display properties.
     */
    private List<CalendarModel> mSelectedCals;
    /**
     * Stays null unless the history or templates category was exported.
     */
    private HistoryItem[] mHistory;
    private Template[] mTemplates;
    /**
     * Marks which categories the file holds, indexed in the same order as getCategories.
     */
    private boolean[] mSelectableCategories = new boolean[] { false, false, false, false };

    /**
     * Gson uses this no-argument constructor when reading a file, so both settings models exist
     * before the JSON values are filled in.
     */
    private ImportExportSettings() {
        mSettingsModel = new SettingsModel();
        mSettingsHelperModel = new SettingsHelperModel();
    }

    /**
     * Free users only see the first two categories, matching getCategoriesFree. For example, a
     * file with the flags {true, false, true, true} gives a free user {true, false}. An array of
     * two or fewer entries is returned as it is.
     */
    public boolean[] getSelectableCategories(boolean isProUser) {
        if (isProUser || mSelectableCategories.length <= 2 ) {
            return mSelectableCategories;
        }

        return new boolean[] { mSelectableCategories[0], mSelectableCategories[1] };
    }

    /**
     * The order of these labels sets the category indices 0 to 3 used by exportSettings,
     * importSettings and mSelectableCategories.
     */
    public static String[] getCategories(Context context)  {
        return new String[] { context.getString(R.string.settings_category_title_general), context.getString(R.string.settings_shown_calendars), context.getString(R.string.History), context.getString(R.string.database_templates) };
    }

    public static String[] getCategoriesFree(Context context) {
        return new String[] { context.getString(R.string.settings_category_title_general), context.getString(R.string.settings_shown_calendars) };
    }

    /**
     * The categories are sorted in place, which also changes the caller's array. Each block then
     * takes the next index only if it equals its own number. For example, {3, 0} becomes {0, 3}:
     * block 0 takes 0, blocks 1 and 2 see 3 and skip, and block 3 takes it. A duplicate or unknown
     * value stops every later block from matching. Returns the absolute path of the written file.
     */
    public static String exportSettings(Context context, int[] categories) throws IOException {

        Arrays.sort(categories);
        int i = 0;

        ImportExportSettings exportSettings = new ImportExportSettings();

        if (i < categories.length && categories[i] == 0) {
            i++;
            exportSettings.mSelectableCategories[0] = true;

            // Both models must be loaded before the helpers below run, because they read the
            // stored IDs from mSettingsModel.
            exportSettings.mSettingsModel.loadFromPreferences(context);
            exportSettings.mSettingsHelperModel.loadFromPreferences(context);

            exportStandardCalendarAndTasklist(context, exportSettings);
            exportOngoingCalsAndTasklists(context, exportSettings);
        }

        if (i < categories.length && categories[i] == 1) {
            i++;
            exportSettings.mSelectableCategories[1] = true;
            exportSelectedCalendars(context, exportSettings);
        }

        if (i < categories.length && categories[i] == 2) {
            i++;
            exportSettings.mSelectableCategories[2] = true;
            HistoryManager historyManager = new HistoryManager(context);
            List<HistoryItem> history = historyManager.getItems();
            // The IDs are cleared so that the bulk insert on import creates new rows. This changes
            // the items the manager returned.
            exportSettings.mHistory = new HistoryItem[history.size()];
            for (int j = 0; j < exportSettings.mHistory.length; j++) {
                exportSettings.mHistory[j] = history.get(j);
                exportSettings.mHistory[j].setId(null);
            }
        }

        // This is the last block, so i is not advanced.
        if (i < categories.length && categories[i] == 3) {

            exportSettings.mSelectableCategories[3] = true;
            TemplatesManager templatesManager = new TemplatesManager(context);
            List<Template> templates = templatesManager.getTemplates();
            exportSettings.mTemplates = new Template[templates.size()];
            for (int j = 0; j < exportSettings.mTemplates.length; j++) {
                exportSettings.mTemplates[j] = templates.get(j);
                exportSettings.mTemplates[j].setTemplateId(null);
            }
        }

        // The timestamp has second resolution, so two exports within the same second get the same
        // name, and the second export overwrites the first file.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HH-mm-ss", Locale.US);
        String exportFileName = "preferences_" + dateFormat.format(new Date()) + ".bc2";
        // FileOutputStream throws if the BusinessCalendar2 directory does not exist.
        String exportFilePath = Environment.getExternalStorageDirectory() + "/BusinessCalendar2/" + exportFileName;
        String toSend = new Gson().toJson(exportSettings);
        // Uses the platform default charset, the same one getSettings uses to decode.
        byte[] myData = Base64.encodeBase64(toSend.getBytes());

        FileOutputStream myOutput = new FileOutputStream(exportFilePath);
        try {
            myOutput.write(myData);
        } finally {
            myOutput.close();
        }

        return exportFilePath;
    }

    /**
     * Walks the sorted indices the same way exportSettings does. Returns the local calendars
     * changed under category 1. They are not saved here and must be passed to saveCalendars. A
     * null importSettings gives an empty list and changes nothing.
     */
    public static ArrayList<CalendarModel> importSettings(Context context, ImportExportSettings importSettings, int[] categories) {

        ArrayList<CalendarModel> importedCals = new ArrayList<>();

        Arrays.sort(categories);

        if (importSettings != null) {
            int i = 0;

            if (i < categories.length && categories[i] == 0) {
                i++;

                // The ongoing and standard IDs are mapped to local IDs first, so that the
                // preferences written next refer to this device's rows.
                importOngoingCalsAndTasklists(context, importSettings);
                importStandardCalendarAndTasklist(context, importSettings);
                importSettings.mSettingsModel.writeToPreferences(context);
                importSettings.mSettingsHelperModel.writeToPreferences(context);
            }

            if (i < categories.length && categories[i] == 1) {
                i++;
                importSelectedCalendars(context, importSettings, importedCals);
            }

            if (i < categories.length && categories[i] == 2) {
                i++;
                // Every existing history item is deleted, then the imported ones are inserted, so
                // the history ends up exactly the file's contents.
                HistoryManager historyManager = new HistoryManager(context);
                for (HistoryItem item : (List<HistoryItem>) historyManager.getItems()) {
                    historyManager.deleteItem(item);
                }
                historyManager.bulkInsert(importSettings.mHistory);
            }

            if (i < categories.length && categories[i] == 3) {

                // A local template that duplicates any imported one is deleted before the insert,
                // so the import does not leave two copies. Local templates with no duplicate are
                // kept.
                TemplatesManager templatesManager = new TemplatesManager(context);
                for (Template template : templatesManager.getTemplates()) {
                    for (Template importTemplate : importSettings.mTemplates) {
                        if (template.isDuplicate(importTemplate, false)) {
                            templatesManager.deleteTemplate(template);
                            break;
                        }
                    }
                }
                templatesManager.bulkInsert(importSettings.mTemplates);
            }
        }

        return importedCals;
    }

    /**
     * Persists each calendar that importSettings returned, one save call per calendar.
     */
    public static void saveCalendars(Context context, ArrayList<CalendarModel> importedCals) {
        for (CalendarModel cal : importedCals) {
            cal.save(context);
        }
    }

    /**
     * Reads the whole file into one array sized by its length, decodes the Base64 and parses the
     * JSON into a new instance.
     */
    public static ImportExportSettings getSettings(String importFilePath) throws IOException {
        File myFile = new File(importFilePath);
        byte[] myData = new byte[(int) myFile.length()];

        DataInputStream myInput = new DataInputStream(new FileInputStream(myFile));
        try {
            myInput.readFully(myData);
        } finally {
            myInput.close();
        }

        String myString = new String(Base64.decodeBase64(myData));

        // Maps a boolean "theme" value to 0 or 1 before parsing. Only one form is replaced: when
        // the text contains "theme":false, any "theme":true is left as it is.
        if (myString.contains("\"theme\":false")) {
            myString = myString.replace("\"theme\":false", "\"theme\":0");
        }
        else if (myString.contains("\"theme\":true")) {
            myString = myString.replace("\"theme\":true", "\"theme\":1");
        }

        return new Gson().fromJson(myString, ImportExportSettings.class);
    }

    /**
     * For calendars, then tasklists, this builds one OR selection with a placeholder per stored
     * ID. For example, the IDs {"3", "7"} give "_id=? OR _id=?" with the arguments ["3", "7"].
     * Each returned row becomes a model in the ongoing lists. A null or empty ID set skips that
     * pass, which leaves its list empty.
     */
    private static void exportOngoingCalsAndTasklists(Context context, ImportExportSettings importSettings) {

        importSettings.mOngoingCals = new ArrayList<>();
        importSettings.mOngoingTasklists = new ArrayList<>();

        for (int i = 0; i < 2; i++) {
            String selection = "";
            String selectionColumn = "";
            Uri uri = null;
            String[] selectionArguments = null;

            switch (i) {
                // Calendars
                case 0:

                    if (importSettings.mSettingsModel.ongoingCalendars == null || importSettings.mSettingsModel.ongoingCalendars.size() == 0) {
                        continue;
                    }

                    selectionColumn = CalendarContract.Calendars._ID;
                    uri = CalendarContract.Calendars.CONTENT_URI;
                    break;

                // Tasklists
                case 1:

                    if (importSettings.mSettingsModel.ongoingTasklists == null || importSettings.mSettingsModel.ongoingTasklists.size() == 0) {
                        continue;
                    }

                    selectionColumn = "tasklist_id";
                    uri = TasksContract.Tasklists.CONTENT_URI;
                    break;
            }

            // The set order decides the argument order. Every clause is the same, so the order
            // does not change which rows match.
            Set<String> ongoingList = i == 0 ? importSettings.mSettingsModel.ongoingCalendars : importSettings.mSettingsModel.ongoingTasklists;
            selectionArguments = new String[ongoingList.size()];
            boolean firstEntry = true;
            int j = 0;

            for (String ongoingId : ongoingList) {
                if (firstEntry) {
                    firstEntry = false;
                    selection = selectionColumn + "=?";
                } else {
                    selection += " OR " + selectionColumn + "=?";
                }

                selectionArguments[j++] = ongoingId;
            }

            Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArguments, null);
            // Placing the cursor before the first row lets the loop below visit every row,
            // starting with the first.
            cursor.moveToPosition(-1);

            // Read cursor contents and create CalendarModel or Tasklist items out of it
            while (cursor.moveToNext()) {

                switch (i) {
                    // Calendars
                    case 0:
                        importSettings.mOngoingCals.add(new CalendarModel().fromCursor(context, cursor));
                        break;

                    // Tasklists
                    case 1:
                        importSettings.mOngoingTasklists.add(new Tasklist().fromCursor(cursor, context));
                        break;
                }

            }

            cursor.close();
        }
    }

    /**
     * Reverses the export step. Each ongoing ID set is replaced by the local IDs of rows whose
     * display name, account name and account type match an exported model. Exported entries with
     * no local match are dropped.
     */
    private static void importOngoingCalsAndTasklists(Context context, ImportExportSettings importSettings) {
        for (int i = 0; i < 2; i++) {
            String selection = "";
            String returnColumn = "";
            Uri uri = null;
            String[] selectionArguments = null;
            List<String> selectionArgumentsList = new ArrayList<>();
            boolean firstEntry = true;
            Cursor cursor = null;

            switch (i) {
                // Calendars
                case 0:

                    if (importSettings.mSettingsModel.ongoingCalendars == null || importSettings.mSettingsModel.ongoingCalendars.size() == 0) {
                        continue;
                    }

                    // The set is emptied before the query, so it keeps only IDs found on this
                    // device, and it stays empty if the query fails.
                    importSettings.mSettingsModel.ongoingCalendars = new HashSet<>();
                    uri = CalendarContract.Calendars.CONTENT_URI;

                    for (CalendarModel cal : importSettings.mOngoingCals) {
                        if (firstEntry) {
                            firstEntry = false;
                            // Each model adds one bracketed clause and three arguments in the
                            // placeholder order, so two calendars give two clauses and six
                            // arguments.
                            selection = "(" + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?)";
                        } else {
                            selection += " OR (" + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?)";
                        }

                        selectionArgumentsList.add(cal.getDatabaseName());
                        selectionArgumentsList.add(cal.getAccountName());
                        selectionArgumentsList.add(cal.getAccountType());
                    }

                    returnColumn = CalendarContract.Calendars._ID;
                    break;

                // Tasklists
                case 1:

                    if (importSettings.mSettingsModel.ongoingTasklists == null || importSettings.mSettingsModel.ongoingTasklists.size() == 0) {
                        continue;
                    }

                    importSettings.mSettingsModel.ongoingTasklists = new HashSet<>();
                    uri = TasksContract.Tasklists.CONTENT_URI;

                    for (Tasklist tasklist : importSettings.mOngoingTasklists) {
                        if (firstEntry) {
                            firstEntry = false;
                            selection = "(tasklist_name=? AND account_name=? AND account_type=?)";
                        } else {
                            selection += " OR (tasklist_name=? AND account_name=? AND account_type=?)";
                        }

                        selectionArgumentsList.add(tasklist.getDatabaseName());
                        selectionArgumentsList.add(tasklist.getAccountName());
                        selectionArgumentsList.add(tasklist.getAccountType());
                    }

                    returnColumn = "tasklist_id";
                    break;
            }

            // An empty model list would give an empty selection, so the query is skipped and the
            // set is left empty.
            if (selectionArgumentsList.isEmpty()) {
                continue;
            }

            selectionArguments = new String[selectionArgumentsList.size()];

            int j = 0;
            for (String arg : selectionArgumentsList) {
                selectionArguments[j++] = arg;
            }

            try {
                cursor = context.getContentResolver().query(uri, null, selection, selectionArguments, null);
                cursor.moveToPosition(-1);

                while (cursor.moveToNext()) {
                    switch (i) {
                        // Calendars
                        case 0:
                            importSettings.mSettingsModel.ongoingCalendars.add(cursor.getString(cursor.getColumnIndex(returnColumn)));
                            break;

                        // Tasklists
                        case 1:
                            importSettings.mSettingsModel.ongoingTasklists.add(cursor.getString(cursor.getColumnIndex(returnColumn)));
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Captures the standard calendar and tasklist as full models by opening their rows directly.
     * The calendar's numeric ID is appended to the calendars URI, and the tasklist's string ID is
     * appended as a path segment. A calendar ID of -1 or an empty tasklist ID means none is set.
     * If no row is found or the query throws, the model stays null.
     */
    private static void exportStandardCalendarAndTasklist(Context context, ImportExportSettings importSettings) {

        Cursor cursor = null;
        Uri uri;

        for (int i = 0; i < 2; i++) {

            switch (i) {
                // Calendars
                case 0:
                    if (importSettings.mSettingsModel.standardCalendar == -1 ) {
                        continue;
                    }

                    uri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, importSettings.mSettingsModel.standardCalendar);
                    break;

                // Tasklists
                case 1:
                    if (TextUtils.isEmpty(importSettings.mSettingsModel.standardTaskList)) {
                        continue;
                    }
                    uri = Uri.withAppendedPath(TasksContract.Tasklists.CONTENT_URI, importSettings.mSettingsModel.standardTaskList);
                    break;

                default:
                    continue;
            }

            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);

                if (cursor.moveToFirst()) {
                    switch (i) {
                        // Calendars
                        case 0:
                            importSettings.mStandardCalendar = new CalendarModel().fromCursor(context, cursor);
                            break;

                        // Tasklists
                        case 1:
                            importSettings.mStandardTasklist = new Tasklist().fromCursor(cursor, context);
                            break;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps the exported standard calendar and tasklist to local IDs by name and account, taking
     * the first matching row. With no match, or when the model is missing, the exported ID stays
     * unchanged in mSettingsModel.
     */
    private static void importStandardCalendarAndTasklist(Context context, ImportExportSettings importSettings) {

        Cursor cursor = null;
        Uri uri = null;

        for (int i = 0; i < 2; i++) {
            String selection = "";
            String returnColumn = "";
            String[] selectionArguments = null;

            switch (i) {
                // Calendars
                case 0:
                    if (importSettings.mSettingsModel.standardCalendar == -1 || importSettings.mStandardCalendar == null) {
                        continue;
                    }

                    selection = CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?";
                    selectionArguments = new String[] { importSettings.mStandardCalendar.getDatabaseName(), importSettings.mStandardCalendar.getAccountName(), importSettings.mStandardCalendar.getAccountType() };
                    returnColumn = CalendarContract.Calendars._ID;
                    uri = CalendarContract.Calendars.CONTENT_URI;
                    break;

                // Tasklists
                case 1:

                    if (TextUtils.isEmpty(importSettings.mSettingsModel.standardTaskList) || importSettings.mStandardTasklist == null) {
                        continue;
                    }

                    selection = "tasklist_name=? AND account_name=? AND account_type=?";
                    selectionArguments = new String[] { importSettings.mStandardTasklist.getDatabaseName(), importSettings.mStandardTasklist.getAccountName(), importSettings.mStandardTasklist.getAccountType() };
                    returnColumn = "tasklist_id";
                    uri = TasksContract.Tasklists.CONTENT_URI;

                    break;

                default:
                    continue;
            }

            try {
                cursor = context.getContentResolver().query(uri, null, selection, selectionArguments, null);

                if (cursor.moveToFirst()) {
                    switch (i) {
                        // Calendars
                        case 0:
                            // The ID column is read as a string and parsed, so a non-numeric value
                            // throws and is caught below, leaving the old ID.
                            importSettings.mSettingsModel.standardCalendar = Long.parseLong(cursor.getString(cursor.getColumnIndex(returnColumn)));
                            break;

                        // Tasklists
                        case 1:
                            importSettings.mSettingsModel.standardTaskList = cursor.getString(cursor.getColumnIndex(returnColumn));
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Captures every calendar the provider returns, not only visible ones, so the import can
     * restore visibility as well as the other display properties.
     */
    private static void exportSelectedCalendars(Context context, ImportExportSettings importSettings) {
        importSettings.mSelectedCals = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);

            while (cursor.moveToNext()) {
                importSettings.mSelectedCals.add(new CalendarModel().fromCursor(context, cursor));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Loads every local calendar and, for each exported one, looks for the first local calendar
     * with the same name and account triple. It copies over the name, color, favorite flag,
     * visibility and ringtone. Matched calendars are added to importedCals and are not saved here.
     */
    private static void importSelectedCalendars(Context context, ImportExportSettings importSettings, ArrayList<CalendarModel> importedCals) {
        if (importSettings.mSelectedCals.size() > 0) {
            List<CalendarModel> cals = new ArrayList<>();
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);

                while (cursor.moveToNext()) {
                    cals.add(new CalendarModel().fromCursor(context, cursor));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cursor != null) {
                cursor.close();
            }


            // Removing a matched local calendar means each one is used at most once. If the file
            // holds the same calendar twice and the device only once, only the first entry is
            // applied.
            for (CalendarModel importCall : importSettings.mSelectedCals) {
                for (int i = 0; i < cals.size(); i++) {
                    CalendarModel cal = cals.get(i);

                    if (sameCalendar(importCall, cal)) {
                        cal.setName(importCall.getName());
                        cal.setColor(importCall.getColor());
                        // The imported color also becomes the original color, so the calendar
                        // treats it as its base color from now on.
                        cal.setOriginalColor(importCall.getColor());
                        cal.setFavorite(importCall.getFavorite());
                        cal.setVisible(importCall.isVisible());
                        String ringtoneUri = importCall.getRingtoneUri();
                        // A ringtone is kept only if its URI can be opened on this device.
                        // Otherwise the ringtone is cleared, so the calendar does not point at a
                        // missing sound.
                        if (ringtoneUri != null && ringtoneExists(context, importCall.getRingtoneUri())) {
                            cal.setRingtoneUri(importCall.getRingtoneUri());
                        } else {
                            cal.setRingtoneUri(null);
                        }

                        importedCals.add(cal);
                        cals.remove(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Counts as existing unless opening the URI for reading throws. A null descriptor returned
     * without an exception still counts as existing. Any descriptor that opens is closed at once.
     */
    private static boolean ringtoneExists(Context context, String ringtoneUri) {
        boolean ringtoneExists = true;
        AssetFileDescriptor assetFileDescriptor = null;

        try {

            ContentResolver cr = context.getContentResolver();
            assetFileDescriptor = cr.openAssetFileDescriptor(Uri.parse(ringtoneUri), "r");
        } catch (Exception e) {
            ringtoneExists = false;
        } finally {
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return ringtoneExists;
    }

    /**
     * Calendars match when all three identifying strings are equal with equals, so case matters.
     * Local row IDs play no part in the match.
     */
    private static boolean sameCalendar(CalendarModel calendar1, CalendarModel calendar2) {
        return calendar1.getDatabaseName().equals(calendar2.getDatabaseName()) && calendar1.getAccountName().equals(calendar2.getAccountName()) && calendar1.getAccountType().equals(calendar2.getAccountType());
    }
}
