// Stand-in for com.google.android.gms.maps.GoogleMap (Play services maps, not served). It draws nothing: it
// keeps the camera, markers and tile overlays, tells the listeners of each camera move, and asks each
// visible tile overlay's provider for the tiles under the camera.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    View view;
    int mapType = MAP_TYPE_NORMAL;
    boolean myLocationEnabled;
    double latitude;
    double longitude;
    float zoom;
    int paddingTop;
    int paddingBottom;
    private OnCameraChangeListener cameraChangeListener;
    private OnCameraMoveListener cameraMoveListener;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<TileOverlay> overlays = new ArrayList<TileOverlay>();

    GoogleMap() {
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options.getTileProvider());
        overlays.add(overlay);
        loadTiles(overlay);
        return overlay;
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /** The move is made at once; the callback is told it finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            latitude = update.target.latitude;
            longitude = update.target.longitude;
        }
        if (!Float.isNaN(update.zoom)) zoom = update.zoom;
        for (TileOverlay overlay : new ArrayList<TileOverlay>(overlays)) {
            loadTiles(overlay);
        }
        if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
        if (cameraChangeListener != null) cameraChangeListener.onCameraChange(getCameraPosition());
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void clear() {
        markers.clear();
        overlays.clear();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingTop = top;
        paddingBottom = bottom;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(new LatLng(latitude, longitude), zoom);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    /** Tells the overlay which tiles cover the view around the camera. */
    private void loadTiles(TileOverlay overlay) {
        int z = Math.max(0, (int) zoom);
        int n = 1 << z;
        double lat = Math.toRadians(latitude);
        double x = (longitude + 180) / 360 * n;
        double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n;
        double halfWidth = (view == null ? 0 : view.getWidth()) / 2.0 / 256;
        double halfHeight = (view == null ? 0 : view.getHeight()) / 2.0 / 256;
        overlay.loadTiles(z, (int) Math.floor(x - halfWidth), (int) Math.floor(x + halfWidth),
                Math.max(0, (int) Math.floor(y - halfHeight)), Math.min(n - 1, (int) Math.floor(y + halfHeight)));
    }
}
