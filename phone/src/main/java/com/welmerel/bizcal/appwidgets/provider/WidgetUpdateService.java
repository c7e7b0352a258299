/*
 * Queues widget redraw requests on a background job and, when each is handled, rebuilds the widget
 * of the requested kind. enqueueWork packs its arguments into an Intent under a fixed action and
 * hands it to JobIntentService, and onHandleWork reads the same extras back, so the extra keys and
 * the action string must match on both sides. Both sides stop silently when calendar permission is
 * missing. If a request carries no calendar time, a time stored for that widget is used, unless
 * its start is over half an hour old, in which case the stored entry is removed.
 */
package com.welmerel.bizcal.appwidgets.provider;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.welmerel.bizcal.appwidgets.WidgetType;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;

import java.util.Calendar;

public class WidgetUpdateService extends JobIntentService {

    /**
     * Every request from this class is queued under this one id, as JobIntentService expects a
     * single id per service class.
     */
    private static final int JOB_ID = 1001;

    // marks that no calendar time was passed or stored for the widget
    private static final long CALENDAR_WIDGET_TIME_NONE = -666999666L;

    public static void enqueueWork(Context context, int appWidgetId, int requestCode,
                                   long calendarWidgetTime, boolean showPreviewVersion, boolean showSmallVersionWithoutData,
                                   WidgetType widgetType, boolean showAllDayExpanded, boolean showTimeLineExpanded,
                                   boolean fullListViewRefresh) {

        // Without permission nothing is queued at all.
        if (!PermissionGroupHelper.hasCalendarPermission(context)) {
            return;
        }

        Intent intent = new Intent();
        // Must equal the action checked in onHandleWork, or the queued work is dropped there.
        intent.setAction("appwidget.update.service.intent.action.update.widget");
        intent.putExtra("appWidgetId", appWidgetId);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("calendarTime", calendarWidgetTime);
        intent.putExtra("showPreviewVersion", showPreviewVersion);
        intent.putExtra("showSmallVersionWithoutData", showSmallVersionWithoutData);
        intent.putExtra("showAllDayExpanded", showAllDayExpanded);
        intent.putExtra("showTimeLineExpanded", showTimeLineExpanded);
        // The enum travels as a Serializable and is cast back from getSerializableExtra when
        // handled.
        intent.putExtra("widgetType", widgetType);
        intent.putExtra("fullListViewRefresh", fullListViewRefresh);

        enqueueWork(context, WidgetUpdateService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // Ignores any intent that lacks this service's update action.
        if (intent.getAction() == null ||
                !intent.getAction().equals("appwidget.update.service.intent.action.update.widget")) {
            return;
        }

        // Checked again because permission can be revoked between queueing and handling.
        if (!PermissionGroupHelper.hasCalendarPermission(this)) {
            return;
        }

        int appWidgetId = intent.getIntExtra("appWidgetId", 0);
        // Falls back to a code derived from the widget id, e.g. widget 7 gets 7000.
        int requestCode = intent.getIntExtra("requestCode", 1000 * appWidgetId);
        // A missing extra is treated the same as an explicit "none" time.
        long calendarWidgetTime = intent.getLongExtra("calendarTime", CALENDAR_WIDGET_TIME_NONE);

        if (calendarWidgetTime == CALENDAR_WIDGET_TIME_NONE) {
            long[] arr = SettingsHelper.Widget.getWidgetCalendarTime(this, appWidgetId);
            long start = arr[0];
            long stored = arr[1];
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (stored != CALENDAR_WIDGET_TIME_NONE) {
                // Example: with the current time at 12:00, a start before 11:30 (30 minutes,
                // 1,800,000 ms) drops the stored entry and the time stays "none"; a start of 11:45
                // reuses the stored time.
                if (start < currentTime - AlarmManager.INTERVAL_HALF_HOUR) {
                    SettingsHelper.Widget.removeWidgetCalendarTime(this, appWidgetId);
                } else {
                    calendarWidgetTime = stored;
                }
            }
        }

        boolean showPreviewVersion = intent.getBooleanExtra("showPreviewVersion", false);
        boolean showAllDayExpanded = intent.getBooleanExtra("showAllDayExpanded", false);
        boolean showTimeLineExpanded = intent.getBooleanExtra("showTimeLineExpanded", false);
        boolean showSmallVersionWithoutData = intent.getBooleanExtra("showSmallVersionWithoutData", false);
        boolean fullListViewRefresh = intent.getBooleanExtra("fullListViewRefresh", false);
        WidgetType widgetType = (WidgetType) intent.getSerializableExtra("widgetType");

        switch (widgetType) {
            case MONTH:
                WidgetProviderUtilMonth.createMonthWidget(AppWidgetManager.getInstance(getApplicationContext()), this, appWidgetId, requestCode, calendarWidgetTime, showPreviewVersion, showSmallVersionWithoutData, false);
                break;
            case WEEK:
                WidgetProviderUtilWeek.createWeekWidget(AppWidgetManager.getInstance(getApplicationContext()), this, appWidgetId, requestCode, calendarWidgetTime, showPreviewVersion, showSmallVersionWithoutData, showAllDayExpanded, showTimeLineExpanded, false);
                break;
            case DAY:
                // The day widget receives no calendar time; null is passed in that slot instead.
                WidgetProviderUtilDay.createDayWidget(AppWidgetManager.getInstance(getApplicationContext()), this, appWidgetId, requestCode, showPreviewVersion, null, fullListViewRefresh);
                break;
            case AGENDA:
            // AGENDA and TASK fall through to one shared builder.
            case TASK:
                WidgetProviderUtilAgendaTask.createAgendaTaskWidget(AppWidgetManager.getInstance(getApplicationContext()), this, appWidgetId, requestCode, showPreviewVersion, fullListViewRefresh);
                break;
            case ICON:
                WidgetProviderUtilIcon.createIconWidget(AppWidgetManager.getInstance(getApplicationContext()), this, appWidgetId, requestCode, showPreviewVersion);
                break;
            case DAYPRO:
                WidgetProviderUtilDayPro.createDayProWidget(AppWidgetManager.getInstance(getApplicationContext()), this, appWidgetId, requestCode, calendarWidgetTime, showPreviewVersion, showSmallVersionWithoutData, showAllDayExpanded, showTimeLineExpanded, fullListViewRefresh, false);
                break;
            // Any widget type not listed above is rejected.
            default:
                throw new IllegalArgumentException("Illegal WidgetType");
        }
    }
}
