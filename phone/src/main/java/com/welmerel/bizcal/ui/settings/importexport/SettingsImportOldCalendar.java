/*
 * Restores settings from an older serialized backup format into shared preferences, the Calendar
 * provider, the history store and the templates store. Both public entry points first set the
 * static context and the loaded backup map, and every private helper reads those two fields, so a
 * helper must not run before one of these entry points has set them. importSettings walks sorted
 * category ids 0 to 3 (general preferences, calendar settings, history, templates) and calls the
 * matching importer. Backed-up calendars are mapped to current provider rows by display name, plus
 * account name and type when the backup has an account, so stored calendar ids from the old device
 * are never reused directly.
 */
package com.welmerel.bizcal.ui.settings.importexport;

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
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.CalendarContract;

import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.appwidgets.provider.WidgetProvider;
import com.welmerel.bizcal.data.model.HistoryItem;
import com.welmerel.bizcal.data.model.LinkedContact;
import com.welmerel.bizcal.data.model.Template;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.events.EventAttendee;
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
     * Set by importDefaultBackup and importOldSettings before any import step; every helper uses
     * it for preferences and content resolver access.
     */
    private static Context mContext;
    /**
     * Deserialized backup; top-level keys such as "Preferences", "CalSettings", "history" and
     * "templates" decide which steps have data. It stays null until an entry point assigns it.
     */
    private static Map<String, ?> loadedEntries = null;
    /**
     * Converts raw maps and lists from the backup into typed export items and calendar
     * descriptors; one shared instance is reused across imports.
     */
    private static SettingsExportData exportData = new SettingsExportData();

    /**
     * Loads the backup file from a fixed folder on external storage and imports every category it
     * contains, without clearing the default shared preferences first.
     */
    public static void importDefaultBackup(Context context) {
        mContext = context;
        // getSettings returns null for a missing file, a rejected class or any other read failure,
        // and in that case nothing is imported.
        loadedEntries = getSettings(Environment.getExternalStorageDirectory() + "/BusinessCalendar/backup");
        if (loadedEntries != null) {
            importSettings(getCategories(), false);
        }
    }

    /**
     * Imports only the chosen category ids from an already loaded map and clears default
     * preferences for category 0, but snapshots onboarding, version, edit-screen hints, widget,
     * pro and birthday state first and writes them back afterwards so the import cannot replace
     * them.
     */
    public static void importOldSettings(Context context, HashMap<String, ?> oldSettings, int[] categories) {
        mContext = context;
        loadedEntries = oldSettings;

        if (loadedEntries != null) {
            //exceptions for preferences holding UI and app data (not to be overwritten by a settings import)
            int onboarding = SettingsHelper.Setup.getOnboardingPosition(mContext);
            int version = SettingsHelper.Setup.getVersion(mContext);
            boolean drawer = SettingsHelper.Setup.getEditScreenAnimateDrawer(mContext);
            boolean hintShown = SettingsHelper.Setup.getEditScreenHintShown(mContext);

            // Each installed widget's preferences are read before the import; properties[i]
            // belongs to appWidgetIds[i], and the same index pairing is used when they are
            // restored.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, WidgetProvider.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            WidgetProperties[] properties = new WidgetProperties[appWidgetIds.length];
            for (int i = 0; i < appWidgetIds.length; i++) {
                properties[i] = SettingsHelper.Widget.getWidgetPreferences(context, appWidgetIds[i]);
            }

            boolean forceProStatus = SettingsHelper.ProStatus.getForceProStatus(mContext);
            boolean birthdayCalendarCreated = SettingsHelper.Birthday.isBirthdayCalendarCreated(mContext);

            // Passing true clears the default shared preferences when category 0 is selected,
            // which is why every value above must be read before this call.
            importSettings(categories, true);

            SettingsHelper.Setup.setOnboardingPosition(mContext, onboarding);
            SettingsHelper.Setup.setVersion(mContext, version);
            SettingsHelper.Setup.setEditScreenAnimateDrawer(mContext, drawer);
            SettingsHelper.Setup.setEditScreenHintShown(mContext, hintShown);

            for (int i = 0; i < appWidgetIds.length; i++) {
                SettingsHelper.Widget.setWidgetPreferences(context, appWidgetIds[i], properties[i]);
            }

            // The forced pro flag is written back only when it was true; a false snapshot leaves
            // whatever the import stored.
            if (forceProStatus) {
                SettingsHelper.ProStatus.setForceProStatus(mContext, forceProStatus);
            }
            // Unlike the pro flag, the birthday-calendar flag is restored whether it was true or
            // false.
            SettingsHelper.Birthday.setBirthdayCalendarCreated(mContext, birthdayCalendarCreated);
        }
    }

    /**
     * Sorts the ids in place, which reorders the caller's array, then consumes them with a single
     * cursor i, so each id is checked once in the order 0, 1, 2, 3. For example {3, 0} becomes {0,
     * 3}: 0 matches and i becomes 1; categories[1] is 3, so the checks for 1 and 2 fail and the
     * templates step runs. A missing id just leaves i where it is.
     */
    private static void importSettings(int[] categories, boolean clearDefaultSharedPreferences) {
        int i = 0;
        Arrays.sort(categories);

        // The backup's "Preferences" map is rewritten in place before savePreferences stores it,
        // so the values arrive in the types and encodings that the current preferences use.
        if (loadedEntries.containsKey("Preferences")) {
            Map prefMap = (Map) loadedEntries.get("Preferences");

            if (prefMap.containsKey("standard_event_time")) {
                // The backup holds this value as a Long; narrowing it to int makes savePreferences
                // store it with putInt.
                prefMap.put("standard_event_time", (int) ((Long) prefMap.get("standard_event_time")).longValue());
            }

            if (prefMap.containsKey("theme")) {
                // Inverts the theme value: 0 becomes 1 and any other value becomes 0.
                if (((Integer) prefMap.get("theme")) == 0) {
                    prefMap.put("theme", 1);
                } else {
                    prefMap.put("theme", 0);
                }
            }

            if (prefMap.containsKey("use_app_calendars")) {
                // Turns the old boolean into an int, with true stored as 0 and false as 1.
                if (((Boolean) prefMap.get("use_app_calendars"))) {
                    prefMap.put("use_app_calendars", 0);
                } else {
                    prefMap.put("use_app_calendars", 1);
                }
            }
        }

        // Category 0: general preferences, recent time zones and short answers.
        if (i < categories.length && categories[i] == 0) {
            i++;
            if (clearDefaultSharedPreferences) {
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().clear().apply();
            }
            // Recent time zones are cleared whether or not the default preferences are cleared, so
            // the list comes only from the backup.
            mContext.getSharedPreferences("recent_time_zones", Context.MODE_PRIVATE).edit().clear().apply();

            // Ongoing calendars and per-calendar ringtones are imported only when ProUtil reports
            // feature 7 as enabled.
            if (ProUtil.isFeatureEnabled(null, mContext, 7)) {
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putStringSet("ongoing_calendars", importOngoingCals()).apply();
                importIndRingtone();
            }

            if (loadedEntries.containsKey("shortAnswers")) {

                // Stored as a string set exactly as deserialized; the element type is not checked.
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putStringSet("short_answers", (Set<String>) loadedEntries.get("shortAnswers")).apply();
            }

            // A null map makes savePreferences read loadedEntries by this name; when the key is
            // missing, the resulting exception is caught inside savePreferences and nothing is
            // written for that name.
            savePreferences("Preferences", null, false);
            savePreferences("recent_time_zones", null, false);
        }

        // Category 1: visibility, colors, names and favourites of calendars.
        if (i < categories.length && categories[i] == 1) {
            i++;
            importCalendarSettings();
        }

        // Category 2: history items.
        if (i < categories.length && categories[i] == 2) {
            i++;
            importHistory();
        }

        // Category 3: templates; i does not need to advance because nothing is checked after this
        // step.
        if (i < categories.length && categories[i] == 3) {
            importTemplates();
        }
    }

    /**
     * Deserializes the backup map through an ObjectInputStream whose resolveClass accepts only the
     * class names that isSettingsClass allows and whose resolveProxyClass rejects every proxy. Any
     * exception, including a rejected class or a top-level object that is not a HashMap, is
     * printed and null is returned.
     */
    public static HashMap<String, ?> getSettings(String filePath) {
        ObjectInputStream input = null;
        FileInputStream fileInput = null;

        try {
            fileInput = new FileInputStream(new File(filePath));
            input = new ObjectInputStream(fileInput) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isSettingsClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in settings backup");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("Unexpected proxy class in settings backup");
                }
            };
            return (HashMap<String, ?>) input.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the ObjectInputStream also closes the FileInputStream it wraps, so the file
            // stream is closed directly only when the wrapper was never created.
            try {
                if (input != null) {
                    input.close();
                } else if (fileInput != null) {
                    fileInput.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Takes a Class.getName style name. Leading '[' array markers are stripped, and an "L...;"
     * element is unwrapped to its class name, while a single remaining character is a primitive
     * element type. Examples: "[[I" becomes "I" and returns true; "[Ljava.lang.String;" becomes
     * "java.lang.String" and matches below. Names in java.util.* pass, which covers the maps,
     * lists and sets used by the backup; otherwise only the listed boxed types, Number, String and
     * Enum pass.
     */
    private static boolean isSettingsClass(String name) {
        String type = name;
        while (type.startsWith("[")) {
            type = type.substring(1);
        }
        if (type.startsWith("L") && type.endsWith(";")) {
            type = type.substring(1, type.length() - 1);
        } else if (type.length() == 1) {
            return true;
        }
        if (type.startsWith("java.util.")) {
            return true;
        }
        switch (type) {
            case "java.lang.String":
            case "java.lang.Boolean":
            case "java.lang.Character":
            case "java.lang.Number":
            case "java.lang.Byte":
            case "java.lang.Short":
            case "java.lang.Integer":
            case "java.lang.Long":
            case "java.lang.Float":
            case "java.lang.Double":
            case "java.lang.Enum":
                return true;
            default:
                return false;
        }
    }

    /**
     * Clears the "Ringtone" preferences and stores, for each current calendar matched by a
     * backed-up calendar that has a ringtone, the ringtone URI under the current calendar id if
     * the URI can be opened. The clear is only committed by the apply inside the if, so when the
     * backup has no "Ringtone" key the existing entries stay.
     */
    private static void importIndRingtone() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences("Ringtone", Context.MODE_PRIVATE).edit();
        editor.clear();

        if (loadedEntries.containsKey("Ringtone")) {
            List<Map> cals = (List<Map>) loadedEntries.get("Ringtone");
            List<SettingsExportData.ExportCalendar> calendars = getExportCalData();
            List<SettingsExportData.ExportCalendar> importCals = exportData.getExportCalendarItems(cals);
            for (SettingsExportData.ExportCalendar importCal : importCals) {
                // There is no break, so every current calendar that sameCalendar matches receives
                // the ringtone.
                for (SettingsExportData.ExportCalendar calendar : calendars) {
                    if (importCal.sameCalendar(calendar) && importCal.hasRingtone()) {
                        String uri = importCal.getRingtone();
                        // A leading "1" is stripped before the URI is checked and stored.
                        if (uri.startsWith("1")) {
                            uri = uri.substring(1);
                        }
                        if (ringtoneExists(uri)) {
                            // uri has already lost one leading "1", and this strips a second one
                            // if present before storing.
                            editor.putString(calendar.id, uri.startsWith("1") ? uri.substring(1) : uri);
                        }
                    }
                }
            }
            editor.apply();
        }
    }

    /**
     * Reports which categories a backup map contains, indexed by category id. Without pro the
     * array has only two entries, so history and templates (indices 2 and 3) are never offered.
     * The keys tested are the same ones the private getCategories uses.
     */
    public static boolean[] getCategories(Map oldSettings, boolean isPro) {
        boolean[] categories = isPro ? new boolean[4] : new boolean[2];
        categories[0] = oldSettings.containsKey("Preferences") || oldSettings.containsKey("recent_time_zones") || oldSettings.containsKey("shortAnswers");
        categories[1] = oldSettings.containsKey("CalSettings") || oldSettings.containsKey("calSelected") || oldSettings.containsKey("Favorite") || oldSettings.containsKey("Color") || oldSettings.containsKey("Name");

        if (isPro) {
            categories[2] = oldSettings.containsKey("history");
            categories[3] = oldSettings.containsKey("templates");
        }
        return categories;
    }

    /**
     * Lists the ids of the categories present in loadedEntries in ascending order; for example, a
     * backup holding only "Color" and "templates" yields {1, 3}.
     */
    private static int[] getCategories() {
        List<Integer> categories = new LinkedList<Integer>();

        if (loadedEntries.containsKey("Preferences") || loadedEntries.containsKey("recent_time_zones") || loadedEntries.containsKey("shortAnswers")) {
            categories.add(0);
        }
        if (loadedEntries.containsKey("CalSettings") || loadedEntries.containsKey("calSelected") || loadedEntries.containsKey("Favorite") || loadedEntries.containsKey("Color") || loadedEntries.containsKey("Name")) {
            categories.add(1);
        }
        if (loadedEntries.containsKey("history")) {
            categories.add(2);
        }
        if (loadedEntries.containsKey("templates")) {
            categories.add(3);
        }

        int[] availableCategories = new int[categories.size()];
        int i = 0;
        for (int category : categories) {
            availableCategories[i++] = category;
        }
        return availableCategories;
    }

    /**
     * The backup's "ongoing_cals" map uses calendar descriptor maps as keys, and only entries
     * whose value is "cal" are kept. Those calendars are looked up in the provider and their
     * current _ID strings are returned. The result is an empty set when no entry is kept or the
     * query fails.
     */
    private static Set<String> importOngoingCals() {
        Set<String> ongoingCals = new HashSet<>();

        if (loadedEntries.containsKey("ongoing_cals") && loadedEntries.get("ongoing_cals") != null) {
            List<SettingsExportData.ExportCalendar> cals = new ArrayList<>();

            for (Map.Entry<?, ?> entry : ((Map<?, ?>) loadedEntries.get("ongoing_cals")).entrySet()) {
                SettingsExportData.ExportCalendar calendar = exportData.getExportCalendar((Map<?, ?>) entry.getKey());
                if ("cal".equals(entry.getValue())) {
                    cals.add(calendar);
                }
            }
            if (cals.size() > 0) {
                String selection = "";
                List<String> selArgs = new ArrayList<>();

                // Builds one OR clause per calendar. For example, a first calendar with an account
                // and a second without one give "(name=? AND account=? AND type=?) OR (name=?)"
                // with four arguments, in the same order as selArgs.
                for (int i = 0; i < cals.size(); i++) {
                    if (cals.get(i).hasAccount()) {
                        // The i == 0 test only decides whether an " OR " prefix is needed; the
                        // argument list grows in step with the placeholders either way.
                        if (i == 0) {
                            selection += "(" + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?)";
                        } else {
                            selection += " OR (" + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?)";
                        }
                        selArgs.add(cals.get(i).getName());
                        selArgs.add(cals.get(i).getAccount());
                        selArgs.add(cals.get(i).getAccountType());
                    } else {
                        if (i == 0) {
                            selection += "(" + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=?)";
                        } else {
                            selection += " OR (" + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=?)";
                        }
                        selArgs.add(cals.get(i).getName());
                    }
                }
                String[] selectionArgs = new String[selArgs.size()];
                int i = 0;
                for (String arg : selArgs) {
                    selectionArgs[i++] = arg;
                }
                Cursor cursor = null;
                try {
                    cursor = mContext.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, new String[]{BaseColumns._ID}, selection, selectionArgs, null);
                    // A null cursor throws here; the exception is caught and the set stays empty.
                    while (cursor.moveToNext()) {
                        ongoingCals.add(cursor.getString(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return ongoingCals;
    }

    /**
     * Deletes every existing history item, even when the backup has no history, then re-adds the
     * backed-up items. getHistoryItems yields two lists: index 0 is stored with type 2 and index 1
     * with type 3.
     */
    private static void importHistory() {
        HistoryManager manager = new HistoryManager(mContext);

        for (HistoryItem item : (List<HistoryItem>) manager.getItems()) {
            manager.deleteItem(item);
        }

        if (loadedEntries.containsKey("history")) {
            List<List<Map>> historyLists = (List<List<Map>>) loadedEntries.get("history");
            List<SettingsExportData.ExportHistoryItem> historyBackup[] = exportData.getHistoryItems(historyLists);

            // The loop reads exactly two lists, so historyBackup must have at least two entries.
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
                            // Count and timestamp are stored as strings; an item with either one
                            // unparseable is skipped on its own and the rest are still imported.
                            item.setCount(Integer.parseInt(data.getCount()));
                            item.setTimestamp(Long.parseLong(data.getTimestamp()));
                            manager.addOrEditItem(item);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a Template for each backed-up template and adds it unless an existing template is a
     * duplicate. Existing templates are not removed first, unlike history.
     */
    private static void importTemplates() {
        Template templ;
        TemplatesManager manager = new TemplatesManager(mContext);

        if (loadedEntries.containsKey("templates")) {
            List<Map> templates = (List<Map>) loadedEntries.get("templates");
            List<SettingsExportData.ExportTemplateItem> templateItems = exportData.getTemplateItems(templates);

            templateLoop:
            for (SettingsExportData.ExportTemplateItem template : templateItems) {
                SettingsExportData.ExportCalendar calendar = template.getCalendar();
                String calendarId = "";
                if (calendar != null) {
                    ContentResolver contentResolver = mContext.getContentResolver();
                    Cursor c = null;
                    String[] selectionArgs = null;
                    String selection = null;

                    // The provider lookup matches by display name plus account name and type when
                    // the backup has an account, otherwise by display name only; the first
                    // matching row supplies the id.
                    if (calendar.hasAccount()) {
                        selectionArgs = new String[]{calendar.getName(), calendar.getAccount(), calendar.getAccountType()};
                        selection = CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?";
                    } else {
                        selectionArgs = new String[]{calendar.getName()};
                        selection = CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=?";
                    }

                    try {
                        c = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, new String[]{BaseColumns._ID}, selection, selectionArgs, null);
                        if (c.moveToNext() && !c.isNull(0)) {
                            calendarId = c.getString(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (c != null) {
                        c.close();
                    }
                }

                templ = new Template();
                templ.setTemplateName(template.getName());
                // An empty id, meaning no calendar in the backup, no match or a failed query, is
                // stored as no calendar.
                templ.setCalendar(calendarId != null && calendarId.length() == 0 ? null : calendarId);
                templ.setCustomColorKey(null);
                templ.setCustomColor(null);
                templ.setEventTitle(template.getEventTitle());
                String time = template.getTime();
                // A time of null or "-1" means no fixed time, and the duration is dropped along
                // with it.
                if (time != null && !"-1".equals(time)) {
                    templ.setTime(template.getTime());
                    templ.setDuration(template.getDuration());
                } else {
                    templ.setTime(null);
                    templ.setDuration(null);
                }
                templ.setLocation(template.getLocation());
                templ.setDescription(template.getDescription());
                templ.setReminder(template.getReminder());
                templ.setGuests(repairGuestsString(template.getGuests()));
                // -1 marks an unset value; the privacy position is mapped to a provider access
                // level.
                templ.setShowMeAs(template.getShowMeAs() == -1 ? null : template.getShowMeAs());
                templ.setPrivacy(template.getPrivacy() == -1 ? null : getEventAccessLevel(template.getPrivacy()));
                templ.setRrule(template.getRrule());
                templ.setEventTemplate(true);
                String[] linkedContact = template.getLinkedContact();
                if (linkedContact != null) {
                    // The linked-contact array is read as four fields in this order, so it must
                    // have at least four elements.
                    templ.setLinkedContact(new LinkedContact(linkedContact[0], linkedContact[1], linkedContact[2], linkedContact[3]));
                }

                // The labeled continue skips addOrEditTemplate when isDuplicate matches any
                // existing template.
                for (Template existingTemplate : manager.getTemplates()) {
                    if (templ.isDuplicate(existingTemplate, true)) {
                        continue templateLoop;
                    }
                }
                manager.addOrEditTemplate(templ);
            }
        }
    }

    /**
     * Maps a stored position to a provider access level: 1 gives ACCESS_PRIVATE, 2 gives
     * ACCESS_PUBLIC, and any other value, including 0, gives ACCESS_DEFAULT.
     */
    private static int getEventAccessLevel(int position) {
        switch (position) {
            case 1:
                return CalendarContract.Events.ACCESS_PRIVATE;
            case 2:
                return CalendarContract.Events.ACCESS_PUBLIC;
            default:
                return CalendarContract.Events.ACCESS_DEFAULT;
        }
    }

    private static String repairGuestsString(String attendeeStr) {
        if (attendeeStr != null) {
            ArrayList<EventAttendee> attendeesList = new ArrayList<>();
            String[] split = attendeeStr.split(",");

            for (String aSplit : split) {
                EventAttendee attendee = new EventAttendee();
                try {
                    int emailStart = aSplit.indexOf("<");
                    if (emailStart != -1) {
                        if (emailStart > 0) {
                            attendee.setName(aSplit.substring(0, emailStart - 1));
                        } else {
                            attendee.setName(aSplit.substring(emailStart + 1, aSplit.indexOf(">")));
                        }
                        attendee.setEmail(aSplit.substring(emailStart + 1, aSplit.indexOf(">")));
                    } else {
                        attendee.setName(aSplit);
                        attendee.setEmail(aSplit);
                    }
                    attendeesList.add(attendee);
                } catch (Exception e) {
                }
            }
            StringBuilder result = new StringBuilder();
            for (EventAttendee attendee : attendeesList) {
                // A name equal to the email, or an empty name, is written as the bare email.
                if (!attendee.getEmail().equals(attendee.getName()) && attendee.getName().length() != 0) {
                    result.append(attendee.getName() + " <" + attendee.getEmail() + ">");
                } else {
                    result.append(attendee.getEmail());
                }
                result.append(",");
            }
            // Drops the trailing comma, and returns null when no entry survived parsing.
            return result.length() > 0 ? result.substring(0, result.length() - 1) : null;
        } else {
            return null;
        }
    }

    /**
     * Runs only when the backup has "CalSettings". Each current calendar takes its settings from
     * the first backed-up calendar that sameCalendar matches, keyed by the current _ID. Names and
     * colors are merged into the "Name" and "Color" preferences without clearing them, favourites
     * are rewritten from scratch, and visibility is written to the provider.
     */
    private static void importCalendarSettings() {
        if (loadedEntries.containsKey("CalSettings")) {
            List<SettingsExportData.ExportCalendar> calendars = getExportCalData();

            Map<String, Boolean> calVisible = new HashMap<>();
            Map<String, String> calNames = new HashMap<>();
            Map<String, Integer> calColors = new HashMap<>();
            List<String> favorites = new ArrayList<>();

            List<Map> importedCals = (List<Map>) loadedEntries.get("CalSettings");
            List<SettingsExportData.ExportCalendar> cals = exportData.getExportCalendarItems(importedCals);
            for (SettingsExportData.ExportCalendar cal : calendars) {
                for (SettingsExportData.ExportCalendar importCalendar : cals) {
                    if (cal.sameCalendar(importCalendar)) {
                        calVisible.put(cal.id, importCalendar.isSelected());
                        if (importCalendar.hasColor()) {
                            calColors.put(cal.id, importCalendar.getColor());
                        }
                        if (importCalendar.hasNewName()) {
                            calNames.put(cal.id, importCalendar.getNewName());
                        }
                        if (importCalendar.isFavourite()) {
                            favorites.add(cal.id);
                        }
                        // Stops at the first match, so a later duplicate entry in the backup is
                        // ignored.
                        break;
                    }
                }
            }
            savePreferences("Name", calNames, false);
            savePreferences("Color", calColors, false);

            SharedPreferences calFavorites = mContext.getSharedPreferences("Favorite", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorFavorites = calFavorites.edit();
            editorFavorites.clear();

            int count = favorites.size();

            // The full projection is requested because CalendarModel.fromCursor reads its columns
            // from this cursor.
            Cursor cursor = mContext.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CalendarModel model = new CalendarModel().fromCursor(mContext, cursor);
                    if (favorites.contains(model.getId())) {
                        // Favourite keys are id plus account name, with values counting down in
                        // provider cursor order; three favourites get 3, 2 and 1.
                        editorFavorites.putInt(model.getId() + model.getAccountName(), count);
                        count--;
                    }
                }
                cursor.close();
            }
            editorFavorites.apply();

            // One ContentValues is reused and cleared after each update, so each update sets only
            // VISIBLE for one calendar _ID.
            ContentValues values = new ContentValues();
            for (Map.Entry<String, Boolean> cal : calVisible.entrySet()) {
                values.put(CalendarContract.Calendars.VISIBLE, cal.getValue() ? 1 : 0);
                mContext.getContentResolver().update(CalendarContract.Calendars.CONTENT_URI, values, CalendarContract.Calendars._ID + "=?", new String[]{cal.getKey()});
                values.clear();
            }
        }
    }

    /**
     * Snapshots the current provider calendars as export descriptors, with name, account and type
     * from columns 0 to 2 and the _ID from column 3, matching the projection order. If the query
     * fails, the calendars read so far are returned, possibly none.
     */
    private static List<SettingsExportData.ExportCalendar> getExportCalData() {
        List<SettingsExportData.ExportCalendar> cals = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, new String[]{CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.ACCOUNT_TYPE, BaseColumns._ID}, null, null, null);
            while (cursor.moveToNext()) {
                SettingsExportData.ExportCalendar cal = exportData.newCalendar(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                cal.id = cursor.getString(3);
                cals.add(cal);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null) {
            cursor.close();
        }
        return cals;
    }

    /**
     * Writes entries into the default preferences when name is "Preferences", otherwise into the
     * preference file of that name, choosing the setter by each value's runtime type. Existing
     * keys are not cleared. The whole body sits in one try, so a failure before apply discards
     * every write from this call.
     */
    private static void savePreferences(String name, Map<String, ?> map, boolean removeFalse) {
        try {
            Set<? extends Map.Entry<String, ?>> set;
            if (map != null) {
                set = map.entrySet();
            } else {
                set = ((Map) loadedEntries.get(name)).entrySet();
            }

            SharedPreferences.Editor prefEdit;
            if (name.equals("Preferences")) {
                prefEdit = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
            } else {
                prefEdit = mContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            }
            for (Map.Entry<String, ?> entry : set) {
                Object v = entry.getValue();
                String key = entry.getKey();

                if (v instanceof Boolean) {
                    if (!"is_enabled".equals(key)) {
                        // removeFalse deletes a key instead of storing false; every call in this
                        // class passes false.
                        if (removeFalse && String.valueOf(v).equals("false")) {
                            prefEdit.remove(key);
                        } else {
                            prefEdit.putBoolean(key, (Boolean) v);
                        }
                    }
                } else if (v instanceof Integer) {
                    // An integer standard_calendar is skipped because only the descriptor-map form
                    // below can be mapped to a current calendar.
                    if (!"standard_calendar".equals(key) && !"favorite_bar_height".equals(key)) {
                        prefEdit.putInt(key, (Integer) v);
                    }
                } else if (v instanceof String) {
                    String value = (String) v;
                    if ("ringtone".equals(key)) {
                        if (value.startsWith("1")) {
                            value = value.substring(1);
                        }
                        // A ringtone that cannot be opened is skipped, so the existing value
                        // stays.
                        if (!ringtoneExists(value)) {
                            continue;
                        }
                    }
                    prefEdit.putString(key, value);
                } else if (v instanceof Long) {
                    prefEdit.putLong(key, (Long) v);
                } else if (v instanceof Float) {
                    prefEdit.putFloat(key, (Float) v);
                } else if (v instanceof Set) {
                    prefEdit.putStringSet(key, (Set<String>) v);
                } else if ("standard_calendar".equals(key)) {
                    Cursor cursor = null;
                    try {
                        SettingsExportData.ExportCalendar cal = exportData.getExportCalendar((Map<?, ?>) v);
                        String selection;
                        String[] selectionArgs;

                        if (cal.hasAccount()) {
                            selection = CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?";
                            selectionArgs = new String[]{cal.getName(), cal.getAccount(), cal.getAccountType()};
                        } else {
                            selection = CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + "=?";
                            selectionArgs = new String[]{cal.getName()};
                        }
                        cursor = mContext.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, new String[]{BaseColumns._ID}, selection, selectionArgs, null);
                        if (cursor.moveToNext()) {
                            prefEdit.putLong(key, Long.parseLong(cursor.getString(0)));
                        } else {
                            // With no matching calendar the key is left unset; the finally block
                            // still closes the cursor.
                            continue;
                        }
                    } catch (Exception e) {
                        // A failure here skips only this key, and the loop goes on with the next
                        // entry.
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
            prefEdit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats a successful read-only open through the content resolver as proof that the ringtone
     * exists. SecurityException or IOException, which includes a missing file, returns false, and
     * any opened descriptor is closed in finally.
     */
    private static boolean ringtoneExists(String uri) {
        AssetFileDescriptor fd = null;
        try {
            ContentResolver resolver = mContext.getContentResolver();

            fd = resolver.openAssetFileDescriptor(Uri.parse(uri), "r");
            return true;
        } catch (SecurityException | IOException e) {
            return false;
        } finally {
            try {
                if (fd != null) {
                    fd.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
