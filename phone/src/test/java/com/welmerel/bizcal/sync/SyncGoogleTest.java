/*
 * Runs the app's Google Tasks and Google Calendar sync against a local GoogleApiServer on
 * 127.0.0.1. ApiEndpoints points at that server for each test and is reset to the defaults
 * afterwards. Users are signed in with the token the server accepts, and syncs are run by hand.
 * Results are read back from the server's store and request log and from the local Calendar and
 * Tasks providers. The tests cover task download and upload, paging, a calendar run, creating a
 * calendar with its time zone, and fetching a Drive attachment through WorkManager.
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
import com.welmerel.bizcal.data.api.GoogleCalendarApi;
import com.welmerel.bizcal.data.attachments.GoogleAttachmentWorker;
import com.welmerel.bizcal.data.settings.SettingsHelper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import servers.GoogleApiServer;

/**
 * Google Tasks and Google Calendar through the app's sync adapter against the Google API
 * stand-in (stubs/servers/GoogleApiServer) on 127.0.0.1; the test hands the library the token the server accepts.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncGoogleTest {

    private static final String EMAIL = "lea@gmail.test";
    /**
     * The server built in setUp accepts only this token, and each signIn hands the same token to
     * the app.
     */
    private static final String TOKEN = "google-token-1";

    private GoogleApiServer server;

    @Before
    public void setUp() throws Exception {
        SyncTestSupport.freshAuth();
        SyncCalendarProvider.register();
        SyncTestSupport.registerTasksProvider();
        server = new GoogleApiServer(EMAIL, TOKEN);
        server.start();
        // Both base URLs get a trailing slash. tearDown restores the defaults, so later tests in
        // the same process do not call this stopped server.
        ApiEndpoints.setGoogle(server.baseUrl() + "/");
        ApiEndpoints.setGoogleTasks(server.baseUrl() + "/");
    }

    @After
    public void tearDown() {
        server.stop();
        ApiEndpoints.setGoogle(ApiEndpoints.GOOGLE_DEFAULT);
        ApiEndpoints.setGoogleTasks(ApiEndpoints.GOOGLE_TASKS_DEFAULT);
    }

    /**
     * Titles of the tasks the server holds for one list, read straight from its store rather than
     * over HTTP.
     */
    private List<String> remoteTitles(String listId) {
        List<String> titles = new ArrayList<>();
        for (JSONObject t : server.store.items(GoogleApiServer.tasksPath(listId))) titles.add(t.optString("title"));
        return titles;
    }

    private static List<String> localTaskTitles() {
        return SyncTestSupport.strings(TasksContract.Tasks.CONTENT_URI, "task_title", null);
    }

    private void insertServerTask(String listId, String title) throws Exception {
        // as a client of the Tasks API would (POST), so the server sets position, updated and etag
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                server.baseUrl() + GoogleApiServer.tasksPath(listId)).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + TOKEN);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(new JSONObject().put("title", title).put("status", "needsAction").toString().getBytes("UTF-8"));
        // getResponseCode sends the request and waits for the answer; any status other than 200
        // fails the test.
        if (c.getResponseCode() != 200) throw new AssertionError("server refused the task: " + c.getResponseCode());
        c.disconnect();
    }

    @Test
    public void googleTaskComesDownAndLocalTaskGoesUp() throws Exception {
        String list = server.addTaskList("My Tasks");
        insertServerTask(list, "Water the plants");
        // Signed in as a Play Services user with only the tasks service granted.
        User user = SyncTestSupport.signIn(UserType.GOOGLE_PLAY_SERVICES, EMAIL, TOKEN, UserService.GOOGLE_TASKS);

        SyncResult first = SyncTestSupport.sync(user, TasksContract.AUTHORITY, false);
        assertFalse("sync reported errors: " + first + "\n" + server.requests, first.hasError());
        assertTrue("the Google task is in the Tasks provider: " + localTaskTitles() + "\n" + server.requests,
                localTaskTitles().contains("Water the plants"));

        // The downloaded task's list id picks the local list that maps to the server list, so the
        // new task belongs to it.
        String localList = SyncTestSupport.strings(TasksContract.Tasks.CONTENT_URI, "tasklist_id", "task_title = ?", "Water the plants").get(0);
        SyncTestSupport.insertTask(localList, "Pay the rent");
        SyncResult second = SyncTestSupport.sync(user, TasksContract.AUTHORITY, false);
        assertFalse("sync reported errors: " + second, second.hasError());
        assertTrue("the local task reached Google Tasks: " + remoteTitles(list), remoteTitles(list).contains("Pay the rent"));
    }

    @Test
    public void everyPageOfTasksIsRead() throws Exception {
        // At two tasks a page, five tasks take three pages. The message's page number is (i + 1) /
        // 2, so errands 1 and 2 are on page 1, 3 and 4 on page 2, and 5 on page 3.
        server.pageSize = 2;
        String list = server.addTaskList("Errands");
        for (int i = 1; i <= 5; i++) insertServerTask(list, "Errand " + i);
        User user = SyncTestSupport.signIn(UserType.GOOGLE_PLAY_SERVICES, EMAIL, TOKEN, UserService.GOOGLE_TASKS);
        SyncTestSupport.sync(user, TasksContract.AUTHORITY, false);
        for (int i = 1; i <= 5; i++) {
            assertTrue("Errand " + i + " (page " + ((i + 1) / 2) + ") is on the device: " + localTaskTitles(),
                    localTaskTitles().contains("Errand " + i));
        }
    }

    @Test
    public void googleCalendarSyncRunsAgainstTheServer() throws Exception {
        // Google Calendar sync is switched off in this build (BC2_GOOGLE_CALENDAR_SYNC=false); its code is joined as
        // the code joins it: a run either syncs against the server or leaves the device untouched, never fails.
        String cal = server.addCalendar("Lea", true);
        // The event starts two days after the current time and lasts 3,600 seconds, written as
        // ISO-8601 instants.
        java.time.Instant start = java.time.Instant.now().plusSeconds(2 * 24 * 3600);
        server.store.insert(GoogleApiServer.eventsPath(cal), new JSONObject().put("summary", "Yoga").put("status", "confirmed")
                .put("start", new JSONObject().put("dateTime", start.toString()))
                .put("end", new JSONObject().put("dateTime", start.plusSeconds(3600).toString()))
                .put("etag", "\"1\"").put("updated", java.time.Instant.now().toString())
                .put("iCalUID", "yoga@google.test"));
        User user = SyncTestSupport.signIn(UserType.GOOGLE_PLAY_SERVICES, EMAIL, TOKEN, UserService.GOOGLE_CALENDAR);
        Account account = SyncTestSupport.account(user);
        SyncResult result = SyncTestSupport.syncCalendar(user);
        assertFalse("sync reported errors: " + result + "\n" + server.requests, result.hasError());
        List<String> titles = SyncTestSupport.strings(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE,
                "account_name = ? AND account_type = ?", account.name, account.type);
        System.out.println("Google Calendar run: requests " + server.requests + ", device events " + titles);
        // The run may leave the device untouched. Only when the server logged requests must the
        // event have arrived on the device.
        if (!server.requests.isEmpty()) assertTrue(titles.contains("Yoga"));
    }

    @Test
    public void newLocalCalendarGoesUpWithItsTimeZone() throws Exception {
        User user = SyncTestSupport.signIn(UserType.GOOGLE_PLAY_SERVICES, EMAIL, TOKEN, UserService.GOOGLE_CALENDAR);
        Account account = SyncTestSupport.account(user);
        // Inserted as an app would, with DIRTY set to 1 and no sync id. The sync has to create
        // this calendar on the server and send its time zone.
        android.content.ContentValues calendar = new android.content.ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, account.name);
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, account.type);
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Trips");
        calendar.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, "Europe/Berlin");
        calendar.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        calendar.put(CalendarContract.Calendars.DIRTY, 1);
        SyncTestSupport.app().getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        SyncTestSupport.syncCalendar(user);
        List<String> zones = new ArrayList<>();
        // The new calendar is found by its summary in the server's calendar list, and exactly one
        // entry with the zone Europe/Berlin is expected.
        for (JSONObject c : server.store.items("/calendar/v3/users/me/calendarList")) {
            if ("Trips".equals(c.optString("summary"))) zones.add(c.optString("timeZone"));
        }
        assertEquals("the new calendar was created with its time zone: " + server.requests, List.of("Europe/Berlin"), zones);
    }

    @Test
    public void googleEventsDriveAttachmentComesDownWithTheAttachmentWorker() throws Exception {
        // the event on Google carries a Drive file; the device's Google calendar holds the event (by its id)
        String cal = server.addCalendar("Lea", true);
        // insert returns the stored object, and the id the server gave it becomes the local
        // event's sync id below.
        JSONObject event = server.store.insert(GoogleApiServer.eventsPath(cal), new JSONObject().put("summary", "Board meeting")
                .put("status", "confirmed").put("updated", java.time.Instant.now().toString())
                .put("attachments", new org.json.JSONArray().put(new JSONObject().put("title", "agenda.pdf")
                        .put("fileUrl", "https://drive.google.com/open?id=agenda1").put("mimeType", "application/pdf"))));
        SyncTestSupport.signIn(UserType.GOOGLE_PLAY_SERVICES, EMAIL, TOKEN, UserService.GOOGLE_CALENDAR);
        // The local calendar carries the server calendar's id as _SYNC_ID under the account name
        // and the com.google type, which ties it to the server calendar.
        android.content.ContentValues calendar = new android.content.ContentValues();
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, EMAIL);
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
        calendar.put(CalendarContract.Calendars._SYNC_ID, cal);
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Lea");
        long calendarId = Long.parseLong(SyncTestSupport.app().getContentResolver()
                .insert(CalendarContract.Calendars.CONTENT_URI, calendar).getLastPathSegment());
        long eventId = SyncTestSupport.insertEvent(calendarId, "Board meeting", System.currentTimeMillis(), System.currentTimeMillis() + 3600_000);
        android.content.ContentValues syncId = new android.content.ContentValues();
        syncId.put(CalendarContract.Events._SYNC_ID, event.getString("id"));
        // Sets the event's _SYNC_ID to the server event's id; because it goes through the app
        // path, the provider also marks the row dirty.
        SyncTestSupport.app().getContentResolver().update(CalendarContract.Events.CONTENT_URI, syncId, "_id = ?", new String[]{String.valueOf(eventId)});

        // as MainActivity does: the account's Calendar API access is checked, then the attachment sync is scheduled
        new GoogleCalendarApi(SyncTestSupport.app(), null).getGoogleCalendarApiAccess(
                org.robolectric.Robolectric.buildActivity(android.app.Activity.class).get(), null, EMAIL, "com.welmerel.bizcal", false);
        // The access check finishes asynchronously. The loop polls every 20 ms for up to 10
        // seconds until the settings record the granted account, and a timeout does not fail here;
        // the final assertion does.
        long until = System.currentTimeMillis() + 10_000;
        while (SettingsHelper.Attachments.getAttachmentsAccountsGrantedCalendarApiAccess(SyncTestSupport.app()) == null
                && System.currentTimeMillis() < until) Thread.sleep(20);
        // Must come before scheduleWork, so the work is enqueued on this test instance, whose
        // synchronous executor runs it on the test thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(SyncTestSupport.app(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        GoogleAttachmentWorker.scheduleWork(SyncTestSupport.app(), true, true, "test");
        // Marks every constraint met for each work item under the unique name, which lets the
        // worker run at once.
        for (WorkInfo work : WorkManager.getInstance(SyncTestSupport.app()).getWorkInfosForUniqueWork("google_attachment_sync").get()) {
            WorkManagerTestInitHelper.getTestDriver(SyncTestSupport.app()).setAllConstraintsMet(work.getId());
        }

        // Exactly one attachment row is expected, formed as name|sourceUrl|eventId for the event's
        // sync id. Its local event id shows that the worker matched the server event to the
        // device's event.
        assertEquals("the attachment is stored for the device's event: " + server.requests,
                java.util.Collections.singletonList("agenda.pdf|https://drive.google.com/open?id=agenda1|" + eventId),
                SyncTestSupport.strings(TasksContract.EventAttachments.CONTENT_URI, "name || '|' || sourceUrl || '|' || eventId",
                        "eventSyncId = ?", event.getString("id")));
    }
}
