/*
 * Receives home-screen widget broadcasts for the app's calendar widgets, both system update
 * requests and the widgets' own click actions, and turns each into a re-render or an activity
 * launch. An update broadcast first writes one-shot flags into each widget's stored settings;
 * onUpdate then reads and clears them and hands them to callWidgetUpdate, which picks a worker
 * below API 36 or a per-widget handler from 36 on. Navigation actions move a date, store it as the
 * widget's calendar time and re-render; list-item clicks open maps, detail views, the dialer,
 * email, contacts or a browser, or save task changes. Static helpers let the rest of the app
 * broadcast updates to every provider and look up widget ids. When calendar permission is missing
 * and the store build makes it mandatory, widgets get an error layout that opens widget
 * configuration.
 */
package com.welmerel.bizcal.appwidgets.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.appwidgets.WidgetType;
import com.welmerel.bizcal.appwidgets.provider.update.WidgetUpdateWorkerAgendaTask;
import com.welmerel.bizcal.appwidgets.provider.update.WidgetUpdateWorkerDay;
import com.welmerel.bizcal.appwidgets.provider.update.WidgetUpdateWorkerDayPro;
import com.welmerel.bizcal.appwidgets.provider.update.WidgetUpdateWorkerIcon;
import com.welmerel.bizcal.appwidgets.provider.update.WidgetUpdateWorkerMonth;
import com.welmerel.bizcal.appwidgets.provider.update.WidgetUpdateWorkerWeek;
import com.welmerel.bizcal.appwidgets.provider.update.android16.WidgetUpdateHandlerAgendaTask;
import com.welmerel.bizcal.appwidgets.provider.update.android16.WidgetUpdateHandlerDay;
import com.welmerel.bizcal.appwidgets.provider.update.android16.WidgetUpdateHandlerDayPro;
import com.welmerel.bizcal.appwidgets.provider.update.android16.WidgetUpdateHandlerIcon;
import com.welmerel.bizcal.appwidgets.provider.update.android16.WidgetUpdateHandlerMonth;
import com.welmerel.bizcal.appwidgets.provider.update.android16.WidgetUpdateHandlerWeek;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.ops.ItemLoaderHelper;
import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.ui.GoProActivity;
import com.welmerel.bizcal.ui.MainActivity;
import com.welmerel.bizcal.ui.dialogs.DialogActivity;
import com.welmerel.bizcal.ui.dialogs.PhoneEmailCallDialogFragment;
import com.welmerel.bizcal.ui.gopro.features.data.ProFeaturesThemesAndConfigurationKt;
import com.welmerel.bizcal.util.AppLanguageUtil;
import com.welmerel.bizcal.util.EventUtil;
import com.welmerel.bizcal.util.IntentUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.StoreUtil;
import com.welmerel.bizcal.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Manifest-registered receiver, and base of a provider family. onReceive handles
 * ACTION_APPWIDGET_UPDATE itself, so the superclass's update dispatch never runs for it. onUpdate
 * is reached only through the calls below, and the flags set in onReceive are always in place
 * before it reads them.
 */
public class WidgetProvider extends AppWidgetProvider {

    /**
     * Set in onReceive from the refresh-button extra and read in onUpdate during the same
     * broadcast. It lives on the receiver instance, not in settings, so it never carries over into
     * a later broadcast.
     */
    private boolean mButtonClicked;

    /**
     * Names the provider whose widget ids are fetched when an update broadcast carries no id
     * array. A subclass can assign its own class here so that lookup targets its own component.
     */
    protected Class mWidgetProviderClass = WidgetProvider.class;

