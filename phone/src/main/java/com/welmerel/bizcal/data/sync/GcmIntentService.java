package com.welmerel.bizcal.data.sync;

import android.app.IntentService;
import android.content.Intent;

import com.welmerel.bizcal.util.SyncUtil;

/**
 * Runs the sync that a push message of the sync backend asked for ({@link GcmBroadcastReceiver}
 * schedules it a little later, so that bursts of messages sync once).
 */
public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SyncUtil.startManualSync(true, this);
    }
}
