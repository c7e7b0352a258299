/*
 * Opens the watch main screen in tasks-only mode: it switches the shared loader to tasks, opens
 * month view in the tasks month activity, and shows a tasks-only hint once.
 */
package com.welmerel.bizcal.watch.ui.tiles;

import android.content.Intent;
import android.widget.Toast;

import com.welmerel.bizcal.R;
import com.welmerel.bizcal.watch.data.settings.WatchSettingsHelper;
import com.welmerel.bizcal.watch.ui.WatchMainActivity;

public class WatchTasksTilesActivity extends WatchMainActivity {

    @Override
    protected Intent getMonthIntent() {
        Intent intent = new Intent(this, WatchTasksInMonthTilesActivity.class);
        // REORDER_TO_FRONT brings an existing month activity forward instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void setTasksMode() {
        mEventLoader.setTasksMode(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The stored flag stops the hint after its first showing.
        if (!WatchSettingsHelper.Setup.getTasksOnlyHintShown(this)) {
            Toast.makeText(this, R.string.tasks_only, Toast.LENGTH_LONG).show();
            WatchSettingsHelper.Setup.setTasksOnlyHintShown(this, true);
        }
    }
}
