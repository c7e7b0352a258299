/*
 * Supplies the task-specific pieces of a next-item tile by overriding UpcomingEventTileService:
 * the settings read from the next-task tile preferences, the filter that rebuilds mItems from
 * loaded items, the image ids and their drawables, and the activity names, left icon id and empty
 * message. setFilteredItems reads mShowTodaysTasksAfterDueTime, which initSomeSettings sets, so
 * the settings must be loaded before filtering or the previous value is used.
 */
package com.welmerel.bizcal.watch.ui.tiles;

import androidx.annotation.NonNull;
import androidx.wear.tiles.RequestBuilders;
import androidx.wear.tiles.ResourceBuilders;
import androidx.wear.tiles.ResourceBuilders.Resources;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.util.SharedDateTimeUtil;
import com.welmerel.bizcal.watch.data.settings.WatchSettingsHelper;
import com.welmerel.bizcal.watch.model.WatchBaseItem;
import com.welmerel.bizcal.watch.model.WatchTask;
import com.welmerel.bizcal.watch.model.util.WatchModelUtil;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Calendar;

public class UpcomingTaskTileService extends UpcomingEventTileService {

    /**
     * Same inputs as TasksTileService, but read from the next-task tile settings. Event hiding is
     * off for tasks.
     */
    @Override
    protected void initSomeSettings() {
        // Both flags come from the next-task tile's own settings, so this tile and the tasks tile
        // can differ.
        mShowTodaysTasksAfterDueTime = WatchSettingsHelper.WatchTileNextTask.getWatchTileNextTaskShowTodaysTasksAfterDueTime(this);
        mShowCheckboxes = WatchSettingsHelper.WatchTileNextTask.getWatchTileNextTaskShowCheckboxesTasks(this);

        mHideEventsWhen = HIDE_EVENTS_WHEN_START_TIME_OVER;
    }

    /**
     * Same filtering as TasksTileService: sort, keep unchecked tasks from today on, and cap at 25
     * unless the task is due today or tomorrow.
     */
    @Override
    protected void setFilteredItems(ArrayList<WatchBaseItem> items) {
        // The day number is taken from the device's default calendar, so "today" follows the local
        // time zone, while now is compared with each item's original begin in milliseconds.
        int julianDay = SharedDateTimeUtil.getJulianDay(Calendar.getInstance());
        long now = System.currentTimeMillis();

        // The list passed in is sorted in place; the order matters because the 25-item cap checks
        // mItems.size() while walking, so it keeps the earliest tasks.
        items.sort(WatchModelUtil.ITEM_COMPARATOR);
        // A new list is built on every call, so with no qualifying tasks mItems ends up empty
        // rather than null.
        mItems = new ArrayList<>();

        boolean showAllDayEventsToday = WatchSettingsHelper.WatchTileNextTask.getWatchTileNextTaskShowTodaysAllDayTasks(this);
        boolean showOnlyTodaysEvents = WatchSettingsHelper.WatchTileNextTask.getWatchTileNextTaskShowOnlyTodaysTasks(this);
        boolean isEventInFuture;
        boolean isTodaysEventAfterDueTime;
        boolean isTodaysAllDayEvent;
        for (WatchBaseItem item : items) {
            // With only-today on, tasks starting after today fail here, and the start-day check
            // below drops earlier ones. For example, with today as day 100, a task on day 101 is
            // skipped here and one on day 99 fails below.
            if (item instanceof WatchTask && (item.getStartDay() <= julianDay || !showOnlyTodaysEvents)) {

                boolean isTodaysEvent = item.getStartDay() == julianDay;

                // Unlike TasksTileService, all-day tasks for today also count as "after due time",
                // but only when today's all-day tasks are enabled.
                isTodaysEventAfterDueTime = isTodaysEvent && mShowTodaysTasksAfterDueTime && (!item.isAllDay() || showAllDayEventsToday);
                // A today all-day task passes on this flag alone when the setting is on, whatever
                // its begin time.
                isTodaysAllDayEvent = isTodaysEvent && item.isAllDay() && showAllDayEventsToday;
                // Uses drawAsAllDay rather than isAllDay, so a task drawn as all-day today is not
                // counted as future.
                isEventInFuture = item.getMultiDayOriginalBegin() > now && (!item.drawAsAllDay() || !isTodaysEvent);

                // After 25 tasks are collected, only tasks starting today or tomorrow are still
                // added. For example, with 25 in mItems and today as day 100, a task on day 101 is
                // added and one on day 102 is skipped.
                if (item.getStartDay() >= julianDay && (isEventInFuture || isTodaysAllDayEvent || isTodaysEventAfterDueTime) && (mItems.size() < 25 || item.getStartDay() <= (julianDay + 1))) {
                    WatchTask task = (WatchTask) item;

                    // collect only not checked items
                    if (!task.getStatus()) {
                        // Checked tasks are never added and do not count toward the cap of 25.
                        mItems.add(item);
                    }
                }
            }
        }
    }

    /**
     * Each id here must match an icon string used in the tile layout. The left button's key comes
     * from getIconButtonLeft, so changing that string keeps the mapping consistent.
     */
    @NonNull
    @Override
    protected ListenableFuture<Resources> onResourcesRequest(@NonNull RequestBuilders.ResourcesRequest requestParams) {
        // The version "18" must equal the resources version the tile asks for, or the icon ids in
        // the layout may not resolve.
        return Futures.immediateFuture(
                new Resources.Builder()
                        .addIdToImageMapping(
                                getIconButtonLeft(),
                                new ResourceBuilders.ImageResource.Builder()
                                        .setAndroidResourceByResId(
                                                new ResourceBuilders.AndroidImageResourceByResId.Builder()
                                                        .setResourceId(R.drawable.ic_checkedbox_24dp)
                                                        .build()
                                        ).build()
                        )
                        .addIdToImageMapping(
                                "icon_month",
                                new ResourceBuilders.ImageResource.Builder()
                                        .setAndroidResourceByResId(
                                                new ResourceBuilders.AndroidImageResourceByResId.Builder()
                                                        .setResourceId(R.drawable.ic_view_month_24dp)
                                                        .build()
                                        ).build()
                        )
                        .addIdToImageMapping("icon_location",
                                new ResourceBuilders.ImageResource.Builder()
                                        .setAndroidResourceByResId(
                                                new ResourceBuilders.AndroidImageResourceByResId.Builder()
                                                        .setResourceId(R.drawable.ic_location_18dp)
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
    protected String getClassNameActionLeftButton() {
        // The left button opens the tasks activity and the right button opens the month view of
        // tasks.
        return WatchTasksTilesActivity.class.getName();

    }

    @Override
    protected String getClassNameActionRightButton() {
        return WatchTasksInMonthTilesActivity.class.getName();
    }

    @Override
    protected String getNoUpcomingItemMessage() {
        return getString(R.string.no_upcoming_task);
    }

    @Override
    protected String getIconButtonLeft() {
        // This id is only mapped in this service's onResourcesRequest; TasksTileService maps its
        // own "icon_tasks" separately.
        return "icon_task";
    }
}
