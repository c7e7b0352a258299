/*
 * Schedules birthday refreshes through WorkManager; the work itself only starts
 * UpdateBirthdaysService, passing on two flags carried in the input data. Each schedule has its
 * own unique work name, so scheduling one kind never replaces another. hideBC1BirthdayCalendar is
 * a separate helper that clears the visible flag of one calendar row.
 */
package com.welmerel.bizcal.data.birthday;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welmerel.bizcal.util.BirthdayUtil;
import com.welmerel.bizcal.util.LogUtil;

import java.util.concurrent.TimeUnit;

/**
 * Brings the stored birthdays in line with the contacts: runs UpdateBirthdaysService now, every 15
 * minutes (while the birthday view is used) or once a day.
 */
public class UpdateBirthdayWorker extends Worker {

    private static final String KEY_FULL_SYNC = "do_full_sync";
    /**
     * Picks the service intent in doWork: true for the periodic requests, false for the one-off
     * one.
     */
    private static final String KEY_REPEATING = "repeating";
    private static final String WORK_NOW = "update_birthdays_now";
    private static final String WORK_15_MINUTES = "update_birthdays_15_minutes";
    private static final String WORK_24_HOURS = "update_birthdays_24_hours";

    public UpdateBirthdayWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // Keys missing from the input read as false.
        boolean doFullSync = getInputData().getBoolean(KEY_FULL_SYNC, false);
        boolean repeating = getInputData().getBoolean(KEY_REPEATING, false);
        try {
            // The work counts as done once the start call returns, not when the service has
            // finished its update.
            context.startService(repeating
                    ? UpdateBirthdaysService.getIntentRepeatingCall(context, doFullSync)
                    : UpdateBirthdaysService.getIntent(context, false, doFullSync));
            return Result.success();
        } catch (IllegalStateException e) {
            // the app may not start services while it is in the background; try again later
            LogUtil.logException(e);
            return Result.retry();
        }
    }

    private static Data input(boolean doFullSync, boolean repeating) {
        return new Data.Builder().putBoolean(KEY_FULL_SYNC, doFullSync).putBoolean(KEY_REPEATING, repeating).build();
    }

    public static void scheduleWorkNow(Context context, boolean doFullSync) {
        if (context == null) {
            return;
        }
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UpdateBirthdayWorker.class)
                .setInputData(input(doFullSync, false)).build();
        // REPLACE cancels a queued one-off request, so the latest doFullSync value wins.
        WorkManager.getInstance(context).enqueueUniqueWork(WORK_NOW, ExistingWorkPolicy.REPLACE, request);
    }

    public static void scheduleWorkEvery15Minutes(Context context, boolean doFullSync) {
        schedulePeriodic(context, WORK_15_MINUTES, 15, TimeUnit.MINUTES, doFullSync);
    }

    public static void scheduleWorkEvery24Hours(Context context, boolean doFullSync) {
        schedulePeriodic(context, WORK_24_HOURS, 24, TimeUnit.HOURS, doFullSync);
    }

    /**
     * Shared by both periodic schedules, which always mark their input as repeating.
     */
    private static void schedulePeriodic(Context context, String name, long interval, TimeUnit unit, boolean doFullSync) {
        if (context == null) {
            return;
        }
        // Fifteen minutes is WorkManager's shortest allowed period for periodic work.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(UpdateBirthdayWorker.class, interval, unit)
                .setInputData(input(doFullSync, true)).build();
        // KEEP: once periodic work of this name exists, later calls change nothing, including a
        // different doFullSync value.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(name, ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /**
     * Hides the birthday calendar of the app's first version (if there is one), whose birthdays are
     * now shown by the app itself.
     */
    public static void hideBC1BirthdayCalendar(Context context) {
        // A negative id means there is no such calendar, and nothing is changed.
        int calendarId = BirthdayUtil.getBC1CalendarId(context);
        if (calendarId < 0) {
            return;
        }
        ContentValues values = new ContentValues();
        // Only the visible flag is written; the calendar and its events stay in the provider.
        values.put(CalendarContract.Calendars.VISIBLE, 0);
        Uri uri = ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, calendarId);
        try {
            // Failures, for example a missing calendar permission, are logged and swallowed, so
            // callers get no signal.
            context.getContentResolver().update(uri, values, null, null);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }
}
