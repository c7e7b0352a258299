/*
 * Drives the phone app's calendar sharing and rename screens under Robolectric and checks the
 * outcome on local HTTP servers that answer Microsoft Graph and Google Calendar API requests. Each
 * test signs a user in, gets a calendar onto the device, then reaches the calendar editor, its
 * sharing page and access page by clicking real views through openEditor and shareWith. It then
 * polls the server's store with await until the expected record appears, changes or disappears.
 * setUp starts the Graph server and points both Graph endpoint settings at it; each Google test
 * starts its own server and restores the Google endpoint in a finally block.
 */
package com.welmerel.bizcal.sync;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.CalendarContract;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.dorderex.noos.android.ApiEndpoints;
import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;
import com.dorderex.noos.auth.UserType;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.model.events.CalendarModel;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.dialogs.base.WrapperDialogFragment;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.graphapi.GraphApiConfig;
import com.welmerel.graphapi.calendar.api.CalendarService;
import com.welmerel.graphapi.calendar.model.CalendarPermission;
import com.welmerel.graphapi.calendar.model.EmailAddress;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import servers.GraphServer;

/**
 * A calendar's sharing page lists who has access and its access page adds a person with a role: an Outlook
 * calendar (Microsoft Graph calendarPermissions on the Graph stand-in) and a Google calendar (Google Calendar API ACL on
 * the Google API stand-in); a Google calendar renamed in the editor its row's edit button opens is renamed on the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarShareJobsTest {

    /**
     * The Graph server is built with this account and token, and the Microsoft sign-in reuses
     * both, so the app's requests and the server agree on user and credentials.
     */
    private static final String EMAIL = "max@contoso.test";
    private static final String TOKEN = "graph-token-3";

    private GraphServer server;
    /**
     * Graph id of the calendar named Team that setUp adds; sharedWith reads its permissions and
     * the Graph test shares it.
     */
    private String calendarId;

    @Before
    public void setUp() throws Exception {
        // Auth is reset and the calendar and tasks providers are registered before any activity is
        // built, since sign-in, sync and the screens read from them.
        SyncTestSupport.freshAuth();
        SyncCalendarProvider.register();
        SyncTestSupport.registerTasksProvider();
        PhoneStartSetup.onboardingDone();
        PhoneStartSetup.initWorkManager();
        server = new GraphServer(EMAIL, TOKEN);
        server.start();
        // Both the app-level Graph endpoint and the Graph API library's base URL are redirected to
        // the local server; tearDown restores each default.
        ApiEndpoints.setMicrosoftGraph(server.baseUrl() + "/");
        GraphApiConfig.setBaseUrl(server.baseUrl() + "/");
        // Every test starts with this one Graph calendar on the server.
        calendarId = server.addCalendar("Team", true);
    }

    @After
    public void tearDown() {
        // Static endpoint settings outlive the test, so they are reset here along with stopping
        // the server.
        server.stop();
        ApiEndpoints.setMicrosoftGraph(ApiEndpoints.MICROSOFT_GRAPH_DEFAULT);
        GraphApiConfig.setBaseUrl(GraphApiConfig.DEFAULT_BASE_URL);
    }

    private static void idle() {
        // Runs the tasks queued on the main looper so posted UI work, such as fragment
        // transactions and adapter updates, happens before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls value for up to 10 seconds, idling the main looper before each try and sleeping 30 ms
     * between tries; it returns the first non-null result and throws AssertionError on timeout.
     * Boolean checks fit this by returning true or null, e.g. count > 0 ? true : null.
     */
    private static <T> T await(String what, Supplier<T> value) throws InterruptedException {
        // Deadline of 10_000 ms, which allows at most roughly 300 tries at the 30 ms pause.
        long until = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < until) {
            idle();
            T v = value.get();
            if (v != null) return v;
            Thread.sleep(30);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Re-reads the Graph server's store on each call, collecting the emailAddress.address of every
     * permission on calendarId, so a later call sees permissions added since the first.
     */
    private List<String> sharedWith() {
        List<String> emails = new ArrayList<>();
        // The store key mirrors the Graph request path: the user's calendars, then this calendar's
        // calendarPermissions collection.
        for (JSONObject p : server.store.items(server.me() + "/calendars/" + calendarId + "/calendarPermissions")) {
            emails.add(p.optJSONObject("emailAddress").optString("address"));
        }
        return emails;
    }

    /** Opens the calendar's editor as the user does: [main]'s manage view, the calendar row's edit button. */
    private static DialogActivity openEditor(MainActivity main, CalendarModel calendar) throws Exception {
        // MainActivity's startup work must settle before navigation is changed.
        idle();
        // The switch must come first: the content fragment's view is searched for R.id.manage_list
        // only afterwards.
        main.changeNavigation(11, false);
        idle();
        se.emilsjolander.stickylistheaders.StickyListHeadersListView rows = main.mContentFragment.getView().findViewById(R.id.manage_list);
        android.widget.ListAdapter calendars = rows.getAdapter();
        // The adapter may fill after data loads, so the row is awaited. Only CalendarModel items
        // are compared, by name alone, and the first match wins; getView with no convert view
        // inflates a fresh row bound by the adapter.
        android.view.View row = await("the calendar's row in the manage view", () -> {
            for (int i = 0; i < calendars.getCount(); i++) {
                if (calendars.getItem(i) instanceof CalendarModel && calendar.getName().equals(((CalendarModel) calendars.getItem(i)).getName())) {
                    return calendars.getView(i, null, rows.getWrappedList());
                }
            }
            return null;
        });
        // Robolectric records the started activity instead of launching it.
        row.findViewById(R.id.manage_item_edit).performClick();
        // The recorded intent is built into a real DialogActivity so the editor's views can be
        // clicked.
        DialogActivity editor = Robolectric.buildActivity(DialogActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle();
        return editor;
    }

    /**
     * Opens the calendar's sharing page as the user does (its editor's share row), waits for its list, and adds [email] through the access page (default role).
     */
    private static void shareWith(CalendarModel calendar, String email) throws Exception {
        // A fresh MainActivity is built for each call.
        DialogActivity editor = openEditor(Robolectric.buildActivity(MainActivity.class).setup().get(), calendar);
        // The share row opens the sharing page as a WrapperDialogFragment in the editor's fragment
        // manager, found by its TAG.
        editor.findViewById(R.id.calendaredit_share_layouts).performClick();
        idle();
        DialogFragment wrapper = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag(WrapperDialogFragment.TAG);
        assertNotNull("the sharing page is shown", wrapper);
        Dialog dialog = wrapper.getDialog();
        androidx.recyclerview.widget.RecyclerView list = dialog.findViewById(R.id.calendar_share_list);
        // Waiting for at least one row means the current access list has loaded before adding;
        // each caller's pre-inserted rule or permission supplies that row.
        await("the people it is shared with", () -> list.getAdapter().getItemCount() > 0 ? true : null);

        // The access page is added as a child fragment of the wrapper after the click, hence the
        // await below.
        dialog.findViewById(R.id.calendar_share_header_button).performClick();
        idle();
        androidx.fragment.app.Fragment access = await("the access page", () -> wrapper.getChildFragmentManager()
                .findFragmentByTag(com.welmerel.bizcal.ui.dialogs.calendarshare.CalendarShareAccessDialogFragment.TAG));
        ((EditText) access.getView().findViewById(R.id.calendar_share_access_autocomplete)).setText(email);
        // The role is left untouched, so the page's default role is submitted; this returns at
        // once and callers poll the server for the result.
        access.getView().findViewById(R.id.dialog_android_positive_button).performClick();
    }

    /**
     * The CalendarModel's id is the device provider row id looked up by account and name, and the
     * assert fails early if sync did not create that row; only name, id and account fields are
     * set, and openEditor matches on name.
     */
    private static CalendarModel calendar(Account account, String name) {
        long localId = SyncTestSupport.calendarId(account, name);
        assertTrue("the calendar is on the device", localId > 0);
        CalendarModel calendar = new CalendarModel();
        calendar.setId(String.valueOf(localId));
        calendar.setName(name);
        calendar.setAccountName(account.name);
        calendar.setAccountType(account.type);
        return calendar;
    }

    @Test
    public void googleCalendarIsSharedWithAnotherPerson() throws Exception {
        // Each Google test owns its server and resets the Google endpoint in finally, so a failure
        // does not leave the endpoint aimed at a stopped server.
        servers.GoogleApiServer google = new servers.GoogleApiServer("lea@gmail.test", "google-token-3");
        google.start();
        ApiEndpoints.setGoogle(google.baseUrl() + "/");
        try {
            String family = google.addCalendar("Family", false);
            String acl = "/calendar/v3/calendars/" + family + "/acl";
            // ACL rule ids take the Google form scope type, colon, value; store.get later looks
            // rules up by that id.
            google.store.insert(acl, new JSONObject().put("id", "user:lea@gmail.test").put("role", "owner")
                    .put("scope", new JSONObject().put("type", "user").put("value", "lea@gmail.test")));
            User user = SyncTestSupport.signIn(UserType.GOOGLE_PLAY_SERVICES, "lea@gmail.test", "google-token-3",
                    UserService.GOOGLE_CALENDAR);
            SyncTestSupport.syncCalendar(user);

            shareWith(calendar(SyncTestSupport.account(user), "Family"), "kim@example.test");
            // store.get returns null until the rule exists, which is await's keep-polling signal.
            JSONObject rule = await("kim gets access on the server", () -> google.store.get(acl, "user:kim@example.test"));
            // The access page's default role maps to reader on the server.
            assertTrue("read access, the access page's first role: " + rule, "reader".equals(rule.optString("role")));
        } finally {
            google.stop();
            ApiEndpoints.setGoogle(ApiEndpoints.GOOGLE_DEFAULT);
        }
    }

    @Test
    public void publicGoogleCalendarIsSharedWithAnotherPerson() throws Exception {
        servers.GoogleApiServer google = new servers.GoogleApiServer("lea@gmail.test", "google-token-3");
        google.start();
        ApiEndpoints.setGoogle(google.baseUrl() + "/");
        try {
            String family = google.addCalendar("Family", false);
            String acl = "/calendar/v3/calendars/" + family + "/acl";
            google.store.insert(acl, new JSONObject().put("id", "user:lea@gmail.test").put("role", "owner")
                    .put("scope", new JSONObject().put("type", "user").put("value", "lea@gmail.test")));
            // public: a rule of scope "default" has no value
            google.store.insert(acl, new JSONObject().put("id", "default").put("role", "reader")
                    .put("scope", new JSONObject().put("type", "default")));
            User user = SyncTestSupport.signIn(UserType.GOOGLE_PLAY_SERVICES, "lea@gmail.test", "google-token-3",
                    UserService.GOOGLE_CALENDAR);
            SyncTestSupport.syncCalendar(user);

            shareWith(calendar(SyncTestSupport.account(user), "Family"), "kim@example.test");
            // Only the new rule's existence is checked here.
            await("kim gets access on the server", () -> google.store.get(acl, "user:kim@example.test"));
        } finally {
            google.stop();
            ApiEndpoints.setGoogle(ApiEndpoints.GOOGLE_DEFAULT);
        }
    }

    /** A Google calendar's person removed, the screen turned while the confirmation is open, then confirmed: the person loses access. */
    @Test
    public void googlePersonRemovedAcrossARotationLosesAccess() throws Exception {
        servers.GoogleApiServer google = new servers.GoogleApiServer("lea@gmail.test", "google-token-3");
        google.start();
        ApiEndpoints.setGoogle(google.baseUrl() + "/");
        try {
            String family = google.addCalendar("Family", false);
            String acl = "/calendar/v3/calendars/" + family + "/acl";
            google.store.insert(acl, new JSONObject().put("id", "user:lea@gmail.test").put("role", "owner")
                    .put("scope", new JSONObject().put("type", "user").put("value", "lea@gmail.test")));
            google.store.insert(acl, new JSONObject().put("id", "user:kim@example.test").put("role", "reader")
                    .put("scope", new JSONObject().put("type", "user").put("value", "kim@example.test")));
            User user = SyncTestSupport.signIn(UserType.GOOGLE_PLAY_SERVICES, "lea@gmail.test", "google-token-3",
                    UserService.GOOGLE_CALENDAR);
            SyncTestSupport.syncCalendar(user);

            // The editor is rebuilt from the opened one's intent through an ActivityController
            // because recreate() below needs a controller.
            DialogActivity opened = openEditor(Robolectric.buildActivity(MainActivity.class).setup().get(),
                    calendar(SyncTestSupport.account(user), "Family"));
            org.robolectric.android.controller.ActivityController<DialogActivity> editor =
                    Robolectric.buildActivity(DialogActivity.class, opened.getIntent()).setup();
            editor.get().findViewById(R.id.calendaredit_share_layouts).performClick();
            idle();
            Dialog dialog = ((DialogFragment) editor.get().getSupportFragmentManager().findFragmentByTag(WrapperDialogFragment.TAG)).getDialog();
            androidx.recyclerview.widget.RecyclerView list = dialog.findViewById(R.id.calendar_share_list);
            // The list is measured and laid out on each try so the RecyclerView creates child
            // views; without a layout pass it has none. Rows are matched by their primary text.
            android.view.View remove = await("kim's row", () -> {
                list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                        android.view.View.MeasureSpec.makeMeasureSpec(2000, android.view.View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1000, 2000);
                for (int i = 0; i < list.getChildCount(); i++) {
                    android.widget.TextView name = list.getChildAt(i).findViewById(R.id.calendarshare_item_primary);
                    if (name != null && "kim@example.test".equals(name.getText().toString())) {
                        return list.getChildAt(i).findViewById(R.id.calendarshare_item_btn_remove);
                    }
                }
                return null;
            });
            // The remove button opens a confirmation as a child fragment of the wrapper, tagged as
            // looked up after the rotation.
            remove.performClick();
            idle();

            // recreate destroys and rebuilds the activity; the fragment manager restores the
            // wrapper and confirmation, so lookups below go through editor.get() instead of the
            // old dialog.
            editor.recreate();
            idle();
            ((DialogFragment) editor.get().getSupportFragmentManager().findFragmentByTag(WrapperDialogFragment.TAG)).getChildFragmentManager()
                    .findFragmentByTag("TAG:message.dialog.fragment.calendar.unshare").getView()
                    .findViewById(R.id.dialog_android_positive_button).performClick();
            // Passes once the rule id no longer resolves in the store.
            await("kim loses access at Google", () -> google.store.get(acl, "user:kim@example.test") == null ? true : null);
        } finally {
            google.stop();
            ApiEndpoints.setGoogle(ApiEndpoints.GOOGLE_DEFAULT);
        }
    }

    @Test
    public void googleCalendarRenamedFromTheEditButtonIsRenamedAtGoogle() throws Exception {
        servers.GoogleApiServer google = new servers.GoogleApiServer("lea@gmail.test", "google-token-3");
        google.start();
        ApiEndpoints.setGoogle(google.baseUrl() + "/");
        try {
            // No ACL rules are needed; this test checks only the calendar list entry.
            String family = google.addCalendar("Family", false);
            // Signed in without a sync; the device calendar row is inserted directly below.
            SyncTestSupport.signIn(UserType.GOOGLE_PLAY_SERVICES, "lea@gmail.test", "google-token-3", UserService.GOOGLE_CALENDAR);
            // the device's Google account holds the calendar (as its Google sync stores it)
            ContentValues calendar = new ContentValues();
            calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "lea@gmail.test");
            calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
            // The sync id carries the Google calendar id, which ties the device row to the
            // server's calendarList entry.
            calendar.put(CalendarContract.Calendars._SYNC_ID, family);
            calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Family");
            SyncTestSupport.app().getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
            // the device is online (the manage view writes a Google calendar only then)
            android.net.ConnectivityManager cm = SyncTestSupport.app().getSystemService(android.net.ConnectivityManager.class);
            // Marking the active network as having internet capability satisfies the online check.
            android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
            shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The account is built by hand with the same name and type as the inserted row so
            // calendar() finds it.
            DialogActivity editor = openEditor(main, calendar(new Account("lea@gmail.test", "com.google"), "Family"));
            ((EditText) editor.findViewById(R.id.calendaredit_name)).setText("Home");
            // Saving finishes the editor with a result; Robolectric does not deliver it to the
            // caller.
            editor.findViewById(R.id.dialog_positive_button).performClick();
            // The result is handed back to MainActivity by hand, since the manage view does the
            // server write on receiving it.
            shadowOf(main).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
            // Polls the renamed entry's summary in the server's calendar list.
            await("the new name at Google", () -> "Home".equals(google.store
                    .get("/calendar/v3/users/me/calendarList", family).optString("summary")) ? true : null);
        } finally {
            google.stop();
            ApiEndpoints.setGoogle(ApiEndpoints.GOOGLE_DEFAULT);
        }
    }

    @Test
    public void outlookCalendarIsSharedWithAnotherPerson() throws Exception {
        // already shared with one colleague (as from Outlook)
        CalendarService.getInstance(TOKEN).createCalendarPermission(calendarId,
                new CalendarPermission(null, new EmailAddress("lou@contoso.test", "Lou"), true, "read", null));
        User user = SyncTestSupport.signIn(UserType.MICROSOFT_OPEN_ID, EMAIL, TOKEN, UserService.MICROSOFT_CALENDAR);
        SyncTestSupport.syncCalendar(user);

        shareWith(calendar(SyncTestSupport.account(user), "Team"), "kim@contoso.test");
        // Adding goes through the app's sharing flow and is awaited on the server.
        await("kim gets access on the server", () -> sharedWith().contains("kim@contoso.test") ? true : null);
        // The earlier permission must survive the add, so adding does not replace existing access.
        assertTrue(sharedWith().contains("lou@contoso.test"));
    }
}
