package com.welmerel.bizcal.config;

import android.content.Context;
import android.text.TextUtils;

/**
 * Where the remote config (bizcal2/remoteconfig.json) is downloaded from. By default the project's
 * web host; a setting can point it at another server, e.g. one on this machine for tests or a
 * local mirror.
 */
public final class RemoteConfigHost {

    public static final String DEFAULT_BASE_URL = "https://welmerel.github.io/";

    static final String PREFS = "remote_config_host";
    static final String KEY_BASE_URL = "base_url";

    private RemoteConfigHost() {
    }

    /** The base URL the config path is resolved against; always ends with '/'. */
    public static String getBaseUrl(Context context) {
        String url = context != null
                ? context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_BASE_URL, null)
                : null;
        if (TextUtils.isEmpty(url)) {
            return DEFAULT_BASE_URL;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /** Points the download at another server; null or empty goes back to the default host. */
    public static void setBaseUrl(Context context, String baseUrl) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_BASE_URL, baseUrl).apply();
    }
}
