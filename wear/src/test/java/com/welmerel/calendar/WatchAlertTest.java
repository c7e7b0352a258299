/*
 * Each test starts from one task alert that the phone pushes on /alert_items.
 * WatchAlertListenerService must turn it into exactly one notification titled with the task. The
 * tests then take the intents behind that notification's actions and delete intent and run them
 * the way the system would. They pass them to WatchAlertActionService, or use them to build
 * WatchSnoozeTimeActivity, and read the messages that reach the phone.
 */
package com.welmerel.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welmerel.bizcal.watch.alerts.WatchAlertActionService;
import com.welmerel.bizcal.watch.alerts.WatchAlertListenerService;
import com.welmerel.bizcal.watch.model.MinimalBaseItem;
import com.welmerel.bizcal.watch.model.MinimalTask;
import com.welmerel.bizcal.watch.model.WatchBaseItem;
import com.welmerel.bizcal.watch.model.WatchTask;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;
import com.welmerel.bizcal.watch.ui.WatchSnoozeTimeActivity;
import com.welmerel.calendar.testing.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** An alert the phone sends becomes a watch notification whose actions reach the phone. */
@RunWith(RobolectricTestRunner.class)
public class WatchAlertTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The single notification posted in setUp; every test runs its actions.
     */
    private Notification notification;

    @Before
    public void setUp() throws Exception {
        Phone.reset();
        Phone.connect();
        // The listener service is created before the data item is sent, so it is there to receive
        // it.
        Robolectric.setupService(WatchAlertListenerService.class);
        MinimalBaseItem[] alerts = {new MinimalTask("t1", "Pay rent", 0xFF33AA33, Phone.today(23, 59), false, null, null, null, "list1", false, 0, false)};
        // The alerts travel as a JSON array of the base type, in the same Gson form as the phone's
        // items.
        Phone.dataItem("/alert_items", map -> map.putString("Items", WatchModelUtil.getGson().toJson(alerts)));

        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        notification = posted.get(0);
        assertEquals("Pay rent", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    /**
     * Finds the action whose title equals the given string resource and returns the intent its
     * PendingIntent holds. It throws an AssertionError naming the title, so a failure shows which
     * action was missing.
     */
    private Intent action(int title) {
        for (Notification.Action action : notification.actions) {
            if (context.getString(title).contentEquals(action.title)) return shadowOf(action.actionIntent).getSavedIntent();
        }
        throw new AssertionError("no action " + context.getString(title));
    }

    @Test
    public void checkActionChecksTheTaskOnThePhoneAndClearsTheAlert() {
        // handleIntent runs the check action synchronously, so both phone messages are there right
        // after this line.
        Robolectric.buildIntentService(WatchAlertActionService.class, action(R.string.check_task)).create().handleIntent();

        WatchTask checked = (WatchTask) WatchModelUtil.getGson().fromJson(Phone.received("/update_checked_task"), WatchBaseItem.class);
        assertEquals("t1", checked.getItemId());
        assertTrue(checked.getStatus());
        // Checking sends two messages: the checked task first, then the clear for the same item.
        assertEquals("t1", WatchModelUtil.getGson().fromJson(Phone.received("/clear_alert"), MinimalBaseItem.class).getItemId());
    }

    @Test
    public void snoozeAsksForTheTimeAndTellsThePhone() {
        Intent snooze = action(R.string.snooze);
        // Snooze does not act at once; its intent opens the time chooser.
        assertEquals(WatchSnoozeTimeActivity.class.getName(), snooze.getComponent().getClassName());
        WatchSnoozeTimeActivity activity = Robolectric.buildActivity(WatchSnoozeTimeActivity.class, snooze).setup().get();

        Phone.texts(activity.getWindow().getDecorView());
        androidx.recyclerview.widget.RecyclerView times = activity.findViewById(R.id.snooze_time_recycler_view);
        times.getChildAt(1).performClick(); // the first (shortest) time below the header
        // Sorting the configured minutes makes minutes[0] the shortest, the row tapped above; for
        // example, {30, 5, 60} sorts to {5, 30, 60} and the expected path is /snooze_alert/5.
        int[] minutes = context.getResources().getIntArray(R.array.snooze_minutes);
        java.util.Arrays.sort(minutes);
        assertEquals("t1", WatchModelUtil.getGson().fromJson(Phone.received("/snooze_alert/" + minutes[0]), MinimalBaseItem.class).getItemId());
        // Picking a time also finishes the chooser.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dismissingTheNotificationClearsTheAlertOnThePhone() {
        // Swiping the notification away fires its delete intent, which goes to the same action
        // service as the buttons.
        Robolectric.buildIntentService(WatchAlertActionService.class, shadowOf(notification.deleteIntent).getSavedIntent()).create().handleIntent();

        assertEquals("t1", WatchModelUtil.getGson().fromJson(Phone.received("/clear_alert"), MinimalBaseItem.class).getItemId());
    }
}
