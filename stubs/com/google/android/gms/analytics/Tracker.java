// Stand-in for Google Analytics v4's Tracker: a plain stand-in that sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private final String mTrackingId;
    private String mScreenName;

    Tracker(String trackingId) { mTrackingId = trackingId; }

    public void setScreenName(String screenName) { mScreenName = screenName; }

    public void send(Map<String, String> hit) {}
}
