/*
 * Turns incoming push messages into a delayed sync run. onReceive keeps only non-empty messages of
 * the plain message type and hands them to startSyncAlarm. That method schedules GcmIntentService
 * through AlarmManager, replacing any pending alarm. A burst of messages therefore leads to one
 * run, shortly after the last message.
 */
package com.welmerel.bizcal.data.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmBroadcastReceiver extends BroadcastReceiver {

    private void startSyncAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent serviceIntent = new Intent(context, GcmIntentService.class);

        // Replace an already scheduled sync so that bursts of messages trigger only one sync
        PendingIntent serviceCheck = PendingIntent.getService(context, 432351, serviceIntent, PendingIntent.FLAG_NO_CREATE);
        if (serviceCheck != null) {
            alarmManager.cancel(serviceCheck);
            serviceCheck.cancel();
        }

        // Flag 0 creates the intent with the same request code used in the lookup above, so the
        // next message finds and cancels this one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 432351, serviceIntent, 0);
        // The alarm fires 30000 ms after the current wall-clock time and wakes the device. Each
        // new message restarts this delay.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30000L, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String messageType = gcm.getMessageType(intent);

        // Send-error, deleted and other message types are ignored, as are messages without extras.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                startSyncAlarm(context);
            }
        }
    }

}
