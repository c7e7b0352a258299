/*
 * Builds a Wear OS tile that lists upcoming unchecked tasks, reusing the agenda tile and replacing
 * its item filter, buttons, icons, date format and row count with task-specific ones. Each tile
 * request reads the task-tile settings into fields, takes the cached items from the shared
 * WatchEventLoader and filters them into mItems, then builds the timeline from those fields.
 * Tapping a task's checkbox sends a LoadAction carrying the task id, so the next request finds
 * that id, flips the task's status and reports it to the loader. The image ids used by the buttons
 * must match those mapped in onResourcesRequest, and both sides declare resources version "18".
 */
package com.welmerel.bizcal.watch.ui.tiles;

import android.graphics.Color;
import android.os.Build;
import android.text.format.DateUtils;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.wear.tiles.ActionBuilders;
import androidx.wear.tiles.ColorBuilders.ColorProp;
import androidx.wear.tiles.DeviceParametersBuilders;
import androidx.wear.tiles.DimensionBuilders;
import androidx.wear.tiles.LayoutElementBuilders;
import androidx.wear.tiles.ModifiersBuilders;
import androidx.wear.tiles.RequestBuilders;
import androidx.wear.tiles.ResourceBuilders;
import androidx.wear.tiles.ResourceBuilders.Resources;
import androidx.wear.tiles.TileBuilders.Tile;
import androidx.wear.tiles.material.Button;
import androidx.wear.tiles.material.ButtonColors;
import androidx.wear.tiles.material.Typography;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.SharedColorUtil;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.watch.data.WatchEventLoader;
import com.welmerel.bizcal.watch.data.settings.WatchSettingsHelper;
import com.welmerel.bizcal.watch.model.MinimalBaseItem;
import com.welmerel.bizcal.watch.model.WatchBaseItem;
import com.welmerel.bizcal.watch.model.WatchTask;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;
import com.welmerel.bizcal.watch.util.WatchUtil;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Calendar;

public class TasksTileService extends AgendaTileService {

    /**
     * Lower bound on the row count in getMaxNumberEvents; with the manufacturer factor the result
     * never drops below 5, since 6 scaled by 0.96 is 5.76, which floors to 5.
     */
    protected static final int DEFAULT_NUMBER_ITEMS = 5;

    /**
     * Refreshed from settings at the start of every tile request, before the timeline is built,
     * because both the row count and the checkbox rendering read it.
     */
    protected boolean mShowCheckboxes;

