/*
 * Per-widget handler for the month widget, the handler type that passes its own calendar time and
 * loading flag through to WidgetProviderUtilMonth.createMonthWidget. A time other than 0 and
 * WIDGET_CALENDAR_TIME_NONE skips the 500 ms throttle.
 */
package com.welmerel.bizcal.appwidgets.provider.update.android16;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Message;

import com.welmerel.bizcal.appwidgets.provider.WidgetProviderUtilMonth;

public class WidgetUpdateHandlerMonth extends WidgetUpdateHandler {

    private WidgetUpdateHandlerMonth(int appWidgetId) {
        super(appWidgetId);
    }

    public static WidgetUpdateHandlerMonth getInstance(int appWidgetId){
        if (!(INSTANCE_STASH.get(appWidgetId) instanceof WidgetUpdateHandlerMonth)) {
            INSTANCE_STASH.put(appWidgetId, new WidgetUpdateHandlerMonth(appWidgetId));
        }
        return (WidgetUpdateHandlerMonth) INSTANCE_STASH.get(appWidgetId);
    }

    /**
     * Overriding only to declare the method public lets callers outside this package reach the
     * package-private base method.
     */
    @Override
    public void addUpdateWidgetCall(Context context, AppWidgetManager appWidgetManager, long calendarTime, boolean showLoadingVersion) {
        super.addUpdateWidgetCall(context, appWidgetManager, calendarTime, showLoadingVersion);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // mCalendarTime may already have been replaced by a saved time in the base call.
        WidgetProviderUtilMonth.createMonthWidget(mAppWidgetManager,
            mContext, mAppwidgetId,
            mAppwidgetId * 1000,
            mCalendarTime, false, false, mShowLoadingVersion);
    }
}
