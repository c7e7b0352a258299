/*
 * Queries the Android calendar provider's Calendars table and turns rows into CalendarModel
 * objects. All loaders except addMissingGoogleAccountsFromCalendars and
 * loadSyncAccountCalendarCount go through the seven-argument getCalendarCursor, which checks
 * calendar permission, adds the DELETED filter and picks either a single-row URI or the whole
 * table. Hiding selected Exchange-style accounts works as a pair: loadExchangeAccountNameAndType
 * yields "name,type" strings, and buildHideExchangeSelection turns such strings into SQL
 * conditions. Each loader closes its own cursor, while the getCalendarCursor overloads hand an
 * open cursor to the caller, who must close it.
 */
package com.welmerel.bizcal.data.ops;

import android.accounts.Account;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.util.EventUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds only static members; the abstract modifier keeps it from being instantiated directly.
 */
public abstract class CalendarLoaderHelper {

    /**
     * Full column set used by most loaders; the trailing numbers record each column's position in
     * the cursor, so reordering or inserting entries shifts those positions.
     */
    public static final String[] CALENDAR_PROJECTION = new String[]{
            CalendarContract.Calendars._ID,                           // 0
            CalendarContract.Calendars.ACCOUNT_NAME,                  // 1
            CalendarContract.Calendars.ACCOUNT_TYPE,                  // 2
            CalendarContract.Calendars.OWNER_ACCOUNT,                 // 3
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,         // 4
            CalendarContract.Calendars.CALENDAR_COLOR,                // 5
            CalendarContract.Calendars.CALENDAR_COLOR_KEY,            // 6
            CalendarContract.Calendars.CALENDAR_TIME_ZONE,            // 7
            CalendarContract.Calendars.IS_PRIMARY,                    // 8
            CalendarContract.Calendars.VISIBLE,                       // 9
            CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,         // 10
            CalendarContract.Calendars.ALLOWED_REMINDERS,             // 11
            CalendarContract.Calendars.ALLOWED_AVAILABILITY,          // 12
            CalendarContract.Calendars.CAL_SYNC3,                     // 13
    };

    /**
     * Two-column projection for loadSyncAccountCalendarCount, which only needs the row count.
     */
    public static final String[] MS_MINIMAL_CALENDAR_PROJECTION = new String[]{
            CalendarContract.Calendars.ACCOUNT_NAME,                  // 0
            CalendarContract.Calendars.ACCOUNT_TYPE,                  // 1
    };

    /**
     * Column set that includes NAME, so positions differ from CALENDAR_PROJECTION (display name is
     * 5 here but 4 there) and indices cannot be shared between the two.
     */
    public static final String[] EXCHANGE_CALENDAR_PROJECTION = new String[]{
            CalendarContract.Calendars._ID,                           // 0
            CalendarContract.Calendars.ACCOUNT_NAME,                  // 1
            CalendarContract.Calendars.ACCOUNT_TYPE,                  // 2
            CalendarContract.Calendars.OWNER_ACCOUNT,                 // 3
            CalendarContract.Calendars.NAME,                          // 4
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,         // 5
            CalendarContract.Calendars.CALENDAR_COLOR,                // 6
            CalendarContract.Calendars.CALENDAR_COLOR_KEY,            // 7
            CalendarContract.Calendars.VISIBLE,                       // 8
            CalendarContract.Calendars.IS_PRIMARY,                    // 9
    };

