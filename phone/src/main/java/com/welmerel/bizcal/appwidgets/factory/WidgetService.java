package com.welmerel.bizcal.appwidgets.factory;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.appwidgets.WidgetType;
import com.welmerel.bizcal.data.settings.SettingsHelper;

/**
 * Serves the rows of the list widgets (agenda, day, Day-Pro task list and task list) to the
 * launcher below Android 16. WidgetProviderUtil.initWidgetServiceIntent binds it with the widget
 * id, the widget type's ordinal and, for Day-Pro, the shown day and time.
 */
public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        int appWidgetId = intent.getIntExtra("appwidget.intent.update.appwidget.ids", AppWidgetManager.INVALID_APPWIDGET_ID);
        WidgetType widgetType = getWidgetType(intent, appWidgetId);

        switch (widgetType) {
            case DAY:
                return new WidgetFactoryDay(this, appWidgetId, null, true);
            case DAYPRO:
                return new WidgetFactoryDayPro(this, appWidgetId, null, true,
                        intent.getIntExtra("appwidget.factory.intent.julian.today", 0),
                        intent.getLongExtra("appwidget.factory.intent.now.milliseconds", 0L));
            case TASK:
                return new WidgetFactoryTask(this, appWidgetId, null, true);
            case AGENDA:
            default:
                // Month, week and icon widgets have no list; the agenda factory is the fallback.
                return new WidgetFactoryAgenda(this, appWidgetId, null, true);
        }
    }

    /**
     * The type from the intent; without a valid ordinal, the type stored for the widget.
     */
    private WidgetType getWidgetType(Intent intent, int appWidgetId) {
        int ordinal = intent.getIntExtra("appwidget.factory.key.widgettype.index", -1);
        WidgetType[] types = WidgetType.values();
        if (ordinal >= 0 && ordinal < types.length) {
            return types[ordinal];
        }
        WidgetProperties properties = SettingsHelper.Widget.getWidgetPreferences(this, appWidgetId);
        if (properties != null && properties.getWidgetType() != null) {
            return properties.getWidgetType();
        }
        return WidgetType.AGENDA;
    }
}
