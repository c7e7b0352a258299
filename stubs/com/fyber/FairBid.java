/*
 * Stand-in for com.fyber.FairBid (Fyber FairBid ad SDK, com.fyber:fairbid-sdk). The ad network is
 * a host this build does not reach: starting the SDK only records that it was started; no ad is
 * ever loaded or shown (see Interstitial).
 */
package com.fyber;

import android.app.Activity;

public final class FairBid {

    private static volatile boolean sStarted;

    private final String mAppId;
    private boolean mAutoRequesting = true;

    private FairBid(String appId) {
        mAppId = appId;
    }

    /** Global SDK settings. */
    public static final class Settings {
        private static volatile boolean sMuted;

        private Settings() {
        }

        public static void setMuted(boolean muted) {
            sMuted = muted;
        }

        public static boolean isMuted() {
            return sMuted;
        }
    }

    public static FairBid configureForAppId(String appId) {
        return new FairBid(appId);
    }

    public FairBid disableAutoRequesting() {
        mAutoRequesting = false;
        return this;
    }

    public void start(Activity activity) {
        sStarted = true;
    }

    public static boolean hasStarted() {
        return sStarted;
    }
}
