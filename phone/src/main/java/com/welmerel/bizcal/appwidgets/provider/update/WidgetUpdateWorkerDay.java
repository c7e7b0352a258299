/*
 * Day-widget update job: scheduleWork adds a full list refresh flag to the input and passes a
 * calendar time of 0, and doUpdateWork rebuilds the day widget according to that flag.
 */
package com.welmerel.bizcal.appwidgets.provider.update;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.welmerel.bizcal.appwidgets.provider.WidgetProviderUtilDay;
import com.welmerel.bizcal.util.EventUtil;

public class WidgetUpdateWorkerDay extends WidgetUpdateWorker {

    public static void scheduleWork(final Context context,
                                    final int appWidgetId, final boolean fullListViewRefresh, final boolean doUpdateImmediately) {

        Data customData = new Data.Builder()
            .putBoolean("data.key.full.listview.refresh", fullListViewRefresh)
            .build();

        // Passing 0 means the base class runs the job after a one-second delay unless
        // doUpdateImmediately is set.
        WidgetUpdateWorker.scheduleWork(context, WidgetUpdateWorkerDay.class, appWidgetId, 0, doUpdateImmediately, customData);
    }

    public WidgetUpdateWorkerDay(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    protected void doUpdateWork(Context context, AppWidgetManager appWidgetManager, int appWidgetId, long calendarTime, Data inputData) {
        // An absent flag defaults to a full refresh; the partial update follows only for a full
        // refresh and only when EventUtil.deviceHasEmuiRom() returns false.
        final boolean fullListViewRefresh = inputData.getBoolean("data.key.full.listview.refresh", true);
        WidgetProviderUtilDay widgetProvider = WidgetProviderUtilDay.createDayWidget(appWidgetManager, context, appWidgetId, appWidgetId * 1000, false, fullListViewRefresh);
        if (fullListViewRefresh && !EventUtil.deviceHasEmuiRom()) {
            widgetProvider.partiallyUpdateDayWidget();
        }
    }
}
