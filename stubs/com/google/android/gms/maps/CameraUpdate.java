/*
 * Stand-in for the Google Maps SDK for Android (play-services-maps), which renders only with
 * Google Play services and so not under Robolectric: the members the app calls, with plain
 * behaviour (no tiles; positions and the camera are computed in Web Mercator).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera change: a new target, optionally with a zoom, or bounds to fit with a padding. */
public final class CameraUpdate {
    final LatLng target;
    final Float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
