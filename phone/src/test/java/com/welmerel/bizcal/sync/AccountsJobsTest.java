/*
 * Drives MainActivity's accounts page and its calendar management page end to end. Tests sign
 * users in through SyncTestSupport, open the page through the launch intent's extra, and read rows
 * from the RecyclerView adapter. They tap a row by binding a view holder outside any layout, and
 * they answer the sign-in activity's result themselves. CalDAV logins go through the multi-page
 * login dialog against a local server held in the radicale field, which tearDown stops. Work the
 * app does off the main thread is awaited by loops that idle the main looper and sleep until a
 * condition holds or a wall-clock limit passes.
 */
package com.welmerel.bizcal.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.SyncStatusObserver;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;
import com.dorderex.noos.auth.UserType;
import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.sync.noos.UserServiceItem;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.content.accountsfragment.AccountsFragment;
import com.welmerel.bizcal.ui.noos.dialog.AuthUserServiceDialogFragment;
import com.welmerel.bizcal.ui.noos.dialog.caldav.CalDavBasicAuthDialogFragment;
import com.welmerel.bizcal.util.ProUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Through the main screen's accounts page (MainActivity, drawer position 12): the signed-in users and their
 * services, sync now, adding an account through the add-account list and the sign-in screen's answer (the sign-in
 * service is not rebuilt: the test answers for it), the pro-only services refused to an unpaid user, the CalDAV login
 * dialog against Radicale, re-authentication and removal of an account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountsJobsTest.SyncStatusShadow.class)
public class AccountsJobsTest {

    /**
     * The device's sync status service, which Robolectric leaves out: the accounts page registers for sync status
     * changes while it is shown (here nothing changes).
     */
    @Implements(ContentResolver.class)
    public static class SyncStatusShadow extends ShadowContentResolver {
        /**
         * Returns the observer itself as the handle, so the page has a value to pass back to
         * removeStatusChangeListener. The callback is never invoked, so no status change is ever
         * reported.
         */
        @Implementation
        protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
            return callback;
        }

