/*
 * Runs one round of a repeating reminder sound in the background. enqueueWork copies the
 * broadcast's extras into WorkManager input data under one unique work name, so a newer round
 * replaces any pending one. doWork checks Do Not Disturb and asks
 * RepeatSoundReceiver.alertNotDismissed whether the reminder still waits. It then plays the
 * ringtone, vibrates as configured and schedules the next broadcast through AlarmManager, which
 * brings control back to RepeatSoundReceiver.onReceive.
 */
package com.welmerel.bizcal.reminder.alerts;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.Util;

public class RepeatSoundWorker extends Worker {

    public RepeatSoundWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * The defaults match those in doWork: with missing extras, a count of 1 and a maximum of 1
     * mean no further repeats. ExistingWorkPolicy.REPLACE cancels any unfinished round with the
     * same name, so only the latest broadcast's values are used.
     */
    public static void enqueueWork(Context context, Intent intent) {
        Data data = new Data.Builder()
            .putInt("repetition_count", intent.getIntExtra("repetition_count", 1))
            .putInt("repeat_time", intent.getIntExtra("repeat_time", 0))
            .putInt("repeat_max", intent.getIntExtra("repeat_max", 1))
            .putString("ringtone", intent.getStringExtra("ringtone"))
            .putInt("vibration", intent.getIntExtra("vibration", 0))
            .putInt("vibration_length", intent.getIntExtra("vibration_length", 0))
            .putString("alert_id", intent.getStringExtra("alert_id"))
            .putBoolean("is_task", intent.getBooleanExtra("is_task", false))
            .putInt("snoozed_minutes_tasks", intent.getIntExtra("snoozed_minutes_tasks", 0))
            .putBoolean("is_birthday", intent.getBooleanExtra("is_birthday", false))
            .putInt("snoozed_minutes_birthdays", intent.getIntExtra("snoozed_minutes_birthdays", 0))
            .putLong("last_alarm_time", intent.getLongExtra("last_alarm_time", 0))
            .putBoolean("overwrite_dnd", intent.getBooleanExtra("overwrite_dnd", false))
            .build();

        OneTimeWorkRequest worker = new OneTimeWorkRequest.Builder(RepeatSoundWorker.class)
            .addTag(RepeatSoundWorker.class.getName())
            .setInputData(data)
            .build();

        WorkManager workManager = WorkManager.getInstance(context);
        workManager.enqueueUniqueWork(RepeatSoundWorker.class.getName(), ExistingWorkPolicy.REPLACE, worker);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();

        Data data = getInputData();
        int repetitionCount = data.getInt("repetition_count", 1);
        int repeatTime = data.getInt("repeat_time", 0);
        int repeatMax = data.getInt("repeat_max", 1);
        String ringtone = data.getString("ringtone");
        int vibration = data.getInt("vibration", 0);
        int vibrationLength = data.getInt("vibration_length", 0);
        String alertId = data.getString("alert_id");
        boolean isTask = data.getBoolean("is_task", false);
        int snoozedMinutesTasks = data.getInt("snoozed_minutes_tasks", 0);
        boolean isBirthday = data.getBoolean("is_birthday", false);
        int snoozedMinutesBirthdays = data.getInt("snoozed_minutes_birthdays", 0);
        long lastAlarmTime = data.getLong("last_alarm_time", 0);
        boolean overwriteDnd = data.getBoolean("overwrite_dnd", false);

        // Both stay true when no NotificationManager is available, so Do Not Disturb then never
        // holds the alert back.
        boolean dndIsOn = true;
        boolean priorityMode = true;

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            int currentInterruptionFilter = nm.getCurrentInterruptionFilter();
            // Only INTERRUPTION_FILTER_ALL lets the alert through outright; the none, alarms-only
            // and unknown filters block it unless overwriteDnd is set.
            priorityMode = currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_ALL;
            // Priority mode is checked against the policy only when policy access is granted;
            // without access it stays blocked. Example: a PRIORITY filter whose priorityCategories
            // lack events, with overwriteDnd false, gives dndIsOn false.
            if (currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_PRIORITY
                    && nm.isNotificationPolicyAccessGranted()) {
                // in priority mode, only allow the alert if event notifications are let through
                priorityMode = (nm.getNotificationPolicy().priorityCategories
                    & NotificationManager.Policy.PRIORITY_CATEGORY_EVENTS) == NotificationManager.Policy.PRIORITY_CATEGORY_EVENTS;
            }
            // dndIsOn true lets the alert through; overwriteDnd lets it through whatever the
            // filter is.
            dndIsOn = priorityMode || overwriteDnd;
        }

