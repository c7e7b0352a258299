package com.welmerel.bizcal.util;

import android.content.Context;

import com.welmerel.bizcal.BizCalApplication;

import java.util.List;

/**
 * Sync helpers. (Helper "settingsui" wrote only the periodic-sync setters that the settings call,
 * handing over to {@link PeriodicSyncUtil}; the manual-sync members belong to helper "noos", who
 * adds them to this file.)
 */
public class SyncUtil {

    /** Periodic task sync of the given users every {@code seconds} seconds (0: none). */
    public static void setPeriodicTaskSync(Context context, int seconds, List users) {
        PeriodicSyncUtil.setPeriodicTaskSync(context, seconds, users);
    }

    /** Periodic event sync of the given users every {@code seconds} seconds (0: none). */
    public static void setPeriodicEventSync(Context context, int seconds, List users) {
        PeriodicSyncUtil.setPeriodicEventSync(context, seconds, users);
    }

    /** Periodic task sync of every account of the app (the older screens' form). */
    public static void setPeriodicSync(int seconds) {
        PeriodicSyncUtil.setPeriodicSync(BizCalApplication.getAppContext(), seconds);
    }
}
