package com.welmerel.bizcal.reminder.missedcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.provider.TasksProvider;
import com.welmerel.bizcal.data.settings.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.List;

/** Job 38: a missed call (ringing, then idle without answering) becomes a task through PhoneStateChangedReceiver. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MissedCallJobsTest.WorkKeepingJobScheduler.class)
public class MissedCallJobsTest {
    static final String NUMBER = "+49301234567";

    /** Robolectric's JobScheduler drops a job's work items; this one keeps them so the test can hand them to the service. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<JobWorkItem> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item);
            return super.enqueue(job, item);
        }
    }

    Application app;
    CallLogStandIn callLog;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        Robolectric.setupContentProvider(TasksProvider.class, TasksContract.AUTHORITY);
        callLog = CallLogStandIn.register();
        WorkKeepingJobScheduler.work.clear();
        // "Create a task for each missed call" (the settings default 2 leaves missed calls alone).
        Settings.ReminderCalls.setMissedCallAction(app, 0);
    }

    void phoneState(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUMBER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<String> taskTitles() {
        List<String> titles = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(TasksContract.Tasks.CONTENT_URI, new String[]{"task_title"}, null, null, null)) {
            for (boolean row = c.moveToFirst(); row; row = c.moveToNext()) titles.add(c.getString(0));
        }
        return titles;
    }

    @Test
    public void aMissedCallBecomesATaskForTheCaller() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        callLog.addMissedCall(NUMBER, "Anna Berg", System.currentTimeMillis());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);

        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(MissedCallsJobIntentService.class.getName(), job.getService().getClassName());
        assertEquals(1, WorkKeepingJobScheduler.work.size());
        // JobScheduler hands the work to the service.
        Robolectric.buildService(MissedCallsJobIntentService.class).create().get()
                .onHandleWork(WorkKeepingJobScheduler.work.get(0).getIntent());

        assertEquals(java.util.Collections.singletonList(app.getString(com.welmerel.bizcal.R.string.title_missed_call_title, "Anna Berg")),
                taskTitles());
    }

    @Test
    public void anAnsweredCallQueuesNoMissedCallWork() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);

        assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().isEmpty());
        assertTrue(taskTitles().isEmpty());
    }
}
