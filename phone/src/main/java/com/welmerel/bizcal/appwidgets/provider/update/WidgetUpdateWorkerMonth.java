package com.welmerel.bizcal.appwidgets.provider.update;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.welmerel.bizcal.appwidgets.provider.WidgetProviderUtilMonth;

/**
 * Redraws a month widget through WorkManager (below Android 16).
 */
public class WidgetUpdateWorkerMonth extends WidgetUpdateWorker {

    /**
     * @param calendarTime the month to show, or -666999666 for the stored/current one
     * @param showLoadingVersion push a quick placeholder pass before the full drawing
     * @param doUpdateImmediately start without the one second delay (e.g. after a button click)
     */
    public static void scheduleWork(final Context context, final int appWidgetId, final long calendarTime,
                                    final boolean showLoadingVersion, final boolean doUpdateImmediately) {
        Data customData = new Data.Builder()
            .putBoolean("data.key.show.loading.version", showLoadingVersion)
            .build();
        WidgetUpdateWorker.scheduleWork(context, WidgetUpdateWorkerMonth.class, appWidgetId, calendarTime, doUpdateImmediately, customData);
    }

    public WidgetUpdateWorkerMonth(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    protected void doUpdateWork(Context context, AppWidgetManager appWidgetManager, int appWidgetId, long calendarTime, Data inputData) {
        boolean showLoadingVersion = inputData.getBoolean("data.key.show.loading.version", false);
        WidgetProviderUtilMonth.createMonthWidget(appWidgetManager, context, appWidgetId, appWidgetId * 1000,
            calendarTime, false, false, showLoadingVersion);
    }
}
