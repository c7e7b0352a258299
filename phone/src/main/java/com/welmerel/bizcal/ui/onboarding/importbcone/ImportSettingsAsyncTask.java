/*
 * Imports the default settings backup of the old calendar in the background, at most once, as
 * guarded by a stored setup flag.
 */
package com.welmerel.bizcal.ui.onboarding.importbcone;

import android.content.Context;
import android.os.AsyncTask;

import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.ui.settings.importexport.settings.SettingsImportOldCalendar;
import com.welmerel.bizcal.util.LogUtil;

class ImportSettingsAsyncTask extends AsyncTask<String, Void, Void> {

    private Context mContext;

    ImportSettingsAsyncTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(String... params) {
        if (mContext != null && !SettingsHelper.Setup.getSettingsImported(mContext)) {
            try {
                SettingsImportOldCalendar.importDefaultBackup(mContext);
                SettingsHelper.Setup.setSettingsImported(mContext, true);
            } catch (Exception e) {
                LogUtil.logException(e);
            }
        }
        return null;
    }
}
