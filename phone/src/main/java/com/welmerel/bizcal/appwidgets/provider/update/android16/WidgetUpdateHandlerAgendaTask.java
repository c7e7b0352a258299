package com.welmerel.bizcal.appwidgets.provider.update.android16;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Message;

import com.welmerel.bizcal.appwidgets.provider.WidgetProviderUtilAgendaTask;

/**
 * Redraws an agenda or task list widget (Android 16 on, where list rows are handed over
 * in-process instead of through WidgetService).
 */
public class WidgetUpdateHandlerAgendaTask extends WidgetUpdateHandler {

    private boolean mFullListViewRefresh;

    private WidgetUpdateHandlerAgendaTask(int appWidgetId) {
        super(appWidgetId);
    }

    /**
     * One handler per widget id; a stored handler of another widget type is replaced.
     */
    public static WidgetUpdateHandlerAgendaTask getInstance(int appWidgetId) {
        if (!(INSTANCE_STASH.get(appWidgetId) instanceof WidgetUpdateHandlerAgendaTask)) {
            INSTANCE_STASH.put(appWidgetId, new WidgetUpdateHandlerAgendaTask(appWidgetId));
        }
        return (WidgetUpdateHandlerAgendaTask) INSTANCE_STASH.get(appWidgetId);
    }

    public void addUpdateWidgetCall(Context context, AppWidgetManager appWidgetManager, boolean fullListViewRefresh) {
        // Read in handleMessage, so the last call before the redraw decides the refresh mode.
        mFullListViewRefresh = fullListViewRefresh;
        super.addUpdateWidgetCall(context, appWidgetManager, 0, false);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        WidgetProviderUtilAgendaTask.createAgendaTaskWidget(mAppWidgetManager,
            mContext, mAppwidgetId,
            mAppwidgetId * 1000, false, mFullListViewRefresh);
    }
}
