package com.welmerel.bizcal.appwidgets.provider.update.android16;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Message;

import com.welmerel.bizcal.appwidgets.provider.WidgetProviderUtilWeek;

/**
 * Redraws a week widget at the requested week (Android 16 on).
 */
public class WidgetUpdateHandlerWeek extends WidgetUpdateHandler {

    private boolean mShowAllDayExpanded;
    private boolean mShowTimeLineExpanded;

    private WidgetUpdateHandlerWeek(int appWidgetId) {
        super(appWidgetId);
    }

    /**
     * One handler per widget id; a stored handler of another widget type is replaced.
     */
    public static WidgetUpdateHandlerWeek getInstance(int appWidgetId) {
        if (!(INSTANCE_STASH.get(appWidgetId) instanceof WidgetUpdateHandlerWeek)) {
            INSTANCE_STASH.put(appWidgetId, new WidgetUpdateHandlerWeek(appWidgetId));
        }
        return (WidgetUpdateHandlerWeek) INSTANCE_STASH.get(appWidgetId);
    }

    public void addUpdateWidgetCall(Context context, AppWidgetManager appWidgetManager, long calendarTime,
                                    boolean showAllDayExpanded, boolean showTimeLineExpanded, boolean showLoadingVersion) {
        // Read in handleMessage; calls arriving before the redraw overwrite each other.
        mShowAllDayExpanded = showAllDayExpanded;
        mShowTimeLineExpanded = showTimeLineExpanded;
        super.addUpdateWidgetCall(context, appWidgetManager, calendarTime, showLoadingVersion);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // With the loading version, a quick pass with the progress bar is pushed first.
        WidgetProviderUtilWeek.createWeekWidget(mAppWidgetManager,
            mContext, mAppwidgetId,
            mAppwidgetId * 1000,
            mCalendarTime, false, false,
            mShowAllDayExpanded, mShowTimeLineExpanded, mShowLoadingVersion);
    }
}
