package com.welmerel.bizcal.appwidgets.provider.update.android16;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Message;

import com.welmerel.bizcal.appwidgets.provider.WidgetProviderUtilDayPro;

/**
 * Redraws a Day-Pro widget (Android 16 on). Port of update.WidgetUpdateHandlerDayPro to the
 * android16 base, which takes the widget id through its constructor.
 */
public class WidgetUpdateHandlerDayPro extends WidgetUpdateHandler {

    private boolean mShowAllDayExpanded;
    private boolean mShowTimeLineExpanded;
    private boolean mFullListViewRefresh;

    private WidgetUpdateHandlerDayPro(int appWidgetId) {
        super(appWidgetId);
    }

    /**
     * One handler per widget id; a stored handler of another widget type is replaced.
     */
    public static WidgetUpdateHandlerDayPro getInstance(int appWidgetId) {
        if (!(INSTANCE_STASH.get(appWidgetId) instanceof WidgetUpdateHandlerDayPro)) {
            INSTANCE_STASH.put(appWidgetId, new WidgetUpdateHandlerDayPro(appWidgetId));
        }
        return (WidgetUpdateHandlerDayPro) INSTANCE_STASH.get(appWidgetId);
    }

    public void addUpdateWidgetCall(Context context, AppWidgetManager appWidgetManager, long calendarTime,
                                    boolean showAllDayExpanded, boolean showTimeLineExpanded,
                                    boolean fullListViewRefresh, boolean showLoadingVersion) {
        // These flags are read only in handleMessage, so the last call before the redraw wins.
        mShowAllDayExpanded = showAllDayExpanded;
        mShowTimeLineExpanded = showTimeLineExpanded;
        mFullListViewRefresh = fullListViewRefresh;
        super.addUpdateWidgetCall(context, appWidgetManager, calendarTime, showLoadingVersion);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The widget id times 1000 is the request code base, e.g. widget 12 gives 12000.
        WidgetProviderUtilDayPro.createDayProWidget(mAppWidgetManager, mContext, mAppwidgetId,
            mAppwidgetId * 1000, mCalendarTime, false, false,
            mShowAllDayExpanded, mShowTimeLineExpanded, mFullListViewRefresh, mShowLoadingVersion);
    }
}