    /**
     * Returns all calendars, minus any hidden account pairs, in the app's account-grouped order.
     * Returns null without calendar permission, and the caller must close the cursor.
     */
    public static Cursor getCalendarCursor(
            Context context,
            boolean includeDeleted,
            Set<String> hideExchangeCals
    ) {
        // Passing "" rather than null gives buildHideExchangeSelection an empty builder to start
        // from. If the set is empty, the "" comes back unchanged and the DELETED filter replaces
        // it, because TextUtils.isEmpty treats "" as empty.
        String where = hideExchangeCals != null ? buildHideExchangeSelection("", hideExchangeCals) : "";

        // Buckets rows by account type, and the first matching WHEN wins. So a LOCAL account whose
        // name contains holidays_account gets 6 and never reaches the NOT LIKE branch for 10. A
        // LOCAL name with school_holidays hits 8 before 10. Unmatched types fall to ELSE 4,
        // between the exchange bucket 3 and the calendarstore bucket 5. Example: 'com.google' gets
        // 1 and sorts after 'com.welmerel.bizcal' at 0. Within a bucket, rows are ordered by
        // account name, then primary calendars first, then higher access level, then display name
        // ignoring case.
        String sortOrder =
                "CASE WHEN " + CalendarContract.Calendars.ACCOUNT_TYPE + " = 'com.welmerel.bizcal' THEN 0 " +
                        "WHEN " + CalendarContract.Calendars.ACCOUNT_TYPE + " = 'com.google' THEN 1 " +
                        "WHEN " + CalendarContract.Calendars.ACCOUNT_TYPE + " LIKE '%eas%' THEN 2 " +
                        "WHEN " + CalendarContract.Calendars.ACCOUNT_TYPE + " LIKE '%exchange%' THEN 3 " +
                        "WHEN " + CalendarContract.Calendars.ACCOUNT_TYPE + " LIKE '%com.welmerel.calendarstore.ACCOUNT%' THEN 5 " +
                        "WHEN " + CalendarContract.Calendars.ACCOUNT_TYPE + " = 'LOCAL' AND " + CalendarContract.Calendars.ACCOUNT_NAME + " LIKE '%holidays_account%' THEN 6 " +
                        "WHEN " + CalendarContract.Calendars.ACCOUNT_TYPE + " = 'com.htc.pcsc' AND " + CalendarContract.Calendars.ACCOUNT_NAME + " LIKE '%holidays_account%' THEN 7 " +
                        "WHEN " + CalendarContract.Calendars.ACCOUNT_TYPE + " = 'LOCAL' AND " + CalendarContract.Calendars.ACCOUNT_NAME + " LIKE '%school_holidays%' THEN 8 " +
                        "WHEN " + CalendarContract.Calendars.ACCOUNT_TYPE + " = 'com.htc.pcsc' AND " + CalendarContract.Calendars.ACCOUNT_NAME + " LIKE '%school_holidays%' THEN 9 " +
                        "WHEN " + CalendarContract.Calendars.ACCOUNT_TYPE + " = 'LOCAL' AND " + CalendarContract.Calendars.ACCOUNT_NAME + " NOT LIKE '%holidays_account%' THEN 10 " +
                        "WHEN " + CalendarContract.Calendars.ACCOUNT_TYPE + " = 'com.htc.pcsc' AND " + CalendarContract.Calendars.ACCOUNT_NAME + " NOT LIKE '%holidays_account%' THEN 11 " +
                        "ELSE 4 END ASC, " +
                        "" + CalendarContract.Calendars.ACCOUNT_NAME + " ASC, " +
                        "" + CalendarContract.Calendars.IS_PRIMARY + " DESC, " +
                        "" + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " DESC, " +
                        "" + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " COLLATE NOCASE ASC";

        return getCalendarCursor(context, CALENDAR_PROJECTION, where, null, sortOrder, includeDeleted);
    }

    /**
     * Looks up one calendar by appending calId to the Calendars URI; no selection or sort is
     * needed because the URI itself narrows the query to that row.
     */
    public static Cursor getCalendarCursor(Context context, boolean includeDeleted, long calId) {
        return getCalendarCursor(context, CALENDAR_PROJECTION, null, null, null, includeDeleted, calId);
    }

    public static Cursor getCalendarCursor(
            Context context,
            String[] projection,
            String selection,
            String[] selectionArgs,
            String sortOrder,
            boolean includeDeleted

    ) {
        return getCalendarCursor(context, projection, selection, selectionArgs, sortOrder, includeDeleted, -1);
    }

