/*
 * Runs a one-time job about a minute after it is queued that cleans up the stored snoozed-alert
 * entries, reschedules snoozed alerts and then schedules the next regular alert alarm.
 */
package com.welmerel.bizcal.reminder.alerts;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

public class InitSnoozedAlertsWorker extends Worker {

    public InitSnoozedAlertsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * KEEP ignores a new request while one with this name is still pending or running, so repeated
     * calls within the 60-second delay don't push the job later.
     */
    public static void enqueueWork(Context context) {
        OneTimeWorkRequest initSnoozedWork =
                new OneTimeWorkRequest.Builder(InitSnoozedAlertsWorker.class)
                        .addTag(InitSnoozedAlertsWorker.class.getName())
                        .setInitialDelay(60 * 1000, TimeUnit.MILLISECONDS)
                        .build();

        WorkManager workManager = WorkManager.getInstance(context);
        workManager.enqueueUniqueWork(
                InitSnoozedAlertsWorker.class.getName(),
                ExistingWorkPolicy.KEEP,
                initSnoozedWork);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // Cleanup comes first, so rescheduling works from the trimmed entries, and scheduleAlarm
        // runs last.
        AlertUtils.cleanUpSnoozedAlertsPreferences(context);
        AlertUtils.rescheduleSnoozedAlerts(context);
        AlertWorker.scheduleAlarm(context);
        return Result.success();
    }
}
