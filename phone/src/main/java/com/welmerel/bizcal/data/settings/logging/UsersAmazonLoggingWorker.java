/*
 * Sends one device logging call through SettingsLogging in a background job that is enqueued at
 * most once at a time.
 */
package com.welmerel.bizcal.data.settings.logging;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class UsersAmazonLoggingWorker extends Worker {

    public static void scheduleWork(Context context) {
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(UsersAmazonLoggingWorker.class)
                .addTag("BC2_UsersAmazonLoggingWorker");

        // With KEEP and the class name as the unique key, a call made while this work is pending
        // or running is ignored.
        WorkManager.getInstance(context).enqueueUniqueWork(
                UsersAmazonLoggingWorker.class.getName(),
                ExistingWorkPolicy.KEEP,
                builder.build());
    }

    public UsersAmazonLoggingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // The work always reports success, because nothing here checks whether the logging call
        // worked.
        SettingsLogging.logDeviceAmazon(getApplicationContext(), "Existing users 08/2022");
        return Result.success();
    }
}
