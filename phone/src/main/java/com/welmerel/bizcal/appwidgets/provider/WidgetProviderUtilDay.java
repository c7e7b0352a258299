package com.welmerel.bizcal.appwidgets.provider;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.util.DateTimeUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.util.Util;

import java.util.Calendar;

/**
 * Draws the day widget: a date header (day number, weekday, month) with the configured buttons
 * above a list of the coming days' events and tasks. The list rows come from WidgetFactoryDay,
 * served through WidgetService (or handed over in-process from Android 16 on).
 */
public class WidgetProviderUtilDay extends WidgetProviderUtil {

    public WidgetProviderUtilDay(Context context, int appWidgetId, int requestCode, boolean showPreview) {
        super(context, appWidgetId, requestCode, showPreview);
    }

    /**
     * Builds the util and draws the widget at once. The returned instance can be reused for
     * partiallyUpdateDayWidget.
     */
    public static WidgetProviderUtilDay createDayWidget(AppWidgetManager manager, Context context, int appWidgetId, int requestCode, boolean showPreview, boolean fullListViewRefresh) {
        return createDayWidget(manager, context, appWidgetId, requestCode, showPreview, null, fullListViewRefresh);
    }

    /**
     * As above, drawn with the given properties (null: the widget's stored ones).
     */
    public static WidgetProviderUtilDay createDayWidget(AppWidgetManager manager, Context context, int appWidgetId, int requestCode, boolean showPreview,
                                                        WidgetProperties widgetProperties, boolean fullListViewRefresh) {
        WidgetProviderUtilDay widgetUtil = new WidgetProviderUtilDay(context, appWidgetId, requestCode, showPreview);
        widgetUtil.updateDayWidget(manager, widgetProperties, fullListViewRefresh);
        return widgetUtil;
    }

    /**
     * Rebinds the list service intent and refreshes the list data only. Does nothing unless a
     * widget was drawn before by this instance.
     */
    public void partiallyUpdateDayWidget() {
        if (mWidgetProperties != null && mViews != null && !mShowPreviewVersion) {
            initWidgetServiceIntent(AppWidgetManager.INVALID_APPWIDGET_ID, 0L, false);
            mAppWidgetManager.updateAppWidget(mAppWidgetId, mViews);
            WidgetProvider.notifyAppWidgetViewDataChangedId(mAppWidgetManager, mAppWidgetId, R.id.appwidget_layout_list);
        }
    }

    /**
     * Draws the widget. Previews are returned only and never pushed to the manager.
     *
     * @param widgetProperties the properties to draw with, or null to read the widget's stored ones
     * @param forceWidgetUpdate makes the list service intent distinct, so the launcher reloads the list
     * @return the views, or null when the widget has no properties
     */
    public RemoteViews updateDayWidget(AppWidgetManager manager, WidgetProperties widgetProperties, boolean forceWidgetUpdate) {
        initWidget(manager, widgetProperties, R.layout.appwidget_layout_day);

        if (mWidgetProperties == null || mViews == null) {
            return null;
        }

        boolean textShort = showShortenedDateTextInHeader();

        mViews.setInt(R.id.appwidget_layout_configure_frame, "setBackgroundColor", mWidgetProperties.getColorBackground());
        mViews.setInt(R.id.appwidget_layout_day_day, "setTextColor", mWidgetProperties.getColorTextDate());
        mViews.setInt(R.id.appwidget_layout_day_weekday, "setTextColor", mWidgetProperties.getColorTextDate());
        mViews.setInt(R.id.appwidget_layout_day_month, "setTextColor", mWidgetProperties.getColorTextDate());
        mViews.setInt(R.id.appwidget_layout_divider_padding, "setBackgroundColor",
                mWidgetProperties.getHeaderDivider() ? mWidgetProperties.getColorDivider() : Color.TRANSPARENT);
        mViews.setInt(R.id.appwidget_layout_list, "setBackgroundColor", mWidgetProperties.getColorListBackground());

        // The header shows today, read at each update.
        Calendar calendar = SharedDateTimeUtil.setToMidnight(Calendar.getInstance());
        String day = mRightToLeftLayout ? Util.getLanguageSpecificDigit(calendar.get(Calendar.DAY_OF_MONTH)) : String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        mViews.setTextViewText(R.id.appwidget_layout_day_day, day);
        mViews.setTextViewText(R.id.appwidget_layout_day_weekday, DateFormat.format(textShort ? "EEE" : "EEEE", calendar));
        if (textShort) {
            mViews.setTextViewText(R.id.appwidget_layout_day_month, DateFormat.format("MMM", calendar));
        } else {
            mViews.setTextViewText(R.id.appwidget_layout_day_month, DateTimeUtil.formatMonth(mContext, calendar));
        }

        if (mWidgetProperties.isDateShow()) {
            initDateIntent(mWidgetProperties.getDateStarts(), 0L, null);
            mViews.setViewVisibility(R.id.appwidget_layout_date, View.VISIBLE);
        } else {
            mViews.setViewVisibility(R.id.appwidget_layout_date, View.GONE);
        }

        addButtonNewEventTask(Color.TRANSPARENT, 0L, false);
        addButtonNewTask(Color.TRANSPARENT, 0L, false);
        addButtonVoiceInput(Color.TRANSPARENT, 0L, false);
        addButtonConfiguration(Color.TRANSPARENT);
        addButtonReload(Color.TRANSPARENT);

        if (!mShowPreviewVersion) {
            initFillInIntent();
            initWidgetServiceIntent(AppWidgetManager.INVALID_APPWIDGET_ID, 0L, forceWidgetUpdate);
        }

        initEmptyLayout();

        if (!mShowPreviewVersion) {
            mAppWidgetManager.updateAppWidget(mAppWidgetId, mViews);
            WidgetProvider.notifyAppWidgetViewDataChangedId(mAppWidgetManager, mAppWidgetId, R.id.appwidget_layout_list);
        }
        return mViews;
    }
}
