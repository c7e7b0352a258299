/*
 * Queues a birthday update as JobIntentService work under a fixed job id; when the job runs, it
 * only starts UpdateBirthdaysService with the full-sync flag.
 */
package com.welmerel.bizcal.data.birthday;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.welmerel.bizcal.util.LogUtil;

/**
 * Runs a birthday update (UpdateBirthdaysService) as queued job work.
 */
public class UpdateBirthdaysJobService extends JobIntentService {

    /**
     * JobIntentService expects every enqueue for this class to use the same job id.
     */
    private static final int JOB_ID = 4711;
    private static final String EXTRA_FULL_SYNC = "do_full_sync";

    public static void enqueueWork(Context context, boolean doFullSync) {
        Intent work = new Intent();
        work.putExtra(EXTRA_FULL_SYNC, doFullSync);
        enqueueWork(context, UpdateBirthdaysJobService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        boolean doFullSync = intent.getBooleanExtra(EXTRA_FULL_SYNC, false);
        try {
            // If the start fails, the error is only logged; the work is not queued again.
            startService(UpdateBirthdaysService.getIntent(this, false, doFullSync));
        } catch (IllegalStateException e) {
            LogUtil.logException(e);
        }
    }
}
