/*
 * Copies birthday and other event dates from the device contacts into the app's birthday table on
 * the IntentService worker thread, or, when asked, imports the birthday events of an older BC1
 * calendar instead. onHandleIntent reads three boolean extras and may skip a run that comes within
 * five minutes of the last sync. Otherwise it runs either importBC1Birthdays or syncBirthdays,
 * which pulls contact details through loadLinkedContactsIntoBirthdays. After a contact sync it
 * sets type visibility on the first sync, or refreshes alerts on later ones. Two static flags
 * decide in onStartCommand whether a new start is queued. A bound client attaches a
 * BirthdayProgressListener through ServiceBinder, and that binder's monitor orders listener
 * registration against the final "finished" callback.
 */
package com.welmerel.bizcal.data.birthday;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.welmerel.bizcal.data.model.LinkedContact;
import com.welmerel.bizcal.data.model.birthday.Birthday;
import com.welmerel.bizcal.data.model.birthday.BirthdayAccount;
import com.welmerel.bizcal.data.model.birthday.BirthdayAlert;
import com.welmerel.bizcal.data.model.birthday.BirthdayReminder;
import com.welmerel.bizcal.data.model.birthday.BirthdayType;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.tasks.Account;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.data.ops.BirthdayLoaderHelper;
import com.welmerel.bizcal.data.ops.CalendarOperation;
import com.welmerel.bizcal.data.ops.CalendarQueryHandler;
import com.welmerel.bizcal.data.provider.TasksContract;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.util.BirthdayUtil;
import com.welmerel.bizcal.util.Util;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

@SuppressLint("WrongThreadInterprocedural")
public class UpdateBirthdaysService extends IntentService {
    /**
     * Columns read from each contacts Data event row and handed to
     * Birthday.fromContactDatabaseCursor. The RawContacts columns (source id, account type and
     * name) are read through the Data view, which is how each birthday learns its owning account.
     */
    public static final String[] CONTACTS_EVENT_BIRTHDAY_PROJECTION = new String[]
            {ContactsContract.Data.DISPLAY_NAME,
                    ContactsContract.Data.LOOKUP_KEY,
                    ContactsContract.Data.CONTACT_ID,
                    ContactsContract.Data.PHOTO_THUMBNAIL_URI,
                    ContactsContract.Data._ID,
                    ContactsContract.Data.RAW_CONTACT_ID,
                    ContactsContract.RawContacts.SOURCE_ID,
                    ContactsContract.RawContacts.ACCOUNT_TYPE,
                    ContactsContract.RawContacts.ACCOUNT_NAME,
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Event.LABEL,
                    ContactsContract.CommonDataKinds.Event.START_DATE,
                    ContactsContract.CommonDataKinds.Event.TYPE};
    /**
     * Static, so it outlives a single service instance. It is true from an accepted start until
     * onHandleIntent completes or aborts, and while it is true further starts are not passed to
     * the IntentService queue.
     */
    private static boolean mIsStarted = false;
    /**
     * Set when a run completes or is skipped, and cleared by onStartCommand when a new run is
     * queued. setListener reads it so that a listener attaching after the end is told at once.
     */
    private static boolean mUpdateFinished = false;
    /**
     * Written from the binder caller's thread and read on the worker thread; null until a bound
     * client registers.
     */
    private BirthdayProgressListener mProgressListener = null;
    /**
     * Besides being returned from onBind, this object is the lock that both
     * ServiceBinder.setListener (a synchronized instance method) and the final block of
     * onHandleIntent take.
     */
    private final ServiceBinder mBinder = new ServiceBinder();
    /**
     * Running count of BC1 instance rows read, reported through onProgressChanged.
     */
    private int mProgressCount = 0;
    public UpdateBirthdaysService() {
        super("UpdateBirthdaysService");
    }

    /**
     * The import flag sends onHandleIntent down the BC1 import branch instead of the contact sync.
     * The full-sync flag makes every matched stored birthday be rewritten and its contact details
     * reloaded.
     */
    public static Intent getIntent(Context context, boolean importOldBirthdays, boolean doFullSync) {
        Intent intent = new Intent(context, UpdateBirthdaysService.class);
        intent.putExtra("key_birthday_service_import_old_birthdays", importOldBirthdays);
        intent.putExtra("key_birthday_service_do_full_sync", doFullSync);
        return intent;
    }

