/*
 * Repeats a reminder's sound until the user acts on it. onReceive hands each alarm broadcast to
 * RepeatSoundWorker, which calls alertNotDismissed to check the reminder's row in the calendar
 * alerts, task reminders or birthday reminders provider. The worker then plays the sound through
 * playSound and schedules the next broadcast with an intent from getRepeatSoundReceiverIntent. The
 * static player field holds the one MediaPlayer and is shared by playSound, its completion
 * listener and cancelRepeatingAlarms, so a new sound stops the one still playing.
 * cancelRepeatingAlarms removes the pending repeat and silences any playing sound.
 */
package com.welmerel.bizcal.reminder.alerts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.CalendarContract.CalendarAlerts;

import androidx.core.content.FileProvider;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.util.LogUtil;

import java.io.File;

public class RepeatSoundReceiver extends BroadcastReceiver {

    /**
     * Null when nothing is playing; set by playSound and cleared by the completion listener or by
     * cancelRepeatingAlarms. It is static so a later broadcast, handled by a fresh receiver or
     * worker, can reach a sound started earlier in the same process.
     */
    public static MediaPlayer player;

    /**
     * The events query reads only STATE; the task projection adds task_status, which the birthday
     * projection lacks, because only tasks are checked for completion.
     */
    private static final String[] EVENTS_ALERT_PROJECTION = {
            CalendarAlerts.STATE,
            CalendarAlerts._ID
    };


    private static final String[] TASKS_ALERT_PROJECTION = {
            "reminder_status",
            "reminder_snoozed_minutes",
            "reminder_id",
            "task_status",
            "reminder_alarm_time"
    };


    private static final String[] BIRTHDAYS_ALERT_PROJECTION = {
            "reminder_status",
            "reminder_snoozed_minutes",
            "reminder_id",
            "reminder_alarm_time"
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // The work goes to WorkManager instead of running here, because the provider queries and
        // media preparation block; every extra is copied into the worker's input Data.
        RepeatSoundWorker.enqueueWork(context, intent);
    }

    /**
     * Packs all repeat state into extras so each scheduled broadcast carries what the next round
     * needs. The worker reads them back under the same keys, so renaming a key here needs the same
     * change in RepeatSoundWorker.enqueueWork. cancelRepeatingAlarms calls this with blank values,
     * which still match because PendingIntent matching ignores extras.
     */
    public static Intent getRepeatSoundReceiverIntent(int repetitionCount, int repeatTime, int repeatMax, String ringtone,
                                                      int vibration, int vibrationLength, String alertId, boolean isTask, int snoozedMinutesTasks,
                                                      boolean isBirthday, int snoozedMinutesBirthdays, long lastAlarmTime, boolean overwriteDnd, Context context) {
        Intent intent = new Intent(context, RepeatSoundReceiver.class);
        intent.putExtra("repetition_count", repetitionCount);
        intent.putExtra("repeat_time", repeatTime);
        intent.putExtra("repeat_max", repeatMax);
        intent.putExtra("ringtone", ringtone);
        intent.putExtra("vibration", vibration);
        intent.putExtra("vibration_length", vibrationLength);
        intent.putExtra("alert_id", alertId);
        intent.putExtra("is_task", isTask);
        intent.putExtra("snoozed_minutes_tasks", snoozedMinutesTasks);
        intent.putExtra("is_birthday", isBirthday);
        intent.putExtra("snoozed_minutes_birthdays", snoozedMinutesBirthdays);
        intent.putExtra("last_alarm_time", lastAlarmTime);
        intent.putExtra("overwrite_dnd", overwriteDnd);
        return intent;
    }

