// Stand-in for Google Maps' GoogleMap (Play services' map renderer is not on this machine): keeps
// markers, polylines, camera, map type, traffic, UI settings and listeners, drawn by a plain view
// (MapHost.MapStandInView). A camera move applies at once; onFinish, then the camera-idle listener,
// run on the main looper after the duration (moveCamera: none; animateCamera without one: 500 ms;
// a newer move or stopAnimation cancels it: onCancel). A marker click
// goes to its listener and, unless that returns true, opens the info window (via the
// InfoWindowAdapter) and centres the camera; a map click closes it and calls the map click listener.
package com.google.android.gms.maps;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapHost;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap extends MapHost {
    public static final int MAP_TYPE_NONE = 0, MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2, MAP_TYPE_TERRAIN = 3, MAP_TYPE_HYBRID = 4;

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

    public interface OnMapClickListener { void onMapClick(LatLng latLng); }

    public interface OnCameraIdleListener { void onCameraIdle(); }

    public interface CancelableCallback { void onFinish(); void onCancel(); }

    public interface InfoWindowAdapter { View getInfoWindow(Marker marker); View getInfoContents(Marker marker); }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings(this);
    private boolean myLocation;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private Runnable pendingMove;
    private CancelableCallback pendingCallback;

    GoogleMap() { }

    // used by MapFragment / SupportMapFragment
    void whenReady(final OnMapReadyCallback callback) {
        if (view == null) waiting.add(callback);
        else handler.post(() -> callback.onMapReady(this));
    }

    View attachView(Context context) {
        View v = createView(context);
        for (OnMapReadyCallback callback : waiting) whenReady(callback);
        waiting.clear();
        return v;
    }

    void detachView() { view = null; }

    void updateLocationButton() {
        setLocationButtonVisible(myLocation && uiSettings.isMyLocationButtonEnabled());
    }

    public Marker addMarker(MarkerOptions options) { return addMarkerFrom(options); }

    public Polyline addPolyline(PolylineOptions options) { return addPolylineFrom(options); }

    public void clear() {
        markers.clear();
        polylines.clear();
        hideInfo();
    }

    public CameraPosition getCameraPosition() { return camera; }

    public void moveCamera(CameraUpdate update) { move(update, 0, null); }

    /** Like Maps, a plain animateCamera animates for a moment (Maps picks the length; here 500 ms). */
    public void animateCamera(CameraUpdate update) { move(update, 500, null); }

    /**
     * Maps throws IllegalArgumentException unless durationMs is positive; here zero or less
     * finishes on the next loop.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        move(update, durationMs, callback);
    }

    public int getMapType() { return mapType; }

    public void setMapType(int type) {
        mapType = type;
        redraw();
    }

    public boolean isTrafficEnabled() { return traffic; }

    public void setTrafficEnabled(boolean enabled) {
        traffic = enabled;
        redraw();
    }

    /**
     * There is no permission check here; Maps throws SecurityException without a location
     * permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocation = enabled;
        updateLocationButton();
    }

    public UiSettings getUiSettings() { return uiSettings; }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }

    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) { cameraIdleListener = listener; }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }

    // test hooks (not in the real API)

    /** The markers currently on the map, oldest first. */
    public List<Marker> getMarkers() { return new ArrayList<>(markers); }

    /** The polylines currently on the map, oldest first. */
    public List<Polyline> getPolylines() { return new ArrayList<>(polylines); }

    /** Clicks a marker as a tap on it would. */
    public void clickMarker(Marker marker) {
        if (!markers.contains(marker)) return;
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        marker.showInfoWindow();
        move(new CameraUpdate(null, marker.getPosition(), Float.NaN, null, 0, 0, 0), 0, null);
    }

    /** Clicks the map at a point as a tap there would. */
    public void clickMap(LatLng point) {
        if (infoMarker != null) hideInfo();
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    /** The view the InfoWindowAdapter gave for the open info window (null if none is open or the default window is shown). */
    public View getInfoWindowView() { return infoView; }

    @Override
    protected void onMarkerTapped(Marker marker) { clickMarker(marker); }

    @Override
    protected void onMapTapped(LatLng point) { clickMap(point); }

    /** Like Maps, stops the camera animation in progress, if any: its callback gets onCancel. */
    public void stopAnimation() {
        if (pendingMove != null) {
            handler.removeCallbacks(pendingMove);
            CancelableCallback cancelled = pendingCallback;
            pendingMove = null;
            pendingCallback = null;
            if (cancelled != null) cancelled.onCancel();
        }
    }

    private void move(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        stopAnimation();
        // The camera jumps to its end position at once, so getCameraPosition gives that position
        // for the whole duration; in Maps it moves gradually.
        camera = apply(update);
        redraw();
        pendingCallback = callback;
        pendingMove = new Runnable() {
            @Override
            public void run() {
                if (pendingMove != this) return;
                pendingMove = null;
                pendingCallback = null;
                if (callback != null) callback.onFinish();
                if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
            }
        };
        handler.postDelayed(pendingMove, Math.max(0, durationMs));
    }

    private CameraPosition apply(CameraUpdate u) {
        if (u.position != null) return position(u.position.target, u.position.zoom, u.position.tilt);
        if (u.bounds == null) return position(u.target, Float.isNaN(u.zoom) ? camera.zoom : u.zoom, camera.tilt);
        boolean laidOut = view != null && view.getWidth() > 0;
        int w = u.width > 0 ? u.width : laidOut ? view.getWidth() : Resources.getSystem().getDisplayMetrics().widthPixels;
        int h = u.height > 0 ? u.height : laidOut ? view.getHeight() : Resources.getSystem().getDisplayMetrics().heightPixels;
        LatLngBounds b = u.bounds;
        double tile = 256 * density();
        double dx = (worldX(b.northeast.longitude) - worldX(b.southwest.longitude)) * tile;
        double dy = (worldY(b.southwest.latitude) - worldY(b.northeast.latitude)) * tile;
        double fit = Math.min(Math.max(1, w - 2 * u.padding) / Math.max(dx, 1e-9), Math.max(1, h - 2 * u.padding) / Math.max(dy, 1e-9));
        double centerY = (worldY(b.southwest.latitude) + worldY(b.northeast.latitude)) / 2;
        LatLng center = new LatLng(latitudeAt(centerY), b.getCenter().longitude);
        return position(center, (float) (Math.log(fit) / Math.log(2)), 0);
    }

    private static CameraPosition position(LatLng target, float zoom, float tilt) {
        return new CameraPosition.Builder().target(target).zoom(Math.max(2, Math.min(21, zoom))).tilt(tilt).build();
    }
}
