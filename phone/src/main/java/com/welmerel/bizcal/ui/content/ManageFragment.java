/*
 * Builds the management screen where calendars, task lists, birthday sources and collection groups
 * are listed, switched on or off, starred, edited, added and deleted. There are four pages in a
 * ViewPager with sliding tabs, and each page is a ManageListAdapter. Its rows are a section of
 * collections followed by a section of accounts, and placeholder rows with no id are shown as
 * "add" or hint entries. The load methods fill the adapters from the loader helpers, and a
 * ContentObserver calls them again when the calendar or tasks provider changes. Row clicks and
 * menu items open dialogs through DialogActivity, and onActivityResult dispatches their results by
 * request code to save, delete, confirm or log in. A Google tasks login runs in
 * GoogleLoginAsyncTask behind a progress dialog and ends in finishTaskLogin.
 */
package com.welmerel.bizcal.ui.content;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.api.GoogleCalendarApi;
import com.welmerel.bizcal.data.birthday.UpdateBirthdaysJobService;
import com.welmerel.bizcal.data.model.BaseCollection;
import com.welmerel.bizcal.data.model.CollectionGroup;
import com.welmerel.bizcal.data.model.birthday.BirthdayAccount;
import com.welmerel.bizcal.data.model.birthday.BirthdayType;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.data.model.tasks.Account;
import com.welmerel.bizcal.data.model.tasks.Tasklist;
import com.welmerel.bizcal.data.ops.BirthdayLoaderHelper;
import com.welmerel.bizcal.data.ops.CalendarLoaderHelper;
import com.welmerel.bizcal.data.ops.CollectionGroupLoaderHelper;
import com.welmerel.bizcal.data.ops.TasklistLoaderHelper;
import com.welmerel.bizcal.data.provider.CustomListenerProvider;
import com.welmerel.bizcal.data.provider.TasksContract;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.data.sync.GoogleSyncRunner;
import com.welmerel.bizcal.permissions.ContactsPermissionGroupHandler;
import com.welmerel.bizcal.permissions.PermissionGroup;
import com.welmerel.bizcal.permissions.PermissionGroupHandlerCallback;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.BaseContentFragment;
import com.welmerel.bizcal.ui.FavoriteBarFragment;
import com.welmerel.bizcal.ui.FavoriteBarAdapter;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.dialogs.CalendarEditDialogFragment;
import com.welmerel.bizcal.ui.dialogs.CollectionGroupDialogFragment;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.HolidaysDialogFragment;
import com.welmerel.bizcal.ui.dialogs.ImportantMessageDialogFragment;
import com.welmerel.bizcal.ui.dialogs.ListPickerDialogFragment;
import com.welmerel.bizcal.ui.dialogs.MessageDialogFragment;
import com.welmerel.bizcal.ui.dialogs.SchoolHolidaysDialogFragment;
import com.welmerel.bizcal.util.IntentUtil;
import com.welmerel.bizcal.util.LocationUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.NetworkUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.SyncUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.bizcal.view.ColorCheckbox;
import com.welmerel.bizcal.view.IconImageButton;
import com.welmerel.bizcal.view.IconImageView;
import com.welmerel.bizcal.view.IconTextView;
import com.welmerel.bizcal.view.SlidingTabLayout;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Implements the permission callback so that a contacts grant, requested through the handler
 * installed in onCreate, can turn the task-list page's permission row into a normal add-account
 * row.
 */
public class ManageFragment extends BaseContentFragment implements PermissionGroupHandlerCallback {

    /**
     * Number of real collection groups found by the last loadCollectionGroups, placeholders not
     * counted; the add-group menu item passes it to the group dialog.
     */
    private int mCollectionGroupsCount;
    /**
     * Time in milliseconds when the login spinner was shown; hideProgressDialog uses it to keep
     * the spinner visible for at least one second.
     */
    private long mProgressStart;
    /**
     * Login spinner; it is null until startLogin first runs and again after the delayed dismiss in
     * hideProgressDialog.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Account whose login is in progress, kept so that a login needing user consent can be retried
     * with it when request code 10 returns OK; cleared when the login ends or the consent is
     * refused.
     */
    private Account mAccount;
    /**
     * Whether school-holiday rows and the menu item are offered: set from the user's country in
     * onCreate and forced on by loadCalendars when a school-holiday calendar already exists.
     */
    private boolean mShowAddSchoolHolidays;
    /**
     * Helper used for the last Google calendar save or delete; it is kept so that request codes 15
     * and 16 can run that same operation again.
     */
    private GoogleCalendarApi mGoogleCalendarApi;
    /**
     * Account names offered by the master-account picker; the picker answers with an index into
     * this array under request code 12.
     */
    private String[] mSyncedTaskAccountNames;
    private boolean mHasContactsPermission;
    /**
     * Host activity, set in onCreate; all loading, dialogs and resources go through it.
     */
    private MainActivity mActivity;
    /**
     * Each pager page has its own adapter. All four are created in onActivityCreated and stay null
     * when calendar permission was missing at that point.
     */
    private ManageListAdapter mCalendarAdapter;
    private ManageListAdapter mTasklistAdapter;
    private ManageListAdapter mBirthdayAdapter;
    private ManageListAdapter mCollectionGroupsAdapter;

