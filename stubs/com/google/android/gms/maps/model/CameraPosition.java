/*
 * Stand-in for the Google Maps SDK for Android (play-services-maps), which renders only with
 * Google Play services and so not under Robolectric: the members the app calls, with plain
 * behaviour (no tiles; positions and the camera are computed in Web Mercator).
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
