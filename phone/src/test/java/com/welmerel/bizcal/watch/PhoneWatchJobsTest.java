/*
 * Runs the phone's watch link end to end under Robolectric. Each test has the connected WATCH node
 * send a message path with a JSON or empty body, then idles the main looper so
 * DataLayerListenerService handles it. It then reads back the data items put on paths such as
 * /items0, /collections or /pro_status, or queries the Calendar and tasks providers directly.
 * setUp rebuilds all shared state for every test: calendar permission, a synchronous WorkManager,
 * a calendar with events, TasksProvider with one task, and the node connected before the service
 * exists. Writes the app makes off the test thread are awaited with settle, and items() decodes
 * the Items JSON with WatchModelUtil's Gson, so assertions see the list the watch would parse.
 * Worker tests skip messaging and call WatchUpdateWorker.doWork directly with the trigger URIs or
 * authorities a content change would carry.
 */
package com.welmerel.bizcal.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;

import androidx.work.Configuration;
import androidx.work.ListenableWorker;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataLayerStandIn;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.reflect.TypeToken;
import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.provider.TasksProvider;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.testing.PhoneStartSetup;
import com.welmerel.bizcal.watch.model.MinimalBaseItem;
import com.welmerel.bizcal.watch.model.WatchEvent;
import com.welmerel.bizcal.watch.model.WatchTask;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executors;

