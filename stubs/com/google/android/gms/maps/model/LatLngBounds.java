/*
 * Stand-in for the Google Maps SDK for Android (play-services-maps), which renders only with
 * Google Play services and so not under Robolectric: the members the app calls, with plain
 * behaviour (no tiles; positions and the camera are computed in Web Mercator).
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public boolean contains(LatLng point) {
        boolean lat = point.latitude >= southwest.latitude && point.latitude <= northeast.latitude;
        boolean lng = southwest.longitude <= northeast.longitude
                ? point.longitude >= southwest.longitude && point.longitude <= northeast.longitude
                : point.longitude >= southwest.longitude || point.longitude <= northeast.longitude;
        return lat && lng;
    }

    public LatLng getCenter() {
        double lat = (southwest.latitude + northeast.latitude) / 2d;
        double west = southwest.longitude;
        double east = northeast.longitude;
        if (west > east) {
            east += 360d;
        }
        return new LatLng(lat, (west + east) / 2d);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN;
        private double east = Double.NaN;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            if (Double.isNaN(west)) {
                west = point.longitude;
                east = point.longitude;
            } else if (!inLng(point.longitude)) {
                // widen to the side that needs less
                if (((west - point.longitude + 360d) % 360d) < ((point.longitude - east + 360d) % 360d)) {
                    west = point.longitude;
                } else {
                    east = point.longitude;
                }
            }
            return this;
        }

        private boolean inLng(double lng) {
            return west <= east ? lng >= west && lng <= east : lng >= west || lng <= east;
        }

        /** @throws IllegalStateException when no point was included */
        public LatLngBounds build() {
            if (Double.isNaN(west)) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
