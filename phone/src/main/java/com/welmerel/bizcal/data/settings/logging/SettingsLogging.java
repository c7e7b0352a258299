/*
 * Reports the app's settings, accounts, widgets and device properties as analytics events through
 * FlurryUtil. Each static method stands alone: it checks the context, reads a few values through
 * Settings, SettingsHelper, permission or utility helpers, builds a text label, and sends it
 * through send under the fixed category. The counting methods gather into a TreeMap first, so
 * their events go out sorted by account type.
 */
package com.welmerel.bizcal.data.settings.logging;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.DisplayMetrics;

import com.welmerel.bizcal.data.settings.Settings;
import com.welmerel.bizcal.data.settings.SettingsHelper;
import com.welmerel.bizcal.permissions.PermissionGroupHelper;
import com.welmerel.bizcal.util.FlurryUtil;
import com.welmerel.bizcal.util.LogUtil;
import com.welmerel.bizcal.util.ProUtil;
import com.welmerel.bizcal.util.ThemeUtil;
import com.welmerel.bizcal.util.Util;

import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

/**
 * Sends one analytics event per setting or device property under the category "Settings". Each
 * method does nothing without a context; failures of a query are logged and skipped.
 */
class SettingsLogging {

    private static final String CATEGORY = "Settings";

    /**
     * The class has only static methods, and the private constructor prevents instances.
     */
    private SettingsLogging() {
    }

    private static void send(String action, String label) {
        FlurryUtil.sendEvent(CATEGORY, action, label);
    }

    static void logMonthViewMode(Context context) {
        if (context == null) return;
        // All three values go into one label, for instance "starts with: …, weeks: 6, colorized
        // days: true", so they arrive as one event instead of three.
        send("Month view", "starts with: " + Settings.Month.getMonthViewStartWith(context)
                + ", weeks: " + SettingsHelper.Month.getNumberOfWeeksInMonth(context)
                + ", colorized days: " + SettingsHelper.Month.getShowColorizedDays(context));
    }

    static void logTheme(Context context) {
        if (context == null) return;
        // The suffix is added only when following the system theme is on; otherwise the label is
        // just the theme name.
        send("Theme", ThemeUtil.getThemeName(context) + (SettingsHelper.Themecolor.getFollowSystemTheme(context) ? " (follows system)" : ""));
    }

    static void logStartView(Context context) {
        if (context == null) return;
        send("Start view", String.valueOf(Settings.Ui.getStartView(context)));
    }

    static void logBirthdays(Context context) {
        if (context == null) return;
        send("Birthdays", "calendar created: " + SettingsHelper.Birthday.isBirthdayCalendarCreated(context)
                + ", contacts permission: " + PermissionGroupHelper.hasContactsPermission(context));
    }