    /**
     * The central query point. It returns null when calendar permission is missing, so every
     * caller must null-check, and the caller owns and closes the returned cursor.
     */
    public static Cursor getCalendarCursor(Context context,
                                           String[] projection,
                                           String selection,
                                           String[] selectionArgs,
                                           String sortOrder,
                                           boolean includeDeleted,
                                           long calId
    ) {
        if (!PermissionGroupHelper.hasCalendarPermission(context)) {
            return null;
        }

        // Unless includeDeleted is set, DELETED == 0 is either ANDed onto the given selection or
        // used alone when no selection was passed.
        if (!includeDeleted) {
            if (TextUtils.isEmpty(selection)) {
                selection = CalendarContract.Calendars.DELETED + " == 0";
            } else {
                selection += " AND " + CalendarContract.Calendars.DELETED + " == 0";
            }
        }

        Uri baseUri = CalendarContract.Calendars.CONTENT_URI;
        // -1 is the sentinel for no ID and queries the whole table; any other value, 0 included,
        // is appended as a row ID.
        Uri calUri = calId != -1 ? ContentUris.withAppendedId(baseUri, calId) : baseUri;

        return context.getContentResolver().query(
                calUri,
                projection,
                selection,
                selectionArgs,
                sortOrder
        );
    }


    /**
     * Merges the given accounts with every distinct ACCOUNT_NAME of calendars of type com.google,
     * adding a com.google Account for each name not already present. Returns null when context is
     * null or when the merged list is empty, never a zero-length array.
     */
    public static Account[] addMissingGoogleAccountsFromCalendars(Context context, Account[] currentGoogleAccounts) {
        if (context == null) {
            return null;
        }

        final String[] CALENDARS_GMAIL_FIELDS = new String[]{
                CalendarContract.Calendars.ACCOUNT_NAME,
        };

        final String CALENDARS_GMAIL_WHERE = CalendarContract.Calendars.ACCOUNT_TYPE + " = ?";
        final String[] CALENDARS_GMAIL_PARAM = new String[]{
                "com.google"
        };

        List<Account> accountList;
        if (currentGoogleAccounts != null) {
            // Copies into an ArrayList because the list from Arrays.asList is fixed-size, and the
            // later add would throw.
            accountList = new ArrayList<>(Arrays.asList(currentGoogleAccounts));
        } else {
            accountList = new ArrayList<>();
        }

        // Поиск аккаунтов
        final Cursor c = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                CALENDARS_GMAIL_FIELDS, CALENDARS_GMAIL_WHERE, CALENDARS_GMAIL_PARAM, CalendarContract.Calendars.ACCOUNT_NAME + " ASC");

        if (c != null) {
            // Rewinds before the moveToNext loop so the first row is not skipped.
            c.moveToPosition(-1);

            // Rows are sorted by account name, so one account's several calendars come out
            // adjacent. Comparing each name with the previous one skips those repeats without
            // rescanning accountList.
            String lastUsedAccountName = "";
            while (c.moveToNext()) {
                String accountName = c.getString(0);

                if (!lastUsedAccountName.equals(accountName)) {
                    boolean accountFound = false;

                    for (Account additionalAccount : accountList) {
                        // A match needs both the same name and type com.google. An existing
                        // account with that name but another type does not count, so a com.google
                        // copy is still added.
                        if (additionalAccount.name != null && additionalAccount.name.equals(accountName) &&
                                additionalAccount.type != null && additionalAccount.type.equals("com.google")) {
                            accountFound = true;
                            break;
                        }
                    }

                    if (!accountFound) {
                        accountList.add(new Account(accountName, "com.google"));
                    }

                    lastUsedAccountName = accountName;
                }
            }

            c.close();
        }

