/*
 * Shared fixture for the reminder tests. setUp grants the calendar and notification permissions,
 * installs a WorkManager that runs work synchronously, turns reminder notifications on, and
 * registers a calendar content provider holding one calendar. The helpers insert events with
 * reminders, fire the next scheduled alarm, and find notifications by title or alarms by their
 * target receiver. Because work runs synchronously, firing an alarm and idling the main looper
 * completes the whole reminder chain before a test asserts anything. The @Before method resets
 * every field for each test.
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
import com.welmerel.providers.CalendarAlertsStandIn;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** What the reminder tests share: WorkManager running work at once, calendar access, the provider with alerts. */
public abstract class ReminderTestBase {
    /**
     * Milliseconds in one minute, used for event times relative to System.currentTimeMillis().
     */
    static final long MINUTE = 60_000L;

    CalendarAlertsStandIn calendar;
    Application app;
    long calendarId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.POST_NOTIFICATIONS);
        // SynchronousExecutor runs enqueued work at once on the enqueuing thread, so no test has
        // to wait for a worker.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Reminder notifications on, as onboarding leaves them (OnboardingActivity sets mode 1; the default 2 shows none).
        com.welmerel.bizcal.data.settings.Settings.ReminderGeneral.setNotificationMode(app, 1);
        // The provider is registered under CalendarContract.AUTHORITY, so the app's content
        // resolver queries reach it. The returned instance lets the tests read alert states
        // directly.
        calendar = Robolectric.setupContentProvider(CalendarAlertsStandIn.class, CalendarContract.AUTHORITY);
        // Every event in these tests belongs to this one calendar; the colour is an ARGB int with
        // full alpha.
        calendarId = calendar.addCalendar("me@example.org", "Work", 0xff3366cc);
    }

    long eventWithReminder(String title, long start, int minutes) {
        // Each event lasts one hour.
        long id = calendar.addEvent(calendarId, title, start, start + 60 * MINUTE);
        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, id);
        reminder.put(CalendarContract.Reminders.MINUTES, minutes);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        // The reminder row goes through the content resolver rather than the provider instance.
        // METHOD_ALERT marks it as an alert reminder in CalendarContract terms.
        app.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
        return id;
    }

    static ShadowAlarmManager alarms(Application app) {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /** Sends the next alarm's PendingIntent as AlarmManager would and lets the main looper deliver it. */
    static Intent fireNextAlarm(Application app) throws Exception {
        // Takes only the earliest alarm. The assertion fails the test if scheduling set no alarm
        // at all.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(app).peekNextScheduledAlarm();
        assertNotNull("an alarm is set", alarm);
        // The intent is read before firing, so the caller gets the alarm's intent whatever the
        // fired alarm then changes in the schedule.
        Intent sent = shadowOf(alarm.operation).getSavedIntent();
        alarms(app).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        return sent;
    }

    static Notification notificationTitled(Application app, String title) {
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            CharSequence t = n.extras.getCharSequence(Notification.EXTRA_TITLE);
            // Matches on a substring of the title extra, so a title that adds text around the
            // event name still matches. Notifications without a title are skipped, and null means
            // no notification matched.
            if (t != null && t.toString().contains(title)) return n;
        }
        return null;
    }


    /** The set alarms whose target is the given receiver. */
    static java.util.List<ShadowAlarmManager.ScheduledAlarm> alarmsTo(Application app, Class<?> receiver) {
        java.util.List<ShadowAlarmManager.ScheduledAlarm> out = new java.util.ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms(app).getScheduledAlarms()) {
            // Skips alarms that have no operation, and alarms whose intent names no explicit
            // component, since neither can be matched to a receiver class.
            Intent target = a.operation == null ? null : shadowOf(a.operation).getSavedIntent();
            if (target != null && target.getComponent() != null && target.getComponent().getClassName().equals(receiver.getName())) {
                out.add(a);
            }
        }
        return out;
    }

    /** Repeat the reminder sound every minute, up to three times, without vibration (the user's reminder settings). */
    void repeatSoundEveryMinute() {
        com.welmerel.bizcal.data.settings.Settings.ReminderGeneral.setRepeatSound(app, 60);
        com.welmerel.bizcal.data.settings.Settings.ReminderGeneral.setRepeatSoundMax(app, 3);
        com.welmerel.bizcal.data.settings.Settings.ReminderGeneral.setVibration(app, 2);
    }
}
