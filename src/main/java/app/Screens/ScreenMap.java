package app.Screens;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ada.Addons.PlayServices;
import app.JsInterface;
import app.NavTypes;
import app.ResourceLookup;
import app.RootActivity;
import app.WeatherApp;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CityStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Map screen. With the Windy provider (map provider 0) the Windy page is shown in a WebView whose
 * script reports its timeline through JsInterface; otherwise a radar map shows the selected weather
 * layer, on Google maps when Play services are present, else on the Amazon map.
 */
public class ScreenMap extends BaseScreen {

    // The map controller of the shown screen; at most one of them is set, and neither with Windy.
    static RadarMapController radarMap = null;
    static MapController mapController = null;

    WebView windyView = null;

    public ScreenMap(Context context) {
        super(context);
    }

    public ScreenMap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenMap(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Looks the screen up inside fragment_all_bg. It returns null when the activity, container or
     * screen is absent, or when the lookup throws.
     */
    public static ScreenMap get() {
        try {
            RootActivity activity = WeatherApp.getCurrentActivity();
            if (activity == null) return null;

            RelativeLayout rl = (RelativeLayout) activity.findViewById(ResourceLookup.getIdId("fragment_all_bg"));
            if (rl == null) return null;
            return (ScreenMap) rl.findViewById(ResourceLookup.getIdId("screen_map"));
        } catch (Exception | OutOfMemoryError e) {
        }
        return null;
    }

    public static void show(NavTypes.SlideDirection dir, boolean anim) {
        // Inflated only when none is present, so repeated calls do not stack copies.
        if (get() != null) return;
        transition(dir, ResourceLookup.getLayoutId("screen_map"), ResourceLookup.getIdId("fragment_all_bg"), new Runnable() {
            @Override
            public void run() {
                WeatherApp.notifyScreenChange(NavTypes.Screen.SCREEN_MAPS);
            }
        }, anim);
    }

    /**
     * Removes the map fragment, then slides the screen out and removes it.
     */
    public static void hide(NavTypes.SlideDirection dir, boolean anim) {
        ScreenMap s = get();
        if (s == null) return;
        if (radarMap != null) radarMap.removeMapFragment();
        if (mapController != null) mapController.destroyMap();
        radarMap = null;
        mapController = null;
        transition(dir, ResourceLookup.getLayoutId("screen_map"), null, s, anim);
    }

    public static void refresh(NavTypes.SlideDirection dir, boolean anim) {
        hide(dir, anim);
    }

    public static void startRevealAnimation() {
        ScreenMap s = get();
        if (s != null && s.animator != null) {
            s.animator.start();
        }
    }

    public static boolean isWindyEnabled() {
        return AppSettings.getMapProvider(WeatherApp.getCurrentActivity()) == 0;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void setup() {
        MapSettings.selectedLayer = AppSettings.getMapLayerOwm(getContext());
        if (isWindyEnabled()) {
            // The Windy page calls JsInterface.receiveStart / receiveEnd with its timeline bounds.
            windyView = new WebView(getContext());
            windyView.getSettings().setJavaScriptEnabled(true);
            windyView.setWebViewClient(new WebViewClient());
            windyView.addJavascriptInterface(new JsInterface(), "Android");
            ((ViewGroup) findViewById(ResourceLookup.getIdId("mapLayout"))).addView(windyView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            findViewById(ResourceLookup.getIdId("itemsLayoutW")).setVisibility(GONE);
            if (PlayServices.isPlayServicesAvailable()) {
                radarMap = new RadarMapController();
                radarMap.initMap();
            } else {
                mapController = new MapController();
                mapController.createMap();
            }
        }
        // Layer buttons are named map_layer_<layer>; a tap selects and stores that layer.
        for (int i = 0; i < MapSettings.LAYERS.length; i++) {
            final int layer = i;
            View b = findViewById(ResourceLookup.getIdId("map_layer_" + MapSettings.LAYERS[i]));
            if (b == null) continue;
            b.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MapSettings.selectedLayer = layer;
                    AppSettings.setMapLayerOwm(getContext(), layer);
                    if (radarMap != null) {
                        radarMap.hideOverlays();
                        radarMap.showOverlay();
                    }
                    if (mapController != null) {
                        mapController.hideOverlays();
                        mapController.showSelectedOverlay();
                    }
                    loadWindy();
                    refreshLayers();
                }
            });
        }
        refreshLayers();
        loadWindy();
    }