        /**
         * There is nothing to unregister, because the add call kept no list of observers.
         */
        @Implementation
        protected static void removeStatusChangeListener(Object handle) {
        }
    }

    private static final String EMAIL = "lea@gmail.test";

    /**
     * Set only by the CalDAV tests and null in all others, which is why tearDown checks it.
     */
    private Radicale radicale;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh auth state with the calendar and tasks providers
        // registered, onboarding marked done and WorkManager initialised, all before any activity
        // is built.
        SyncTestSupport.freshAuth();
        SyncCalendarProvider.register();
        SyncTestSupport.registerTasksProvider();
        PhoneStartSetup.onboardingDone();
        PhoneStartSetup.initWorkManager();
        // the device is online
        android.net.ConnectivityManager cm = SyncTestSupport.app().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Attaches the capabilities to the active network, so a capability query on that network
        // sees internet access.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @After
    public void tearDown() {
        // Runs even when a test failed, so the server is stopped before the next test starts its
        // own.
        if (radicale != null) radicale.stop();
    }

    /**
     * Runs everything queued on the main looper that is due now, without advancing the looper's
     * clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen opened on its accounts page, as the app opens it (the accounts-page extra). */
    private static MainActivity start() {
        Intent intent = new Intent(SyncTestSupport.app(), MainActivity.class)
                .putExtra("intent.extra.accounts.fragment.ACCOUNTS_FRAGMENT", "intent.extra.accounts.fragment.ACCOUNTS_FRAGMENT.start");
        // setup() runs create, start and resume. The following idle() lets the content fragment's
        // transactions complete before the page is used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    private static AccountsFragment openAccounts(MainActivity main) {
        // Reads the page from mContentFragment; the cast fails if MainActivity opened a different
        // page.
        return (AccountsFragment) main.mContentFragment;
    }

    /** The rows the accounts page lists (its list adapter fills them after a diff). */
    private static List<UserServiceItem> rows(AccountsFragment accounts) {
        // Reads straight from the adapter, so the rows are counted even though the RecyclerView is
        // never laid out in this test.
        RecyclerView list = accounts.getView().findViewById(R.id.accounts_recyclerview);
        List<UserServiceItem> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(((com.welmerel.bizcal.ui.content.accountsfragment.AccountsRecyclerViewAdapter) list.getAdapter()).getItem(i));
        }
        return rows;
    }

    /**
     * Polls for up to five seconds until there are at least atLeast rows. It returns whatever was
     * read last, so a list that is too short still reaches the caller's assertions.
     */
    private static List<UserServiceItem> awaitRows(AccountsFragment accounts, int atLeast) throws InterruptedException {
        long until = System.currentTimeMillis() + 5000;
        List<UserServiceItem> rows;
        do {
            idle();
            rows = rows(accounts);
            if (rows.size() >= atLeast) return rows;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < until);
        return rows;
    }

    /** Binds the row at [position] as the list shows it and taps it (its first clickable view). */
    private static void tapRow(RecyclerView list, int position) {
        // The holder is created and bound by hand, because a RecyclerView that has never been laid
        // out has no child views. Binding installs the row's click listener, which is then
        // triggered directly.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        View clickable = firstClickable(holder.itemView);
        assertNotNull("row " + position + " can be tapped", clickable);
        clickable.performClick();
        idle();
    }

    /**
     * Depth-first search that checks a parent before its children. Returns the first view with a
     * click listener, or null when no view has one.
     */
    private static View firstClickable(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = firstClickable(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    /** The add-account list the accounts page's "add account" opens: its services, and its list. */
    private static RecyclerView openAddAccountList(MainActivity main, AccountsFragment accounts) {
        // The add-account menu item shows AuthUserServiceDialogFragment. Its list is searched in
        // the dialog's own window, which lies outside the activity's view tree.
        accounts.onOptionsItemSelected(new RoboMenuItem(R.id.accounts_add_account));
        idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(AuthUserServiceDialogFragment.TAG);
        assertNotNull("the add-account list is shown", dialog);
        return findRecycler(dialog.getDialog().getWindow().getDecorView());
    }

    /**
     * Depth-first search for the first RecyclerView, counting the starting view itself; returns
     * null if there is none.
     */
    private static RecyclerView findRecycler(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findRecycler(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    /**
     * Compares services with ==. A result of -1 means the list does not offer the service, which
     * is how the tests detect a refused one.
     */
    private static int positionOf(RecyclerView list, UserService service) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            UserServiceItem item = itemAt(list.getAdapter(), i);
            if (item != null && item.getUserService() == service) return i;
        }
        return -1;
    }

    /** The row item of the add-account list (its adapter class is package-private). */
    private static UserServiceItem itemAt(RecyclerView.Adapter<?> adapter, int i) {
        try {
            // getMethod only finds public methods. setAccessible lets the invoke succeed even
            // though the declaring adapter class is not public.
            java.lang.reflect.Method getItem = adapter.getClass().getMethod("getItem", int.class);
            getItem.setAccessible(true);
            return (UserServiceItem) getItem.invoke(adapter, i);
        } catch (ReflectiveOperationException e) {
            // Turns a reflection failure into a test failure instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    private static User userWithEmail(String email) {
        // Reads the current value of the users list and returns the first user whose email equals
        // the argument, or null if none does.
        List<? extends User> users = SyncTestSupport.users().users().getValue();
        for (User u : users) if (u.getEmail().equals(email)) return u;
        return null;
    }

    /** What the sign-in screen answers: the account and its token. */
    private static void signInAnswers(Activity main, String email, String token) {
        // Takes the next unconsumed activity started for a result and checks that it is the
        // sign-in action before answering it.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.dorderex.noos.auth.action.SIGN_IN", started.getAction());
        // The answer carries the two extras the app reads back from sign-in: the account email and
        // its token.
        Intent answer = new Intent().putExtra("noos.email", email).putExtra("noos.token", token);
        // Delivers RESULT_OK to the activity as if the sign-in screen had finished.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, answer);
        idle();
    }

    @Test
    public void accountsPageListsTheUserAndSyncsNow() throws Exception {
        // The user is signed in with the tasks service before the activity starts, so the page has
        // a header row and a service row to list.
        User user = SyncTestSupport.signIn(UserType.GOOGLE_PLAY_SERVICES, EMAIL, "t1", UserService.GOOGLE_TASKS);
        MainActivity main = start();
        AccountsFragment accounts = openAccounts(main);

        List<UserServiceItem> rows = awaitRows(accounts, 2);
        // The first row must be this user's header, identified by user id. The service row is only
        // required to appear somewhere in the list.
        assertTrue("the user's header row", rows.get(0).isHeader() && rows.get(0).getUser().getId().equals(user.getId()));
        assertTrue("its tasks service", rows.stream().anyMatch(r -> !r.isHeader() && r.getUserService() == UserService.GOOGLE_TASKS));

        accounts.onOptionsItemSelected(new RoboMenuItem(R.id.accounts_sync));
        Account account = SyncTestSupport.account(user);
        // ShadowContentResolver counts requestSync calls per account and authority, and a null
        // status means no sync was ever requested.
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, TasksContract.AUTHORITY);
        assertTrue("a tasks sync was asked for the account", status != null && status.syncRequests > 0);
    }

    /** The main toolbar's sync (MainActivity.performManualsSync, SyncUtil) asks a sync of the signed-in user's tasks. */
    @Test
    public void mainToolbarSyncAsksTheUsersSync() throws Exception {
        User user = SyncTestSupport.signIn(UserType.GOOGLE_PLAY_SERVICES, EMAIL, "t1", UserService.GOOGLE_TASKS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the view model holds at least one user before the toolbar is used, so the
        // sync is asked for with the user already known.
        assertTrue("the user is read", PhoneStartSetup.settle(() -> main.mUserServiceViewModel.getUsers() != null
                && !main.mUserServiceViewModel.getUsers().isEmpty()));

        ShadowContentResolver.Status before = ShadowContentResolver.getStatus(SyncTestSupport.account(user), TasksContract.AUTHORITY);
        // Counts the requests made before the click, so that a sync asked while the activity
        // started is not credited to the toolbar.
        int asked = before != null ? before.syncRequests : 0;
        shadowOf(main).clickMenuItem(R.id.main_sync);
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(SyncTestSupport.account(user), TasksContract.AUTHORITY);
        assertTrue("a tasks sync was asked for the account", status != null && status.syncRequests > asked);
    }

    @Test
    public void googleTasksAccountIsAddedFromTheAccountsPage() throws Exception {
        MainActivity main = start();
        AccountsFragment accounts = openAccounts(main);
        // no account yet: the page's "add a Google account" (tasks; Google calendars come through the device)
        accounts.getView().findViewById(R.id.accounts_empty_add_google).performClick();
        idle();
        // The page's add button starts sign-in for a result, and the test answers it with a fresh
        // token.
        signInAnswers(main, EMAIL, "t2");

        // The email given in the answer is how the new user is found.
        User user = userWithEmail(EMAIL);
        assertNotNull("the account was added", user);
        assertTrue(user.hasAccessTo(UserService.GOOGLE_TASKS));
        assertTrue("the page lists it", awaitRows(accounts, 2).stream().anyMatch(r -> r.isHeader() && r.getUser().getId().equals(user.getId())));
    }

    @Test
    public void outlookAndCalDavAreRefusedToAnUnpaidUser() throws Exception {
        MainActivity main = start();
        AccountsFragment accounts = openAccounts(main);
        // Show-all is selected before the list is opened, the same as in the CalDAV login flow
        // below.
        accounts.onOptionsItemSelected(new RoboMenuItem(R.id.accounts_show_all));
        RecyclerView list = openAddAccountList(main, accounts);
        // Both services are missing from the list entirely, so a user without the full package
        // cannot even select them.
        assertEquals(-1, positionOf(list, UserService.MICROSOFT_CALENDAR));
        assertEquals(-1, positionOf(list, UserService.CALDAV_CALENDAR));

        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(AuthUserServiceDialogFragment.TAG)).dismiss();
        idle();
        ProUtil.addToFeatureSetAndSave(main, ProUtil.PACKAGE_FULL); // the test's own purchase
        list = openAddAccountList(main, accounts);
        assertTrue("Outlook for a pro user", positionOf(list, UserService.MICROSOFT_CALENDAR) >= 0);
        assertTrue("CalDAV for a pro user", positionOf(list, UserService.CALDAV_CALENDAR) >= 0);
    }

    @Test
    public void calDavAccountIsAddedThroughTheLoginDialogAndSyncs() throws Exception {
        // The user name and password this server accepts; the login below types them into the
        // dialog.
        radicale = new Radicale("anna", "secret");
        String work = radicale.addCollection("work", "Work", "#FF0000FF", "VEVENT");
        // One event is stored in the server's "work" collection, and the first sync must bring it
        // down to the device.
        radicale.putObject(work, "dentist.ics", SyncCalDavTest.ics("dentist", "Dentist", "20261220T100000Z", "20261220T110000Z"));
        MainActivity main = start();
        // the server's root: the login finds the user's calendar home on the server
        CalDavBasicAuthDialogFragment login = logInToCalDav(main, radicale.rootUrl(), "secret");

        // The CalDAV account's email is the server user name, which is what this lookup matches.
        User user = userWithEmail("anna");
        assertNotNull("the CalDAV account was added", user);
        assertFinallyClosed(login);
        // Syncs the new user's calendars directly and expects no error before checking the events
        // table for the title.
        assertFalse(SyncTestSupport.syncCalendar(user).hasError());
        assertTrue("the server's event came down", SyncTestSupport.strings(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events.TITLE, null).contains("Dentist"));
    }

    @Test
    public void calDavLoginRefusesAWrongPasswordAndGoesBack() throws Exception {
        // another user than the test above adds: an account an earlier test added may outlive that test
        radicale = new Radicale("ben", "secret");
        MainActivity main = start();
        // Logs in at the calendar home URL with a password the server rejects.
        CalDavBasicAuthDialogFragment login = logInToCalDav(main, radicale.homeUrl(), "wrong");

        assertNull("no account for a refused password", userWithEmail("ben"));
        // After the refusal the dialog stays open and its positive button shows the login label
        // again. That is how the test knows the dialog went back to the credentials page.
        Dialog dialog = login.getDialog();
        android.widget.Button signIn = ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("back on the credentials page", View.VISIBLE, signIn.getVisibility());
        assertEquals(main.getString(R.string.cal_dav_basic_auth_positive_button_login), signIn.getText().toString());

        // the right password on the same page: the account of the calendar home is added and the dialog closes
        ((EditText) bind(findRecycler(dialog.getWindow().getDecorView()), 1).itemView
                .findViewById(R.id.cal_dav_basic_auth_password)).setText("secret");
        next(dialog);
        awaitLogin(login, "ben");
        assertNotNull("the CalDAV account was added", userWithEmail("ben"));
        assertFinallyClosed(login);
    }

    @Test
    public void calDavLoginKeepsTheSpacesOfAPassword() throws Exception {
        // The server's password has a leading and a trailing space, so the account is added only
        // if the login sends the password untrimmed.
        radicale = new Radicale("cleo", " secret ");
        MainActivity main = start();
        CalDavBasicAuthDialogFragment login = logInToCalDav(main, radicale.homeUrl(), " secret ");

        assertNotNull("the password is sent as typed", userWithEmail("cleo"));
        assertFinallyClosed(login);
    }

    /** Adds the Radicale user through the accounts page's login dialog ("custom" server) as a pro user; waits for its end. */
    private CalDavBasicAuthDialogFragment logInToCalDav(MainActivity main, String url, String password) throws Exception {
        // The full package is bought first, because the CalDAV row is only offered to a pro user,
        // as the refusal test shows.
        ProUtil.addToFeatureSetAndSave(main, ProUtil.PACKAGE_FULL);
        AccountsFragment accounts = openAccounts(main);
        accounts.onOptionsItemSelected(new RoboMenuItem(R.id.accounts_show_all));
        RecyclerView list = openAddAccountList(main, accounts);
        tapRow(list, positionOf(list, UserService.CALDAV_CALENDAR));

        CalDavBasicAuthDialogFragment login = (CalDavBasicAuthDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(CalDavBasicAuthDialogFragment.TAG);
        assertNotNull("the CalDAV login dialog", login);
        Dialog dialog = login.getDialog();
        RecyclerView pages = findRecycler(dialog.getWindow().getDecorView());
        // page 0: the provider "custom" (own server address)
        RecyclerView.ViewHolder page = bind(pages, 1);
        ListView providers = page.itemView.findViewById(R.id.cal_dav_list_provider_list);
        // Selects the provider entry keyed "custom" through a list item click, because the
        // ListView is never laid out to be tapped.
        for (int i = 0; i < providers.getAdapter().getCount(); i++) {
            if ("custom".equals(((com.welmerel.bizcal.ui.noos.dialog.caldav.CalDavServiceItem) providers.getAdapter().getItem(i)).getProviderKey())) {
                providers.performItemClick(null, i, i);
            }
        }
        // next() presses the dialog's positive button, which moves the login on to the following
        // page.
        next(dialog);
        // page 1: the server address
        page = bind(pages, 1);
        ((EditText) page.itemView.findViewById(R.id.cal_dav_basic_auth_url)).setText(url);
        next(dialog);
        // page 2: user name and password
        page = bind(pages, 1);
        ((EditText) page.itemView.findViewById(R.id.cal_dav_basic_auth_email)).setText(radicale.user);
        ((EditText) page.itemView.findViewById(R.id.cal_dav_basic_auth_password)).setText(password);
        next(dialog);
        // Returns on success, on refusal or after ten seconds; the caller decides which outcome it
        // expected.
        awaitLogin(login, radicale.user);
        return login;
    }

    /** The login asks the server off the main thread: waits until an account is added or the dialog went back. */
    private static void awaitLogin(CalDavBasicAuthDialogFragment login, String user) throws InterruptedException {
        // The loop relies on the positive button being hidden while the login is running. A
        // visible button ends the wait, as a refusal would.
        android.widget.Button signIn = ((android.app.AlertDialog) login.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        long until = System.currentTimeMillis() + 10_000;
        // Sleeps before idling, so the background request has time to post its result to the main
        // looper.
        do {
            Thread.sleep(20);
            idle();
        } while (userWithEmail(user) == null && signIn.getVisibility() != View.VISIBLE && System.currentTimeMillis() < until);
    }

    /** The dialog keeps its progress page up for a few seconds (of the wall clock), then closes. */
    private static void assertFinallyClosed(CalDavBasicAuthDialogFragment login) throws InterruptedException {
        // Asserted open first, so a dialog that closed at once cannot pass this check.
        assertTrue("still open right after the login", login.isAdded());
        long until = System.currentTimeMillis() + 6000;
        while (login.isAdded() && System.currentTimeMillis() < until) {
            Thread.sleep(100);
            // Each round both sleeps and advances the looper's clock by half a second, so a close
            // timed on either clock runs within the six-second limit.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        }
        assertFalse("the login dialog closed", login.isAdded());
    }

    /**
     * Creates and binds a holder for the position outside any layout. Its views show the adapter's
     * state only at bind time, which is why callers rebind after each page change.
     */
    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static void next(Dialog dialog) {
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Runs the calendar/task-list editor the manage view opened (DialogActivity) with a name, and saves. */
    private static void editorSaves(MainActivity main, String name) throws Exception {
        // The app starts the editor for a result. The test rebuilds that activity from the intent,
        // runs it, types the name and saves.
        Intent editor = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity dialog = Robolectric.buildActivity(com.welmerel.bizcal.ui.dialogs.DialogActivity.class, editor).setup().get();
        idle();
        ((EditText) dialog.findViewById(R.id.calendaredit_name)).setText(name);
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        idle();
        // isFinishing only shows that the save path reached finish(), not that the write has
        // reached the provider; callers wait for that separately.
        assertTrue("the editor closed", dialog.isFinishing());
    }

    /**
     * Polls the column for up to five seconds until it holds the value, and returns the last
     * values read either way.
     */
    private static List<String> awaitValues(android.net.Uri uri, String column, String value) throws InterruptedException {
        long until = System.currentTimeMillis() + 5000;
        List<String> values;
        do {
            idle();
            values = SyncTestSupport.strings(uri, column, null);
            if (values.contains(value)) break;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < until);
        return values;
    }

    /** The manage view, after its "add local calendar" action created the calendar named so on the device. */
    private static androidx.fragment.app.Fragment manageViewWithNewLocalCalendar(MainActivity main, String name) throws Exception {
        main.changeNavigation(11, false);
        idle();
        androidx.fragment.app.Fragment manage = main.mContentFragment;
        // The add-local-calendar action starts the editor for a result, which editorSaves then
        // runs.
        manage.onOptionsItemSelected(new RoboMenuItem(R.id.add_local_calendar));
        editorSaves(main, name);
        assertTrue("a calendar on the device", awaitValues(CalendarContract.Calendars.CONTENT_URI,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name).contains(name));
        return manage;
    }

    @Test
    public void manageViewCreatesALocalCalendarAndTaskList() throws Exception {
        MainActivity main = start();
        androidx.fragment.app.Fragment manage = manageViewWithNewLocalCalendar(main, "Garden club");

        // The task-list editor uses the same name field id as the calendar editor, so the same
        // helper can fill it in.
        manage.onOptionsItemSelected(new RoboMenuItem(R.id.add_local_task_list));
        editorSaves(main, "Errands");
        assertTrue("a task list of the app", awaitValues(TasksContract.Tasklists.CONTENT_URI, "tasklist_name", "Errands").contains("Errands"));
    }

    /** The editor of the stored calendar so named, as its row's edit button on the manage page opens it. */
    private static Activity editorOfStoredCalendar(MainActivity main, androidx.fragment.app.Fragment manage, String name) {
        // The manage list wraps its adapter. Items of several kinds are mixed in it, so only
        // CalendarModel entries are compared by name.
        se.emilsjolander.stickylistheaders.StickyListHeadersListView rows = manage.getView().findViewById(R.id.manage_list);
        com.welmerel.bizcal.ui.content.ManageFragment.ManageListAdapter calendars =
                (com.welmerel.bizcal.ui.content.ManageFragment.ManageListAdapter) rows.getAdapter();
        View row = null;
        long until = System.currentTimeMillis() + 5000;
        // Polls for up to five seconds until the calendar appears in the adapter. Its row is built
        // by getView with the wrapped list as parent, outside any layout.
        while (row == null && System.currentTimeMillis() < until) {
            idle();
            for (int i = 0; i < calendars.getCount(); i++) {
                Object item = calendars.getItem(i);
                if (item instanceof com.welmerel.bizcal.data.model.events.CalendarModel
                        && name.equals(((com.welmerel.bizcal.data.model.events.CalendarModel) item).getName())) {
                    row = calendars.getView(i, null, rows.getWrappedList());
                }
            }
        }
        assertNotNull("the new calendar is listed", row);
        // The edit button starts the editor for a result, and the test turns that intent into a
        // running DialogActivity.
        row.findViewById(R.id.manage_item_edit).performClick();
        Activity editor = Robolectric.buildActivity(com.welmerel.bizcal.ui.dialogs.DialogActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle();
        return editor;
    }

    @Test
    public void aColourPickedForAStoredCalendarIsKept() throws Exception {
        MainActivity main = start();
        androidx.fragment.app.Fragment manage = manageViewWithNewLocalCalendar(main, "Garden club");
        Activity editor = editorOfStoredCalendar(main, manage, "Garden club");

        // pick another colour in the editor's colour picker, then save
        int picked = com.welmerel.bizcal.util.EventUtil.GOOGLE_CALENDAR_COLORS[5];
        editor.findViewById(R.id.calendaredit_color).performClick();
        idle();
        // The picker is a WrapperDialogFragment in the editor's own fragment manager, not in the
        // main activity's.
        Dialog picker = ((DialogFragment) ((androidx.fragment.app.FragmentActivity) editor).getSupportFragmentManager()
                .findFragmentByTag(com.welmerel.bizcal.ui.dialogs.base.WrapperDialogFragment.TAG)).getDialog();
        picker.getWindow().getDecorView().findViewWithTag(picked).performClick();
        picker.findViewById(R.id.dialog_android_positive_button).performClick();
        idle();
        editor.findViewById(R.id.dialog_positive_button).performClick();
        idle();

        // The colour is compared as text, because strings() reads the column as strings; the int's
        // decimal form, sign included, must match the stored value.
        assertTrue("the picked colour is stored", awaitValues(CalendarContract.Calendars.CONTENT_URI,
                CalendarContract.Calendars.CALENDAR_COLOR, String.valueOf(picked)).contains(String.valueOf(picked)));
    }

    @Test
    public void aStoredCalendarsRemindersAreSilencedInItsEditor() throws Exception {
        MainActivity main = start();
        androidx.fragment.app.Fragment manage = manageViewWithNewLocalCalendar(main, "Garden club");
        Activity editor = editorOfStoredCalendar(main, manage, "Garden club");
        // A newly created calendar starts on the default reminder sound.
        assertTrue("the reminder sound at first", ((android.widget.RadioButton) editor.findViewById(R.id.calendaredit_notification_individual_default)).isChecked());
        editor.findViewById(R.id.calendaredit_notification_individual_silent).performClick();
        editor.findViewById(R.id.dialog_positive_button).performClick();
        idle();

        // the calendar's reminders get its own channel, without a sound
        String id = SyncTestSupport.strings(CalendarContract.Calendars.CONTENT_URI, CalendarContract.Calendars._ID,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME + " = ?", "Garden club").get(0);
        // A model with the same id and local account values yields the channel base id. The
        // channel checked is that base id with 1 appended.
        com.welmerel.bizcal.data.model.events.CalendarModel calendar = new com.welmerel.bizcal.data.model.events.CalendarModel();
        calendar.setId(id);
        calendar.setAccountName("local_account");
        calendar.setAccountType("LOCAL");
        android.app.NotificationChannel channel = main.getSystemService(android.app.NotificationManager.class)
                .getNotificationChannel(calendar.getCustomNotificationChannelBaseId() + 1);
        assertNotNull("the calendar's channel", channel);
        assertEquals("Garden club", channel.getName());
        assertNull("silent", channel.getSound());
        // The Ringtone preferences must hold an empty string under the id followed by the account
        // name; null would mean nothing was stored.
        assertEquals("stored for its reminders", "", main.getSharedPreferences("Ringtone", 0).getString(id + "local_account", null));
    }

    @Test
    public void anExpiredSignInIsRenewedAndAnAccountRemoved() throws Exception {
        User user = SyncTestSupport.signIn(UserType.GOOGLE_PLAY_SERVICES, EMAIL, "t1", UserService.GOOGLE_TASKS);
        // the server refused the token: the next sync's token request flags the user for a new sign-in
        com.dorderex.noos.auth.TokenManager tokens = com.dorderex.noos.auth.android.AuthComponent.Companion.from(SyncTestSupport.app()).tokenManager();
        tokens.invalidateAuthToken(user.getId(), "t1");
        try {
            tokens.authToken(user.getId(), UserService.GOOGLE_TASKS);
        } catch (com.dorderex.noos.auth.AuthenticationException expected) {
            // the user has to sign in again
        }
        // The flag is set before the page opens, so the service row is listed in its state of
        // needing a new sign-in.
        assertTrue(SyncTestSupport.users().userById(user.getId()).needsReAuthentication(UserService.GOOGLE_TASKS));
        MainActivity main = start();
        AccountsFragment accounts = openAccounts(main);

        // the service row of an expired sign-in asks for a new one
        List<UserServiceItem> rows = awaitRows(accounts, 2);
        RecyclerView list = accounts.getView().findViewById(R.id.accounts_recyclerview);
        int row = -1;
        // Keeps the last non-header GOOGLE_TASKS row; row stays -1 if no such row was listed.
        for (int i = 0; i < rows.size(); i++) if (!rows.get(i).isHeader() && rows.get(i).getUserService() == UserService.GOOGLE_TASKS) row = i;
        tapRow(list, row);
        // Tapping the flagged row starts sign-in again, and the answer with a new token restores
        // the user's access.
        signInAnswers(main, EMAIL, "t3");
        assertTrue("signed in again", SyncTestSupport.users().userById(user.getId()).hasAccessTo(UserService.GOOGLE_TASKS));

        // remove: the page's confirmation, answered with OK
        accounts.onRemoveAccountClicked(SyncTestSupport.users().userById(user.getId()));
        idle();
        assertNotNull("the account is still there until the removal is confirmed", SyncTestSupport.users().userById(user.getId()));
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(com.welmerel.bizcal.ui.dialogs.base.WrapperDialogFragment.TAG);
        assertNotNull("the removal is confirmed first", confirm);
        // Pressing the confirmation's positive button performs the removal, and only after that is
        // the user gone.
        confirm.getDialog().findViewById(R.id.dialog_android_positive_button).performClick();
        idle();
        assertNull("the account is gone", SyncTestSupport.users().userById(user.getId()));
    }
}
