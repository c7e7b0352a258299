/*
 * Builds the RemoteViews for the agenda/task widget. The header shows today's weekday, day number
 * and month, in short forms on narrow widgets. The header also carries action buttons, and a list
 * is fed through a widget service intent. A full build goes through updateAgendaTaskWidget, which
 * is reached via createAgendaTaskWidget. That build leaves mViews and mWidgetProperties set in the
 * inherited state. partiallyUpdateAgendaTaskWidget reuses that state afterwards, so it only works
 * on an instance that has already been fully built. Preview instances produce views without
 * pushing them to the AppWidgetManager.
 */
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

public class WidgetProviderUtilAgendaTask extends WidgetProviderUtil {

    public WidgetProviderUtilAgendaTask(Context context, int appWidgetId, int widgetSize, boolean showPreview) {
        super(context, appWidgetId, widgetSize, showPreview);
    }

    /**
     * Creates an instance and immediately runs the full build, passing null properties to
     * initWidget. The returned instance can later be used for partial updates.
     */
    public static WidgetProviderUtilAgendaTask createAgendaTaskWidget(AppWidgetManager manager, Context context, int appWidgetId, int widgetSize, boolean showPreview, boolean forceWidgetUpdate) {
        WidgetProviderUtilAgendaTask widgetUtil = new WidgetProviderUtilAgendaTask(context, appWidgetId, widgetSize, showPreview);
        widgetUtil.updateAgendaTaskWidget(manager, null, forceWidgetUpdate);
        return widgetUtil;
    }

    /**
     * Re-points the list service intent without forcing a data reload, then pushes the already
     * built mViews again. Does nothing if no earlier full build produced views and properties.
     */
    public void partiallyUpdateAgendaTaskWidget() {
        if (mWidgetProperties != null && mViews != null) {
            initWidgetServiceIntent(AppWidgetManager.INVALID_APPWIDGET_ID, 0L, false);
            mAppWidgetManager.updateAppWidget(mAppWidgetId, mViews);
            WidgetProvider.notifyAppWidgetViewDataChangedId(mAppWidgetManager, mAppWidgetId, R.id.appwidget_layout_list);
        }
    }

    /**
     * Returns mViews, which stays null if initWidget could not set up views or properties. Preview
     * callers use the returned views directly.
     */
    public RemoteViews updateAgendaTaskWidget(AppWidgetManager manager, WidgetProperties widgetProperties, boolean forceWidgetUpdate) {
        initWidget(manager, widgetProperties, R.layout.appwidget_layout_agenda_task);

        if (mWidgetProperties != null && mViews != null) {
            boolean textShort = false;
            // Short labels apply only to real widgets whose reported minimum width is at or below
            // the integer resource. For example, a min width of 100 with a resource value of 110
            // gives "EEE" and "MMM" instead of the full names.
            if (!mShowPreviewVersion && mWidgetOptions != null && mWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH) <= mContext.getResources().getInteger(R.integer.appwidget_month_label_month_short_max_width)) {
                textShort = true;
            }

            mViews.setInt(R.id.appwidget_layout_configure_frame, "setBackgroundColor", mWidgetProperties.getColorBackground()); // background
            mViews.setInt(R.id.appwidget_layout_agenda_day, "setTextColor", mWidgetProperties.getColorTextDate());
            mViews.setInt(R.id.appwidget_layout_agenda_weekday, "setTextColor", mWidgetProperties.getColorTextDate());
            mViews.setInt(R.id.appwidget_layout_agenda_month, "setTextColor", mWidgetProperties.getColorTextDate());
            mViews.setInt(R.id.appwidget_layout_divider_padding, "setBackgroundColor", mWidgetProperties.getColorDivider());

            // Because && binds tighter than ||, the first branch is taken in two cases. One is a
            // today background that differs from the list background and is not fully opaque. The
            // other is a header divider that is shown with a divider colour alpha below 255.
            if (mWidgetProperties.getColorListBackground() != mWidgetProperties.getColorBackgroundTodayList() && Color.alpha(mWidgetProperties.getColorBackgroundTodayList()) != 255
                    || (mWidgetProperties.getHeaderDivider() && (!mWidgetProperties.getHeaderDivider() || Color.alpha(mWidgetProperties.getColorDivider()) != 255))) {
                // translucent today background or divider: list background goes on the fill-rest view only
                mViews.setInt(R.id.appwidget_agenda_layout, "setBackgroundColor", Color.TRANSPARENT);
                mViews.setInt(R.id.appwidget_layout_fillrest, "setBackgroundColor", mWidgetProperties.getColorListBackground());
            } else {
                mViews.setInt(R.id.appwidget_agenda_layout, "setBackgroundColor", mWidgetProperties.getColorListBackground());
                mViews.setInt(R.id.appwidget_layout_fillrest, "setBackgroundColor", Color.TRANSPARENT);
            }

            // Only the date fields of this midnight-normalised calendar are read for the header
            // labels.
            Calendar calendar = SharedDateTimeUtil.setToMidnight(Calendar.getInstance());
            // In a right-to-left layout the day is converted to language-specific digits.
            // Otherwise it is plain decimal.
            String date = mRightToLeftLayout ? Util.getLanguageSpecificDigit(calendar.get(Calendar.DAY_OF_MONTH)) : String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            // Single-digit days are padded, so 5 becomes "05". The only exception is right-to-left
            // with Eastern Arabic digits, where the day stays unpadded.
            if (date.length() == 1 && (!mRightToLeftLayout || !Util.useEasternArabicDigits())) {
                date = "0" + date;
            }

            // The trailing space in each pattern separates the weekday from the next label in the
            // layout.
            mViews.setTextViewText(R.id.appwidget_layout_agenda_weekday, DateFormat.format(textShort ? "EEE " : "EEEE ", calendar));
            mViews.setTextViewText(R.id.appwidget_layout_agenda_day, date);

            if (textShort) {
                mViews.setTextViewText(R.id.appwidget_layout_agenda_month, DateFormat.format("MMM ", calendar));
            } else {
                mViews.setTextViewText(R.id.appwidget_layout_agenda_month, DateTimeUtil.formatMonth(mContext, calendar) + " ");
            }

            // The date area is clickable and visible only when the date is enabled; the intent
            // opens at the configured date start.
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

            // The whole header frame is hidden only when the date and every checked button are all
            // disabled.
            if (mWidgetProperties.isDateShow() || mWidgetProperties.isShowEventTaskButton() || mWidgetProperties.isShowTaskButton()
                    || mWidgetProperties.isShowConfigurationButton() || mWidgetProperties.isShowReloadButton()) {
                mViews.setViewVisibility(R.id.appwidget_layout_configure_frame, View.VISIBLE);
            } else {
                mViews.setViewVisibility(R.id.appwidget_layout_configure_frame, View.GONE);
            }

            // Previews skip the list's fill-in and service intents.
            if (!mShowPreviewVersion) {
                initFillInIntent();
                // forceWidgetUpdate is passed to the service intent here, unlike the partial
                // update, which always passes false.
                initWidgetServiceIntent(AppWidgetManager.INVALID_APPWIDGET_ID, 0L, forceWidgetUpdate);
            }

            initEmptyLayout();

            if (!mShowPreviewVersion) {
                mAppWidgetManager.updateAppWidget(mAppWidgetId, mViews);
            }
            // Runs for previews too. It tells the list collection to reload its data after the
            // views have been pushed.
            WidgetProvider.notifyAppWidgetViewDataChangedId(mAppWidgetManager, mAppWidgetId, R.id.appwidget_layout_list);

        }
        return mViews;
    }
}
