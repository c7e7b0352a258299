/*
 * Watches the calendar and task providers through WorkManager content URI triggers. On a relevant
 * change it re-arms alerts, refreshes alert and ongoing notifications, and updates widgets. A
 * trigger request fires once, so doWork calls scheduleWork again on every path to keep watching.
 * urisNeedAction and uriNeedsAction decide whether the changed URIs are worth a refresh by
 * filtering out paths that only touch ignored sub-paths.
 */
package com.welmerel.bizcal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.appwidgets.provider.WidgetProvider;
import com.welmerel.bizcal.reminder.alerts.AlertWorker;
import com.welmerel.bizcal.reminder.ongoingnotification.OngoingNotificationService;
import com.welmerel.bizcal.util.LogUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class BizCalWorker extends Worker {

	private static final String TAG = BizCalWorker.class.getName();

	// One-shot work triggered by changes in the calendar or task provider; it re-schedules itself after running
	public static void scheduleWork(@NonNull Context context, @SuppressWarnings("SameParameterValue") boolean abortOnEnqueueError) {

		OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(BizCalWorker.class);
		try {
			// With true, every pending request tagged TAG is cancelled before the new one is
			// enqueued; both calls in doWork pass false.
			if(abortOnEnqueueError) {
				WorkManager.getInstance(context).cancelAllWorkByTag(TAG);
			}

			// The triggers cover both provider URIs and their descendants. The run starts once no
			// further change is seen for 1 s, but no later than 5 s after the first change.
			// Example: edits every 500 ms for 10 s start the run at about 5 s.
			Constraints constraints = new Constraints.Builder()
					.addContentUriTrigger(CalendarContract.CONTENT_URI, true)
					.addContentUriTrigger(TasksContract.CONTENT_URI, true)
					.setTriggerContentUpdateDelay(1000, TimeUnit.MILLISECONDS)
					.setTriggerContentMaxDelay(5000, TimeUnit.MILLISECONDS)
					.build();

            builder.setConstraints(constraints);
            builder.addTag(TAG);

            OneTimeWorkRequest workRequest = builder.build();
            WorkManager.getInstance(context).enqueue(workRequest);

        } catch (IllegalStateException e) {
            // On IllegalStateException nothing is enqueued, so watching stops until scheduleWork
            // is called again.
            LogUtil.logException(e);
        }
    }

    public BizCalWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

        // Changes that only touch ignored paths skip the refresh, but the trigger must still be
        // re-armed. After a bulk change the platform reports no URIs, which needs the refresh.
        if(!getTriggeredContentUris().isEmpty() && !urisNeedAction(getTriggeredContentUris())) {
            scheduleWork(getApplicationContext(), false);

            return Result.success();
        }

        // The refresh runs at most once per run: break stops at the first matching authority even
        // if both providers changed.
        for(String authority : getTriggeredContentAuthorities()) {
            if (authority != null && (authority.equals(CalendarContract.AUTHORITY) || authority.equals(TasksContract.AUTHORITY))) {
                Context context = getApplicationContext();

				AlertWorker.scheduleAlarm(context);
				AlertWorker.updateNotifications(context);
				OngoingNotificationService.updateOngoingNotification(context, new Intent());
				WidgetProvider.updateAllWidgets(context, false, false);

                break;
            }
        }

        // Re-arming here keeps watching after a refresh, just as the early return does after
        // skipped changes.
        scheduleWork(getApplicationContext(), false);

        return Result.success();
    }

	/**
	 * A null list, an empty list, or a list holding only null URIs gives false; a single URI that
	 * needs action is enough for true.
	 */
	public static boolean urisNeedAction(List<Uri> uris) {
        boolean out = false;
        if(!(uris == null || uris.isEmpty())) {

            for(Uri uri : uris) {
                if(uri != null && uriNeedsAction(uri)) {
                    out = true;

                    break;
                }
            }
        }

        return out;
    }

    /**
     * True when the path is null or contains none of the six listed substrings. Example:
     * "/events/12" gives true and "/tasks/history/3" gives false. Matching is by substring
     * anywhere in the path, not by whole segment.
     */
    public static boolean uriNeedsAction(Uri uri) {
        return uri.getPath() == null
                || (uri.getPath() != null
                && !uri.getPath().contains("/history")
                && !uri.getPath().contains("/templates")
                && !uri.getPath().contains("/event_attachments")
				&& !uri.getPath().contains("/task_attachments")
                && !uri.getPath().contains("/collectiongroups")
                && !uri.getPath().contains("/locations"));
    }
}