/**
 * The phone side of the watch link. The watch's requests arrive as messages over the data-layer
 * stand-in at DataLayerListenerService (created as the system starts it); its answers are the data items it puts, in
 * the wire format the watch reads (WatchModelUtil.getGson()). Events live in the Calendar Provider stand-in, tasks in
 * the app's TasksProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneWatchJobsTest {
    /**
     * One hour in milliseconds, used to place tasks and events relative to now and to shift them;
     * 26 * HOUR is 93,600,000 ms.
     */
    private static final long HOUR = 3600_000L;
    /**
     * The same id is used in connectNode and in every sendMessage, so every request comes from the
     * node the phone sees as connected.
     */
    private static final String WATCH = "watch-node";

    private Application app;
    /**
     * Set in setUp from the first task list the provider holds; insertTask files tasks under it,
     * and the collections answer must name it.
     */
    private String tasklistId;

    @Before
    public void setUp() {
        app = PhoneStartSetup.app();
        // Called before any node is connected or item put in this test, so lookups such as
        // getDataItem and getPutDataItems see only this test's traffic.
        DataLayerStandIn.reset();
        PhoneStartSetup.grantCalendarPermission();
        // With SynchronousExecutor, any work enqueued during a test runs on the enqueuing thread
        // rather than on a pool.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        PhoneStartSetup.calendarWithEvents(PhoneStartSetup.calendarProvider());
        // Registers TasksProvider under TasksContract.AUTHORITY so resolver calls on task URIs
        // reach it; this must precede loadTasklists and insertTask just below.
        Robolectric.setupContentProvider(TasksProvider.class, TasksContract.AUTHORITY);
        // the task list the provider creates with its database
        tasklistId = com.welmerel.bizcal.data.ops.TasklistLoaderHelper.loadTasklists(app, null, true, false, true)[0].getId();
        // The task the tests look up by title "File taxes" and by id task-1; its status starts at
        // 0, as the gone-item test asserts.
        insertTask("task-1", "File taxes", System.currentTimeMillis() + 2 * HOUR);
        DataLayerStandIn.connectNode(WATCH, "Watch", true);
        // Created last, after the providers and the node are ready, because every test's first
        // message is handled by this instance.
        Robolectric.buildService(DataLayerListenerService.class).create();
    }

    // ---- one request kind each ----

    @Test
    public void getItemsAnswersWithProStatusItemsAndCollections() {
        // An empty body: the request needs no payload.
        watchSends("/get_items", "");

        List<String> titles = titles(items());
        assertTrue(titles.toString(), titles.containsAll(List.of("Team meeting", "Dentist", "File taxes")));
        DataMap items = data("/items0");
        // The three items went out as a single package on /items0.
        assertEquals("one package", 1, items.getInt("Packages"));
        String collections = data("/collections").getString("Collections");
        assertTrue(collections, collections.contains("My calendar") && collections.contains(tasklistId));
        assertFalse("an unpaid user is not pro", data("/pro_status").getBoolean("ProStatus"));
        // The first request is what records the watch app's installed time; the worker tests set
        // it by hand instead.
        assertTrue("the first request starts the watch trial", SettingsHelper.Watch.getWatchAppInstalledTime(app) > 0);
    }

    @Test
    public void checkingATaskOnTheWatchSavesItsStatus() {
        // Asked first so the test holds the item as the phone sent it, item id included, before
        // building the update from it.
        watchSends("/get_items", "");
        WatchTask task = new WatchTask().fromMinimalBaseItem(item("File taxes"), Calendar.getInstance());
        task.setStatus(true);

        watchSends("/update_checked_task", WatchModelUtil.getGson().toJson(task));

        // The status write finishes off the test thread; settle waits until task-1 reads 1 and
        // fails the test if it never does.
        settle(() -> taskStatus("task-1") == 1);
        assertEquals(1, taskStatus("task-1"));
    }

    @Test
    public void reschedulingAnEventOnTheWatchMovesItInTheProvider() {
        watchSends("/get_items", "");
        MinimalBaseItem dentist = item("Dentist");
        WatchEvent event = new WatchEvent().fromMinimalBaseItem(dentist, Calendar.getInstance());
        // Begin and end move by the same hour, so the event keeps its length and only the start is
        // checked.
        event.setBegin(dentist.getBegin() + HOUR);
        event.setEnd(dentist.getEnd() + HOUR);

        watchSends("/update_item", WatchModelUtil.getGson().toJson(event));

        settle(() -> Long.valueOf(dentist.getBegin() + HOUR).equals(eventStart(dentist.getItemId())));
        assertEquals(Long.valueOf(dentist.getBegin() + HOUR), eventStart(dentist.getItemId()));
    }

    @Test
    public void deletingAnEventOnTheWatchRemovesIt() {
        watchSends("/get_items", "");
        WatchEvent event = new WatchEvent().fromMinimalBaseItem(item("Team meeting"), Calendar.getInstance());

        watchSends("/delete_item", WatchModelUtil.getGson().toJson(event));
        // eventStart gives null both for a vanished row and for one flagged DELETED = 1, so either
        // way of deleting passes.
        settle(() -> eventStart(event.getItemId()) == null);

        assertNull("the event is gone", eventStart(event.getItemId()));
    }

    @Test
    public void anEventCreatedOnTheWatchGoesToTheOwnedCalendarAndTheItemsAreSentAgain() {
        long begin = System.currentTimeMillis() + 26 * HOUR;
        // A null item id marks the event as new; begin is a little over a day ahead.
        WatchEvent event = new WatchEvent().fromData(null, "Call Bob", "", "", begin, begin + HOUR, 0, false, null, false, null);

        watchSends("/insert_item", WatchModelUtil.getGson().toJson(event));

        // No /get_items is sent here, so /items0 can only exist because handling the insert
        // re-sent the items.
        assertTrue(titles(items()).contains("Call Bob"));
    }

    @Test
    public void detailsOfAnEventWithAReminderSendTheReminder() {
        watchSends("/get_items", "");
        MinimalBaseItem dentist = item("Dentist");
        ContentValues reminder = new ContentValues();
        // The reminder row is tied to the Dentist event through the numeric id the phone sent as
        // its item id.
        reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(dentist.getItemId()));
        reminder.put(CalendarContract.Reminders.MINUTES, 15);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        app.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        WatchEvent event = new WatchEvent().fromMinimalBaseItem(dentist, Calendar.getInstance());

        watchSends("/get_details", WatchModelUtil.getGson().toJson(event));

        // The /reminder item is expected to carry the 15-minute reminder added above.
        assertTrue(data("/reminder").getString("Reminder"), data("/reminder").getString("Reminder").contains("15"));
    }

    @Test
    public void openOnPhoneShowsTheTasksDetailView() {
        watchSends("/get_items", "");
        WatchTask task = new WatchTask().fromMinimalBaseItem(item("File taxes"), Calendar.getInstance());

        watchSends("/open_on_phone", WatchModelUtil.getGson().toJson(task));

        // Robolectric records the activity start instead of launching it; getNextStartedActivity
        // returns that Intent.
        android.content.Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, shown.getAction());
        // The data URI is the tasks content URI with the task id appended, so it ends in /task-1.
        assertEquals(Uri.withAppendedPath(TasksContract.Tasks.CONTENT_URI, "task-1"), shown.getData());
    }

    @Test
    public void goProOpensTheGoProScreenOnThePhone() {
        watchSends("/go_pro", "");

        assertEquals(com.welmerel.bizcal.ui.GoProActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void getSettingsSendsThePhonesSettings() {
        watchSends("/get_settings", "");

        // The value on /settings must match what the phone's own settings report.
        assertEquals(com.welmerel.bizcal.data.settings.Settings.Time.getWeekStartDay(app), data("/settings").getInt("week_start_day"));
    }

    // ---- rules and error paths the requests rest on ----

    @Test
    public void afterFourteenDaysAnUnpaidWatchGetsTrialEnded() {
        // 15 days back is 15 * 24 * 3,600,000 = 1,296,000,000 ms, putting the install time beyond
        // the trial.
        SettingsHelper.Watch.setWatchAppInstalledTime(app, System.currentTimeMillis() - 15 * 24 * HOUR);

        watchSends("/get_pro_status", "");

        assertNotNull(data("/trial_ended"));
        assertFalse(data("/trial_ended").getBoolean("ProStatus"));
        // Only /trial_ended is put; no /pro_status item appears.
        assertNull(DataLayerStandIn.getDataItem("/pro_status"));
    }

    @Test
    public void withoutCalendarPermissionNothingIsSent() {
        // Overrides the grant made in setUp, for this test only.
        PhoneStartSetup.denyCalendarPermission();

        watchSends("/get_items", "");

        // Not a single data item is put, not even the pro status.
        assertTrue(DataLayerStandIn.getPutDataItems().isEmpty());
    }

    @Test
    public void reschedulingAnEventOrCheckingATaskThatIsGoneChangesNothing() {
        watchSends("/get_items", "");
        MinimalBaseItem dentist = item("Dentist");
        WatchEvent gone = new WatchEvent().fromMinimalBaseItem(dentist, Calendar.getInstance());
        // The id 999 is taken to be absent from the provider, so the update must match no row.
        gone.setItemId("999");
        gone.setBegin(dentist.getBegin() + HOUR);
        gone.setEnd(dentist.getEnd() + HOUR);

        watchSends("/update_item", WatchModelUtil.getGson().toJson(gone));
        WatchTask goneTask = new WatchTask().fromMinimalBaseItem(item("File taxes"), Calendar.getInstance());
        // An id no task row holds; the provider must not fall back to task-1.
        goneTask.setItemId("task-gone");
        goneTask.setStatus(true);
        watchSends("/update_checked_task", WatchModelUtil.getGson().toJson(goneTask));
        // A fresh request re-puts /items0, so the checks below read the provider's state after
        // both updates.
        watchSends("/get_items", "");

        assertEquals(dentist.getBegin(), item("Dentist").getBegin());
        assertEquals(0, taskStatus("task-1"));
        // Still the three items from setUp.
        assertEquals("nothing added or removed", 3, items().size());
    }

    @Test
    public void theWorkerTriggeredByACalendarChangePushesTheCurrentItems() {
        // Without an installed time the worker sends nothing, as the last worker test shows; this
        // makes it push.
        SettingsHelper.Watch.setWatchAppInstalledTime(app, System.currentTimeMillis());
        // Inserted after setUp, so its title in /items0 proves the worker read the current tasks.
        insertTask("task-2", "Buy milk", System.currentTimeMillis() + 3 * HOUR);

        ListenableWorker.Result result = TestWorkerBuilder.from(app, WatchUpdateWorker.class, Executors.newSingleThreadExecutor())
                .setTriggeredContentUris(Collections.singletonList(CalendarContract.Events.CONTENT_URI))
                .setTriggeredContentAuthorities(Collections.singletonList(CalendarContract.AUTHORITY))
                .build().doWork();
        // Lets anything the worker posted to the main looper run before /items0 is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ListenableWorker.Result.success(), result);
        assertTrue(titles(items()).containsAll(List.of("Dentist", "Buy milk")));
    }

    @Test
    public void theWorkerTriggeredByABulkChangeWithoutUrisStillPushesTheCurrentItems() {
        SettingsHelper.Watch.setWatchAppInstalledTime(app, System.currentTimeMillis());

        // Only an authority, no URIs, as a bulk change reports it; the worker must still push.
        TestWorkerBuilder.from(app, WatchUpdateWorker.class, Executors.newSingleThreadExecutor())
                .setTriggeredContentAuthorities(Collections.singletonList(CalendarContract.AUTHORITY))
                .build().doWork();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(titles(items()).contains("Dentist"));
    }

    @Test
    public void theWorkerSendsNothingWhileNoWatchAppAskedYet() {
        // setUp never sets the installed time and no request was sent, so the worker must stay
        // silent.
        TestWorkerBuilder.from(app, WatchUpdateWorker.class, Executors.newSingleThreadExecutor())
                .setTriggeredContentUris(Collections.singletonList(TasksContract.Tasks.CONTENT_URI))
                .setTriggeredContentAuthorities(Collections.singletonList(TasksContract.AUTHORITY))
                .build().doWork();

        assertTrue(DataLayerStandIn.getPutDataItems().isEmpty());
    }

    @Test
    public void theMainScreensStartLogsThePairedWatchOnceTheWatchAppIsInstalled() throws Exception {
        SettingsHelper.Watch.setWatchAppInstalledTime(app, System.currentTimeMillis());
        // A second node, whose model the main screen is expected to log.
        DataLayerStandIn.connectNode("pixel-node", "Pixel Watch 1A2B", true);
        PhoneStartSetup.onboardingDone();
        PhoneStartSetup.forgetEventLoader();
        // workers run off the main thread, as on a device (the worker waits for the node query)
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());

        // setup() drives the activity through create, start and resume, which is what starts the
        // logging.
        Robolectric.buildActivity(com.welmerel.bizcal.ui.MainActivity.class).setup();

        List<String> events = new ArrayList<>();
        PhoneStartSetup.settle(() -> {
            // Rebuilt on every poll, so the list holds only the latest read of the log.
            events.clear();
            for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("BC2_Events")) {
                events.add(item.msg);
            }
            return events.contains("Paired Watches | New: Existing users 10/2022 | Pixel Watch");
        });
        assertTrue(events.toString(), events.contains("Paired Watches | New: Existing users 10/2022 | Pixel Watch"));
        // The flag that keeps the paired watch from being logged again.
        assertTrue(SettingsHelper.Watch.getWatchAppInstallationLogged(app));
    }

    // ---- support ----

    /** The watch sends a message to the phone; the data layer hands it to the phone's listener service. */
    private void watchSends(String path, String json) {
        // The body travels as raw bytes; an empty string sends an empty payload.
        Wearable.getMessageClient(app).sendMessage(WATCH, path, json.getBytes());
        // The message is delivered through the main looper, so idling it makes the listener handle
        // it before watchSends returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app writes events through AsyncQueryHandler's worker thread. */
    private static void settle(java.util.function.BooleanSupplier done) {
        try {
            // PhoneStartSetup.settle reports whether the condition held before it gave up; the
            // assert turns a timeout into a failure.
            assertTrue(PhoneStartSetup.settle(done));
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers need no throws clause, and the test still fails.
            throw new AssertionError(e);
        }
    }

    private static DataMap data(String path) {
        DataItem item = DataLayerStandIn.getDataItem(path);
        // Fails with the path named when the phone never put it, instead of a later null error.
        assertNotNull("nothing put on " + path, item);
        return DataMapItem.fromDataItem(item).getDataMap();
    }

    private static List<MinimalBaseItem> items() {
        // The anonymous TypeToken keeps the generic element type, so Gson builds MinimalBaseItem
        // objects rather than maps.
        return WatchModelUtil.getGson().fromJson(data("/items0").getString("Items"),
                new TypeToken<ArrayList<MinimalBaseItem>>() { }.getType());
    }

    private static List<String> titles(List<MinimalBaseItem> items) {
        List<String> titles = new ArrayList<>();
        for (MinimalBaseItem item : items) titles.add(item.getTitle());
        return titles;
    }

    private static MinimalBaseItem item(String title) {
        // Returns the first item with that exact title; a missing one fails the test with its
        // title.
        for (MinimalBaseItem item : items()) if (title.equals(item.getTitle())) return item;
        throw new AssertionError(title + " not sent");
    }

    private void insertTask(String id, String title, long due) {
        ContentValues task = PhoneStartSetup.taskRow(id, tasklistId, "", title);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(due);
        // The due time is stored three ways: epoch ms, Julian day, and minutes since local
        // midnight, so 14:30 gives 14 * 60 + 30 = 870.
        task.put("task_duedate", due);
        task.put("task_dueday", com.welmerel.bizcal.util.SharedDateTimeUtil.getJulianDay(cal));
        task.put("task_dueminute", cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE));
        // 0 marks a timed task, not an all-day one.
        task.put("task_allday", 0);
        app.getContentResolver().insert(TasksContract.Tasks.CONTENT_URI, task);
    }

    private int taskStatus(String id) {
        try (Cursor c = app.getContentResolver().query(TasksContract.Tasks.CONTENT_URI,
                new String[]{"task_status"}, "task_id = ?", new String[]{id}, null)) {
            // The row must exist; a missing task fails here rather than reading as status 0.
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        }
    }

    private Long eventStart(String id) {
        // parseLong fails on a non-numeric id, so only event ids from the Calendar Provider belong
        // here.
        Uri uri = android.content.ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, Long.parseLong(id));
        try (Cursor c = app.getContentResolver().query(uri, new String[]{CalendarContract.Events.DTSTART, CalendarContract.Events.DELETED},
                null, null, null)) {
            // Null for a missing cursor, no row, or a row flagged as deleted; otherwise DTSTART in
            // ms.
            if (c == null || !c.moveToFirst() || c.getInt(1) == 1) return null;
            return c.getLong(0);
        }
    }
}
