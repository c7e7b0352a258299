/*
 * Builds task alerts from rows of the tasks provider's reminders view, where one row carries both
 * a task and its reminder. It also queries that view for the alerts to show now and for the next
 * alarm time. fromCursor splits a row into the alerted Task and a TaskReminder, then copies the
 * reminder's id, alarm time and status into the base alert fields. State changes go to the held
 * TaskReminder and are persisted through its asynchronous save.
 */
package com.welmerel.bizcal.data.model.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import com.welmerel.bc2contract.TasksContract;
import com.welmerel.bizcal.data.model.BaseAlert;
import com.welmerel.bizcal.data.ops.TasklistLoaderHelper;

import java.util.ArrayList;

public class TaskAlert extends BaseAlert {
    public static final Parcelable.Creator<TaskAlert> CREATOR = new Parcelable.Creator<TaskAlert>() {
        @Override
        public TaskAlert createFromParcel(Parcel in) {
            return new TaskAlert(in);
        }

        @Override
        public TaskAlert[] newArray(int size) {
            return new TaskAlert[size];
        }
    };

    /**
     * Keeps alerts whose task is not trashed and has status 0, whose tasklist is visible or a
     * favourite, whose reminder status is one of two bound values, and whose alarm time lies
     * inside a bound window.
     */
    private static final String ACTIVE_TASK_ALERTS_SELECTION =
            "task_trashed=0 AND " +
                    "task_status=0 AND (" + TasksContract.Reminders.Columns.TASKLIST_VISIBILITY.getName() + "=1 or " + TasksContract.Reminders.Columns.TASKLIST_FAVORITE.getName() + "=1) AND (" +
                    "reminder_status=? OR " +
                    "reminder_status=?) AND " +
                    "reminder_alarm_time<=? AND " +
                    "reminder_alarm_time>=?";
    private static final String ACTIVE_TASK_ALERTS_SORT =
            "task_duedate DESC, " +
                    "task_dueminute DESC";

    /**
     * Uses the same task and tasklist filters as the active query, but keeps only reminders with
     * status 0 whose alarm time falls between two bound times.
     */
    private static final String NEXT_TASK_ALERTS_SELECTION =
            "reminder_status=0 AND " +
                    "task_trashed=0 AND " +
                    "task_status=0 AND (" + TasksContract.Reminders.Columns.TASKLIST_VISIBILITY.getName() + "=1 or " + TasksContract.Reminders.Columns.TASKLIST_FAVORITE.getName() + "=1) AND " +
                    "reminder_alarm_time>=? AND " +
                    "reminder_alarm_time <=?";
    private static final String NEXT_TASK_ALERTS_SORT =
            "reminder_alarm_time ASC";

    private TaskReminder taskReminder;

    /**
     * The cursor must have the reminders view's full column layout, because Task and TaskReminder
     * both read from the same row by contract index.
     */
    public TaskAlert fromCursor(Cursor cursor, Context context) {
        alertItem = new Task().fromCursor(cursor, context);
        taskReminder = new TaskReminder().fromCursor(cursor);

        alertId = taskReminder.getReminderId();
        alarmTime = taskReminder.getAlarmTime();
        alertState = taskReminder.getStatus();
        customRingtoneUri = cursor.getString(TasksContract.Reminders.Columns.TASKLIST_CUSTOM_RINGTONE.getIndex());
        customNotificationChannelVersion = cursor.getInt(TasksContract.Reminders.Columns.TASKLIST_CUSTOM_NOTIFICATION_CHANNEL_VERSION.getIndex());

        return this;
    }

    @Override
    public void update(ContentValues updateValues, Context context) {
        taskReminder.save(context);
    }

    @Override
    public void snoozeAlert(long snoozeAlarmTime, Context context) {
        // Converts the gap between the snooze time and the current alarm time into whole minutes:
        // a gap of 600000 ms becomes 600 s and then 10 minutes. These minutes are added to the
        // ones already snoozed, and the status goes back to 0 before saving.
        float diffInMilis = snoozeAlarmTime - alarmTime;
        diffInMilis /= 1000f;
        int minutes = Math.round(diffInMilis/60f);

        taskReminder.setStatus(0);
        taskReminder.setSnoozedMinutes(taskReminder.getSnoozedMinutes() + minutes);
        taskReminder.save(context);
    }

    @Override
    public void setAlertState(int state) {
        this.alertState = state;
        taskReminder.setStatus(state);
    }

