package app.Screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.JsInterface;
import app.RootActivity;
import app.globe.TouchCamera;
import app.map.WeatherMap;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CityStore;

import com.amazon.geo.mapsv2.resources.MapResources;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.Tile;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import testsupport.AppRun;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsTest {
    @After
    public void reset() {
        GoogleApiAvailability.status = ConnectionResult.SUCCESS;
        ScreenMap.radarMap = null;
        ScreenMap.mapController = null;
    }

    /** Starts the app with New York as its city and the given map settings, then opens the maps screen. */
    private static RootActivity openMaps(int provider, int alpha, int style) {
        RootActivity activity = AppRun.start().get();
        CityData city = new CityData();
        city.setCityId("USNY0996");
        city.put("name", "New York");
        city.put("lat", "40.7128");
        city.put("long", "-74.0060");
        CityStore.addCity(city, false, activity);
        AppSettings.setMapProvider(activity, provider);
        AppSettings.setLayerAlpha(activity, alpha);
        AppSettings.setMapEarth(activity, style);
        AppRun.tap(activity, "tab:maps");
        return activity;
    }

    private static void tapLayer(RootActivity activity, String layer) {
        AppRun.tap(activity, "id:map_layer_" + layer);
    }

    private static Bitmap png(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** Waits for the overlay's tiles, then checks one against the server's tile for the layer, faded to the opacity. */
    private static void assertTilesFaded(Map<String, ?> tiles, String host, String layer, int opacityPercent) throws Exception {
        for (int i = 0; i < 50 && tiles.isEmpty(); i++) AppRun.settle(100);
        assertFalse(layer + " tiles", tiles.isEmpty());
        String key = tiles.keySet().iterator().next();
        Object tile = tiles.get(key);
        Bitmap shown = png(tile instanceof Tile ? ((Tile) tile).data : (byte[]) tile);
        Bitmap served;
        try (InputStream in = new URL("http://" + host + "/tiles/android/" + layer + "/" + key + ".png").openStream()) {
            served = BitmapFactory.decodeStream(in);
        }
        assertEquals(256, shown.getWidth());
        for (int p = 0; p < 256; p += 37) {
            int want = Math.round(((served.getPixel(p, p) >>> 24) * opacityPercent) / 100f);
            assertEquals(layer + " alpha at " + p, want, shown.getPixel(p, p) >>> 24, 2);
        }
    }

    @Test
    public void radarMapOnGoogleMapsShowsTheCityAndTheChosenLayer() throws Exception {
        RootActivity activity = openMaps(1, 25, 1);
        RadarMapController radar = ScreenMap.radarMap;
        assertNotNull(radar);
        assertNull(ScreenMap.mapController);
        assertEquals(40.7128, radar.map.getCameraPosition().target.latitude, 1e-3);
        assertEquals(-74.006, radar.map.getCameraPosition().target.longitude, 1e-3);
        assertEquals(8, radar.map.getCameraPosition().zoom, 0);
        assertEquals("New York", radar.marker.getTitle());
        assertTrue(radar.marker.isVisible());
        assertEquals(2, (int) ReflectionHelpers.<Integer>getField(radar.map, "mapType"));

        assertTrue(radar.cloudsOverlay.isVisible());
        assertTilesFaded(ReflectionHelpers.getField(radar.cloudsOverlay, "tiles"), "tiles.example", "clouds", 25);

        tapLayer(activity, "wind");
        assertFalse(radar.cloudsOverlay.isVisible());
        assertTrue(radar.windOverlay.isVisible());
        assertEquals(3, AppSettings.getMapLayerOwm(activity));
        assertTrue(activity.findViewById(app.ResourceLookup.getIdId("map_layer_wind")).isSelected());
        assertFalse(activity.findViewById(app.ResourceLookup.getIdId("map_layer_clouds")).isSelected());
        assertTilesFaded(ReflectionHelpers.getField(radar.windOverlay, "tiles"), "tiles.example", "wind", 25);

        // Zooming in past 8 springs back to 8.
        radar.map.moveCamera(CameraUpdateFactory.zoomTo(11));
        assertEquals(8, radar.map.getCameraPosition().zoom, 0);

        // Another tab takes the map away.
        AppRun.tap(activity, "tab:home");
        assertNull(ScreenMap.get());
        assertNull(ScreenMap.radarMap);
        assertNull(radar.map);
    }

    @Test
    public void withoutPlayServicesTheAmazonMapDoesTheSame() throws Exception {
        GoogleApiAvailability.status = ConnectionResult.SERVICE_MISSING;
        RootActivity activity = openMaps(1, 50, 0);
        MapController amazon = ScreenMap.mapController;
        assertNotNull(amazon);
        assertNull(ScreenMap.radarMap);
        Object engineMap = ReflectionHelpers.getField(amazon.map, "delegate");
        assertEquals(40.7128, ReflectionHelpers.<Double>getField(engineMap, "latitude"), 1e-3);
        assertEquals(8f, ReflectionHelpers.<Float>getField(engineMap, "zoom"), 0);
        assertEquals(1, (int) ReflectionHelpers.<Integer>getField(engineMap, "mapType"));
        assertEquals("New York", amazon.marker.getTitle());
        amazon.map.animateCamera(com.amazon.geo.mapsv2.CameraUpdateFactory.zoomTo(11));
        assertEquals(8f, ReflectionHelpers.<Float>getField(engineMap, "zoom"), 0);
        // The copy's error view names its strings by number.
        assertEquals("Update", activity.getString(MapResources.StringIds.amazon_maps_update));
        assertEquals("Maps are not available", activity.getString(MapResources.StringIds.amazon_maps_unhandled_title));

        tapLayer(activity, "precipitation");
        assertFalse(amazon.cloudsOverlay.isVisible());
        assertTrue(amazon.precipitationOverlay.isVisible());
        Object delegate = ReflectionHelpers.getField(amazon.precipitationOverlay, "delegate");
        assertTilesFaded(ReflectionHelpers.getField(delegate, "tiles"), "maptiles.example", "precipitation", 50);
    }

    @Test
    public void windyViewTakesTheTimelineFromThePage() throws Exception {
        RootActivity activity = openMaps(0, 75, 0);
        assertNull(ScreenMap.radarMap);
        assertNull(ScreenMap.mapController);
        WebView windy = ScreenMap.get().windyView;
        assertTrue(shadowOf(windy).getJavascriptInterface("Android") instanceof JsInterface);
        assertTrue(shadowOf(windy).getLastLoadedUrl(), shadowOf(windy).getLastLoadedUrl().contains("lat=40.7128&lon=-74.0060&layer=clouds"));
        assertPageShips(activity, shadowOf(windy).getLastLoadedUrl());

        final JsInterface page = (JsInterface) shadowOf(windy).getJavascriptInterface("Android");
        final long start = 1700000000000L;
        Thread script = new Thread(() -> { page.receiveStart(start); page.receiveEnd(start + 48 * 3600000L); });
        script.start();
        script.join();
        AppRun.settle(500);
        SeekBar timeline = activity.findViewById(app.ResourceLookup.getIdId("windy_timeline"));
        TextView time = activity.findViewById(app.ResourceLookup.getIdId("windy_time"));
        assertEquals(48, timeline.getMax());
        assertEquals(ScreenMap.WindyLayers.formatTime(start), time.getText().toString());
        assertEquals("Clouds", ((TextView) activity.findViewById(app.ResourceLookup.getIdId("windy_layer_name"))).getText().toString());
        timeline.setProgress(6);
        assertEquals(ScreenMap.WindyLayers.formatTime(start + 6 * 3600000L), time.getText().toString());

        tapLayer(activity, "temp");
        assertEquals("Temperature", ((TextView) activity.findViewById(app.ResourceLookup.getIdId("windy_layer_name"))).getText().toString());
        assertTrue(shadowOf(windy).getLastLoadedUrl().endsWith("layer=temp"));
        assertPageShips(activity, shadowOf(windy).getLastLoadedUrl());
    }

    /** The host's WebView runs no script: the page at the url ships and keeps the bridge's contract. */
    private static void assertPageShips(RootActivity activity, String url) throws Exception {
        String asset = url.substring("file:///android_asset/".length(), url.indexOf('?'));
        try (InputStream in = activity.getAssets().open(asset)) {
            String page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(page.contains("Android.receiveStart(") && page.contains("Android.receiveEnd(") && page.contains("function setTime("));
        }
    }

    /** One two-finger pinch on the view, the fingers moving from spanFrom to spanTo apart. */
    private static void pinch(View view, float spanFrom, float spanTo) {
        long t = android.os.SystemClock.uptimeMillis();
        float cx = 160, cy = 240;
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        for (int step = 0; step <= 10; step++) {
            float half = (spanFrom + (spanTo - spanFrom) * step / 10f) / 2;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = cx - half;
            coords[1].x = cx + half;
            coords[0].y = coords[1].y = cy;
            coords[0].pressure = coords[1].pressure = coords[0].size = coords[1].size = 1;
            if (step == 0) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 + step * 20, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            if (step == 10) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            }
        }
        AppRun.settle(200);
    }

    @Test
    public void overPinchingTheGlobeOpensTheMapAndZoomingOutReturns() {
        RootActivity activity = AppRun.start().get();
        AppRun.tap(activity, "tab:home");
        View globe = ScreenHome.get();
        View mapLayout = activity.findViewById(app.ResourceLookup.getIdId("gl_map_parent"));
        assertNotNull(WeatherMap.googleMap);
        assertEquals(View.INVISIBLE, mapLayout.getVisibility());

        // The first pinch past the limit only arms the switch; the second one opens the map.
        pinch(globe, 40, 640);
        AppRun.settle(1000);
        assertFalse(WeatherMap.cameraFollow);
        assertEquals(View.INVISIBLE, mapLayout.getVisibility());
        pinch(globe, 40, 640);
        AppRun.settle(1000);
        assertTrue(WeatherMap.cameraFollow);
        assertEquals(View.VISIBLE, mapLayout.getVisibility());
        assertEquals(1f, mapLayout.getAlpha(), 0);
        float zoom = WeatherMap.googleMap.getCameraPosition().zoom;
        assertEquals(5.8f - Math.abs(TouchCamera.getYaw() / 90f), zoom, 1e-3);

        // Zooming the map out to 3.9 or less hands back to the globe, zoomed to 2; closer zooms keep the map.
        WeatherMap.googleMap.moveCamera(CameraUpdateFactory.zoomTo(4.5f));
        AppRun.settle(1000);
        assertTrue(WeatherMap.cameraFollow);
        WeatherMap.googleMap.moveCamera(CameraUpdateFactory.zoomTo(3.5f));
        AppRun.settle(1500);
        assertFalse(WeatherMap.cameraFollow);
        assertEquals(View.INVISIBLE, mapLayout.getVisibility());
        assertEquals(2f, TouchCamera.getZoom(), 0);
        assertEquals(View.INVISIBLE, activity.findViewById(app.ResourceLookup.getIdId("gl_fade")).getVisibility());
    }
}
