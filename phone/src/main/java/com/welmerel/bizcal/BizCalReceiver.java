package com.welmerel.bizcal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the system broadcasts after which the widgets (and, after a boot or a time zone
 * change, birthdays, push notification, moon cache and periodic syncs) must be refreshed: date,
 * time and time zone changes, boot, unlocking (user present), the calendar provider's
 * PROVIDER_CHANGED, and the app's own task-provider and settings change broadcasts. The work is
 * handed to BizCalReceiverWorker by action, so the receiver itself returns at once.
 */
public class BizCalReceiver extends BroadcastReceiver {

    public static final String ACTION_TASK_PROVIDER_CHANGED = "com.welmerel.bizcal.TASK_PROVIDER_CHANGED";
    public static final String ACTION_SETTINGS_CHANGED = "com.welmerel.bizcal.SETTINGS_CHANGED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        switch (action) {
            case Intent.ACTION_DATE_CHANGED:
            case Intent.ACTION_TIME_CHANGED:
            case Intent.ACTION_TIMEZONE_CHANGED:
            case Intent.ACTION_USER_PRESENT:
            case ACTION_TASK_PROVIDER_CHANGED:
            case ACTION_SETTINGS_CHANGED:
                BizCalReceiverWorker.scheduleWork(context.getApplicationContext(), action);
                break;
            case Intent.ACTION_BOOT_COMPLETED:
                BizCalReceiverWorker.scheduleWork(context.getApplicationContext(), action);
                // Content-URI triggers do not survive a reboot: arm them again.
                BizCalWorker.scheduleWork(context.getApplicationContext(), true);
                break;
            case Intent.ACTION_PROVIDER_CHANGED:
                // A calendar provider change refreshes the widgets like a task provider change.
                BizCalReceiverWorker.scheduleWork(context.getApplicationContext(), ACTION_TASK_PROVIDER_CHANGED);
                break;
            default:
                break;
        }
    }
}
