/*
 * Schedules one background run and then sends an update to the tasks provider's time zone uri.
 * enqueueWork builds a one-time request that carries the receiver action as input data, and doWork
 * performs the update on a WorkManager thread.
 */
package com.welmerel.bizcal.data.provider;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.util.LogUtil;

/**
 * After a boot or a time zone change, lets the tasks provider recompute the local due days and
 * alarm times of tasks and reminders (TasksContract.CONTENT_URI_TIMEZONE).
 */
public class ProviderTimeZoneUpdateWorker extends Worker {

    private static final String KEY_ACTION = "receiver_action";

    public ProviderTimeZoneUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static void enqueueWork(Context context, String receiverAction) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ProviderTimeZoneUpdateWorker.class)
                .setInputData(new Data.Builder().putString(KEY_ACTION, receiverAction).build())
                .build();
        // REPLACE cancels any request still queued or running under this unique name, so a burst
        // of broadcasts leads to a single update.
        WorkManager.getInstance(context).enqueueUniqueWork("provider_timezone_update", ExistingWorkPolicy.REPLACE, request);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            // The values are empty and there is no selection, so the uri alone asks for the
            // recompute.
            getApplicationContext().getContentResolver().update(TasksContract.CONTENT_URI_TIMEZONE, new android.content.ContentValues(), null, null);
            return Result.success();
        } catch (RuntimeException e) {
            // A provider error is logged and ends the work as failed, not retried.
            LogUtil.logException(e);
            return Result.failure();
        }
    }
}
