/*
 * Month screen opened from the tile, whose main-screen intent opens the tile main screen in a new
 * task, reordering any existing instance to front.
 */
package com.welmerel.bizcal.watch.ui.tiles;

import android.content.Intent;

import com.welmerel.bizcal.watch.ui.WatchMonthActivity;

public class WatchMonthTilesActivity extends WatchMonthActivity {
    @Override
    protected Intent getMainActivityIntent() {
        Intent intent = new Intent(this, WatchMainTilesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        return intent;
    }
}
