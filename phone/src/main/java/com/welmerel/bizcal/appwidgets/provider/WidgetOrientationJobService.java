package com.welmerel.bizcal.appwidgets.provider;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;

import com.welmerel.bizcal.util.LogUtil;

/**
 * Redraws all widgets when the screen turns between portrait and landscape, on launchers that
 * show widgets in both orientations (their size differs). A running job keeps the service alive;
 * while it runs, the system delivers configuration changes to it. The job is scheduled again on
 * each widget update and app start, so it resumes after the system stops it.
 */
public class WidgetOrientationJobService extends JobService {

    /** Same job id as the older WidgetOrientationService schedule, so only one of them exists. */
    static final int JOB_ID = 2000;

    private int mLastOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Schedules the listening job unless it is already pending or running, and only where the
     * default launcher can show widgets in landscape.
     */
    public static void startService(Context context) {
        try {
            if (context == null || !WidgetProviderUtil.isLandscapeModePossibleOnThisDeviceWithThisDefaultLauncher(context)) {
                return;
            }
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (jobScheduler == null || jobScheduler.getPendingJob(JOB_ID) != null) {
                return;
            }
            JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, WidgetOrientationJobService.class))
                    .setOverrideDeadline(60000)
                    .build();
            jobScheduler.schedule(job);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        mLastOrientation = getResources().getConfiguration().orientation;
        // Kept running: the work is done in onConfigurationChanged.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Not rescheduled here; the next widget update or app start schedules it again.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != mLastOrientation) {
            mLastOrientation = newConfig.orientation;
            WidgetProvider.updateAllWidgets(this, true, true);
        }
    }
}
