package com.welmerel.bizcal.data.map;

import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Marker options of an item on the map, with the width of the marker's bitmap (used to offset
 * direction markers beside it).
 */
public class MarkerOptionsWrapper {

    private final MarkerOptions markerOptions;
    private final int bitmapWidth;

    public MarkerOptionsWrapper(MarkerOptions markerOptions, int bitmapWidth) {
        this.markerOptions = markerOptions;
        this.bitmapWidth = bitmapWidth;
    }

    public MarkerOptions getMarkerOptions() {
        return markerOptions;
    }

    public int getBitmapWidth() {
        return bitmapWidth;
    }
}
