/*
 * Keeps a watch in sync with calendar and task changes through WorkManager. A non-manual schedule
 * enqueues a one-time job that waits for content changes under the calendar or task provider URIs.
 * A manual schedule runs without constraints and flags itself in its input data. doWork decides
 * whether to reload and send items to the watch, then always enqueues a new content-triggered job.
 * All requests share one tag, so forceRestart can cancel them all.
 */
package com.welmerel.bizcal.watch;

import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.BizCalWorker;
import com.welmerel.bizcal.data.settings.SettingsHelper;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class WatchUpdateWorker extends Worker {

    /**
     * Also the WorkManager tag, so cancelAllWorkByTag finds every request this class enqueues.
     */
    private final static String TAG = WatchUpdateWorker.class.getName();
    private static final String FLAG_MANUAL_TRIGGER = "manual_trigger";

    public static void scheduleWork(Context context, boolean forceRestart) {
        scheduleWork(context, forceRestart, false);
    }

    public static void scheduleWork(Context context, boolean forceRestart, boolean manualTrigger) {
        if (forceRestart) {
            // Without forceRestart, the new request is added alongside any already queued.
            WorkManager.getInstance(context).cancelAllWorkByTag(TAG);
        }

        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(WatchUpdateWorker.class);

        if (!manualTrigger) {
            Constraints.Builder constraintBuilder = new Constraints.Builder()
                    .addContentUriTrigger(CalendarContract.CONTENT_URI,true)
                    .addContentUriTrigger(TasksContract.CONTENT_URI,true);

            // The job waits 5 s after the last change but no more than 20 s after the first, so a
            // burst of edits becomes one run.
            constraintBuilder.setTriggerContentUpdateDelay(5000L, TimeUnit.MILLISECONDS)
                    .setTriggerContentMaxDelay(20000L, TimeUnit.MILLISECONDS);

            builder.setConstraints(constraintBuilder.build());
        } else {
            builder.setInputData(new Data.Builder().putBoolean(FLAG_MANUAL_TRIGGER, true).build());
        }

        builder.addTag(TAG);

        WorkManager.getInstance(context).enqueue(builder.build());
    }

    public WatchUpdateWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public Result doWork() {
        Data data = getInputData();
        boolean isManualTrigger = data.getBoolean(FLAG_MANUAL_TRIGGER, false);

        if (isManualTrigger) {
            reloadDataForWatch();
        } else {
            // After a bulk change the platform reports no URIs, which needs the reload too.
            if (getTriggeredContentUris().isEmpty() || urisNeedAction(getTriggeredContentUris())) {
                for (String s : getTriggeredContentAuthorities()) {
                    if (s != null &&
                            (s.equals("com.android.calendar") || s.equals(TasksContract.AUTHORITY))) {
                        reloadDataForWatch();
                        break;
                    }
                }
            }
        }

        // A content trigger fires once per request, so each run, manual or not, re-enqueues the
        // observer.
        scheduleWork(getApplicationContext(), false);

        return Result.success();
    }

    private void reloadDataForWatch() {
        Context context = getApplicationContext();
        // An install time of 0 means no watch app is recorded, so nothing is sent.
        if (SettingsHelper.Watch.getWatchAppInstalledTime(context) != 0L) {
            DataLayerListenerService.reloadAndSendItemsToWatch(context);
        }
    }

    /**
     * Returns true at the first non-null URI that BizCalWorker accepts. A null or empty list gives
     * false.
     */
    private static boolean urisNeedAction(List<Uri> uriList) {
        boolean action = false;
        if (uriList != null && !uriList.isEmpty()) {
            for (Uri uri : uriList) {
                if (uri != null && BizCalWorker.uriNeedsAction(uri)) {
                    action = true;
                    break;
                }
            }
        }
        return action;
    }
}
