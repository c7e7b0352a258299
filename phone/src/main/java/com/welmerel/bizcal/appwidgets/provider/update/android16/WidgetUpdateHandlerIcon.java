/*
 * Per-widget handler that redraws the icon widget. addUpdateWidgetCall queues an update with time
 * 0 and no loading version, so it falls under the 500 ms throttle, and handleMessage calls
 * WidgetProviderUtilIcon.createIconWidget with the stored manager and context.
 */
package com.welmerel.bizcal.appwidgets.provider.update.android16;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Message;

import com.welmerel.bizcal.appwidgets.provider.WidgetProviderUtilIcon;

public class WidgetUpdateHandlerIcon extends WidgetUpdateHandler {

    private WidgetUpdateHandlerIcon(int appWidgetId) {
        super(appWidgetId);
    }

    public static WidgetUpdateHandlerIcon getInstance(int appWidgetId){
        if (!(INSTANCE_STASH.get(appWidgetId) instanceof WidgetUpdateHandlerIcon)) {
            INSTANCE_STASH.put(appWidgetId, new WidgetUpdateHandlerIcon(appWidgetId));
        }
        return (WidgetUpdateHandlerIcon) INSTANCE_STASH.get(appWidgetId);
    }

    public void addUpdateWidgetCall(Context context, AppWidgetManager appWidgetManager) {
        super.addUpdateWidgetCall(context, appWidgetManager, 0, false);
    }

    @Override
    public void handleMessage(Message msg) {
        // The base call comes first, so the run time is recorded before the widget is built.
        super.handleMessage(msg);
        WidgetProviderUtilIcon.createIconWidget(mAppWidgetManager,
            mContext, mAppwidgetId,
            mAppwidgetId * 1000, false);
    }

}
