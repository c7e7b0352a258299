/*
 * Per-widget handler that redraws the day widget and keeps the full list refresh flag between the
 * call and the message. Its addUpdateWidgetCall stores the flag and queues an update with time 0,
 * so repeated calls are throttled to one redraw per 500 ms. handleMessage then rebuilds the widget
 * from the stored fields.
 */
package com.welmerel.bizcal.appwidgets.provider.update.android16;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Message;

import com.welmerel.bizcal.appwidgets.provider.WidgetProviderUtilDay;

public class WidgetUpdateHandlerDay extends WidgetUpdateHandler {

    private boolean mFullListViewRefresh;

    private WidgetUpdateHandlerDay(int appWidgetId) {
        super(appWidgetId);
    }

    public static WidgetUpdateHandlerDay getInstance(int appWidgetId){
        // Creates a handler when none exists for the id or when the stored one belongs to another
        // widget type.
        if (!(INSTANCE_STASH.get(appWidgetId) instanceof WidgetUpdateHandlerDay)) {
            INSTANCE_STASH.put(appWidgetId, new WidgetUpdateHandlerDay(appWidgetId));
        }
        return (WidgetUpdateHandlerDay) INSTANCE_STASH.get(appWidgetId);
    }

    public void addUpdateWidgetCall(Context context, AppWidgetManager appWidgetManager, boolean fullListViewRefresh) {
        this.mFullListViewRefresh = fullListViewRefresh;
        super.addUpdateWidgetCall(context, appWidgetManager, 0, false);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        WidgetProviderUtilDay.createDayWidget(mAppWidgetManager,
            mContext, mAppwidgetId,
            mAppwidgetId * 1000, false, mFullListViewRefresh);
    }

}
