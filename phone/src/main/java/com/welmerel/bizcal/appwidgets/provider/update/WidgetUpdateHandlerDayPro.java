/*
 * Keeps one DayPro handler per widget id in the shared INSTANCE_STASH and rebuilds the day-pro
 * widget when the base class delivers its message. addUpdateWidgetCall stores the all-day,
 * timeline and full-refresh flags in fields, then passes the delay and the loading flag to the
 * base class. When the message is handled, the base runs first and createDayProWidget then gets
 * those fields plus the base's calendar time and loading flag.
 */
package com.welmerel.bizcal.appwidgets.provider.update;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Message;

import com.welmerel.bizcal.appwidgets.provider.WidgetProviderUtilDayPro;

public class WidgetUpdateHandlerDayPro extends WidgetUpdateHandler {

    private boolean mShowAllDayExpanded;
    private boolean mShowTimeLineExpanded;
    private boolean mFullListViewRefresh;

    // one instance per widget id
    public static WidgetUpdateHandlerDayPro getInstance(int appWidgetId) {
        if (INSTANCE_STASH.get(appWidgetId) == null) {
            INSTANCE_STASH.put(appWidgetId, new WidgetUpdateHandlerDayPro(appWidgetId));
        }
        else if(!(INSTANCE_STASH.get(appWidgetId) instanceof WidgetUpdateHandlerDayPro)) {
            INSTANCE_STASH.remove(appWidgetId);
            INSTANCE_STASH.put(appWidgetId, new WidgetUpdateHandlerDayPro(appWidgetId));
        }

        return (WidgetUpdateHandlerDayPro) INSTANCE_STASH.get(appWidgetId);
    }

    private WidgetUpdateHandlerDayPro(int appWidgetId) {
        mAppwidgetId = appWidgetId;
    }

    @SuppressWarnings("SameParameterValue")
    public void addUpdateWidgetCall(Context context, AppWidgetManager widgetManager, long delay, boolean showAllDayExpanded, boolean showTimeLineExpanded, boolean fullRefresh, boolean showLoadingVersion) {
        // These fields are read only in handleMessage, so the values from the most recent call
        // before it runs are the ones used.
        mShowAllDayExpanded = showAllDayExpanded;
        mShowTimeLineExpanded = showTimeLineExpanded;
        mFullListViewRefresh = fullRefresh;
        super.addUpdateWidgetCall(context, widgetManager, delay, showLoadingVersion);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // mCalendarTime and mShowLoadingVersion come from the base class; the fifth argument is id
        // * 1000, e.g. id 3 gives 3000.
        WidgetProviderUtilDayPro.createDayProWidget(mAppWidgetManager, mContext, mAppwidgetId, mAppwidgetId * 1000, mCalendarTime, false, false, mShowAllDayExpanded, mShowTimeLineExpanded, mFullListViewRefresh, mShowLoadingVersion);
    }
}
