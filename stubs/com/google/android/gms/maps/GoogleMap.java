// Stands in for Google Maps' com.google.android.gms.maps.GoogleMap. No map is drawn: markers and
// the camera are kept in memory and the visible region follows from the camera and the view size.
// With nothing drawn there is no location dot, button, marker or info window to tap, so those
// listeners are never called.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraChangeListener cameraChangeListener;
    private boolean cameraChangePending;

    GoogleMap(View view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        camera = update.move.apply(camera, widthDp(), heightDp(), metrics.density);
        // As with the real map, the listener hears of a move after it, once for moves made together.
        if (!cameraChangePending) {
            cameraChangePending = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cameraChangePending = false;
                    if (cameraChangeListener != null) cameraChangeListener.onCameraChange(camera);
                }
            });
        }
    }

    public void animateCamera(CameraUpdate update) {
        // Moves at once, with no animation, unlike Google Maps.
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, widthDp(), heightDp());
    }

    // Before the view is laid out, the map is taken to fill the screen.
    private float widthDp() {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        return (view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels) / metrics.density;
    }

    private float heightDp() {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        return (view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels) / metrics.density;
    }
}
