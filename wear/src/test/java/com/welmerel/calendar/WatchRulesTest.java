/*
 * Tests the rules other watch features depend on. Phone items keep their short JSON keys, and a
 * task survives the trip from its phone form to its watch form and back. The phone's /settings
 * value hides events once they start, and items already sent stay shown after a reset with no
 * phone. A delete made between the two packages of one send outlasts the second package. The long
 * reminder text keeps its minutes.
 */
package com.welmerel.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welmerel.bizcal.watch.data.WatchEventLoader;
import com.welmerel.bizcal.watch.model.MinimalBaseItem;
import com.welmerel.bizcal.watch.model.MinimalEvent;
import com.welmerel.bizcal.watch.model.MinimalTask;
import com.welmerel.bizcal.watch.model.WatchBaseItem;
import com.welmerel.bizcal.watch.model.WatchTask;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;
import com.welmerel.bizcal.watch.ui.WatchMainActivity;
import com.welmerel.calendar.testing.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Rules the watch features rest on: the phone-watch wire format, the phone's hide setting, the cache while offline, edits during a load. */
@RunWith(RobolectricTestRunner.class)
public class WatchRulesTest {

    @Before
    public void setUp() throws Exception {
        Phone.reset();
    }

    @Test
    public void phoneItemJsonKeepsItsShortKeysAndComesBackFromTheWatchAsTheSameTask() {
        MinimalTask phoneTask = new MinimalTask("t1", "Pay rent", 0xFF33AA33, Phone.inDays(1, 12), false, "Bank", null, null, "list1", false, 2, true);
        // Encoding through an array of the base type is what adds the class-type key, which the
        // polymorphic decoding below relies on.
        String json = WatchModelUtil.getGson().toJson(new MinimalBaseItem[]{phoneTask});

        // the phone app of the store sends these keys: a renamed field would empty the watch's agenda
        JsonObject sent = JsonParser.parseString(json).getAsJsonArray().get(0).getAsJsonObject();
        // The keys are checked one by one, and the failure message includes the whole JSON for
        // comparison.
        for (String key : new String[]{"i", "t", "b", "e", "a", "l", "c", "z", "k", "p", "h", "class-type"}) {
            assertTrue(key + " in " + json, sent.has(key));
        }

        MinimalTask received = (MinimalTask) WatchModelUtil.getGson().fromJson(json, MinimalBaseItem[].class)[0];
        // The task is converted with the current calendar, then checked off as on the watch.
        WatchTask onWatch = new WatchTask().fromMinimalBaseItem(received, Calendar.getInstance());
        onWatch.setStatus(true);
        // what the watch sends back (/update_checked_task) reads on the phone as the same task, now done
        WatchTask back = (WatchTask) WatchModelUtil.getGson().fromJson(WatchModelUtil.getGson().toJson(onWatch), WatchBaseItem.class);
        // The hash code survives the round trip, which ties the returned task to the phone's task.
        assertEquals(phoneTask.getHashCode(), back.getHashCode());
        assertEquals("t1", back.getItemId());
        assertEquals(2, back.getPriority());
        // The status was set on the watch, while the subtask flag must come through from the
        // phone's item.
        assertTrue(back.getStatus() && back.hasSubTasks());
    }