    /**
     * Re-renders each given widget. It shows the permission error or the first-run layout, or
     * queues a type-specific update with the one-shot flags that onReceive stored for that id.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Runs before any getString call below, so the error message is read after the language
        // helper has been applied.
        AppLanguageUtil.setAppLanguageForPreApi33Devices(context);
        boolean hasCalPermission = PermissionGroupHelper.hasCalendarPermission(context);
        // Missing permission alone is not enough. The error layout appears only when StoreUtil
        // also marks the permission as mandatory; otherwise widgets render without it.
        boolean requestPermission = !hasCalPermission && StoreUtil.isCalendarPermissionMandatory();

        for (int viewId : appWidgetIds) {
            if (requestPermission) {
                // The request code is derived from the widget id so each widget's PendingIntent
                // stays distinct. For example, widget 7 passes 7000 and getDefaultErrorWidget uses
                // 7001.
                getDefaultErrorWidget(appWidgetManager, context, viewId, viewId * 1000, context.getString(R.string.widget_error_permission));
            } else {
                // Marks widget types that draw a scrolling list, which decides whether the
                // full-list flag is consumed and whether list data is notified after a colour
                // change.
                boolean hasList = false;
                WidgetProperties widgetProperties = SettingsHelper.Widget.getWidgetPreferences(context, viewId);
                if (widgetProperties != null) {
                    // Returns true only when the system colours differ from the saved ones. The
                    // properties are written back in that case alone, so the next read sees the
                    // new colours.
                    boolean dynamicColorsWereRefreshed = widgetProperties.refreshDynamicColorsFromSystem(context);
                    if (dynamicColorsWereRefreshed) {
                        SettingsHelper.Widget.setWidgetPreferences(context, viewId, widgetProperties);
                    }
                    // MONTH, WEEK and ICON fall through with hasList false. DAY, AGENDA and TASK
                    // always have a list. DAYPRO has one only when it shows tasks and its list
                    // size setting is not 0.
                    switch (widgetProperties.getWidgetType()) {
                        case DAY:
                        case AGENDA:
                        case TASK: {
                            hasList = true;
                        } break;
                        case DAYPRO: {
                            hasList = widgetProperties.isDayproShowTasks() && widgetProperties.getDayProListSize() != 0;
                        } break;
                    }
                    // Reading this flag also resets it, so a show-loading request set by onReceive
                    // applies to exactly one render of this widget.
                    boolean showLoadingVersion = SettingsHelper.Widget.getWidgetShowLoadingVersionAndSetBackToDefault(context, viewId);
                    boolean fullListRefresh = false;
                    // The stored full-list flag is read, and thereby cleared, only for list
                    // widgets when deviceHasEmuiRom() is true or the refresh button was pressed.
                    // In every other case it stays stored and this render gets false.
                    if (hasList && (EventUtil.deviceHasEmuiRom() || mButtonClicked)) {
                        fullListRefresh = SettingsHelper.Widget.getWidgetFullListRefreshAndSetBackToDefault(context, viewId);
                    }

                    // Regular updates pass WIDGET_CALENDAR_TIME_NONE rather than a date and never
                    // expand the all-day area or timeline. Navigation actions supply their own
                    // time through onReceive instead.
                    callWidgetUpdate(context, viewId, SettingsHelper.Widget.WIDGET_CALENDAR_TIME_NONE, widgetProperties.getWidgetType(), false, false, fullListRefresh, showLoadingVersion, mButtonClicked);

                    // reset
                    mButtonClicked = false;
                    // After a colour refresh the list rows must be rebuilt as well, but only for
                    // list widgets. Below API 36 this goes through
                    // notifyAppWidgetViewDataChangedId.
                    if (dynamicColorsWereRefreshed && hasList) {
                        notifyAppWidgetViewDataChangedId(appWidgetManager, viewId, R.id.appwidget_layout_list);
                    }
                } else {
                    // No stored properties means the widget has not been configured yet. It gets
                    // the initial layout, whose tap opens the configuration screen.
                    getInitialLoadingWidget(appWidgetManager, context, viewId, viewId * 1000);
                }
            }
        }

        // Called once per onUpdate after the loop, even when every widget got the permission
        // error.
        WidgetOrientationJobService.startService(context);
    }

    /**
     * Deletes each removed widget's settings file so its stored properties, calendar time and
     * flags do not outlive the widget.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            SettingsHelper.Widget.removeWidgetPreferencesFile(context, appWidgetId);
        }
    }

    /**
     * Dispatches on the intent action; an intent with no action is ignored before the superclass
     * sees it. Every navigation action shares one pattern: take the first id, check permission,
     * then re-render through callWidgetUpdate.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null) return;

        // Read once for all branches. The update branch uses the whole array; every other action
        // uses only element 0 and falls back to widget id 0 when the extra is absent.
        int[] appWidgetIds = intent.getIntArrayExtra("appwidget.intent.update.appwidget.ids");
        switch (intent.getAction()) {
            case AppWidgetManager.ACTION_APPWIDGET_UPDATE: {
                if (context != null) {
                    // When deviceHasEmuiRom() is true, worker scheduling is started first and an
                    // IllegalStateException from it is logged, not thrown. The whole update is
                    // then dropped while the screen is not interactive.
                    if (EventUtil.deviceHasEmuiRom()) {
                        try {
                            HuaweiUpdateWorker.scheduleWork(context, true);
                        } catch (IllegalStateException e) {
                            LogUtil.logException(e);
                        }

                        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        if (powerManager != null && !powerManager.isInteractive()) return;
                    }

                    // Stored in the field instead of a local because onUpdate, called below, reads
                    // it. It defaults to false for system-sent updates that lack the extra.
                    mButtonClicked = intent.getBooleanExtra("appwidget.intent.update.appwidget.refresh.button.clicked", false);
                    boolean fullListRefresh = intent.getBooleanExtra("appwidget.intent.update.appwidget.full.listview.refresh", false);
                    boolean showLoadingVersion = intent.getBooleanExtra("appwidget.intent.update.appwidget.show.loading.version", false);

                    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
                    // The full-list flag is written to settings only in this case. Otherwise any
                    // earlier stored value is left as it is, matching the read condition in
                    // onUpdate.
                    boolean triggerSwitchToLoadingScreen = EventUtil.deviceHasEmuiRom() || mButtonClicked;

                    if (appWidgetIds != null) {
                        for (int appWidgetId : appWidgetIds) {
                            // A stored calendar time is removed only when the extra exists and is
                            // true; absent or false leaves the widget on its current date.
                            if (intent.hasExtra("appwidget.factory.intent.extra.widget.delete.refresh.shared.preferences")) {
                                boolean removeWidgetCalendarTime = intent.getBooleanExtra("appwidget.factory.intent.extra.widget.delete.refresh.shared.preferences", false);
                                if (removeWidgetCalendarTime) {
                                    SettingsHelper.Widget.removeWidgetCalendarTime(context, appWidgetId);
                                }
                            }
                            if (triggerSwitchToLoadingScreen) {
                                if (fullListRefresh) {
                                    SettingsHelper.Widget.setWidgetFullListRefresh(context, appWidgetId, true);
                                } else {
                                    SettingsHelper.Widget.removeWidgetFullListRefresh(context, appWidgetId);
                                }
                            }
                            // Unlike the full-list flag, the show-loading flag is always
                            // overwritten, set or removed, so a stale true from an earlier
                            // broadcast cannot leak into this render.
                            if (showLoadingVersion) {
                                SettingsHelper.Widget.setWidgetShowLoadingVersion(context, appWidgetId, true);
                            } else {
                                SettingsHelper.Widget.removeWidgetShowLoadingVersion(context, appWidgetId);
                            }
                        }

                        // The flags written above are consumed in onUpdate through the
                        // getXAndSetBackToDefault reads, so this order of writing first and
                        // calling second is required.
                        onUpdate(context, widgetManager, appWidgetIds);
                    } else {
                        // Without an id array, every widget of mWidgetProviderClass is refreshed.
                        // The calendar-time removal extra is not honoured on this path.
                        ComponentName widgetComponentName = new ComponentName(context, mWidgetProviderClass);
                        appWidgetIds = widgetManager.getAppWidgetIds(widgetComponentName);
                        if (appWidgetIds != null) {
                            for (int appWidgetId : appWidgetIds) {
                                if (triggerSwitchToLoadingScreen) {
                                    if (fullListRefresh) {
                                        SettingsHelper.Widget.setWidgetFullListRefresh(context, appWidgetId, true);
                                    } else {
                                        SettingsHelper.Widget.removeWidgetFullListRefresh(context, appWidgetId);
                                    }
                                }
                                if (showLoadingVersion) {
                                    SettingsHelper.Widget.setWidgetShowLoadingVersion(context, appWidgetId, true);
                                } else {
                                    SettingsHelper.Widget.removeWidgetShowLoadingVersion(context, appWidgetId);
                                }
                            }

                            onUpdate(context, widgetManager, appWidgetIds);
                        }
                    }
                }
            } break;
            // Both arrows share one block; the action string only picks the sign of the day shift
            // applied to the incoming timestamp.
            case "appwidget.factory.intent.action.week.show.previous":
            case "appwidget.factory.intent.action.week.show.next": {
                int appWidgetId = 0;
                if (appWidgetIds != null) {
                    appWidgetId = appWidgetIds[0];
                }
                boolean hasCalPermission = PermissionGroupHelper.hasCalendarPermission(context);
                if (!hasCalPermission && StoreUtil.isCalendarPermissionMandatory()) {
                    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                    getDefaultErrorWidget(widgetManager, context, appWidgetId, appWidgetId * 1000, context.getString(R.string.widget_error_permission));
                } else {
                    Calendar calendar = Calendar.getInstance();
                    // The base date is the timestamp the widget was showing, taken from the extra;
                    // it falls back to now when absent.
                    calendar.setTimeInMillis(intent.getLongExtra("appwidget.factory.intent.extra.timestamp", calendar.getTimeInMillis()));
                    // The step defaults to 7 days. A sender passing 1 moves the view by one day,
                    // so "previous" from the 10th lands on the 9th.
                    int days = intent.getIntExtra("appwidget.factory.intent.extra.scroll.amount", 7);
                    if (intent.getAction().equals("appwidget.factory.intent.action.week.show.previous")) {
                        calendar.add(Calendar.DAY_OF_YEAR, -days);
                    } else if (intent.getAction().equals("appwidget.factory.intent.action.week.show.next")) {
                        calendar.add(Calendar.DAY_OF_YEAR, days);
                    }
                    boolean expandAllDayArea = intent.getBooleanExtra("appwidget.factory.intent.extra.expand.allday.area", false);
                    boolean expandTimeline = intent.getBooleanExtra("appwidget.factory.intent.extra.expand.timeline", false);

                    // The ordinal extra, defaulting to WEEK, chooses which update path runs, so a
                    // DAYPRO widget can use these actions too. The expand flags from the intent
                    // are passed along unchanged.
                    WidgetType type = WidgetType.values()[intent.getIntExtra("appwidget.factory.intent.extra.widget.type.ordinal", WidgetType.WEEK.ordinal())];
                    // The new date is persisted as this widget's calendar time. Only the reset
                    // actions, the removal extra and options changes clear it.
                    SettingsHelper.Widget.setWidgetCalendarTime(context, appWidgetId, calendar.getTimeInMillis());
                    // Navigation renders always request the loading version and count as a button
                    // click, and never force a full list refresh.
                    callWidgetUpdate(context, appWidgetId, calendar.getTimeInMillis(), type, expandAllDayArea, expandTimeline, false, true, true);
                }
            } break;
            // Toggling the all-day area keeps the displayed timestamp from the extra without
            // shifting or storing it. The timeline is always passed as collapsed.
            case "appwidget.factory.intent.action.week.expand.allday.area": {
                int appWidgetId = 0;
                if (appWidgetIds != null) {
                    appWidgetId = appWidgetIds[0];
                }
                boolean hasCalPermission = PermissionGroupHelper.hasCalendarPermission(context);
                if (!hasCalPermission && StoreUtil.isCalendarPermissionMandatory()) {
                    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                    getDefaultErrorWidget(widgetManager, context, appWidgetId, appWidgetId * 1000, context.getString(R.string.widget_error_permission));
                } else {
                    boolean expandAllDayArea = intent.getBooleanExtra("appwidget.factory.intent.extra.expand.allday.area", false);
                    WidgetType type = WidgetType.values()[intent.getIntExtra("appwidget.factory.intent.extra.widget.type.ordinal", WidgetType.WEEK.ordinal())];
                    callWidgetUpdate(context, appWidgetId, intent.getLongExtra("appwidget.factory.intent.extra.timestamp", Calendar.getInstance().getTimeInMillis()), type, expandAllDayArea, false, false, true, true);
                }
            } break;
            // Mirror of the all-day toggle. Only the timeline flag comes from the intent, and the
            // all-day area is passed as collapsed.
            case "appwidget.factory.intent.action.week.expand.time": {
                int appWidgetId = 0;
                if (appWidgetIds != null) {
                    appWidgetId = appWidgetIds[0];
                }
                boolean hasCalPermission = PermissionGroupHelper.hasCalendarPermission(context);
                if (!hasCalPermission && StoreUtil.isCalendarPermissionMandatory()) {
                    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                    getDefaultErrorWidget(widgetManager, context, appWidgetId, appWidgetId * 1000, context.getString(R.string.widget_error_permission));
                } else {
                    boolean expandTimeline = intent.getBooleanExtra("appwidget.factory.intent.extra.expand.timeline", false);
                    WidgetType type = WidgetType.values()[intent.getIntExtra("appwidget.factory.intent.extra.widget.type.ordinal", WidgetType.WEEK.ordinal())];
                    callWidgetUpdate(context, appWidgetId, intent.getLongExtra("appwidget.factory.intent.extra.timestamp", Calendar.getInstance().getTimeInMillis()), type, false, expandTimeline, false, true, true);
                }
            } break;
            // Returning to the present removes the stored date and renders with the none-time
            // constant. The type is fixed to WEEK here regardless of any ordinal extra.
            case "appwidget.factory.intent.action.week.reset": {
                int appWidgetId = 0;
                if (appWidgetIds != null) {
                    appWidgetId = appWidgetIds[0];
                }
                boolean hasCalPermission = PermissionGroupHelper.hasCalendarPermission(context);
                if (!hasCalPermission && StoreUtil.isCalendarPermissionMandatory()) {
                    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                    getDefaultErrorWidget(widgetManager, context, appWidgetId, appWidgetId * 1000, context.getString(R.string.widget_error_permission));
                } else {
                    SettingsHelper.Widget.removeWidgetCalendarTime(context, appWidgetId);
                    callWidgetUpdate(context, appWidgetId, SettingsHelper.Widget.WIDGET_CALENDAR_TIME_NONE, WidgetType.WEEK, false, false, false, true, true);
                }
            } break;
            // Month navigation steps by a whole month or by a number of weeks, chosen from a float
            // scroll amount that must equal one of the exact fractions below.
            case "appwidget.factory.intent.action.month.show.previous":
            case "appwidget.factory.intent.action.month.show.next": {
                int appWidgetId = 0;
                if (appWidgetIds != null) {
                    appWidgetId = appWidgetIds[0];
                }
                boolean hasCalPermission = PermissionGroupHelper.hasCalendarPermission(context);
                if (!hasCalPermission && StoreUtil.isCalendarPermissionMandatory()) {
                    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                    getDefaultErrorWidget(widgetManager, context, appWidgetId, appWidgetId * 1000, context.getString(R.string.widget_error_permission));
                } else {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(intent.getLongExtra("appwidget.factory.intent.extra.timestamp", calendar.getTimeInMillis()));

                    // Default 1 means one calendar month. Calendar.add clamps the day, so January
                    // 31 plus one month gives the last day of February.
                    float scroll = intent.getFloatExtra("appwidget.factory.intent.extra.scroll.amount", 1f);
                    if (scroll == 1f) {
                        if (intent.getAction().equals("appwidget.factory.intent.action.month.show.previous")) {
                            calendar.add(Calendar.MONTH, -1);
                        } else if (intent.getAction().equals("appwidget.factory.intent.action.month.show.next")) {
                            calendar.add(Calendar.MONTH, 1);
                        }
                    } else {
                        // Each fraction maps to a fixed day step: 3/5 gives 28 days, 9/20 gives
                        // 21, 3/10 gives 14 and 3/20 gives 7. The test is exact float equality,
                        // and any other value leaves the date unchanged, though it is still stored
                        // below.
                        if (scroll == 3f / 5f) {
                            if (intent.getAction().equals("appwidget.factory.intent.action.month.show.previous")) {
                                calendar.add(Calendar.DAY_OF_MONTH, -28);
                            } else if (intent.getAction().equals("appwidget.factory.intent.action.month.show.next")) {
                                calendar.add(Calendar.DAY_OF_MONTH, 28);
                            }
                        } else if (scroll == 9f / 20f) {
                            if (intent.getAction().equals("appwidget.factory.intent.action.month.show.previous")) {
                                calendar.add(Calendar.DAY_OF_MONTH, -21);
                            } else if (intent.getAction().equals("appwidget.factory.intent.action.month.show.next")) {
                                calendar.add(Calendar.DAY_OF_MONTH, 21);
                            }
                        } else if (scroll == 3f / 10f) {
                            if (intent.getAction().equals("appwidget.factory.intent.action.month.show.previous")) {
                                calendar.add(Calendar.DAY_OF_MONTH, -14);
                            } else if (intent.getAction().equals("appwidget.factory.intent.action.month.show.next")) {
                                calendar.add(Calendar.DAY_OF_MONTH, 14);
                            }
                        } else if (scroll == 3f / 20f) {
                            if (intent.getAction().equals("appwidget.factory.intent.action.month.show.previous")) {
                                calendar.add(Calendar.DAY_OF_MONTH, -7);
                            } else if (intent.getAction().equals("appwidget.factory.intent.action.month.show.next")) {
                                calendar.add(Calendar.DAY_OF_MONTH, 7);
                            }
                        }
                    }
                    // Stored like the week date, then rendered as MONTH, whatever type the sender
                    // had.
                    SettingsHelper.Widget.setWidgetCalendarTime(context, appWidgetId, calendar.getTimeInMillis());
                    callWidgetUpdate(context, appWidgetId, calendar.getTimeInMillis(), WidgetType.MONTH, false, false, false, true, true);
                }
            } break;
            // Like the week reset, except the render is not flagged as a button click.
            case "appwidget.factory.intent.action.month.reset": {
                int appWidgetId = 0;
                if (appWidgetIds != null) {
                    appWidgetId = appWidgetIds[0];
                }
                boolean hasCalPermission = PermissionGroupHelper.hasCalendarPermission(context);
                if (!hasCalPermission && StoreUtil.isCalendarPermissionMandatory()) {
                    AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                    getDefaultErrorWidget(widgetManager, context, appWidgetId, appWidgetId * 1000, context.getString(R.string.widget_error_permission));
                } else {
                    SettingsHelper.Widget.removeWidgetCalendarTime(context, appWidgetId);
                    callWidgetUpdate(context, appWidgetId, SettingsHelper.Widget.WIDGET_CALENDAR_TIME_NONE, WidgetType.MONTH, false, false, false, true, false);
                }
            } break;
            // The extras are tested in a fixed order and the first one present wins. An intent
            // carrying both a location and an item id therefore opens maps, not the detail view.
            case "appwidget.factory.intent.action.list.item": {
                if (intent.hasExtra("appwidget.factory.intent.extra.location")) {
                    String location = intent.getStringExtra("appwidget.factory.intent.extra.location");
                    if (location != null) {
                        // When no app handles the maps intent, the exception is logged and a short
                        // toast asks the user to install a map app, instead of the receiver
                        // crashing.
                        Intent intentMaps = IntentUtil.getIntentMaps(location);
                        try {
                            context.startActivity(intentMaps);
                        } catch(ActivityNotFoundException e) {
                            LogUtil.logException(e);
                            Toast.makeText(context, context.getString(R.string.install_map_application_hint), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (intent.hasExtra("appwidget.factory.intent.extra.task.status")) {
                    // When deviceHasEmuiRom() is true, the full-list flag of the first widget is
                    // cleared and, after saving, every widget is refreshed with the loading
                    // version and no full list refresh. The show-loading flag is cleared on every
                    // device.
                    boolean manualSave = EventUtil.deviceHasEmuiRom();
                    if (appWidgetIds != null) {
                        if (manualSave) {
                            SettingsHelper.Widget.removeWidgetFullListRefresh(context, appWidgetIds[0]);
                        }
                        SettingsHelper.Widget.removeWidgetShowLoadingVersion(context, appWidgetIds[0]);
                    }
                    // Saves the checkbox state from the intent, using the task's item id and its
                    // parent id as delivered by the list row.
                    Task.saveStatus(context, intent.getStringExtra("appwidget.factory.intent.extra.task.item.id"), intent.getStringExtra("appwidget.factory.intent.extra.task.parent.id"), intent.getBooleanExtra("appwidget.factory.intent.extra.task.status", false));
                    if (manualSave) {
                        updateAllWidgets(context, false, true);
                    }
                } else if (intent.hasExtra("appwidget.factory.intent.extra.task.postpone")) {
                    boolean manualSave = EventUtil.deviceHasEmuiRom();
                    if (appWidgetIds != null) {
                        if (manualSave) {
                            SettingsHelper.Widget.removeWidgetFullListRefresh(context, appWidgetIds[0]);
                        }
                        SettingsHelper.Widget.removeWidgetShowLoadingVersion(context, appWidgetIds[0]);
                    }
                    String taskId = intent.getStringExtra("appwidget.factory.intent.extra.task.postpone");
                    if (!TextUtils.isEmpty(taskId)) {
                        Task task = ItemLoaderHelper.loadTask(context, taskId);
                        if (task != null) {
                            Util.postponeTask(context, task, Settings.Tasks.getTasksPostponeTime(context), false);
                        }
                    }
                    if (manualSave) {
                        updateAllWidgets(context, false, false);
                    }
                } else if (intent.hasExtra("appwidget.factory.intent.extra.item.id")) {
                    // Item type defaults to 0 and the begin and end times to -1 when the row did
                    // not supply them; IntentUtil builds the detail view from these values.
                    String itemId = intent.getStringExtra("appwidget.factory.intent.extra.item.id");
                    if (itemId != null) {
                        Intent detailViewIntent = IntentUtil.getIntentDetailView(intent.getIntExtra("appwidget.factory.intent.extra.item.type", 0), itemId, intent.getLongExtra("appwidget.factory.intent.extra.item.begin.time", (long) -1), intent.getLongExtra("appwidget.factory.intent.extra.item.end.time", (long) -1));
                        context.startActivity(detailViewIntent);
                    }
                } else if (intent.hasExtra("appwidget.factory.intent.extra.viewpager.position")) {
                    // -1 marks a missing pager position, which makes this branch open nothing.
                    int defaultView = intent.getIntExtra("appwidget.factory.intent.extra.viewpager.position", -1);
                    long time = intent.getLongExtra("appwidget.factory.intent.extra.item.begin.time", (long) -1);
                    if (time > 0L) {
                        // Only negative offsets change the time, which moves later by their size.
                        // At UTC-5 the offset is -18,000,000 ms, so five hours are added; zones at
                        // or east of UTC keep the value as sent.
                        long offset = TimeZone.getDefault().getOffset(time);
                        if (offset < 0) {
                            time -= offset;
                        }
                    }
                    if (defaultView != -1) {
                        Intent appViewIntent = IntentUtil.getIntentAppView(defaultView, time);
                        context.startActivity(appViewIntent);
                    }
                } else if (intent.hasExtra("appwidget.factory.intent.extra.birthday.contact.info")) {
                    if (context != null) {
                        String dataUriAsString = intent.getStringExtra("appwidget.factory.intent.extra.birthday.contact.info");
                        if (dataUriAsString != null) {
                            // Mode 1 is QuickContact.MODE_SMALL, and the tapped view's source
                            // bounds anchor the contact badge.
                            ContactsContract.QuickContact.showQuickContact(context, intent.getSourceBounds(), Uri.parse(dataUriAsString), 1, null);
                        }
                    }
                } else if (intent.hasExtra("appwidget.factory.intent.extra.item.edit.type")) {
                    // The edit type must come from the extra, since hasExtra guarded this branch.
                    // The default only applies if the extra holds another value type.
                    int createEventExtraType = intent.getIntExtra("appwidget.factory.intent.extra.item.edit.type", 12399712);
                    long newEventTime = intent.getLongExtra("appwidget.factory.intent.extra.item.begin.time", (long) -1);
                    // A missing begin time stays -1 and skips both the offset shift and the hour
                    // adjustment from MainActivity.addHoursToCalendar.
                    if (newEventTime > 0L) {
                        long offset = TimeZone.getDefault().getOffset(newEventTime);
                        if (offset < 0) {
                            newEventTime -= offset;
                        }
                        newEventTime = MainActivity.addHoursToCalendar(context, newEventTime, false);
                    }

                    // The show-all-tasklists extra is honoured only when the edit type equals that
                    // single constant; for every other type false is passed.
                    Intent addEventIntent = IntentUtil.getIntentEditViewAndCloseMain(context, createEventExtraType, null, newEventTime,
                            createEventExtraType == 34672342 && intent.getBooleanExtra("extra_show_all_tasklists", false), null);
                    context.startActivity(addEventIntent);
                } else if (intent.hasExtra("appwidget.factory.intent.extra.numbers.to.call")) {
                    String[] numbersFromStringArray = intent.getStringArrayExtra("appwidget.factory.intent.extra.numbers.to.call");
                    if (numbersFromStringArray != null) {
                        // One number calls directly and several open a picker dialog. An empty
                        // array starts nothing.
                        if (numbersFromStringArray.length == 1) {
                            Intent callIntent = IntentUtil.getIntentCall(numbersFromStringArray[0]);
                            context.startActivity(callIntent);
                        } else if (numbersFromStringArray.length > 1) {
                            Intent dialogIntent = DialogActivity.getIntent(context, PhoneEmailCallDialogFragment.class
                                    , PhoneEmailCallDialogFragment.createBundle(R.string.dial_number, numbersFromStringArray));
                            // A receiver's context is not an Activity, so the dialog needs
                            // FLAG_ACTIVITY_NEW_TASK to start at all; CLEAR_TOP drops any
                            // activities above an existing DialogActivity.
                            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(dialogIntent);
                        }
                    }
                } else if (intent.hasExtra("appwidget.factory.intent.extra.emails.to.wrote.to")) {
                    String[] emailsFromStringArray = intent.getStringArrayExtra("appwidget.factory.intent.extra.emails.to.wrote.to");
                    if (emailsFromStringArray != null) {
                        // Same one-versus-many split as for phone numbers, with the send-email
                        // title for the picker.
                        if (emailsFromStringArray.length == 1) {
                            Intent emailIntent = IntentUtil.getIntentEmail(emailsFromStringArray[0]);
                            context.startActivity(emailIntent);
                        } else if (emailsFromStringArray.length > 1) {
                            Intent dialogIntent = DialogActivity.getIntent(context, PhoneEmailCallDialogFragment.class
                                    , PhoneEmailCallDialogFragment.createBundle(R.string.send_email, emailsFromStringArray));
                            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(dialogIntent);
                        }
                    }
                } else if (intent.hasExtra("appwidget.factory.intent.extra.urls.to.wrote.to")) {
                    String[] urlsFromStringArray = intent.getStringArrayExtra("appwidget.factory.intent.extra.urls.to.wrote.to");
                    // Only the first URL is opened; no picker is offered for several.
                    if (urlsFromStringArray != null && urlsFromStringArray.length > 0) {
                        Intent urlIntent = IntentUtil.getIntentWebsite(urlsFromStringArray[0]);
                        urlIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(urlIntent);
                    }
                }
            } break;
            // This action carries the contact as the intent data URI, unlike the list-item
            // variant, which passes it as a string extra.
            case "appwidget.factory.intent.action.birthday.contact.info": {
                if (context != null) {
                    Uri dataUri = intent.getData();
                    if (dataUri != null) {
                        ContactsContract.QuickContact.showQuickContact(context, intent.getSourceBounds(), dataUri, 1, null);
                    }
                }
            } break;
            // Opens the upgrade screen focused on the widget-themes feature, with the same
            // new-task flags a receiver needs.
            case "appwidget.factory.intent.action.show.pro.util": {
                if (context != null) {
                    Intent goProIntent = GoProActivity.getIntent(context, ProFeaturesThemesAndConfigurationKt.getProFeature_14WidgetThemes());
                    goProIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    goProIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(goProIntent);
                }
            } break;
            // The superclass handles the remaining standard widget actions, including the dispatch
            // to onDeleted and onAppWidgetOptionsChanged.
            default: {
                super.onReceive(context, intent);
            }
        }
    }

    /**
     * A size or options change drops any navigated date and forces a full, loading-version render
     * of the configured type. Widgets without stored properties are skipped.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetProperties widgetProperties = SettingsHelper.Widget.getWidgetPreferences(context, appWidgetId);
        if (widgetProperties != null) {
            SettingsHelper.Widget.removeWidgetCalendarTime(context, appWidgetId);
            callWidgetUpdate(context, appWidgetId, SettingsHelper.Widget.WIDGET_CALENDAR_TIME_NONE, widgetProperties.getWidgetType(), false, false, true, true, false);
        }
    }

    /**
     * Queues an update of one widget of the given provider with both flags set. The broadcast is
     * delivered asynchronously, so the list notification below can run before onReceive.
     */
    public static void updateWidget(Context context, int appWidgetId, Class widgetProviderClass) {
        if (context != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
            Intent intent = new Intent(context, widgetProviderClass);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra("appwidget.intent.update.appwidget.ids", new int[]{appWidgetId});
            intent.putExtra("appwidget.intent.update.appwidget.full.listview.refresh", true);
            intent.putExtra("appwidget.intent.update.appwidget.show.loading.version", true);
            context.sendBroadcast(intent);
            notifyAppWidgetViewDataChangedId(appWidgetManager, appWidgetId, R.id.appwidget_layout_list);
        }
    }