    /**
     * Loads the Windy page for the current city and the selected layer; does nothing without Windy.
     */
    void loadWindy() {
        CityData city = CityStore.getCurrentCity(getContext());
        if (windyView == null || city == null) return;
        windyView.loadUrl("file:///android_asset/windy.html?lat=" + city.getLatitude() + "&lon=" + city.getLongitude()
                + "&layer=" + MapSettings.LAYERS[MapSettings.selectedLayer]);
    }

    /**
     * Shows the current city: on the radar map, or by reloading the Windy page.
     */
    public static void refreshWindy() {
        ScreenMap s = get();
        if (s == null) return;
        CityData city = CityStore.getCurrentCity(s.getContext());
        if (radarMap != null) radarMap.showCity(city);
        if (mapController != null) mapController.showCity(city);
        s.loadWindy();
    }

    /**
     * Marks the selected layer's button and names the layer on the Windy bar.
     */
    public static void refreshLayers() {
        ScreenMap s = get();
        if (s == null) return;
        for (int i = 0; i < MapSettings.LAYERS.length; i++) {
            View b = s.findViewById(ResourceLookup.getIdId("map_layer_" + MapSettings.LAYERS[i]));
            if (b != null) b.setSelected(i == MapSettings.selectedLayer);
        }
        WindyLayers.updateLayerName();
    }

    // The Google map's calls, made where the Amazon map calls refreshLayers and refreshWindy.
    public static void onOverlayShown() {
        refreshLayers();
    }

    public static void onMapReady() {
        refreshWindy();
    }

    public static class MapSettings {
        // Layer ids index LAYERS; the stored layer (AppSettings map_layer_owm, 0 by default) is one of them.
        public static int cloudsId = 0, precipId = 1, pressureId = 2, windId = 3, tempId = 4;
        public static int selectedLayer = 0;

        // Layer names in id order, as in the tile urls.
        static final String[] LAYERS = {"clouds", "precipitation", "pressure", "wind", "temp"};

        /**
         * Applies the stored map style: 0 gives the normal map (type 1), 1 the satellite map (type 2).
         */
        public static void toggleMapStyle() {
            int type = AppSettings.getMapEarth(WeatherApp.getCurrentActivity()) + 1;
            if (radarMap != null) radarMap.setMapType(type);
            if (mapController != null) mapController.setMapType(type);
        }
    }

    /**
     * The Windy bar (itemsLayoutW): the selected layer's name and a timeline over the bounds the
     * page reported, one step an hour; moving it calls the page's setTime(millis).
     */
    public static class WindyLayers {

        public static String formatTime(long time) {
            return new SimpleDateFormat("EEE HH:mm", Locale.getDefault()).format(new Date(time));
        }

        public static void updateLayerName() {
            ScreenMap s = get();
            if (s == null) return;
            TextView name = (TextView) s.findViewById(ResourceLookup.getIdId("windy_layer_name"));
            if (name != null) name.setText(ResourceLookup.getStringId("map_layer_" + MapSettings.LAYERS[MapSettings.selectedLayer]));
        }

        public static void setupTimeline(final long start, long end) {
            final ScreenMap s = get();
            if (s == null) return;
            final TextView time = (TextView) s.findViewById(ResourceLookup.getIdId("windy_time"));
            SeekBar timeline = (SeekBar) s.findViewById(ResourceLookup.getIdId("windy_timeline"));
            if (time == null || timeline == null) return;
            timeline.setOnSeekBarChangeListener(null);
            timeline.setMax((int) ((end - start) / 3600000L));
            timeline.setProgress(0);
            time.setText(formatTime(start));
            timeline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    long t = start + progress * 3600000L;
                    time.setText(formatTime(t));
                    if (fromUser && s.windyView != null) s.windyView.loadUrl("javascript:setTime(" + t + ")");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        }
    }
}