    /**
     * Used for periodic triggers: it never imports, and it adds the timestamp check so that a call
     * within five minutes of the last completed sync does nothing.
     */
    public static Intent getIntentRepeatingCall(Context context, boolean doFullSync) {
        Intent intent = getIntent(context, false, doFullSync);
        intent.putExtra("key_birthday_service_check_timestamp_of_last_sync", true);
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only a start arriving while no run is in flight reaches IntentService, which queues the
        // intent for onHandleIntent. For example, three starts in quick succession give a single
        // run. START_NOT_STICKY keeps the system from restarting the service with a null intent
        // after it is killed.
        if (!mIsStarted) {
            super.onStartCommand(intent, flags, startId);
            mIsStarted = true;
            mUpdateFinished = false;
        }

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding only hands out the ServiceBinder for progress callbacks; work starts solely
        // through startService intents.
        return mBinder;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, so all content provider queries below block
        // only that thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        boolean checkLastSync = false;
        boolean importBC1Birthdays = false;
        boolean doFullSync = false;

        // A null intent leaves all three flags false, which means a plain incremental contact
        // sync.
        if (intent != null) {
            checkLastSync = intent.getBooleanExtra("key_birthday_service_check_timestamp_of_last_sync", false);
            importBC1Birthdays = intent.getBooleanExtra("key_birthday_service_import_old_birthdays", false);
            doFullSync = intent.getBooleanExtra("key_birthday_service_do_full_sync", false);
        }

        // 1000 * 60 * 5 = 300000 ms. If the last sync was stored at time t, a repeating call at t
        // + 200000 ms is skipped and one at t + 300001 ms runs. Both flags are reset so the next
        // start is accepted. progressFinished is not called here, but a listener attaching later
        // gets it from setListener.
        if (checkLastSync && System.currentTimeMillis() - SettingsHelper.Birthday.getBirthdaysLastSyncTimestamp(this) <= (1000 * 60 * 5)) {
            //less than 5 minutes since last sync. Abort
            mIsStarted = false;
            mUpdateFinished = true;
            return;
        }

        // onStartCommand clears this flag whenever it queues an intent, so reaching this point
        // with it set means no fresh start reset it; the method then returns without touching the
        // listener or the timestamp.
        if (mUpdateFinished) {
            return;
        }

        boolean firstSync;

        // Whether this is the first sync comes from a stored setting, not from the contents of the
        // birthday table.
        if (!SettingsHelper.Birthday.isBirthdayCalendarCreated(this)) {
            firstSync = true;
        } else {
            firstSync = false;
        }

        BirthdayType[] types = null;
        ArrayList<Birthday> syncedBirthdays = null;

        // The import branch does no contact sync and no alert update; only the progress
        // notification and timestamp below follow it.
        if (importBC1Birthdays) {
            importBC1Birthdays();
        } else {
            LoadBirthdayParams params;
            if (firstSync) {
                // On the first sync the types and the local account are created, and the created
                // flag is stored before the contact sync runs. The next run therefore takes the
                // incremental path even if this sync returns nothing.
                types = BirthdayUtil.initBirthdayTypes(getApplicationContext());
                BirthdayAccount localAccount = new BirthdayAccount().localAccount();
                localAccount.save(this);
                params = new LoadBirthdayParams(this, -1, types);
                SettingsHelper.Birthday.setBirthdayCalendarCreated(this, true);

                //if birthday calendar from BC1 still exists, hide it
                hideBC1BirthdayCalendar();
            } else {
                params = new LoadBirthdayParams(this, -1);
            }

            // Without contacts permission syncedBirthdays stays null. The first sync still saves
            // the types, just without the size-based hiding.
            if (PermissionGroupHelper.hasContactsPermission(this)) {
                syncedBirthdays = syncBirthdays(getApplication(), params, firstSync, doFullSync);
            }

            // types is non-null only on the first sync, which is the only time it is passed here.
            if (firstSync) {
                setBirthdayTypeVisibility(getApplication(), types, syncedBirthdays);
            } else {
                BirthdayAlert.updateBirthdayAlerts(getApplicationContext());
            }
        }

        // Shares the monitor with setListener. A listener registered before this block is notified
        // here, and one registered after sees mUpdateFinished true and is notified by setListener,
        // so it gets progressFinished once either way.
        synchronized (mBinder) {
            if (mProgressListener != null) {
                mProgressListener.progressFinished();
            }

            // This timestamp is what the five-minute check at the top of this method compares
            // against.
            SettingsHelper.Birthday.setBirthdaysLastSyncTimestamp(this, System.currentTimeMillis());

            mIsStarted = false;
            mUpdateFinished = true;
        }
    }

