/*
 * Redraws every widget whenever the device configuration changes while this service runs, for
 * example on rotation. startService does not start the service itself: it schedules a job for
 * WidgetOrientationJobService, and only when the helper reports that landscape is possible with
 * the default launcher. Any exception while scheduling is logged and swallowed. onStartCommand
 * keeps a static flag for the first start and asks not to be restarted.
 */
package com.welmerel.bizcal.appwidgets.provider;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.welmerel.bizcal.util.LogUtil;

public class WidgetOrientationService extends Service {

    /**
     * Static, so it is shared by every instance and lasts for the process; once set it is never
     * cleared here.
     */
    private static boolean mRunning = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void startService(Context context) {
        try {
            if (context != null && WidgetProviderUtil.isLandscapeModePossibleOnThisDeviceWithThisDefaultLauncher(context)) {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    JobInfo job = new JobInfo.Builder(
                            WidgetOrientationJobService.JOB_ID,
                            new ComponentName(context, WidgetOrientationJobService.class)).setOverrideDeadline(60000).build();
                    jobScheduler.schedule(job);
                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        WidgetProvider.updateAllWidgets(this, true, true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start in a process reaches super.onStartCommand; later starts just return
        // START_NOT_STICKY.
        if(!mRunning) {
            super.onStartCommand(intent, flags, startId);
            mRunning = true;
        }
        return START_NOT_STICKY;
    }
}
