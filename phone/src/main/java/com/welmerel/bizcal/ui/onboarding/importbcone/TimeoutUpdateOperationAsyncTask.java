/*
 * When told sync is unfinished, waits in the background for up to 50 sleeps of 500 ms (25 s), then
 * starts the task update service for the given account.
 */
package com.welmerel.bizcal.ui.onboarding.importbcone;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.welmerel.bizcal.data.tasks.BizTasksUpdateService;
import com.welmerel.bizcal.util.LogUtil;

class TimeoutUpdateOperationAsyncTask extends AsyncTask<String, Void, Void> {

    /**
     * Counts sleep rounds so the wait ends after 50.
     */
    private int panicLeave = 0;

    private Context mContext;

    /**
     * Fixed at construction and never rechecked in the loop. A false value always waits the full
     * 25 s, while true skips waiting.
     */
    private boolean mIsTaskSyncFinished;

    private String mAuthenticatedAccountName;

    TimeoutUpdateOperationAsyncTask (Context context, boolean isTaskSyncFinished, String authenticatedAccountName) {
        mContext = context;
        mIsTaskSyncFinished = isTaskSyncFinished;
        mAuthenticatedAccountName = authenticatedAccountName;
    }

    @Override
    protected Void doInBackground(String... params) {
        // Wait at most 50 * 500 ms
        while (!mIsTaskSyncFinished && panicLeave < 50) {
            panicLeave++;
            try {
                Thread.sleep(500);
            } catch (InterruptedException mE) {
                // An interruption is only logged, and the loop keeps going until the count is
                // reached.
                LogUtil.logException(mE);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        Intent i = BizTasksUpdateService.getIntent(mContext, mAuthenticatedAccountName);
        mContext.startService(i);
        super.onPostExecute(aVoid);
    }
}