    @Test
    public void phoneSettingHidesEventsOnceTheyStarted() {
        long now = System.currentTimeMillis();
        long midnight = Phone.today(0, 0);
        // running now, within today
        long begin = now - Math.min(30 * 60000L, (now - midnight) / 2);
        long end = now + Math.min(30 * 60000L, (Phone.inDays(1, 0) - now) / 2);
        Phone.connect();
        WatchMainActivity activity = Robolectric.setupActivity(WatchMainActivity.class);
        MinimalEvent running = new MinimalEvent("e1", "Standup", 0xFF3366CC, begin, end, false, null, null, null, "1", null);
        MinimalEvent later = new MinimalEvent("e2", "Review", 0xFF3366CC, Phone.inDays(1, 9), Phone.inDays(1, 10), false, null, null, null, "1", null);
        Phone.sendItems(running, later);
        // The wait is on the later item, so the running one is checked only once the list is
        // drawn.
        Phone.awaitTrue(() -> Phone.texts(activity.getWindow().getDecorView()).contains("Review"));
        assertTrue("by default started events stay", Phone.texts(activity.getWindow().getDecorView()).contains("Standup"));

        Phone.dataItem("/settings", map -> map.putInt("watch_app_hide_events_when", 0)); // hide when the start time is over
        // The items are sent again under the new setting, and the list is read right away, with no
        // wait.
        Phone.sendItems(running, later);

        List<String> texts = Phone.texts(activity.getWindow().getDecorView());
        assertTrue(texts.contains("Review"));
        assertFalse(texts.contains("Standup"));
    }

    @Test
    public void offlineWatchShowsWhatThePhoneSentBefore() throws Exception {
        Phone.connect();
        // The loader exists while the phone is connected, so the first items reach it.
        WatchEventLoader.getInstance(RuntimeEnvironment.getApplication());
        Phone.sendItems(new MinimalEvent("e1", "Dentist", 0xFF3366CC, Phone.inDays(1, 9), Phone.inDays(1, 10), false, null, null, null, "1", null));

        // a new watch process, the phone out of reach
        Phone.reset();
        WatchMainActivity activity = Robolectric.setupActivity(WatchMainActivity.class);
        Phone.awaitTrue(() -> Phone.texts(activity.getWindow().getDecorView()).contains("Dentist"));
        // The cached item is shown instead of the prompt to connect a phone.
        assertFalse(Phone.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.connect_android_phone)));
    }

    @Test
    public void itemDeletedWhileThePhonesPackagesArriveStaysDeleted() {
        Phone.connect();
        WatchMainActivity activity = Robolectric.setupActivity(WatchMainActivity.class);
        MinimalEvent dentist = new MinimalEvent("e1", "Dentist", 0xFF3366CC, Phone.inDays(1, 9), Phone.inDays(1, 10), false, null, null, null, "1", null);
        // The first of two packages of one send, numbered from 0.
        Phone.sendPackage(0, 2, dentist);
        Phone.awaitTrue(() -> Phone.texts(activity.getWindow().getDecorView()).contains("Dentist"));

        WatchBaseItem shown = new com.welmerel.bizcal.watch.model.WatchEvent().fromMinimalBaseItem(dentist, Calendar.getInstance());
        // The item is deleted through the loader in its watch form, together with its JSON; the
        // same item is expected later on /delete_item.
        WatchEventLoader.getInstance(activity).deleteItem(shown, WatchModelUtil.getGson().toJson(shown));
        // the phone's second package, made before it saw the delete, still carries the item
        Phone.sendPackage(1, 2, dentist, new MinimalEvent("e2", "Review", 0xFF3366CC, Phone.inDays(2, 9), Phone.inDays(2, 10), false, null, null, null, "1", null));

        // "Review" being present shows the second package was applied, and "Dentist" being absent
        // shows the delete held.
        List<String> texts = Phone.texts(activity.getWindow().getDecorView());
        assertTrue(texts.contains("Review"));
        assertFalse(texts.contains("Dentist"));
        assertEquals("e1", WatchModelUtil.getGson().fromJson(Phone.received("/delete_item"), WatchBaseItem.class).getItemId());
    }

    /**
     * The value -(24 × 60 + 30) is -1470 minutes; the negative sign reads as after the due date,
     * and 1470 splits into 1440 (one day) plus 30 minutes.
     */
    @Test
    public void taskReminderADayAndHalfAnHourAfterTheDueDateKeepsItsMinutes() {
        // the watch's detail screen shows a task's reminder in this long form
        assertEquals("1 day, 30 minutes after due date", com.welmerel.bizcal.watch.model.util.WatchModelDateTimeUtil
                .formatMinutes(RuntimeEnvironment.getApplication(), -(24 * 60 + 30), false));
    }
}
