/*
 * Posts a one-time notification telling the user that a connected watch can run the app.
 * scheduleWork enqueues a single delayed job, and doWork then checks the stored flag and settings,
 * waits for the list of connected Wear OS nodes and posts a notification that opens MainActivity.
 * The flag in the default shared preferences is the only shared state. It is set only after the
 * notification is posted, and both scheduleWork and doWork skip their work once it is set.
 */
package com.welmerel.bizcal.watch;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.welmerel.bizcal.R;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.util.NotificationChannelUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Tells the user once that the app also runs on the watch: when a Wear OS watch is connected, the
 * watch app has never contacted the phone (SettingsHelper.Watch install time 0) and the remote
 * config allows the smartwatch announcement, a notification is posted that opens the app.
 */
public class PairedWatchesInfoDialogWorker extends Worker {

    /**
     * Used both as the unique work name and as the request tag.
     */
    private static final String TAG = PairedWatchesInfoDialogWorker.class.getName();
    private static final String PREF_INFO_SHOWN = "paired_watches_info_shown";
    private static final String CHANNEL_ID = "channel_misc";
    private static final int NOTIFICATION_ID = 7311;

    public static void scheduleWork(Context context) {
        // Checked again in doWork, because a job enqueued before the flag was set can still run
        // after it.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_INFO_SHOWN, false)) {
            return;
        }
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PairedWatchesInfoDialogWorker.class)
                .setInitialDelay(10, TimeUnit.SECONDS)
                .addTag(TAG)
                .build();
        // With KEEP, a call made while a job with this name is still pending leaves that job in
        // place and drops the new request.
        WorkManager.getInstance(context).enqueueUniqueWork(TAG, ExistingWorkPolicy.KEEP, request);
    }

    public PairedWatchesInfoDialogWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Each early exit returns success, so WorkManager does not retry the job.
        if (preferences.getBoolean(PREF_INFO_SHOWN, false)
                || SettingsHelper.Watch.getWatchAppInstalledTime(context) != 0
                || !SettingsHelper.Setup.getShowSmartWatchAnnouncement(context)) {
            return Result.success();
        }

        List<Node> nodes;
        try {
            // Blocks this background worker thread for up to 30 seconds; a timeout or a failure is
            // caught below.
            nodes = Tasks.await(Wearable.getNodeClient(context).getConnectedNodes(), 30, TimeUnit.SECONDS);
        } catch (Exception e) {
            // No Wear OS services on this phone, or no answer: nothing to tell.
            return Result.success();
        }
        // Needed before nodes.get(0) further down; an empty list means no watch is connected.
        if (nodes == null || nodes.isEmpty()) {
            return Result.success();
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // When the service lookup returns null, channel creation is skipped but the post is
            // still tried.
            NotificationChannelUtil.createDefaultNotificationChannels(context, notificationManager);
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Uses NOTIFICATION_ID as the request code, so a repeated post reuses the same
        // PendingIntent and FLAG_UPDATE_CURRENT replaces its contents.
        PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Only the first node's name is shown, even when several watches are connected.
        String text = context.getString(R.string.paired_watches_info_text, nodes.get(0).getDisplayName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.paired_watches_info_title))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        try {
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
        } catch (SecurityException e) {
            // Notification permission missing: try again on a later start.
            return Result.success();
        }

        // Reached only after a successful post, so a missing permission leaves the flag unset and
        // a later scheduleWork enqueues the job again.
        preferences.edit().putBoolean(PREF_INFO_SHOWN, true).apply();
        return Result.success();
    }
}
