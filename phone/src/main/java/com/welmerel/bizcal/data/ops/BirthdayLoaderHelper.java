/*
 * Reads birthdays, birthday types and birthday accounts from the app's tasks content provider, and
 * birthday events from the device contacts provider, turning each cursor row into a model object.
 * Contact lookups first check the contacts permission group and return null without it. The
 * birthday list loaders build one SQL selection from several pieces: getSelectionForBizCalDB gives
 * visibility and trash filters as a list whose first element is the selection and whose rest are
 * its arguments. Callers then append date-range or name conditions, and getSortOrderForBizCalDB
 * gives the ORDER BY text. The placeholder arguments must stay in the same order as the "?" marks
 * they fill.
 */
package com.welmerel.bizcal.data.ops;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.birthday.LoadBirthdayParams;
import com.welmerel.bizcal.data.model.LinkedContact;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.birthday.BirthdayAccount;
import com.welmerel.bizcal.data.model.birthday.BirthdayType;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public abstract class BirthdayLoaderHelper {

    /**
     * Returns every birthday account row, or only rows whose account visibility is 1 when
     * includeInvisibleAccounts is false. A null context or a null cursor gives an empty list,
     * never null.
     */
    public static List loadBirthdayAccounts(Context context, boolean includeInvisibleAccounts) {
        List accounts = new ArrayList();
        if (context == null) {
            return accounts;
        }
        String selection = null;
        if (!includeInvisibleAccounts) {
            selection = "birthday_account_visibility=1";
        }
        Cursor c = context.getContentResolver().query(TasksContract.BirthdayAccounts.CONTENT_URI, null, selection, null, null);
        if (c == null) {
            return accounts;
        }
        // Puts the cursor before the first row so the moveToNext loop visits every row, starting
        // with row 0.
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            BirthdayAccount account = new BirthdayAccount().fromCursor(c);
            accounts.add(account);
        }
        c.close();
        return accounts;
    }

    /**
     * Resolves a contact's lookup key from its _ID with a one-column query; returns null without
     * the contacts permission, when no row matches, or when the column is absent from the result.
     */
    @Nullable
    public static String getLookUpKeyFromContactId(Context context, long contactID) {
        if (!PermissionGroupHelper.hasContactsPermission(context)) {
            return null;
        }
        String[] projection = new String[]{ContactsContract.Contacts.LOOKUP_KEY};
        String selection = ContactsContract.Contacts._ID + "=?";
        String[] selectionArgs = new String[]{Long.toString(contactID)};
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, selection, selectionArgs,  null);
        String lookUpKey = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int indexLookUp = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                if (indexLookUp > -1) {
                    lookUpKey = cursor.getString(indexLookUp);
                }
            }
            cursor.close();
        }
        return lookUpKey;
    }

    /**
     * Builds a single event data row for the contacts app: event mimetype, the birthday's date
     * string as start date, the numeric event type mapped from the birthday type, and its label.
     * The list always holds exactly one entry.
     */
    @NonNull
    public static ArrayList<ContentValues> getContentValuesForContactApp(Birthday birthday) {
        ArrayList<ContentValues> values = new ArrayList<>();
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
        v.put(ContactsContract.CommonDataKinds.Event.START_DATE, birthday.getBirthdayDate());
        v.put(ContactsContract.CommonDataKinds.Event.TYPE, BirthdayType.getIdFromBirthdayType(birthday.getType()));
        v.put(ContactsContract.CommonDataKinds.Event.LABEL, birthday.getLabel());
        values.add(v);
        return values;
    }

    /**
     * Finds the birthday whose birthday_data_id equals dataID and returns the first match. It
     * returns null for a missing context, an id of zero or below, a null cursor or no rows.
     */
    @Nullable
    public static Birthday loadBirthdayFromDataID(Context context, long dataID){
        if (context == null || dataID <= 0) {
            return null;
        }

        String[] birthdayDataArgs = new String[]{Long.toString(dataID)};
        Cursor birthdayCursor = context.getContentResolver().query(TasksContract.Birthdays.CONTENT_URI, null,"birthday_data_id = ?",birthdayDataArgs, null);

        if(birthdayCursor == null){
            return null;
        }else if(birthdayCursor.getCount() == 0){
            birthdayCursor.close();
            return null;
        }

        Birthday newBirthday = null;
        if(birthdayCursor.moveToFirst()){
            newBirthday = new Birthday().fromCursor(birthdayCursor, context);
        }
        birthdayCursor.close();
        return newBirthday;
    }

    /**
     * Reads every event data row under a contact entity URI and converts each into a Birthday,
     * skipping rows the conversion rejects. No contacts permission gives null; a null context or
     * URI gives an empty list. Because the permission check runs first, a null context reaches the
     * permission helper before it is tested here.
     */
    public static ArrayList<Birthday> loadBirthdaysFromEntity(Context context, Uri entityUri){
        if(!PermissionGroupHelper.hasContactsPermission(context)){
            return null;
        }

        ArrayList<Birthday> birthdaysList = new ArrayList<>();
        if(context == null || entityUri == null){
            return birthdaysList;
        }

        String selection = ContactsContract.Data.MIMETYPE+ "= ?";
        String[] selectionArgs = new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
        Cursor entityCursor = context.getContentResolver().query(entityUri, null,selection, selectionArgs, null);
        if(entityCursor == null){
            return birthdaysList;
        }

        entityCursor.moveToPosition(-1);
        while (entityCursor.moveToNext()){
            // Year -1 is passed as the params year, the same value loadBirthdays uses when no
            // params are given; a fresh params object is made for every row.
            LoadBirthdayParams params = new LoadBirthdayParams(context, -1);
            Birthday newBirthday = new Birthday();
            newBirthday = newBirthday.fromContactDatabaseCursor(entityCursor, context, params);
            if(newBirthday != null){
                birthdaysList.add(newBirthday);
            }
        }

        entityCursor.close();
        return birthdaysList;
    }

    /**
     * Loads birthdays for the contact an intent points to. Only data URIs whose text contains
     * "lookup" are used; the entity sub-directory is appended to them and the work passes to
     * loadBirthdaysFromEntity. Without the contacts permission it returns null, and for other bad
     * input an empty list.
     */
    public static ArrayList<Birthday> loadBirthdaysFromIntent(Context context, Intent entityIntent){
        if(!PermissionGroupHelper.hasContactsPermission(context)){
            return null;
        }

        ArrayList<Birthday> birthdaysList = new ArrayList<>();
        if(context == null || entityIntent == null || entityIntent.getData() == null || !entityIntent.getData().toString().contains("lookup")){
            return birthdaysList;
        }

        birthdaysList = loadBirthdaysFromEntity(context, Uri.withAppendedPath(entityIntent.getData(), ContactsContract.Contacts.Entity.CONTENT_DIRECTORY));
        return birthdaysList;
    }

    /**
     * Builds a lookup URI from the contact id and lookup key, appends the entity directory and
     * reads its events through loadBirthdaysFromEntity. A null key or an id of zero or below gives
     * an empty list.
     */
    public static ArrayList<Birthday> loadBirthdaysFromContactId(Context context, long contactId, @Nullable String lookUpKey){
        if(!PermissionGroupHelper.hasContactsPermission(context)){
            return null;
        }

        ArrayList<Birthday> birthdaysList = new ArrayList<>();
        if(context == null || lookUpKey == null || contactId <= 0){
            return birthdaysList;
        }

        Uri contactUri = ContactsContract.Contacts.getLookupUri(contactId, lookUpKey);
        birthdaysList = loadBirthdaysFromEntity(context, Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Entity.CONTENT_DIRECTORY));
        return birthdaysList;
    }

    /**
     * Copies the raw contact id, account type and account name of a linked contact into the given
     * birthday. Only the first raw contact row for that contact id is read, so a contact merged
     * from several raw contacts contributes one of them.
     */
    public static void loadFromRawContact(Context context, @NonNull Birthday birthday, @Nullable LinkedContact linkedContact) {
        if(!PermissionGroupHelper.hasContactsPermission(context)){
            return;
        }

        if (linkedContact == null) {
            return;
        }
        String[] selectionArgs = new String[] {Long.toString(linkedContact.getContactId()) };
        String[] projection = new String[]{ContactsContract.RawContacts._ID, ContactsContract.RawContacts.ACCOUNT_TYPE, ContactsContract.RawContacts.ACCOUNT_NAME};
        Cursor rawCursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, projection, ContactsContract.RawContacts.CONTACT_ID + "= ?", selectionArgs, null);
        if (rawCursor != null) {
            if (rawCursor.moveToFirst()) {
                birthday.rawContactId = rawCursor.getLong(rawCursor.getColumnIndex(ContactsContract.RawContacts._ID));
                birthday.setAccountType(rawCursor.getString(rawCursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE)));
                birthday.setAccountName(rawCursor.getString(rawCursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME)));
            }
            rawCursor.close();
            // loadAccountId runs whenever a cursor came back, even if it had no rows, so the
            // birthday's account id is refreshed from whatever account fields it holds at this
            // point.
            birthday.loadAccountId(context);
        }
    }

    /**
     * Shorthand that loads all birthday types, invisible ones included.
     */
    public static BirthdayType[] loadBirthdayTypes(Context context) {
        return loadInvisibleBirthdayTypes(context, true);
    }

    /**
     * Queries birthday types ordered by their type index ascending and returns them as an array. A
     * null cursor gives an empty array.
     */
    public static BirthdayType[] loadInvisibleBirthdayTypes(Context context, boolean includeInvisibleTypes) {
        List<BirthdayType> li = new ArrayList<BirthdayType>();
        String selection = null;
        if (!includeInvisibleTypes) {
            selection = "birthdaytype_visibility = 0";
        }
        Cursor c = context.getContentResolver().query(TasksContract.BirthdayTypes.CONTENT_URI, null, selection, null, "birthdaytype_type ASC");
        if (c != null) {
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                BirthdayType type = new BirthdayType().fromCursor(context, c);
                li.add(type);
            }
            c.close();
        }
        return li.toArray(new BirthdayType[0]);
    }

    /**
     * Looks up the stored row for one birthday type by its index, optionally only among visible
     * rows. If no row matches, a default BirthdayType built for that type is returned, so the
     * result is never null from this method.
     */
    public static BirthdayType loadType(Context context, BirthdayType.Type t, boolean loadOnlyVisible) {
        String selection = "birthdaytype_type = " + t.getIndex();
        if (loadOnlyVisible) {
            selection = selection + " AND birthdaytype_visibility = 1";
        }
        Cursor c = context.getContentResolver().query(TasksContract.BirthdayTypes.CONTENT_URI, null, selection, null, null);
        BirthdayType type = null;
        if (c != null) {
            if (c.moveToFirst()) {
                type = new BirthdayType().fromCursor(context, c);
            }
            c.close();
        }
        if (type != null) {
            return type;
        }
        type = new BirthdayType().getDefaultFromType(context, t);
        return type;
    }

    /**
     * Loads birthdays whose month and day fall between the start and end dates within one year,
     * optionally filtered by a name substring. Months are counted from 0, so February is month 1
     * and December month 11.
     */
    public static ArrayList<Birthday> loadBirthdaysInYear(Context context, boolean excludeTrashedBirthdays, boolean includeInvisibleBirthdayTypes, boolean loadBirthdaysFromInvisibleAccounts, int sortBy, @Nullable String searchFilter, int year, int startWeekdayOfMonth, int startMonthOfYear, int endWeekdayOfMonth, int endMonthOfYear) {
        // in non-leap years a range ending on February 28 also covers birthdays on February 29
        if (!DateTimeUtil.isLeapYear(year)) {
            if (endMonthOfYear == 1 && endWeekdayOfMonth == 28) {
                endWeekdayOfMonth = 29;
            }
        }
        String selectionForBirthdays = "";
        // The range January 1 to December 31 (day 1 of month 0 to day 31 of month 11) adds no date
        // condition at all.
        if (startWeekdayOfMonth != 1 || startMonthOfYear != 0 || endWeekdayOfMonth != 31 || endMonthOfYear != 11) {
            //select everything which lies in the range we are interested in
            selectionForBirthdays = "((birthday_month > " + startMonthOfYear + " AND birthday_month < " + endMonthOfYear + ")";
            selectionForBirthdays += " OR (" + startMonthOfYear + " = " + endMonthOfYear + " AND " +
                    "birthday_month = " + startMonthOfYear + " AND birthday_day_of_month >= " + startWeekdayOfMonth + " AND birthday_day_of_month <= " + endWeekdayOfMonth + ")";
            selectionForBirthdays += " OR (" + startMonthOfYear + " <> " + endMonthOfYear + " AND((birthday_month = " + startMonthOfYear + " AND birthday_day_of_month >= " + startWeekdayOfMonth + ")" +
                    " OR (birthday_month = " + endMonthOfYear + " AND birthday_day_of_month <= " + endWeekdayOfMonth + ")))" + ")";
        }
        List<String> searchFilterSelectionArgs = null;
        if (searchFilter != null) {
            // A search filter that is present but empty yields an empty result without querying;
            // null means no name filter.
            if ("".equals(searchFilter)) {
                return new ArrayList<Birthday>();
            } else {
                if (!TextUtils.isEmpty(selectionForBirthdays)) {
                    selectionForBirthdays += " AND ";
                }
                selectionForBirthdays += "(birthday_name LIKE ?)";

                searchFilterSelectionArgs = new ArrayList<>();
                // The filter is wrapped in percent signs so LIKE matches it anywhere in the name;
                // its single argument fills the "?" just added.
                searchFilterSelectionArgs.add("%" + searchFilter + "%");
            }
        }
        // The year travels in the params object, which the Birthday conversion receives for every
        // row.
        LoadBirthdayParams params = new LoadBirthdayParams(context, year);
        return loadBirthdays(context, params, excludeTrashedBirthdays, includeInvisibleBirthdayTypes, loadBirthdaysFromInvisibleAccounts, sortBy, selectionForBirthdays, searchFilterSelectionArgs);

    }

    /**
     * Runs the combined birthday query and converts each row. The result is null when the context
     * is missing, the cursor is null or no row matches, so callers must handle null as well as an
     * empty list.
     */
    public static ArrayList<Birthday> loadBirthdays(Context context, LoadBirthdayParams params, boolean excludeTrashedBirthdays, boolean includeInvisibleBirthdayTypes, boolean loadBirthdaysFromInvisibleAccounts, int sortBy, String selectionForBirthdays, List<String> selectionArgsList) {
        if (context == null) {
            return null;
        }

        if(params == null){
            params = new LoadBirthdayParams(context, -1);
        }

        // Text filter is null here, so the returned list holds only the selection string and no
        // arguments.
        ArrayList<String> selections = BirthdayLoaderHelper.getSelectionForBizCalDB(includeInvisibleBirthdayTypes, loadBirthdaysFromInvisibleAccounts, excludeTrashedBirthdays, null);
        // Removing element 0 leaves just the placeholder arguments; any caller arguments are
        // appended after them, matching the order in which the extra selection is appended after
        // the base selection.
        String selection = selections.remove(0);
        if (selectionArgsList != null) {
            selections.addAll(selectionArgsList);
        }

        String[] selectionArgs = selections.toArray(new String[0]);

        if (!TextUtils.isEmpty(selectionForBirthdays)) {
            if (!TextUtils.isEmpty(selection)) {
                selection += " AND ";
            }
            selection += selectionForBirthdays;
        }

        // A sortBy of -1 gives a null sort order, leaving row order to the provider.
        String sortOrder = BirthdayLoaderHelper.getSortOrderForBizCalDB(sortBy);
        Cursor cursor = context.getContentResolver().query(TasksContract.Birthdays.CONTENT_URI, null, selection, selectionArgs, sortOrder);

        if (cursor == null) {
            return null;
        } else if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        ArrayList<Birthday> birthdays = new ArrayList<>();
        // One Gson instance is created per call and shared by all rows.
        Gson gson = Util.getSimpleGson();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            final Birthday item = new Birthday().fromCursor(cursor, context, params, gson);
            // A birthday without a year is always kept; one with a year is kept only if its
            // computed new age is zero or more.
            if (item != null && (!item.isWithYear() || item.newAge >= 0)) {
                birthdays.add(item);
            }
        }
        cursor.close();
        return birthdays;
    }

    /**
     * Loads one birthday by its birthday_id, converting it without params or Gson; returns null
     * for a missing context, a null cursor or no match.
     */
    public static Birthday loadBirthday(Context context, String rowId) {
        if (context == null) {
            return null;
        }
        Birthday item = null;

        String selection = "birthday_id =?";
        String[] selectionArgs = new String[] { rowId };
        Cursor c = context.getContentResolver().query(TasksContract.Birthdays.CONTENT_URI, null, selection, selectionArgs, null);
        if (c == null)
        {
            return null;
        }
        c.moveToPosition(-1);
        if (c.moveToFirst()) {
            item = new Birthday().fromCursor(c, context, null, null);
        }
        c.close();
        return item;
    }

    /**
     * Uses the mode's default direction, with no reversal.
     */
    public static String getSortOrderForBizCalDB(int sortBy) {
        return getSortOrderForBizCalDB(sortBy, 0);
    }

    /**
     * Maps a sort mode to an ORDER BY clause. Modes 1, 3 and 6 sort ascending and every other mode
     * descending; reverseBoolean equal to 1 swaps the direction. Example: mode 4 with
     * reverseBoolean 0 gives "birthday_name COLLATE NOCASE DESC".
     */
    public static String getSortOrderForBizCalDB(int sortBy, int reverseBoolean) {
        if (sortBy == -1) {
            return null;
        }

        String justReversed = "DESC";
        String normal = "ASC";

        String sortOrderString;
        switch (sortBy) {
            case 1:
            case 3:
            case 6:
                sortOrderString = reverseBoolean == 1 ? justReversed : normal;
                break;
            default:
                sortOrderString = reverseBoolean == 1 ? normal : justReversed;
        }
        // Month, day, then case-insensitive name is the order for every mode not replaced below.
        String resultSortOrderString = "birthday_month " + sortOrderString + ", birthday_day_of_month " + sortOrderString + ", birthday_name COLLATE NOCASE " + sortOrderString;

        // Modes 3 and 4 sort by name only; modes 5 and 6 put the birth year ahead of month, day
        // and name.
        if (sortBy == 3 || sortBy == 4) {
            resultSortOrderString = "birthday_name COLLATE NOCASE " + sortOrderString;
        } else if (sortBy == 5 || sortBy == 6) {
            resultSortOrderString = "birthday_year " + sortOrderString + ", birthday_month " + sortOrderString + ", birthday_day_of_month " + sortOrderString + ", birthday_name COLLATE NOCASE " + sortOrderString;
        }
        return resultSortOrderString;
    }

    /**
     * Builds only the visibility, trash and text-filter conditions, with no position or sort-mode
     * condition.
     */
    public static ArrayList<String> getSelectionForBizCalDB(boolean includeInvisibleBirthdayTypes, boolean loadBirthdaysFromInvisibleAccounts, boolean excludeTrashedBirthdays, String textFilter) {
        return getSelectionForBizCalDB(includeInvisibleBirthdayTypes, loadBirthdaysFromInvisibleAccounts, excludeTrashedBirthdays, -1, null, -1, -1, -1, -1, textFilter);
    }

    /**
     * Returns a list whose first element is the WHERE text and whose later elements are its "?"
     * arguments. When both commingFrom and sortMode are set, it also keeps only rows on one side
     * of a position given by month, day, optional year and optional name (rowId). For the date
     * parts, commingFrom 0 selects rows that follow the position in the direction
     * getSortOrderForBizCalDB gives that mode, and 1 the rows before it.
     */
    public static ArrayList<String> getSelectionForBizCalDB(boolean includeInvisibleBirthdayTypes, boolean loadBirthdaysFromInvisibleAccounts, boolean excludeTrashedBirthdays, int commingFrom, String rowId, int day, int month, int year, int sortMode, String textFilter) {
        String selection = "";

        if (!includeInvisibleBirthdayTypes) {
            selection += "birthdaytype_visibility=1";
        }
        if (!loadBirthdaysFromInvisibleAccounts) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            // Conditions are joined with " AND " only when earlier text exists, so any subset of
            // filters yields valid SQL.
            selection += " (birthday_account_visibility = 1)";
        }

        if (excludeTrashedBirthdays) {
            if (selection.length() > 0) {
                selection += " AND ";
            }
            selection += "(birthday_trashed = 0)";
        }


        if (rowId != null) {
            // rowId is placed inside a quoted SQL literal, so each single quote is doubled to keep
            // the literal intact.
            rowId = rowId.replaceAll("'", "''");
        }

        if (commingFrom != -1 && sortMode != -1) {
            int asc;
            // sort modes 2, 4 and 6 flip the direction; modes without a case of their own select by month and day
            switch (sortMode) {
                case 2:
                default:
                    // Example: month 3, day 14, rowId "Bo" and asc 0 keep month 3 after day 14,
                    // any later month, and month 3 day 14 with names at or above "BO" ignoring
                    // case.
                    asc = commingFrom;
                    if (sortMode == 2) {
                        asc = (commingFrom + 1) % 2;
                    }
                    if (selection.length() > 0) {
                        selection += " AND ";
                    }
                    if (asc == 0) {
                        if (rowId != null) {
                            selection += "((birthday_month = " + month + " AND birthday_day_of_month > " + day + ") OR "
                                    + "(birthday_month > " + month + ") OR "
                                    + "(birthday_month = " + month + " AND birthday_day_of_month = " + day + " AND upper(birthday_name)" + " >= upper('" + rowId + "')))";
                        } else {
                            selection += "((birthday_month = " + month + " AND birthday_day_of_month >= " + day + ") OR "
                                    + "(birthday_month > " + month + "))";
                        }
                    } else {
                        if (rowId != null) {
                            selection += "((birthday_month = " + month + " AND birthday_day_of_month < " + day + ") OR "
                                    + "(birthday_month < " + month + ") OR "
                                    + "(birthday_month = " + month + " AND birthday_day_of_month = " + day + " AND upper(birthday_name)" + " < upper('" + rowId + "')))";
                        } else {
                            selection += "((birthday_month = " + month + " AND birthday_day_of_month < " + day + ") OR "
                                    + "(birthday_month < " + month + "))";
                        }
                    }
                    break;
                case 3:
                case 4:
                    asc = commingFrom;
                    if (sortMode == 4) {
                        asc = (commingFrom + 1) % 2;
                    }
                    // Name-only modes add no condition when there is no name to compare against.
                    if (rowId == null) {
                        break;
                    }
                    if (selection.length() > 0) {
                        selection += " AND ";
                    }

                    if (asc == 0) {
                        selection += "upper(birthday_name) >= upper('" + rowId + "')";
                    } else {
                        selection += "upper(birthday_name) < upper('" + rowId + "')";
                    }

                    break;
                case 5:
                case 6:
                    asc = commingFrom;
                    if (sortMode == 6) {
                        asc = (commingFrom + 1) % 2;
                    }

                    // With asc 0 these modes keep earlier dates: an earlier year, an earlier month
                    // in the same year, or an earlier day in the same month. Without a name that
                    // day itself is included; with a name, only same-day rows at or above it are.
                    if (asc == 0) {
                        if (selection.length() > 0) {
                            selection += " AND ";
                        }
                        if (rowId != null) {
                            selection += "((birthday_month = " + month + " AND birthday_day_of_month < " + day + " AND birthday_year = " + year + ") OR "
                                    + "(birthday_month = " + month + " AND birthday_day_of_month = " + day + " AND birthday_year = " + year + " AND upper(birthday_name)" + " >= upper('" + rowId + "')) OR "
                                    + "(birthday_month < " + month + " AND birthday_year = " + year + ") OR "
                                    + "(birthday_year < " + year + "))";
                        } else {
                            selection += "((birthday_month = " + month + " AND birthday_day_of_month <= " + day + " AND birthday_year = " + year + ") OR "
                                    + "(birthday_month < " + month + " AND birthday_year = " + year + ") OR "
                                    + "(birthday_year < " + year + "))";
                        }

                    } else if (asc == 1) {
                        if (selection.length() > 0) {
                            selection += " AND ";
                        }

                        if (rowId != null) {
                            selection += "((birthday_month = " + month + " AND birthday_day_of_month > " + day + " AND birthday_year = " + year + ") OR "
                                    + "(birthday_month = " + month + " AND birthday_day_of_month = " + day + " AND birthday_year = " + year + " AND upper(birthday_name)" + " < upper('" + rowId + "')) OR "
                                    + "(birthday_month > " + month + " AND birthday_year = " + year + ") OR "
                                    + "(birthday_year > " + year + "))";
                        } else {
                            selection += "((birthday_month = " + month + " AND birthday_day_of_month > " + day + " AND birthday_year = " + year + ") OR "
                                    + "(birthday_month > " + month + " AND birthday_year = " + year + ") OR "
                                    + "(birthday_year > " + year + "))";
                        }
                    }
                    break;
            }
        }

        ArrayList<String> selectionWithArgs = new ArrayList<String>();
        if (textFilter != null) {
            String text = "%" + textFilter + "%";
            if (selection.length() > 0) {
                selection += " AND ";
            }
            // The text is matched against both name and description, so the same pattern is added
            // twice, once for each placeholder.
            selection += "(birthday_name LIKE ? OR birthday_description LIKE ?)";
            // The selection goes in first, as loadBirthdays removes element 0 and treats the rest
            // as arguments.
            selectionWithArgs.add(selection);
            selectionWithArgs.add(text);
            selectionWithArgs.add(text);
        } else {
            selectionWithArgs.add(selection);
        }


        return selectionWithArgs;
    }
}