    /**
     * Puts visible birthday accounts before hidden ones and ranks all other pairs equal.
     * Collections.sort is stable, so accounts keep their loaded order inside each group. Both
     * arguments are cast, so this fits only lists of BirthdayAccount.
     */
    private static final Comparator<Account> BIRTHDAY_ACCOUNT_COMPARATOR = new Comparator<Account>() {
        @Override
        public int compare(Account o1, Account o2) {
            BirthdayAccount b1 = (BirthdayAccount) o1;
            if (b1.isVisible() && !((BirthdayAccount) o2).isVisible()) {
                return -1;
            } else if (!b1.isVisible() && ((BirthdayAccount) o2).isVisible()) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * Reloads only the page that a change touches, chosen by URI prefix; a null URI, which the
     * one-argument onChange passes, reloads every page. The Handler is built together with the
     * fragment, so callbacks arrive on that thread's looper, where the adapters may be changed.
     */
    private ContentObserver mObserver = new ContentObserver(new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if(uri == null || uri.toString().startsWith(CalendarContract.CONTENT_URI.toString()) || uri.toString().startsWith(CustomListenerProvider.CALENDAR_URI.toString())) {
                loadCalendars();
            }
            // A tasks-account change also reloads the task lists, because loadTasklists builds its
            // per-account add rows partly from the adapter's accounts.
            if (uri == null || uri.toString().startsWith(TasksContract.Accounts.CONTENT_URI.toString())) {
                loadAccounts();
                loadTasklists();
            }
            if (uri == null || uri.toString().startsWith(TasksContract.Tasklists.CONTENT_URI.toString())) {
                loadTasklists();
            }
            // Birthday types fill the item section and birthday accounts fill the account section
            // of the same page, so a change to either one reloads the whole birthday page.
            if (uri == null || uri.toString().startsWith(TasksContract.BirthdayTypes.CONTENT_URI.toString()) || uri.toString().startsWith(TasksContract.BirthdayAccounts.CONTENT_URI.toString())) {
                loadBirthdayItems(mActivity);
            }
            if (uri == null || uri.toString().startsWith(TasksContract.CollectionGroups.CONTENT_URI.toString())) {
                loadCollectionGroups();
            }
        }
    };

    @Override
    public int getFragmentPosition() {
        return 11;
    }

    /**
     * Without calendar permission this returns before any adapter exists or any observer is
     * registered, and the pager gets no adapter. Otherwise all pages are loaded, observers are
     * attached and the tabs are wired to the pager.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!PermissionGroupHelper.hasCalendarPermission(mActivity)) {
            return;
        }

        // Read once and handed to every adapter; only the task-list adapter is updated later, by
        // permissionGranted.
        mHasContactsPermission = PermissionGroupHelper.hasContactsPermission(mActivity);

        FavoriteBarAdapter favoriteBarAdapter = mActivity.getFavoriteBarFragment().getFavoriteBarAdapter();
        mCalendarAdapter = new ManageListAdapter(mActivity, this, favoriteBarAdapter, mHasContactsPermission);
        mTasklistAdapter = new ManageListAdapter(mActivity, this, favoriteBarAdapter, mHasContactsPermission);
        mBirthdayAdapter = new ManageListAdapter(mActivity, this, favoriteBarAdapter, mHasContactsPermission);
        mCollectionGroupsAdapter = new ManageListAdapter(mActivity, this, favoriteBarAdapter, mHasContactsPermission);
        loadAccounts();
        loadCalendars();
        loadTasklists();
        // Until the birthday calendar exists, the page has no types and two blank BirthdayAccount
        // rows. bindAddView shows the first one as the description text and the last one (position
        // count-1) as the create button.
        if (SettingsHelper.Birthday.isBirthdayCalendarCreated(mActivity)) {
            loadBirthdayItems(mActivity);
        } else {
            List<Account> accounts = new ArrayList<>();
            accounts.add(new BirthdayAccount());
            accounts.add(new BirthdayAccount());
            mBirthdayAdapter.setAccounts(accounts, null);
            mBirthdayAdapter.setItems(new BaseCollection[0], 0);
        }
        loadCollectionGroups();

        // Observers are registered with notifyForDescendants true, so changes to single rows below
        // each base URI arrive as well; onDestroy removes the observer.
        ContentResolver resolver = mActivity.getContentResolver();
        if (PermissionGroupHelper.hasCalendarPermission(mActivity)) {
            resolver.registerContentObserver(CalendarContract.Calendars.CONTENT_URI, true, mObserver);
            resolver.registerContentObserver(CustomListenerProvider.CALENDAR_URI, true, mObserver);
        }
        resolver.registerContentObserver(TasksContract.Tasklists.CONTENT_URI, true, mObserver);
        resolver.registerContentObserver(TasksContract.Accounts.CONTENT_URI, true, mObserver);
        resolver.registerContentObserver(TasksContract.BirthdayTypes.CONTENT_URI, true, mObserver);
        resolver.registerContentObserver(TasksContract.BirthdayAccounts.CONTENT_URI, true, mObserver);
        resolver.registerContentObserver(TasksContract.CollectionGroups.CONTENT_URI, true, mObserver);

        View v = getView();
        if (v != null) {
            ViewPager pager = (ViewPager) v.findViewById(R.id.manage_pager);
            pager.setAdapter(new ManageAdapter());

            SlidingTabLayout tabs = (SlidingTabLayout) v.findViewById(R.id.manage_tabs);
            tabs.setViewPager(pager);
            // ManageAdapter reverses page order in right-to-left layouts, so the tab strip is
            // forced left-to-right and starts on the last tab, which then holds the calendars
            // page. Example with 4 pages: tab 3 maps to position 4-3-1 = 0.
            if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                tabs.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                tabs.setSelectedPosition(pager.getAdapter().getCount() - 1, false);
            }
            // The theme attribute resolves to a color resource id, which is then turned into the
            // indicator color.
            TypedValue colorId = new TypedValue();
            mActivity.getTheme().resolveAttribute(R.attr.active_indicator, colorId, true);
            int color = getResources().getColor(colorId.resourceId);
            tabs.setSelectedIndicatorColors(color);
        }
    }

    /**
     * Dispatches every dialog and system result by request code. Some branches feed others:
     * confirmAndReturn comes back here under 14, 328 or 333, and a Google save from 326 runs again
     * as 325, so each action has one handler. Codes without a branch, such as 1440 and 1441 from
     * the holiday dialogs, reach the last branch, which reloads the favourite bar and passes the
     * result to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Code 10 is the consent screen started by finishTaskLogin. On OK the login is retried
        // with the stored mAccount and the spinner that is still showing. Otherwise the spinner is
        // hidden and the pending account dropped.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                startLogin(mAccount);
            } else {
                hideProgressDialog();
                mAccount = null;
            }
        } else if (requestCode == 15) {
            // Codes 15 and 16 retry the save or the delete on the kept GoogleCalendarApi once its
            // screen returns OK; any other result, or no kept helper, only shows the toast.
            if (resultCode == Activity.RESULT_OK && mGoogleCalendarApi != null) {
                mGoogleCalendarApi.saveCalendar();
            } else {
                Toast.makeText(mActivity, R.string.permission_not_granted, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 16) {
            if (resultCode == Activity.RESULT_OK && mGoogleCalendarApi != null) {
                mGoogleCalendarApi.deleteCalendar();
            } else {
                Toast.makeText(mActivity, R.string.permission_not_granted, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 14) {
            // Code 14 is the answer from a task-account remove button. The account travels as JSON
            // in untouched_value_1 and is deleted only when choice is true, then the favourite bar
            // is reloaded.
            if (resultCode == Activity.RESULT_OK) {
                boolean choice = data.getBooleanExtra("choice", false);
                if (choice) {
                    String accountString = data.getStringExtra("untouched_value_1");
                    Account account = Util.getGson().fromJson(accountString, Account.class);
                    account.delete(mActivity);
                    mActivity.getFavoriteBarFragment().loadFavoriteBarItems();
                }
            }
        } else if (requestCode == 12) {
            // Code 12 replaces the app's sync account with one named after the picked master
            // account. The default "Sync Account" is removed first and the new account is added
            // after that. If adding fails the default is added back, and if that fails too a
            // RuntimeException is thrown inside the callback. The callback runs on the main
            // looper, so loadAccounts may touch the adapter and the menu.
            if (resultCode == Activity.RESULT_OK) {
                int selectedPosition = data.getIntExtra("selected_position", -1);
                if (selectedPosition >= 0) {
                    final String accountName = mSyncedTaskAccountNames[selectedPosition];
                    final android.accounts.Account defaultAccount = new android.accounts.Account("Sync Account", "com.welmerel.bizcal");
                    final AccountManager accountManager = AccountManager.get(mActivity);
                    accountManager.removeAccount(defaultAccount, new AccountManagerCallback<Boolean>() {
                        @Override
                        public void run(AccountManagerFuture<Boolean> future) {
                            try {
                                // The future is already complete when the callback runs, so
                                // getResult() returns at once; the swap goes ahead only when the
                                // removal reports true.
                                if (future.getResult() != null && future.getResult()) {
                                    android.accounts.Account newSyncAccount = new android.accounts.Account(accountName, "com.welmerel.bizcal");
                                    if (accountManager.addAccountExplicitly(newSyncAccount, null, new Bundle())) {
                                        ContentResolver.setSyncAutomatically(newSyncAccount, "com.welmerel.bizcal.provider", true);
                                    } else if (accountManager.addAccountExplicitly(defaultAccount, null, new Bundle())) {
                                        ContentResolver.setSyncAutomatically(defaultAccount, "com.welmerel.bizcal.provider", true);
                                    } else {
                                        throw new RuntimeException("Fatal error.");
                                    }

                                    loadAccounts();
                                }
                            } catch (OperationCanceledException | AuthenticatorException | IOException e) {
                                // Only AccountManager failures are caught and logged; nothing is
                                // reloaded in that case.
                                LogUtil.logException(e);
                            }
                        }
                    }, new Handler(Looper.getMainLooper()));
                }
            }
        } else if (requestCode == 326) {
            // The edit dialog asks for deletion through its action. Deletion goes through a
            // confirmation that returns under code 328. A Google calendar's save is written as under 325.
            if (resultCode == Activity.RESULT_OK) {
                // The action string decides the path, so it must be set on every OK result of the
                // edit dialog.
                if (data.getAction().equals("action_delete_calendar")) {
                    String collectionString = data.getStringExtra("extra_collection");
                    // extra_type_calendar defaults to true and only picks between the calendar and
                    // task-list confirmation texts; the collection JSON is passed on unchanged as
                    // the value for 328.
                    boolean type = data.getBooleanExtra("extra_type_calendar", true);
                    boolean isGoogle = data.getBooleanExtra("extra_type_google_calendar", false);
                    if (!isGoogle) {
                        int message = type ? R.string.calendar_delete_confirm : R.string.tasklist_delete_confirm;
                        confirmAndReturn(328, getString(R.string.delete), getString(message), R.string.delete, R.string.cancel, collectionString);
                    } else {
                        BaseCollection calModel = Util.getGson().fromJson(collectionString, BaseCollection.class);
                        // An access level at or above owner picks the text for the user's own
                        // Google calendar, and any lower level picks the shared-calendar text. The
                        // calendar's name is filled into either text.
                        boolean nonSharedCalendar = calModel.getAccessLevel() >= CalendarContract.Calendars.CAL_ACCESS_OWNER;
                        String headline = getString(R.string.delete);
                        int text = nonSharedCalendar ? R.string.calendar_delete_confirm_google : R.string.calendar_delete_confirm_shared_google;
                        String textCheckBoxLabel = getString(R.string.calendar_delete_confirm_google_checkbox);
                        String buttonYes = getString(R.string.delete);
                        String buttonNo = getString(R.string.cancel);
                        Bundle bundle = ImportantMessageDialogFragment.createBundle(headline, getString(text, calModel.getName()),
                                textCheckBoxLabel, buttonYes, buttonNo, false);
                        DialogActivity.open(this, 328, ImportantMessageDialogFragment.class, bundle, collectionString);
                    }
                } else if (data.getBooleanExtra("extra_type_google_calendar", false)) {
                    // Not a delete, but a Google calendar: the save has to go through the network
                    // API, so the same data is handled as a 325 result.
                    onActivityResult(325, resultCode, data);
                } else {
                    // Local calendars and task lists need nothing more here, so only the favourite
                    // bar is reloaded.
                    mActivity.getFavoriteBarFragment().loadFavoriteBarItems();
                }
            }
        } else if (requestCode == 332) {
            // Code 332 is the collection-group dialog. A delete action passes only the group id to
            // the 333 confirmation, which loads the group again by that id before deleting it.
            if (resultCode == Activity.RESULT_OK) {
                if (data.getAction().equals("action_delete_calendar")) {
                    String collectionId = data.getStringExtra("extra_collection_id");
                    confirmAndReturn(333, getString(R.string.delete), getString(R.string.collectiongroup_delete_confirm), R.string.delete, R.string.cancel, collectionId);
                } else {
                    mActivity.getFavoriteBarFragment().loadFavoriteBarItems();
                }
            }
        } else if (requestCode == 325) {
            // Code 325 creates or updates a Google calendar online, so it needs a connection
            // first. The cast requires Util.getGson() to rebuild a CalendarModel from the stored
            // JSON, and a new helper is kept in mGoogleCalendarApi for later retries.
            if (resultCode == Activity.RESULT_OK) {
                if (!NetworkUtil.checkNetworkConnection(mActivity)) {
                    Toast.makeText(mActivity, R.string.connect_to_create_calendar, Toast.LENGTH_LONG).show();
                } else {
                    String collectionString = data.getStringExtra("extra_collection");
                    CalendarModel calendarModel = (CalendarModel) Util.getGson().fromJson(collectionString, BaseCollection.class);
                    mGoogleCalendarApi = new GoogleCalendarApi(mActivity.getApplicationContext(), this);
                    mGoogleCalendarApi.saveCalendar(calendarModel);
                }
            }
        } else if (requestCode == 328) {
            // Code 328 is the answered delete confirmation. A CalendarModel whose account type is
            // com.google is deleted through GoogleCalendarApi and needs a connection; any other
            // collection deletes itself on the device.
            if (resultCode == Activity.RESULT_OK) {
                boolean choice = data.getBooleanExtra("choice", false);
                if (choice) {
                    String accountString = data.getStringExtra("untouched_value_1");
                    BaseCollection collection = Util.getGson().fromJson(accountString, BaseCollection.class);

                    // The instanceof check depends on the Gson instance producing the concrete
                    // subclass from the JSON; a task list takes the local delete path.
                    if (collection instanceof CalendarModel && ((CalendarModel) collection).getAccountType().equals("com.google")) {
                        if (!NetworkUtil.checkNetworkConnection(mActivity)) {
                            Toast.makeText(mActivity, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
                        } else {
                            mGoogleCalendarApi = new GoogleCalendarApi(mActivity.getApplicationContext(), this);
                            mGoogleCalendarApi.deleteCalendar((CalendarModel) collection);
                        }
                    } else {
                        collection.delete(mActivity);
                    }
                    mActivity.getFavoriteBarFragment().loadFavoriteBarItems();
                }
            }
            // Runs whatever the answer was; it also rebuilds the options menu, whose entries
            // depend on the loaded lists.
            loadAccounts();
        } else if (requestCode == 333) {
            if (resultCode == Activity.RESULT_OK) {
                boolean choice = data.getBooleanExtra("choice", false);
                if (choice) {
                    String collectionId = data.getStringExtra("untouched_value_1");
                    // Loaded again by id because the group dialog and the confirmation only pass
                    // the id on.
                    CollectionGroup collection = CollectionGroupLoaderHelper.loadCollectionGroup(mActivity, collectionId, null, null, null);
                    collection.delete(mActivity);

                    mActivity.getFavoriteBarFragment().loadFavoriteBarItems();
                }
            }
        } else if (requestCode == 327) {
            // Code 327 is the system account chooser started from the task-list page. A picked
            // name becomes a com.google Account and goes straight into the login task; accounts
            // are reloaded in every case.
            if (resultCode == Activity.RESULT_OK) {
                String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                if (!TextUtils.isEmpty(name)) {
                    Account account = new Account();
                    account.setName(name);
                    account.setType("com.google");
                    startLogin(account);
                }
            }
            loadAccounts();
        } else if (requestCode == 331) {
            // Code 331 returns from the system add-account screen, and its result code is not
            // checked. Accounts are always reloaded, and when online a manual sync is started so
            // that the new account's data is fetched.
            loadAccounts();
            if (NetworkUtil.checkNetworkConnection(mActivity)) {
                Toast.makeText(mActivity, R.string.starting_sync, Toast.LENGTH_LONG).show();
                SyncUtil.startManualSync(false);
            }
        } else if (requestCode == 330 && resultCode == Activity.RESULT_OK) {
            // Code 330 reloads the birthday page only on OK.
            loadBirthdayItems(mActivity);
        } else {
            // Fallback for every other code, including results where a row's dialog may have
            // changed favourites.
            mActivity.getFavoriteBarFragment().loadFavoriteBarItems();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The contacts permission handler is stored on the activity with this fragment as its
     * callback. bindAddView requests contacts through it, and permissionGranted receives the
     * answer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = (MainActivity) getActivity();
        mActivity.mContactsPermissionGroupHandler = new ContactsPermissionGroupHandler(mActivity, this);
        // The user's country is lower-cased before being looked up in the saved set of countries
        // that have school holidays.
        mShowAddSchoolHolidays = SettingsHelper.Setup.getCountriesWithSchoolHolidays(mActivity).contains(LocationUtil.getUserCountry(mActivity).toLowerCase());
    }

    /**
     * Builds the add menu from what the pages have loaded, which is why loadAccounts calls
     * invalidateOptionsMenu after every reload.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_manage, menu);

        int actionbarColor = ThemeUtil.getActionbarContentColor(mActivity, Settings.Themecolor.getTheme(mActivity));

        MenuItem addMenuItem = menu.findItem(R.id.add_calendar_or_task_list);
        Drawable plusIcon = ContextCompat.getDrawable(mActivity, R.drawable.ic_add_24dp);
        Util.colorizeDrawable(plusIcon, actionbarColor);
        addMenuItem.setIcon(plusIcon);

        // The master selector is shown only when the feature check passes, synced task account
        // names exist, and the app's sync account is missing or still carries the default name
        // "Sync Account", meaning it has not been renamed through code 12.
        android.accounts.Account[] accounts = AccountManager.get(mActivity).getAccountsByType("com.welmerel.bizcal");
        if (ProUtil.isFeatureEnabled(mActivity, mActivity, 15)) {
            boolean showMasterSelector = mSyncedTaskAccountNames != null && mSyncedTaskAccountNames.length > 0 && (accounts.length == 0 || accounts[0].name.equals("Sync Account"));
            menu.findItem(R.id.manage_master).setVisible(showMasterSelector);
        } else {
            menu.findItem(R.id.manage_master).setVisible(false);
        }

        // Counts task accounts that have an id. Exactly one shows the single "add Google task
        // list" item. More than one hides it and adds a submenu with one entry per account
        // instead. Example: two such accounts give entries 0 and 1 in group 144.
        int googleAccounts = 0;
        if (mTasklistAdapter != null && mTasklistAdapter.getAccounts() != null && mTasklistAdapter.getAccounts().size() > 0) {
            for (Account tasksAccount : mTasklistAdapter.getTaskAccounts()) {
                if (tasksAccount.getId() != null) {
                    googleAccounts++;
                }
            }
        }

        menu.findItem(R.id.add_google_task_list).setVisible(googleAccounts == 1);
        if (googleAccounts > 1) {
            SubMenu subMenu = menu.findItem(R.id.add_calendar_or_task_list).getSubMenu();
            SubMenu resSubMenu = subMenu.addSubMenu(0, 0, 11, getString(R.string.add_new_google_tasks_list));
            if (mTasklistAdapter != null && mTasklistAdapter.getTaskAccounts() != null && mTasklistAdapter.getTaskAccounts().size() > 0) {
                int index = 0;
                for (Account tasksAccount : mTasklistAdapter.getTaskAccounts()) {
                    if (tasksAccount.getId() != null) {
                        // Entries use group 144, with the account name as title;
                        // onOptionsItemSelected finds the account again by comparing titles.
                        resSubMenu.add(144, index, index, tasksAccount.getName());
                        index++;
                    }
                }
            }
        }

        // The map's keys collect distinct Google account names from calendars that have an id, so
        // several calendars of one account count once. It stays empty without Play services, and
        // HashMap iteration order decides the submenu order.
        Map<String, Boolean> googleAccountsName = new HashMap<>();
        if (mCalendarAdapter != null && mActivity.getGoogleAvailability().isGooglePlayServicesAvailable()) {
            for (BaseCollection model : mCalendarAdapter.getItems()) {
                if (model.getId() != null && model.getAccountType() != null && model.getAccountType().equals("com.google")) {
                    googleAccountsName.put(model.getAccountName(), true);
                }
            }
        }

        menu.findItem(R.id.add_google_calendar).setVisible(googleAccountsName.size() == 1);
        if (googleAccountsName.size() > 1) {
            SubMenu subMenu = menu.findItem(R.id.add_calendar_or_task_list).getSubMenu();
            SubMenu resSubMenu = subMenu.addSubMenu(0, 0, 4, getString(R.string.add_new_google_calendar));
            int index = 0;
            for (String name : googleAccountsName.keySet()) {
                // Group 145 entries carry the account name as title; choosing one opens the dialog
                // for a new Google calendar of that account.
                resSubMenu.add(145, index, index, name);
                index++;
            }
        }

        // Adding an account needs contacts permission, so the item is hidden without it; the
        // school-holiday item follows mShowAddSchoolHolidays.
        if (!mHasContactsPermission) {
            menu.findItem(R.id.add_account).setVisible(false);
        }
        menu.findItem(R.id.add_school_holidays_calendar).setVisible(mShowAddSchoolHolidays);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage, container, false);
    }

    /**
     * Removes the observer registered in onActivityCreated, so provider changes no longer trigger
     * reloads on this fragment after it is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity.getContentResolver().unregisterContentObserver(mObserver);
    }

    /**
     * Submenu entries built in onCreateOptionsMenu are recognised by group id before the fixed
     * item ids are checked: 144 for task accounts, 145 for Google calendar accounts.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getGroupId() == 144) {
            if (mTasklistAdapter != null && mTasklistAdapter.getTaskAccounts() != null && mTasklistAdapter.getTaskAccounts().size() > 0) {
                for (Account tasksAccount : mTasklistAdapter.getTaskAccounts()) {
                    // The first account with an id whose name equals the title is used, and the
                    // break stops at it.
                    if (tasksAccount.getId() != null && item.getTitle().equals(tasksAccount.getName())) {
                        BaseCollection tasksCollection = new Tasklist();
                        tasksCollection.setAccountId(tasksAccount.getId());
                        tasksCollection.setAccountName(tasksAccount.getName());
                        tasksCollection.setAccountType(tasksAccount.getType());
                        Bundle bundle = CalendarEditDialogFragment.createBundle(tasksCollection, true);
                        DialogActivity.open(this, 326, CalendarEditDialogFragment.class, bundle);
                        break;
                    }

                }
            }
            return true;
        } else if (item.getGroupId() == 145) {
            if (!NetworkUtil.checkNetworkConnection(mActivity)) {
                Toast.makeText(mActivity, R.string.connect_to_create_calendar, Toast.LENGTH_LONG).show();
            } else {
                if (item.getTitle() != null) {
                    // The account name also serves as the account id of the new Google calendar,
                    // and the dialog result returns under 325 to be saved through the API.
                    String accountName = String.valueOf(item.getTitle());
                    CalendarModel model = new CalendarModel();
                    model.setAccountId(accountName);
                    model.setAccountName(accountName);
                    model.setAccountType("com.google");
                    Bundle bundle = CalendarEditDialogFragment.createBundle(model, true);
                    DialogActivity.open(this, 325, CalendarEditDialogFragment.class, bundle);
                }
            }
            return true;
        }
        switch (item.getItemId()) {
            case R.id.add_account:
                Intent accountSettings;
                // Kindle Fire devices use their own add-account intent, and all others open the
                // system add-account settings; the result returns under 331.
                if (Util.isKindleFireDevice()) {
                    accountSettings = IntentUtil.getIntentAddAccountOnFireTablets();
                } else {
                    accountSettings = new Intent("android.settings.ADD_ACCOUNT_SETTINGS");
                }
                startActivityForResult(accountSettings, 331);
                return true;
            case R.id.add_local_calendar:
                // New device calendars and task lists use the fixed "local_account" id and name
                // with type LOCAL; the list headers and loadCalendars look for these same values.
                BaseCollection calendarModel = new CalendarModel();
                calendarModel.setAccountId("local_account");
                calendarModel.setAccountName("local_account");
                calendarModel.setAccountType("LOCAL");
                Bundle calendarBundle = CalendarEditDialogFragment.createBundle(calendarModel, true);
                DialogActivity.open(this, 326, CalendarEditDialogFragment.class, calendarBundle);
                return true;
            case R.id.add_holidays_calendar:
                // The holiday dialogs use 1440 and 1441, which onActivityResult handles in its
                // default branch.
                Bundle extras = HolidaysDialogFragment.createBundle(true);
                DialogActivity.open(this, 1440, HolidaysDialogFragment.class, extras);
                return true;
            case R.id.add_school_holidays_calendar:
                Bundle b = SchoolHolidaysDialogFragment.createBundle(true);
                DialogActivity.open(this, 1441, SchoolHolidaysDialogFragment.class, b);
                return true;
            case R.id.add_google_calendar:
                if (!NetworkUtil.checkNetworkConnection(mActivity)) {
                    Toast.makeText(mActivity, R.string.connect_to_create_calendar, Toast.LENGTH_LONG).show();
                } else {
                    // This item is shown only when exactly one Google account has calendars, so
                    // the first Google calendar with an id supplies the account name. With none
                    // found, nothing opens.
                    for (BaseCollection model : mCalendarAdapter.getItems()) {
                        if (model.getId() != null && model.getAccountType() != null && model.getAccountType().equals("com.google")) {
                            String accountName = model.getAccountName();
                            CalendarModel googleCalendar = new CalendarModel();
                            googleCalendar.setAccountId(accountName);
                            googleCalendar.setAccountName(accountName);
                            googleCalendar.setAccountType("com.google");
                            Bundle googleBundle = CalendarEditDialogFragment.createBundle(googleCalendar, true);
                            DialogActivity.open(this, 325, CalendarEditDialogFragment.class, googleBundle);
                            return true;
                        }
                    }
                }
                return true;
            case R.id.add_local_task_list:
                BaseCollection tasklistModel = new Tasklist();
                tasklistModel.setAccountId("local_account");
                tasklistModel.setAccountName("local_account");
                tasklistModel.setAccountType("LOCAL");
                Bundle tasklistBundle = CalendarEditDialogFragment.createBundle(tasklistModel, true);
                DialogActivity.open(this, 326, CalendarEditDialogFragment.class, tasklistBundle);
                return true;
            case R.id.add_google_task_list:
                // The item is offered for exactly one Google task account. Here the adapter's
                // task-account list must also hold exactly one entry, and that entry must have an
                // id.
                if (mTasklistAdapter != null && mTasklistAdapter.getTaskAccounts() != null && mTasklistAdapter.getTaskAccounts().size() == 1) {
                    Account tasksAccount = mTasklistAdapter.getTaskAccounts().get(0);
                    if (tasksAccount.getId() != null) {
                        BaseCollection tasksCollection = new Tasklist();
                        tasksCollection.setAccountId(tasksAccount.getId());
                        tasksCollection.setAccountName(tasksAccount.getName());
                        tasksCollection.setAccountType(tasksAccount.getType());
                        Bundle googleBundle = CalendarEditDialogFragment.createBundle(tasksCollection, true);
                        DialogActivity.open(this, 326, CalendarEditDialogFragment.class, googleBundle);
                    }
                }
                return true;
            case R.id.add_collection_group:
                // The new-group dialog gets no id and the current number of real groups.
                Bundle collectionBundle = CollectionGroupDialogFragment.createBundle(null, mCollectionGroupsCount, true);
                DialogActivity.open(this, 332, CollectionGroupDialogFragment.class, collectionBundle);
                return true;
            case R.id.manage_master:
                // The picker lists mSyncedTaskAccountNames and answers under code 12 with
                // selected_position.
                Bundle bundleMessage = ListPickerDialogFragment.createBundle(getString(R.string.select_master_account), mSyncedTaskAccountNames);
                DialogActivity.open(this, 12, ListPickerDialogFragment.class, bundleMessage);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks for a confirmation in the app's message dialog and hands a "yes" to onActivityResult
     * under requestCode, as the dialog activity returned it ("choice" true, the value in
     * "untouched_value_1").
     */
    void confirmAndReturn(final int requestCode, String title, String message, int positiveText, int negativeText, final String value) {
        // The tag includes the request code, so each kind of confirmation has its own dialog tag.
        // Only a positive answer builds the result intent; it is the same intent DialogActivity
        // returns, so one handler in onActivityResult serves both.
        MessageDialogFragment.showDialog(mActivity, this, "TAG:message.dialog.fragment.manage.confirm." + requestCode,
                negativeText, positiveText, result -> {
                    Intent data = new Intent();
                    data.putExtra("choice", true);
                    data.putExtra("untouched_value_1", value);
                    onActivityResult(requestCode, Activity.RESULT_OK, data);
                }, null, title, message);
    }

    /**
     * Shows a changed calendar, task list or group on the favourite bar at once: it replaces the
     * favourite with the same id, is added when it just became a favourite, and leaves the bar
     * when it no longer is one.
     */
    static void updateFavoriteBar(FavoriteBarAdapter adapter, BaseCollection item) {
        // The bar is left untouched when either argument is missing.
        if (adapter == null || item == null) {
            return;
        }
        List<BaseCollection> favorites = new ArrayList<>();
        boolean found = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            BaseCollection favorite = adapter.getItem(i);
            // Favourites without an id never match, so they are always kept as they are.
            if (favorite.getId() != null && favorite.getId().equals(item.getId())) {
                found = true;
                // A favourite value of -1 means not starred, which the star button sets, so such
                // an item is dropped instead of replaced.
                if (item.getFavorite() > -1) {
                    favorites.add(item);
                }
            } else {
                favorites.add(favorite);
            }
        }
        if (!found && item.getFavorite() > -1) {
            favorites.add(item);
        }
        // Sorting by favourite position restores bar order. Example: the bar holds A(0), B(1),
        // C(2); unstarring B gives A, C, while newly starring D with position 5 gives A, B, C, D.
        favorites.sort(Comparator.comparingInt(BaseCollection::getFavorite));
        // The number of visible favourites is passed along with the list.
        int visibleCount = 0;
        for (BaseCollection favorite : favorites) {
            if (favorite.isVisible()) {
                visibleCount++;
            }
        }
        adapter.setFavorites(favorites, visibleCount);
    }

