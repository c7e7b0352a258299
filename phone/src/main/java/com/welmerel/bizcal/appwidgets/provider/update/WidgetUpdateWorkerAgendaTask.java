package com.welmerel.bizcal.appwidgets.provider.update;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.welmerel.bizcal.appwidgets.provider.WidgetProviderUtilAgendaTask;
import com.welmerel.bizcal.util.EventUtil;

/**
 * Redraws an agenda or task list widget through WorkManager (below Android 16).
 */
public class WidgetUpdateWorkerAgendaTask extends WidgetUpdateWorker {

    public static void scheduleWork(final Context context, final int appWidgetId,
                                    final boolean fullListViewRefresh, final boolean doUpdateImmediately) {
        Data customData = new Data.Builder()
            .putBoolean("data.key.full.listview.refresh", fullListViewRefresh)
            .build();
        // Calendar time 0: list widgets always show from today.
        WidgetUpdateWorker.scheduleWork(context, WidgetUpdateWorkerAgendaTask.class, appWidgetId, 0, doUpdateImmediately, customData);
    }

    public WidgetUpdateWorkerAgendaTask(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    protected void doUpdateWork(Context context, AppWidgetManager appWidgetManager, int appWidgetId, long calendarTime, Data inputData) {
        // A missing key means a full refresh.
        boolean fullListViewRefresh = inputData.getBoolean("data.key.full.listview.refresh", true);
        WidgetProviderUtilAgendaTask widgetProvider = WidgetProviderUtilAgendaTask.createAgendaTaskWidget(
            appWidgetManager, context, appWidgetId, appWidgetId * 1000, false, fullListViewRefresh);
        // As for the day widget: after a full refresh the list is rebound once more, except on EMUI.
        if (fullListViewRefresh && !EventUtil.deviceHasEmuiRom()) {
            widgetProvider.partiallyUpdateAgendaTaskWidget();
        }
    }
}
