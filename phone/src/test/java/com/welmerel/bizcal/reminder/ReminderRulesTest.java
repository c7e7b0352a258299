/*
 * Checks the rules the reminder chain must keep, using the fixture of ReminderTestBase. Most tests
 * insert an event with a reminder into the calendar provider, schedule and fire the next alarm,
 * and then drive AlertActionService or AlertReceiver with an intent. They then inspect the posted
 * notifications, the event's alert states, WorkManager's unique work or the pending alarms. The
 * main looper is idled after every service start or broadcast, so main-thread work queued by them
 * runs before the assertions. The dismissal is sent through the notification's own delete intent,
 * the same intent the system delivers when the notification is swiped away.
 */
package com.welmerel.bizcal.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.welmerel.bizcal.reminder.alerts.AlertActionService;
import com.welmerel.bizcal.reminder.alerts.AlertReceiver;
import com.welmerel.bizcal.reminder.alerts.AlertWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/** The rules the reminder features rest on: dismissed stays dismissed, no calendar access posts nothing, odd intents are ignored. */
@RunWith(RobolectricTestRunner.class)
public class ReminderRulesTest extends ReminderTestBase {

    @Test
    public void dismissedReminderIsNotPostedAgainByTheNextAlarm() throws Exception {
        // The event starts five minutes from now and has a five-minute reminder, so the reminder
        // is due about now. That is why firing the next alarm is expected to post its
        // notification.
        long eventId = eventWithReminder("Dentist", System.currentTimeMillis() + 5 * MINUTE, 5);
        AlertWorker.scheduleAlarm(app);
        fireNextAlarm(app);
        Notification n = notificationTitled(app, "Dentist");
        assertNotNull(n);

        // Replays the intent saved in the notification's delete intent into AlertActionService, as
        // the system starts it when the user swipes the notification away.
        Robolectric.buildService(AlertActionService.class, shadowOf(n.deleteIntent).getSavedIntent()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The plain "alarm" action is one the receiver turns into AlertWorker work, as the
        // succeeded work in the next test shows. A second delivery must not post the dismissed
        // reminder again.
        new AlertReceiver().onReceive(app, new Intent("alarm"));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(notificationTitled(app, "Dentist"));
        // The last entry of alertStates is read as the event's current alert state.
        int[] states = calendar.alertStates(eventId);
        assertEquals(CalendarContract.CalendarAlerts.STATE_DISMISSED, states[states.length - 1]);
    }

    @Test
    public void withoutCalendarAccessTheAlarmPostsNothingAndItsWorkStillSucceeds() throws Exception {
        eventWithReminder("Secret", System.currentTimeMillis() + 5 * MINUTE, 5);
        // Access is revoked only after the event is inserted, so a due reminder exists in the
        // provider. The empty notification list then shows the permission check at work, not a
        // lack of data.
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR);

        new AlertReceiver().onReceive(app, new Intent("alarm"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        // The unique work is named after AlertWorker's class. The newest entry is checked, and the
        // synchronous executor from the base class has already run it to its end.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(AlertWorker.class.getName()).get();
        assertEquals(WorkInfo.State.SUCCEEDED, work.get(work.size() - 1).getState());
    }

    @Test
    public void snoozeAndDismissIntentsWithoutItemsChangeNothing() throws Exception {
        long eventId = eventWithReminder("Gym", System.currentTimeMillis() + 5 * MINUTE, 5);
        AlertWorker.scheduleAlarm(app);
        fireNextAlarm(app);
        // The alert rows are recorded before the bare intents, so the final length comparison
        // shows that neither command added a row.
        int[] before = calendar.alertStates(eventId);

        // The intent carries only an action and no extras, so the service receives no reminder
        // items to snooze.
        Intent bare = new Intent(app, AlertActionService.class).setAction("snooze");
        Robolectric.buildService(AlertActionService.class, bare).create().startCommand(0, 1);
        // Copies the bare intent with only its action changed, and passes a second start id the
        // way a second command would arrive.
        Robolectric.buildService(AlertActionService.class, new Intent(bare).setAction("clear")).create().startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull("the reminder stays", notificationTitled(app, "Gym"));
        assertEquals(before.length, calendar.alertStates(eventId).length);
    }

    @Test
    public void unknownActionsEnqueueNoReminderWork() throws Exception {
        // Neither a foreign action nor an intent without any action may enqueue work. The unique
        // work name must therefore have no entries at all.
        new AlertReceiver().onReceive(app, new Intent("com.example.SOMETHING_ELSE"));
        new AlertReceiver().onReceive(app, new Intent());
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork(AlertWorker.class.getName()).get().isEmpty());
    }

    @Test
    public void aDismissedReminderStopsRepeatingItsSound() throws Exception {
        // Repetition is switched on before the alarm fires, so that posting the reminder is
        // expected to set a RepeatSoundReceiver alarm.
        repeatSoundEveryMinute();
        eventWithReminder("Bus", System.currentTimeMillis() + 10 * MINUTE, 10);
        AlertWorker.scheduleAlarm(app);
        fireNextAlarm(app);
        // Keeps the repeat alarm scheduled before the dismissal, so it can still be fired after
        // the reminder is gone.
        ShadowAlarmManager.ScheduledAlarm repeat = alarmsTo(app, com.welmerel.bizcal.reminder.alerts.RepeatSoundReceiver.class).get(0);
        Notification n = notificationTitled(app, "Bus");
        Robolectric.buildService(AlertActionService.class, shadowOf(n.deleteIntent).getSavedIntent()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // Fires the kept repeat alarm after the dismissal. Up to three repeats are allowed, so an
        // empty list afterwards can only come from the dismissal.
        alarms(app).fireAlarm(repeat);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("no further repetition", alarmsTo(app, com.welmerel.bizcal.reminder.alerts.RepeatSoundReceiver.class).isEmpty());
    }
}
