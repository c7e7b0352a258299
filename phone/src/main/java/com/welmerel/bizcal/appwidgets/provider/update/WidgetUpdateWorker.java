/*
 * Schedules and runs one-time WorkManager jobs that rebuild a single home-screen widget. A caller
 * uses scheduleWork to pack the widget id, a resolved calendar time and any subclass data into the
 * job input. It enqueues the job under a per-widget unique name, so a newer request replaces a
 * pending one. When the job runs, doWork unpacks the id and time and hands them, with the whole
 * input, to the subclass hook doUpdateWork, which does the actual drawing.
 */
package com.welmerel.bizcal.appwidgets.provider.update;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.welmerel.bizcal.data.settings.SettingsHelper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public abstract class WidgetUpdateWorker extends Worker {

    /**
     * Holds the application context, which lives as long as the process, rather than the context
     * passed to the constructor.
     */
    private final Context mContext;

    public WidgetUpdateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context.getApplicationContext();
    }

    @NonNull
    @Override
    public Result doWork() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
        Data inputData = getInputData();
        // A missing id reads as -1 and skips the update, yet the job still reports success, so it
        // is not retried; a missing time reads as 0.
        int appWidgetId = inputData.getInt("data.key.appwidget.id", -1);
        long calendarTime = inputData.getLong("data.key.calendar.time", 0L);

        if (appWidgetId != -1) {
            doUpdateWork(mContext, appWidgetManager, appWidgetId, calendarTime, inputData);
        }

        return Result.success();
    }

    protected static void scheduleWork(final Context context, final Class workerClass,
                                       final int appWidgetId, final long calendarTime,
                                       final boolean doUpdateImmediately, final Data customInputData) {

        // When no time is given, a time saved for this widget is reused if its request time lies
        // within the last 30 minutes (1800000 ms). An older saved entry is deleted and the update
        // runs with no time. Example: saved at 10:00 and now 10:20, the saved time is used; now
        // 10:40, the entry is removed.
        long workCalendarTime = calendarTime;
        if (workCalendarTime == SettingsHelper.Widget.WIDGET_CALENDAR_TIME_NONE) {
            long[] settings = SettingsHelper.Widget.getWidgetCalendarTime(context, appWidgetId);
            long delayedWorkRequestTime = settings[0];
            long delayedWorkCalendarTime = settings[1];
            long time = Calendar.getInstance().getTimeInMillis();

            // If there was an execution scheduled with the same id later than 30min in the past, update the appwidget with the saved calendar time data
            if (delayedWorkCalendarTime != SettingsHelper.Widget.WIDGET_CALENDAR_TIME_NONE && delayedWorkRequestTime >= time - 1800000L) {
                workCalendarTime = delayedWorkCalendarTime;
                // Else if the update worker is set to run more than 30min in the past, reset the calendar time and execute an update with the set calendar time
            } else if (delayedWorkCalendarTime != SettingsHelper.Widget.WIDGET_CALENDAR_TIME_NONE && delayedWorkRequestTime < time - 1800000L) {
                SettingsHelper.Widget.removeWidgetCalendarTime(context, appWidgetId);
            }
        }

        OneTimeWorkRequest.Builder request = new OneTimeWorkRequest.Builder(workerClass);

        // Tests the caller's calendarTime, not the resolved one: explicit times and immediate
        // requests run at once, and all other updates wait one second.
        if (doUpdateImmediately || (calendarTime != SettingsHelper.Widget.WIDGET_CALENDAR_TIME_NONE && calendarTime != 0)) {
            request.setInitialDelay(0, TimeUnit.MILLISECONDS);
        } else {
            request.setInitialDelay(1000, TimeUnit.MILLISECONDS);
        }

        Data.Builder inputData = new Data.Builder()
            .putInt("data.key.appwidget.id", appWidgetId)
            .putLong("data.key.calendar.time", workCalendarTime);

        // Custom data is added after the id and time, so a custom entry under the same key would
        // override them.
        if (customInputData != null) {
            inputData.putAll(customInputData);
        }
        request.setInputData(inputData.build());

        // The unique name depends only on the widget id, so with REPLACE any pending job for that
        // widget, of any worker class, is cancelled in favour of this one.
        WorkManager.getInstance(context)
            .enqueueUniqueWork("widget_update_" + appWidgetId, ExistingWorkPolicy.REPLACE, request.build());
    }

    /**
     * Subclass hook called from doWork on the worker's background thread; it receives the full
     * input data so it can read its own keys.
     */
    protected abstract void doUpdateWork(Context context, AppWidgetManager appWidgetManager, int appWidgetId, long calendarTime, Data inputData);

}
