/*
 * Runs the SettingsLogging calls one after another, in a fixed order, on a background thread.
 */
package com.welmerel.bizcal.data.settings.logging;

import android.content.Context;
import android.os.AsyncTask;

import com.welmerel.bizcal.util.LogUtil;

import java.lang.ref.WeakReference;

class SettingsLoggingAsyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * Held weakly so that a pending task does not keep the context alive.
     */
    private final WeakReference<Context> mContextWeakReference;

    SettingsLoggingAsyncTask(Context context) {
        super();
        mContextWeakReference = new WeakReference<>(context);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // May be null if the context was collected; it is passed on unchecked to every call.
        Context context = mContextWeakReference.get();
        SettingsLogging.logMonthViewMode(context);
        SettingsLogging.logTheme(context);
        SettingsLogging.logStartView(context);
        SettingsLogging.logBirthdays(context);
        SettingsLogging.logCalendarAccounts(context);
        SettingsLogging.logTaskAccounts(context);
        // Only the widget call is guarded, so a failure there is logged and the remaining calls
        // still run.
        try {
            SettingsLogging.logWidgets(context);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        SettingsLogging.logInstalledApps(context);
        SettingsLogging.logPermissions(context);
        SettingsLogging.logDeviceSize(context);
        SettingsLogging.logDensity(context);
        SettingsLogging.logLanguageAndLocale(context);
        SettingsLogging.logLanguageSetting(context);
        SettingsLogging.logEventDetailsLocation(context);

        return null;
    }
}
