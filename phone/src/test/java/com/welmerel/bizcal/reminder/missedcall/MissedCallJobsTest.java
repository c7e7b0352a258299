/*
 * Follows a missed call through PhoneStateChangedReceiver by broadcasting phone state changes,
 * with a call log provider and the app's TasksProvider registered. After the broadcasts it runs
 * the queued job by hand and reads the task titles back from the provider. A JobScheduler shadow
 * records every enqueued job and its work item in static lists, and runMissedCallJob hands the
 * single recorded item's intent straight to MissedCallsJobIntentService.onHandleWork. Each test
 * adds the call log row between the ringing and idle broadcasts, so the row exists by the time the
 * job reads the log. The tests vary the missed-call settings to cover direct task creation, one
 * task per caller and the dialog.
 */
package com.welmerel.bizcal.reminder.missedcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.provider.TasksProvider;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.providers.CallLogStandIn;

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

/** A missed call (ringing, then idle without answering) becomes a task through PhoneStateChangedReceiver, directly or via the dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MissedCallJobsTest.WorkKeepingJobScheduler.class)
public class MissedCallJobsTest {
    /**
     * The incoming number that phoneState puts on every broadcast, and that most tests log as the
     * missed call.
     */
    static final String NUMBER = "+49301234567";

    /**
     * Robolectric's JobScheduler drops a job's work items; this one keeps them (with their job) so the test can hand them
     * to the service. Kept statically: JobIntentService holds on to the JobScheduler of the first test's application.
     */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkKeepingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so the lists are shared across tests in the JVM, and setUp clears both. A job
         * and the work item at the same index were enqueued together.
         */
        static final List<JobInfo> jobs = new ArrayList<>();
        static final List<JobWorkItem> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            jobs.add(job);
            work.add(item);
            // Still calls Robolectric's own implementation, so its scheduled-job bookkeeping stays
            // the same as without this shadow.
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
        callLog = Robolectric.setupContentProvider(CallLogStandIn.class, CallLog.AUTHORITY);
        // Clears whatever an earlier test queued, because these lists outlive each test.
        WorkKeepingJobScheduler.jobs.clear();
        WorkKeepingJobScheduler.work.clear();
        // "Create a task for each missed call" (the settings default 2 leaves missed calls alone).
        Settings.ReminderCalls.setMissedCallAction(app, 0);
    }

    void phoneState(String state) {
        // Every state change carries the incoming number. Idling the main looper delivers the
        // broadcast to the receiver before this method returns.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUMBER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<String> taskTitles() {
        List<String> titles = new ArrayList<>();
        // Reads only the title column. Try-with-resources closes the cursor, and an empty table
        // gives an empty list.
        try (Cursor c = app.getContentResolver().query(TasksContract.Tasks.CONTENT_URI, new String[]{"task_title"}, null, null, null)) {
            for (boolean row = c.moveToFirst(); row; row = c.moveToNext()) titles.add(c.getString(0));
        }
        return titles;
    }

    /** Runs the missed-call job the receiver queued, as JobScheduler hands its work to the service. */
    void runMissedCallJob() {
        // Exactly one work item must have been queued: none means the receiver saw no missed call,
        // and two would be a duplicate.
        assertEquals(1, WorkKeepingJobScheduler.work.size());
        assertEquals(MissedCallsJobIntentService.class.getName(), WorkKeepingJobScheduler.jobs.get(0).getService().getClassName());
        // The service is created but never run by JobScheduler. The recorded intent is passed
        // straight to onHandleWork, which runs synchronously on the test thread.
        Robolectric.buildService(MissedCallsJobIntentService.class).create().get()
                .onHandleWork(WorkKeepingJobScheduler.work.remove(0).getIntent());
        // Clears the job list so the next missedCall in the same test finds its job at index 0
        // again; the remove above already emptied the work list.
        WorkKeepingJobScheduler.jobs.clear();
    }

    /**
     * Plays out one complete missed call at the given time, job included. Two calls produce two
     * separate jobs, because runMissedCallJob empties both lists in between.
     */
    void missedCall(long at) {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        callLog.addMissedCall(NUMBER, "Anna Berg", at);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        runMissedCallJob();
    }

    @Test
    public void aMissedCallBecomesATaskForTheCaller() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        callLog.addMissedCall(NUMBER, "Anna Berg", System.currentTimeMillis());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);

        runMissedCallJob();

        assertEquals(java.util.Collections.singletonList(app.getString(com.welmerel.bizcal.R.string.title_missed_call_title, "Anna Berg")),
                taskTitles());
    }

    @Test
    public void aSecondRingingBroadcastWithoutTheNumberStillMakesTheTask() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // This second ringing broadcast has no number extra. The test still expects a task
        // carrying the caller's name, so the number from the first broadcast has to survive it.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        callLog.addMissedCall(NUMBER, "Anna Berg", System.currentTimeMillis());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        runMissedCallJob();

        assertEquals(java.util.Collections.singletonList(app.getString(com.welmerel.bizcal.R.string.title_missed_call_title, "Anna Berg")),
                taskTitles());
    }

    @Test
    public void anAnsweredCallQueuesNoMissedCallWork() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // Going off-hook between ringing and idle marks the call as answered, so neither a work
        // item nor a task may follow.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);

        assertTrue(WorkKeepingJobScheduler.work.isEmpty());
        assertTrue(taskTitles().isEmpty());
    }
    @Test
    public void withOneTaskPerCallerASecondMissedCallTodayJoinsTheCallersTask() {
        // Task creation mode 1 keeps one task per caller, so two missed calls a minute apart today
        // must produce a single task whose title counts 2.
        Settings.ReminderCalls.setMissedCallTaskCreation(app, 1);
        long now = System.currentTimeMillis();
        missedCall(now - 60_000L);
        missedCall(now);

        assertEquals(java.util.Collections.singletonList(app.getString(com.welmerel.bizcal.R.string.title_missed_calls_condensed_title, 2, "Anna Berg")),
                taskTitles());
    }

    @Test
    public void withTheDialogSettingAMissedCallFromANumberStartingWithADigitIsOffered() {
        // Action 1 offers the missed call in a dialog instead of creating the task at once.
        Settings.ReminderCalls.setMissedCallAction(app, 1);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        // This number has no leading plus sign, and the dialog must still be offered for it.
        callLog.addMissedCall("0301234567", "Anna Berg", System.currentTimeMillis());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        runMissedCallJob();

        // The dialog is an activity start, and the fragment it shows travels in the
        // mStartFragment_class extra.
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertNotNull("the dialog opens", dialog);
        assertEquals(com.welmerel.bizcal.ui.dialogs.MissedCallDialogFragment.class.getName(), dialog.getStringExtra("mStartFragment_class"));
    }

    @Test
    public void withTheDialogSettingTheMissedCallIsOfferedInADialogWhoseCreateSavesTheTask() {
        Settings.ReminderCalls.setMissedCallAction(app, 1);
        missedCall(System.currentTimeMillis());
        // With the dialog setting, nothing is saved until the dialog's positive button is pressed.
        assertTrue("no task before the dialog's answer", taskTitles().isEmpty());

        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(com.welmerel.bizcal.ui.dialogs.MissedCallDialogFragment.class.getName(), dialog.getStringExtra("mStartFragment_class"));
        // The task list spinner reports its selection when laid out, as on a device (Robolectric's default reports it at once).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            android.app.Activity screen = Robolectric.buildActivity(com.welmerel.bizcal.ui.dialogs.DialogActivity.class, dialog).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            screen.findViewById(com.welmerel.bizcal.R.id.dialog_positive_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.isFinishing());
        } finally {
            // Cleared in finally, so the property cannot leak into later tests when an assertion
            // above fails.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }

        // the dialog saves the task off the main thread
        for (long until = System.currentTimeMillis() + 5000; taskTitles().isEmpty() && System.currentTimeMillis() < until; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        }
        assertEquals(java.util.Collections.singletonList(app.getString(com.welmerel.bizcal.R.string.title_missed_call_title, "Anna Berg")),
                taskTitles());
    }
}
