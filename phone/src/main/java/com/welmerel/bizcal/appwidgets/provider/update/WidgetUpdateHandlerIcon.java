/*
 * Keeps one Icon handler per widget id in the shared INSTANCE_STASH and rebuilds the icon widget
 * when the base class delivers its message. addUpdateWidgetCall forwards with zero delay and no
 * loading version. handleMessage runs the base handling first and then calls createIconWidget.
 */
package com.welmerel.bizcal.appwidgets.provider.update;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.Message;

import com.welmerel.bizcal.appwidgets.provider.WidgetProviderUtilIcon;

public class WidgetUpdateHandlerIcon extends WidgetUpdateHandler {

    public static WidgetUpdateHandlerIcon getInstance(int appWidgetId) {
        if (INSTANCE_STASH.get(appWidgetId) == null) {
            INSTANCE_STASH.put(appWidgetId, new WidgetUpdateHandlerIcon(appWidgetId));
        }
        else if (!(INSTANCE_STASH.get(appWidgetId) instanceof WidgetUpdateHandlerIcon)) {
            INSTANCE_STASH.remove(appWidgetId);
            INSTANCE_STASH.put(appWidgetId, new WidgetUpdateHandlerIcon(appWidgetId));
        }

        return (WidgetUpdateHandlerIcon) INSTANCE_STASH.get(appWidgetId);
    }

    private WidgetUpdateHandlerIcon(int appWidgetId) {
        mAppwidgetId = appWidgetId;
    }

    /**
     * Takes no options: the delay is always 0 and the loading version is always off.
     */
    public void addUpdateWidgetCall(Context context, AppWidgetManager widgetManager) {
        super.addUpdateWidgetCall(context, widgetManager, 0, false);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The fourth argument is id * 1000, e.g. id 12 gives 12000.
        WidgetProviderUtilIcon.createIconWidget(mAppWidgetManager, mContext, mAppwidgetId, mAppwidgetId * 1000, false);
    }
}
