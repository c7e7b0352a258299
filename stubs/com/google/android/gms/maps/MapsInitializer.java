/*
 * Stand-in for the Google Maps SDK for Android (play-services-maps), which renders only with
 * Google Play services and so not under Robolectric: the members the app calls, with plain
 * behaviour (no tiles; positions and the camera are computed in Web Mercator).
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MapsInitializer {
    public enum Renderer { LEGACY, LATEST }

    private MapsInitializer() {
    }

    /** @return 0 (success) */
    public static synchronized int initialize(Context context) {
        return 0;
    }

    /** Calls back on the main thread with the renderer in use. */
    public static synchronized int initialize(Context context, Renderer preferredRenderer, OnMapsSdkInitializedCallback callback) {
        if (callback != null) {
            Renderer renderer = preferredRenderer != null ? preferredRenderer : Renderer.LATEST;
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapsSdkInitialized(renderer));
        }
        return 0;
    }
}
