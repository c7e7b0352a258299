/*
 * Runs the app's sync adapter for a Microsoft user against a GraphServer that starts with one
 * calendar and one To Do list. It covers calendar and task changes in both directions. Each test
 * signs in through SyncTestSupport with the token the server was built with, then runs one or more
 * syncs. It then checks both sides: it reads the server's own store directly, and it reads the
 * Calendar or Tasks provider through the resolver. setUp must drop the old auth state and register
 * the providers before anything signs in. tearDown restores the library's default Graph endpoint.
 */
package com.welmerel.bizcal.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.SyncResult;
import android.provider.CalendarContract;

import com.dorderex.noos.android.ApiEndpoints;
import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;
import com.dorderex.noos.auth.UserType;
import com.welmerel.bc2contract.TasksContract;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import servers.GraphServer;

/**
 * Outlook calendar and To Do through the app's sync adapter against the Microsoft Graph
 * stand-in (stubs/servers/GraphServer) on 127.0.0.1; the sign-in service is not rebuilt: the test hands the library
 * the token the server accepts.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncMicrosoftTest {

    private static final String EMAIL = "max@contoso.test";
    private static final String TOKEN = "graph-token-1";
    /**
     * Formats times the way Graph writes them, with seven literal zero fraction digits; a 09:00
     * start becomes the date, then T09:00:00.0000000.
     */
    private static final DateTimeFormatter GRAPH = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.0000000'");

    private GraphServer server;
    private String calendarId;
    private String listId;

    @Before
    public void setUp() throws Exception {
        // This must run before signIn: it drops the AuthComponent an earlier test bound to its own
        // application, and it grants the calendar permissions.
        SyncTestSupport.freshAuth();
        SyncCalendarProvider.register();
        SyncTestSupport.registerTasksProvider();
        server = new GraphServer(EMAIL, TOKEN);
        server.start();
        // This sends the library's Graph calls to the local server; it must happen before any
        // sync, and tearDown undoes it.
        ApiEndpoints.setMicrosoftGraph(server.baseUrl() + "/");
        // The display name "Calendar" is the one the first test later uses to find the local copy
        // of this calendar.
        calendarId = server.addCalendar("Calendar", true);
        listId = server.addTaskList("Tasks", true);
    }

    @After
    public void tearDown() {
        server.stop();
        ApiEndpoints.setMicrosoftGraph(ApiEndpoints.MICROSOFT_GRAPH_DEFAULT);
    }

    private User signIn() throws Exception {
        return SyncTestSupport.signIn(UserType.MICROSOFT_OPEN_ID, EMAIL, TOKEN,
                UserService.MICROSOFT_CALENDAR, UserService.MICROSOFT_TASKS);
    }

    private String events() {
        return server.me() + "/calendars/" + calendarId + "/events";
    }

    private JSONObject serverEvent(String subject, int inDays) throws Exception {
        // The start is inDays days after today at 09:00:00 UTC and the end is one hour later, so
        // inDays 2 gives an event two days ahead from 09:00 to 10:00 UTC.
        LocalDateTime start = LocalDateTime.now(ZoneOffset.UTC).plusDays(inDays).withHour(9).withMinute(0).withSecond(0).withNano(0);
        return new JSONObject().put("subject", subject)
                .put("start", new JSONObject().put("dateTime", start.format(GRAPH)).put("timeZone", "UTC"))
                .put("end", new JSONObject().put("dateTime", start.plusHours(1).format(GRAPH)).put("timeZone", "UTC"))
                .put("isAllDay", false).put("type", "singleInstance").put("showAs", "busy").put("sensitivity", "normal")
                .put("body", new JSONObject().put("contentType", "text").put("content", ""));
    }

    private List<String> subjects() {
        List<String> s = new ArrayList<>();
        // This reads the server's store directly, not over HTTP, so it shows exactly what the sync
        // wrote.
        for (JSONObject e : server.store.items(events())) s.add(e.optString("subject"));
        return s;
    }

    private List<String> localTitles(Account account) {
        // Rows are filtered by account name and type, so only the calendars synced for this user
        // are counted.
        return SyncTestSupport.strings(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE,
                "account_name = ? AND account_type = ?", account.name, account.type);
    }

    @Test
    public void outlookEventComesDownAndLocalEventGoesUp() throws Exception {
        // The event is on the server before sign-in, so the first sync has to bring it down.
        server.addEvent(calendarId, serverEvent("Standup", 2));
        User user = signIn();
        Account account = SyncTestSupport.account(user);

        SyncResult first = SyncTestSupport.syncCalendar(user);
        // The request log is added to the message so a failure shows what the adapter sent.
        assertFalse("sync reported errors: " + first + "\n" + server.requests, first.hasError());
        assertTrue(server.requests.toString(), localTitles(account).contains("Standup"));

        long local = SyncTestSupport.calendarId(account, "Calendar");
        assertTrue("the Outlook calendar is in the Calendar Provider", local > 0);
        // Three days ahead is 3 × 24 × 3,600,000 = 259,200,000 ms, and the event lasts one hour.
        long start = System.currentTimeMillis() + 3 * 24 * 3600_000L;
        SyncTestSupport.insertEvent(local, "Lunch with Kim", start, start + 3600_000L);
        SyncResult second = SyncTestSupport.syncCalendar(user);
        assertFalse("sync reported errors: " + second, second.hasError());
        assertTrue("the local event reached Graph: " + subjects(), subjects().contains("Lunch with Kim"));
    }

    @Test
    public void deltaPagesAndServerDeletesAreFollowed() throws Exception {
        // With two events per page, the five events need three pages (2 + 2 + 1), so the sync must
        // go on past the first page to see them all.
        server.pageSize = 2;
        // Meeting i starts on day i + 1, so the five meetings fall on days 2 through 6.
        for (int i = 1; i <= 5; i++) server.addEvent(calendarId, serverEvent("Meeting " + i, 1 + i));
        User user = signIn();
        Account account = SyncTestSupport.account(user);
        SyncTestSupport.syncCalendar(user);
        for (int i = 1; i <= 5; i++) {
            assertTrue("every page of the delta is read (Meeting " + i + "): " + localTitles(account),
                    localTitles(account).contains("Meeting " + i));
        }

        // The check below expects the second item in store order to be Meeting 2.
        String gone = server.store.items(events()).get(1).optString("id");
        // The event is deleted in the server's store as if a user had removed it in Outlook, and
        // the next sync must mirror that on the device.
        server.store.delete(events(), gone);
        SyncTestSupport.syncCalendar(user);
        assertFalse("an event removed in Outlook leaves the device", localTitles(account).contains("Meeting 2"));
        // Five events minus the one deleted leaves 4.
        assertEquals(4, localTitles(account).size());
    }

    @Test
    public void localEditAndDeleteReachOutlook() throws Exception {
        // addEvent returns the stored JSON, and its server id is used later to read back the edit
        // and the delete.
        String keepId = server.addEvent(calendarId, serverEvent("Review", 2)).optString("id");
        String dropId = server.addEvent(calendarId, serverEvent("Retro", 3)).optString("id");
        User user = signIn();
        Account account = SyncTestSupport.account(user);
        SyncTestSupport.syncCalendar(user);
        // Local ids are looked up by title alone; that works because each title is unique in this
        // test.
        long review = Long.parseLong(SyncTestSupport.strings(CalendarContract.Events.CONTENT_URI, "_id", "title = ?", "Review").get(0));
        long retro = Long.parseLong(SyncTestSupport.strings(CalendarContract.Events.CONTENT_URI, "_id", "title = ?", "Retro").get(0));

        // Both local changes come before a single sync, so one run has to push both an update and
        // a delete.
        SyncTestSupport.updateEventTitle(review, "Review (moved to room 4)");
        SyncTestSupport.deleteEvent(retro);
        SyncResult result = SyncTestSupport.syncCalendar(user);
        assertFalse("sync reported errors: " + result, result.hasError());

        assertEquals("the local edit reached Outlook", "Review (moved to room 4)",
                server.store.get(events(), keepId).optString("subject"));
        // The store gives null for an id it no longer holds.
        assertEquals("the local delete reached Outlook", null, server.store.get(events(), dropId));
        assertFalse(localTitles(account).contains("Retro"));
    }

    @Test
    public void toDoTaskComesDownAndLocalTaskGoesUp() throws Exception {
        server.addTask(listId, new JSONObject()
                .put("title", "Buy milk").put("status", "notStarted").put("importance", "normal")
                .put("body", new JSONObject().put("contentType", "text").put("content", "")));
        User user = signIn();
        // A normal, non-full sync on the tasks authority, which handles To Do lists instead of
        // calendars.
        SyncResult result = SyncTestSupport.sync(user, TasksContract.AUTHORITY, false);
        assertFalse("sync reported errors: " + result + "\n" + server.requests, result.hasError());
        // A null selection reads every task row in the provider.
        List<String> titles = SyncTestSupport.strings(TasksContract.Tasks.CONTENT_URI, "task_title", null);
        assertTrue("the To Do task is in the Tasks provider: " + titles, titles.contains("Buy milk"));

        // The new task goes into the local list that the downloaded task landed in, so it belongs
        // to the list linked to listId.
        String localList = SyncTestSupport.strings(TasksContract.Tasks.CONTENT_URI, "tasklist_id", "task_title = ?", "Buy milk").get(0);
        SyncTestSupport.insertTask(localList, "Call the plumber");
        SyncTestSupport.sync(user, TasksContract.AUTHORITY, false);
        List<String> remote = new ArrayList<>();
        for (JSONObject t : server.store.items(server.me() + "/todo/lists/" + listId + "/tasks")) remote.add(t.optString("title"));
        assertTrue("the local task reached To Do: " + remote, remote.contains("Call the plumber"));
    }

    @Test
    public void completedToDoTaskKeepsItsCompletionTime() throws Exception {
        // completedDateTime uses the same Graph form as event times, with seven fraction digits
        // and a separate UTC zone.
        server.addTask(listId, new JSONObject()
                .put("title", "Pay rent").put("status", "completed").put("importance", "normal")
                .put("completedDateTime", new JSONObject().put("dateTime", "2026-12-15T10:00:00.0000000").put("timeZone", "UTC"))
                .put("body", new JSONObject().put("contentType", "text").put("content", "")));
        SyncTestSupport.sync(signIn(), TasksContract.AUTHORITY, false);
        List<String> completed = SyncTestSupport.strings(TasksContract.Tasks.CONTENT_URI, "task_completed_date_time",
                "task_title = ?", "Pay rent");
        // Only the presence of a completion value is checked, not that it equals the server's
        // time.
        assertTrue("the completion time came down: " + completed, completed.get(0) != null);
    }
}