        // Callers get null instead of an empty array when nothing was found.
        if (!accountList.isEmpty()) {
            return accountList.toArray(new Account[0]);
        } else {
            return null;
        }
    }

    /*
     *  --------- Normal Load --------
     */

    public static CalendarModel loadCalendar(Context context, String calendarId, boolean onlyWriteable) {
        // Loads one non-deleted calendar by ID string; with onlyWriteable it also requires an
        // access level above CAL_ACCESS_OVERRIDE. Returns null without permission or when no row
        // matches.
        Cursor calendarCursor = null;

        CalendarModel data = null;

        String selection = CalendarContract.Calendars._ID + " = ?";

        if (onlyWriteable) {
            // Access level is compared numerically against the constant, so only levels strictly
            // above override qualify.
            selection += " AND " + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " > " + CalendarContract.Calendars.CAL_ACCESS_OVERRIDE;
        }

        String[] selectionArgs = {calendarId};

        calendarCursor = getCalendarCursor(context, CALENDAR_PROJECTION, selection, selectionArgs, null, false);

        if (calendarCursor != null) {
            if (calendarCursor.moveToFirst()) {
                data = new CalendarModel();
                // The object returned by fromCursor replaces the fresh instance, so the result is
                // whatever fromCursor returns.
                data = data.fromCursor(context, calendarCursor);
            }
            calendarCursor.close();
        }

        return data;
    }

    /**
     * Array overload that passes no hiddenButWriteableCals set.
     */
    public static CalendarModel[] loadCalendars(
            Context context,
            boolean onlyWriteable,
            boolean sortByAccount,
            boolean addHidden,
            Set<String> hideExchangeCals
    ) {
        return loadCalendars(context, onlyWriteable, sortByAccount, addHidden, hideExchangeCals, null);
    }

    public static CalendarModel[] loadCalendars(
            Context context, boolean onlyWriteable,
            boolean sortByAccount,
            boolean addHidden,
            Set<String> hideExchangeCals,
            Set<String> hiddenButWriteableCals
    ) {
        // Returns null when permission is missing, whereas loadCalendarsList returns an empty list
        // in that case.
        if (!PermissionGroupHelper.hasCalendarPermission(context)) {
            return null;
        }

        ArrayList<CalendarModel> cals = loadCalendarsList(context, onlyWriteable, sortByAccount, addHidden, false, hideExchangeCals, hiddenButWriteableCals);

        return cals.toArray(new CalendarModel[0]);
    }

    public static ArrayList<CalendarModel> loadCalendarsList(
            Context context,
            boolean onlyWriteable,
            boolean sortByAccount,
            boolean addHidden,
            boolean includeDeleted,
            Set<String> hideExchangeCals
    ) {
        return loadCalendarsList(context, onlyWriteable, sortByAccount, addHidden, includeDeleted, hideExchangeCals, null);
    }

    /**
     * Loads calendars sorted either by account buckets or by display name. With onlyWriteable set,
     * it splits them into a shown list and a hidden list.
     */
    public static ArrayList<CalendarModel> loadCalendarsList(
            Context context,
            boolean onlyWriteable,
            boolean sortByAccount,
            boolean addHidden,
            boolean includeDeleted,
            Set<String> hideExchangeCals,
            Set<String> hiddenButWriteableCals
    ) {
        if (!PermissionGroupHelper.hasCalendarPermission(context)) {
            return new ArrayList<>();
        }

        ArrayList<CalendarModel> data = null, dataHidden = new ArrayList<>();
        Cursor calendarCursor = null;

        String selection = null;

        if (onlyWriteable) {
            selection = CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " > " + CalendarContract.Calendars.CAL_ACCESS_OVERRIDE;
        }

        // Uses the same bucket ordering as the three-argument getCalendarCursor. With
        // sortByAccount false, only display name is used.
        String sortOrder = sortByAccount ?
                "CASE WHEN " + CalendarContract.Calendars.ACCOUNT_TYPE + " = 'com.welmerel.bizcal' THEN 0 " +
                        "WHEN " + CalendarContract.Calendars.ACCOUNT_TYPE + " = 'com.google' THEN 1 " +
                        "WHEN " + CalendarContract.Calendars.ACCOUNT_TYPE + " LIKE '%eas%' THEN 2 " +
                        "WHEN " + CalendarContract.Calendars.ACCOUNT_TYPE + " LIKE '%exchange%' THEN 3 " +
                        "WHEN " + CalendarContract.Calendars.ACCOUNT_TYPE + " LIKE '%com.welmerel.calendarstore.ACCOUNT%' THEN 5 " +
                        "WHEN " + CalendarContract.Calendars.ACCOUNT_TYPE + " = 'LOCAL' AND " + CalendarContract.Calendars.ACCOUNT_NAME + " LIKE '%holidays_account%' THEN 6 " +
                        "WHEN " + CalendarContract.Calendars.ACCOUNT_TYPE + " = 'com.htc.pcsc' AND " + CalendarContract.Calendars.ACCOUNT_NAME + " LIKE '%holidays_account%' THEN 7 " +
                        "WHEN " + CalendarContract.Calendars.ACCOUNT_TYPE + " = 'LOCAL' AND " + CalendarContract.Calendars.ACCOUNT_NAME + " LIKE '%school_holidays%' THEN 8 " +
                        "WHEN " + CalendarContract.Calendars.ACCOUNT_TYPE + " = 'com.htc.pcsc' AND " + CalendarContract.Calendars.ACCOUNT_NAME + " LIKE '%school_holidays%' THEN 9 " +
                        "WHEN " + CalendarContract.Calendars.ACCOUNT_TYPE + " = 'LOCAL' AND " + CalendarContract.Calendars.ACCOUNT_NAME + " NOT LIKE '%holidays_account%' THEN 10 " +
                        "WHEN " + CalendarContract.Calendars.ACCOUNT_TYPE + " = 'com.htc.pcsc' AND " + CalendarContract.Calendars.ACCOUNT_NAME + " NOT LIKE '%holidays_account%' THEN 11 " +
                        "ELSE 4 END ASC, " +
                        "" + CalendarContract.Calendars.ACCOUNT_NAME + " ASC, " +
                        "" + CalendarContract.Calendars.IS_PRIMARY + " DESC, " +
                        "" + CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " DESC, " +
                        "" + CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " COLLATE NOCASE ASC"
                :
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " ASC";

        // Hide conditions are ANDed onto the writeable condition; when the selection is null,
        // buildHideExchangeSelection starts from "".
        if (hideExchangeCals != null) {
            selection = buildHideExchangeSelection(selection, hideExchangeCals);
        }

        calendarCursor = getCalendarCursor(context, CALENDAR_PROJECTION, selection, null, sortOrder, includeDeleted);

        if (calendarCursor != null) {
            // The ROM check runs once here, and its result is passed to fromCursor for every row.
            boolean deviceHasHauweiRom = EventUtil.deviceHasEmuiRom();

            data = new ArrayList<>();
            dataHidden = new ArrayList<>();

            calendarCursor.moveToPosition(-1);

            while (calendarCursor.moveToNext()) {
                CalendarModel cal = new CalendarModel();
                cal = cal.fromCursor(context, calendarCursor, deviceHasHauweiRom);

                // This test applies only when onlyWriteable is set and the favorite value is -1 or
                // lower; all other calendars are kept. Such a calendar stays shown if it is
                // visible, is the standard calendar from settings, is the last-used calendar, or
                // is listed in hiddenButWriteableCals; otherwise it goes to dataHidden. IDs are
                // compared as strings, so a standard calendar 42 matches a row whose getId() is
                // "42".
                if (onlyWriteable && !(cal.getFavorite() > -1)) {
                    if (cal.isVisible()) {
                        data.add(cal);
                    } else if (cal.getId().equals(Long.toString(Settings.EventDefaults.getStandardCalendar(context)))) {
                        data.add(cal);
                    } else if (cal.getId().equals(Long.toString(SettingsHelper.Eventdefaults.getLastUsedCalendarId(context)))) {
                        data.add(cal);
                    } else if (hiddenButWriteableCals != null && hiddenButWriteableCals.contains(cal.getId())) {
                        data.add(cal);
                    } else {
                        dataHidden.add(cal);
                    }
                } else {
                    data.add(cal);
                }
            }

            calendarCursor.close();

            // If no calendar qualified as shown, the hidden ones are returned whatever addHidden
            // says, so the caller still gets the writeable calendars that exist.
            if (data.isEmpty()) {
                return dataHidden;
            }

            // Merging the hidden calendars replaces the SQL order. Favorites (value not -1) come
            // first in ascending favorite order, the rest follow, and ties fall back to name.
            // Example: favorites 2 and 0 plus one non-favorite sort as 0, 2, then the
            // non-favorite. When addHidden is false, the hidden calendars are dropped.
            if (addHidden) {
                data.addAll(dataHidden);
                Collections.sort(data, (cal0, cal1) -> {

                    if ((cal0.getFavorite() != -1 && cal1.getFavorite() != -1)) {
                        if (cal0.getFavorite() > cal1.getFavorite()) {
                            return 1;
                        }
                        if (cal0.getFavorite() < cal1.getFavorite()) {
                            return -1;
                        }
                    } else {
                        if (cal0.getFavorite() != -1) {
                            return -1;
                        }
                        if (cal1.getFavorite() != -1) {
                            return 1;
                        }
                    }

                    // A calendar with a null name sorts after one with a non-null name.
                    if (cal0.getName() == null) {
                        return 1;
                    }
                    if (cal1.getName() == null) {
                        return -1;
                    }
                    return cal0.getName().compareTo(cal1.getName());
                });
            }
        } else {
            // A null cursor gives an empty list rather than null.
            return new ArrayList<>();
        }

        return data;
    }

    /**
     * Loads non-deleted calendars whose account name contains account, in provider order. It
     * passes false where loadCalendarsList passes the ROM check result.
     */
    public static ArrayList<CalendarModel> loadHolidaysCalendars(Context context, String account) {
        ArrayList<CalendarModel> data = new ArrayList<>();
        Cursor calendarCursor = null;

        String selection = CalendarContract.Calendars.ACCOUNT_NAME + " LIKE ?";
        // Wrapping the value in % makes LIKE match anywhere in the name, so "ab" matches "xaby".
        String[] selectionArgs = {"%" + account + "%"};

        calendarCursor = getCalendarCursor(context, CALENDAR_PROJECTION, selection, selectionArgs, null, false);


        if (calendarCursor != null) {
            calendarCursor.moveToPosition(-1);
            while (calendarCursor.moveToNext()) {
                CalendarModel cal = new CalendarModel();
                cal = cal.fromCursor(context, calendarCursor, false);
                data.add(cal);
            }

            calendarCursor.close();
        }

        return data;
    }

    public static String buildHideExchangeSelection(String selection, Set<String> hideExchangeCals) {
        if (hideExchangeCals != null && !hideExchangeCals.isEmpty()) {
            if (selection == null) selection = "";
            StringBuilder sb = new StringBuilder(selection);

            for (String s : hideExchangeCals) {
                String[] data = s.split(",");

                // Entries that split into more or fewer than two parts, such as an account name
                // containing a comma, are skipped without notice.
                if (data.length != 2) {
                    continue;
                }

                // quotes are doubled so the values stay SQL string literals
                String accName = data[0].replace("'", "''");
                String accType = data[1].replace("'", "''");

                // The AND joiner is added only after an existing condition or a previous entry.
                if (sb.length() > 0) {
                    sb.append(" AND ");
                }
                sb.append("(");
                sb.append(CalendarContract.Calendars.ACCOUNT_NAME).append(" != '").append(accName);
                sb.append("' OR ");

                sb.append(CalendarContract.Calendars.ACCOUNT_TYPE).append(" != '").append(accType).append("'");
                sb.append(")");
            }
            selection = sb.toString();
        }

        return selection;
    }

    /*
     *  --------- Hide-All Load --------
     */

    public static Set<String> loadExchangeAccountNameAndType(Context context, String accountName) {
        // Collects "accountName,accountType" strings for non-deleted calendars of the named
        // account whose type is in the Exchange-style list, in the format
        // buildHideExchangeSelection expects. The set drops repeats when one account has several
        // calendars of the same type.
        HashSet<String> accountNameAndType = new HashSet<>();

        String selection = buildExchangeAccountNameAndTypeSelection();
        String[] selectionArgs = buildExchangeAccountNameAndTypeArgs(accountName);

        // A null projection returns all columns, so the type column's position is looked up by
        // name.
        Cursor calendarCursor = getCalendarCursor(context, null, selection, selectionArgs, null, false);


        if (calendarCursor != null) {
            final int ACCOUNT_TYPE_POS = calendarCursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE);

            calendarCursor.moveToPosition(-1);
            while (calendarCursor.moveToNext()) {
                accountNameAndType.add(accountName + "," + calendarCursor.getString(ACCOUNT_TYPE_POS));
            }

            calendarCursor.close();
        }

        return accountNameAndType;
    }

    public static ArrayList<CalendarModel> loadExchangeCalendar(Context context, String accountName) {
        // Uses the same account filter as loadExchangeAccountNameAndType, but builds full
        // CalendarModel objects with the two-argument fromCursor.
        ArrayList<CalendarModel> data = new ArrayList<>();
        Cursor calendarCursor = null;

        String selection = buildExchangeAccountNameAndTypeSelection();
        String[] selectionArgs = buildExchangeAccountNameAndTypeArgs(accountName);

        calendarCursor = getCalendarCursor(context, CALENDAR_PROJECTION, selection, selectionArgs, null, false);


        if (calendarCursor != null) {
            calendarCursor.moveToPosition(-1);
            while (calendarCursor.moveToNext()) {
                CalendarModel cal = new CalendarModel();
                cal = cal.fromCursor(context, calendarCursor);
                data.add(cal);
            }

            calendarCursor.close();
        }

        return data;
    }

    /**
     * Has eight placeholders, in order: account name, one LIKE pattern, then six exact types.
     * buildExchangeAccountNameAndTypeArgs must supply values in the same order and count.
     */
    protected static String buildExchangeAccountNameAndTypeSelection() {
        return CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " +
                // generic fitered exchange
                "(" + CalendarContract.Calendars.ACCOUNT_TYPE + " LIKE ? OR " +
                // Nine folders
                CalendarContract.Calendars.ACCOUNT_TYPE + " = ? OR " +
                // others
                CalendarContract.Calendars.ACCOUNT_TYPE + " = ? OR " +
                CalendarContract.Calendars.ACCOUNT_TYPE + " = ? OR " +
                CalendarContract.Calendars.ACCOUNT_TYPE + " = ? OR " +
                CalendarContract.Calendars.ACCOUNT_TYPE + " = ? OR " +
                CalendarContract.Calendars.ACCOUNT_TYPE + " = ?" +
                ")";
    }

    /**
     * The second value is a LIKE pattern matching any type containing "exchange"; the remaining
     * six are compared with =.
     */
    protected static String[] buildExchangeAccountNameAndTypeArgs(String accountName) {
        return new String[]{
                accountName,
                "%exchange%",
                "com.ninefolders.hd3",
                "com.android.exchange",
                "com.samsung.android.exchange",
                "com.google.android.gm.exchange",
                "com.android.email.exchange",
                "com.microsoft.office.outlook.USER_ACCOUNT"
        };
    }

    /**
     * Loads non-deleted com.welmerel.bizcal calendars whose account name contains account, sorted
     * by display name.
     */
    public static ArrayList<CalendarModel> loadMSCalendars(Context context, String account) {
        ArrayList<CalendarModel> data = new ArrayList<>();
        Cursor calendarCursor = null;

        String selection = CalendarContract.Calendars.ACCOUNT_NAME + " LIKE ? AND "
                + CalendarContract.Calendars.ACCOUNT_TYPE + " = 'com.welmerel.bizcal'";
        String[] selectionArgs = {"%" + account + "%"};

        String sortOrder = CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " ASC";

        calendarCursor = getCalendarCursor(context, CALENDAR_PROJECTION, selection, selectionArgs, sortOrder, false);


        if (calendarCursor != null) {
            calendarCursor.moveToPosition(-1);
            while (calendarCursor.moveToNext()) {
                CalendarModel cal = new CalendarModel();
                cal = cal.fromCursor(context, calendarCursor, false);
                data.add(cal);
            }

            calendarCursor.close();
        }

        return data;
    }

    /**
     * Counts com.welmerel.bizcal calendars whose account name contains account. It calls the
     * resolver directly, so neither the permission check nor the DELETED == 0 filter of
     * getCalendarCursor applies, and it yields 0 when no cursor comes back.
     */
    public static int loadSyncAccountCalendarCount(Context context, String account) {
        int calCount = 0;
        Cursor calendarCursor = null;

        String selection = CalendarContract.Calendars.ACCOUNT_NAME + " LIKE ? AND "
                + CalendarContract.Calendars.ACCOUNT_TYPE + " = 'com.welmerel.bizcal'";
        String[] selectionArgs = {"%" + account + "%"};



        calendarCursor = context.getContentResolver().query(
                CalendarContract.Calendars.CONTENT_URI,
                MS_MINIMAL_CALENDAR_PROJECTION,
                selection,
                selectionArgs,
                null);

        if (calendarCursor != null) {
            calCount = calendarCursor.getCount();
            calendarCursor.close();
        }

        return calCount;
    }
}
