/*
 * Drives the watch agenda activity against the Phone test helper. Each test connects the phone, or
 * adds a phone node by hand, and starts WatchMainActivity. It then pushes items or data items as
 * the phone would, waits until their texts are drawn, and reads what the watch sent back on a
 * message path. The checks read the whole window as one flat list of texts, so a text's position
 * in that list stands for its place in the agenda.
 */
package com.welmerel.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.wearable.DataLayerStandIn;
import com.welmerel.bizcal.watch.model.MinimalEvent;
import com.welmerel.bizcal.watch.model.MinimalTask;
import com.welmerel.bizcal.watch.model.WatchTask;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;
import com.welmerel.bizcal.watch.ui.WatchMainActivity;
import com.welmerel.bizcal.watch.view.WatchTaskCheckbox;
import com.welmerel.calendar.testing.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The watch agenda (launcher) with what the phone sends over the data layer. */
@RunWith(RobolectricTestRunner.class)
public class WatchAgendaTest {
    /**
     * Assigned inside each test rather than in setUp, because the phone must be connected before
     * the activity starts; screen() reads it.
     */
    private WatchMainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a reset Phone and then chooses for itself how the phone connects.
        Phone.reset();
    }

    private View screen() {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void agendaShowsTheItemsThePhoneSendsForItsRequest() {
        Phone.connect();
        activity = Robolectric.setupActivity(WatchMainActivity.class);
        // Starting the activity sends the item request on /get_items; its payload is compared as
        // the raw received string.
        assertEquals("2532000", Phone.received("/get_items"));

        Phone.sendItems(
                new MinimalEvent("e1", "Dentist", 0xFF3366CC, Phone.inDays(1, 9), Phone.inDays(1, 10), false, "Main St 1", null, null, "1", null),
                new MinimalTask("t1", "Buy milk", 0xFF33AA33, Phone.inDays(2, 12), false, null, null, null, "list1", false, 0, false));

        // Items arrive asynchronously, so the test waits until the later item is drawn and only
        // then takes one snapshot of the texts.
        Phone.awaitTrue(() -> Phone.texts(screen()).contains("Buy milk"));
        java.util.List<String> texts = Phone.texts(screen());
        // one day header above each item, the items in time order, the phone's synced-until day at the end
        assertTrue(texts.indexOf("Dentist") > 0 && texts.indexOf("Dentist") < texts.indexOf("Buy milk") - 1);
        assertTrue(texts.get(texts.size() - 1).startsWith("Synced until"));
    }

    @Test
    public void allDayItemsOfOneDayWithoutATitleAreListed() {
        Phone.connect();
        activity = Robolectric.setupActivity(WatchMainActivity.class);
        // For a zone at UTC+2, local midnight is 22:00 UTC of the day before; adding the 2 h
        // offset gives 00:00 UTC of that date, so the one-day span covers exactly that date.
        long day = Phone.inDays(1, 0) + java.util.TimeZone.getDefault().getOffset(Phone.inDays(1, 0)); // midnight UTC
        Phone.sendItems(
                new MinimalEvent("e1", null, 0xFF3366CC, day, day + 86400000L, true, null, null, null, "1", null),
                new MinimalEvent("e2", "Holiday", 0xFF3366CC, day, day + 86400000L, true, null, null, null, "1", null));

        // The only check is that the titled item shows: the untitled all-day item on the same day
        // must not stop the list from being drawn.
        Phone.awaitTrue(() -> Phone.texts(screen()).contains("Holiday"));
    }

    @Test
    public void checkingATaskTellsThePhone() {
        Phone.connect();
        activity = Robolectric.setupActivity(WatchMainActivity.class);
        Phone.sendItems(new MinimalTask("t1", "Buy milk", 0xFF33AA33, Phone.inDays(1, 12), false, null, null, null, "list1", false, 0, false));
        Phone.awaitTrue(() -> Phone.texts(screen()).contains("Buy milk"));

        // Climbs from the title's view through its ancestors until one holds a checkbox, which is
        // the task's row.
        View row = (View) Phone.viewWithText(screen(), "Buy milk").getParent();
        while (findCheckbox(row) == null) row = (View) row.getParent();
        findCheckbox(row).performClick();

        // The update is decoded as the base type; Gson returns the WatchTask subtype, whose status
        // the click set to true.
        WatchTask sent = (WatchTask) WatchModelUtil.getGson().fromJson(Phone.received("/update_checked_task"), com.welmerel.bizcal.watch.model.WatchBaseItem.class);
        assertEquals("t1", sent.getItemId());
        assertTrue(sent.getStatus());
    }

    /**
     * Depth-first search that returns the first WatchTaskCheckbox in the subtree, or null if there
     * is none; null makes the caller climb one level higher.
     */
    private static WatchTaskCheckbox findCheckbox(View view) {
        if (view instanceof WatchTaskCheckbox) return (WatchTaskCheckbox) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WatchTaskCheckbox found = findCheckbox(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void phoneWithoutTheAppShowsTheInstallScreen() {
        // Adds the phone node directly instead of calling Phone.connect(); per the test's name,
        // the app is missing on this phone, so the agenda must show the install screen.
        DataLayerStandIn.connectNode(Phone.NODE, "Phone", true);
        activity = Robolectric.setupActivity(WatchMainActivity.class);

        String missing = activity.getString(R.string.phone_app_missing);
        Phone.awaitTrue(() -> Phone.texts(screen()).contains(missing));
        assertTrue(Phone.texts(screen()).contains(activity.getString(R.string.attachment_snackbar_install)));
    }

    @Test
    public void endedTrialShowsGoProWhichAsksThePhone() {
        Phone.connect();
        activity = Robolectric.setupActivity(WatchMainActivity.class);
        // Delivering the trial-ended data item with ProStatus false is enough for the go-pro text
        // to appear at once, without a wait.
        Phone.dataItem("/trial_ended", map -> map.putBoolean("ProStatus", false));

        assertTrue(Phone.texts(screen()).contains(activity.getString(R.string.watch_trial_ended)));
        Phone.viewWithText(screen(), activity.getString(R.string.go_pro)).performClick();
        // The go-pro message carries an empty payload, so sending it is the whole request.
        assertEquals("", Phone.received("/go_pro"));
    }
}