    @Override
    public boolean showMainMenu() {
        return false;
    }

    @Override
    public boolean showUpIndicator() {
        return true;
    }

    @Override
    public int showFavoriteBar() {
        return 0;
    }

    @Override
    public void updateShownTime(boolean updateDate, boolean updateTime) {
    }

    /**
     * Reacts only when the granted set equals the contacts group exactly. The task-list page is
     * the one whose account section depends on contacts, so only its adapter is updated before the
     * accounts are reloaded.
     */
    @Override
    public void permissionGranted(String[] permissions) {
        if(permissions != null && Arrays.equals(permissions, PermissionGroup.CONTACTS)) {
            mHasContactsPermission = true;
            mTasklistAdapter.setHasContactsPermission(true);
            loadAccounts();
        }
    }

    @Override
    public void showRationaleMessage(String[] permissions) {
    }

    @Override
    public void showSystemSettingsMessage(String[] permissions, Intent intent) {
    }

    /**
     * Backs one page. Positions below mItems.length are collections, and the rest index into
     * mAccounts. Rows with an id are real entries, rows without one are add or hint rows, which
     * makes four view types. Sticky headers group collections by account and put every account row
     * under one shared header.
     */
    public static class ManageListAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        private List<Account> mAccounts;
        private List<Account> mTaskAccounts;
        private BaseCollection[] mItems;
        /**
         * Static, so all four adapters share one running favourite position: starring on any page
         * takes the next number after the highest seen anywhere. Example: calendars up to 3 and
         * task lists up to 5 mean the next star gets 6.
         */
        private static int sMaxFavoritePosition = -1;
        private LayoutInflater mInflater;
        private ManageFragment mFragment;
        private MainActivity mActivity;
        private FavoriteBarAdapter mFavoriteBarAdapter;
        private boolean mShowEditButton = true;
        private boolean mShowFavButton = true;
        private int mTextColorActivated;
        private int mTextColorDeactivated;
        private Drawable mIcAdd;
        private Drawable mIcAddAccount;
        private Drawable mIcStar0;
        private Drawable mIcStar10;
        private boolean mRightToLeftLayout;
        private int mBackgroundTouch;
        private android.accounts.Account mMasterAccount;
        private boolean mHasContactsPermission;

