// Stand-in for Google Analytics v4 (play-services-analytics; its implementation artifacts are not served and it
// needs Google Play services): a plain stand-in that sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;
    private boolean mAppOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) sInstance = new GoogleAnalytics();
        return sInstance;
    }

    public void setAppOptOut(boolean optOut) { mAppOptOut = optOut; }

    public Tracker newTracker(String trackingId) { return new Tracker(trackingId); }
}
