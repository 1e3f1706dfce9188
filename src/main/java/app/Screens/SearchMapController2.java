/*
 * Hosts a map in the city search screen and marks each search result on it. initMap adds a map
 * fragment and requests the map asynchronously, and onMapReady stores the GoogleMap and sets its
 * controls. Until that callback has run, showPlaces, focusMarker and setLocationEnabled return
 * without doing anything. showPlaces rebuilds the markers and keeps them in the markers list.
 * focusMarker searches that list by title and position to move the camera to a chosen result.
 */
package app.Screens;

import android.app.FragmentTransaction;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

import ada.Addons.PermissionHelper;
import app.WeatherApp;
import app.ResourceLookup;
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

import java.util.ArrayList;

public class SearchMapController2 implements OnMapReadyCallback {
	
	MapFragment mapFragment = null;
	GoogleMap googleMap = null;
	/**
	 * Mirrors the markers currently on the map; showPlaces clears both together, so the list never
	 * refers to markers that were removed.
	 */
	ArrayList<Marker> markers = new ArrayList<Marker>();
		
	/*
	 * PlacesList - данные о городах
	 * В зависимости от этих данных располагаем маркеры на карте и центруем карту на первом городе
	 */
	public void showPlaces(final ArrayList<CityData> places) {
		
		// Does nothing until initMap has run and onMapReady has delivered the map.
		if (mapFragment == null || googleMap == null) { return; }
		
		googleMap.clear();
		markers.clear();

		try {
		
            //Первая точка, в неё центруем карту
            LatLng initialPoint = null;

            //Проходимся по всем городам, добавляем их на карту и запоминаем первую точку
            for (CityData p : places) {

                // Coordinates arrive as strings. A value that will not parse throws and ends the
                // loop, keeping only the markers added so far, and skips the camera move.
                float lat = Float.valueOf(p.getLatitude());
                float lng = Float.valueOf(p.getLongitude());

                if (initialPoint == null) {
                    initialPoint = new LatLng(lat, lng);
                }

                String cityTitle = p.getName();

                MarkerOptions cityMarker = new MarkerOptions()
                        .position(new LatLng(lat, lng))
                        .title(cityTitle)
                        .draggable(false)
                        .visible(true);

                Marker m = googleMap.addMarker(cityMarker);     //Добавляем город на карту

                m.hideInfoWindow(); //скрываем инфо объект
                
                markers.add(m); //добавляем маркер в список
            }

            // With an empty list the camera stays where it was. initialPoint is set here, because
            // any non-empty list gives it a value on its first pass.
            if(places.size() != 0) { //если хоть один найден

            	//Включаем отображение местоположения
                if(PermissionHelper.hasLocationPermission()) {
                	setLocationEnabled(true);
                }

                //Центруем карту в первую точку
                final CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(initialPoint, 10.0f);
                // Zoom level 10, animated over 200 ms.
                googleMap.animateCamera(cameraPosition, 200, null);
            }
        
		} catch (Exception e) { }
	}

	public void setLocationEnabled(boolean enabled) {
		
		if(googleMap == null) { return; }

        try {

            if(PermissionHelper.hasLocationPermission()) {
            	
                googleMap.setMyLocationEnabled(enabled);
            }
            
        } catch (Exception e) { }
    }
	