        public ManageListAdapter(MainActivity activity, ManageFragment manageFragment, FavoriteBarAdapter favoriteBarAdapter, boolean hasContactsPermission) {
            mActivity = activity;
            mFragment = manageFragment;
            mFavoriteBarAdapter = favoriteBarAdapter;
            mHasContactsPermission = hasContactsPermission;
            mInflater = LayoutInflater.from(activity);
            // Theme attributes are kept as resource ids, and the actual colors are looked up each
            // time a row is bound.
            TypedValue textColor = new TypedValue();
            mActivity.getTheme().resolveAttribute(R.attr.detail_event_title, textColor, true);
            mTextColorActivated = textColor.resourceId;
            mActivity.getTheme().resolveAttribute(R.attr.detail_card_headline, textColor, true);
            mTextColorDeactivated = textColor.resourceId;

            Drawable icon = ContextCompat.getDrawable(activity, R.drawable.ic_add_24dp);
            Util.getThemeDrawable(activity, icon);
            mIcAdd = icon;
            Drawable addUserIcon = ContextCompat.getDrawable(activity, R.drawable.ic_adduser_24dp);
            Util.getThemeDrawable(activity, addUserIcon);
            mIcAddAccount = addUserIcon;
            Drawable starOutlineIcon = ContextCompat.getDrawable(activity, R.drawable.ic_star_outline_24dp);
            Util.getThemeDrawable(activity, starOutlineIcon);
            mIcStar0 = starOutlineIcon;
            Drawable starIcon = ContextCompat.getDrawable(activity, R.drawable.ic_star_24dp);
            Util.getThemeDrawable(activity, starIcon);
            mIcStar10 = starIcon;

            mActivity.getTheme().resolveAttribute(R.attr.selectableItemBackground, textColor, true);
            mBackgroundTouch = textColor.resourceId;

            // Read once, so a later layout-direction change needs a new adapter.
            mRightToLeftLayout = activity.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }

        /**
         * Either part may be null: the groups page has no accounts, and the pages are empty before
         * loading.
         */
        public int getCount() {
            int countItems = mItems != null ? mItems.length : 0;
            int countAccounts = mAccounts != null ? mAccounts.size() : 0;
            return countItems + countAccounts;
        }

