/*
 * Stand-in for the Google Maps SDK for Android (play-services-maps), which renders only with
 * Google Play services and so not under Robolectric: the members the app calls, with plain
 * behaviour (no tiles; positions and the camera are computed in Web Mercator).
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a {@link MapView}: its markers, info window, camera and settings. Camera changes
 * take effect at once; the move and idle listeners and the map-loaded callback are called on the
 * main thread afterwards.
 */
public final class GoogleMap implements Marker.Host {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0d, 0d), MIN_ZOOM, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean buildingsEnabled = true;
    private boolean myLocationEnabled;
    private MapStyleOptions style;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindow;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnInfoWindowLongClickListener infoWindowLongClickListener;
    private OnInfoWindowCloseListener infoWindowCloseListener;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        if (infoWindowMarker != null) {
            onHideInfoWindow(infoWindowMarker);
        }
        markers.clear();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    /** @throws SecurityException without a location permission, as the SDK does */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled) {
            android.content.Context context = mapView.getContext();
            if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
            }
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        // Always true here, and the style is only stored, unlike the SDK, which returns false when
        // it finds problems parsing the style.
        return true;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) {
            // This is posted at once because nothing renders here; the SDK calls it only after the
            // map has finished rendering.
            handler.post(callback::onMapLoaded);
        }
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
        infoWindowLongClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        infoWindowCloseListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera.target, camera.zoom, density(), width(), height());
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
        notifyCamera(null);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /**
     * The duration is ignored and the camera jumps at once, so the callback can only finish; the
     * SDK animates over the duration and calls onCancel when the animation is interrupted.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        apply(update);
        notifyCamera(callback);
    }

    private void apply(CameraUpdate update) {
        if (update.bounds != null) {
            double west = Projection.mercatorX(update.bounds.southwest.longitude);
            double east = Projection.mercatorX(update.bounds.northeast.longitude);
            if (east < west) {
                east += 1d;
            }
            double north = Projection.mercatorY(update.bounds.northeast.latitude);
            double south = Projection.mercatorY(update.bounds.southwest.latitude);
            // Before layout, width() and height() fall back to the screen width and a 300dp
            // height, so bounds still fit; the SDK throws IllegalStateException for
            // newLatLngBounds before the map is laid out.
            double usableWidth = Math.max(1, width() - 2 * update.padding);
            double usableHeight = Math.max(1, height() - 2 * update.padding);
            double zoomX = east - west <= 0 ? MAX_ZOOM : log2(usableWidth / ((east - west) * 256d * density()));
            double zoomY = south - north <= 0 ? MAX_ZOOM : log2(usableHeight / ((south - north) * 256d * density()));
            float zoom = clampZoom((float) Math.min(zoomX, zoomY));
            camera = new CameraPosition(update.bounds.getCenter(), zoom, camera.tilt, camera.bearing);
        } else {
            float zoom = update.zoom != null ? clampZoom(update.zoom) : camera.zoom;
            camera = new CameraPosition(update.target, zoom, camera.tilt, camera.bearing);
        }
    }

    private void notifyCamera(CancelableCallback callback) {
        // Here each change gives one move call; the SDK calls onCameraMove repeatedly while the
        // camera is moving.
        handler.post(() -> {
            if (cameraMoveListener != null) {
                cameraMoveListener.onCameraMove();
            }
            if (callback != null) {
                callback.onFinish();
            }
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2d);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private float density() {
        return mapView.getResources().getDisplayMetrics().density;
    }

    private int width() {
        int w = mapView.getWidth();
        return w > 0 ? w : mapView.getResources().getDisplayMetrics().widthPixels;
    }

    private int height() {
        int h = mapView.getHeight();
        return h > 0 ? h : Math.round(300 * density());
    }

    // ---- Marker.Host ----

    @Override
    public void onMarkerRemoved(Marker marker) {
        if (marker == infoWindowMarker) {
            onHideInfoWindow(marker);
        }
        markers.remove(marker);
    }

    @Override
    public void onShowInfoWindow(Marker marker) {
        if (infoWindowMarker != null && infoWindowMarker != marker) {
            onHideInfoWindow(infoWindowMarker);
        }
        infoWindowMarker = marker;
        infoWindow = null;
        // Without an adapter no view is built; the SDK then shows its default window with the
        // marker's title and snippet.
        if (infoWindowAdapter != null) {
            infoWindow = infoWindowAdapter.getInfoWindow(marker);
            if (infoWindow == null) {
                infoWindow = infoWindowAdapter.getInfoContents(marker);
            }
        }
    }

    @Override
    public void onHideInfoWindow(Marker marker) {
        if (infoWindowMarker == marker && marker != null) {
            infoWindowMarker = null;
            infoWindow = null;
            if (infoWindowCloseListener != null) {
                infoWindowCloseListener.onInfoWindowClose(marker);
            }
        }
    }

    @Override
    public boolean isInfoWindowShown(Marker marker) {
        return marker != null && marker == infoWindowMarker;
    }
}