	/**
	 * A marker matches only if its title equals the text, ignoring case, and both coordinates lie
	 * within 0.001 degrees. For example, a marker at latitude 55.7512 matches a request for
	 * 55.7520, since the difference is 0.0008. The camera move is posted through a Handler on the
	 * calling thread's looper, so it runs after the current call returns. The break means only the
	 * first match is focused.
	 */
	public void focusMarker(final float latitude, final float longitude, String text) {
		try{			
			if (mapFragment == null || googleMap == null) { return; }
			
			for (final Marker marker : markers) {
			
				LatLng position = marker.getPosition();
				
		        double delta_latitude = Math.abs(position.latitude - latitude);
		        double delta_longitude = Math.abs(position.longitude - longitude);
		
		        boolean soOld = delta_latitude < 0.001 && delta_longitude < 0.001;
		        if (marker.getTitle().equalsIgnoreCase(text) && soOld) {
		
		        	new Handler().post(new Runnable() {
                        public void run() {
                        	try {
		                
                                float zoom = 10.0f;
                                final CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom);
                                marker.setVisible(true);
                                marker.hideInfoWindow();
                                                
                                // The info window opens only when the camera animation finishes; a
                                // cancelled animation leaves it closed.
                                googleMap.animateCamera(cameraPosition, 200, new GoogleMap.CancelableCallback() {
                                		                                    	
                                		@Override
                                    	public void onFinish() {
                                        	try {
                                        		marker.showInfoWindow();
                                        	} catch (Exception e) {}
                                    	}
		                                        
		                                @Override
		                                public void onCancel() {}
		                       	});	
        					} catch (Exception e) {}
                        }
                    });
		        	
		        	break;
		        }
			}
			
		} catch (Exception e) {}
	}
	
	/*
	 * инициализация карты
	 */
	public void initMap() {
		try {
			// These guards make repeated calls harmless; the fragment is created and added only
			// once.
			if (mapFragment != null) { return; }
			if (googleMap != null) { return; }
			
			mapFragment = MapFragment.newInstance();

        	FragmentTransaction fTrans = WeatherApp.getCurrentActivity().getFragmentManager().beginTransaction();
        	fTrans.add(ResourceLookup.getIdId(WeatherApp.getCurrentActivity(), "search_map_bg"), mapFragment);
        	// The commit runs later, so the map is requested through the UI thread queue. That way
        	// the request is posted after the transaction is queued.
        	fTrans.commit();
			
			//запрашиваем карту, когда она будет готова, вызовется onMapReady
			WeatherApp.getCurrentActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {

					mapFragment.getMapAsync(SearchMapController2.this);
				}
			});
		
		} catch (Exception e) {}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		
		try {
			
			// Stored first, because every other method treats a non-null googleMap as the signal
			// that the map is usable.
			googleMap = map;

            UiSettings sets = googleMap.getUiSettings();

            sets.setAllGesturesEnabled(true);
            sets.setMapToolbarEnabled(false);
            sets.setCompassEnabled(false);
            sets.setIndoorLevelPickerEnabled(false);
            sets.setMyLocationButtonEnabled(false);
            // Rotation and the built-in map controls are turned off; panning and zooming stay on.
            sets.setRotateGesturesEnabled(false);

            if(PermissionHelper.hasLocationPermission()) {
            	
                googleMap.setMyLocationEnabled(true);

                //Получаем местоположение пользователя
                LocationManager locationManager = (LocationManager) WeatherApp.getCurrentActivity().getSystemService(Context.LOCATION_SERVICE);

                Criteria criteria = new Criteria();
                // An empty Criteria with enabledOnly false picks a provider even if it is switched
                // off. Its last known fix may be null, in which case the camera keeps its default
                // position.
                Location myLocation = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));

                if(myLocation != null) {
                    LatLng latlng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());

                    final CameraUpdate cameraPosition = CameraUpdateFactory.newLatLngZoom(latlng, 10.0f);
                    googleMap.animateCamera(cameraPosition);
                }

                // Called in both branches, after the map is configured.
                ScreenCities.findMapLayout();

            } else {

            	final CameraUpdate cameraPosition = CameraUpdateFactory.zoomTo(10.0f);
            	googleMap.animateCamera(cameraPosition);
            	
            	// Without location permission, the camera zooms to level 10 and any zoom past 20
            	// is pulled back to 20.
            	googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            		
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {

                        if (cameraPosition.zoom > 20.0f) {

                            googleMap.animateCamera(CameraUpdateFactory.zoomTo(20.0f));
                        }
                    }
                });

                ScreenCities.findMapLayout();
            }
            
		} catch (Exception e) {}
	}
}
