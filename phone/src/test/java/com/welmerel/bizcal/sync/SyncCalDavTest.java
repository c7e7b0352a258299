/*
 * Runs the app's CalDAV sync against a real Radicale process and checks both directions of the
 * data. Objects PUT on the server must appear in the Calendar and Tasks providers, and rows
 * written locally must reach the server. Deletes must travel both ways, a local edit must not
 * replace a newer server version, and a refused password must flag the user. setUp gives each test
 * fresh auth state, both providers and a new server with an event collection and a task
 * collection. Each test logs in and then runs syncs by hand through SyncTestSupport, and tearDown
 * stops the process and removes its storage.
 */
package com.welmerel.bizcal.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.SyncResult;
import android.provider.CalendarContract;

import com.dorderex.noos.auth.User;
import com.dorderex.noos.auth.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * CalDAV events and tasks through the app's sync adapter against Radicale, a real CalDAV server
 * started on 127.0.0.1 (see Radicale), and the login wizard's answer adding the account.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncCalDavTest {

    /**
     * One day in milliseconds: 24 × 3,600,000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600_000L;

    private Radicale server;
    private SyncCalendarProvider calendar;
    private String work;
    private String todo;

    /**
     * Builds a minimal iCalendar object with one VEVENT, each line ended by CRLF as iCalendar
     * requires. Start and end are passed as UTC date-times ending in Z.
     */
    static String ics(String uid, String summary, String start, String end) {
        return "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nBEGIN:VEVENT\r\nUID:" + uid
                + "\r\nDTSTAMP:20261216T080000Z\r\nDTSTART:" + start + "\r\nDTEND:" + end + "\r\nSUMMARY:" + summary
                + "\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
    }

    @Before
    public void setUp() throws Exception {
        SyncTestSupport.freshAuth();
        calendar = SyncCalendarProvider.register();
        SyncTestSupport.registerTasksProvider();
        server = new Radicale("anna", "secret");
        work = server.addCollection("work", "Work", "#FF0000FF", "VEVENT");
        todo = server.addCollection("todo", "Todo", "#00FF00FF", "VTODO");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Signs in with the calendar home URL and asks for both the calendar and tasks services. The
     * wrong-password test shows that login still returns a user when the password is wrong; the
     * refusal comes only with the sync.
     */
    private User login(String password) throws Exception {
        return SyncTestSupport.caldavLogin("anna", password, server.homeUrl(), UserService.CALDAV_CALENDAR, UserService.CALDAV_TASKS);
    }

    /**
     * Titles of the events stored under this account, selected by account name and type.
     */
    private List<String> titles(Account account) {
        return SyncTestSupport.strings(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE,
                "account_name = ? AND account_type = ?", account.name, account.type);
    }

    @Test
    public void serverEventComesDownAndLocalEventGoesUp() throws Exception {
        server.putObject(work, "dentist.ics", ics("dentist", "Dentist", "20261220T100000Z", "20261220T110000Z"));
        User user = login("secret");
        Account account = SyncTestSupport.account(user);

        // The first sync brings the server collection down as a local calendar. calendarId then
        // finds it by the display name Work, and a value of 0 or less counts as not found.
        SyncResult first = SyncTestSupport.syncCalendar(user);
        assertFalse("sync reported errors: " + first, first.hasError());
        long calendarId = SyncTestSupport.calendarId(account, "Work");
        assertTrue("the server's calendar is in the Calendar Provider", calendarId > 0);
        assertTrue(titles(account).contains("Dentist"));

        long start = 1797760800000L + DAY; // 2026-12-21 10:00 UTC
        // Inserted as an app would, so the provider marks the row dirty. The second sync must
        // upload it and then clear DIRTY to 0.
        long local = SyncTestSupport.insertEvent(calendarId, "Team lunch", start, start + 3600_000L);
        SyncResult second = SyncTestSupport.syncCalendar(user);
        assertFalse("sync reported errors: " + second, second.hasError());

        String data = server.data(work);
        assertTrue("the local event reached the server:\n" + data, data.contains("SUMMARY:Team lunch"));
        assertEquals("uploaded events are no longer dirty", List.of("0"),
                SyncTestSupport.strings(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.DIRTY, "_id = ?", String.valueOf(local)));
    }

    @Test
    public void deletesTravelBothWays() throws Exception {
        server.putObject(work, "a.ics", ics("a", "Server gone", "20261220T100000Z", "20261220T110000Z"));
        server.putObject(work, "b.ics", ics("b", "Local gone", "20261221T100000Z", "20261221T110000Z"));
        User user = login("secret");
        Account account = SyncTestSupport.account(user);
        // After this first sync both server events exist on the device.
        SyncTestSupport.syncCalendar(user);
        assertTrue(titles(account).containsAll(List.of("Server gone", "Local gone")));

        server.deleteObject(work, "a.ics");
        // deleteEvent goes through the app path, which in the provider only marks the row deleted
        // and dirty. The row stays until the sync uploads the delete, which is why the last
        // assertion queries the Events table directly for the id.
        long localB = Long.parseLong(SyncTestSupport.strings(CalendarContract.Events.CONTENT_URI, "_id", "title = ?", "Local gone").get(0));
        assertEquals(1, SyncTestSupport.deleteEvent(localB));
        SyncResult result = SyncTestSupport.syncCalendar(user);
        assertFalse(result.toString(), result.hasError());

        assertFalse("an event deleted on the server leaves the device", titles(account).contains("Server gone"));
        assertFalse("an event deleted on the device leaves the server", server.objects(work).containsKey("b.ics"));
        assertEquals("the deleted row is gone after its upload", 0, calendar.database()
                .rawQuery("SELECT _id FROM Events WHERE _id = ?", new String[]{String.valueOf(localB)}).getCount());
    }

    @Test
    public void localEditDoesNotOverwriteANewerServerVersion() throws Exception {
        server.putObject(work, "c.ics", ics("c", "Planning", "20261222T100000Z", "20261222T110000Z"));
        User user = login("secret");
        Account account = SyncTestSupport.account(user);
        SyncTestSupport.syncCalendar(user);
        long local = Long.parseLong(SyncTestSupport.strings(CalendarContract.Events.CONTENT_URI, "_id", "title = ?", "Planning").get(0));

        // both sides change the event before the next sync
        server.putObject(work, "c.ics", ics("c", "Planning (moved by a colleague)", "20261222T120000Z", "20261222T130000Z"));
        // The local edit marks the row dirty while the server already holds a changed object under
        // the same name. The etag the device kept from the first sync therefore no longer matches
        // the server's.
        SyncTestSupport.updateEventTitle(local, "Planning (my note)");
        SyncTestSupport.syncCalendar(user);

        String data = server.data(work);
        // The server text must keep the changed summary and must not contain the local one; the
        // message ties this to the upload being conditional on the etag.
        assertTrue("the server's newer version is kept (the upload is conditional on the etag):\n" + data,
                data.contains("SUMMARY:Planning (moved by a colleague)"));
        assertFalse(data.contains("my note"));
    }

    @Test
    public void attendeeRemovedOnTheServerLeavesTheDevice() throws Exception {
        // Adds two ATTENDEE lines after SUMMARY by text replacement. This relies on ics writing
        // that SUMMARY line followed by CRLF.
        String both = ics("m", "Review", "20261223T100000Z", "20261223T110000Z").replace("SUMMARY:Review\r\n",
                "SUMMARY:Review\r\nATTENDEE:mailto:bob@example.test\r\nATTENDEE:mailto:eve@example.test\r\n");
        server.putObject(work, "m.ics", both);
        User user = login("secret");
        SyncTestSupport.syncCalendar(user);
        // The second version drops one attendee. The sync must remove the matching row, not only
        // add rows, because the check reads every attendee row with no selection and expects
        // exactly one email.
        server.putObject(work, "m.ics", both.replace("ATTENDEE:mailto:eve@example.test\r\n", ""));
        SyncTestSupport.syncCalendar(user);
        assertEquals(List.of("bob@example.test"), SyncTestSupport.strings(CalendarContract.Attendees.CONTENT_URI,
                CalendarContract.Attendees.ATTENDEE_EMAIL, null));
    }

    @Test
    public void serverTaskComesDownAndLocalTaskGoesUp() throws Exception {
        server.putObject(todo, "bread.ics", "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nBEGIN:VTODO\r\n"
                + "UID:bread\r\nDTSTAMP:20261216T080000Z\r\nSUMMARY:Buy bread\r\nSTATUS:NEEDS-ACTION\r\nEND:VTODO\r\nEND:VCALENDAR\r\n");
        User user = login("secret");
        // Tasks sync through their own authority, separately from the calendar; every task sync in
        // this class passes false as the last argument.
        SyncResult first = SyncTestSupport.sync(user, com.welmerel.bc2contract.TasksContract.AUTHORITY, false);
        assertFalse("sync reported errors: " + first + "\n" + server.log(), first.hasError());
        List<String> titles = SyncTestSupport.strings(com.welmerel.bc2contract.TasksContract.Tasks.CONTENT_URI, "task_title", null);
        assertTrue("the VTODO is in the Tasks provider: " + titles + "\n" + server.log(), titles.contains("Buy bread"));

        String localList = SyncTestSupport.strings(com.welmerel.bc2contract.TasksContract.Tasks.CONTENT_URI, "tasklist_id",
                "task_title = ?", "Buy bread").get(0);
        SyncTestSupport.insertTask(localList, "Fix the bike");
        SyncResult second = SyncTestSupport.sync(user, com.welmerel.bc2contract.TasksContract.AUTHORITY, false);
        assertFalse("sync reported errors: " + second, second.hasError());
        String data = server.data(todo);
        assertTrue("the local task reached the server as a VTODO:\n" + data, data.contains("SUMMARY:Fix the bike"));
    }

    @Test
    public void wrongPasswordAsksTheUserToSignInAgain() throws Exception {
        User user = login("wrong");
        SyncTestSupport.syncCalendar(user);
        // Checked in the server's log, so the refusal is known to come from Radicale's own
        // htpasswd check.
        assertTrue("the server refused the password:\n" + server.log(), server.log().contains("Failed login attempt"));
        User after = SyncTestSupport.users().userById(user.getId());
        assertTrue("a refused password flags the user for a new sign-in: " + after,
                after.needsReAuthentication(UserService.CALDAV_CALENDAR));
        // calendarId gives -1 when the account has no calendar of that name, so nothing was
        // brought down.
        assertEquals("nothing was synced", -1, SyncTestSupport.calendarId(SyncTestSupport.account(user), "Work"));
    }

    @Test
    public void localMediumPriorityTaskGoesUpAsMedium() throws Exception {
        server.putObject(todo, "bread.ics", "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\nBEGIN:VTODO\r\n"
                + "UID:bread\r\nDTSTAMP:20261216T080000Z\r\nSUMMARY:Buy bread\r\nEND:VTODO\r\nEND:VCALENDAR\r\n");
        User user = login("secret");
        SyncTestSupport.sync(user, com.welmerel.bc2contract.TasksContract.AUTHORITY, false);
        // Saved through the app's Task model rather than a raw insert, so the priority goes
        // through the model's own handling. The assertion expects the value 2 to reach the server
        // as PRIORITY:5.
        com.welmerel.bizcal.data.model.tasks.Task task = new com.welmerel.bizcal.data.model.tasks.Task();
        task.setCollectionId(SyncTestSupport.strings(com.welmerel.bc2contract.TasksContract.Tasks.CONTENT_URI, "tasklist_id",
                "task_title = ?", "Buy bread").get(0));
        task.setTitle("Water the plants");
        task.setPriority(2);
        task.saveBlocking(SyncTestSupport.app(), -1, null, true);
        SyncTestSupport.sync(user, com.welmerel.bc2contract.TasksContract.AUTHORITY, false);
        String data = server.data(todo);
        assertTrue("medium priority (2) goes up as PRIORITY:5:\n" + data, data.contains("PRIORITY:5"));
    }

    @Test
    public void dayLongRepeatingEventGoesUp() throws Exception {
        // A sync with an empty Work collection comes first, so the local calendar exists before
        // the event is inserted into it.
        User user = login("secret");
        Account account = SyncTestSupport.account(user);
        SyncTestSupport.syncCalendar(user);
        android.content.ContentValues v = new android.content.ContentValues();
        v.put(CalendarContract.Events.CALENDAR_ID, SyncTestSupport.calendarId(account, "Work"));
        v.put(CalendarContract.Events.TITLE, "Night shift");
        v.put(CalendarContract.Events.DTSTART, 1797868800000L); // 2026-12-21 16:00 Berlin
        // A repeating event is given a DURATION instead of an end time. P1D is one day, and the
        // RRULE repeats it weekly three times. The server text must keep DURATION:P1D.
        v.put(CalendarContract.Events.DURATION, "P1D");
        v.put(CalendarContract.Events.RRULE, "FREQ=WEEKLY;COUNT=3");
        v.put(CalendarContract.Events.EVENT_TIMEZONE, "Europe/Berlin");
        SyncTestSupport.app().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);
        SyncResult result = SyncTestSupport.syncCalendar(user);
        assertFalse(result.toString(), result.hasError());
        String data = server.data(work);
        assertTrue("the repeating event went up with its day-long DURATION:\n" + data,
                data.contains("SUMMARY:Night shift") && data.contains("DURATION:P1D"));
    }
}
