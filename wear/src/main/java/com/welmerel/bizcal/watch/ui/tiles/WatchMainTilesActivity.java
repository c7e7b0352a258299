/*
 * Main watch screen opened from the tile, whose month intent opens the tile month screen in a new
 * task, reordering any existing instance to front.
 */
package com.welmerel.bizcal.watch.ui.tiles;

import android.content.Intent;

import com.welmerel.bizcal.watch.ui.WatchMainActivity;

public class WatchMainTilesActivity extends WatchMainActivity {
    @Override
    protected Intent getMonthIntent() {
        Intent monthIntent = new Intent(this, WatchMonthTilesActivity.class);
        monthIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return monthIntent;
    }
}
