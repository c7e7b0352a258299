/*
 * Checks that the push receiver turns a task-change push into one wakeup alarm for the sync
 * service: a message of another type schedules nothing, and two plain pushes in a row leave a
 * single alarm about 30 seconds out. Each onReceive call is made on a new receiver, so the single
 * alarm does not depend on fields of one receiver instance; the test reads what the AlarmManager
 * shadow holds after both calls.
 */
package com.welmerel.bizcal.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.welmerel.bizcal.data.sync.GcmBroadcastReceiver;
import com.welmerel.bizcal.data.sync.GcmIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/**
 * The legacy own-cloud task sync's push trigger: a push message of the sync backend schedules one sync run
 * (GcmIntentService) half a minute later, and a burst of messages still schedules only one.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacySyncJobsTest {

    /**
     * Builds the receive intent the receiver gets. With type null the message_type extra is left
     * out, which is the case that schedules a sync; a type such as deleted_messages schedules
     * nothing.
     */
    private static Intent push(String type) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("changed", "tasks");
        if (type != null) intent.putExtra("message_type", type);
        return intent;
    }

    @Test
    public void pushMessagesScheduleOneSyncHalfAMinuteLater() {
        Context app = SyncTestSupport.app();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // Taken before any receive to bound the trigger time from below. The alarm must land
        // between before + 30,000 ms and the time of the check + 30,000 ms, so before = 1,000
        // gives a floor of 31,000.
        long before = System.currentTimeMillis();

        new GcmBroadcastReceiver().onReceive(app, push("deleted_messages"));
        assertTrue("other message types schedule nothing", shadowOf(alarms).getScheduledAlarms().isEmpty());

        new GcmBroadcastReceiver().onReceive(app, push(null));
        new GcmBroadcastReceiver().onReceive(app, push(null));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals("one sync for the burst", 1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 30_000L && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 30_000L);
        // The alarm's PendingIntent must start GcmIntentService, the component the sync runs in.
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
    }
}
