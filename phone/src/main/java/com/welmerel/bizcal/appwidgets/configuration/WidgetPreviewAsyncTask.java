package com.welmerel.bizcal.appwidgets.configuration;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.appwidgets.provider.WidgetProviderUtilAgendaTask;
import com.welmerel.bizcal.appwidgets.provider.WidgetProviderUtilDay;
import com.welmerel.bizcal.appwidgets.provider.WidgetProviderUtilDayPro;
import com.welmerel.bizcal.appwidgets.provider.WidgetProviderUtilIcon;
import com.welmerel.bizcal.appwidgets.provider.WidgetProviderUtilMonth;
import com.welmerel.bizcal.appwidgets.provider.WidgetProviderUtilWeek;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.util.LogUtil;

import java.lang.ref.WeakReference;

/**
 * Draws the preview version of a widget in the background with the given (unsaved) properties,
 * the same way the widget itself is drawn, and hands the views to the listener on the UI thread.
 * Parameters of execute: force a reload of the shown items, show the progress bar while drawing.
 */
public class WidgetPreviewAsyncTask extends AsyncTask<Boolean, Void, RemoteViews> {

    /** Receives the drawn preview; notifyDataChanged tells whether list items must be reloaded. */
    public interface OnPreviewDrawnListener {
        void onPreviewDrawn(boolean notifyDataChanged, RemoteViews preview);
    }

    private final WeakReference<WidgetConfigureActivity> mActivity;
    private final Context mContext;
    private final WidgetProperties mWidgetProperties;
    private final int mAppWidgetId;
    private final OnPreviewDrawnListener mListener;
    private boolean mNotifyDataChanged;
    private boolean mShowProgressbar;

    public WidgetPreviewAsyncTask(WidgetConfigureActivity activity, WidgetProperties widgetProperties, int appWidgetId,
                                  OnPreviewDrawnListener listener) {
        mActivity = new WeakReference<>(activity);
        mContext = activity.getApplicationContext();
        mWidgetProperties = widgetProperties;
        mAppWidgetId = appWidgetId;
        mListener = listener;
    }

    @Override
    protected RemoteViews doInBackground(Boolean... params) {
        mNotifyDataChanged = params.length > 0 && params[0] != null && params[0];
        mShowProgressbar = params.length > 1 && params[1] != null && params[1];
        if (mShowProgressbar) {
            publishProgress();
        }
        if (isCancelled()) {
            return null;
        }
        try {
            return drawPreview(mContext, mWidgetProperties, mAppWidgetId);
        } catch (RuntimeException e) {
            // A preview that fails to draw leaves the old one in place.
            LogUtil.logException(e);
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        WidgetConfigureActivity activity = mActivity.get();
        if (activity != null) {
            activity.setPreviewProgressVisibility(true);
        }
    }

    @Override
    protected void onPostExecute(RemoteViews preview) {
        WidgetConfigureActivity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.setPreviewProgressVisibility(false);
        if (mListener != null) {
            mListener.onPreviewDrawn(mNotifyDataChanged, preview);
        }
    }

    @Override
    protected void onCancelled(RemoteViews preview) {
        WidgetConfigureActivity activity = mActivity.get();
        if (activity != null) {
            activity.setPreviewProgressVisibility(false);
        }
    }

    /**
     * Draws the preview version of a widget of the properties' type. Previews are never pushed to
     * the widget host. Returns null without properties.
     */
    public static RemoteViews drawPreview(Context context, WidgetProperties properties, int appWidgetId) {
        if (context == null || properties == null || properties.getWidgetType() == null) {
            return null;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int requestCode = appWidgetId * 1000;
        long now = SettingsHelper.Widget.WIDGET_CALENDAR_TIME_NONE;
        switch (properties.getWidgetType()) {
            case MONTH:
                return new WidgetProviderUtilMonth(context, appWidgetId, requestCode, now, true)
                        .updateMonthWidget(manager, properties, false, true, 0, 0, false);
            case WEEK:
                return new WidgetProviderUtilWeek(context, appWidgetId, requestCode, now, true, false, false)
                        .updateWeekWidget(manager, properties, false, true, 0, 0, false);
            case DAYPRO:
                return new WidgetProviderUtilDayPro(context, appWidgetId, requestCode, now, true, false, false)
                        .updateDayProWidget(manager, properties, false, true, 0, 0, true, false);
            case DAY:
                return new WidgetProviderUtilDay(context, appWidgetId, requestCode, true)
                        .updateDayWidget(manager, properties, false);
            case AGENDA:
            case TASK:
                return new WidgetProviderUtilAgendaTask(context, appWidgetId, requestCode, true)
                        .updateAgendaTaskWidget(manager, properties, false);
            case ICON:
                return new WidgetProviderUtilIcon(context, appWidgetId, requestCode, true)
                        .updateIconWidget(manager, properties);
            default:
                return null;
        }
    }
}