    /**
     * Returns true only while the reminder still waits for the user. For a calendar alert, its
     * STATE must be STATE_FIRED. For a task or birthday reminder, reminder_status must be 1 and
     * the row must still point at the same alarm. Returns false when the cursor is null, no row is
     * found, or a later snooze or new alarm time has replaced the alarm that started this repeat
     * chain.
     */
    public static boolean alertNotDismissed(Context context, String alertId, boolean isTask, int snoozedMinutesTasks, boolean isBirthday, int snoozedMinutesBirthdays, long lastAlarmTime) {
        boolean stateDismissed = false;

        if (isTask) {
            // it's a task reminder
            Uri.Builder builder = TasksContract.Reminders.CONTENT_URI.buildUpon();

            Cursor cursor = context.getContentResolver().query(builder.build(), TASKS_ALERT_PROJECTION,
                    "reminder_id=?",
                    new String[]{String.valueOf(alertId)},
                    null);

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    // if the alarm time of this and the releasing alert are the same (alarm is still active) and if the task is not completed
                    if (cursor.getInt(cursor.getColumnIndex("task_status")) == 0 && cursor.getLong(cursor.getColumnIndex("reminder_alarm_time")) == lastAlarmTime) {
                        // a later snooze replaced this alarm

                        if (cursor.getInt(cursor.getColumnIndex("reminder_snoozed_minutes")) > snoozedMinutesTasks) {
                            // Example: the chain started with snoozedMinutesTasks 10 and the user
                            // has since snoozed to 20; 20 > 10, so this chain ends. Equal values
                            // fall through to the status check.
                            stateDismissed = false;
                        } else stateDismissed = cursor.getInt(cursor.getColumnIndex("reminder_status")) == 1;

                    }
                }
                cursor.close();
            }

        } else if (isBirthday) {
            Uri.Builder builder = TasksContract.BirthdayReminders.CONTENT_URI.buildUpon();

            Cursor cursor = context.getContentResolver().query(builder.build(), BIRTHDAYS_ALERT_PROJECTION,
                    "reminder_id=?",
                    new String[]{String.valueOf(alertId)},
                    null);

            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    // the alarm is only still active if its alarm time matches the releasing alert
                    if (cursor.getLong(cursor.getColumnIndex("reminder_alarm_time")) != lastAlarmTime) {
                        // it's a snoozed reminder and not for the last set alert
                        cursor.close();
                        return false;
                    }
                    // a later snooze replaced this alarm
                    if (cursor.getInt(cursor.getColumnIndex("reminder_snoozed_minutes")) > snoozedMinutesBirthdays) {
                        // its a snoozed reminder
                        cursor.close();
                        return false;
                    } else stateDismissed = cursor.getInt(
                            cursor.getColumnIndex("reminder_status")) == 1;

                }
                cursor.close();
            }
        } else {

            // look up the calendar alert by its id
            Uri.Builder builder = CalendarAlerts.CONTENT_URI.buildUpon();
            // Calendar alerts are addressed by appending the numeric id to the URI, so alertId
            // must parse as a long; parseLong throws NumberFormatException for null or non-numeric
            // text.
            ContentUris.appendId(builder, Long.parseLong(alertId));

            Cursor cursor = context.getContentResolver().query(builder.build(), EVENTS_ALERT_PROJECTION, null, null, null);

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    // STATE_FIRED means the alert is showing and not yet handled; any other state
                    // gives false and stops the repeats.
                    stateDismissed = cursor.getInt(cursor.getColumnIndex(CalendarAlerts.STATE)) == CalendarAlerts.STATE_FIRED;
                }
                cursor.close();
            }
        }
        return stateDismissed;
    }


    public static void playSound(String ringtone, final Context context) {
        Uri uri = getRingtoneUri(ringtone, context);
        // An earlier round's sound is stopped and released before a new player is made, so the
        // static field holds at most one MediaPlayer.
        if (player != null) {
            player.stop();
            if (player != null) {
                player.release();
            }
            player = null;
        }
        player = new MediaPlayer();
        try {
            // When playback ends, the listener releases whatever player the static field holds at
            // that moment and clears it, so cancelRepeatingAlarms later finds null. An
            // IllegalStateException from a player in the wrong state is only logged.
            player.setOnCompletionListener(mediaPlayer -> {
                try {
                    if (RepeatSoundReceiver.player != null) {
                        RepeatSoundReceiver.player.stop();
                    }
                    if (RepeatSoundReceiver.player != null) {
                        RepeatSoundReceiver.player.release();
                    }
                    RepeatSoundReceiver.player = null;
                } catch (IllegalStateException ex) {
                    LogUtil.logException(ex);
                }
            });
            // The partial wake lock keeps the CPU awake during playback, and STREAM_NOTIFICATION
            // makes the sound follow the notification volume.
            player.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
            player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            player.setDataSource(context, uri);
            // prepare blocks until the source is ready; in the shown code this runs on the
            // worker's background thread.
            player.prepare();
            player.start();
        } catch (Exception ex) {
            LogUtil.logException(ex);
            try {
                // If the chosen ringtone fails at any step, the same player is reset and plays the
                // default notification sound instead. If that fails too, the alert stays silent
                // and only the error is logged.
                player.reset();
                player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                player.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                player.prepare();
                player.start();
            } catch (Exception ex1) {
                LogUtil.logException(ex1);
            }
        }
    }


    /**
     * Returns null for a null ringtone. A file-scheme URI is turned into a content URI through the
     * app's FileProvider so the media framework may read it; other schemes are returned unchanged.
     * If the file lies outside the provider's configured paths, the default notification sound URI
     * is used instead.
     */
    public static Uri getRingtoneUri(String ringtone, Context context) {
        Uri uri = null;
        if (ringtone != null) {
            uri = Uri.parse(ringtone);
        }

        if (uri != null) {
            // The getPath check keeps a null path out of the File constructor.
            if (uri.getScheme() != null && uri.getPath() != null && uri.getScheme().startsWith("file")) {
                File soundFile = new File(uri.getPath());

                try {
                    uri = FileProvider.getUriForFile(context, "com.welmerel.bizcal.fileprovider2", soundFile);
                } catch (IllegalArgumentException | SecurityException e) {
                    uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    LogUtil.logException(e);
                }
            }

        }

        return uri;
    }

    /**
     * Ends the repeat chain from outside the worker: it cancels the scheduled broadcast, then
     * stops and releases the current sound.
     */
    public static void cancelRepeatingAlarms(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 111022 and the receiver component must match the PendingIntent the worker
        // schedules; extras are ignored in matching, so the zero values here still find that
        // alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 111022,
                getRepeatSoundReceiverIntent(0, 0, 0, null, 0, 0,
                null, false, 0,false, 0, 0, false, context), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        if(alarmMgr != null) {
            alarmMgr.cancel(alarmIntent);
        }
        if (RepeatSoundReceiver.player != null) {
            // stop can throw IllegalStateException if playback already ended; the field is cleared
            // anyway so the next playSound starts fresh.
            try {
                RepeatSoundReceiver.player.stop();
                RepeatSoundReceiver.player.release();
            } catch (Exception ex) {
                LogUtil.logException(ex);
            }
            RepeatSoundReceiver.player = null;
        }
    }
}
