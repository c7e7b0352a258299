package com.welmerel.bizcal.data.api;

import android.content.Context;
import android.text.TextUtils;

/**
 * Where the help centre lives: the article API (UserVoice) and the public help pages
 * (help-center.example). By default the public hosts; a setting can point both at another server,
 * e.g. one on this machine for tests or a local mirror.
 */
public final class HelpCenterHost {

    public static final String DEFAULT_API_BASE_URL = "https://helpdesk.example";
    public static final String DEFAULT_PAGES_BASE_URL = "https://help-center.example";

    static final String PREFS = "help_center_host";
    static final String KEY_BASE_URL = "base_url";

    private HelpCenterHost() {
    }

    /** Points the API and the pages at another server (no trailing '/'); null or empty resets. */
    public static void setBaseUrl(Context context, String baseUrl) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_BASE_URL, baseUrl).apply();
    }

    private static String override(Context context) {
        if (context == null) {
            return null;
        }
        String url = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_BASE_URL, null);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** Base URL of the article API. */
    public static String getApiBaseUrl(Context context) {
        String base = override(context);
        return base != null ? base : DEFAULT_API_BASE_URL;
    }

    /**
     * The address of a public help page: a page of the default host is moved to the configured
     * server; any other address stays as it is.
     */
    public static String resolve(Context context, String url) {
        String base = override(context);
        if (base == null || url == null || !url.startsWith(DEFAULT_PAGES_BASE_URL)) {
            return url;
        }
        return base + url.substring(DEFAULT_PAGES_BASE_URL.length());
    }
}
