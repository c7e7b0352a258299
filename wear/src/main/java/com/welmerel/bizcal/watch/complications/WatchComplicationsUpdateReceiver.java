package com.welmerel.bizcal.watch.complications;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.wear.tiles.TileService;
import androidx.wear.watchface.complications.datasource.ComplicationDataSourceUpdateRequester;

import com.welmerel.bizcal.watch.ui.tiles.AgendaTileService;
import com.welmerel.bizcal.watch.ui.tiles.UpcomingEventTileService;
import com.welmerel.bizcal.watch.ui.tiles.UpcomingTaskTileService;

/**
 * Target of the alarms set by WatchTextComplicationDataSourceService (at the next item's start)
 * and WatchUtil.scheduleNextMidnightAlarm: asks the system to request the text complication
 * again, and at midnight also the tiles, so they show the new day.
 */
public class WatchComplicationsUpdateReceiver extends BroadcastReceiver {

    public static final String ACTION_MIDNIGHT = "com.welmerel.bizcal.watch.action.MIDNIGHT_UPDATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        ComplicationDataSourceUpdateRequester.create(context,
                new ComponentName(context, WatchTextComplicationDataSourceService.class)).requestUpdateAll();

        if (intent != null && ACTION_MIDNIGHT.equals(intent.getAction())) {
            TileService.getUpdater(context).requestUpdate(UpcomingEventTileService.class);
            TileService.getUpdater(context).requestUpdate(UpcomingTaskTileService.class);
            TileService.getUpdater(context).requestUpdate(AgendaTileService.class);
        }
    }
}
