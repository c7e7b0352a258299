/*
 * Schedules and runs a WorkManager redraw of one date icon widget. No extra Data is sent, and
 * doUpdateWork uses neither calendarTime nor inputData.
 */
package com.welmerel.bizcal.appwidgets.provider.update;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.welmerel.bizcal.appwidgets.provider.WidgetProviderUtilIcon;

/**
 * Redraws a date icon widget through WorkManager (below Android 16).
 */
public class WidgetUpdateWorkerIcon extends WidgetUpdateWorker {

    public static void scheduleWork(final Context context, final int appWidgetId, final boolean doUpdateImmediately) {
        // Calendar time 0 and null custom data: this widget has no shown day or options to carry
        // over.
        WidgetUpdateWorker.scheduleWork(context, WidgetUpdateWorkerIcon.class, appWidgetId, 0, doUpdateImmediately, null);
    }

    public WidgetUpdateWorkerIcon(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    protected void doUpdateWork(Context context, AppWidgetManager appWidgetManager, int appWidgetId, long calendarTime, Data inputData) {
        // The request code is appWidgetId * 1000, as in the other workers, so widget 12 draws with
        // 12000.
        WidgetProviderUtilIcon.createIconWidget(appWidgetManager, context, appWidgetId, appWidgetId * 1000, false);
    }
}
