package com.welmerel.bizcal;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welmerel.bizcal.data.settings.Settings;

/**
 * The phone app's Application: the build's feature switches, the app context for code that has
 * none at hand, and the Google Analytics tracker (only sending while the user's analytics opt-in
 * of Settings.Privacy is on).
 */
public class BizCalApplication extends Application {

    private static volatile Context sAppContext;
    private static Tracker sTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
    }

    /**
     * The application context once the app is created; null before (e.g. in code run without an
     * Application).
     */
    public static Context getAppContext() {
        return sAppContext;
    }

    public static boolean isMicrosoftSyncEnabled() {
        return BuildConfig.BC2_MICROSOFT_CALENDAR_AND_TASK_SYNC;
    }

    public static boolean isCalDavSyncEnabled() {
        return BuildConfig.BC2_CAL_DAV;
    }

    public static boolean isAttachmentServiceEnabled() {
        return BuildConfig.BC2_ATTACHMENT_SERVICE;
    }

    /**
     * The app's one tracker. The opt-out follows the user's analytics opt-in each time.
     */
    public static synchronized Tracker getTracker(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context.getApplicationContext());
        analytics.setAppOptOut(!Settings.Privacy.getAnalyticsOptIn(context));
        if (sTracker == null) {
            sTracker = analytics.newTracker(context.getString(R.string.ga_tracking_id));
        }
        return sTracker;
    }

    /**
     * Sends one event; value may be null.
     */
    public void sendEvent(String category, String action, String label, Long value) {
        if (!Settings.Privacy.getAnalyticsOptIn(this)) {
            return;
        }
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setCategory(category).setAction(action);
        if (label != null) {
            builder.setLabel(label);
        }
        if (value != null) {
            builder.setValue(value);
        }
        getTracker(this).send(builder.build());
    }

    /**
     * Sends a screen view of the named screen.
     */
    public void sendScreenView(String screenName) {
        if (!Settings.Privacy.getAnalyticsOptIn(this)) {
            return;
        }
        Tracker tracker = getTracker(this);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
