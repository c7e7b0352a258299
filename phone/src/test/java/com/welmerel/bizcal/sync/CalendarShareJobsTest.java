package com.welmerel.bizcal.sync;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Dialog;
import android.os.Looper;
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
import com.welmerel.bizcal.ui.dialogs.calendarshare.CalendarShareDialogFragment;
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
 * Job 73 for an Outlook calendar: its sharing page lists who has access (Microsoft Graph calendarPermissions on the Graph
 * stand-in) and the access page adds a person with a role.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarShareJobsTest {

    private static final String EMAIL = "max@contoso.test";
    private static final String TOKEN = "graph-token-3";

    private GraphServer server;
    private String calendarId;

    @Before
    public void setUp() throws Exception {
        SyncTestSupport.freshAuth();
        SyncCalendarProvider.register();
        SyncTestSupport.registerTasksProvider();
        PhoneStartSetup.onboardingDone();
        PhoneStartSetup.initWorkManager();
        server = new GraphServer(EMAIL, TOKEN);
        server.start();
        ApiEndpoints.setMicrosoftGraph(server.baseUrl() + "/");
        GraphApiConfig.setBaseUrl(server.baseUrl() + "/");
        calendarId = server.addCalendar("Team", true);
    }

    @After
    public void tearDown() {
        server.stop();
        ApiEndpoints.setMicrosoftGraph(ApiEndpoints.MICROSOFT_GRAPH_DEFAULT);
        GraphApiConfig.setBaseUrl(GraphApiConfig.DEFAULT_BASE_URL);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T await(String what, Supplier<T> value) throws InterruptedException {
        long until = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < until) {
            idle();
            T v = value.get();
            if (v != null) return v;
            Thread.sleep(30);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private List<String> sharedWith() {
        List<String> emails = new ArrayList<>();
        for (JSONObject p : server.store.items(server.me() + "/calendars/" + calendarId + "/calendarPermissions")) {
            emails.add(p.optJSONObject("emailAddress").optString("address"));
        }
        return emails;
    }

    @Test
    public void outlookCalendarIsSharedWithAnotherPerson() throws Exception {
        // already shared with one colleague (as from Outlook)
        CalendarService.getInstance(TOKEN).createCalendarPermission(calendarId,
                new CalendarPermission(null, new EmailAddress("lou@contoso.test", "Lou"), true, "read", null));
        User user = SyncTestSupport.signIn(UserType.MICROSOFT_OPEN_ID, EMAIL, TOKEN, UserService.MICROSOFT_CALENDAR);
        SyncTestSupport.syncCalendar(user);
        Account account = SyncTestSupport.account(user);
        long localId = SyncTestSupport.calendarId(account, "Team");
        assertTrue("the Outlook calendar is on the device", localId > 0);
        CalendarModel calendar = new CalendarModel();
        calendar.setId(String.valueOf(localId));
        calendar.setName("Team");
        calendar.setAccountName(account.name);
        calendar.setAccountType(account.type);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        CalendarShareDialogFragment.showDialog(main, null, calendar);
        idle();
        DialogFragment wrapper = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(WrapperDialogFragment.TAG);
        assertNotNull("the sharing page is shown", wrapper);
        Dialog dialog = wrapper.getDialog();
        androidx.recyclerview.widget.RecyclerView list = dialog.findViewById(R.id.calendar_share_list);
        await("the people it is shared with", () -> list.getAdapter().getItemCount() > 0 ? true : null);

        dialog.findViewById(R.id.calendar_share_header_button).performClick();
        idle();
        androidx.fragment.app.Fragment access = await("the access page", () -> wrapper.getChildFragmentManager()
                .findFragmentByTag(com.welmerel.bizcal.ui.dialogs.calendarshare.CalendarShareAccessDialogFragment.TAG));
        ((EditText) access.getView().findViewById(R.id.calendar_share_access_autocomplete)).setText("kim@contoso.test");
        access.getView().findViewById(R.id.dialog_android_positive_button).performClick();
        await("kim gets access on the server", () -> sharedWith().contains("kim@contoso.test") ? true : null);
        assertTrue(sharedWith().contains("lou@contoso.test"));
    }
}