    @SuppressLint("MissingPermission")
    private void setBirthdayTypeVisibility(Context context, BirthdayType[] types, ArrayList<Birthday> birthdays) {
        if (context == null || types == null) {
            return;
        }

        int favoriteCount;
        for (BirthdayType type : types) {
            if (type.getType() == BirthdayType.Type.BIRTHDAY) {
                favoriteCount = 0;
                //Check for favorite calendars
                Cursor calendarCursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);

                if (calendarCursor != null) {

                    // Positions the cursor before the first row so the moveToNext loop visits
                    // every row, starting with the first.
                    calendarCursor.moveToPosition(-1);
                    CalendarModel currentCalendar;
                    while (calendarCursor.moveToNext()) {
                        currentCalendar = new CalendarModel().fromCursor(context, calendarCursor);
                        if (currentCalendar.getFavorite() > -1) {
                            favoriteCount++;
                        }
                    }

                    calendarCursor.close();
                }

                //check for favorite tasklists
                calendarCursor = context.getContentResolver().query(TasksContract.Tasklists.CONTENT_URI, null, null, null, null);

                if (calendarCursor != null) {

                    calendarCursor.moveToPosition(-1);
                    Tasklist currentTasklist;
                    while (calendarCursor.moveToNext()) {
                        currentTasklist = new Tasklist().fromCursor(calendarCursor, context);
                        if (currentTasklist.getFavorite() > -1) {
                            favoriteCount++;
                        }
                    }

                    calendarCursor.close();
                }

                // With 301 synced birthdays the birthday type is hidden; with 300 or fewer, or a
                // null list, its visibility is left as initialised.
                if (birthdays != null && birthdays.size() > 300) {
                    type.setVisible(false);
                }

                if (favoriteCount > 0) {
                    type.setFavorite(10 + favoriteCount);
                } else {
                    type.setFavorite(-1);
                }
            } else {
                type.setFavorite(-1);
            }

            type.save(context);
        }
    }

    /**
     * setMax and onProgressChanged are called on the worker thread during the BC1 import, and
     * progressFinished is called either on the worker thread or on the thread that calls
     * setListener.
     */
    public interface BirthdayProgressListener {
        void onProgressChanged(int progress);

        void setMax(int max);

        void progressFinished();
    }

    /**
     * Inner class, so it reads and writes the service's listener and flags directly.
     */
    public class ServiceBinder extends Binder {
        /**
         * -1 means no total is known yet. importBC1Birthdays stores the instance row count here so
         * a listener attaching mid-import still receives setMax.
         */
        private int max = -1;

        /**
         * Replays the state a late listener missed: the total, if known, and completion, if
         * already reached.
         */
        public synchronized void setListener(BirthdayProgressListener listener) {
            mProgressListener = listener;

            if (max != -1) {
                mProgressListener.setMax(max);
            }

            if (mUpdateFinished) {
                mProgressListener.progressFinished();
            }
        }

    }

    /**
     * Reconciles the contact event rows with the stored birthday rows. On the first sync all
     * loaded birthdays are inserted. Later syncs delete stored rows whose data id is gone, drop
     * unchanged ones from the list, and save only new or changed entries. Returns null when the
     * context is null or no event rows exist; otherwise it returns the list that was written.
     */
    public ArrayList<Birthday> syncBirthdays(Context context, LoadBirthdayParams params, boolean firstSync, boolean doFullSync) {
        if (context == null) {
            return null;
        }

        // Removes rows carrying the deletion flag before any comparison, so they are neither
        // matched nor resaved.
        String selection = "birthdays.sync_deleted_flag = ?";
        String[] selectionArgs = new String[]{"1"};

        //First delete all "should delete" birthdays
        context.getContentResolver().delete(TasksContract.Birthdays.CONTENT_URI, selection, selectionArgs);

        // get all contact events
        selection = ContactsContract.Data.MIMETYPE + "= ?";
        selectionArgs = new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE};
        // Sorting by contact id keeps each contact's rows adjacent, so allIds gets each id once.
        // For example, rows for contacts 5, 5, 8 give [5, 8].
        String sortOrder = ContactsContract.Data.CONTACT_ID + " ASC";
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                CONTACTS_EVENT_BIRTHDAY_PROJECTION, selection, selectionArgs, sortOrder);

        if (cursor == null) {
            return null;
        }
        // Returns before the comparison, so stored rows and the default year are left as they
        // were.
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        ArrayList<Birthday> contactBirthdays = new ArrayList<>();
        Birthday loadBirthday;

        int sumYear = 0;
        int countYear = 0;
        long oldContactId = -1;
        ArrayList<Long> allIds = new ArrayList<>();

        String accountName;
        String accountType;

        // The accounts already known, to which each new account pair found in the contact rows is
        // appended after saving.
        List<Account> availableBirthdayAccounts = BirthdayLoaderHelper.loadBirthdayAccounts(context, true);
        boolean birthdayAccountAlreadySaved;

        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            loadBirthday = new Birthday().fromContactDatabaseCursor(cursor, context, params);
            // A null result means the row did not yield a birthday; such rows add no id, year or
            // account.
            if (loadBirthday != null) {
                if (loadBirthday.contactId != oldContactId) {
                    allIds.add(loadBirthday.contactId);
                    oldContactId = loadBirthday.contactId;
                }
                contactBirthdays.add(loadBirthday);
                // Only known years count toward the average. For 1980, 1990 and an unknown year,
                // the sum is 3970 and the count 2, so the default year stored is 1985; with no
                // known year it is 0.
                if (loadBirthday.year > 0) {
                    sumYear += loadBirthday.year;
                    countYear++;
                }
                accountName = loadBirthday.getAccountName();
                accountType = loadBirthday.getAccountType();

                birthdayAccountAlreadySaved = false;

                // Checking against the in-memory list, which grows as accounts are saved, stores
                // each account name and type pair once even when many rows share it.
                if (accountName != null && accountType != null) {
                    for (Account account : availableBirthdayAccounts) {
                        if (accountName.equals(account.getName()) && accountType.equals(account.getType())) {
                            birthdayAccountAlreadySaved = true;
                            break;
                        }
                    }

                    if (!birthdayAccountAlreadySaved) {
                        BirthdayAccount newAccount = new BirthdayAccount(accountName, accountType);
                        newAccount.save(context);
                        availableBirthdayAccounts.add(newAccount);
                    }

                }
            }
        }
        cursor.close();

        int averageYear = 0;

        if (sumYear != 0) {
            averageYear = sumYear / countYear;
        }

        SettingsHelper.Birthday.setBirthdayDefaultYear(context, averageYear);

        ArrayList<LinkedContact> linkedContacts = null;
        // Incremental path: compare each stored contact-linked row with the freshly loaded list.
        if (!firstSync) {
            //sync
            if (!doFullSync) {
                //while not doing a full sync
                //only load the linked contact information for the contacts with birthdays
                linkedContacts = loadLinkedContactsIntoBirthdays(context, null, allIds);
            }

            // Only stored rows tied to a contact and a data row (ids not -1) take part; other
            // stored rows are neither updated nor deleted.
            selection = "birthday_contact_id<> -1 AND birthday_data_id<> -1";
            sortOrder = "birthday_contact_id ASC";
            Cursor birthdays = context.getContentResolver().query(TasksContract.Birthdays.CONTENT_URI, null, selection, null, sortOrder);

            if (birthdays != null) {

                if (birthdays.getCount() > 0) {
                    long dataId;
                    String birthdayId;
                    BirthdayType.Type type;
                    int color;
                    long contactId;
                    String lookupKey;
                    String date;
                    String labelDataBase;
                    int trashed;
                    String description;
                    int hasAlert;

                    int colorIndex = TasksContract.Birthdays.Columns.BIRTHDAY_COLOR.getIndex();
                    int dataIdIndex = TasksContract.Birthdays.Columns.BIRTHDAY_DATA_ID.getIndex();
                    int birthdayIdIndex = TasksContract.Birthdays.Columns.BIRTHDAY_ID.getIndex();
                    int typeIndex = TasksContract.Birthdays.Columns.BIRTHDAYTYPE_TYPE.getIndex();
                    int contactIdIndex = TasksContract.Birthdays.Columns.BIRTHDAY_CONTACT_ID.getIndex();
                    int lookupKeyIndex = TasksContract.Birthdays.Columns.BIRTHDAY_LOOKUP_KEY.getIndex();
                    int dateIndex = TasksContract.Birthdays.Columns.BIRTHDAY_DATE.getIndex();
                    int labelIndex = TasksContract.Birthdays.Columns.BIRTHDAY_CUSTOM_LABEL.getIndex();
                    int nameIndex = TasksContract.Birthdays.Columns.BIRTHDAY_NAME.getIndex();
                    int trashedIndex = TasksContract.Birthdays.Columns.BIRTHDAY_TRASHED.getIndex();
                    int descriptionIndex = TasksContract.Birthdays.Columns.BIRTHDAY_DESCRIPTION.getIndex();
                    int hasAlertIndex = TasksContract.Birthdays.Columns.BIRTHDAY_HAS_REMINDERS.getIndex();
                    int linkedContactIndex = TasksContract.Birthdays.Columns.BIRTHDAY_LINKED_CONTACT.getIndex();


                    birthdays.moveToPosition(-1);

                    LinkedContact currentLinkedContactFromDB;
                    boolean linkedContactChanged;
                    Gson gson = Util.getSimpleGson();

                    while (birthdays.moveToNext()) {
                        //find it in contactBirthdays
                        linkedContactChanged = false;
                        dataId = birthdays.getLong(dataIdIndex);

                        birthdayId = birthdays.getString(birthdayIdIndex);

                        boolean found = false;

                        // Searching from the end means that when an unchanged entry is removed at
                        // index i, the break that follows leaves no index to shift. A match makes
                        // the entry an update of the stored row; no match leads to the delete
                        // below.
                        for (int i = contactBirthdays.size() - 1; i >= 0; i--) {
                            if (dataId == contactBirthdays.get(i).dataId) {
                                found = true;

                                loadBirthday = contactBirthdays.get(i);


                                type = BirthdayType.Type.get(birthdays.getInt(typeIndex));
                                contactId = birthdays.getLong(contactIdIndex);
                                lookupKey = birthdays.getString(lookupKeyIndex);
                                date = birthdays.getString(dateIndex);

                                labelDataBase = birthdays.getString(labelIndex);

                                // The linked contact stored as JSON with the row, used to detect
                                // changed contact details.
                                currentLinkedContactFromDB = gson.fromJson(birthdays.getString(linkedContactIndex), LinkedContact.class);

                                // Only filled on incremental, non-full syncs. Details that differ
                                // apart from their id mark the row as changed, and the fresh
                                // details are attached either way.
                                if (linkedContacts != null) {
                                    for (LinkedContact linkedContact : linkedContacts) {
                                        if (linkedContact.getContactId() == loadBirthday.contactId) {
                                            if (!linkedContact.equalsIgnoreId(currentLinkedContactFromDB)) {
                                                linkedContactChanged = true;
                                            }
                                            loadBirthday.addLinkedContactInformation(linkedContact);
                                            break;
                                        }
                                    }
                                }

                                // Null-safe label equality: both null gives true, exactly one null
                                // gives false, otherwise equals decides. For example, a stored
                                // "Work" against a contact label of null gives false.
                                boolean labelEquals = (labelDataBase == null || loadBirthday.label != null) && (labelDataBase != null || loadBirthday.label == null) && (labelDataBase == null || labelDataBase.equals(loadBirthday.label));

                                // Any difference, or a full sync, keeps the entry for saving;
                                // otherwise it is dropped from the list at the else below.
                                if (doFullSync || linkedContactChanged || type != loadBirthday.type || contactId != loadBirthday.contactId || !lookupKey.equals(loadBirthday.lookupKey) || !date.equals(loadBirthday.date) || !labelEquals) {
                                    color = birthdays.getInt(colorIndex);
                                    trashed = birthdays.getInt(trashedIndex);
                                    description = birthdays.getString(descriptionIndex);
                                    hasAlert = birthdays.getInt(hasAlertIndex);

                                    // Carrying the stored id makes the later save overwrite this
                                    // row instead of adding a new one.
                                    loadBirthday.setId(birthdayId);

                                    //only update color if it has not beend changed by the user
                                    if(type != loadBirthday.getType() && color == type.getColor(context)) {
                                        //update color if birthdays get moved
                                        loadBirthday.setCollectionColor(loadBirthday.getType().getColor(context));
                                        loadBirthday.setColor(loadBirthday.getType().getColor(context));
                                    }

                                    // A stored name that differs from the stored linked contact's
                                    // name is kept over the name from contacts.
                                    String oldName = birthdays.getString(nameIndex);
                                    if (oldName != null && !oldName.equals(currentLinkedContactFromDB.getName())) {
                                        loadBirthday.name = oldName;
                                    }

                                    // Trashed state, description and reminder flag come only from
                                    // the stored row, since contact data has no such fields.
                                    loadBirthday.trashed = (trashed == 1);
                                    loadBirthday.setDescription(description);
                                    loadBirthday.setHasReminders(hasAlert >= 1);
                                } else {
                                    contactBirthdays.remove(i);
                                }

                                break;
                            }
                        }

                        // The stored row's data id no longer appears among the contact event rows,
                        // so the row is deleted.
                        if (!found) {
                            //The element from database is no longer in contactBirthdays
                            //remove it from database
                            Birthday deleteBirthday = new Birthday();
                            deleteBirthday.setId(birthdayId);
                            deleteBirthday.delete(context, 2);
                        }
                    }
                }

                birthdays.close();
            }

            // Entries with no stored row never passed through the matching loop, so this is where
            // they get their contact details.
            if (!doFullSync && linkedContacts != null) {
                for (Birthday birthday : contactBirthdays) {
                    if (birthday.getLinkedContact() == null) {
                        for (LinkedContact linkedContact : linkedContacts) {
                            if (linkedContact.getContactId() == birthday.contactId) {
                                birthday.addLinkedContactInformation(linkedContact);
                            }
                        }
                    }
                }
            }
        }

        if (doFullSync) {
            // A full sync attaches the details straight to the birthdays, using the untouched
            // allIds.
            loadLinkedContactsIntoBirthdays(context, contactBirthdays, allIds);
        }

        if (!firstSync) {
            // Incremental syncs save the remaining new and changed entries; the first sync inserts
            // everything loaded.
            Birthday.saveBirthdays(context, 2, contactBirthdays);
        } else {
            Birthday.insertBirthdays(context, contactBirthdays);
        }

        return contactBirthdays;
    }

    /**
     * Scans the email, phone, postal-address and event Data rows, sorted by contact id, and builds
     * one LinkedContact per contact whose id is in allIds. It keeps the first email, phone and
     * address of each contact. With a birthday list, each contact is attached to the birthdays
     * with that contact id and the returned list stays empty; with null, the contacts are
     * collected into the returned list. Handled ids are removed from allIds.
     */
    private static ArrayList<LinkedContact> loadLinkedContactsIntoBirthdays(Context context, ArrayList<Birthday> birthdays, ArrayList<Long> allIds) {
        if (context == null) {
            return null;
        }

        ArrayList<LinkedContact> linkedContacts = new ArrayList<>();

        String[] projection = new String[]{ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DATA1,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_THUMBNAIL_URI};

        String selection = "(" + ContactsContract.Data.MIMETYPE + "= ? OR " + ContactsContract.Data.MIMETYPE + "= ? OR " + ContactsContract.Data.MIMETYPE + "= ? OR " + ContactsContract.Data.MIMETYPE + "= ?)";

        String[] selectionArgs = new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};

        String sortOrder = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " ASC";
        Cursor contactsCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, sortOrder);

        if (contactsCursor != null) {

            if (contactsCursor.getCount() > 0) {
                contactsCursor.moveToPosition(-1);

                long contactId;
                long oldContactId = -1;
                // Remembers the last skipped contact so its remaining adjacent rows are skipped
                // without searching allIds again.
                long contactsToNotLookAtId = -1;

                LinkedContact currentLinkedContact = null;
                boolean nameIdPhotoSet = false;
                boolean emailSet = false;
                boolean phoneSet = false;
                boolean addressSet = false;

                String mimeType;
                while (contactsCursor.moveToNext()) {
                    contactId = contactsCursor.getLong(contactsCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));

                    // A new contact id means the previous contact is complete and is handed over
                    // before a fresh one is started.
                    if (contactId != oldContactId) {
                        if (contactId == contactsToNotLookAtId) {
                            continue;
                        }

                        if (!allIds.contains(contactId)) {
                            contactsToNotLookAtId = contactId;
                            continue;
                        }

                        if (currentLinkedContact != null) {
                            if (birthdays != null) {
                                for (Birthday birthday : birthdays) {
                                    if (birthday.contactId == oldContactId) {
                                        birthday.addLinkedContactInformation(currentLinkedContact);
                                    }
                                }
                            } else {
                                linkedContacts.add(currentLinkedContact);
                            }
                        }

                        currentLinkedContact = new LinkedContact();
                        oldContactId = contactId;
                        nameIdPhotoSet = false;
                        emailSet = false;
                        phoneSet = false;
                        addressSet = false;

                        // Passing a long boxes it to Long, so this removes the value, not an
                        // index, and later contains checks search a shorter list.
                        allIds.remove(contactId);
                    }

                    // Still null only before the first accepted contact.
                    if (currentLinkedContact != null) {
                        // Name, id and thumbnail are taken from the first row of each contact.
                        if (!nameIdPhotoSet) {
                            currentLinkedContact.setName(contactsCursor.getString(contactsCursor.getColumnIndex(
                                    ContactsContract.Contacts.DISPLAY_NAME)));
                            currentLinkedContact.setContactId(contactId);
                            currentLinkedContact.setPhotoThumbUri(contactsCursor.getString(contactsCursor.getColumnIndex(
                                    ContactsContract.Contacts.PHOTO_THUMBNAIL_URI)));
                            nameIdPhotoSet = true;
                        }

                        // Event rows match none of the branches and only serve to mark the
                        // contact. Email.ADDRESS, Phone.NUMBER and
                        // StructuredPostal.FORMATTED_ADDRESS all name the DATA1 column, which is
                        // why DATA1 is in the projection.
                        mimeType = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
                        if (!emailSet && mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                            currentLinkedContact.setEmail(contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS)));
                            emailSet = true;
                        } else if (!phoneSet && mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                            currentLinkedContact.setPhone(contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                            phoneSet = true;
                        } else if (!addressSet && mimeType.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                            currentLinkedContact.setAddress(contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS)));
                            addressSet = true;
                        }
                    }
                }

                //hand over the last collected contact as well
                if (currentLinkedContact != null) {
                    if (birthdays != null) {
                        for (Birthday birthday : birthdays) {
                            if (birthday.contactId == oldContactId) {
                                birthday.addLinkedContactInformation(currentLinkedContact);
                            }
                        }
                    } else {
                        linkedContacts.add(currentLinkedContact);
                    }
                }
            }

            contactsCursor.close();
        }

        return linkedContacts;
    }

    private void hideBC1BirthdayCalendar() {
        // A negative id means no BC1 calendar was found, and nothing is changed.
        int bc1BirthdayCalendarId = BirthdayUtil.getBC1CalendarId(this);

        if (bc1BirthdayCalendarId >= 0) {
            ContentValues calendarValues = new ContentValues();
            calendarValues.put(CalendarContract.Calendars.VISIBLE, 0);

            Uri uri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, bc1BirthdayCalendarId);
            try {
                // Any failure in the update is printed and ignored, so the sync continues with the
                // calendar still visible.
                getContentResolver().update(uri, calendarValues, null, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads this year's BC1 birthday instances and skips the import when they cluster on too few
     * days. It builds a day.month to names map of the existing birthdays and saves each BC1
     * birthday whose name is not already on its day or an adjacent one. Reminders use the default
     * time, and the imported flag is stored at the end.
     */
    private void importBC1Birthdays() {
        hideBC1BirthdayCalendar();

        //First get all the BC 1 birthdays
        //build query
        int bc1BirthdayCalendarId = BirthdayUtil.getBC1CalendarId(this);

        //query the instances of the current year
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        Calendar cal = Calendar.getInstance();
        int currentSystemYear = cal.get(Calendar.YEAR);
        // Month 0 is January. The three-argument set keeps the current time-of-day fields, so the
        // window runs from the present clock time on January 1 to the same time on January 1 of
        // next year.
        cal.set(currentSystemYear, 0, 1);
        ContentUris.appendId(builder, cal.getTimeInMillis());
        cal.set(currentSystemYear + 1, 0, 1);
        ContentUris.appendId(builder, cal.getTimeInMillis());

        final String selectionCursor = CalendarContract.Instances.CALENDAR_ID + " = " + bc1BirthdayCalendarId + " AND " + CalendarContract.Instances.STATUS + " != " + CalendarContract.Instances.STATUS_CANCELED;
        final String sortOrderCursor = CalendarContract.Instances.DTSTART + ", " + CalendarContract.Instances.TITLE + " ASC";
        final String[] eventsProjection = new String[]{CalendarContract.Instances.TITLE, CalendarContract.Instances.DTSTART};

        Cursor cursor = getContentResolver().query(builder.build(), eventsProjection, selectionCursor, null, sortOrderCursor);
        if (cursor == null) {
            return;
        }
        // Stored on the binder so a listener attaching later also gets the total.
        mBinder.max = cursor.getCount();
        if (mProgressListener != null) {
            mProgressListener.setMax(mBinder.max);
        }

        // Duplicate instances collapse according to Birthday's equality.
        Set<Birthday> bc1Birthdays = new HashSet<>();
        while (cursor.moveToNext()) {
            Birthday birthday = new Birthday().fromOldCalendarCursor(cursor, this);
            bc1Birthdays.add(birthday);

            if (mProgressListener != null) {
                mProgressListener.onProgressChanged(++mProgressCount);
            }
        }

        cursor.close();

        // With 10 or more birthdays, the import goes ahead only if they fall on more than 10%
        // distinct days. For 50 birthdays tenPercent is 5: a sixth distinct day lets it continue,
        // while at most 5 distinct days returns early without storing the imported flag. With 9 or
        // fewer birthdays there is no check.
        if (bc1Birthdays.size() > 9) {
            //check if the birthdays fall on more than 10% different days
            int tenPercent = (int) (bc1Birthdays.size() * 0.1);

            Set<String> days = new HashSet<>();
            boolean differenceBiggerThan10Percent = false;
            for (Birthday bc1Birthday : bc1Birthdays) {
                days.add(bc1Birthday.dayOfMonth + "." + bc1Birthday.month);
                if (days.size() > tenPercent) {
                    differenceBiggerThan10Percent = true;
                    break;
                }
            }

            if (!differenceBiggerThan10Percent) {
                return;
            }
        }

        //then get all birthdays from the new calendar
        Map<String, List<String>> bc2Birthdays = new HashMap<>();

        // Sorting by month and day keeps rows with equal date keys adjacent, so one list per key
        // is built in a single pass.
        cursor = getContentResolver().query(TasksContract.Birthdays.CONTENT_URI, null, null, null, "birthday_month ASC, birthday_day_of_month ASC");

        if (cursor != null) {

            cursor.moveToPosition(-1);

            String dateKey = "";

            LoadBirthdayParams params = new LoadBirthdayParams(this, 2000);
            Gson gson = Util.getSimpleGson();
            Birthday loadBirthday;

            List<String> currentList = null;

            while (cursor.moveToNext()) {
                loadBirthday = new Birthday().fromCursor(cursor, this, params, gson);

                String loadedDateKey = loadBirthday.dayOfMonth + "." + loadBirthday.month;
                // A key change, or the first row (list still null), starts a new list after
                // storing the finished one.
                if (!dateKey.equals(loadedDateKey) || currentList == null) {
                    //A new entry is coming. Save
                    if (currentList != null) {
                        bc2Birthdays.put(dateKey, currentList);
                    }

                    dateKey = loadedDateKey;
                    currentList = new ArrayList<>();
                }

                currentList.add(loadBirthday.name);
            }

            cursor.close();

            // Stores the list of the last date group, which the loop never flushes.
            if(currentList != null) {
                bc2Birthdays.put(dateKey, currentList);
            }
        }

        int standardReminderTime = Settings.EventDefaults.getStandardReminderTimeBirthdays(this);
        //compare the lists. If for the current date no birthday with the same name exists, add it to the new list.
        Calendar currentYearNeutralCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        ArrayList<CalendarOperation> posts = new ArrayList<>();
        ArrayList<CalendarOperation> alertPosts = new ArrayList<>();
        String dateKeyDayBefore;
        String dateKeyDayAfter;
        String dateKeyEntryDay;
        for (Birthday birthday : bc1Birthdays) {
            currentYearNeutralCalendar.set(2000, birthday.month, birthday.dayOfMonth, 0, 0, 0);

            currentYearNeutralCalendar.add(Calendar.DATE, -1);

            dateKeyDayBefore = currentYearNeutralCalendar.get(Calendar.DATE) + "." + currentYearNeutralCalendar.get(Calendar.MONTH);
            dateKeyEntryDay = birthday.dayOfMonth + "." + birthday.month;
            // Adding two, because the calendar already stands one day before the entry date.
            currentYearNeutralCalendar.add(Calendar.DATE, 2);

            dateKeyDayAfter = currentYearNeutralCalendar.get(Calendar.DATE) + "." + currentYearNeutralCalendar.get(Calendar.MONTH);

            // A name match on the same day, the day before or the day after counts as already
            // present, which tolerates birthdays shifted by one day.
            if ((bc2Birthdays.containsKey(dateKeyEntryDay) && bc2Birthdays.get(dateKeyEntryDay).contains(birthday.name)) ||
                    (bc2Birthdays.containsKey(dateKeyDayBefore) && bc2Birthdays.get(dateKeyDayBefore).contains(birthday.name)) ||
                    (bc2Birthdays.containsKey(dateKeyDayAfter) && bc2Birthdays.get(dateKeyDayAfter).contains(birthday.name))) {
                //The current BC 1 birthday is already in BC 2 database
                continue;
            }

            //Otherwise add the birthday to database
            posts.add(birthday.getSaveContentProviderOperations(0, this, null));

            // Reminder operations are built only when a default reminder time is set.
            if(standardReminderTime != BirthdayUtil.NO_REMINDER) {
                alertPosts.add(new BirthdayReminder(birthday.getItemId(), standardReminderTime).getSaveContentProviderOperation());
            }


            //Also, add the birthday to the list of birthday for handling multiple birthdays
            if (bc2Birthdays.containsKey(dateKeyEntryDay)) {
                bc2Birthdays.get(dateKeyEntryDay).add(birthday.name);
            } else {
                List<String> currentList = new ArrayList<>();
                currentList.add(birthday.name);
                bc2Birthdays.put(dateKeyEntryDay, currentList);
            }
        }

        if(posts.size() > 0) {
            // Reminder operations are submitted only when at least one birthday operation was
            // built.
            new CalendarQueryHandler(this).startOperation(posts.toArray(new CalendarOperation[posts.size()]));

            if(standardReminderTime != BirthdayUtil.NO_REMINDER) {
                new CalendarQueryHandler(this).startOperation(alertPosts.toArray(new CalendarOperation[alertPosts.size()]));
            }
        }

        // Stored even when nothing new was added, but not after the early returns above.
        SettingsHelper.Birthday.setBirthdaysFromBC1Imported(this, true);
    }
}
