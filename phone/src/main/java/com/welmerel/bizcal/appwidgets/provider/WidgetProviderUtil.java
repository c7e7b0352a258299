/*
 * Builds a home-screen widget's RemoteViews from its stored WidgetProperties and attaches a
 * PendingIntent to each clickable area. A subclass creates it with the widget id, a starting
 * request code and a preview flag. It must then call initWidget before anything else, because the
 * other methods return early while mViews or mWidgetProperties is null. The add and init methods
 * draw tinted button icons, set click targets and fill the list, either through WidgetService or,
 * from API 36, through rows built in this process. Each PendingIntent takes the next value of the
 * shared mRequestCode counter, and helper methods estimate the widget's size, split it into grid
 * cells and pick day colors.
 */
package com.welmerel.bizcal.appwidgets.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import androidx.appcompat.content.res.AppCompatResources;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.appwidgets.WidgetProperties;
import com.welmerel.bizcal.appwidgets.WidgetType;
import com.welmerel.bizcal.appwidgets.factory.WidgetFactory;
import com.welmerel.bizcal.appwidgets.factory.WidgetFactoryAgenda;
import com.welmerel.bizcal.appwidgets.factory.WidgetFactoryDay;
import com.welmerel.bizcal.appwidgets.factory.WidgetFactoryDayPro;
import com.welmerel.bizcal.appwidgets.factory.WidgetFactoryTask;
import com.welmerel.bizcal.appwidgets.factory.WidgetService;
import com.welmerel.bizcal.data.model.BaseItem;
import com.welmerel.bizcal.data.model.events.Event;
import com.welmerel.bizcal.data.model.tasks.Task;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.util.AppLanguageUtil;
import com.welmerel.bizcal.util.IntentUtil;
import com.welmerel.bizcal.util.SharedColorUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;
import com.welmerel.languageparsing.LanguageParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public abstract class WidgetProviderUtil {

    /**
     * From API 33 this is the context returned by AppLanguageUtil, so every string, drawable and
     * layout direction read later comes from that context.
     */
    protected Context mContext;
    protected int mAppWidgetId;
    /**
     * Either the properties passed to initWidget or, when those are null, the ones loaded from
     * settings for mAppWidgetId.
     */
    protected WidgetProperties mWidgetProperties;

    protected RemoteViews mViews;
    AppWidgetManager mAppWidgetManager;
    Bundle mWidgetOptions;
    /**
     * Counter for PendingIntent request codes. Each method pre-increments it, so the intents made
     * during one update get distinct codes. The request code is part of a PendingIntent's
     * identity, so without it, FLAG_UPDATE_CURRENT would let intents that differ only in extras
     * overwrite one another.
     */
    int mRequestCode;
    /**
     * When true the widget is drawn as a preview: icons and visibility are still set, but no click
     * PendingIntents are attached and initDateIntent does nothing.
     */
    boolean mShowPreviewVersion;
    /**
     * Read once from the context's configuration and used by addButtonsMonthPrevNext to swap the
     * chevron images.
     */
    boolean mRightToLeftLayout;

    public WidgetProviderUtil(Context context, int appWidgetId, int rc, boolean showPreviewVersion) {
        // The context is chosen before any resource is read, so the layout direction taken at the
        // end comes from the context that will also supply the strings.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext = AppLanguageUtil.getLocalizedContextForWidgets(context);
        } else {
            mContext = context;
        }
        mAppWidgetId = appWidgetId;
        mRequestCode = rc;
        mShowPreviewVersion = showPreviewVersion;
        mRightToLeftLayout = mContext.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Must run before the button and list methods. A layoutId of 0 leaves mViews as it was,
     * possibly null, and then the later methods return without doing anything. Passing null
     * properties makes it load them from settings by widget id.
     */
    void initWidget(AppWidgetManager appWidgetManager, WidgetProperties widgetProperties, int layoutId) {

        if (layoutId != 0) {
            mViews = new RemoteViews(mContext.getPackageName(), layoutId);
        }

        mAppWidgetManager = appWidgetManager;
        // The options are read once here; guessWidgetDimensions later takes the min and max size
        // entries from this bundle.
        mWidgetOptions = mAppWidgetManager.getAppWidgetOptions(mAppWidgetId);

        mWidgetProperties = widgetProperties;
        if (mWidgetProperties == null) {
            mWidgetProperties = SettingsHelper.Widget.getWidgetPreferences(mContext, mAppWidgetId);
        }
    }

    /**
     * Shows or hides the add button according to isShowEventTaskButton. The icon is tinted with
     * getColorButtons at buttonSize by buttonSize, and if colorizing returns null the view's
     * visibility is left unchanged. Outside preview, a click either goes to the broadcast set by
     * callProUtilIntent or opens the edit view at timestamp.
     */
    void addButtonNewEventTask(int buttonSize, long timestamp, boolean showProUtilIntent) {

        if (mContext == null || mViews == null || mWidgetProperties == null) {
            return;
        }

        int id = R.id.appwidget_layout_button_add_event_task;

        if (mWidgetProperties.isShowEventTaskButton()) {

            Drawable addEventTaskDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_add_18dp);
            Bitmap addEventTaskBitmap = Util.colorizeDrawable(addEventTaskDrawable, mWidgetProperties.getColorButtons(), buttonSize, buttonSize);
            if (addEventTaskBitmap != null) {
                mViews.setImageViewBitmap(id, addEventTaskBitmap);
                mViews.setViewVisibility(id, View.VISIBLE);
            }

            if (!mShowPreviewVersion) {
                if (showProUtilIntent) {
                    callProUtilIntent(id);
                } else {
                    int toActivity;
                    // Without calendar permission the target is always 34672342, whatever the
                    // widget type. With permission, the five listed types give 12399712 and every
                    // other type, such as TASK, gives 34672342.
                    if (PermissionGroupHelper.hasCalendarPermission(mContext)) {
                        switch (mWidgetProperties.getWidgetType()) {
                            case DAY:
                            case DAYPRO:
                            case WEEK:
                            case MONTH:
                            case AGENDA:
                                toActivity = 12399712;
                                break;
                            default:
                                toActivity = 34672342;
                                break;
                        }
                    } else {
                        toActivity = 34672342;
                    }

                    // A calendar or task list is preselected only when exactly one is configured
                    // individually; with none or several the id stays null. For example, calendars
                    // {"a"} give "a", while {"a","b"} give null.
                    String intentCalendarOrTaskListId = null;
                    if (toActivity == 12399712) {
                        if (mWidgetProperties.getCalendarsIndividual() != null && mWidgetProperties.getCalendarsIndividual().length == 1) {
                            intentCalendarOrTaskListId = mWidgetProperties.getCalendarsIndividual()[0];
                        }
                    } else if (toActivity == 34672342) {
                        if (mWidgetProperties.getTaskListsIndividual() != null && mWidgetProperties.getTaskListsIndividual().length == 1) {
                            intentCalendarOrTaskListId = mWidgetProperties.getTaskListsIndividual()[0];
                        }
                    }

                    // The fifth argument is true exactly when the target is 34672342.
                    Intent addEventIntent = IntentUtil.getIntentEditViewAndCloseMain(mContext, toActivity, null, timestamp, toActivity == 34672342, intentCalendarOrTaskListId);
                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, ++mRequestCode, addEventIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    mViews.setOnClickPendingIntent(id, pendingIntent);
                }
            }

        } else {
            mViews.setViewVisibility(id, View.GONE);
        }
    }

    /**
     * Follows the same flow as addButtonNewEventTask, with two differences. The button is shown
     * only when LanguageParser reports both a supported voice input language and available voice
     * input. The target depends only on the widget type, with no permission check.
     */
    void addButtonVoiceInput(int buttonSize, long timestamp, boolean showProUtilIntent) {

        if (mContext == null || mViews == null || mWidgetProperties == null) {
            return;
        }

        int id = R.id.appwidget_layout_button_add_voice_input;

        if (LanguageParser.isSupportedVoiceInputLanguage() && LanguageParser.isVoiceInputAvailable(mContext) && mWidgetProperties.isShowVoiceInputButton()) {

            Drawable addVoiceInputDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_keyboard_voice_24dp);
            Bitmap addVoiceInputBitmap = Util.colorizeDrawable(addVoiceInputDrawable, mWidgetProperties.getColorButtons(), buttonSize, buttonSize);
            if (addVoiceInputBitmap != null) {
                mViews.setImageViewBitmap(id, addVoiceInputBitmap);
                mViews.setViewVisibility(id, View.VISIBLE);
            }

            if (!mShowPreviewVersion) {
                if (showProUtilIntent) {
                    callProUtilIntent(id);
                } else {
                    int toActivity;
                    switch(mWidgetProperties.getWidgetType()) {
                        case DAY:
                        case DAYPRO:
                        case WEEK:
                        case MONTH:
                        case AGENDA:
                            toActivity = 12399712;
                            break;
                        default:
                            toActivity = 34672342;
                            break;
                    }
                    String intentCalendarOrTaskListId = null;
                    if (toActivity == 12399712) {
                        if (mWidgetProperties.getCalendarsIndividual() != null && mWidgetProperties.getCalendarsIndividual().length == 1) {
                            intentCalendarOrTaskListId = mWidgetProperties.getCalendarsIndividual()[0];
                        }
                    } else if (toActivity == 34672342) {
                        if (mWidgetProperties.getTaskListsIndividual() != null && mWidgetProperties.getTaskListsIndividual().length == 1) {
                            intentCalendarOrTaskListId = mWidgetProperties.getTaskListsIndividual()[0];
                        }
                    }
                    Intent addEventIntent = IntentUtil.getIntentEditViewAndCloseMain(mContext, toActivity, null, timestamp, toActivity == 34672342, intentCalendarOrTaskListId);
                    // This boolean extra is the only thing added beyond the intent that the plain
                    // add button builds through the same IntentUtil call.
                    addEventIntent.putExtra("extra_show_voice_input_dialog", true);
                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, ++mRequestCode, addEventIntent, PendingIntent.FLAG_UPDATE_CURRENT |
                            PendingIntent.FLAG_IMMUTABLE);
                    mViews.setOnClickPendingIntent(id, pendingIntent);
                }
            }

        } else {
            mViews.setViewVisibility(id, View.GONE);
        }
    }

    /**
     * Shown only when it is enabled and the widget is not of type TASK. A click always targets
     * 34672342 with false as the fifth argument, and a task list is preselected only when exactly
     * one is configured.
     */
    void addButtonNewTask(int buttonSize, long timestamp, boolean showProUtilIntent) {

        if (mContext == null || mViews == null || mWidgetProperties == null) {
            return;
        }

        int id = R.id.appwidget_layout_button_add_task;

        if (mWidgetProperties.isShowTaskButton() && mWidgetProperties.getWidgetType() != WidgetType.TASK) {

            Drawable addTaskDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_checkedbox_18dp);
            Bitmap addTaskBitmap = Util.colorizeDrawable(addTaskDrawable, mWidgetProperties.getColorButtons(), buttonSize, buttonSize);
            if (addTaskBitmap != null) {
                mViews.setImageViewBitmap(id, addTaskBitmap);
                mViews.setViewVisibility(id, View.VISIBLE);
            }

            if (!mShowPreviewVersion) {
                if (showProUtilIntent) {
                    callProUtilIntent(id);
                } else {
                    String intentTaskListId = null;
                    if (mWidgetProperties.getTaskListsIndividual() != null && mWidgetProperties.getTaskListsIndividual().length == 1) {
                        intentTaskListId = mWidgetProperties.getTaskListsIndividual()[0];
                    }
                    Intent addTaskIntent = IntentUtil.getIntentEditViewAndCloseMain(mContext, 34672342, null, timestamp, false, intentTaskListId);
                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, ++mRequestCode, addTaskIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    mViews.setOnClickPendingIntent(id, pendingIntent);
                }
            }
        } else {

            mViews.setViewVisibility(id, View.GONE);
        }
    }

    /**
     * Opens the configuration screen for mAppWidgetId; unlike the add buttons it has no path
     * through callProUtilIntent.
     */
    void addButtonConfiguration(int buttonSize) {

        if (mContext == null || mViews == null || mWidgetProperties == null) {
            return;
        }

        int id = R.id.appwidget_layout_button_configure;

        if (mWidgetProperties.isShowConfigurationButton()) {
            Drawable configurationDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_settings_18dp);

            Bitmap configurationBitmap = Util.colorizeDrawable(configurationDrawable, mWidgetProperties.getColorButtons(), buttonSize, buttonSize);
            if (configurationBitmap != null) {
                mViews.setImageViewBitmap(id, configurationBitmap);
                mViews.setViewVisibility(id, View.VISIBLE);
            }

            if (!mShowPreviewVersion) {
                Intent startIntent = IntentUtil.getIntentWidgetConfig(mContext, mAppWidgetId);
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, ++mRequestCode, startIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                mViews.setOnClickPendingIntent(id, pendingIntent);
            }

        } else {
            mViews.setViewVisibility(id, View.GONE);
        }
    }

    /* pro util attach intent
     */
    void callProUtilIntent(int id) {
        // Sends a broadcast to WidgetProvider with the pro util action instead of opening an
        // activity, and replaces any click target the view id already had.
        Intent configIntent = new Intent(mContext, WidgetProvider.class);
        configIntent.setAction("appwidget.factory.intent.action.show.pro.util");
        PendingIntent interactPendingIntent = PendingIntent.getBroadcast(mContext, ++mRequestCode, configIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mViews.setOnClickPendingIntent(id, interactPendingIntent);
    }

    /**
     * Both reload views get the same bitmap, but only the normal one is made visible and
     * clickable; this method always sets the debug view to GONE.
     */
    void addButtonReload(int buttonSize) {

        if (mContext == null || mViews == null || mWidgetProperties == null) {
            return;
        }

        int buttonReloadId = R.id.appwidget_layout_button_reload;
        int buttonReloadDebugId = R.id.appwidget_layout_button_reload_debug;

        if (mWidgetProperties.isShowReloadButton()) {

            Drawable buttonReloadDrawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_refresh_18dp);

            Bitmap buttonReloadBM = Util.colorizeDrawable(buttonReloadDrawable, mWidgetProperties.getColorButtons(), buttonSize, buttonSize);
            if (buttonReloadBM != null) {
                mViews.setImageViewBitmap(buttonReloadId, buttonReloadBM);
                mViews.setImageViewBitmap(buttonReloadDebugId, buttonReloadBM);

                mViews.setViewVisibility(buttonReloadId, View.VISIBLE);
                mViews.setViewVisibility(buttonReloadDebugId, View.GONE);
            }

            if (!mShowPreviewVersion) {
                // A click sends an APPWIDGET_UPDATE broadcast to WidgetProvider limited to this
                // widget's id, flagged as a reload-button click.
                Intent intentButton = new Intent(mContext, WidgetProvider.class);
                intentButton.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intentButton.putExtra("appwidget.intent.update.appwidget.refresh.button.clicked", true);
                intentButton.putExtra("appwidget.intent.update.appwidget.ids", new int[]{mAppWidgetId});
                // DAY, AGENDA and TASK ask for a full list refresh. DAYPRO, WEEK and MONTH ask for
                // the shared-preferences refresh and the loading version, and add the full list
                // refresh only when DAYPRO tasks are shown with a non-zero list size. Any other
                // type gets only the base extras.
                switch(mWidgetProperties.getWidgetType()) {
                    case DAY:
                    case AGENDA:
                    case TASK:
                        intentButton.putExtra("appwidget.intent.update.appwidget.full.listview.refresh", true);
                        break;
                    case DAYPRO:
                    case WEEK:
                    case MONTH:
                        intentButton.putExtra("appwidget.factory.intent.extra.widget.delete.refresh.shared.preferences", true);
                        if (mWidgetProperties.isDayproShowTasks() && mWidgetProperties.getDayProListSize() != 0) {
                            intentButton.putExtra("appwidget.intent.update.appwidget.full.listview.refresh", true);
                        }
                        intentButton.putExtra("appwidget.intent.update.appwidget.show.loading.version", true);
                        break;
                }
                PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, ++mRequestCode, intentButton, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                mViews.setOnClickPendingIntent(buttonReloadId, pendingIntent);
            }

        } else {
            mViews.setViewVisibility(buttonReloadId, View.GONE);
            mViews.setViewVisibility(buttonReloadDebugId, View.GONE);
        }
    }

    /**
     * The chevrons are shown when getShowPrevNextList is 1, or when it is 2 and scrollAmount is
     * exactly 0.15f; any other combination hides both. For example, setting 2 with scrollAmount
     * 1.0f hides them.
     */
    void addButtonsMonthPrevNext(int buttonSize, long timestamp, float scrollAmount) {

        if (mContext == null || mViews == null || mWidgetProperties == null) {
            return;
        }

        int idButtonBack = R.id.appwidget_layout_button_prev;
        int idButtonForward = R.id.appwidget_layout_button_next;

        if (mWidgetProperties.getShowPrevNextList() != 1 &&
                (mWidgetProperties.getShowPrevNextList() != 2 || scrollAmount != 0.15f)) {
            mViews.setViewVisibility(idButtonBack, View.GONE);
            mViews.setViewVisibility(idButtonForward, View.GONE);
        } else {
            Drawable buttonBack = AppCompatResources.getDrawable(mContext, R.drawable.ic_chevron_left_24dp);
            Bitmap buttonBackBitmap = Util.colorizeDrawable(buttonBack, mWidgetProperties.getColorButtons(), buttonSize, buttonSize);

            if (buttonBackBitmap != null) {
                // In right-to-left layouts the images trade views: the left chevron goes into the
                // forward view and the right chevron into the back view. The previous and next
                // actions stay bound to their own view ids below.
                if (mRightToLeftLayout) {
                    mViews.setImageViewBitmap(idButtonForward, buttonBackBitmap);
                } else {
                    mViews.setImageViewBitmap(idButtonBack, buttonBackBitmap);
                }
            }
            Drawable buttonForward = AppCompatResources.getDrawable(mContext, R.drawable.ic_chevron_right_24dp);
            Bitmap buttonForwardBitmap = Util.colorizeDrawable(buttonForward, mWidgetProperties.getColorButtons(), buttonSize, buttonSize);
            if (buttonForwardBitmap != null) {
                if (mRightToLeftLayout) {
                    mViews.setImageViewBitmap(idButtonBack, buttonForwardBitmap);
                } else {
                    mViews.setImageViewBitmap(idButtonForward, buttonForwardBitmap);
                }
            }

            // Both views are made visible even if a bitmap came back null.
            mViews.setViewVisibility(idButtonBack, View.VISIBLE);
            mViews.setViewVisibility(idButtonForward, View.VISIBLE);

            if (!mShowPreviewVersion) {
                callIntentPrevNextMonth(idButtonBack, "appwidget.factory.intent.action.month.show.previous", timestamp, scrollAmount);
                callIntentPrevNextMonth(idButtonForward, "appwidget.factory.intent.action.month.show.next", timestamp, scrollAmount);
            }
        }
    }

    /**
     * Each button broadcasts its action to WidgetProvider with this widget's id, plus the
     * timestamp and scrollAmount the buttons were built with.
     */
    private void callIntentPrevNextMonth(int rId, String action, long timestamp, float scrollAmount) {
        Intent calendarMonthPrevIntent = new Intent(mContext, WidgetProvider.class);
        calendarMonthPrevIntent.setAction(action);
        calendarMonthPrevIntent.putExtra("appwidget.intent.update.appwidget.ids", new int[]{mAppWidgetId});
        calendarMonthPrevIntent.putExtra("appwidget.factory.intent.extra.timestamp", timestamp);
        calendarMonthPrevIntent.putExtra("appwidget.factory.intent.extra.scroll.amount", scrollAmount);
        PendingIntent pendingIntentCalendarMonthPrevIntent = PendingIntent.getBroadcast(mContext, ++mRequestCode, calendarMonthPrevIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mViews.setOnClickPendingIntent(rId, pendingIntentCalendarMonthPrevIntent);
    }

    /**
     * Picks one click target for the date header from type. The listed view types open the app
     * view, 41 and 43 broadcast the month or week reset action, 40 opens the widget config, 44
     * broadcasts an update that refreshes shared preferences, 7 and 8 open the edit view, and 45
     * opens item's detail view. An unlisted type, or 45 with a null item, leaves the header's
     * click target unchanged.
     */
    void initDateIntent(int type, long timestamp, BaseItem item) {

        if (mShowPreviewVersion || mContext == null || mViews == null) {
            return;
        }

        Intent startIntent = null;
        Intent broadcastIntent = null;

        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 42:
                startIntent = IntentUtil.getIntentAppView(type, timestamp);
                break;
            case 41:
                broadcastIntent = new Intent(mContext, WidgetProvider.class);
                broadcastIntent.setAction("appwidget.factory.intent.action.month.reset");
                broadcastIntent.putExtra("appwidget.intent.update.appwidget.ids", new int[]{mAppWidgetId});
                break;
            case 43:
                broadcastIntent = new Intent(mContext, WidgetProvider.class);
                broadcastIntent.setAction("appwidget.factory.intent.action.week.reset");
                broadcastIntent.putExtra("appwidget.intent.update.appwidget.ids", new int[]{mAppWidgetId});
                break;
            case 40:
                startIntent = IntentUtil.getIntentWidgetConfig(mContext, mAppWidgetId);
                break;
            case 44:
                broadcastIntent = new Intent(mContext, WidgetProvider.class);
                broadcastIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                broadcastIntent.putExtra("appwidget.intent.update.appwidget.ids", new int[]{mAppWidgetId});
                broadcastIntent.putExtra("appwidget.factory.intent.extra.widget.delete.refresh.shared.preferences", true);
                break;
            case 8:
                String intentTaskListId = null;
                if (mWidgetProperties.getTaskListsIndividual() != null && mWidgetProperties.getTaskListsIndividual().length == 1) {
                    intentTaskListId = mWidgetProperties.getTaskListsIndividual()[0];
                }
                // Here the fifth argument follows the widget type and is true only for TASK
                // widgets; case 7 below does the same with the calendar id.
                startIntent = IntentUtil.getIntentEditViewAndCloseMain(mContext, 34672342, null, timestamp, mWidgetProperties.getWidgetType() == WidgetType.TASK, intentTaskListId);
                break;
            case 7:
                String intentCalendarId = null;
                if (mWidgetProperties.getCalendarsIndividual() != null && mWidgetProperties.getCalendarsIndividual().length == 1) {
                    intentCalendarId = mWidgetProperties.getCalendarsIndividual()[0];
                }
                startIntent = IntentUtil.getIntentEditViewAndCloseMain(mContext, 12399712, null, timestamp, mWidgetProperties.getWidgetType() == WidgetType.TASK, intentCalendarId);
                break;
            case 45:
                if (item != null) {
                    // The detail view gets a window from 24 hours before now to 24 hours after.
                    // Adding 48 hours to the already shifted calendar gives the end, so at noon
                    // the window runs from noon the day before to noon the day after.
                    Calendar tmp = Calendar.getInstance();
                    tmp.add(Calendar.HOUR_OF_DAY, -24);
                    long startTime = tmp.getTimeInMillis();
                    tmp.add(Calendar.HOUR_OF_DAY, 48);
                    long endTime = tmp.getTimeInMillis();
                    // An item that is neither an Event nor a Task keeps target id 0.
                    int targetEventOrTaskDetailViewId = 0;
                    if (item instanceof Event) {
                        targetEventOrTaskDetailViewId = 12399712;
                    } else if (item instanceof Task) {
                        targetEventOrTaskDetailViewId = 34672342;
                    }
                    startIntent = IntentUtil.getIntentDetailView(targetEventOrTaskDetailViewId, item.getItemId(), startTime, endTime);
                }
                break;
        }

        PendingIntent pendingIntent = null;
        // No case in the switch sets both intents, so this only picks the matching PendingIntent
        // kind.
        if (startIntent != null) {
            pendingIntent = PendingIntent.getActivity(mContext, ++mRequestCode, startIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else if (broadcastIntent != null) {
            pendingIntent = PendingIntent.getBroadcast(mContext, ++mRequestCode, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        if (pendingIntent != null) {
            mViews.setOnClickPendingIntent(R.id.appwidget_layout_date, pendingIntent);
        }
    }

    /**
     * Styles the empty-state view and registers it with setEmptyView, so the list shows it
     * whenever its adapter has no items. Tapping the text opens the app view with -1, or with 6
     * for TASK widgets, and timestamp 0.
     */
    protected void initEmptyLayout() {

        if (mContext == null || mViews == null || mWidgetProperties == null) {
            return;
        }

        mViews.setInt(R.id.appwidget_layout_empty, "setBackgroundColor", mWidgetProperties.getColorListBackground());
        mViews.setInt(R.id.appwidget_layout_text_empty, "setTextColor", mWidgetProperties.getColorTextTitle());

        if (mWidgetProperties.getWidgetType() == WidgetType.TASK) {
            mViews.setTextViewText(R.id.appwidget_layout_text_empty, mContext.getString(R.string.widget_no_tasks));
        } else {
            mViews.setTextViewText(R.id.appwidget_layout_text_empty, mContext.getString(R.string.widget_no_events));
        }
        mViews.setEmptyView(R.id.appwidget_layout_list, R.id.appwidget_layout_empty);

        int viewId = -1;
        if (mWidgetProperties.getWidgetType() == WidgetType.TASK) {
            viewId = 6;
        }
        Intent openAppIntent = IntentUtil.getIntentAppView(viewId, 0);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, ++mRequestCode, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mViews.setOnClickPendingIntent(R.id.appwidget_layout_text_empty, pendingIntent);
    }

    /**
     * Registers one broadcast template for every list row; when a row is tapped, its fill-in
     * intent is merged into this template.
     */
    void initFillInIntent() {
        if (mContext == null || mViews == null) {
            return;
        }

        // Set template for events in list
        Intent openEventIntent = new Intent(mContext, WidgetProvider.class);
        openEventIntent.setAction("appwidget.factory.intent.action.list.item");
        PendingIntent openEventPendingIntent;
        // From API 31 a PendingIntent must state its mutability, and a collection template has to
        // be FLAG_MUTABLE so that fill-in extras can be merged into it. On these versions the
        // intent also names the package explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            openEventIntent.setPackage(mContext.getPackageName());
            openEventPendingIntent = PendingIntent.getBroadcast(mContext, ++mRequestCode, openEventIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            openEventPendingIntent = PendingIntent.getBroadcast(mContext, ++mRequestCode, openEventIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        mViews.setPendingIntentTemplate(R.id.appwidget_layout_list, openEventPendingIntent);
    }

    /**
     * Fills the list. Below API 36 the list is bound to WidgetService through an intent carrying
     * the widget id, the type ordinal and the optional day and time. From API 36 the matching
     * factory runs in this process and its rows are handed over as RemoteCollectionItems. A
     * julianToday or currentTime of zero or less is left out of the intent.
     */
    void initWidgetServiceIntent(int julianToday, long currentTime, boolean setHuaweiWorkaround) {

        if (mContext == null || mViews == null || mWidgetProperties == null || mAppWidgetManager == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < 36 /* Android 16 (BAKLAVA) */) {
            Intent serviceIntent = new Intent(mContext, WidgetService.class);
            serviceIntent.putExtra("appwidget.intent.update.appwidget.ids", mAppWidgetId);
            serviceIntent.putExtra("appwidget.factory.key.widgettype.index", mWidgetProperties.getWidgetType().ordinal());

            // bundle optional extras
            if (julianToday > 0) {
                serviceIntent.putExtra("appwidget.factory.intent.julian.today", julianToday);
            }
            if (currentTime > 0) {
                serviceIntent.putExtra("appwidget.factory.intent.now.milliseconds", currentTime);
            }
            if (setHuaweiWorkaround) {
                executeHuaweiWorkaround(serviceIntent);
            }

            // put the extras into the data uri so the intent is distinct per widget
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // Intent.filterEquals ignores extras but compares data, so the data URI built from the
            // extras keeps the service intents of different widget ids apart.
            mViews.setRemoteAdapter(R.id.appwidget_layout_list, serviceIntent);
        } else {
            WidgetFactory widgetFactory = null;
            // Only AGENDA, DAY, DAYPRO and TASK have a factory here; WEEK, MONTH or any other type
            // throws IllegalArgumentException. DAYPRO is the only factory that also receives
            // julianToday and currentTime.
            switch (mWidgetProperties.getWidgetType()) {
                case AGENDA:
                    widgetFactory = new WidgetFactoryAgenda(mContext, mAppWidgetId, null, true);
                    break;
                case DAY:
                    widgetFactory = new WidgetFactoryDay(mContext, mAppWidgetId, null, true);
                    break;
                case DAYPRO:
                    widgetFactory = new WidgetFactoryDayPro(mContext, mAppWidgetId, null, true, julianToday, currentTime);
                    break;
                case TASK:
                    widgetFactory = new WidgetFactoryTask(mContext, mAppWidgetId, null, true);
                    break;
                default:
                    throw new IllegalArgumentException("WidgetService: Illegal WidgetType");
            }
            // onDataSetChanged loads the items before getItems and getViewAt are read.
            widgetFactory.onDataSetChanged();
            List<? extends BaseItem> alList = widgetFactory.getItems();

            // The budget is in bytes of parcel data, summed over all rows with measureRemoteViews.
            final int maxBitmapSize = 500_000;

            // Collect items until their summed parcel size reaches the limit
            List<RemoteViews> alRemoteViews = new ArrayList<>();
            int size = 0;
            int j = 0;
            int lastGroupHeader = 0;
            int groupHeaderSize = 0;
            // The loop stops at the first row that brings size to or past the budget, and that row
            // is not added. j counts the added rows, so it equals i up to that point. For example,
            // with rows of 200,000 bytes, i=0 and i=1 fit at 400,000, and i=2 reaches 600,000 and
            // ends the loop with two rows kept.
            for (int i = 0; i < alList.size() && size < maxBitmapSize; i++) {
                RemoteViews rv = widgetFactory.getViewAt(i);

                // Group headers are recognized by this fixed id string. lastGroupHeader holds the
                // index of the latest header seen, even one that overflows and is never added.
                if (alList.get(i).getId().equals("appwidget.listitem.header.id:367482329")) {
                    // the group header size is measured once and reused for all following headers
                    if (groupHeaderSize == 0) {
                        groupHeaderSize = measureRemoteViews(rv);
                    }
                    size += groupHeaderSize;
                    lastGroupHeader = i;
                } else {
                    size += measureRemoteViews(rv);
                }

                if (size < maxBitmapSize) {
                    j++;
                    alRemoteViews.add(rv);
                } else {
                    // If the overflowing row is itself the header (lastGroupHeader equals j),
                    // nothing is removed. Otherwise, when the header is past index 0, its rows are
                    // cleared; for example, a header at 5 with rows 0 to 8 added removes rows 5 to
                    // 8. A header at index 0 is removed only when it is the sole added row.
                    if (lastGroupHeader == j - 1) {
                        // drop a group header that would be left without items
                        alRemoteViews.remove(lastGroupHeader);
                    } else if (lastGroupHeader != j && lastGroupHeader != 0) {
                        // drop the last group from its header onwards
                        alRemoteViews.subList(lastGroupHeader, alRemoteViews.size()).clear();
                    }
                }
            }
            // List positions serve as item ids, so the ids run from 0 to n-1 in list order.
            RemoteViews.RemoteCollectionItems.Builder collectionItemBuilder = new RemoteViews.RemoteCollectionItems.Builder();
            for (int i = 0; i < alRemoteViews.size(); i++) {
                collectionItemBuilder.addItem(i, alRemoteViews.get(i));
            }
            RemoteViews.RemoteCollectionItems collectionItems = collectionItemBuilder.build();

            mViews.setRemoteAdapter(R.id.appwidget_layout_list, collectionItems);
        }
    }

    /**
     * Returns the number of bytes the RemoteViews takes when written to a Parcel. The parcel is
     * recycled before returning, so only the size is kept.
     */
    public static int measureRemoteViews(RemoteViews views) {
        Parcel parcel = Parcel.obtain();
        views.writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }

    private void executeHuaweiWorkaround(Intent serviceIntent) {
        // Clears the stored full-list-refresh setting for this widget id before the nonce is
        // added.
        SettingsHelper.Widget.removeWidgetFullListRefresh(mContext, mAppWidgetId);
        // to have each pendingintent be unique, even though it does the same, set the nonce
        serviceIntent.putExtra("nonce", (new Random()).nextInt());
    }

    /**
     * Returns a width and height in pixels. Outside preview mode, or without a context, it hands
     * off to guessWidgetDimensions. In preview the size comes from the screen, the status bar, the
     * action bar and the preview dimens.
     */
    Point getWidgetDimensions(Resources res, float density, boolean sizeFull) {

        if (!mShowPreviewVersion || mContext == null) {
            return guessWidgetDimensions(res, density);
        }

        float minCell = res.getDimension(R.dimen.appwidget_preview_size);
        float minCellPadding = res.getDimension(R.dimen.appwidget_preview_padding);

        int statusBarHeight;
        int actionBarHeight = 0;
        DisplayMetrics metrics;

        statusBarHeight = Util.getStatusBarHeight(res);
        metrics = res.getDisplayMetrics();

        TypedValue tv = new TypedValue();
        // actionBarHeight stays 0 if the theme does not resolve actionBarSize.
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, metrics);
        }

        int availableWidth, availableHeight;
        // When not full size, the size is the whole screen minus padding on both sides, the status
        // bar and two action bar heights. When full size, orientation decides which side is the
        // screen and which is minCell less padding, and landscape subtracts only one action bar
        // height. For example, a 1080 px wide portrait screen with 16 px padding gives a width of
        // 1048.
        if (!sizeFull) {
            availableWidth = (int) (metrics.widthPixels - 2*minCellPadding);
            availableHeight = (int) (metrics.heightPixels - statusBarHeight - 2*actionBarHeight - 2*minCellPadding);
        } else {
            if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                availableWidth = (int) (metrics.widthPixels - 2*minCellPadding);
                availableHeight = (int) (minCell - 2*minCellPadding);
            } else {
                availableWidth = (int) (minCell - 2*minCellPadding);
                availableHeight = (int) (metrics.heightPixels - statusBarHeight - actionBarHeight - 2*minCellPadding);
            }
        }

        return new Point(availableWidth, availableHeight);
    }

    /**
     * Estimates the placed widget's size in pixels from the host's options bundle, falls back to
     * fixed defaults, then swaps width and height when landscape is not possible.
     */
    private Point guessWidgetDimensions(Resources res, float density) {

        int actualWidth = 0;
        int actualHeight = 0;

        if (mWidgetOptions != null) {
            // A missing key reads as 0, which leads to the fallback sizes below.
            int minWidth = mWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int minHeight = mWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
            int maxWidth = mWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
            int maxHeight = mWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

            DisplayMetrics metrics = res.getDisplayMetrics();
            int maxViewHeight = metrics.heightPixels;
            int maxViewWidth = metrics.widthPixels;

            int defWidth;
            int defHeight;
            // Portrait pairs the minimum width with the maximum height, and landscape pairs the
            // maximum width with the minimum height. The options are in dp and are scaled by
            // density.
            if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                defWidth = minWidth;
                defHeight = maxHeight;
            } else {
                defWidth = maxWidth;
                defHeight = minHeight;
            }

            // For example, 250 dp at density 2.75 is 687.5, which rounds to 688 px.
            actualWidth = Math.round(defWidth * density);
            actualHeight = Math.round(defHeight * density);

            if (actualWidth <= 0 || actualHeight <= 0) {
                // nothing to adjust
            } else if (Build.MANUFACTURER.contains("Sony") && (actualWidth > maxViewWidth || actualHeight > maxViewHeight)) {
                // keep the unscaled reported values when the scaled size exceeds the screen
                actualWidth = defWidth;
                actualHeight = defHeight;
            } else if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung") && (Build.DEVICE.contains("t03g") || Build.DEVICE.contains("t0lte"))) {
                // Device-specific pixel additions apply only for the listed manufacturer and
                // device matches, before the screen clamp below.
                actualWidth += 32;
                actualHeight += 32;
            } else if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung") && (Build.DEVICE.contains("p4note"))) {
                actualWidth += 24;
                actualHeight += 24;
            } else if (Build.MANUFACTURER.toLowerCase(Locale.US).contains("samsung") && (Build.DEVICE.contains("jfve"))) {
                actualWidth += 48;
                actualHeight += 48;
            }

            // If calculated values are bigger than the screen, just use the screen size
            if (actualWidth > maxViewWidth) {
                actualWidth = maxViewWidth;
            }
            if (actualHeight > maxViewHeight) {
                actualHeight = maxViewHeight;
            }
        }

        // When either side is still 0, the fallback is 392x572 dp on extra-large screens and
        // 320x400 dp otherwise, rounded to pixels. In landscape the width grows by 1.325 and the
        // height shrinks by 0.74, so at density 2.0 on a smaller screen, 640x800 becomes 848x592.
        if (actualWidth == 0 || actualHeight == 0) {
            if (res.getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
                actualWidth = (int) ((392 * density) + 0.5f);
                actualHeight = (int) ((572 * density) + 0.5f);
            } else {
                actualWidth = (int) ((320 * density) + 0.5f);
                actualHeight = (int) ((400 * density) + 0.5f);
            }
            if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                actualWidth = (int) (actualWidth * 1.325f + 0.5f); // adaption for landscape
                actualHeight = (int) (actualHeight * 0.74f + 0.5f); // adaption for landscape
            }
        }
        // Continuing that example, 848x592 becomes 592x848.
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !isLandscapeModePossibleOnThisDeviceWithThisDefaultLauncher(mContext)) {
            // the widget is shown in portrait mode, so reverse the dimensions
            int oldActualHeight = actualHeight;
            actualHeight = actualWidth;
            actualWidth = oldActualHeight;
        }

        return new Point(actualWidth, actualHeight);
    }

    /* Find out whether we will actually have access to the landscape mode or whether the widget will be
     * forced to display itself in portrait mode.
     */
    public static boolean isLandscapeModePossibleOnThisDeviceWithThisDefaultLauncher(Context context) {
        // The setting caches three states: 0 means not yet decided, 1 means possible and -1 means
        // not possible. Once a non-zero value is stored, it is returned as is and the checks below
        // do not run again.
        int isLandscapeModePossible = SettingsHelper.Setup.getDeviceLandscapeModePossible(context);
        if (isLandscapeModePossible == 0) {
            // R.integer.sw_dp is a resource integer that is compared against 600.
            int swDp720 = context.getResources().getInteger(R.integer.sw_dp);
            if (swDp720 >= 600) {
                // smallest width of at least 600dp
                isLandscapeModePossible = 1;
            } else if (doesLauncherSupportLandscapeMode(context)) {
                // smaller devices which run Microsoft Launcher
                isLandscapeModePossible = 1;
            } else {
                // smaller devices which do not run Microsoft Launcher
                isLandscapeModePossible = -1;
            }
            SettingsHelper.Setup.setDeviceLandscapeModePossible(context, isLandscapeModePossible);
        }
        if (isLandscapeModePossible == 1) {
            return true;
        }
        return false;
    }

    /**
     * Resolves the default home activity and compares its lowercased package name with one fixed
     * package name. If there is no default home activity or its info is missing, the result is
     * false.
     */
    public static boolean doesLauncherSupportLandscapeMode(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null && resolveInfo.activityInfo != null && resolveInfo.activityInfo.packageName != null) {
            String packageName = resolveInfo.activityInfo.packageName.toLowerCase(Locale.US);
            if ("com.microsoft.launcher".equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts the dimen to pixels and truncates the result to an int.
     */
    int getCellPadding(Resources res) {
        return (int) res.getDimension(R.dimen.appwidget_cell_padding);
    }

    // returns the start and end coordinates of each grid row and each grid column
    float[][][] getGridCellDimensions(int cellPadding, int availableWidth, int availableHeight, int rows, int cols) {

        // The result is {rows, cols}, each an array of [start, end] pixel pairs. rows and cols
        // must be positive because both are used as divisors. The remainder of the integer
        // division is handed out one pixel per cell.
        availableWidth = availableWidth - (cols - 1) * cellPadding;   // assume cell padding on each grid line
        availableHeight = availableHeight - (rows - 1) * cellPadding; // assume cell padding on each grid line

        int baseWidth = availableWidth / cols;
        int baseHeight = availableHeight / rows;

        int extraX = availableWidth - baseWidth * cols;
        int extraY = availableHeight - baseHeight * rows;

        float[][] gridRowCoordinates = new float[rows][2];
        float[][] gridColCoordinates = new float[cols][2];

        // The first extraY rows each get one extra pixel, and every later start shifts by the
        // pixels already handed out. For example, height 100 with 3 rows and padding 4 leaves 92,
        // so base is 30 and extra is 2, giving rows [0,31], [35,66] and [70,100].
        int modY = extraY;
        for (int i = 0; i < rows; i++) {
            float start = i * baseHeight + i * cellPadding;
            if (extraY >= 0) {
                start += (extraY - modY); // add 1 px to each widget row where the rounding failed
            }
            float end = start + baseHeight;
            if (modY > 0) {
                end++;
                --modY;
            }
            gridRowCoordinates[i][0] = start;
            gridRowCoordinates[i][1] = end;
        }

        int modX = extraX;

        // workaround for cell rounding issues on some devices
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.US);
        // On matching devices the extra pixels go to the last extraX columns instead of the first.
        // With width 100, 3 columns and padding 4, this branch gives [0,30], [34,65] and [69,100],
        // while the default branch gives [0,31], [35,66] and [70,100].
        if (manufacturer.contains("htc") || manufacturer.contains("samsung") || Build.DEVICE.contains("p4note")) {
            int mod = 0;
            for (int i = 0; i < cols; i++) {
                float start = i * baseWidth + i * cellPadding;
                if (extraX >= 0) {
                    start += mod; // add 1 px to each widget col where the rounding failed
                }
                float end = start + baseWidth;
                if (mod < extraX && i >= (cols - extraX)) {
                    end++;
                    ++mod;
                }
                gridColCoordinates[i][0] = start;
                gridColCoordinates[i][1] = end;
            }
        } else {
            for (int i = 0; i < cols; i++) {
                float start = i * baseWidth + i * cellPadding;
                if (extraX >= 0) {
                    start += (extraX - modX); // add 1 px to each widget column where the rounding failed
                }
                float end = start + baseWidth;
                if (modX > 0) {
                    end++;
                    --modX;
                }
                gridColCoordinates[i][0] = start;
                gridColCoordinates[i][1] = end;
            }
        }
        return new float[][][]{gridRowCoordinates, gridColCoordinates};
    }

    /**
     * Style 14 follows the system dark mode setting, styles 0, 3, 8 and 13 count as dark, and
     * every other style counts as light.
     */
    protected boolean getWidgetIsDarkTheme(int widgetStyle) {
        if (widgetStyle == 14) {
            return ThemeUtil.isSystemDarkModeEnabled(mContext);
        }
        return widgetStyle == 0 ||
                widgetStyle == 3 ||
                widgetStyle == 8 ||
                widgetStyle == 13;
    }

    protected int getAdaptedColorForColorizedDays(int dayColor, int widgetStyle, boolean colorizedDaySeparator) {

        // Only two combinations change the color: a colorized separator on a light background
        // lightens it by 0.65, and no colorized separator on a dark background darkens it by 230.
        // The other two combinations return dayColor unchanged.
        boolean widgetBgIsThemeDark = getWidgetIsDarkTheme(widgetStyle);

        int color;
        if (colorizedDaySeparator && !widgetBgIsThemeDark) {
            // light widget background: use a lighter variant of the color
            color = SharedColorUtil.getLighterCalendarColor(dayColor, 0.65f);
        } else if (!colorizedDaySeparator && widgetBgIsThemeDark) {
            // dark widget background: use a darker variant of the color
            color = SharedColorUtil.getDarkerColor(dayColor, 230);
        } else {
            color = dayColor;
        }

        return color;
    }

    /**
     * Resolves a day's background in priority order: a colorized day entry first, then today's
     * highlight, then either one shared background or per-weekday colors. colorizedDays must map
     * Integer julian days to Integer colors. With useColorArray, colorArray needs at least 8
     * entries: 0 to 6 are Monday to Sunday and 7 is the shared background.
     */
    int getBackgroundColor(int dayOfWeek, boolean useColorArray, int[] colorArray, int
            todayJulian, int julianDay, boolean daysAreHighlighted, HashMap
                                   colorizedDays, int widgetStyle, boolean colorizedDaySeparator) {

        if (mWidgetProperties == null) {
            return 0;
        }

        if (colorizedDays != null && colorizedDays.containsKey(julianDay)) {
            int dayColor = (Integer) colorizedDays.get(julianDay);
            return getAdaptedColorForColorizedDays(dayColor, widgetStyle, colorizedDaySeparator);
        }

        // Today's color applies only when highlighting is on, and a colorized entry for today
        // takes precedence over it.
        if (daysAreHighlighted && todayJulian == julianDay) {
            return mWidgetProperties.getColorBackgroundToday();
        }

        if (!mWidgetProperties.getUseIndividualWeekdaysBackground()) {
            if (useColorArray) {
                return colorArray[7];
            } else {
                return mWidgetProperties.getColorBackground();
            }
        } else {
            // dayOfWeek uses Calendar constants; any other value falls through to the general
            // background below, even when useColorArray is set.
            switch (dayOfWeek) {
                case Calendar.SUNDAY: if (useColorArray) { return colorArray[6]; } else return mWidgetProperties.getColorSunday();
                case Calendar.MONDAY: if (useColorArray) { return colorArray[0]; } else return mWidgetProperties.getColorMonday();
                case Calendar.TUESDAY: if (useColorArray) { return colorArray[1]; } else return mWidgetProperties.getColorTuesday();
                case Calendar.WEDNESDAY: if (useColorArray) { return colorArray[2]; } else return mWidgetProperties.getColorWednesday();
                case Calendar.THURSDAY: if (useColorArray) { return colorArray[3]; } else return mWidgetProperties.getColorThursday();
                case Calendar.FRIDAY: if (useColorArray) { return colorArray[4]; } else return mWidgetProperties.getColorFriday();
                case Calendar.SATURDAY: if (useColorArray) { return colorArray[5]; } else return mWidgetProperties.getColorSaturday();
            }
        }
        return mWidgetProperties.getColorBackground();
    }

    /**
     * True only when the prev/next setting is 1 and at least three of the five header buttons are
     * enabled. For example, add, reload and configuration on gives true, while only add and reload
     * gives false.
     */
    boolean showShortenedDateTextInHeader() {

        if (mWidgetProperties == null) {
            return false;
        }

        if (mWidgetProperties.getShowPrevNextList() != 1) {
            return false;
        }

        int buttonCount = 0;
        if (mWidgetProperties.isShowEventTaskButton()) buttonCount++;
        if (mWidgetProperties.isShowTaskButton()) buttonCount++;
        if (mWidgetProperties.isShowVoiceInputButton()) buttonCount++;
        if (mWidgetProperties.isShowConfigurationButton()) buttonCount++;
        if (mWidgetProperties.isShowReloadButton()) buttonCount++;

        return buttonCount >= 3;
    }

    /**
     * Returns the ids of every widget instance of WidgetProvider as reported by AppWidgetManager.
     */
    public static int[] loadAllAppWidgetIds(Context context) {
        return AppWidgetManager.getInstance(context.getApplicationContext().getApplicationContext()).getAppWidgetIds(new ComponentName(context.getApplicationContext(), WidgetProvider.class));
    }

    /**
     * The result lines up index by index with allWidgetIds, with one settings lookup per id; an
     * empty id array gives an empty result.
     */
    public static WidgetProperties[] loadAllWidgetProperties(Context context, int[] allWidgetIds) {
        WidgetProperties[] allWidgetProperties = new WidgetProperties[allWidgetIds.length];
        for (int i = 0; i < allWidgetIds.length; i++) {
            allWidgetProperties[i] = SettingsHelper.Widget.getWidgetPreferences(context, allWidgetIds[i]);
        }
        return allWidgetProperties;
    }
}
