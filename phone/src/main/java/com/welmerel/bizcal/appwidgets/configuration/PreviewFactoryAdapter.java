package com.welmerel.bizcal.appwidgets.configuration;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.appwidgets.factory.WidgetFactory;
import com.welmerel.bizcal.appwidgets.factory.WidgetFactoryAgenda;
import com.welmerel.bizcal.appwidgets.factory.WidgetFactoryDay;
import com.welmerel.bizcal.appwidgets.factory.WidgetFactoryDayPro;
import com.welmerel.bizcal.appwidgets.factory.WidgetFactoryTask;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.util.LogUtil;

import java.util.List;

/**
 * Fills the list of a list widget's preview (agenda, day, Day-Pro, task) in the configuration
 * screen: the rows come from the same factory the widget's list uses, applied as normal views.
 * Rows in the preview get no click intents.
 */
public class PreviewFactoryAdapter extends BaseAdapter {

    private final Context mContext;
    private final WidgetFactory mFactory;
    private WidgetProperties mWidgetProperties;

    /**
     * @param activity the configuration screen (or the theme dialog) the rows are drawn in
     * @param items items to show instead of loading them (e.g. kept from an earlier preview), or null
     * @param doNotLoadItemsInDataChanged with items given: keep showing them on data changes
     */
    public PreviewFactoryAdapter(Context activity, WidgetProperties widgetProperties, int appWidgetId,
                                 List<BaseItem> items, boolean doNotLoadItemsInDataChanged) {
        mContext = activity;
        mWidgetProperties = widgetProperties;
        switch (widgetProperties.getWidgetType()) {
            case DAY:
                mFactory = new WidgetFactoryDay(activity, appWidgetId, widgetProperties, false, items, doNotLoadItemsInDataChanged);
                break;
            case DAYPRO:
                mFactory = new WidgetFactoryDayPro(activity, appWidgetId, widgetProperties, false, items, doNotLoadItemsInDataChanged);
                break;
            case TASK:
                mFactory = new WidgetFactoryTask(activity, appWidgetId, widgetProperties, false, items, doNotLoadItemsInDataChanged);
                break;
            case AGENDA:
            default:
                mFactory = new WidgetFactoryAgenda(activity, appWidgetId, widgetProperties, false, items, doNotLoadItemsInDataChanged);
                break;
        }
        mFactory.setWidgetProperties(widgetProperties);
    }

    /** The shown items, including the inserted group headers; null before the first load. */
    public List getItems() {
        return mFactory.getItems();
    }

    /**
     * Redraws the rows with the current properties. With reloadItems the items are read from the
     * database again, otherwise the loaded ones are drawn anew (e.g. after a colour change).
     */
    public void notifyFactoryDataChanged(boolean reloadItems) {
        mFactory.setWidgetProperties(mWidgetProperties);
        mFactory.setReloadItemsFromDatabase(reloadItems || mFactory.getItems() == null);
        try {
            mFactory.onDataSetChanged();
        } catch (RuntimeException e) {
            LogUtil.logException(e);
        }
        notifyDataSetChanged();
    }

    /** Properties changed by the settings screens are drawn at the next data change. */
    public void setWidgetProperties(WidgetProperties widgetProperties) {
        mWidgetProperties = widgetProperties;
    }

    @Override
    public int getCount() {
        return mFactory.getCount();
    }

    @Override
    public Object getItem(int position) {
        List<? extends BaseItem> items = mFactory.getItems();
        return items != null && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RemoteViews row = null;
        try {
            row = mFactory.getViewAt(position);
        } catch (RuntimeException e) {
            LogUtil.logException(e);
        }
        if (row == null) {
            row = mFactory.getLoadingView();
        }
        if (row != null) {
            try {
                return row.apply(mContext, parent);
            } catch (RuntimeException e) {
                LogUtil.logException(e);
            }
        }
        // A row that cannot be drawn stays an empty line rather than breaking the preview.
        return new TextView(mContext);
    }
}
