package com.welmerel.bizcal.watch.ui.tiles;

import android.content.Intent;

import com.welmerel.bizcal.watch.data.WatchEventLoader;
import com.welmerel.bizcal.watch.ui.WatchMonthActivity;

/**
 * Month screen opened from the task tiles: shows tasks only and leads back to the tasks list.
 */
public class WatchTasksInMonthTilesActivity extends WatchMonthActivity {

    @Override
    protected void onResume() {
        // Before the month screen loads its items, so the loader already filters to tasks.
        WatchEventLoader.getInstance(getApplicationContext()).setTasksMode(true);
        super.onResume();
    }

    @Override
    protected Intent getMainActivityIntent() {
        Intent intent = new Intent(this, WatchTasksTilesActivity.class);
        // Reorders an existing tasks screen to the front rather than creating another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }
}
