package com.welmerel.bizcal.reminder.alerts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcelable;

import com.welmerel.bizcal.util.LogUtil;

import java.util.ArrayList;

/**
 * Target of the reminder notifications' actions (PendingIntent.getService in AlertUtils and
 * OngoingNotificationService). The intent keeps its extras and goes to
 * AlertWorker.handleIntentAction:
 * <ul>
 * <li>"clear" (dismiss, also the notification's delete intent), extra "items": the alerts;</li>
 * <li>"snooze", extras "items", optional "snooze_time" (minutes) and "snoozeType";</li>
 * <li>"tasks", extras "task" and "notification": check the task and dismiss its alert;</li>
 * <li>"tasks_ongoing", extra "task": toggle the task shown in the ongoing notification.</li>
 * </ul>
 * The service stops itself after each action.
 */
public class AlertActionService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            handleAction(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void handleAction(Intent intent) {
        try {
            AlertWorker.handleIntentAction(intent, this);
        } catch (SecurityException e) {
            // Without calendar access the event alerts cannot be updated; the notifications of the
            // acted-on alerts are removed all the same.
            LogUtil.logException(e);
            ArrayList<Parcelable> items = intent.getParcelableArrayListExtra("items");
            if (items != null) {
                AlertUtils.cancelNotification(this, items.toArray(new Parcelable[0]));
            }
        }
    }
}
