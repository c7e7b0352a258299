/*
 * Keeps one Day handler per widget id in the shared INSTANCE_STASH and rebuilds the day widget
 * when the base class delivers its message. A caller gets the handler through getInstance and
 * queues work with addUpdateWidgetCall, which stores the full-refresh flag and forwards with zero
 * delay and no loading version. handleMessage runs the base handling first, then calls
 * createDayWidget with the stored fields.
 */
package com.welmerel.bizcal.appwidgets.provider.update;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Message;

import com.welmerel.bizcal.appwidgets.provider.WidgetProviderUtilDay;

public class WidgetUpdateHandlerDay extends WidgetUpdateHandler {

    private boolean mFullListViewRefresh;

    // one instance per widget id
    public static WidgetUpdateHandlerDay getInstance(int appWidgetId) {
        if (INSTANCE_STASH.get(appWidgetId) == null) {
            INSTANCE_STASH.put(appWidgetId, new WidgetUpdateHandlerDay(appWidgetId));
        }
        else if(!(INSTANCE_STASH.get(appWidgetId) instanceof WidgetUpdateHandlerDay)) {
            INSTANCE_STASH.remove(appWidgetId);
            INSTANCE_STASH.put(appWidgetId, new WidgetUpdateHandlerDay(appWidgetId));
        }

        return (WidgetUpdateHandlerDay) INSTANCE_STASH.get(appWidgetId);
    }

    private WidgetUpdateHandlerDay(int appWidgetId) {
        mAppwidgetId = appWidgetId;
    }

    public void addUpdateWidgetCall(Context context, AppWidgetManager widgetManager, boolean fullRefresh) {
        // Kept in a field because handleMessage reads it later; a second call before then
        // overwrites it.
        mFullListViewRefresh = fullRefresh;
        super.addUpdateWidgetCall(context, widgetManager, 0, false);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The fourth argument is derived from the id, e.g. id 7 gives 7000.
        WidgetProviderUtilDay.createDayWidget(mAppWidgetManager, mContext, mAppwidgetId, mAppwidgetId * 1000, false, mFullListViewRefresh);
    }
}
