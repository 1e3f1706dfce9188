/*
 * Hosts a Google Maps fragment that shows weather layers as tile overlays, plus a marker for the
 * current city. initMap adds the fragment and asks for the map asynchronously; onMapReady then
 * stores the map, builds one GoogleRadarTileProvider per layer and shows the layer named by the
 * static MapSettings.selectedLayer. Until that callback has set the map, setMapType, showCity,
 * hideOverlays and showOverlay return without acting, because they check mapFragment and map
 * first. removeMapFragment undoes the setup so initMap can build a fresh map. Most methods swallow
 * exceptions, so a failure simply stops that method.
 */
package app.Screens;

import android.animation.ValueAnimator;
import android.app.FragmentTransaction;
import android.graphics.PointF;
import android.os.Handler;

import ada.Addons.PermissionHelper;
import app.Screens.ScreenMap.MapSettings;
import app.WeatherApp;
import app.weather.AppSettings;
import app.weather.CityData;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

public class RadarMapController implements OnMapReadyCallback {

    MapFragment mapFragment = null;
    GoogleMap map = null;
    Marker marker = null;

    /**
     * When false, initMap returns at once and no map is created.
     */
    boolean enabled = true;

    /**
     * One provider per weather layer, created in onMapReady; each has its own paint, so opacity is
     * set per layer.
     */
    GoogleRadarTileProvider cloudsProvider = null;
    GoogleRadarTileProvider precipitationProvider = null;
    GoogleRadarTileProvider pressureProvider = null;
    GoogleRadarTileProvider windProvider = null;
    GoogleRadarTileProvider tempProvider = null;

    /**
     * Null until showOverlay first adds the overlay for that layer; removeMapFragment sets them
     * back to null.
     */
    TileOverlay cloudsOverlay = null;
    TileOverlay precipitationOverlay = null;
    TileOverlay pressureOverlay = null;
    TileOverlay windOverlay = null;
    TileOverlay tempOverlay = null;

    /**
     * Ignored until the map exists; type is passed straight to GoogleMap.setMapType.
     */
    public void setMapType(int type) {

        if (mapFragment == null ||
        map == null) {
            return;
        }

        map.setMapType(type);
    }

    public void removeMapFragment() {
        try {

            if (mapFragment != null) {

                // Hiding and clearing must come before the fields are nulled, because hideOverlays
                // returns early once map or mapFragment is null.
                hideOverlays();
                clearTileCaches();

                FragmentTransaction ft = app.WeatherApp.getCurrentActivity().getFragmentManager().beginTransaction();
                ft.remove(mapFragment);
                // Lets the removal go ahead even after the activity has saved its state, where a
                // plain commit would throw.
                ft.commitAllowingStateLoss();

                map = null;
                mapFragment = null;
                marker = null;
                // showOverlay adds an overlay only when its field is null, so the next map gets new ones.
                cloudsOverlay = precipitationOverlay = pressureOverlay = windOverlay = tempOverlay = null;
            }

        } catch (Exception ex) {
        } catch (OutOfMemoryError err) {
        }
    }

