/*
 * Tests the watch's tile services and the tasks screen they open. Phone pushes one package of
 * items over the data layer, and TileHost requests a tile and reads the layout shown now. Each
 * tile test asserts the order and kind of the shown texts and what a tap does: it opens the detail
 * screen, or it sends the checked task to the phone.
 */
package com.welmerel.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.wear.tiles.ActionBuilders;
import androidx.wear.tiles.LayoutElementBuilders;

import com.welmerel.bizcal.watch.data.WatchEventLoader;
import com.welmerel.bizcal.watch.model.MinimalEvent;
import com.welmerel.bizcal.watch.model.MinimalTask;
import com.welmerel.bizcal.watch.model.WatchBaseItem;
import com.welmerel.bizcal.watch.model.WatchTask;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;
import com.welmerel.bizcal.watch.ui.tiles.AgendaTileService;
import com.welmerel.bizcal.watch.ui.tiles.TasksTileService;
import com.welmerel.bizcal.watch.ui.tiles.UpcomingEventTileService;
import com.welmerel.bizcal.watch.ui.tiles.UpcomingTaskTileService;
import com.welmerel.bizcal.watch.ui.tiles.WatchDetailTilesActivity;
import com.welmerel.bizcal.watch.ui.tiles.WatchTasksInMonthTilesActivity;
import com.welmerel.bizcal.watch.ui.tiles.WatchTasksTilesActivity;
import com.welmerel.calendar.testing.Phone;
import com.welmerel.calendar.testing.TileHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The tiles the host asks for, built from the items the phone sent. */
@RunWith(RobolectricTestRunner.class)
public class WatchTilesTest {

    /**
     * Runs before each test, and the order matters: reset clears the loader's static instance, so
     * getInstance creates a new loader that exists before the items below arrive.
     */
    @Before
    public void setUp() throws Exception {
        // Clears data-layer nodes, sent messages and recorded tile and complication update
        // requests left by earlier tests.
        Phone.reset();
        Phone.connect();
        WatchEventLoader.getInstance(RuntimeEnvironment.getApplication());
        // Sends three future items: tomorrow 9:00–10:00, in two days 14:00–15:00, and a task in
        // three days at 12:00. sendItems sorts them and puts them as package 0 of 1 on "/items0".
        Phone.sendItems(
                new MinimalEvent("e1", "Dentist", 0xFF3366CC, Phone.inDays(1, 9), Phone.inDays(1, 10), false, null, null, null, "1", null),
                new MinimalEvent("e2", "Board meeting", 0xFF3366CC, Phone.inDays(2, 14), Phone.inDays(2, 15), false, null, null, null, "1", null),
                new MinimalTask("t1", "Pay rent", 0xFF33AA33, Phone.inDays(3, 12), false, null, null, null, "list1", false, 0, false));
    }

    @Test
    public void agendaTileListsTheComingItemsAndOpensTheirDetail() throws Exception {
        // A request with no last clickable id is a plain refresh, not a tap; current picks the
        // timeline entry valid now.
        LayoutElementBuilders.LayoutElement layout = TileHost.current(TileHost.request(Robolectric.setupService(AgendaTileService.class), null));

        List<String> texts = TileHost.texts(layout);
        // Compares first positions, which follow the dates one, two and three days ahead; the
        // message prints every text when the check fails.
        assertTrue(texts.toString(), texts.indexOf("Dentist") < texts.indexOf("Board meeting") && texts.indexOf("Board meeting") < texts.indexOf("Pay rent"));
        // The event's item id serves as the clickable id, so this finds what a tap on the Dentist
        // row launches.
        ActionBuilders.AndroidActivity detail = TileHost.launchOf(layout, "e1");
        assertEquals(WatchDetailTilesActivity.class.getName(), detail.getClassName());
        // The item travels as a JSON string extra, so the cast to a string extra is part of what
        // is checked.
        String itemJson = ((ActionBuilders.AndroidStringExtra) detail.getKeyToExtraMapping().get("extra_item")).getValue();
        // Decoding through the base type with the app's Gson must give back the event's title.
        assertEquals("Dentist", WatchModelUtil.getGson().fromJson(itemJson, WatchBaseItem.class).getTitle());
    }

    @Test
    public void upcomingEventTileShowsTheNextEvent() throws Exception {
        // The next event is tomorrow's Dentist; the task must not appear on an event tile.
        List<String> texts = TileHost.texts(TileHost.current(TileHost.request(Robolectric.setupService(UpcomingEventTileService.class), null)));

        assertTrue(texts.toString(), texts.contains("Dentist"));
        assertTrue(texts.toString(), !texts.contains("Pay rent"));
    }

    @Test
    public void upcomingTaskTileShowsTheNextTaskAndChecksItOnTap() throws Exception {
        // Both task tiles share one check.
        assertShowsTheTaskAndChecksItOnTap(Robolectric.setupService(UpcomingTaskTileService.class));
    }

    @Test
    public void tasksTileListsTheTasksAndChecksOneOnTap() throws Exception {
        // Same check as the upcoming-task tile.
        assertShowsTheTaskAndChecksItOnTap(Robolectric.setupService(TasksTileService.class));
    }

    /** The tile shows the task the phone sent and no event; the host's request after a tap on its checkbox checks it. */
    private static void assertShowsTheTaskAndChecksItOnTap(androidx.wear.tiles.TileService service) throws Exception {
        // First request: a refresh that shows the task and no event.
        List<String> texts = TileHost.texts(TileHost.current(TileHost.request(service, null)));
        assertTrue(texts.toString(), texts.contains("Pay rent") && !texts.contains("Dentist"));

        TileHost.request(service, "t1"); // the host's request after a tap on the task's checkbox
        // received waits up to five seconds for the first message on this path, since the watch
        // sends from other threads; the payload decodes through the base type into a task.
        WatchTask sent = (WatchTask) WatchModelUtil.getGson().fromJson(Phone.received("/update_checked_task"), WatchBaseItem.class);
        assertEquals("t1", sent.getItemId());
        // The checked status must be true in what the phone receives.
        assertTrue(sent.getStatus());
    }

    @Test
    public void tasksScreenOpenedFromTaskTilesShowsOnlyTasks() {
        // The screen is created before the items arrive, so the wait below covers the loader
        // delivering them to a running activity.
        WatchTasksTilesActivity tasks = Robolectric.setupActivity(WatchTasksTilesActivity.class);
        // Resends "/items0" with one event and one task, so the filter has something to exclude.
        Phone.sendItems(
                new MinimalEvent("e1", "Dentist", 0xFF3366CC, Phone.inDays(1, 9), Phone.inDays(1, 10), false, null, null, null, "1", null),
                new MinimalTask("t1", "Pay rent", 0xFF33AA33, Phone.inDays(3, 12), false, null, null, null, "list1", false, 0, false));

        // Phone.texts lays the window out at least 320×470 before reading visible texts, and the
        // loop idles the main looper until the task shows.
        Phone.awaitTrue(() -> Phone.texts(tasks.getWindow().getDecorView()).contains("Pay rent"));
        assertTrue(!Phone.texts(tasks.getWindow().getDecorView()).contains("Dentist"));
        // The month icon must start the month view of tasks; the shadow records the started
        // activity without running it.
        tasks.findViewById(R.id.layout_icon_month).performClick();
        assertEquals(WatchTasksInMonthTilesActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
    }
}