        // stopService is true while the reminder still waits for the user. When it is false,
        // nothing plays and no further round is scheduled, which ends the chain.
        boolean stopService = RepeatSoundReceiver.alertNotDismissed(context, alertId, isTask, snoozedMinutesTasks, isBirthday, snoozedMinutesBirthdays, lastAlarmTime);

        if (stopService) {

            // A call in progress suppresses sound and vibration but not the rescheduling below, so
            // the next round tries again.
            boolean allowAlert = dndIsOn && !Util.isCallActive(context);

            if (ringtone != null && allowAlert) {
                RepeatSoundReceiver.playSound(ringtone, context);
            }

            boolean isSilentRinger;
            boolean doVibrate;


            // Vibration 2 never vibrates, 0 always does, and 1 vibrates only when the ringer is in
            // silent or vibrate mode; for 1 with a normal ringer, doVibrate is false.
            if (vibration != 2 && allowAlert) {
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    isSilentRinger = audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                        || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
                    doVibrate = vibration == 0 || vibration == 1 && isSilentRinger;

                    if (doVibrate) {
                        // A length of 0 selects the default pattern; any other value is passed to
                        // vibrateIndividual.
                        if (vibrationLength == 0) {
                            AlertUtils.vibrateDefaultPattern(context);
                        } else {
                            AlertUtils.vibrateIndividual(vibrationLength, context);
                        }
                    }
                }
            }

            // Repeats continue until repetitionCount reaches repeatMax. Example: count 1, max 3
            // and repeatTime 60 schedule count 2 at now plus 60 s, which schedules count 3 at now
            // plus 120 s, which stops. A repeatTime of 0 disables repeats.
            if (repetitionCount < repeatMax && repeatTime > 0) {
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if(alarmMgr != null) {
                    // Request code 111022 with FLAG_CANCEL_CURRENT replaces any earlier repeat
                    // alarm, and cancelRepeatingAlarms relies on the same code to remove it.
                    PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 111022,
                        RepeatSoundReceiver.getRepeatSoundReceiverIntent(repetitionCount + 1, repeatTime, repeatMax, ringtone, vibration,
                            vibrationLength, alertId, isTask,
                            snoozedMinutesTasks, isBirthday, snoozedMinutesBirthdays, lastAlarmTime, overwriteDnd, context), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

                    // repeatTime is in seconds; the 1000L literal keeps the product in long
                    // arithmetic.
                    long time = System.currentTimeMillis() + repeatTime * 1000L;
                    try {
                        // Intervals of 900 s or more use an exact alarm allowed while idle;
                        // shorter ones use setAlarmClock. Where the exact-alarm grant is missing,
                        // a SecurityException is logged and no next round is scheduled.
                        if (repeatTime >= 900) {
                            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, alarmIntent);
                        } else {
                            alarmMgr.setAlarmClock(new AlarmManager.AlarmClockInfo(time, null), alarmIntent);
                        }
                    } catch (SecurityException ex) {
                        LogUtil.logException(ex);
                    }
                }
            }
        }
        // Success is returned on every path, so WorkManager never retries a round; further rounds
        // come only from the scheduled alarm.
        return Result.success();
    }
}
