/*
 * Stand-in for the Google Maps SDK for Android (play-services-maps), which renders only with
 * Google Play services and so not under Robolectric: the members the app calls, with plain
 * behaviour (no tiles; positions and the camera are computed in Web Mercator).
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean tiltGestures = true;
    private boolean scrollGestures = true;
    private boolean zoomGestures = true;
    private boolean rotateGestures = true;
    private boolean mapToolbar = true;

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
        scrollGestures = enabled;
        zoomGestures = enabled;
        rotateGestures = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGestures;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGestures;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGestures;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGestures;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbar;
    }
}
