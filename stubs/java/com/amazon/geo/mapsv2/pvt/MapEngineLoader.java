// Stand-in for MapEngineLoader of the Amazon maps engine (not served) and for the engine it loads. The engine
// draws nothing: its map keeps the camera, markers and tile overlays, calls back when ready, and asks each
// visible tile overlay's provider for the tiles under the camera.
package com.amazon.geo.mapsv2.pvt;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.geo.mapsv2.internal.ICameraUpdateDelegate;
import com.amazon.geo.mapsv2.internal.ICameraUpdateFactoryDelegate;
import com.amazon.geo.mapsv2.internal.ICancelableCallbackPrimitive;
import com.amazon.geo.mapsv2.internal.IMapDelegate;
import com.amazon.geo.mapsv2.internal.IMapEngineDelegate;
import com.amazon.geo.mapsv2.internal.IMapOptionsPrimitive;
import com.amazon.geo.mapsv2.internal.IMapViewDelegate;
import com.amazon.geo.mapsv2.internal.IOnCameraChangeListenerPrimitive;
import com.amazon.geo.mapsv2.internal.IOnMapReadyCallbackPrimitive;
import com.amazon.geo.mapsv2.internal.IUiSettingsDelegate;
import com.amazon.geo.mapsv2.model.internal.ICameraPositionPrimitive;
import com.amazon.geo.mapsv2.model.internal.ILatLngPrimitive;
import com.amazon.geo.mapsv2.model.internal.IMarkerDelegate;
import com.amazon.geo.mapsv2.model.internal.IMarkerOptionsPrimitive;
import com.amazon.geo.mapsv2.model.internal.ITileOverlayDelegate;
import com.amazon.geo.mapsv2.model.internal.ITileOverlayOptionsPrimitive;
import com.amazon.geo.mapsv2.model.internal.ITilePrimitive;
import com.amazon.geo.mapsv2.model.internal.ITileProviderPrimitive;
import com.amazon.geo.mapsv2.model.internal.IUrlTileProviderPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MapEngineLoader {
    private static Engine engine;

    public static synchronized IMapEngineDelegate load(Context context) {
        if (engine == null) {
            engine = new Engine();
        }
        return engine;
    }

    static class Engine implements IMapEngineDelegate {
        @Override
        public IMapViewDelegate createMapControlView(Context context, IMapOptionsPrimitive options) {
            return new ViewDelegate(context);
        }

        @Override
        public ICameraUpdateFactoryDelegate getCameraUpdateFactory() {
            return new ICameraUpdateFactoryDelegate() {
                @Override
                public ICameraUpdateDelegate newLatLngZoom(ILatLngPrimitive latLng, float zoom) {
                    return new CameraMove(latLng.getLatitude(), latLng.getLongitude(), zoom);
                }

                @Override
                public ICameraUpdateDelegate zoomTo(float zoom) {
                    return new CameraMove(Double.NaN, Double.NaN, zoom);
                }
            };
        }
    }

    /** A camera move; a NaN target keeps the current one. */
    static class CameraMove implements ICameraUpdateDelegate {
        final double latitude;
        final double longitude;
        final float zoom;

        CameraMove(double latitude, double longitude, float zoom) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.zoom = zoom;
        }

        @Override
        public void setWrapper(Object wrapper) {
        }
    }

    static class ViewDelegate implements IMapViewDelegate {
        private final EngineMap map = new EngineMap();

        ViewDelegate(Context context) {
            map.view = new FrameLayout(context);
        }

        @Override
        public void setWrapper(Object wrapper) {
        }

        @Override
        public View getView() {
            return map.view;
        }

        @Override
        public void getMapAsync(final IOnMapReadyCallbackPrimitive callback) {
            if (callback == null) return;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(map);
                }
            });
        }

        @Override
        public IMapDelegate getMap() {
            return map;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
        }

        @Override
        public void onDestroy() {
            map.clear();
        }

        @Override
        public void onLowMemory() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
        }

        @Override
        public View recreateView(Context context) {
            map.view = new FrameLayout(context);
            return map.view;
        }

        @Override
        public void onViewRecreated() {
        }

        @Override
        public void onDestroyView() {
        }
    }

    static class EngineMap implements IMapDelegate {
        View view;
        private Object wrapper;
        int mapType = 1;
        boolean myLocationEnabled;
        double latitude;
        double longitude;
        float zoom;
        private IOnCameraChangeListenerPrimitive cameraListener;
        final List<MarkerDelegate> markers = new ArrayList<MarkerDelegate>();
        final List<TileOverlayDelegate> overlays = new ArrayList<TileOverlayDelegate>();

        @Override
        public Object getWrapper() {
            return wrapper;
        }

        @Override
        public void setWrapper(Object wrapper) {
            this.wrapper = wrapper;
        }

        @Override
        public void setMapType(int type) {
            mapType = type;
        }

        @Override
        public void clear() {
            markers.clear();
            overlays.clear();
        }

        @Override
        public Location getMyLocation() {
            if (!myLocationEnabled) return null;
            LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
            return manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }

        @Override
        public IUiSettingsDelegate getUiSettings() {
            // Nothing is drawn and no gesture is handled, so the settings have nothing to change.
            return new IUiSettingsDelegate() {
                public void setWrapper(Object wrapper) {}
                public void setAllGesturesEnabled(boolean enabled) {}
                public void setCompassEnabled(boolean enabled) {}
                public void setIndoorLevelPickerEnabled(boolean enabled) {}
                public void setMapToolbarEnabled(boolean enabled) {}
                public void setMyLocationButtonEnabled(boolean enabled) {}
                public void setRotateGesturesEnabled(boolean enabled) {}
            };
        }

        @Override
        public void setMyLocationEnabled(boolean enabled) {
            myLocationEnabled = enabled;
        }

        @Override
        public IMarkerDelegate addMarker(IMarkerOptionsPrimitive options) {
            MarkerDelegate marker = new MarkerDelegate(options);
            markers.add(marker);
            return marker;
        }

        @Override
        public ITileOverlayDelegate addTileOverlay(ITileOverlayOptionsPrimitive options) {
            TileOverlayDelegate overlay = new TileOverlayDelegate(this, options);
            overlays.add(overlay);
            overlay.loadTiles();
            return overlay;
        }

        @Override
        public void animateCamera(ICameraUpdateDelegate update, int durationMs, ICancelableCallbackPrimitive callback) {
            CameraMove move = (CameraMove) update;
            if (!Double.isNaN(move.latitude)) {
                latitude = move.latitude;
                longitude = move.longitude;
            }
            zoom = move.zoom;
            for (TileOverlayDelegate overlay : new ArrayList<TileOverlayDelegate>(overlays)) {
                overlay.loadTiles();
            }
            if (cameraListener != null) {
                cameraListener.onCameraChange(new ICameraPositionPrimitive() {
                    final float z = zoom;
                    final ILatLngPrimitive target = new Point(latitude, longitude);
                    public float getBearing() { return 0; }
                    public ILatLngPrimitive getTarget() { return target; }
                    public float getTilt() { return 0; }
                    public float getZoom() { return z; }
                });
            }
            if (callback != null) callback.onFinish();
        }

        @Override
        public void setOnCameraChangeListener(IOnCameraChangeListenerPrimitive listener) {
            cameraListener = listener;
        }
    }

    static class Point implements ILatLngPrimitive {
        final double latitude;
        final double longitude;

        Point(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() { return latitude; }

        public double getLongitude() { return longitude; }
    }

    static class MarkerDelegate implements IMarkerDelegate {
        ILatLngPrimitive position;
        String title;
        float alpha;
        boolean visible;
        boolean infoWindowShown;

        MarkerDelegate(IMarkerOptionsPrimitive options) {
            position = options.getPosition();
            title = options.getTitle();
            alpha = options.getAlpha();
            visible = options.isVisible();
        }

        public void setPosition(ILatLngPrimitive position) { this.position = position; }

        public ILatLngPrimitive getPosition() { return position; }

        public void setAlpha(float alpha) { this.alpha = alpha; }

        public void setVisible(boolean visible) { this.visible = visible; }

        public void setTitle(String title) { this.title = title; }

        public String getTitle() { return title; }

        public void hideInfoWindow() { infoWindowShown = false; }

        public void showInfoWindow() { infoWindowShown = true; }
    }

    static class TileOverlayDelegate implements ITileOverlayDelegate {
        private final EngineMap map;
        private final ITileProviderPrimitive provider;
        private boolean visible;
        private boolean fadeIn;
        /** Tile data by "zoom/x/y". */
        final Map<String, byte[]> tiles = Collections.synchronizedMap(new HashMap<String, byte[]>());

        TileOverlayDelegate(EngineMap map, ITileOverlayOptionsPrimitive options) {
            this.map = map;
            provider = options.getTileProvider();
            visible = options.isVisible();
            fadeIn = options.getFadeIn();
        }

        @Override
        public void setWrapper(Object wrapper) {
        }

        @Override
        public void clearTileCache() {
            tiles.clear();
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public void setFadeIn(boolean fadeIn) {
            this.fadeIn = fadeIn;
        }

        @Override
        public void setVisible(boolean visible) {
            this.visible = visible;
            loadTiles();
        }

        /** Asks the provider, off the main thread, for the missing tiles that cover the view around the camera. */
        void loadTiles() {
            if (!visible || provider == null) return;
            int tileWidth = 256;
            int tileHeight = 256;
            if (provider instanceof IUrlTileProviderPrimitive) {
                tileWidth = ((IUrlTileProviderPrimitive) provider).getWidth();
                tileHeight = ((IUrlTileProviderPrimitive) provider).getHeight();
            }
            final int z = Math.max(0, (int) map.zoom);
            final int n = 1 << z;
            double lat = Math.toRadians(map.latitude);
            double x = (map.longitude + 180) / 360 * n;
            double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n;
            double halfWidth = map.view.getWidth() / 2.0 / tileWidth;
            double halfHeight = map.view.getHeight() / 2.0 / tileHeight;
            final int x0 = (int) Math.floor(x - halfWidth);
            final int x1 = (int) Math.floor(x + halfWidth);
            final int y0 = Math.max(0, (int) Math.floor(y - halfHeight));
            final int y1 = Math.min(n - 1, (int) Math.floor(y + halfHeight));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = x0; i <= x1; i++) {
                        for (int j = y0; j <= y1; j++) {
                            int tileX = ((i % n) + n) % n;
                            String key = z + "/" + tileX + "/" + j;
                            if (tiles.containsKey(key)) continue;
                            byte[] data = fetch(tileX, j, z);
                            if (data != null) tiles.put(key, data);
                        }
                    }
                }
            }).start();
        }

        private byte[] fetch(int x, int y, int z) {
            if (provider instanceof IUrlTileProviderPrimitive) {
                URL url = ((IUrlTileProviderPrimitive) provider).getTileUrl(x, y, z);
                if (url == null) return null;
                try {
                    InputStream in = url.openStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int count; (count = in.read(buffer)) != -1; ) out.write(buffer, 0, count);
                    in.close();
                    return out.toByteArray();
                } catch (IOException e) {
                    return null;
                }
            }
            ITilePrimitive tile = provider.getTile(x, y, z);
            return tile == null ? null : tile.getData();
        }
    }
}
