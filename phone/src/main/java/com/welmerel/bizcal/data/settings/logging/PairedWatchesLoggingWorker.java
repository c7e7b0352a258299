/*
 * Reports to analytics, once in the background, each watch node that the wearable API lists as
 * connected. scheduleWork enqueues a single unique request, and WorkManager later runs doWork off
 * the main thread. doWork blocks on the node lookup, shortens each display name and sends three
 * events per node, or one event if the list is empty. A failed lookup sends a different event and
 * ends the work as failed.
 */
package com.welmerel.bizcal.data.settings.logging;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welmerel.bizcal.util.FlurryUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

public class PairedWatchesLoggingWorker extends Worker {

    public static void scheduleWork(Context context) {
        OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(PairedWatchesLoggingWorker.class)
                .addTag("BC2_PairedWatchesLoggingWorker");

        // Unique work is keyed by the class name with KEEP, so while such work is pending or
        // running, further calls add nothing.
        WorkManager.getInstance(context).enqueueUniqueWork(
                PairedWatchesLoggingWorker.class.getName(),
                ExistingWorkPolicy.KEEP,
                builder.build());
    }

    public PairedWatchesLoggingWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        Task<List<Node>> task = Wearable.getNodeClient(context).getConnectedNodes();
        List<Node> nodes;

        try {
            // Tasks.await blocks until the lookup ends and throws if it fails or the thread is
            // interrupted, which leads to the catch below.
            nodes = Tasks.await(task);
            for (Node node : nodes) {
                String watchName = node.getDisplayName().trim();
                if (watchName.contains("(")) {
                    // Only the text before the first parenthesis is kept, so "Watch 5 (AB12)"
                    // becomes "Watch 5"; in the branch below, "My Watch A1B2" loses its last four
                    // characters and becomes "My Watch".
                    watchName = watchName.substring(0, watchName.indexOf("(")).trim();
                } else if (watchName.length() > 6 && watchName.substring(watchName.length() - 5).matches("\\s[A-Z0-9]+")) {
                    // strip a trailing short uppercase/number identifier from the display name
                    watchName = watchName.substring(0, watchName.length() - 4).trim();
                }
                FlurryUtil.sendEvent("Paired Watches", "New: Existing users 10/2022", watchName);
                FlurryUtil.sendEvent("Paired Watches", "New: Additional data", "paired, nearby: " + node.isNearby());
                FlurryUtil.sendEvent("Paired Watches", "New: Additional data", "pro: " + ProUtil.isAnyProFeatureEnabled(context));
            }

            if (nodes.isEmpty()) {
                // This event is sent only when the lookup succeeded but returned no nodes; a
                // failed lookup sends the catch event instead.
                FlurryUtil.sendEvent("Paired Watches", "New: Additional data", "no watch paired, wear app installed");
            }

            return Result.success();
        } catch (Exception e) {
            FlurryUtil.sendEvent("Paired Watches", "New: Additional data", "no watch paired");
            return Result.failure();
        }
    }
}
