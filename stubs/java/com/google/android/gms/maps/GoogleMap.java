/*
 * Stand-in for the Google Maps Android API's GoogleMap (a renderer, not rebuilt): draws nothing,
 * keeps what the app adds, remembers the camera and the listeners, and reports itself loaded.
 */
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * One map, made by SupportMapFragment. Nothing is drawn and no user touches the map, so the
 * click and drag listeners are only kept; camera moves take effect at once and are told to the
 * camera change listener.
 */
public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerDragListener onMarkerDragListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapClickListener onMapClickListener;
    private OnCameraChangeListener onCameraChangeListener;

    /**
     * Starts at the options' camera, else at 0,0 zoomed out, and with their controls settings.
     */
    GoogleMap(GoogleMapOptions options) {
        camera = options.camera != null ? options.camera
                : new CameraPosition(new LatLng(0, 0), 0, 0, 0);
        if (options.compassEnabled != null) {
            uiSettings.compassEnabled = options.compassEnabled;
        }
        if (options.zoomControlsEnabled != null) {
            uiSettings.zoomControlsEnabled = options.zoomControlsEnabled;
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(this, options);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * Removes every marker, circle and line.
     */
    public void clear() {
        for (Marker marker : markers) {
            marker.hideInfoWindow();
        }
        markers.clear();
        circles.clear();
        polylines.clear();
    }

    /** The markers on the map, in the order added; Marker.remove takes them out. */
    public List<Marker> getMarkers() {
        // The real GoogleMap has no such getter. This returns the live list, so changing it
        // changes the map.
        return markers;
    }

    /** The circles on the map, in the order added. */
    public List<Circle> getCircles() {
        return circles;
    }

    /** The lines on the map, in the order added. */
    public List<Polyline> getPolylines() {
        return polylines;
    }

    /** The camera after the last move or animation. */
    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
        // The listener runs before moveCamera returns; the real map calls it later.
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(camera);
        }
    }

    /**
     * Like moveCamera: there is nothing to animate.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The real GoogleMap has no such getter.
     */
    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    /**
     * There are no tiles to wait for: onMapLoaded is posted to the main thread at once.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        // A null callback throws here once the post runs, while the real map takes null as
        // unsetting it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    /** Told when a marker is dragged. */
    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    /** Told when a marker is tapped; true means the tap was handled. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Told when a marker's info window is tapped. */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /**
     * Builds a marker's info window: getInfoWindow for the whole window, else getInfoContents for
     * the inside of the default frame; null from both gives the default window.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** Told when the map (not a marker) is tapped. */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /** Told once the map has loaded. */
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    /** Told after the camera moved. */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }
}