    @NonNull
    @Override
    protected ListenableFuture<Tile> onTileRequest(@NonNull RequestBuilders.TileRequest requestParams) {

        mShowCheckboxes = WatchSettingsHelper.WatchTileTasks.getWatchTileTasksShowCheckboxesTasks(this);
        mShowTodaysTasksAfterDueTime = WatchSettingsHelper.WatchTileTasks.getWatchTileTasksShowTodaysTasksAfterDueTime(this);
        // The task tile overrides the agenda value with 0 on every request.
        mHideEventsWhen = 0;

        WatchEventLoader eventLoader = WatchEventLoader.getInstance(this.getApplicationContext());
        ArrayList<MinimalBaseItem> items = eventLoader.getItemsForTile();
        // Cleared so a request that finds no cached items does not render the list kept from an
        // earlier request.
        mItems = null;

        if (items == null || items.isEmpty()) {
            // With nothing cached, a reload only starts if the last load is over two minutes old,
            // so repeated requests within that window do not each start one.
            if (WatchSettingsHelper.EventLoader.getLastTimeEventsLoaded(this) < System.currentTimeMillis() - (2 * DateUtils.MINUTE_IN_MILLIS)) {
                eventLoader.loadItems(true);
            }
        } else {
            // mItems is filled before the click check below, so a tap can only toggle a task that
            // passed the filter.
            setFilteredItems(eventLoader.getEventsWithMultiDayInstances(items, false));

            // events not loaded for more than 24h -> load again
            if (WatchSettingsHelper.EventLoader.getLastTimeEventsLoaded(this) < System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS) {
                eventLoader.loadItems(true);
            }

            // The checkbox clickables use the item id as their id, so the last clickable id names
            // the tapped task; the loop stops at the first match and ignores ids that belong to
            // other items.
            if (requestParams.getState() != null && mItems != null) {
                String lastClickableId = requestParams.getState().getLastClickableId();
                for (WatchBaseItem baseItem : mItems) {
                    if (baseItem.getItemId().equals(lastClickableId) && baseItem instanceof WatchTask) {
                        if (!eventLoader.isDeviceDisconnected()) {
                            WatchTask task = (WatchTask) baseItem;
                            // The task is flipped in place inside mItems, so this render already
                            // shows the new checkbox icon; the next filter pass drops it because
                            // only unchecked tasks are kept.
                            task.setStatus(!task.getStatus());
                            eventLoader.updateCheckedTask(baseItem);
                        } else {
                            // While disconnected the status is left unchanged and only a toast is
                            // shown.
                            Toast.makeText(this, R.string.connection_lost, Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                }
            }
        }

        WatchUtil.scheduleNextMidnightAlarm(this);

        // The resources version must equal the one in onResourcesRequest for the icon ids to
        // resolve; the tile asks to be refreshed after 60 minutes.
        return Futures.immediateFuture(
                new Tile.Builder()
                        .setResourcesVersion("18")
                        .setTimeline(getTimeline(requestParams))
                        .setFreshnessIntervalMillis(60 * DateUtils.MINUTE_IN_MILLIS)
                        .build()
        );
    }

    /**
     * Sorts the given list in place, then keeps only unchecked WatchTask items that start today or
     * later, or only today when the show-only-today setting is on. An all-day task today is kept
     * only if the today's-all-day setting is on. A timed task today is kept if its begin is still
     * ahead or the after-due-time setting is on. Example: at 14:00, a task due today at 10:00 is
     * dropped unless that setting is on. Once 25 items are collected, only tasks starting today or
     * tomorrow are still added.
     */
    @Override
    protected void setFilteredItems(ArrayList<WatchBaseItem> items) {
        int julianDay = SharedDateTimeUtil.getJulianDay(Calendar.getInstance());
        long now = System.currentTimeMillis();

        items.sort(WatchModelUtil.ITEM_COMPARATOR);
        mItems = new ArrayList<>();

        boolean showAllDayEventsToday = WatchSettingsHelper.WatchTileTasks.getWatchTileTasksShowTodaysAllDayTasks(this);
        boolean showOnlyTodaysEvents = WatchSettingsHelper.WatchTileTasks.getWatchTileTasksShowOnlyTodaysTasks(this);
        boolean isEventInFuture;
        boolean isTodaysEventAfterDueTime;
        boolean isTodaysAllDayEvent;
        for (WatchBaseItem item : items) {
            if (item instanceof WatchTask && (item.getStartDay() <= julianDay || !showOnlyTodaysEvents)) {
                boolean isTodaysEvent = item.getStartDay() == julianDay;

                isTodaysAllDayEvent = item.isAllDay() && isTodaysEvent && showAllDayEventsToday;
                isTodaysEventAfterDueTime = !item.isAllDay() && isTodaysEvent && mShowTodaysTasksAfterDueTime;
                // All-day tasks of today are excluded here and handled only by the all-day setting
                // above.
                isEventInFuture = item.getMultiDayOriginalBegin() > now && (!item.isAllDay() || !isTodaysEvent);

                // The startDay >= julianDay test drops tasks that started on an earlier day, even
                // though the earlier check admitted them.
                if (item.getStartDay() >= julianDay && (isEventInFuture || isTodaysAllDayEvent || isTodaysEventAfterDueTime) && (mItems.size() < 25 || item.getStartDay() <= (julianDay + 1))) {
                    WatchTask task = (WatchTask) item;

                    // collect only not checked items
                    if (!task.getStatus()) {
                        mItems.add(item);
                    }
                }
            }
        }
    }

    /**
     * Returns a row with two buttons of the same size: the agenda button opens
     * WatchMainTilesActivity, the tasks button opens WatchTasksTilesActivity.
     */
    @Override
    protected LayoutElementBuilders.LayoutElement getButtonLayout(DeviceParametersBuilders.DeviceParameters deviceParameters, ColorProp tileColor) {
        ModifiersBuilders.Clickable agendaClickable =
                new ModifiersBuilders.Clickable.Builder()
                        .setOnClick(
                                new ActionBuilders.LaunchAction.Builder()
                                        .setAndroidActivity(
                                                new ActionBuilders.AndroidActivity.Builder()
                                                        .setClassName(WatchMainTilesActivity.class.getName())
                                                        .setPackageName(this.getPackageName())
                                                        .build()
                                        ).build()
                        ).build();

        ModifiersBuilders.Clickable tasksClickable =
                new ModifiersBuilders.Clickable.Builder()
                        .setOnClick(
                                new ActionBuilders.LaunchAction.Builder()
                                        .setAndroidActivity(
                                                new ActionBuilders.AndroidActivity.Builder()
                                                        .setClassName(WatchTasksTilesActivity.class.getName())
                                                        .setPackageName(this.getPackageName())
                                                        .build()
                                        ).build()
                        ).build();

        // Converts the pixel dimension to dp for the tile, e.g. 48 px at density 2.0 gives 24.
        float buttonSize = this.getResources().getDimension(R.dimen.tile_buttons_size_small) / deviceParameters.getScreenDensity();
        Button.Builder agendaButtonBuilder =
                new Button.Builder(this, agendaClickable)
                        .setIconContent("icon_agenda")
                        .setSize(buttonSize)
                        .setContentDescription(this.getString(R.string.agenda));

        Button.Builder tasksButtonBuilder =
                new Button.Builder(this, tasksClickable)
                        .setIconContent("icon_tasks")
                        .setSize(buttonSize)
                        .setContentDescription(this.getString(R.string.tasks));

        // Without a tile colour both buttons keep the default material colours; otherwise the icon
        // colour is black or white, whichever contrasts with the tile colour.
        if (tileColor != null) {
            @ColorInt int textColor = SharedColorUtil.isTextColorOnColoredBgBlack(tileColor.getArgb()) ? Color.BLACK : Color.WHITE;
            ButtonColors buttonColors =
                    new ButtonColors(tileColor, new ColorProp.Builder().setArgb(textColor).build());

            agendaButtonBuilder.setButtonColors(buttonColors);
            tasksButtonBuilder.setButtonColors(buttonColors);
        }

        return new LayoutElementBuilders.Row.Builder()
                .setWidth(DimensionBuilders.wrap())
                .setHeight(DimensionBuilders.wrap())
                .addContent(agendaButtonBuilder.build())
                .addContent(new LayoutElementBuilders.Spacer.Builder().setWidth(AgendaTileService.HORIZONTAL_BUTTONS_SPACER_WIDTH).build())
                .addContent(tasksButtonBuilder.build())
                .build();
    }

    /**
     * Maps the four image ids used by getButtonLayout and the checkbox buttons to drawables; the
     * version must stay equal to the tile's resources version.
     */
    @Override
    @NonNull
    protected ListenableFuture<Resources> onResourcesRequest(@NonNull RequestBuilders.ResourcesRequest requestParams) {
        return Futures.immediateFuture(
                new Resources.Builder()
                        .addIdToImageMapping(
                                "icon_agenda",
                                new ResourceBuilders.ImageResource.Builder()
                                        .setAndroidResourceByResId(
                                                new ResourceBuilders.AndroidImageResourceByResId.Builder()
                                                        .setResourceId(R.drawable.ic_view_agenda_24dp)
                                                        .build()
                                        ).build()
                        )
                        .addIdToImageMapping(
                                "icon_tasks",
                                new ResourceBuilders.ImageResource.Builder()
                                        .setAndroidResourceByResId(
                                                new ResourceBuilders.AndroidImageResourceByResId.Builder()
                                                        .setResourceId(R.drawable.ic_checkedbox_24dp)
                                                        .build()
                                        ).build()
                        )
                        .addIdToImageMapping(
                                "icon_checkbox",
                                new ResourceBuilders.ImageResource.Builder()
                                        .setAndroidResourceByResId(
                                                new ResourceBuilders.AndroidImageResourceByResId.Builder()
                                                        .setResourceId(R.drawable.ic_checkbox_small_plain)
                                                        .build()
                                        ).build()
                        )
                        .addIdToImageMapping(
                                "icon_checkbox_checked",
                                new ResourceBuilders.ImageResource.Builder()
                                        .setAndroidResourceByResId(
                                                new ResourceBuilders.AndroidImageResourceByResId.Builder()
                                                        .setResourceId(R.drawable.ic_checkbox_small_plain_active)
                                                        .build()
                                        ).build()
                        )
                        .setVersion("18")
                        .build()
        );
    }

    @Override
    protected String getEmptyMessage() {
        return this.getString(R.string.no_upcoming_task);
    }

    @Override
    protected String getDefaultTargetClassName() {
        return WatchTasksTilesActivity.class.getName();
    }

    /**
     * Adds a checkbox before the date/time title only when checkboxes are enabled and the device
     * is connected. Its clickable id is the item id and its action is a LoadAction, so a tap
     * triggers a new tile request that onTileRequest resolves to this task. The cast needs a
     * WatchTask, which setFilteredItems guarantees by keeping only tasks.
     */
    @Override
    protected void addLeadingElementsToDateTimeTitleBuilder(LayoutElementBuilders.Row.Builder builder, WatchBaseItem item, DeviceParametersBuilders.DeviceParameters deviceParameters) {
        if (mShowCheckboxes && !WatchEventLoader.getInstance(getApplicationContext()).isDeviceDisconnected()) {
            ModifiersBuilders.Clickable checkClickable =
                    new ModifiersBuilders.Clickable.Builder()
                            .setId(item.getItemId())
                            .setOnClick(
                                    new ActionBuilders.LoadAction.Builder().build()
                            ).build();

            float buttonSize = this.getResources().getDimension(R.dimen.tile_checkbox_size_small) / deviceParameters.getScreenDensity();
            Button checkButton =
                    new Button.Builder(this, checkClickable)
                            .setIconContent(((WatchTask) item).getStatus() ? "icon_checkbox_checked" : "icon_checkbox")
                            .setSize(buttonSize)
                            .setContentDescription(this.getString(R.string.check_task))
                            .setButtonColors(
                                    new ButtonColors(
                                            new ColorProp.Builder()
                                                    .setArgb(Color.TRANSPARENT)
                                                    .build(),
                                            new ColorProp.Builder()
                                                    .setArgb(Color.WHITE)
                                                    .build()
                                    )
                            ).build();

            builder.addContent(checkButton);
        }
    }

    /**
     * Uses the date format chosen for the tasks tile and passes it to the four-argument overload.
     */
    @Override
    protected String getDateForItem(WatchBaseItem item, int todayJulianDay, int dayDiff) {
        int dateFormat = WatchSettingsHelper.WatchTileTasks.getWatchTileTasksDateFormat(this);
        return getDateForItem(item, todayJulianDay, dayDiff, dateFormat);
    }

    /**
     * Fits as many rows as the view height allows, using the taller of the first item and, if
     * checkboxes are shown, the checkbox size, with at least DEFAULT_NUMBER_ITEMS. From 6 rows up,
     * non-Google devices scale the count down. Example: height 124 over 20 gives 6.2; below
     * Android R that becomes 5.952, so 5 rows, at R or newer 6.138, so 6, and on a Google device
     * 6.
     */
    @Override
    protected int getMaxNumberEvents(float viewHeight, float firstItemHeight, DeviceParametersBuilders.DeviceParameters deviceParameters) {
        float numberEvents = Math.max(DEFAULT_NUMBER_ITEMS, viewHeight / Math.max(firstItemHeight, mShowCheckboxes ? (getResources().getDimension(R.dimen.tile_checkbox_size_small) / deviceParameters.getScreenDensity()) : 0));

        float factor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? 0.99f : 0.96f;
        if (numberEvents >= 6 && !Build.MANUFACTURER.contains("Google")) {
            numberEvents = factor * numberEvents;
        }
        return (int) Math.floor(numberEvents);
    }

    @Override
    protected int getDateTextTypography() {
        return Typography.TYPOGRAPHY_CAPTION2;
    }
}
