package com.welmerel.bizcal.data.sync;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Per Google account flags of the task order sync, in the same preferences the noos task-position
 * DB uses ("google_task_position_sync_state"): "dirty_" while local positions wait for upload,
 * "initial_download_" while the first complete download of positions is still due. The key is the
 * account's e-mail without the app's " (Google)" / " (Google Web)" suffix, trimmed, lowercase.
 */
public final class GoogleTaskPositionSyncState {

    private static final String PREFS = "google_task_position_sync_state";
    private static final String DIRTY = "dirty_";
    private static final String INITIAL_DOWNLOAD = "initial_download_";
    private static final String[] GOOGLE_SUFFIXES = {" (Google)", " (Google Web)"};
    private static final String APP_ACCOUNT_TYPE = "com.welmerel.bizcal";

    private GoogleTaskPositionSyncState() {
    }

    /** A task account synced with Google Tasks: an app account of a Google user, or a legacy Google account. */
    public static boolean isGoogleTaskAccount(String accountName, String accountType) {
        if (accountName == null || accountType == null) {
            return false;
        }
        if ("com.google".equals(accountType)) {
            return true;
        }
        if (!APP_ACCOUNT_TYPE.equals(accountType)) {
            return false;
        }
        for (String suffix : GOOGLE_SUFFIXES) {
            if (accountName.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAccountDirty(Context context, String accountName) {
        String key = key(DIRTY, accountName);
        return key != null && prefs(context).getBoolean(key, false);
    }

    public static void markAccountDirty(Context context, String accountName) {
        put(context, DIRTY, accountName, true);
    }

    public static void clearAccountDirty(Context context, String accountName) {
        put(context, DIRTY, accountName, false);
    }

    public static boolean isInitialPositionDownloadNeeded(Context context, String accountName) {
        String key = key(INITIAL_DOWNLOAD, accountName);
        return key != null && prefs(context).getBoolean(key, false);
    }

    public static void markInitialPositionDownloadNeeded(Context context, String accountName) {
        put(context, INITIAL_DOWNLOAD, accountName, true);
    }

    public static void clearInitialPositionDownloadNeeded(Context context, String accountName) {
        put(context, INITIAL_DOWNLOAD, accountName, false);
    }

    private static void put(Context context, String prefix, String accountName, boolean value) {
        String key = key(prefix, accountName);
        if (key == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value) {
            editor.putBoolean(key, true);
        } else {
            editor.remove(key);
        }
        editor.apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Null for a blank name, which would otherwise share the bare prefix with other accounts. */
    private static String key(String prefix, String accountName) {
        if (accountName == null) {
            return null;
        }
        String name = accountName;
        for (String suffix : GOOGLE_SUFFIXES) {
            if (name.endsWith(suffix)) {
                name = name.substring(0, name.length() - suffix.length());
                break;
            }
        }
        name = name.trim().toLowerCase(Locale.ROOT);
        return name.isEmpty() ? null : prefix + name;
    }
}
