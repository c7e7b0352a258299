package com.welmerel.bizcal.reminder.ongoingnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerel.bizcal.util.LogUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Refreshes the ongoing status-bar notification (current or next item): on its one-minute alarm
 * ("com.welmerel.bizcal.ACTION_SCHEDULE_NEXT_UPDATE", extra "item_id" = the item the user moved
 * to, kept on the refresh), on task provider changes, and after boot, clock, time zone and date
 * changes and calendar provider changes. The notification is built off the main thread while the
 * broadcast is kept alive (goAsync).
 */
public class OngoingNotificationReceiver extends BroadcastReceiver {

    static final String ACTION_SCHEDULE_NEXT_UPDATE = "com.welmerel.bizcal.ACTION_SCHEDULE_NEXT_UPDATE";
    static final String EXTRA_ITEM_ID = "item_id";

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        // OngoingNotificationService reads an item id from the action of the intent it is given;
        // any other refresh starts from the current or next item.
        final Intent updateIntent = new Intent();
        if (ACTION_SCHEDULE_NEXT_UPDATE.equals(intent.getAction())) {
            String itemId = intent.getStringExtra(EXTRA_ITEM_ID);
            if (itemId != null) {
                updateIntent.setAction(itemId);
            }
        }
        final Context appContext = context.getApplicationContext();
        final PendingResult pendingResult = goAsync();
        if (pendingResult == null) {
            // Not delivered as a broadcast (called directly): update right here.
            update(appContext, updateIntent);
            return;
        }
        EXECUTOR.execute(() -> {
            try {
                update(appContext, updateIntent);
            } finally {
                pendingResult.finish();
            }
        });
    }

    private static void update(Context context, Intent updateIntent) {
        try {
            OngoingNotificationService.updateOngoingNotification(context, updateIntent);
        } catch (RuntimeException e) {
            LogUtil.logException(e);
        }
    }
}