    public void initMap() {
        if (!enabled) {
            return;
        }

        // An existing fragment means a map is already built or on its way, so a second fragment is
        // not added.
        if (mapFragment != null) {
            return;
        }

        try {

            if (map == null) {
                mapFragment = MapFragment.newInstance();
                FragmentTransaction ft = app.WeatherApp.getCurrentActivity().getFragmentManager().beginTransaction();
                // The container view is looked up by its resource name at run time.
                ft.add(app.ResourceLookup.getIdId(app.WeatherApp.getCurrentActivity(),"mapLayout"), mapFragment);
                ft.commit();

                // getMapAsync is posted to the UI thread; the map arrives later in this
                // controller's onMapReady.
                app.WeatherApp.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                                mapFragment.getMapAsync(RadarMapController.this);

                    }
                });
            }

        } catch (Exception ex) {
            // Cleared so a later initMap call can try again instead of stopping at the fragment
            // check.
            mapFragment = null;
        }
    }
    public void showCity(final CityData city) {

        try {
            if (mapFragment == null ||
                    map == null) {
                return;
            }

            if (city == null) {
                return;
            }

            // True only when the marker is created here: the first placement uses a 1 ms camera
            // animation, effectively a jump, and later calls use the map's default animation
            // duration.
            final boolean animate;

            if (marker == null) {
                animate = true;

                // Created once, hidden at 0,0; the posted runnable moves it and makes it visible.
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(new LatLng(0, 0))
                        .title("")
                        .draggable(false)
                        .visible(false);

                marker = map.addMarker(markerOptions);

            } else {
                animate = false;
            }

            String strLat = city.getLatitude();
            String strLon = city.getLongitude();

            if (strLat == null || strLon == null) {
                return;
            }

            // A non-numeric coordinate throws NumberFormatException, which the outer catch
            // swallows before the camera or marker moves.
            float lat = Float.valueOf(strLat);
            float lon = Float.valueOf(strLon);

            // Carries latitude in x and longitude in y into the runnable below.
            final PointF point = new PointF(lat, lon);

            // Bound to the calling thread's looper, so the marker and camera change run on that
            // thread after this method returns.
            Handler mainHandler = new Handler();

            mainHandler.post(new Runnable() {

                @Override
                public void run() {

                    try {

                        double lon = point.y;
                        double lat = point.x;

                        marker.setPosition(new LatLng(lat, lon));

                        CameraUpdate positionUpdate = CameraUpdateFactory.newLatLngZoom(
                                new LatLng(lat, lon), 8);

                        if (animate) {
                            map.animateCamera(positionUpdate, 1, null);
                        } else {
                            map.animateCamera(positionUpdate);
                        }

                        marker.setAlpha(1.0f);
                        marker.setVisible(true);
                        marker.hideInfoWindow();

                        if (city != null) {
                            String title = city.getName();
                            marker.setTitle(title);
                        }

                    } catch (Exception ex) {
                    }
                }
            });

            // Counts from 500 down to 0 over 3 seconds; divided by 100 that is 5.0 to 0.0, so the
            // info window is shown while the animator value is between 101 and 399 and hidden once
            // it is 10 or less.
            ValueAnimator va = ValueAnimator.ofInt(500, 0);
            va.cancel();
            va.removeAllUpdateListeners();

            int mDuration = 3000;

            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    float alpha = value / 100.0f;

                    try {
                        if (alpha < 4 && alpha > 1) {
                            marker.showInfoWindow();
                        }

                        if (alpha <= 0.1f) {
                            marker.hideInfoWindow();
                        }

                    } catch (Exception ex) {
                    }
                }
            });

            va.setDuration(mDuration);
            va.start();

        } catch (Exception ex) {
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        try {
            map = googleMap;

            // Turns off toolbar, compass, indoor picker, location button and rotation; other
            // gestures keep their defaults.
            UiSettings ui = this.map.getUiSettings();
            ui.setMapToolbarEnabled(false);
            ui.setCompassEnabled(false);
            ui.setIndoorLevelPickerEnabled(false);
            ui.setMyLocationButtonEnabled(false);
            ui.setRotateGesturesEnabled(false);

            // Caps zoom at 8, the same level showCity uses: any camera change beyond 8 is animated
            // back to 8.
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    try {
                        if (cameraPosition.zoom > 8)
                            if (map != null) {
                                map.animateCamera(CameraUpdateFactory.zoomTo(8));
                            }
                    } catch (Exception ex) {
                    } catch (OutOfMemoryError err) {
                    }
                }
            });

            this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            // Providers

            cloudsProvider =
                    new GoogleRadarTileProvider(buildUrlTemplate(MapSettings.cloudsId));

            // Each provider gets the template for its own layer from buildUrlTemplate.
            precipitationProvider =
                    new GoogleRadarTileProvider(buildUrlTemplate(MapSettings.precipId));

            pressureProvider =
                    new GoogleRadarTileProvider(buildUrlTemplate(MapSettings.pressureId));

            windProvider =
                    new GoogleRadarTileProvider(buildUrlTemplate(MapSettings.windId));

            tempProvider =
                    new GoogleRadarTileProvider(buildUrlTemplate(MapSettings.tempId));

            // Hides every existing overlay before showing the selected one, so only that layer is
            // visible once the map is ready.
            hideOverlays();
            showOverlay();
            ScreenMap.onOverlayShown();
            MapSettings.toggleMapStyle();

            // Makes the overlays fetch their tiles again, so they are drawn with the opacity that
            // showOverlay just applied.
            clearTileCaches();
            ScreenMap.onMapReady();

            if (PermissionHelper.hasLocationPermission()) {
                // The location layer is switched on only when permission is already granted.
                googleMap.setMyLocationEnabled(true);
            }

        } catch (Exception ex) {
        } catch (OutOfMemoryError err) {
        }
    }

    /**
     * Tiles already drawn keep the alpha they were made with; clearing makes each overlay ask its
     * provider again.
     */
    void clearTileCaches() {
        try {

            if (cloudsOverlay != null) {
                cloudsOverlay.clearTileCache();
            }

            if (precipitationOverlay != null) {
                precipitationOverlay.clearTileCache();
            }

            if (pressureOverlay != null) {
                pressureOverlay.clearTileCache();
            }

            if (windOverlay != null) {
                windOverlay.clearTileCache();
            }

            if (tempOverlay != null) {
                tempOverlay.clearTileCache();
            }

        } catch (Exception ex) {
        } catch (OutOfMemoryError err) {
        }
    }

    public void hideOverlays() {

        try {

            if (mapFragment == null ||
                    map == null) {
                return;
            }

            // Overlays are hidden, not removed, so showOverlay can reuse them.
            if (cloudsOverlay != null && cloudsOverlay.isVisible()) {
                cloudsOverlay.setVisible(false);
            }

            if (precipitationOverlay != null && precipitationOverlay.isVisible()) {
                precipitationOverlay.setVisible(false);
            }

            if (pressureOverlay != null && pressureOverlay.isVisible()) {
                pressureOverlay.setVisible(false);
            }

            if (windOverlay != null && windOverlay.isVisible()) {
                windOverlay.setVisible(false);
            }

            if (tempOverlay != null && tempOverlay.isVisible()) {
                tempOverlay.setVisible(false);
            }

        } catch (Exception ex) {
        } catch (OutOfMemoryError err) {
        }
    }

    public void showOverlay() {

        try {
            if (mapFragment == null ||
                    map == null ||
                    ScreenMap.get() == null) {
                return;
            }

            // Compares the static selection with each layer id; an id matching none shows nothing
            // but opacity is still applied.
            if (MapSettings.selectedLayer == MapSettings.cloudsId) {

                // Each overlay is added on first use with the provider built in onMapReady, and
                // reused afterwards.
                if (cloudsOverlay == null) {
                    cloudsOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(cloudsProvider));
                }

                cloudsOverlay.setVisible(true);

            } else if (MapSettings.selectedLayer == MapSettings.precipId) {

                if (precipitationOverlay == null) {
                    precipitationOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(precipitationProvider));
                }

                precipitationOverlay.setVisible(true);

            } else if (MapSettings.selectedLayer == MapSettings.pressureId) {

                if (pressureOverlay == null) {
                    pressureOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(pressureProvider));
                }

                pressureOverlay.setVisible(true);

            } else if (MapSettings.selectedLayer == MapSettings.windId) {

                if (windOverlay == null) {
                    windOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(windProvider));
                }

                windOverlay.setVisible(true);

            } else if (MapSettings.selectedLayer == MapSettings.tempId) {

                if (tempOverlay == null) {
                    tempOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(tempProvider));
                }

                tempOverlay.setVisible(true);
            }

            applyOpacity();

        } catch (Exception ex) {
        } catch (OutOfMemoryError err) {
        }
    }

    public void applyOpacity() {

        try {
            if (ScreenMap.get() != null) {

                TileOverlay overlay = null;
                Object provider = null;

                if (MapSettings.selectedLayer == MapSettings.cloudsId) {
                    overlay = cloudsOverlay;
                    provider = cloudsProvider;

                } else if (MapSettings.selectedLayer == MapSettings.precipId) {
                    overlay = precipitationOverlay;
                    provider = precipitationProvider;

                } else if (MapSettings.selectedLayer == MapSettings.pressureId) {
                    overlay = pressureOverlay;
                    provider = pressureProvider;

                } else if (MapSettings.selectedLayer == MapSettings.windId) {
                    overlay = windOverlay;
                    provider = windProvider;

                } else if (MapSettings.selectedLayer == MapSettings.tempId) {
                    overlay = tempOverlay;
                    provider = tempProvider;
                }

                if (overlay != null) {
                    // Newly loaded tiles of this overlay fade in instead of appearing at once.
                    overlay.setFadeIn(true);
                }

                // A percentage; setOpacity turns it into a 0 to 255 alpha, for example 40 becomes
                // 102.
                int alpha = AppSettings.getLayerAlpha(WeatherApp.getCurrentActivity());

                // Only tiles the provider makes after this take the new alpha; tiles already
                // cached keep theirs until clearTileCaches runs.
                if (provider != null) {
                    ((GoogleRadarTileProvider) provider).setOpacity(alpha);
                }
            }

        } catch (Exception ex) {
        } catch (OutOfMemoryError err) {
        }
    }

    /**
     * Joins host, path and layer segment, leaving {z}/{x}/{y} for GoogleRadarTileProvider.buildUrl
     * to fill; for the clouds id the path is /tiles/android/clouds/{z}/{x}/{y}.png, and an id
     * matching no layer gets no layer segment.
     */
    private static String buildUrlTemplate(int layer) {

        String host = "http://tiles.example";

        String urlTemplate = host + "/tiles";

        urlTemplate += "/android";

        if (layer == MapSettings.cloudsId) {
            urlTemplate += "/clouds";
        }

        if (layer == MapSettings.precipId) {
            urlTemplate += "/precipitation";
        }

        if (layer == MapSettings.pressureId) {
            urlTemplate += "/pressure";
        }

        if (layer == MapSettings.windId) {
            urlTemplate += "/wind";
        }

        if (layer == MapSettings.tempId) {
            urlTemplate += "/temp";
        }

        urlTemplate += "/{z}/{x}/{y}.png";

        return urlTemplate;
    }
}
