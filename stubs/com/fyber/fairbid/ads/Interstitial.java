/*
 * Stand-in for com.fyber.fairbid.ads.Interstitial (Fyber FairBid ad SDK). The ad network is not
 * reachable from this build, so it behaves like a network without fill: a request is answered
 * "unavailable", no placement is ever available, and a show fails without showing anything.
 */
package com.fyber.fairbid.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fyber.fairbid.ads.interstitial.InterstitialListener;

import java.util.UUID;

public final class Interstitial {

    private static volatile InterstitialListener sListener;

    private Interstitial() {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        sListener = listener;
    }

    /** No ad is ever loaded. */
    public static boolean isAvailable(String placementId) {
        return false;
    }

    /** Answers on the main thread: the request started, and no ad is available. */
    public static void request(String placementId) {
        final InterstitialListener listener = sListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onRequestStart(placementId, UUID.randomUUID().toString());
            listener.onUnavailable(placementId);
        });
    }

    /** Nothing to show: reports the failure. */
    public static void show(String placementId, Activity activity) {
        final InterstitialListener listener = sListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onShowFailure(placementId, new ImpressionData(null)));
        }
    }
}
