/*
 * Drives the reminder flow end to end under Robolectric. Events with reminders come from the base
 * class, AlertWorker.scheduleAlarm sets the alarm and fireNextAlarm fires it; the test then reads
 * the posted notifications, the intents saved in their action and content PendingIntents, and the
 * alarm manager's schedule. An action is followed by building the service or activity its saved
 * intent names and running it, then idling the main looper so posted work completes. The sale
 * tests move the default time zone so local time is about noon and restore it in finally.
 */
package com.welmerel.bizcal.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.welmerel.bizcal.reminder.alerts.AlertActionService;
import com.welmerel.bizcal.reminder.alerts.AlertReceiver;
import com.welmerel.bizcal.reminder.alerts.AlertWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The reminder alarm and its notification actions, snooze, popup, repeat sound, ongoing notification, sale push. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest extends ReminderTestBase {
    @Test
    public void reminderAlarmFiresAlertReceiverAndPostsTheNotificationWithItsActions() throws Exception {
        // The event starts ten minutes ahead with a 10-minute reminder, so the reminder is due
        // about now and the next alarm fires it.
        long start = System.currentTimeMillis() + 10 * MINUTE;
        eventWithReminder("Standup", start, 10);

        // Scheduling has to come before fireNextAlarm; without it there is no alarm to fire.
        AlertWorker.scheduleAlarm(app);
        Intent sent = fireNextAlarm(app);

        assertEquals(AlertReceiver.class.getName(), sent.getComponent().getClassName());
        assertEquals("alarm", sent.getAction());
        Notification n = notificationTitled(app, "Standup");
        assertNotNull("the reminder's notification is posted", n);
        // The null check keeps a notification without actions from failing with an exception
        // instead of this message.
        assertTrue("snooze action", n.actions != null && n.actions.length >= 1);
        // Swiping the notification away must reach AlertActionService through its delete intent.
        assertEquals(AlertActionService.class.getName(),
                shadowOf(n.deleteIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withTwoRemindersAReminderNotificationOpensItsOwnEvent() throws Exception {
        long start = System.currentTimeMillis() + 10 * MINUTE;
        long eventId = eventWithReminder("Standup", start, 10);
        eventWithReminder("Retro", start, 10);
        AlertWorker.scheduleAlarm(app);
        fireNextAlarm(app);

        Notification n = null;
        // Group summaries are skipped, so only the per-reminder notification titled Standup is
        // picked.
        for (Notification each : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if ((each.flags & Notification.FLAG_GROUP_SUMMARY) == 0 && "Standup".equals(String.valueOf(each.extras.getCharSequence(Notification.EXTRA_TITLE)))) n = each;
        }
        assertNotNull(n);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // The content intent must open Standup's own event URI, not the one of the second
        // reminder.
        assertEquals(CalendarContract.Events.CONTENT_URI.buildUpon().appendPath(String.valueOf(eventId)).build(), open.getData());
    }

    /** A US user's reminder of an event at "www.example.com 555-123-4567" offers to dial that number. */
    @Test
    public void reminderOfAnEventAtAWebsiteAndAPhoneNumberOffersToDialIt() throws Exception {
        // The SIM country tells the phone number parsing which country's numbering to apply to the
        // location text.
        shadowOf(app.getSystemService(android.telephony.TelephonyManager.class)).setSimCountryIso("us");
        long eventId = eventWithReminder("Plumber", System.currentTimeMillis() + 10 * MINUTE, 10);
        ContentValues location = new ContentValues();
        location.put(CalendarContract.Events.EVENT_LOCATION, "www.example.com 555-123-4567");
        // The location is written before the alarm is scheduled, so the notification built when it
        // fires sees it.
        app.getContentResolver().update(android.content.ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId), location, null, null);
        AlertWorker.scheduleAlarm(app);
        fireNextAlarm(app);

        Notification n = notificationTitled(app, "Plumber");
        assertNotNull(n);
        java.util.List<String> actions = new java.util.ArrayList<>();
        for (Notification.Action a : n.actions) actions.add(String.valueOf(a.title));
        // Action titles are compared with the localized dial string; the full list goes into the
        // failure message.
        assertTrue(actions.toString(), actions.contains(app.getString(com.welmerel.bizcal.R.string.dial_number)));
    }

    @Test
    public void snoozeActionDismissesTheNotificationAndSetsTheAlarmAgain() throws Exception {
        long start = System.currentTimeMillis() + 10 * MINUTE;
        long eventId = eventWithReminder("Review", start, 10);
        // The user's snooze setting: 5 minutes (with none, the action opens the snooze-time screen instead).
        com.welmerel.bizcal.data.settings.Settings.ReminderSnooze.setSnoozeAll(app, 5);
        AlertWorker.scheduleAlarm(app);
        fireNextAlarm(app);
        Notification n = notificationTitled(app, "Review");
        assertNotNull(n);

        Intent snooze = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals("snooze", snooze.getAction());
        // Taken before the snooze runs, so the new alarm must be strictly later than this.
        long before = System.currentTimeMillis();
        // Runs the snooze intent with flags 0 and start id 1, then idles the main looper so the
        // work the service posts completes.
        Robolectric.buildService(AlertActionService.class, snooze).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("the snoozed notification is gone", null, notificationTitled(app, "Review"));
        ShadowAlarmManager.ScheduledAlarm again = alarms(app).peekNextScheduledAlarm();
        assertNotNull(again);
        assertTrue("the alarm comes back later", again.getTriggerAtMs() > before);
        int[] states = calendar.alertStates(eventId);
        // At least the original alert row plus a new one, and the last must be scheduled again for
        // the snooze.
        assertTrue("a new scheduled alert row for the snooze", states.length >= 2
                && states[states.length - 1] == CalendarContract.CalendarAlerts.STATE_SCHEDULED);
    }

    @Test
    public void ongoingNotificationShowsTheRunningEvent() {
        long now = System.currentTimeMillis();
        // An event running now: it started ten minutes ago and ends in fifty.
        calendar.addEvent(calendarId, "Planning", now - 10 * MINUTE, now + 50 * MINUTE);
        com.welmerel.bizcal.data.settings.Settings.ReminderOngoing.setIsEnabled(app, true);

        // The receiver is called directly with a time-change intent instead of waiting for a
        // broadcast.
        new com.welmerel.bizcal.reminder.ongoingnotification.OngoingNotificationReceiver()
                .onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));

        Notification ongoing = notificationTitled(app, "Planning");
        assertNotNull("the ongoing notification shows the running event", ongoing);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void repeatSoundAlarmComesBackWhileTheReminderIsShown() throws Exception {
        repeatSoundEveryMinute();
        eventWithReminder("Call", System.currentTimeMillis() + 10 * MINUTE, 10);
        AlertWorker.scheduleAlarm(app);
        fireNextAlarm(app);
        // After the reminder fires exactly one alarm to RepeatSoundReceiver must be pending.
        java.util.List<ShadowAlarmManager.ScheduledAlarm> repeat = alarmsTo(app, com.welmerel.bizcal.reminder.alerts.RepeatSoundReceiver.class);
        assertEquals("the first repetition is set", 1, repeat.size());

        // Firing that repetition must set the next one in its place, not add to it.
        alarms(app).fireAlarm(repeat.get(0));
        shadowOf(Looper.getMainLooper()).idle();

        java.util.List<ShadowAlarmManager.ScheduledAlarm> next = alarmsTo(app, com.welmerel.bizcal.reminder.alerts.RepeatSoundReceiver.class);
        assertEquals("the second repetition is set", 1, next.size());
        // The second repetition carries repetition_count 2.
        assertEquals(2, shadowOf(next.get(0).operation).getSavedIntent().getIntExtra("repetition_count", 0));
    }

    @Test
    public void withoutASnoozeSettingTheActionOpensTheSnoozeTimeScreenWhoseChoiceSnoozes() throws Exception {
        eventWithReminder("Lunch", System.currentTimeMillis() + 30 * MINUTE, 30);
        AlertWorker.scheduleAlarm(app);
        fireNextAlarm(app);
        Intent action = shadowOf(notificationTitled(app, "Lunch").actions[0].actionIntent).getSavedIntent();
        // With no snooze minutes stored, the first action goes to SnoozeTimeActivity instead of
        // snoozing right away.
        assertEquals(com.welmerel.bizcal.reminder.alerts.SnoozeTimeActivity.class.getName(), action.getComponent().getClassName());

        android.app.Activity screen = Robolectric.buildActivity(com.welmerel.bizcal.reminder.alerts.SnoozeTimeActivity.class, action).setup().get();
        // The screen opens DialogActivity for a result as its picker.
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(com.welmerel.bizcal.ui.dialogs.DialogActivity.class.getName(), picker.intent.getComponent().getClassName());
        long before = System.currentTimeMillis();
        // Answers the picker with 15 minutes in the snoozeMinutes extra, as the picker's OK
        // result.
        shadowOf(screen).receiveResult(picker.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("snoozeMinutes", 15));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(null, notificationTitled(app, "Lunch"));
        long at = alarmsTo(app, AlertReceiver.class).get(0).getTriggerAtMs();
        // The one-minute window from before + 15 minutes allows for the time the test itself
        // takes.
        assertTrue("snoozed by the chosen 15 minutes", at >= before + 15 * MINUTE && at < before + 16 * MINUTE);
        assertTrue(screen.isFinishing());
    }
    @Test
    public void popupModeOpensTheReminderPopupWhoseDismissClearsTheReminders() throws Exception {
        // Notification mode 0: the popup list opens besides the notification.
        com.welmerel.bizcal.data.settings.Settings.ReminderGeneral.setNotificationMode(app, 0);
        long eventId = eventWithReminder("Briefing", System.currentTimeMillis() + 10 * MINUTE, 10);
        AlertWorker.scheduleAlarm(app);
        fireNextAlarm(app);
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(com.welmerel.bizcal.ui.dialogs.DialogActivity.class.getName(), popup.getComponent().getClassName());
        // The mStartFragment_class extra names the fragment the dialog activity hosts, here the
        // reminder popup.
        assertEquals(com.welmerel.bizcal.ui.dialogs.NotificationPopupDialogFragment.class.getName(), popup.getStringExtra("mStartFragment_class"));

        android.app.Activity screen = Robolectric.buildActivity(com.welmerel.bizcal.ui.dialogs.DialogActivity.class, popup).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button dismisses all listed reminders, after which the popup finishes.
        screen.findViewById(com.welmerel.bizcal.R.id.dialog_positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(null, notificationTitled(app, "Briefing"));
        int[] states = calendar.alertStates(eventId);
        // The latest alert row of the event must be in the dismissed state.
        assertEquals(CalendarContract.CalendarAlerts.STATE_DISMISSED, states[states.length - 1]);
        assertTrue(screen.isFinishing());
    }
    @Test
    public void anUpdateReachingAPopupThatFoundNoRemindersLeavesItClosing() {
        android.os.Bundle args = new android.os.Bundle();
        args.putBoolean("read_prefs", true); // no list stored: the popup closes
        android.app.Activity screen = Robolectric.buildActivity(com.welmerel.bizcal.ui.dialogs.DialogActivity.class,
                com.welmerel.bizcal.ui.dialogs.DialogActivity.getIntent(app, com.welmerel.bizcal.ui.dialogs.NotificationPopupDialogFragment.class, args)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // sendBroadcastSync delivers right away; the update carries an empty items list.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).sendBroadcastSync(
                new Intent("update_popup").putParcelableArrayListExtra("items", new java.util.ArrayList<android.os.Parcelable>()));
        shadowOf(Looper.getMainLooper()).idle();

        // The popup was already closing and the empty update leaves it so.
        assertTrue(screen.isFinishing());
    }
    @Test
    public void saleAnnouncedByTheRemoteConfigurationIsPushedAtItsAlarmAndOpensTheProScreen() throws Exception {
        // It is shown between 10:00 and 20:00: the device sits in a zone where it is about noon now.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        int utcHour = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).get(java.util.Calendar.HOUR_OF_DAY);
        // The offset is 12 minus the UTC hour, so local time lands on about noon; for example at
        // 20:00 UTC the format gives GMT-08:00, and at 0:00 UTC GMT+12:00.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(String.format(java.util.Locale.ROOT, "GMT%+03d:00", 12 - utcHour)));
        try {
            // The sale as RemoteConfigDataDownloadWorker stores it: running from yesterday for three days, 30% off.
            long now = System.currentTimeMillis();
            // Taken after the zone change, so today is the local date in the shifted zone.
            int today = com.welmerel.bizcal.util.SharedDateTimeUtil.getJulianDay(java.util.Calendar.getInstance());
            com.welmerel.bizcal.data.settings.SettingsHelper.Setup.setSaleDataJulianDayStart(app, today - 1);
            com.welmerel.bizcal.data.settings.SettingsHelper.Setup.setSaleDataJulianDayEnd(app, today + 3);
            // A price of 70 percent of the full price, which the notification text must show as 30
            // percent off.
            com.welmerel.bizcal.data.settings.SettingsHelper.Setup.setSaleDataPriceInPercent(app, 70);
            // The sale window runs from one day before now to three days after now.
            com.welmerel.bizcal.util.PushNotificationsUtil.computeSalePushNotificationTime(app, now - 24 * 60 * MINUTE, now + 3 * 24 * 60 * MINUTE);
            com.welmerel.bizcal.util.PushNotificationsUtil.schedulePushNotification(app);

            ShadowAlarmManager.ScheduledAlarm push = alarmsTo(app, AlertReceiver.class).get(0);
            // The sale push travels as an AlertReceiver alarm with the action push.
            assertEquals("push", shadowOf(push.operation).getSavedIntent().getAction());
            alarms(app).fireAlarm(push);
            shadowOf(Looper.getMainLooper()).idle();

            Notification n = notificationTitled(app, app.getString(com.welmerel.bizcal.R.string.push_notification_sale_title));
            assertNotNull("the sale notification is posted", n);
            assertEquals(app.getString(com.welmerel.bizcal.R.string.push_notification_sale_text_percent, 30),
                    n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // Tapping the sale notification must open GoProActivity.
            assertEquals(com.welmerel.bizcal.ui.GoProActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }
    /** A sale push whose sale is over when its alarm fires is not shown, and its alarm is not set again for now (a wake-up loop). */
    @Test
    public void salePushWhoseSaleIsOverIsDroppedAndItsAlarmNotSetAgain() throws Exception {
        // Same noon-in-the-local-zone setup as the test above.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        int utcHour = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")).get(java.util.Calendar.HOUR_OF_DAY);
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(String.format(java.util.Locale.ROOT, "GMT%+03d:00", 12 - utcHour)));
        try {
            long now = System.currentTimeMillis();
            int today = com.welmerel.bizcal.util.SharedDateTimeUtil.getJulianDay(java.util.Calendar.getInstance());
            // The push time is computed and its alarm set first; the stored sale is changed only
            // afterwards.
            com.welmerel.bizcal.util.PushNotificationsUtil.computeSalePushNotificationTime(app, now - 24 * 60 * MINUTE, now + 3 * 24 * 60 * MINUTE);
            com.welmerel.bizcal.util.PushNotificationsUtil.schedulePushNotification(app);
            // by the time the alarm fires, the sale the remote configuration stores has ended
            com.welmerel.bizcal.data.settings.SettingsHelper.Setup.setSaleDataJulianDayStart(app, today - 5);
            com.welmerel.bizcal.data.settings.SettingsHelper.Setup.setSaleDataJulianDayEnd(app, today - 1);
            // Fires the first AlertReceiver alarm, the push set above.
            alarms(app).fireAlarm(alarmsTo(app, AlertReceiver.class).get(0));
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(null, notificationTitled(app, app.getString(com.welmerel.bizcal.R.string.push_notification_sale_title)));
            // Every AlertReceiver alarm left must have an action other than push.
            for (ShadowAlarmManager.ScheduledAlarm a : alarmsTo(app, AlertReceiver.class)) {
                assertTrue("no push alarm is set again", !"push".equals(shadowOf(a.operation).getSavedIntent().getAction()));
            }
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }
    @Test
    public void aTaskReminderIsCheckedOffThroughItsNotificationsCheckAction() throws Exception {
        // The tasks provider is registered here since only this test needs it.
        Robolectric.setupContentProvider(com.welmerel.bizcal.data.provider.TasksProvider.class, com.welmerel.bc2contract.TasksContract.AUTHORITY);
        // Uses the id of the first task list the loader returns as the home of the new task.
        String list = com.welmerel.bizcal.data.ops.TasklistLoaderHelper.loadTasklists(app, null, true, false, true)[0].getId();
        // Due in five minutes with a 10-minute reminder, so the reminder time is already five
        // minutes past when the receiver runs.
        long due = System.currentTimeMillis() + 5 * MINUTE;
        ContentValues task = com.welmerel.bizcal.testing.PhoneStartSetup.taskRow("task-1", list, "", "File taxes");
        task.put("task_duedate", due);
        task.put("task_allday", 0);
        app.getContentResolver().insert(com.welmerel.bc2contract.TasksContract.Tasks.CONTENT_URI, task);
        ContentValues reminder = new ContentValues();
        reminder.put("reminder_id", "reminder-1");
        reminder.put("task_id", "task-1");
        reminder.put("reminder_minutes", 10);
        reminder.put("reminder_method", 1);
        reminder.put("reminder_status", 0);
        reminder.put("reminder_snoozed_minutes", 0);
        app.getContentResolver().insert(com.welmerel.bc2contract.TasksContract.Reminders.CONTENT_URI, reminder);

        // The receiver is called directly with the alarm action instead of through the alarm
        // manager.
        new AlertReceiver().onReceive(app, new Intent("alarm"));
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = notificationTitled(app, "File taxes");
        assertNotNull("the task's reminder is posted", n);
        Intent check = null;
        for (Notification.Action a : n.actions) {
            Intent sent = shadowOf(a.actionIntent).getSavedIntent();
            // The check action is the one whose saved intent has the action tasks.
            if ("tasks".equals(sent.getAction())) check = sent;
        }
        assertNotNull("a check action", check);
        Robolectric.buildService(AlertActionService.class, check).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // Checking off removes the notification and marks the task done.
        assertEquals(null, notificationTitled(app, "File taxes"));
        try (android.database.Cursor c = app.getContentResolver().query(com.welmerel.bc2contract.TasksContract.Tasks.CONTENT_URI,
                new String[]{"task_status"}, "task_id = ?", new String[]{"task-1"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("the task is done", 1, c.getInt(0));
        }
    }
    @Test
    public void emailGuestsActionWritesOneMailToTheEventsAttendees() throws Exception {
        long eventId = eventWithReminder("Kickoff", System.currentTimeMillis() + 10 * MINUTE, 10);
        // Two attendees, both accepted, to be found as the mail's recipients.
        for (String email : new String[]{"anna@example.org", "ben@example.org"}) {
            ContentValues attendee = new ContentValues();
            attendee.put(CalendarContract.Attendees.EVENT_ID, eventId);
            attendee.put(CalendarContract.Attendees.ATTENDEE_EMAIL, email);
            attendee.put(CalendarContract.Attendees.ATTENDEE_STATUS, CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED);
            app.getContentResolver().insert(CalendarContract.Attendees.CONTENT_URI, attendee);
        }
        AlertWorker.scheduleAlarm(app);
        fireNextAlarm(app);
        Intent emailAll = null;
        for (Notification.Action a : notificationTitled(app, "Kickoff").actions) {
            // contentEquals is used because an action title is a CharSequence, not a String.
            if (app.getString(com.welmerel.bizcal.R.string.email_all).contentEquals(a.title)) {
                emailAll = shadowOf(a.actionIntent).getSavedIntent();
            }
        }
        assertNotNull("an e-mail guests action", emailAll);

        // The e-mail action's saved intent is run by this activity, which starts the mail and
        // finishes.
        android.app.Activity screen = Robolectric.buildActivity(
                com.welmerel.bizcal.reminder.ongoingnotification.OngoingNotificationMeetingResponseActivity.class, emailAll).setup().get();

        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The started intent is a chooser wrapping the send intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Both addresses go in one mail, in insertion order.
        assertEquals(java.util.Arrays.asList("anna@example.org", "ben@example.org"),
                java.util.Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        // The subject starts with the event title.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Kickoff"));
        assertTrue(screen.isFinishing());
    }
}
