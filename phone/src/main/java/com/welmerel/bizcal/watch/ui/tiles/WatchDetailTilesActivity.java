package com.welmerel.bizcal.watch.ui.tiles;

import com.welmerel.bizcal.watch.ui.WatchDetailActivity;

/**
 * The detail screen as the agenda and upcoming-event tiles open it. A separate component so the
 * manifest can start it in its own task (it is not stacked onto the app's agenda); the tile's
 * CLICKABLE_ID extra tells WatchDetailActivity it came from a tile, so edits go straight to the
 * event loader.
 */
public class WatchDetailTilesActivity extends WatchDetailActivity {
}
