/*
 * Watches phone state broadcasts to detect missed calls, keeping the ringing number in
 * SettingsHelper between broadcasts. RINGING stores the incoming number, OFFHOOK clears it and
 * IDLE hands a still stored number to the missed-call work. Example: an answered call goes
 * RINGING, OFFHOOK, IDLE, so the number is gone by IDLE and nothing runs; an unanswered call goes
 * RINGING, IDLE and starts the work.
 */
package com.welmerel.bizcal.reminder.missedcall;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.util.EventUtil;

@SuppressLint("ApplySharedPref")
public class PhoneStateChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Missed-call action 2 switches the whole receiver off.
        if (Settings.ReminderCalls.getMissedCallAction(context) == 2)
            return;

        if (intent != null && intent.getAction() != null && intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                if (!TextUtils.isEmpty(incomingNumber))
                    SettingsHelper.MissedCalls.setPhoneNumber(context, incomingNumber);
            } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                String number = SettingsHelper.MissedCalls.getPhoneNumber(context);
                if (!TextUtils.isEmpty(number)) {
                    // On EMUI with Android O or later the work runs inside this receiver on a
                    // background thread; elsewhere it is queued and the number is cleared at once,
                    // even when enqueueWork skipped the job for lack of phone permission.
                    if (EventUtil.deviceHasEmuiRom() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        doMissedCallWorkDirectlyFromReceiver(context, number);
                    } else {
                        MissedCallsJobIntentService.enqueueWork(context, number);
                        SettingsHelper.MissedCalls.setPhoneNumber(context, null);
                    }
                }
            } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                SettingsHelper.MissedCalls.setPhoneNumber(context, null);
            }
        }
    }

    private void doMissedCallWorkDirectlyFromReceiver(final Context context, final String number) {
        if (PermissionGroupHelper.hasPhonePermission(context)) {
            // on EMUI devices with Android O+ the work is done directly in the receiver
            // instead of being enqueued as a job
            final PendingResult result = goAsync();
            Thread thread = new Thread() {
                public void run() {
                    MissedCallsJobIntentService.handleWork(context, number);
                    SettingsHelper.MissedCalls.setPhoneNumber(context, null);
                    result.finish();
                }
            };
            thread.start();
        }
    }
}