    /**
     * One event per account type with the number of its calendars.
     */
    static void logCalendarAccounts(Context context) {
        // Without calendar permission the query is not attempted and nothing is sent.
        if (context == null || !PermissionGroupHelper.hasCalendarPermission(context)) return;
        TreeMap<String, Integer> counts = new TreeMap<>();
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars.ACCOUNT_TYPE}, null, null, null)) {
            // A null cursor ends the method with no events; try-with-resources closes a non-null
            // cursor even when reading throws.
            if (cursor == null) return;
            while (cursor.moveToNext()) {
                // Rows with a null account type count as "unknown"; rows of type LOCAL, LOCAL and
                // x produce the events "LOCAL: 2" and "x: 1".
                String type = cursor.isNull(0) ? "unknown" : cursor.getString(0);
                Integer n = counts.get(type);
                counts.put(type, n == null ? 1 : n + 1);
            }
        } catch (RuntimeException e) {
            // Returning here drops any partial counts, so a failed read sends no account events at
            // all.
            LogUtil.logException(e);
            return;
        }
        for (String type : counts.keySet()) {
            send("Calendar accounts", type + ": " + counts.get(type));
        }
    }

    /**
     * The accounts whose tasks sync ("name|type" as SettingsHelper.Sync keeps them), by type.
     */
    static void logTaskAccounts(Context context) {
        if (context == null) return;
        Set<String> accounts = SettingsHelper.Sync.getSyncAccounts(context);
        TreeMap<String, Integer> counts = new TreeMap<>();
        for (String account : accounts) {
            // The last bar separates name from type, so a name that itself contains bars still
            // gives the right type: "a|b|x" yields "x", and an entry without a bar counts as
            // "unknown".
            int bar = account.lastIndexOf('|');
            String type = bar >= 0 ? account.substring(bar + 1) : "unknown";
            Integer n = counts.get(type);
            counts.put(type, n == null ? 1 : n + 1);
        }
        // An empty set sends the single label "none", so having no task accounts is still
        // recorded.
        if (counts.isEmpty()) {
            send("Task accounts", "none");
        }
        for (String type : counts.keySet()) {
            send("Task accounts", type + ": " + counts.get(type));
        }
    }

    /**
     * One event per widget kind of this app that is placed at least once.
     */
    static void logWidgets(Context context) {
        if (context == null) return;
        AppWidgetManager manager = AppWidgetManager.getInstance(context.getApplicationContext());
        if (manager == null) return;
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            // Only providers from this app's own package are counted; providers without a
            // component and those of other packages are skipped.
            if (info.provider == null || !context.getPackageName().equals(info.provider.getPackageName())) {
                continue;
            }
            int[] ids = manager.getAppWidgetIds(info.provider);
            if (ids != null && ids.length > 0) {
                // A provider with no placed instance sends nothing; otherwise the label is its
                // short class name and the number of placed ids.
                send("Widgets", info.provider.getShortClassName() + ": " + ids.length);
            }
        }
    }

    static void logInstalledApps(Context context) {
        if (context == null) return;
        // Reports whether the package named here is installed, as ProUtil decides.
        send("Installed apps", "old pro app: " + ProUtil.isProAppInstalled(context, "mikado.bizcalpro"));
    }

    static void logPermissions(Context context) {
        if (context == null) return;
        send("Permissions", "calendar: " + PermissionGroupHelper.hasCalendarPermission(context)
                + ", contacts: " + PermissionGroupHelper.hasContactsPermission(context)
                + ", location: " + PermissionGroupHelper.hasLocationPermission(context));
    }

    static void logDeviceSize(Context context) {
        if (context == null) return;
        Configuration configuration = context.getResources().getConfiguration();
        // smallestScreenWidthDp does not change with rotation, so the value is the same in
        // portrait and landscape.
        send("Device size", (Util.isTablet(context) ? "tablet" : "phone") + ", smallest width dp: " + configuration.smallestScreenWidthDp);
    }

    static void logDensity(Context context) {
        if (context == null) return;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        send("Density", String.valueOf(metrics.densityDpi));
    }

    static void logLanguageAndLocale(Context context) {
        if (context == null) return;
        send("Locale", Locale.getDefault().toString());
    }

    static void logLanguageSetting(Context context) {
        if (context == null) return;
        send("Language setting", String.valueOf(Settings.LanguageAndHandling.getLanguage(context)));
    }

    static void logEventDetailsLocation(Context context) {
        if (context == null) return;
        send("Event details location", "map view: " + Settings.Detail.getDetailShowMapView(context));
    }

    /**
     * Logs Amazon devices (Fire tablets) under the given label.
     */
    static void logDeviceAmazon(Context context, String label) {
        if (context == null) return;
        // The comparison ignores case and, because it is called on the literal, gives false for a
        // null manufacturer; the event uses its own category, with the caller's label as action
        // and the device model as label.
        if ("Amazon".equalsIgnoreCase(Build.MANUFACTURER)) {
            FlurryUtil.sendEvent("Amazon devices", label, Build.MODEL);
        }
    }
}
