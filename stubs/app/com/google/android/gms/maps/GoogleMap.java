/*
 * Stand-in for the Google Maps Android API's GoogleMap: a renderer and Google's service, which no
 * served package fits here. It draws nothing. It keeps the markers, polylines, camera and listeners
 * in memory, hands out marker ids, fires the camera-change listener once the map is laid out and
 * after each camera move, and lets a tap (tapInfoWindow, tapMarker, tapMap) reach the listeners.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int width, height, nextMarkerId;
    private boolean laidOut;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The stand-in has no own position to show. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, "m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options.getPoints());
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(width, height);
        if (laidOut)
            fireCameraChange();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null)
            callback.onFinish();
    }

    /** Called by the fragment once its view has a size, as the real map's first camera change. */
    void onLaidOut(int width, int height) {
        this.width = width;
        this.height = height;
        laidOut = true;
        fireCameraChange();
    }

    private void fireCameraChange() {
        if (cameraChangeListener != null)
            cameraChangeListener.onCameraChange(camera);
    }

    /** What the map holds, for a test or the start tool to see what would be drawn. */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    /** A user's tap on a marker's info window. */
    public void tapInfoWindow(Marker marker) {
        if (infoWindowClickListener != null)
            infoWindowClickListener.onInfoWindowClick(marker);
    }

    /** A user's tap on a marker; returns whether the listener consumed it. */
    public boolean tapMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** A user's tap on the map itself. */
    public void tapMap(LatLng point) {
        if (mapClickListener != null)
            mapClickListener.onMapClick(point);
    }
}
