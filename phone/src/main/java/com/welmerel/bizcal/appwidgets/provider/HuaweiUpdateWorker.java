/*
 * Schedules a single, uniquely named periodic WorkManager job whose run refreshes every widget,
 * reschedules the reminder alarm and updates reminder notifications. Scheduling does nothing
 * without the mandatory permissions. The repeat interval depends on whether any list widgets
 * exist.
 */
package com.welmerel.bizcal.appwidgets.provider;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.reminder.alerts.AlertWorker;

import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class HuaweiUpdateWorker extends Worker {
    public HuaweiUpdateWorker(Context context, WorkerParameters parameters) {
        super(context, parameters);
    }

    /**
     * Interval is 16 minutes when list widgets exist and 60 otherwise. keepRunning=true uses KEEP,
     * so an already enqueued job keeps its old interval. false uses REPLACE, which re-enqueues
     * with the newly computed interval. Using the class name as the unique work name keeps at most
     * one such periodic job.
     */
    public static void scheduleWork(Context context, boolean keepRunning) {

        if (!PermissionGroupHelper.hasMandatoryPermissions(context)) {
            return;
        }

        Constraints constraints = new Constraints.Builder()
                .setRequiresDeviceIdle(false)
                .build();

        int interval = 60;
        if (WidgetProvider.hasListWidgets(context)) {
            interval = 16;
        }

        PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(HuaweiUpdateWorker.class, interval, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build();

        ExistingPeriodicWorkPolicy policy = keepRunning ? ExistingPeriodicWorkPolicy.KEEP : ExistingPeriodicWorkPolicy.REPLACE;

        WorkManager.getInstance(context).enqueueUniquePeriodicWork(HuaweiUpdateWorker.class.getName(), policy, work);
    }

    @Override
    public ListenableWorker.Result doWork() {

        // Runs on a WorkManager background thread and reports success regardless of what the three
        // calls below do.
        Context context = getApplicationContext();

        WidgetProvider.updateAllWidgets(context, true, false);
        AlertWorker.scheduleAlarm(context);
        AlertWorker.updateNotifications(context);

        return ListenableWorker.Result.success();
    }
}