    /**
     * The screen-off guard matches onReceive's, so nothing is sent while the device is
     * non-interactive. Main, icon and week widgets never get a full list refresh; the four list
     * providers receive the caller's value.
     */
    public static void updateAllWidgets(Context context, boolean fullListRefresh, boolean showLoadingVersion) {
        if (context != null) {
            if (EventUtil.deviceHasEmuiRom()) {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if (powerManager != null && !powerManager.isInteractive()) return;
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
            updateAllWidgetsOfProvider(context, appWidgetManager, WidgetProvider.class, false, showLoadingVersion);
            updateAllWidgetsOfProvider(context, appWidgetManager, WidgetProviderIcon.class, false, showLoadingVersion);
            updateAllWidgetsOfProvider(context, appWidgetManager, WidgetProviderAgenda.class, fullListRefresh, showLoadingVersion);
            updateAllWidgetsOfProvider(context, appWidgetManager, WidgetProviderTask.class, fullListRefresh, showLoadingVersion);
            updateAllWidgetsOfProvider(context, appWidgetManager, WidgetProviderWeek.class, false, showLoadingVersion);
            updateAllWidgetsOfProvider(context, appWidgetManager, WidgetProviderDay.class, fullListRefresh, showLoadingVersion);
            updateAllWidgetsOfProvider(context, appWidgetManager, WidgetProviderDayPro.class, fullListRefresh, showLoadingVersion);
        }
    }

    /**
     * Provider classes with no placed widgets send nothing. List data is notified before the
     * update broadcast so rows rebuild alongside the new layout.
     */
    public static void updateAllWidgetsOfProvider(Context context, AppWidgetManager appWidgetManager, Class providerClass, boolean fullListRefresh, boolean showLoadingVersion) {
        ComponentName widgetComponentName = new ComponentName(context, providerClass);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponentName);
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            notifyAppWidgetViewDataChangedIds(appWidgetManager, appWidgetIds, R.id.appwidget_layout_list);
            Intent intent = new Intent(context, providerClass);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra("appwidget.intent.update.appwidget.full.listview.refresh", fullListRefresh);
            intent.putExtra("appwidget.intent.update.appwidget.show.loading.version", showLoadingVersion);
            intent.putExtra("appwidget.intent.update.appwidget.ids", appWidgetIds);
            context.sendBroadcast(intent);
        }
    }

    /**
     * From API 36 this does nothing; list refresh there is left to the handler classes used in
     * callWidgetUpdate.
     */
    public static void notifyAppWidgetViewDataChangedId(AppWidgetManager appWidgetManager, int appWidgetId, int viewId) {
        if (Build.VERSION.SDK_INT < 36) {
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, viewId);
        }
    }

    public static void notifyAppWidgetViewDataChangedIds(AppWidgetManager appWidgetManager, int[] appWidgetIds, int viewId) {
        if (Build.VERSION.SDK_INT < 36) {
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, viewId);
        }
    }

    /**
     * Collects ids across the seven provider classes, in the fixed order below. The result is a
     * raw List of boxed Integer and is empty when no manager is available.
     */
    public static List getAllWidgetIds(Context context) {
        List ids = new ArrayList();
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        if (widgetManager != null) {
            int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
            int[] agendaWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, WidgetProviderAgenda.class));
            int[] taskWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, WidgetProviderTask.class));
            int[] iconWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, WidgetProviderIcon.class));
            int[] dayproWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, WidgetProviderDayPro.class));
            int[] dayWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, WidgetProviderDay.class));
            int[] weekWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(context, WidgetProviderWeek.class));
            for (int widgetId : widgetIds) {
                ids.add(widgetId);
            }
            for (int widgetId : agendaWidgetIds) {
                ids.add(widgetId);
            }
            for (int widgetId : taskWidgetIds) {
                ids.add(widgetId);
            }
            for (int widgetId : iconWidgetIds) {
                ids.add(widgetId);
            }
            for (int widgetId : dayproWidgetIds) {
                ids.add(widgetId);
            }
            for (int widgetId : dayWidgetIds) {
                ids.add(widgetId);
            }
            for (int widgetId : weekWidgetIds) {
                ids.add(widgetId);
            }
        }
        return ids;
    }

    /**
     * Keeps ids whose stored widget type equals the given type across all seven providers.
     * Unconfigured widgets, without stored properties, are never included.
     */
    public static List getAllWidgetIdsOfType(Context context, WidgetType type) {
        List ids = new ArrayList();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        if (appWidgetManager != null) {
            ids.addAll(getIdsForType(context, type, appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class))));
            ids.addAll(getIdsForType(context, type, appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProviderAgenda.class))));
            ids.addAll(getIdsForType(context, type, appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProviderTask.class))));
            ids.addAll(getIdsForType(context, type, appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProviderIcon.class))));
            ids.addAll(getIdsForType(context, type, appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProviderDayPro.class))));
            ids.addAll(getIdsForType(context, type, appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProviderDay.class))));
            ids.addAll(getIdsForType(context, type, appWidgetManager.getAppWidgetIds(new ComponentName(context, WidgetProviderWeek.class))));
        }
        return ids;
    }

    /**
     * The type comes from each widget's saved properties, not from its provider class, so it works
     * for every provider.
     */
    private static List getIdsForType(Context context, WidgetType type, int[] widgetIds) {
        List ids = new ArrayList();
        if (widgetIds != null) {
            for (int widgetId : widgetIds) {
                WidgetProperties properties = SettingsHelper.Widget.getWidgetPreferences(context, widgetId);
                if (properties != null && properties.getWidgetType() == type) {
                    ids.add(widgetId);
                }
            }
        }
        return ids;
    }

    /**
     * True when at least one Agenda, Task, Day or DayPro provider widget is placed. Main, icon and
     * week provider widgets are not counted.
     */
    public static boolean hasListWidgets(Context context) {
        if (context != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
            return hasWidgetOfProvider(context, appWidgetManager, WidgetProviderAgenda.class)
                    || hasWidgetOfProvider(context, appWidgetManager, WidgetProviderTask.class)
                    || hasWidgetOfProvider(context, appWidgetManager, WidgetProviderDay.class)
                    || hasWidgetOfProvider(context, appWidgetManager, WidgetProviderDayPro.class);
        }
        return false;
    }

    private static boolean hasWidgetOfProvider(Context context, AppWidgetManager appWidgetManager, Class providerClass) {
        ComponentName widgetComponentName = new ComponentName(context, providerClass);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(widgetComponentName);
        return appWidgetIds != null && appWidgetIds.length > 0;
    }

    /**
     * Routes one render request by widget type: below API 36 to a worker's scheduleWork, from 36
     * on to the handler instance kept for this widget id. Not every path uses every argument: DAY,
     * AGENDA and TASK drop time, expand flags and showLoadingVersion, ICON takes only
     * buttonClicked, and the handlers never receive buttonClicked. Any other enum value throws.
     */
    private static void callWidgetUpdate(Context context, int appWidgetId, long time, WidgetType type
            , boolean expandAllDayArea, boolean expandTimeline, boolean fullListRefresh, boolean showLoadingVersion, boolean buttonClicked) {
        if (context == null) return;

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        switch (type) {
            case DAY: {
                if (Build.VERSION.SDK_INT < 36) {
                    WidgetUpdateWorkerDay.scheduleWork(context.getApplicationContext(), appWidgetId, fullListRefresh, buttonClicked);
                } else {
                    WidgetUpdateHandlerDay.getInstance(appWidgetId).addUpdateWidgetCall(context, widgetManager, fullListRefresh);
                }
            } break;
            case AGENDA:
            case TASK: {
                if (Build.VERSION.SDK_INT < 36) {
                    WidgetUpdateWorkerAgendaTask.scheduleWork(context.getApplicationContext(), appWidgetId, fullListRefresh, buttonClicked);
                } else {
                    WidgetUpdateHandlerAgendaTask.getInstance(appWidgetId).addUpdateWidgetCall(context, widgetManager, fullListRefresh);
                }
            } break;
            case DAYPRO: {
                if (Build.VERSION.SDK_INT < 36) {
                    WidgetUpdateWorkerDayPro.scheduleWork(context.getApplicationContext(), appWidgetId, time, showLoadingVersion, expandAllDayArea, expandTimeline, fullListRefresh, buttonClicked);
                } else {
                    WidgetUpdateHandlerDayPro.getInstance(appWidgetId).addUpdateWidgetCall(context, widgetManager, time, expandAllDayArea, expandTimeline, fullListRefresh, showLoadingVersion);
                }
            } break;
            case MONTH: {
                if (Build.VERSION.SDK_INT < 36) {
                    WidgetUpdateWorkerMonth.scheduleWork(context.getApplicationContext(), appWidgetId, time, showLoadingVersion, buttonClicked);
                } else {
                    WidgetUpdateHandlerMonth.getInstance(appWidgetId).addUpdateWidgetCall(context, widgetManager, time, showLoadingVersion);
                }
            } break;
            case WEEK: {
                if (Build.VERSION.SDK_INT < 36) {
                    WidgetUpdateWorkerWeek.scheduleWork(context.getApplicationContext(), appWidgetId, time, showLoadingVersion, expandAllDayArea, expandTimeline, buttonClicked);
                } else {
                    WidgetUpdateHandlerWeek.getInstance(appWidgetId).addUpdateWidgetCall(context, widgetManager, time, expandAllDayArea, expandTimeline, showLoadingVersion);
                }
            } break;
            case ICON: {
                if (Build.VERSION.SDK_INT < 36) {
                    WidgetUpdateWorkerIcon.scheduleWork(context.getApplicationContext(), appWidgetId, buttonClicked);
                } else {
                    WidgetUpdateHandlerIcon.getInstance(appWidgetId).addUpdateWidgetCall(context, widgetManager);
                }
            } break;
            // Surfaces a WidgetType missing from the cases above as an exception rather than
            // skipping the render.
            default: throw new IllegalArgumentException("Illegal WidgetType");
        }
    }

    /**
     * Draws the error layout. An empty or null message keeps the layout's own text, and a tap on
     * the text opens configuration for this widget, using request code reqId + 1.
     */
    protected void getDefaultErrorWidget(AppWidgetManager appWidgetManager, Context context, int viewId, int reqId, String message) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_error);
        if (!TextUtils.isEmpty(message)) {
            updateViews.setTextViewText(R.id.appwidget_layout_text_error, message);
        }
        PendingIntent eventIntent = PendingIntent.getActivity(context, (reqId+1), IntentUtil.getIntentWidgetConfig(context, viewId)
                , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        updateViews.setOnClickPendingIntent(R.id.appwidget_layout_text_error, eventIntent);

        appWidgetManager.updateAppWidget(viewId, updateViews);
    }

    /**
     * Draws the first-run layout with an ARGB background of alpha 0x88 over black. The tap target
     * is the error text id, so the initial layout must contain a view with that id for the tap to
     * open configuration.
     */
    protected void getInitialLoadingWidget(AppWidgetManager appWidgetManager, Context context, int viewId, int reqId) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout_initial);
        updateViews.setInt(R.id.appwidget_layout_initial, "setBackgroundColor", 0x88000000);
        PendingIntent eventIntent = PendingIntent.getActivity(context, (reqId+1), IntentUtil.getIntentWidgetConfig(context, viewId)
                , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        updateViews.setOnClickPendingIntent(R.id.appwidget_layout_text_error, eventIntent);

        appWidgetManager.updateAppWidget(viewId, updateViews);
    }
}
