/*
 * Hosts an Amazon Maps fragment behind the city search screen and shows one marker per city found.
 * initMapFragment adds the fragment and requests the map; onMapReady stores it, configures
 * gestures and, with location permission, moves to the device's last known position. showCities
 * replaces every marker and keeps the markers list in step with the map, and focusCity looks a
 * city up in that list to center on it. Both return early until the map exists.
 */
package app.Screens;

import android.app.FragmentTransaction;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import ada.Addons.PermissionHelper;
import app.weather.CityData;

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.CameraUpdate;
import com.amazon.geo.mapsv2.CameraUpdateFactory;
import com.amazon.geo.mapsv2.MapFragment;
import com.amazon.geo.mapsv2.OnMapReadyCallback;
import com.amazon.geo.mapsv2.UiSettings;
import com.amazon.geo.mapsv2.model.CameraPosition;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.Marker;
import com.amazon.geo.mapsv2.model.MarkerOptions;

import java.util.ArrayList;

public class SearchMapController implements OnMapReadyCallback {

    MapFragment mapFragment = null;
    AmazonMap map = null;

    /**
     * Cleared together with the map in showCities, so focusCity searches only the markers of the
     * current cities.
     */
    ArrayList<Marker> markers = new ArrayList<Marker>();

    public void showCities(ArrayList<CityData> cities) {

        if (mapFragment == null ||
                map == null) {
            return;
        }

        // Removes the previous markers before the new list is added.
        map.clear();
        markers.clear();

        try {

            for (CityData city : cities) {

                // A null or unparsable coordinate throws; the catch ends the loop, leaving the
                // cities before it on the map.
                float lat = Float.valueOf(city.getLatitude());
                float lon = Float.valueOf(city.getLongitude());
                String title = city.getName();

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(new LatLng(lat, lon))
                        .title(title)
                        .draggable(false)
                        .visible(true);

                Marker marker = map.addMarker(markerOptions);
                marker.hideInfoWindow();

                markers.add(marker);
            }

            // With at least one city and location permission, the camera moves to the device
            // position at zoom 10 over 200 ms; when getMyLocation gives null the camera stays
            // where it is.
            if (cities.size() != 0 && PermissionHelper.hasLocationPermission()) {
                setMyLocationEnabled(true);

                Location myLocation = map.getMyLocation();

                if (myLocation != null) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 10);

                    map.animateCamera(cameraUpdate, 200, null);
                }
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Does nothing without a map or without location permission.
     */
    public void setMyLocationEnabled(boolean enable) {

        if (map != null) {
            try {

                if (PermissionHelper.hasLocationPermission()) {
                    map.setMyLocationEnabled(enable);
                }

            } catch (Exception ex) {
            }
        }
    }

    public void focusCity(final float latitude, final float longitude, String cityId) {

        try {

            if (mapFragment == null ||
                    map == null) {
                return;
            }
            // Passed to animateCamera as the duration, so 200 ms.
            final int seconds = 200;

            for (final Marker marker : markers) {
                LatLng location = marker.getPosition();

                double latDiff = Math.abs(location.latitude - latitude);
                double lonDiff = Math.abs(location.longitude - longitude);
                // The title holds the city name set in showCities, so cityId must equal that name
                // ignoring case, and both coordinates must lie within 0.001 degrees, for example
                // 52.5201 against 52.5200.
                if (marker.getTitle().equalsIgnoreCase(cityId) &&
                        latDiff < 0.001 &&
                        lonDiff < 0.001) {

                    // Camera work is posted to the calling thread's looper; only the first
                    // matching marker is used, then the method returns.
                    Handler mainHandler = new Handler();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                                        new LatLng(latitude, longitude), 10);

                                marker.setVisible(true);
                                marker.hideInfoWindow();

                                // The info window opens only after the camera finishes; a
                                // cancelled animation leaves it hidden.
                                AmazonMap.CancelableCallback callback = new AmazonMap.CancelableCallback() {

                                    @Override
                                    public void onFinish() {
                                        try {
                                            marker.showInfoWindow();
                                        } catch (Exception ex) {
                                        }
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                };

                                map.animateCamera(cameraUpdate, seconds, callback);

                            } catch (Exception ex) {
                            }
                        }
                    });

                    return;
                }
            }

        } catch (Exception ex) {
        }
    }

    public void initMapFragment() {
        // A second call while a fragment exists does nothing.
        if (mapFragment != null) {
            return;
        }

        try {

            if (map == null) {
                mapFragment = MapFragment.newInstance();
                FragmentTransaction ft = app.WeatherApp.getCurrentActivity().getFragmentManager().beginTransaction();
                // Placed in the view whose resource name is search_map_bg; the map arrives later
                // in onMapReady.
                ft.add(app.ResourceLookup.getIdId(app.WeatherApp.getCurrentActivity(),"search_map_bg"), mapFragment);
                ft.commit();

                app.WeatherApp.getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                                mapFragment.getMapAsync(SearchMapController.this);
                    }
                });
            }

        } catch (Exception ex) {
        }
    }

    @Override
    public void onMapReady(AmazonMap amazonMap) {
        try {
            map = amazonMap;

            UiSettings ui = map.getUiSettings();

            // All gestures are switched on first and rotation off afterwards; the reverse order
            // would turn rotation back on.
            ui.setAllGesturesEnabled(true);
            ui.setMapToolbarEnabled(false);
            ui.setCompassEnabled(false);
            ui.setIndoorLevelPickerEnabled(false);
            ui.setMyLocationButtonEnabled(false);
            ui.setRotateGesturesEnabled(false);

            if (PermissionHelper.hasLocationPermission()) {

                map.setMyLocationEnabled(true);

                LocationManager locationManager = (LocationManager) app.WeatherApp.getCurrentActivity().getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();

                // Uses the last known fix from the best provider, enabled or not, so it can be
                // null, and then the camera is not moved.
                Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));

                if (location != null) {
                    LatLng mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 10));
                }

                ScreenCities.findMapLayout();

            } else {

                // Without permission the camera zooms to 10 and a listener caps zoom at 20.
                map.animateCamera(CameraUpdateFactory.zoomTo(10));
                map.setOnCameraChangeListener(new AmazonMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {

                        if (cameraPosition.zoom > 20) {
                            map.animateCamera(CameraUpdateFactory.zoomTo(20));
                        }
                    }
                });

                // Called in both branches once the map has been configured.
                ScreenCities.findMapLayout();
            }

        } catch (Exception ex) {
        }
    }
}
