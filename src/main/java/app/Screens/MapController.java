/*
 * Hosts a map fragment in the "mapLayout" container and manages a city marker and five weather
 * tile overlays on it. createMap adds the fragment and requests the map asynchronously. onMapReady
 * stores the map, configures its UI, builds one tile provider per layer and applies the layer
 * chosen in ScreenMap.MapSettings. Most public methods return early until both mapFragment and map
 * are set, so calls made before the callback do nothing. Overlays are created the first time their
 * layer is selected and are kept until destroyMap removes the fragment and drops the references.
 */
package app.Screens;

import android.animation.ValueAnimator;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.PointF;
import android.os.Handler;

import ada.Addons.PermissionHelper;
import app.ResourceLookup;
import app.WeatherApp;
import app.weather.AppSettings;
import app.weather.CityData;

import com.amazon.geo.mapsv2.model.CameraPosition;
import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.MarkerOptions;
import com.amazon.geo.mapsv2.model.TileOverlayOptions;

public class MapController implements com.amazon.geo.mapsv2.OnMapReadyCallback {

	com.amazon.geo.mapsv2.MapFragment mapFragment = null;
	com.amazon.geo.mapsv2.AmazonMap map = null;
	com.amazon.geo.mapsv2.model.Marker marker = null;
	/**
	 * createMap does nothing while this is false.
	 */
	boolean mapEnabled = true;
	
	/**
	 * Built in onMapReady, one per layer, each with the tile URL template returned by tileUrl.
	 */
	AmazonRadarTileProvider cloudsProvider = null;
	AmazonRadarTileProvider precipitationProvider = null;
	AmazonRadarTileProvider pressureProvider = null;
	AmazonRadarTileProvider windProvider = null;
	AmazonRadarTileProvider tempProvider = null;
	
    /**
     * Each overlay stays null until showSelectedOverlay first selects its layer.
     */
    com.amazon.geo.mapsv2.model.TileOverlay cloudsOverlay = null;	
    com.amazon.geo.mapsv2.model.TileOverlay precipitationOverlay = null;	
    com.amazon.geo.mapsv2.model.TileOverlay pressureOverlay = null;	
    com.amazon.geo.mapsv2.model.TileOverlay windOverlay = null;	
    com.amazon.geo.mapsv2.model.TileOverlay tempOverlay = null;	

	/**
	 * Ignored until both the fragment and the map exist.
	 */
	public void setMapType(int type) {
		if (mapFragment != null) 
			if (map != null) map.setMapType(type);
	}

	/**
	 * Overlays are hidden and their caches cleared before the fragment is removed;
	 * commitAllowingStateLoss lets the removal run even after the activity state is saved. Nulling
	 * the references lets a later createMap build a fresh fragment, while the providers are kept.
	 */
	public void destroyMap() {
		try {
			if (mapFragment != null) {
				hideOverlays();
				clearOverlays();
				FragmentManager fragmentManager = WeatherApp.getCurrentActivity().getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.remove(mapFragment);
				fragmentTransaction.commitAllowingStateLoss();
				map = null;
				mapFragment = null;
				marker = null;
				cloudsOverlay = precipitationOverlay = pressureOverlay = windOverlay = tempOverlay = null;
			}
		} catch (Exception | OutOfMemoryError ex) {};
	}

	/**
	 * Returns while a fragment exists, so repeated calls add only one fragment.
	 */
	public void createMap() {
		if (!mapEnabled) return;
		if (mapFragment != null) return;
		try {
			if (map == null) {
				mapFragment = com.amazon.geo.mapsv2.MapFragment.newInstance();
				FragmentManager fragmentManager = WeatherApp.getCurrentActivity().getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.add(ResourceLookup.getIdId(WeatherApp.getCurrentActivity(),"mapLayout"), mapFragment);
				fragmentTransaction.commit();		
				// The fragment is handed this controller on the UI thread after the add is
				// committed, and the map callback onMapReady(...) then finishes setup.
				WeatherApp.getCurrentActivity().runOnUiThread(new Runnable() {
					public void run() {
						mapFragment.getMapAsync(MapController.this);
					}
				});
			}
		} catch (Exception ex) {}
	}

