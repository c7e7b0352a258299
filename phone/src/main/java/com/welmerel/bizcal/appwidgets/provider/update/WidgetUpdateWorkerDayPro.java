/*
 * Schedules and runs a WorkManager redraw of one Day-Pro widget. scheduleWork packs the four
 * display flags into Data and hands them, with the day, to the shared WidgetUpdateWorker
 * scheduling. doUpdateWork later reads the same keys back and draws through
 * WidgetProviderUtilDayPro.
 */
package com.welmerel.bizcal.appwidgets.provider.update;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.welmerel.bizcal.appwidgets.provider.WidgetProviderUtilDayPro;

/**
 * Redraws a Day-Pro widget through WorkManager (below Android 16).
 */
public class WidgetUpdateWorkerDayPro extends WidgetUpdateWorker {

    /**
     * @param calendarTime the day to show, or -666999666 for the stored/current one
     * @param fullListViewRefresh reload the task list as well
     * @param doUpdateImmediately start without the one second delay (e.g. after a button click)
     */
    public static void scheduleWork(final Context context, final int appWidgetId, final long calendarTime,
                                    final boolean showLoadingVersion, final boolean expandAllDayArea,
                                    final boolean expandTimeline, final boolean fullListViewRefresh,
                                    final boolean doUpdateImmediately) {
        // Each key string here must match the one read in doUpdateWork; a mismatch silently falls
        // back to that method's default.
        Data customData = new Data.Builder()
            .putBoolean("data.key.show.loading.version", showLoadingVersion)
            .putBoolean("data.key.expand.allday.area", expandAllDayArea)
            .putBoolean("data.key.expand.timeline", expandTimeline)
            .putBoolean("data.key.full.listview.refresh", fullListViewRefresh)
            .build();
        // The calendar time is passed as its own argument beside this Data, not as one of its
        // keys.
        WidgetUpdateWorker.scheduleWork(context, WidgetUpdateWorkerDayPro.class, appWidgetId, calendarTime, doUpdateImmediately, customData);
    }

    public WidgetUpdateWorkerDayPro(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    protected void doUpdateWork(Context context, AppWidgetManager appWidgetManager, int appWidgetId, long calendarTime, Data inputData) {
        // Missing keys fall back to no expansion, a full list refresh and no loading pass. The
        // request code is appWidgetId * 1000, so widget 7 draws with 7000.
        WidgetProviderUtilDayPro.createDayProWidget(appWidgetManager, context, appWidgetId, appWidgetId * 1000,
            calendarTime, false, false,
            inputData.getBoolean("data.key.expand.allday.area", false),
            inputData.getBoolean("data.key.expand.timeline", false),
            inputData.getBoolean("data.key.full.listview.refresh", true),
            inputData.getBoolean("data.key.show.loading.version", false));
    }
}
