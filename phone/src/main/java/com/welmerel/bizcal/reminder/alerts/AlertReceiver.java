package com.welmerel.bizcal.reminder.alerts;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.welmerel.bizcal.util.PushNotificationsUtil;

/**
 * Target of the reminder alarms (AlertWorker.scheduleAlarm, action "alarm", and the snooze
 * alarms), of the task provider's change broadcast and of the promotional push alarm. The work
 * runs in AlertWorker (WorkManager), one action after the other:
 * <ul>
 * <li>"alarm" and the calendar provider's EVENT_REMINDER: post the due notifications and set the next alarm;</li>
 * <li>TASK_PROVIDER_CHANGED: set the next alarm and refresh the notifications;</li>
 * <li>boot, app update, clock or time zone change, exact-alarm permission change: restore snoozed
 * alerts (after boot and update) and set the next alarm again, since alarms do not survive these;</li>
 * <li>"push" / "clear_push": show or remove the push notification.</li>
 * </ul>
 */
public class AlertReceiver extends BroadcastReceiver {

    public static final String ACTION_TASK_PROVIDER_CHANGED = "com.welmerel.bizcal.TASK_PROVIDER_CHANGED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        switch (action) {
            case "alarm":
            case CalendarContract.ACTION_EVENT_REMINDER:
                AlertWorker.enqueueWork(context, "alarm");
                break;
            case ACTION_TASK_PROVIDER_CHANGED:
                AlertWorker.enqueueWork(context, "schedule_and_update");
                break;
            case "push":
                PushNotificationsUtil.showPushNotification(context);
                break;
            case "clear_push":
                PushNotificationsUtil.clearPushNotification(context);
                break;
            case Intent.ACTION_BOOT_COMPLETED:
            case Intent.ACTION_MY_PACKAGE_REPLACED:
                InitSnoozedAlertsWorker.enqueueWork(context);
                AlertWorker.enqueueWork(context, "schedule_and_update");
                break;
            case Intent.ACTION_TIME_CHANGED:
            case Intent.ACTION_TIMEZONE_CHANGED:
            case AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED:
                AlertWorker.enqueueWork(context, "schedule_and_update");
                break;
            default:
                break;
        }
    }
}