	/**
	 * The first call creates a hidden marker at 0,0 and marks this display for the near-instant
	 * camera move.
	 */
	public void showCity(CityData city) {
		try {
			if (mapFragment == null) return;
			if (map == null) return;
			if (city != null) {
				boolean animation = false;
				if (marker == null) {
					animation = true;
					MarkerOptions options = new MarkerOptions().position(new LatLng(0, 0)).title("").draggable(false).visible(false);
					marker = map.addMarker(options);
				}
				String latitude = city.getLatitude();
				String longitude = city.getLongitude();
				if ((latitude != null) && (longitude != null)) {
					final boolean animate = animation;
					// Non-numeric coordinates make Float.valueOf throw; the outer catch then
					// leaves the marker and camera unchanged. The point's x holds latitude and y
					// holds longitude.
					final PointF point = new PointF(Float.valueOf(latitude).floatValue(), Float.valueOf(longitude).floatValue());
					// new Handler() binds to the calling thread's looper, so the marker and camera
					// update runs later on that thread.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							try
							{
								double longitude = point.y;
								double latitude = point.x;
								marker.setPosition(new LatLng(latitude, longitude));
								com.amazon.geo.mapsv2.CameraUpdate cameraPosition = com.amazon.geo.mapsv2.CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 8.0F);
								// The first display moves the camera in 1 ms, so it effectively
								// jumps there; later cities use the default animated move. Zoom 8
								// matches the cap set in onMapReady.
								if (animate)
									map.animateCamera(cameraPosition, 1, null);
								else
									map.animateCamera(cameraPosition);
								marker.setAlpha((float) 1);
								marker.setVisible(true);				
								marker.hideInfoWindow();				
								if (city != null) {
									String name = city.getName();
									marker.setTitle(name);
								}
							} catch (Exception ex) {}
						}
					});
					// Pulses the marker while the animation runs
					ValueAnimator ring = ValueAnimator.ofInt(500, 0);
					// A fresh animator is cancelled and its listeners cleared before the pulse
					// listener is added.
					ring.cancel();
					ring.removeAllUpdateListeners();
					ring.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
					{
						@Override
						public void onAnimationUpdate(ValueAnimator paramValueAnimator)
						{
							// The value runs from 500 to 0 over 3000 ms, so the proportion runs
							// from 5 to 0. marker.showInfoWindow() is called for proportions strictly between 1
							// and 4, that is values 101 to 399. marker.hideInfoWindow() is called once the
							// value is 10 or below.
							int ringDiameter = (Integer) paramValueAnimator.getAnimatedValue();
							float proportion = ringDiameter / 100f;
							try
							{
								if (proportion < 4.0F && proportion > 1.0F)
									marker.showInfoWindow();
								if (proportion <= 0.1F)
									marker.hideInfoWindow();
							}catch(Exception e) {}
						}
					});
					ring.setDuration(3000L);
					ring.start();
				}
			}
		} catch (Exception ex) {}
	}
	
	@Override
	public void onMapReady(com.amazon.geo.mapsv2.AmazonMap amazonMap) {
		try {	
			map = amazonMap;
			map.getUiSettings().setMapToolbarEnabled(false);
			map.getUiSettings().setCompassEnabled(false);
			map.getUiSettings().setIndoorLevelPickerEnabled(false);
			map.getUiSettings().setMyLocationButtonEnabled(false);
			map.getUiSettings().setRotateGesturesEnabled(false);
			// Caps the camera zoom at level 8
			map.setOnCameraChangeListener(new com.amazon.geo.mapsv2.AmazonMap.OnCameraChangeListener() {
					@Override
					public void onCameraChange(CameraPosition position) {
						try
						{
							float zoom = position.zoom;
				            if (zoom > 8.0f) {
				            	if (map != null) map.animateCamera(com.amazon.geo.mapsv2.CameraUpdateFactory.zoomTo(8.0f));
				            }
						} catch (Exception | OutOfMemoryError ex) {}
			        }
			    });
			map.setMapType(1);
		    // All five providers exist before any overlay is requested, so showSelectedOverlay can
		    // build the first overlay below.
		    cloudsProvider = new AmazonRadarTileProvider(tileUrl(ScreenMap.MapSettings.cloudsId));
		    precipitationProvider = new AmazonRadarTileProvider(tileUrl(ScreenMap.MapSettings.precipId));
		    pressureProvider = new AmazonRadarTileProvider(tileUrl(ScreenMap.MapSettings.pressureId));
		    windProvider = new AmazonRadarTileProvider(tileUrl(ScreenMap.MapSettings.windId));
		    tempProvider = new AmazonRadarTileProvider(tileUrl(ScreenMap.MapSettings.tempId));

		    // The steps run in order: hide existing overlays, show the selected layer, refresh
		    // ScreenMap's layers and map style, clear tile caches, then refresh the wind view.
		    hideOverlays();
		    showSelectedOverlay();
		    ScreenMap.refreshLayers();
		    ScreenMap.MapSettings.toggleMapStyle();
		    clearOverlays();
		    ScreenMap.refreshWindy();
	        // The my-location layer is turned on only when location permission is already granted.
	        if (PermissionHelper.hasLocationPermission()) map.setMyLocationEnabled(true);
		} catch (Exception | OutOfMemoryError ex) {}
	}
	
	/**
	 * Appends the path for the matching layer id and then the {z}/{x}/{y} tile placeholders; an id
	 * matching none yields the base path with placeholders only.
	 */
	private static String tileUrl(int id) {
	    String url = "http://maptiles.example/tiles/android";
	    if (id == ScreenMap.MapSettings.cloudsId) url += "/clouds";
	    if (id == ScreenMap.MapSettings.precipId) url += "/precipitation";
	    if (id == ScreenMap.MapSettings.pressureId) url += "/pressure";
	    if (id == ScreenMap.MapSettings.windId) url += "/wind";
	    if (id == ScreenMap.MapSettings.tempId) url += "/temp";
		return url + "/{z}/{x}/{y}.png";
	}	
	
	/**
	 * Calls clearTileCache() on each existing overlay but keeps the references, so showSelectedOverlay reuses
	 * them rather than recreating them.
	 */
	void clearOverlays() {
		try
		{
		    if (cloudsOverlay != null) cloudsOverlay.clearTileCache();		
		    if (precipitationOverlay != null) precipitationOverlay.clearTileCache();		
		    if (pressureOverlay != null) pressureOverlay.clearTileCache();		
		    if (windOverlay != null) windOverlay.clearTileCache();		
		    if (tempOverlay != null) tempOverlay.clearTileCache();		
		} catch (Exception | OutOfMemoryError ex) {}
	}
	
	public void hideOverlays() {
		try
		{
			if (mapFragment == null) return;
			if (map == null) return;
			// Only overlays whose isVisible() reports true are changed.
			if ((cloudsOverlay != null) && cloudsOverlay.isVisible()) 
				cloudsOverlay.setVisible(false);
			if ((precipitationOverlay != null) && precipitationOverlay.isVisible()) 
				precipitationOverlay.setVisible(false);
			if ((pressureOverlay != null) && pressureOverlay.isVisible()) 
				pressureOverlay.setVisible(false);
			if ((windOverlay != null) && windOverlay.isVisible()) 
				windOverlay.setVisible(false);
			if ((tempOverlay != null) && tempOverlay.isVisible()) 
				tempOverlay.setVisible(false);
		} catch (Exception | OutOfMemoryError ex) {}
	}
	
	/**
	 * Only the selected layer is made visible and the others are left as they are, so callers hide
	 * them first, as onMapReady does. A selectedLayer that matches no id changes no overlay.
	 */
	public void showSelectedOverlay() {
		try
		{
			if (mapFragment == null) return;
			if (map == null) return;
			if (ScreenMap.get() == null) return;
			if (ScreenMap.MapSettings.selectedLayer == ScreenMap.MapSettings.cloudsId) {
				if (cloudsOverlay == null) cloudsOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(cloudsProvider));
				cloudsOverlay.setVisible(true);
			} else
			if (ScreenMap.MapSettings.selectedLayer == ScreenMap.MapSettings.precipId) {
				if (precipitationOverlay == null) precipitationOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(precipitationProvider));
				precipitationOverlay.setVisible(true);
			} else
			if (ScreenMap.MapSettings.selectedLayer == ScreenMap.MapSettings.pressureId) {
				if (pressureOverlay == null) pressureOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(pressureProvider));
				pressureOverlay.setVisible(true);
			} else			
			if (ScreenMap.MapSettings.selectedLayer == ScreenMap.MapSettings.windId) {
				if (windOverlay == null) windOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(windProvider));
				windOverlay.setVisible(true);
			} else			
			if (ScreenMap.MapSettings.selectedLayer == ScreenMap.MapSettings.tempId) {
				if (tempOverlay == null) tempOverlay = map.addTileOverlay(new TileOverlayOptions().tileProvider(tempProvider));
				tempOverlay.setVisible(true);
			} 
			updateSelectedLayer();
		} catch (Exception | OutOfMemoryError ex) {}
	}
	
	/**
	 * Enables fade-in on the selected overlay and passes the layer opacity from AppSettings to its
	 * provider; the provider's opacity is still set when the overlay has not been created yet.
	 */
	public void updateSelectedLayer() {
		try
		{
			com.amazon.geo.mapsv2.model.TileOverlay overlay = null;
			AmazonRadarTileProvider provider = null;
			if (ScreenMap.get() == null) return;
			if (ScreenMap.MapSettings.selectedLayer == ScreenMap.MapSettings.cloudsId) {
				overlay = cloudsOverlay;
				provider = cloudsProvider;
			} else
			if (ScreenMap.MapSettings.selectedLayer == ScreenMap.MapSettings.precipId) {
				overlay = precipitationOverlay;
				provider = precipitationProvider;
			} else
			if (ScreenMap.MapSettings.selectedLayer == ScreenMap.MapSettings.pressureId) {
				overlay = pressureOverlay;
				provider = pressureProvider;
			} else			
			if (ScreenMap.MapSettings.selectedLayer == ScreenMap.MapSettings.windId) {
				overlay = windOverlay;
				provider = windProvider;
			} else			
			if (ScreenMap.MapSettings.selectedLayer == ScreenMap.MapSettings.tempId) {
				overlay = tempOverlay;
				provider = tempProvider;
			} 
			if (overlay != null) overlay.setFadeIn(true);
			int alpha = AppSettings.getLayerAlpha(WeatherApp.getCurrentActivity());
			if (provider != null) provider.setOpacity(alpha);
		} catch (Exception | OutOfMemoryError ex) {}
	}
}