    public static ArrayList getActiveTaskAlerts(Context context) {
        String connectionSelection;
        String connectionSortOrder;
        String[] connectionSelectionArgs;

        long currentTimeMilli = System.currentTimeMillis();
        // alerts missed within the last three days are still shown
        long missedAfterMilli = currentTimeMilli - QUERY_ACTIVE_ALERTS_TIME;
        connectionSelection = ACTIVE_TASK_ALERTS_SELECTION;
        connectionSortOrder = ACTIVE_TASK_ALERTS_SORT;
        // Reminder statuses 1 and 0 are accepted. The upper bound is one second past now, so
        // alarms due this instant are included; the lower bound is now minus
        // QUERY_ACTIVE_ALERTS_TIME.
        connectionSelectionArgs = new String[]{
                Integer.toString(1),
                Integer.toString(0),
                Long.toString(currentTimeMilli + 1000),
                Long.toString(missedAfterMilli)
        };
        Uri.Builder builder = TasksContract.Reminders.CONTENT_URI.buildUpon();
        Cursor cursor = context.getContentResolver().query(builder.build(), null, connectionSelection, connectionSelectionArgs, connectionSortOrder);
        // Returns null rather than an empty list when nothing matches, so callers must check for
        // null.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }

        ArrayList<TaskAlert> tmpList = new ArrayList<>();

        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            TaskAlert alert = new TaskAlert().fromCursor(cursor, context);
            if (alert != null) {
                tmpList.add(alert);
            }
        }

        cursor.close();

        return tmpList;
    }

    public static long getNextTaskAlertTime(Context context) {
        long nextTimeInMillis = Long.MAX_VALUE;

        long currentTimeMilli = System.currentTimeMillis();
        // The L on the last factor makes the product long: 28*24*60*60 is 2419200 as an int, and
        // multiplying by 1000L gives 2419200000 ms, which is above the int maximum.
        long currentPlus28DaysMilli = System.currentTimeMillis() + 28*24*60*60*1000L;

        ContentResolver cr = context.getContentResolver();
        String connectionSelection = NEXT_TASK_ALERTS_SELECTION;
        String connectionSortOrder = NEXT_TASK_ALERTS_SORT;
        String[] connectionSelectionArgs = new String[]{String.valueOf(currentTimeMilli), String.valueOf(currentPlus28DaysMilli)};
        String[] cols = new String[]{TasksContract.Reminders.Columns.REMINDER_ALARM_TIME.getName()};
        Uri.Builder builder = TasksContract.Reminders.CONTENT_URI.buildUpon();
        Cursor cursor = cr.query(builder.build(), cols, connectionSelection, connectionSelectionArgs, connectionSortOrder);
        if (cursor != null && cursor.getCount() > 0) {
            // Rows are sorted by ascending alarm time, so the first row holds the earliest pending
            // alarm.
            if (cursor.moveToFirst()) {
                nextTimeInMillis = cursor.getLong(0);
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        // Stops the result from lying in the past; when nothing matched it stays Long.MAX_VALUE.
        nextTimeInMillis = Math.max(System.currentTimeMillis(), nextTimeInMillis);

        return nextTimeInMillis;
    }

    public int getSnoozedMinutes() {
        return taskReminder.getSnoozedMinutes();
    }

    @Override
    public int getPartialHashCode() {
        int result = super.getPartialHashCode();

        // Folds the alert state into the parent's hash, so the state takes part in it.
        result = 31 * result + alertState;

        return result;
    }

    @Override
    public boolean hasCustomNotificationChannel(final Context context) {
        // The version is saved before the parent call so that a change made by that call can be
        // detected. When it did change, the tasklist is loaded, its channel version is advanced
        // and it is saved on the main thread.
        int oldNotificationChannelVersion = customNotificationChannelVersion;

        boolean hasChanged = super.hasCustomNotificationChannel(context);

        if (oldNotificationChannelVersion != customNotificationChannelVersion) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Tasklist tasklist = TasklistLoaderHelper.loadTasklist(context, getAlertItem().getCollectionId());
                    tasklist.nextCustomNotificationChannelVersion(context);
                    tasklist.save(context);
                }
            });
        }

        return hasChanged;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: base alert fields first, then the reminder.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(taskReminder, flags);
    }

    private TaskAlert() {
    }

    private TaskAlert(Parcel in) {
        super.baseAlert(in);
        taskReminder = in.readParcelable(TaskReminder.class.getClassLoader());
    }
}