        /**
         * Rows share a header when these ids are equal. Device-local calendars get fixed keys for
         * holidays, school holidays and other local ones; other collections use their account
         * name, which must not be null; all account rows return -1 and so share one header.
         * Example: two calendars of account "N" and N's add row share one header.
         */
        @Override
        public long getHeaderId(int position) {
            if (position < mItems.length) {
                BaseCollection item = mItems[position];
                if (item.isLocalCalendarAccount()) {
                    if (item.getAccountName() != null && item.getAccountName().startsWith("holidays_account")) {
                        return "holidays_account".hashCode();
                    } else if (item.getAccountName() != null && item.getAccountName().startsWith("school_holidays")) {
                        return "school_holidays".hashCode();
                    }

                    return "LOCAL".hashCode();
                } else {
                    return item.getAccountName().hashCode();
                }
            } else {
                return -1;
            }
        }

        /**
         * A new header view is inflated on every call, and convertView is not reused. The title
         * depends on which section and account the position belongs to.
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {

            LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.fragment_manage_header, parent, false);

            if (getCount() == 0) {
                return view;
            }

            TextView text = (TextView) view.findViewById(R.id.manage_header_text);
            if (mRightToLeftLayout) {
                text.setTextDirection(View.TEXT_DIRECTION_RTL);
            }
            ImageButton remove = (IconImageButton) view.findViewById(R.id.manage_account_header_remove);

            // Groups, local, holiday, school-holiday and the whispersync account type get fixed
            // titles and no remove button. Other accounts show their name, and only Google
            // task-list accounts get a remove button.
            if (position < mItems.length) {
                BaseCollection item = mItems[position];
                if (item instanceof CollectionGroup) {
                    text.setText(mActivity.getString(R.string.groups_header));
                    remove.setVisibility(View.GONE);
                } else {
                    if (item.getAccountName() != null && item.getAccountName().equals("local_account")) {
                        text.setText(mActivity.getString(R.string.local_calendar));
                        remove.setVisibility(View.GONE);
                    } else if (item.getAccountName() != null && item.getAccountName().startsWith("holidays_account")) {
                        text.setText(mActivity.getString(R.string.holidays));
                        remove.setVisibility(View.GONE);
                    } else if (item.getAccountName() != null && item.getAccountName().startsWith("school_holidays")) {
                        text.setText(mActivity.getString(R.string.school_holidays));
                        remove.setVisibility(View.GONE);
                    } else if (item.getAccountType() != null && item.getAccountType().equals("com.amazon.account.whispersync")) {
                        text.setText(mActivity.getString(R.string.amazon_cloud));
                        remove.setVisibility(View.GONE);
                    } else {
                        text.setText(item.getAccountName());
                        if (item instanceof Tasklist && item.getAccountType() != null && item.getAccountType().equals("com.google")) {
                            remove.setVisibility(View.VISIBLE);

                            remove.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The account is rebuilt from the row's collection, and the
                                    // delete confirmation returns under code 14. Rows whose
                                    // collection has no account id do nothing.
                                    Account account = new Account();
                                    account.setId(item.getAccountId());
                                    account.setType(item.getAccountType());
                                    account.setName(item.getAccountName());
                                    if (account.getId() != null) {
                                        String jsonAccount = Util.getGson().toJson(account);
                                        mFragment.confirmAndReturn(14, mActivity.getString(R.string.delete_account), mActivity.getString(R.string.delete_account_message), R.string.yes, R.string.no, jsonAccount);
                                    }
                                }
                            });
                        } else {
                            remove.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // The account section is titled by its first account: a BirthdayAccount there
                // marks the birthday page and shows the import title, while other pages show the
                // add-account title.
                if (mAccounts != null && mAccounts.get(0) != null && mAccounts.get(0) instanceof BirthdayAccount) {
                    text.setText(R.string.birthday_calendar_import_title);
                } else {
                    text.setText(R.string.add_new_account);
                }
                remove.setVisibility(View.GONE);
            }

            View divider = view.findViewById(R.id.manage_account_divider);
            // The divider separates sections, so the top header has none.
            if (position == 0) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            return view;
        }

        public Object getItem(int position) {
            if (position < mItems.length) {
                return mItems[position];
            } else {
                return mAccounts.get(position - mItems.length);
            }
        }

        /**
         * Collections use the hash of the object. Accounts use the hash of their id, or position +
         * 10000 when they have no id, so blank rows still get distinct numbers. hasStableIds
         * reports these as stable.
         */
        public long getItemId(int position) {
            if (position < mItems.length) {
                return mItems[position].hashCode();
            } else {
                String accountId = mAccounts.get(position - mItems.length).getId();
                return accountId != null ? accountId.hashCode() : position + 10000;
            }
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        public int getViewTypeCount() {
            return 4;
        }

        /**
         * Four types match getViewTypeCount: 0 collection with id, 1 collection without id (add
         * row), 2 account with a type, 3 account without a type (add or hint row). ListView
         * recycles a view only into rows of the same type, so getView picks the layout once per
         * view.
         */
        public int getItemViewType(int position) {
            if (position < mItems.length) {
                if (mItems[position].getId() != null) { //collection is there
                    return 0;
                } else {
                    return 1; //Add
                }
            } else {
                if (mAccounts.get(position - mItems.length).getType() != null) { //account is there
                    return 2;
                } else { //Add
                    return 3;
                }
            }
        }

        /**
         * The layout is chosen only when a new view is inflated, but binding runs every time,
         * because recycled views still hold the previous row's text, icons and listeners.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if (view == null) {

                int type = getItemViewType(position);

                int layoutId;
                switch (type) {
                    case 1:
                    case 3:
                        layoutId = R.layout.fragment_manage_addcalendar;
                        break;
                    case 2:
                        layoutId = R.layout.fragment_manage_account;
                        break;
                    default:
                        layoutId = R.layout.fragment_manage_item;
                        break;
                }

                view = mInflater.inflate(layoutId, parent, false);
            }

            int type = getItemViewType(position);

            final Object item = getItem(position);

            if (type == 2) { //current accounts
                bindAccountView((Account) item, view);
            } else if (type == 1 || type == 3) {
                bindAddView(position, item, view);
            } else {
                bindView((BaseCollection) item, view);
            }

            return view;
        }

        /**
         * Binds a real collection row: the checkbox shows and toggles visibility, the star toggles
         * favourite, and the edit button opens the fitting dialog. Every change is pushed to the
         * favourite bar first and then saved with false as the second argument.
         */
        private void bindView(final BaseCollection item, View view) {
            final ColorCheckbox box = (ColorCheckbox) view.findViewById(R.id.manage_item_checkbox);
            TextView name = (TextView) view.findViewById(R.id.manage_item_name);
            final ImageButton favButton = (ImageButton) view.findViewById(R.id.manage_item_favorite);
            ImageButton editButton = (ImageButton) view.findViewById(R.id.manage_item_edit);

            // In right-to-left layouts the start padding is dropped and the item padding is put at
            // the end.
            if (mRightToLeftLayout) {
                name.setTextDirection(View.TEXT_DIRECTION_RTL);

                LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.manage_item_layout);
                itemLayout.setPaddingRelative(0, itemLayout.getPaddingTop(), (int) mActivity.getResources().getDimension(R.dimen.agenda_item_padding),
                        itemLayout.getPaddingBottom());
            }

            editButton.setVisibility(mShowEditButton ? View.VISIBLE : View.GONE);
            name.setText(item.getName());
            box.setTextColor(mActivity.getResources().getColor(item.isVisible() ? mTextColorActivated : mTextColorDeactivated));
            box.setBackgroundColor(item.getColor());
            box.setCheckboxSize(mActivity.getResources().getDimensionPixelSize(R.dimen.manage_calendar_checkbox));
            box.setChecked(item.isVisible());

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new state is the opposite of what the checkbox shows, then the checkbox
                    // follows the item, so view and model stay in step.
                    item.setVisible(!box.isChecked());
                    box.setChecked(item.isVisible());
                    updateFavoriteBar(mFavoriteBarAdapter, item);
                    item.save(mActivity, false);
                }
            });

            favButton.setImageDrawable(item.getFavorite() != -1 ? mIcStar10 : mIcStar0);

            favButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starring takes the next shared position and makes the item visible, and
                    // unstarring sets -1. Example: with sMaxFavoritePosition at 4 the item becomes
                    // favourite 5.
                    if (item.getFavorite() == -1) {
                        sMaxFavoritePosition++;
                        item.setFavorite(sMaxFavoritePosition);
                        item.setVisible(true);
                    } else {
                        item.setFavorite(-1);
                    }
                    favButton.setImageDrawable(item.getFavorite() != -1 ? mIcStar10 : mIcStar0);
                    updateFavoriteBar(mFavoriteBarAdapter, item);
                    item.save(mActivity, false);
                }
            });

            if (mShowFavButton) {
                favButton.setVisibility(View.VISIBLE);
            } else {
                favButton.setVisibility(View.GONE);
            }

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Groups open the group dialog under 332, with 0 as its count argument;
                    // everything else opens the calendar edit dialog under 326, whose result
                    // handling is in onActivityResult.
                    if (item instanceof CollectionGroup) {
                        Bundle bundle = CollectionGroupDialogFragment.createBundle(item.getId(), 0);
                        DialogActivity.open(mFragment, 332, CollectionGroupDialogFragment.class, bundle);
                    } else {
                        Bundle bundle = CalendarEditDialogFragment.createBundle(item, false);
                        DialogActivity.open(mFragment, 326, CalendarEditDialogFragment.class, bundle);
                    }
                }
            });
        }

        /**
         * Binds add and hint rows, whose text and action depend on the placeholder's class and its
         * position. The layout is made clickable with a touch background first; hint rows turn
         * that off again, and a listener is attached only if the layout is still clickable.
         */
        @SuppressLint("NewApi")
        private void bindAddView(final int position, final Object item, View view) {
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.manage_header_additem_layout);
            layout.setClickable(true);
            layout.setBackgroundResource(mBackgroundTouch);

            IconImageView image = (IconImageView) view.findViewById(R.id.manage_header_additem_icon);
            image.setVisibility(View.VISIBLE);
            image.setImageDrawable(mIcAdd);

            IconTextView text = (IconTextView) view.findViewById(R.id.manage_header_additem_text);
            if (item instanceof Tasklist) {
                Tasklist tasklist = (Tasklist) item;
                // A task-list placeholder must have an account type; LOCAL gives the local add
                // text.
                if (tasklist.getAccountType().equals("LOCAL")) {
                    text.setText(R.string.add_new_local_tasklist);
                } else {
                    text.setText(R.string.add_new_tasklist);
                }
            } else if (item instanceof CalendarModel) {
                CalendarModel model = (CalendarModel) item;
                if (model.getAccountType() != null && model.getAccountType().equals("com.google")) {
                    text.setText(R.string.add_new_google_calendar);
                } else if (model.getAccountId() != null && model.getAccountId().equals("holidays_account")) {
                    text.setText(R.string.add_new_holidays_calendar);
                } else if (model.getAccountId() != null && model.getAccountId().equals("school_holidays")) {
                    text.setText(R.string.add_school_holidays_calendar);
                } else {
                    text.setText(R.string.add_new_local_calendar);
                }
            } else if (item instanceof CollectionGroup) {
                // Groups show a hint only when no real group exists. Example: an empty list holds
                // [pseudo, add], count 2, so position 0 is the hint and position 1 the add row.
                // With three groups, the list is [g1, g2, g3, add], and position 2 is a real row
                // that never reaches this method.
                if (position == getCount() - 2) {
                    text.setText(R.string.group_hint);
                    image.setVisibility(View.GONE);
                    text.setAllCaps(false);
                } else {
                    text.setText(R.string.add_new_group);
                    text.setAllCaps(true);
                }
            } else if (position < getCount() - 1) {
                if (item instanceof BirthdayAccount) {
                    if (SettingsHelper.Birthday.isBirthdayCalendarCreated(mActivity)) {
                        text.setText(mActivity.getString(R.string.select_accounts));
                        layout.setClickable(false);
                        layout.setBackground(null);
                    } else {
                        text.setText(Util.fromHtml(mActivity.getString(R.string.add_birthday_calendar_description)));
                        text.setAllCaps(false);
                        layout.setClickable(false);
                        layout.setBackground(null);
                    }
                } else {
                    text.setText(mActivity.getString(R.string.add_account_description));
                }
                image.setVisibility(View.GONE);
            } else { //Add Account
                // The last account row is the action: on the birthday page it shows the show/hide
                // text once the calendar exists and the create button before that.
                if (item instanceof BirthdayAccount) {
                    if (SettingsHelper.Birthday.isBirthdayCalendarCreated(mActivity)) {
                        text.setText(R.string.birthdays_show_hide);
                        image.setVisibility(View.GONE);
                    } else {
                        text.setText(R.string.add_birthday_calendar);
                    }
                } else if (!mHasContactsPermission && item instanceof Account && ((Account) item).getName() != null && "no_contact_permission_granted".equals(((Account) item).getName())) {
                    text.setText(mActivity.getString(R.string.permission_contacts_add_account_description));
                    image.setVisibility(View.GONE);
                } else {
                    text.setText(R.string.add_account_description);
                    image.setImageDrawable(mIcAddAccount);
                }
            }

            if (layout.isClickable()) {
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks route first by the birthday state and then by the placeholder's
                        // account id. An id-less collection goes to the group, holiday,
                        // school-holiday, Google or local dialog, and every collection placeholder
                        // needs a non-null account id here.
                        if (item instanceof BirthdayAccount && !SettingsHelper.Birthday.isBirthdayCalendarCreated(mActivity)) {
                            UpdateBirthdaysJobService.enqueueWork(mActivity, true);
                        } else if (item instanceof BaseCollection) {
                            if (((BaseCollection) item).getAccountId().equals("collection_groups")) {
                                // The count passed to the group dialog is the row count minus the
                                // add row, or 0 when the only other row is the id-less pseudo
                                // group. Example: [pseudo, add] gives 2-1 = 1, then 0; [g1, add]
                                // gives 1.
                                int size = getCount() - 1;
                                if(size == 1){
                                    CollectionGroup collection = (CollectionGroup) getItem(0);
                                    if (collection.getId() == null) {
                                        size = 0;
                                    }
                                }
                                Bundle bundle = CollectionGroupDialogFragment.createBundle(((BaseCollection) item).getId(), size);
                                DialogActivity.open(mFragment, 332, CollectionGroupDialogFragment.class, bundle);
                            } else if (((BaseCollection) item).getAccountId().equals("holidays_account")) {
                                Bundle bundle = HolidaysDialogFragment.createBundle(false);
                                DialogActivity.open(mFragment, 1440, HolidaysDialogFragment.class, bundle);
                            } else if (((BaseCollection) item).getAccountId().equals("school_holidays")) {
                                Bundle bundle = SchoolHolidaysDialogFragment.createBundle(false);
                                DialogActivity.open(mFragment, 1441, SchoolHolidaysDialogFragment.class, bundle);
                            } else if (item instanceof CalendarModel && ((CalendarModel) item).getAccountType().equals("com.google")) {
                                // A new Google calendar is created online, so the dialog opens
                                // only with a connection and returns under 325.
                                if (!NetworkUtil.checkNetworkConnection(mActivity)) {
                                    Toast.makeText(mActivity, R.string.connect_to_create_calendar, Toast.LENGTH_LONG).show();
                                } else {
                                    Bundle bundle = CalendarEditDialogFragment.createBundle((BaseCollection) item, false);
                                    DialogActivity.open(mFragment, 325, CalendarEditDialogFragment.class, bundle);
                                }
                            } else {
                                Bundle bundle = CalendarEditDialogFragment.createBundle((BaseCollection) item, false);
                                DialogActivity.open(mFragment, 326, CalendarEditDialogFragment.class, bundle);
                            }
                        } else if (position == getCount() - 1) {
                            // The last account row either opens the birthday screen through the
                            // activity's navigation, or handles the permission row, or starts the
                            // account chooser.
                            if (item instanceof BirthdayAccount) {
                                Bundle bundle = BirthdayFragment.getBundle(null, true);
                                mActivity.changeNavigation(9, true, true, bundle);
                            } else {
                                if (!mHasContactsPermission && item instanceof Account && ((Account) item).getName() != null && "no_contact_permission_granted".equals(((Account) item).getName())) {
                                    if (PermissionGroupHelper.hasContactsPermission(mActivity)) {
                                        // Contacts permission has already been granted by the user, just load the accounts
                                        mFragment.loadAccounts();
                                    } else if (mActivity.mContactsPermissionGroupHandler != null){
                                        // Request the permission
                                        mActivity.mContactsPermissionGroupHandler.requestPermissionAfterEducation();
                                    }
                                    // Returning here keeps the chooser from opening while the
                                    // permission row is still shown.
                                    return;
                                }
                                // The chooser offers only com.google accounts and is always shown
                                // even with one account; the pick returns under 327.
                                Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, true, null, null, null, null);
                                mFragment.startActivityForResult(intent, 327);
                            }
                        }
                    }
                });
            }
        }

        /**
         * The master account, found by comparing names with mMasterAccount, shows only its icon
         * and takes no clicks. Other rows show a remove icon when connected; a click toggles
         * birthday accounts, confirms removal of connected accounts, or logs in accounts without
         * an id.
         */
        @SuppressLint("NewApi")
        private void bindAccountView(final Account account, View view) {
            IconImageView image = (IconImageView) view.findViewById(R.id.manage_account_icon);
            TextView name = (TextView) view.findViewById(R.id.manage_account_name);
            ImageView remove = (ImageView) view.findViewById(R.id.manage_account_remove);

            if (mRightToLeftLayout) {
                name.setTextDirection(View.TEXT_DIRECTION_RTL);
            }

            name.setText(account instanceof BirthdayAccount ? ((BirthdayAccount) account).getName(mActivity) : account.getName());

            if (account.getId() != null && account.getName() != null && mMasterAccount != null && account.getName().equals(mMasterAccount.name)) {
                image.setVisibility(View.VISIBLE);
                remove.setVisibility(View.GONE);
                view.setOnClickListener(null);
            } else {
                // A connected account is one with an id. Hidden birthday accounts show the icon
                // like unconnected ones, and a click makes them visible again.
                if (account.getId() != null && (!(account instanceof BirthdayAccount) || ((BirthdayAccount) account).isVisible())) {
                    image.setVisibility(View.GONE);
                    remove.setVisibility(View.VISIBLE);
                } else {
                    image.setVisibility(View.VISIBLE);
                    remove.setVisibility(View.GONE);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (account instanceof BirthdayAccount) {
                            BirthdayAccount birthdayAccount = (BirthdayAccount) account;
                            birthdayAccount.setVisible(!birthdayAccount.isVisible());
                            // The change is saved directly; nothing on this row is redrawn here.
                            birthdayAccount.save(mActivity);
                        } else if (account.getId() != null) {
                            String jsonAccount = Util.getGson().toJson(account);
                            mFragment.confirmAndReturn(14, mActivity.getString(R.string.delete_account), mActivity.getString(R.string.delete_account_message), R.string.yes, R.string.no, jsonAccount);
                        } else {
                            mFragment.startLogin(account);
                        }
                    }
                });
            }
        }

        /**
         * The shared favourite counter only grows: Math.max keeps the highest value seen on any
         * page, so unstarring does not lower it, and each new star gets a number above all earlier
         * ones.
         */
        public void setItems(BaseCollection[] items, int maxPosition) {
            sMaxFavoritePosition = Math.max(maxPosition, sMaxFavoritePosition);
            mItems = items;
            notifyDataSetChanged();
        }

        /**
         * Both calls replace the lists and redraw, and a null list leaves that section empty.
         */
        public void setAccounts(List<Account> accounts, android.accounts.Account masterAccount) {
            mAccounts = accounts;
            mMasterAccount = masterAccount;
            notifyDataSetChanged();
        }

        public BaseCollection[] getItems() {
            return mItems;
        }

        public List<Account> getAccounts() {
            return mAccounts;
        }

        /**
         * The list object itself is stored, so accounts that loadTasklists appends afterwards also
         * appear here; no redraw is triggered.
         */
        public void setTaskAccounts(List<Account> accounts) {
            mTaskAccounts = accounts;
        }

        public List<Account> getTaskAccounts() {
            return mTaskAccounts;
        }

        public void setHasContactsPermission(boolean mHasContactsPermission) {
            this.mHasContactsPermission = mHasContactsPermission;
        }
    }

    /**
     * Logs a Google tasks account in off the main thread and returns the failure, or null on
     * success, to onPostExecute.
     */
    private class GoogleLoginAsyncTask extends AsyncTask<Account, Account, Exception> {
        /**
         * Steps, in order: get an OAuth token for the tasks scope, test it with a task-list
         * request, store the account, make sure a sync account exists, and request an immediate
         * sync. Each failing step returns its exception, and later steps are skipped.
         */
        @Override
        protected Exception doInBackground(Account... accounts) {
            Account account = accounts[0];
            // A null account counts as success with nothing done.
            if (account == null) {
                return null;
            }

            Bundle extras = new Bundle();
            extras.putBoolean("suppressProgressScreen", true);

            String token;
            try {
                android.accounts.Account googleAccount = new android.accounts.Account(account.getName(), "com.google");
                token = GoogleAuthUtil.getToken(mActivity, googleAccount, "oauth2:https://www.googleapis.com/auth/tasks", extras);
            } catch (UserRecoverableAuthException e) {
                return e;
            } catch (GoogleAuthException | IOException e) {
                return e;
            }

            try {
                // Listing task lists proves that the token works before anything is stored.
                GoogleSyncRunner.getService(token).tasklists().list().execute();
            } catch (GoogleJsonResponseException e) {
                // On 401 the cached token is cleared and a new one is fetched once. The new token
                // is not tested again, and the flow carries on; other HTTP errors end the task.
                if (e.getStatusCode() == 401) {
                    try {
                        GoogleAuthUtil.clearToken(mActivity, token);
                        android.accounts.Account googleAccount = new android.accounts.Account(account.getName(), "com.google");
                        GoogleAuthUtil.getToken(mActivity, googleAccount, "oauth2:https://www.googleapis.com/auth/tasks", extras);
                    } catch (UserRecoverableAuthException e2) {
                        return e2;
                    } catch (GoogleAuthException | IOException e2) {
                        return e2;
                    }
                } else {
                    return e;
                }
            } catch (IOException e) {
                return e;
            }

            // The id is the SHA-1 of the account name, so logging in the same account twice hits
            // the same row: the insert's constraint error turns into an update of that row.
            account.setId(Util.makeSHA1Hash(account.getName()));
            try {
                mActivity.getContentResolver().insert(TasksContract.Accounts.CONTENT_URI, account.toValues());
            } catch (SQLiteConstraintException e) {
                Uri accountUri = TasksContract.Accounts.CONTENT_URI.buildUpon().appendPath(account.getId()).build();
                mActivity.getContentResolver().update(accountUri, account.toValues(), null, null);
            }

            AccountManager accountManager = AccountManager.get(mActivity);
            android.accounts.Account[] accounts1 = accountManager.getAccountsByType("com.welmerel.bizcal");
            android.accounts.Account syncAccount = null;
            // Without an app sync account, the default "Sync Account" is created with automatic
            // and periodic sync. If creating it fails, an IOException is returned, which shows the
            // try-again message. Otherwise the first existing account is used.
            if (accounts1.length == 0) {
                syncAccount = new android.accounts.Account("Sync Account", "com.welmerel.bizcal");
                if (accountManager.addAccountExplicitly(syncAccount, null, new Bundle())) {
                    ContentResolver.setSyncAutomatically(syncAccount, "com.welmerel.bizcal.provider", true);
                    SyncUtil.setPeriodicSync(Settings.Maintenance.getSyncPeriodicFrequency(mActivity));
                } else {
                    return new IOException();
                }
            } else if (accounts1.length > 0) {
                syncAccount = accounts1[0];
            }

            Bundle settingsBundle = new Bundle();
            // Manual and expedited extras ask for the sync to run now instead of waiting for the
            // schedule.
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            ContentResolver.requestSync(syncAccount, "com.welmerel.bizcal.provider", settingsBundle);

            return null;
        }

        /**
         * Runs on the main thread, so finishTaskLogin may touch views and adapters.
         */
        @Override
        protected void onPostExecute(Exception exception) {
            finishTaskLogin(exception);
        }
    }

    /**
     * A spinner that is already showing is reused, so a retry after consent keeps one dialog and
     * its original start time. The account is stored before the task starts so that code 10 can
     * retry it.
     */
    private void startLogin(Account acc) {
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage(getString(R.string.login));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            mProgressStart = System.currentTimeMillis();
        }

        mAccount = acc;
        new GoogleLoginAsyncTask().execute(acc);
    }

    /**
     * Puts one blank Account into the task-list page's account section, which bindAddView shows as
     * the add-account row; this happens only when Play services are available. The options menu is
     * rebuilt either way.
     */
    private void loadAccounts() {
        if (mActivity.getGoogleAvailability().isGooglePlayServicesAvailable()) {
            List<Account> accounts = new ArrayList<>();
            accounts.add(new Account());
            mTasklistAdapter.setAccounts(accounts, null);
        }
        mActivity.invalidateOptionsMenu();
    }

    /**
     * Builds the calendar page: loaded calendars grouped by account, an add row after each Google
     * account's group, and add rows for holidays, school holidays and local calendars, placed
     * after their groups or appended at the end.
     */
    private void loadCalendars() {
        ArrayList<CalendarModel> allCalendars = CalendarLoaderHelper.loadCalendarsList(mActivity, false, true, false, false, SettingsHelper.Setup.getMsSyncExchangeAccounts(mActivity));
        ArrayList<BaseCollection> calendars = new ArrayList<>();
        String lastAccountId = null;
        String lastAccountName = null;
        String lastAccountType = null;
        for (CalendarModel calendar : allCalendars) {
            // An add row for the previous Google account is inserted whenever the account id
            // changes, so it sits at the end of that account's group. Example: a1, a2 (Google
            // account A), b1 (account B) give [a1, a2, +A, b1].
            if (calendar.getAccountId() != null && !calendar.getAccountId().equals(lastAccountId)) {
                if (lastAccountId != null && lastAccountType != null && lastAccountType.equals("com.google")) {
                    CalendarModel newCalendar = new CalendarModel();
                    newCalendar.setAccountId(lastAccountId);
                    newCalendar.setAccountName(lastAccountName);
                    newCalendar.setAccountType(lastAccountType);
                    calendars.add(newCalendar);
                }
                lastAccountId = calendar.getAccountId();
                lastAccountName = calendar.getAccountName();
                lastAccountType = calendar.getAccountType();
            }
            calendars.add(calendar);
        }
        // The last account has no following change, so its Google add row is added after the loop.
        if (lastAccountId != null && lastAccountType != null && lastAccountType.equals("com.google")) {
            CalendarModel model = new CalendarModel();
            model.setAccountId(lastAccountId);
            model.setAccountName(lastAccountName);
            model.setAccountType(lastAccountType);
            calendars.add(model);
        }

        // Tracks the highest favourite position for setItems and, for each local kind, the index
        // of its last calendar, since the loop keeps overwriting the index.
        int maxPosition = -1;
        int posAccountLocalCalendar = -1;
        int posAccountHolidaysCalendar = -1;
        int posAccountSchoolHolidaysCalendar = -1;

        if (calendars.size() > 0) {
            for (int i = 0; i < calendars.size(); i++) {
                BaseCollection baseCollection = calendars.get(i);
                maxPosition = Math.max(baseCollection.getFavorite(), maxPosition);

                if (baseCollection.isLocalCalendarAccount()) {
                    if (baseCollection.getAccountName() != null && baseCollection.getAccountName().startsWith("holidays_account")) {
                        posAccountHolidaysCalendar = i;
                    } else if (baseCollection.getAccountName() != null && baseCollection.getAccountName().startsWith("school_holidays")) {
                        mShowAddSchoolHolidays = true; //double check, if preference was not set before, but school holidays already created
                        posAccountSchoolHolidaysCalendar = i;
                    } else if (baseCollection.getAccountName() != null && baseCollection.getAccountName().equals("local_account")) {
                        posAccountLocalCalendar = i;
                    }
                }
            }
        }

        BaseCollection createHolidaysCollection = new CalendarModel();
        createHolidaysCollection.setAccountId("holidays_account");
        createHolidaysCollection.setAccountName("holidays_account");
        createHolidaysCollection.setAccountType("LOCAL");

        // The holiday add row goes right after the last holiday calendar. Then the recorded local
        // and school-holiday indexes are raised by one before they are used for their own inserts.
        if (posAccountHolidaysCalendar != -1) {
            calendars.add(posAccountHolidaysCalendar + 1, createHolidaysCollection);
            if (posAccountLocalCalendar != -1) {
                posAccountLocalCalendar += 1;
            }
            if (posAccountSchoolHolidaysCalendar != -1) {
                posAccountSchoolHolidaysCalendar += 1;
            }
        }

        BaseCollection createSchoolHolidaysCollection = new CalendarModel();
        if(mShowAddSchoolHolidays) {
            createSchoolHolidaysCollection.setAccountId("school_holidays");
            createSchoolHolidaysCollection.setAccountName("school_holidays");
            createSchoolHolidaysCollection.setAccountType("LOCAL");

            if (posAccountSchoolHolidaysCalendar != -1) {
                calendars.add(posAccountSchoolHolidaysCalendar + 1, createSchoolHolidaysCollection);
                if (posAccountLocalCalendar != -1) {
                    posAccountLocalCalendar += 1;
                }
            }
        }

        BaseCollection createLocalCollection = new CalendarModel();
        createLocalCollection.setAccountId("local_account");
        createLocalCollection.setAccountName("local_account");
        createLocalCollection.setAccountType("LOCAL");

        if (posAccountLocalCalendar != -1) {
            calendars.add(posAccountLocalCalendar + 1, createLocalCollection);
        }

        // A kind without calendars gets its add row at the end, in the order holidays, school
        // holidays (only when offered), local.
        if (posAccountHolidaysCalendar == -1) {
            calendars.add(createHolidaysCollection);
        }

        if (mShowAddSchoolHolidays && posAccountSchoolHolidaysCalendar == -1) {
            calendars.add(createSchoolHolidaysCollection);
        }

        if (posAccountLocalCalendar == -1) {
            calendars.add(createLocalCollection);
        }

        // The array is typed CalendarModel, so every element must be a CalendarModel, placeholders
        // included.
        BaseCollection[] collections = new CalendarModel[calendars.size()];
        collections = calendars.toArray(collections);
        mCalendarAdapter.setItems(collections, maxPosition);
    }

    /**
     * Builds the task-list page in the same way as the calendars: one add row after each account's
     * lists, Google task accounts gathered for the menu, and add rows for accounts that have no
     * lists yet. Each loaded list needs a non-null account id.
     */
    private void loadTasklists() {
        BaseCollection[] tasklistsWithAccounts = TasklistLoaderHelper.loadTasklists(mActivity, null, false, true, false);
        List<Account> tasksAccounts = new ArrayList<>();
        String lastAccountId = null;
        String lastAccountName = null;
        String lastAccountType = null;
        List<String> accountIds = new ArrayList<>();
        List<BaseCollection> tasklistsWithNewAccounts = new ArrayList<>();
        int maxPosition = -1;
        for (BaseCollection tasklist : tasklistsWithAccounts) {
            // At each change of account, the previous account gets its add row and its name is
            // recorded in accountIds, which holds names and is later compared with names. Example:
            // l1, l2 (account A), m1 (account B) give [l1, l2, +A, m1], and the final step adds
            // +B.
            if (!tasklist.getAccountId().equals(lastAccountId)) {
                if (lastAccountId != null) {
                    BaseCollection newTasklist = new Tasklist();
                    newTasklist.setAccountId(lastAccountId);
                    newTasklist.setAccountName(lastAccountName);
                    newTasklist.setAccountType(lastAccountType);
                    tasklistsWithNewAccounts.add(newTasklist);
                    accountIds.add(lastAccountName);

                    if (lastAccountType.equals("com.google")) {
                        Account tasksAccount = new Account();
                        tasksAccount.setId(lastAccountId);
                        tasksAccount.setName(lastAccountName);
                        tasksAccount.setType(lastAccountType);
                        tasksAccounts.add(tasksAccount);
                    }
                }

                lastAccountId = tasklist.getAccountId();
                lastAccountName = tasklist.getAccountName();
                lastAccountType = tasklist.getAccountType();
            }

            tasklistsWithNewAccounts.add(tasklist);
            maxPosition = Math.max(tasklist.getFavorite(), maxPosition);
        }

        // The list is stored before the final account is appended, and the adapter keeps the same
        // list object, so that account is included too.
        mTasklistAdapter.setTaskAccounts(tasksAccounts);

        // The final add row is always added; with no task lists at all, its account fields are all
        // null.
        BaseCollection newTasklist = new Tasklist();
        newTasklist.setAccountId(lastAccountId);
        newTasklist.setAccountName(lastAccountName);
        newTasklist.setAccountType(lastAccountType);
        tasklistsWithNewAccounts.add(newTasklist);
        accountIds.add(lastAccountName);
        if (lastAccountType != null && lastAccountType.equals("com.google")) {
            Account tasksAccount = new Account();
            tasksAccount.setId(lastAccountId);
            tasksAccount.setName(lastAccountName);
            tasksAccount.setType(lastAccountType);
            tasksAccounts.add(tasksAccount);
        }

        // Accounts in the adapter's account section that have an id but no lists get an add row,
        // so they still appear as a header with an add entry.
        if (mTasklistAdapter != null) {
            if (mTasklistAdapter.getAccounts() != null && mTasklistAdapter.getAccounts().size() > 0) {
                for (Account tasksAccount : mTasklistAdapter.getAccounts()) {
                    if (tasksAccount.getId() != null && !accountIds.contains(tasksAccount.getName())) {
                        BaseCollection collection = new Tasklist();
                        collection.setAccountId(tasksAccount.getId());
                        collection.setAccountName(tasksAccount.getName());
                        collection.setAccountType(tasksAccount.getType());
                        tasklistsWithNewAccounts.add(collection);
                    }
                }
            }
            BaseCollection[] list = new BaseCollection[tasklistsWithNewAccounts.size()];
            list = tasklistsWithNewAccounts.toArray(list);
            mTasklistAdapter.setItems(list, maxPosition);
        }
    }

    /**
     * Finishes a login on the main thread. A consent exception opens the consent screen under code
     * 10 and returns before the spinner is hidden, so it stays up until that result comes back.
     */
    private void finishTaskLogin(Exception exception) {
        if (exception instanceof UserRecoverableAuthException) {
            startActivityForResult(((UserRecoverableAuthException) exception).getIntent(), 10);
            return;
        }

        int length;

        // The spinner is hidden with its minimum on-screen time, and the pending account is
        // cleared.
        if (mProgressDialog != null) {
            hideProgressDialog();
            mAccount = null;
        }

        if (exception == null) {
            loadAccounts();
            loadTasklists();
        } else {
            LogUtil.logException(exception);

            // Network errors show the try-again message, and all other errors a generic one; both
            // are logged first.
            if (exception instanceof IOException) {
                length = R.string.error_try_again;
            } else {
                length = R.string.error;
            }

            View rootView = mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
            Snackbar.make(rootView, getString(length), Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the birthday page: types as items, and accounts sorted visible-first with blank
     * BirthdayAccount rows that bindAddView shows as hint and action rows. Example: [V1, H1, V2]
     * sorts to [V1, V2, H1]; a blank goes in at index 2 before the first hidden one, and one more
     * at the end, giving [V1, V2, blank, H1, blank].
     */
    private void loadBirthdayItems(Context context) {
        BirthdayType[] birthdayTypes = BirthdayLoaderHelper.loadBirthdayTypes(context);
        int maxPosition = -1;

        for (BirthdayType birthdayType : birthdayTypes) {
            maxPosition = Math.max(maxPosition, birthdayType.getFavorite());
        }

        mBirthdayAdapter.setItems(birthdayTypes, maxPosition);

        List<Account> accounts = BirthdayLoaderHelper.loadBirthdayAccounts(mActivity, true);
        Collections.sort(accounts, BIRTHDAY_ACCOUNT_COMPARATOR);
        int posNoVisibleAccount = -1;
        for (int i = 0; i < accounts.size(); i++) {
            if (!((BirthdayAccount) accounts.get(i)).isVisible()) {
                posNoVisibleAccount = i;
                break;
            }
        }
        if (posNoVisibleAccount > -1) {
            accounts.add(posNoVisibleAccount, new BirthdayAccount());
        }
        accounts.add(new BirthdayAccount());
        mBirthdayAdapter.setAccounts(accounts, null);
    }

    /**
     * Fills the groups page with real groups plus one add row. With no groups, an id-less pseudo
     * group comes first and becomes the hint row. The account section is set to null, so this page
     * has no accounts.
     */
    private void loadCollectionGroups() {
        ArrayList<CollectionGroup> calendars = CollectionGroupLoaderHelper.loadCollectionGroupsList(mActivity, false);
        mCollectionGroupsCount = calendars.size();
        int maxPosition = -1;
        for (CollectionGroup calendar : calendars) {
            maxPosition = Math.max(maxPosition, calendar.getFavorite());
        }

        // The placeholder account only supplies the "collection_groups" id, name and type that
        // bindAddView routes clicks by.
        Account account = new Account();
        account.setId("collection_groups");
        account.setName("collection_groups");
        account.setType("collection_groups");

        if (calendars.size() == 0) {
            CollectionGroup pseudoCollectionGroup = new CollectionGroup();
            pseudoCollectionGroup.setAccountId(account.getId());
            pseudoCollectionGroup.setAccountName(account.getName());
            pseudoCollectionGroup.setAccountType(account.getType());
            calendars.add(pseudoCollectionGroup);
        }
        CollectionGroup newCollectionGroup = new CollectionGroup();
        newCollectionGroup.setAccountId(account.getId());
        newCollectionGroup.setAccountName(account.getName());
        newCollectionGroup.setAccountType(account.getType());
        calendars.add(newCollectionGroup);

        BaseCollection[] list = new BaseCollection[calendars.size()];
        list = calendars.toArray(list);
        mCollectionGroupsAdapter.setItems(list, maxPosition);
        mCollectionGroupsAdapter.setAccounts(null, null);
    }

    /**
     * Four fixed pages: calendars, task lists, birthdays and groups. In right-to-left layouts the
     * index is reversed before use, so the calendars page sits at the last position.
     */
    public class ManageAdapter extends PagerAdapter {
        private LayoutInflater mInflater;
        private boolean mRightToLeftLayout;

        public ManageAdapter() {
            mInflater = LayoutInflater.from(mActivity);
            mRightToLeftLayout = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }

        public int getCount() {
            return 4;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * instantiateItem returns the page view itself, so isViewFromObject compares identity and
         * destroyItem removes that view.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Example in a right-to-left layout: position 0 becomes 4-0-1 = 3, titled groups.
         */
        public CharSequence getPageTitle(int position) {
            if (mRightToLeftLayout) {
                position = getCount() - position - 1;
            }
            return getString(position == 0 ? R.string.calendars : (position == 1 ? R.string.tasklists : (position == 2 ? R.string.birthdays : R.string.groups)));
        }

        /**
         * Each call inflates a new list view but attaches the fragment's existing adapter, so
         * reloads show on every page instance.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            if (mRightToLeftLayout) {
                position = getCount() - position - 1;
            }
            View v = mInflater.inflate(R.layout.fragment_manage_list, container, false);
            container.addView(v);

            StickyListHeadersListView listView = (StickyListHeadersListView) v.findViewById(R.id.manage_list);
            listView.setAdapter(position == 0 ? mCalendarAdapter : (position == 1 ? mTasklistAdapter : (position == 2 ? mBirthdayAdapter : mCollectionGroupsAdapter)));
            listView.setAreHeadersSticky(false);
            return v;
        }
    }

    /**
     * Keeps the spinner up for at least one second after startLogin showed it. Example: a login
     * that took 300 ms is dismissed 700 ms later, and one that took 1500 ms is dismissed at once,
     * since the delay is clamped to 0.
     */
    private void hideProgressDialog() {
        long delay = System.currentTimeMillis() - mProgressStart;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }, Math.max(1000 - delay, 0));
    }
}
