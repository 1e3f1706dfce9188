/*
 * Shows a satellite Google Map over a GL-rendered globe and hands the view back and forth between
 * them. initMap adds a MapFragment to a layout and gets the map later in onMapReady, which stores
 * it in the shared static googleMap, sets it up, builds the markers and applies padding. zoomIn
 * fades the map in over the globe; once cameraFollow is set, camera moves can call zoomOut, which
 * fades back to the globe when zoom falls to 3.9 or below. While the map shows, a background
 * thread cycles which marker is visible. Most entry points return early when isMapEnabled is
 * false, and most exceptions are caught and ignored.
 */
package app.map;

import ada.Addons.PlayServices;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import app.RootActivity;
import app.ResourceLookup;
import app.WeatherApp;
import app.weather.CityData;
import app.weather.CityStore;
import app.weather.LocationChecker;
import app.globe.GlRenderer;
import app.globe.MapViewHost;
import app.globe.TouchCamera;
import app.util.DeviceUtils;
import app.util.ScreenScaler;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.meteoscope.free.R;

import java.util.ArrayList;

public class WeatherMap implements OnMapReadyCallback {
	/**
	 * Null until onMapReady runs; until then zoomIn returns early, and the other users depend on
	 * their catch blocks.
	 */
	public static volatile GoogleMap googleMap = null;
	public static volatile WeatherMap instance = null;
	public static volatile MapFragment mapFragment = null;
	/**
	 * Set true only when the zoomIn fade ends and false after zoomOut's fade; onCameraMove calls
	 * zoomOut only while this is true and animating is false.
	 */
	public static volatile boolean cameraFollow = false;
	/**
	 * True for the length of each fade, so camera moves made during a transition cannot start
	 * zoomOut.
	 */
	public static volatile boolean animating = false;
	public static volatile RelativeLayout mapLayout = null;
	public static volatile boolean mapLocked = false;
	public static volatile boolean touchBlocked = false;

	/**
	 * Requested padding, written by updatePadding; the applied pair starts at -1 so the first
	 * applyPadding run always calls setPadding.
	 */
	static int paddingTop = 0;
	static int paddingBottom = 0;
	static int appliedTop = -1;
	static int appliedBottom = -1;

	/**
	 * Posted through mapLayout so setPadding runs on the UI thread, and skipped when the requested
	 * values match the applied ones.
	 */
	public static Runnable applyPadding = new Runnable() {
		@Override
		public void run() {
			try {
				if (appliedTop != paddingTop || appliedBottom != paddingBottom) {
					googleMap.setPadding(0, paddingTop, 0, paddingBottom);
					appliedTop = paddingTop;
					appliedBottom = paddingBottom;
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * The map counts as enabled only when Play services are available, a current activity exists
	 * and string resource gm equals "true" ignoring case; any exception counts as disabled.
	 */
	private static boolean isMapEnabled() {
		try {
			if (!PlayServices.isPlayServicesAvailable()) {
				return false;
			}
			RootActivity activity = WeatherApp.getCurrentActivity();
			if (activity == null) {
				return false;
			}
			String enabled = activity.getResources().getString(R.string.gm);
			return enabled != null && enabled.equalsIgnoreCase("true");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * x holds latitude and y longitude. Returns a copy of city, with the device's last known fix
	 * in its place when the current city is location-flagged and a fix exists.
	 */
	public static PointF resolveLocation(PointF city, Context context) {
		PointF result = new PointF(city.x, city.y);
		CityData data = CityStore.getCurrentCity(context);
		if (data != null && CityStore.isLocationFlagged(data)) {
			Location location = LocationChecker.getLastLocation(context);
			if (location != null) {
				result.x = (float) location.getLatitude();
				result.y = (float) location.getLongitude();
			}
		}
		return result;
	}

	public static void animateToLocation(PointF city) {
		PointF location = resolveLocation(city, WeatherApp.getCurrentActivity());
		if (!isMapEnabled()) {
			return;
		}
		try {
			float lat = location.x;
			float lng = location.y;
			// Animated moves use newLatLng, so the current zoom is kept and the 0 zoom is ignored.
			moveCamera(lat, lng, 0.0F, true);
			MarkerManager.setAllMarkerPositions(lat, lng);
		} catch (Exception e) {
		}
	}

	public static void initMap(RootActivity activity, RelativeLayout layout, String idName) {
		if (!isMapEnabled()) {
			return;
		}
		instance = new WeatherMap();
		cameraFollow = false;
		animating = false;
		mapLayout = (RelativeLayout) layout.findViewById(ResourceLookup.getIdId(activity, idName));
		// Stays invisible until zoomIn fades it in.
		mapLayout.setVisibility(View.INVISIBLE);

		mapFragment = MapFragment.newInstance();
		FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
		fragmentTransaction.add(ResourceLookup.getIdId(activity, idName), mapFragment);
		fragmentTransaction.commit();
		// onMapReady arrives later, so googleMap stays null until it does.
		mapFragment.getMapAsync(instance);
	}

	public static void zoomIn(float radius, final RootActivity activity) {
		if (!isMapEnabled()) {
			return;
		}
		if (googleMap == null || activity == null) {
			return;
		}
		animating = true;
		// All of this runs inside the runnable given to MapViewHost.fadeIn.
		MapViewHost.fadeIn(new Runnable() {
			@Override
			public void run() {
				// start marker cycle thread.
				MarkerCycleThread.startCycle(10);

				// The 2.2 to 2.4 range maps to alpha 0 to 1 in the update listener.
				final ValueAnimator valueAnimation = ValueAnimator.ofFloat(2.2F, 2.4F);
				valueAnimation.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (googleMap == null) {
							return;
						}
						try {
							MapViewHost.getFadeLayout(1.0F, View.INVISIBLE);
							animating = false;
							// From here on, user camera moves can trigger zoomOut.
							cameraFollow = true;
							MapViewHost.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
							googleMap.getCameraPosition();
							mapLayout.setAlpha(1.0F);
							mapLayout.setVisibility(View.VISIBLE);
						} catch (Exception e) {
						}
					}
				});
				mapLayout.setAlpha(0.0F);
				mapLayout.setVisibility(View.VISIBLE);
				float yaw = TouchCamera.getYaw();
				// Yaw is passed to moveCamera as latitude and the flipped pitch as longitude;
				// clampLatLng bounds both.
				float pitch = 180.0F - TouchCamera.getPitch();
				// Zoom drops as yaw moves away from 0: yaw 0 gives 5.8, yaw 45 gives 5.3, yaw 90
				// gives 4.8.
				float zoom = 5.8F - Math.abs(yaw / 90.0F) * 1.0F;
				PointF location = resolveLocation(CityStore.getCurrentPoint(activity), WeatherApp.getCurrentActivity());
				// Markers go to the resolved city point, not to the camera target.
				MarkerManager.setAllMarkerPositions(location.x, location.y);
				moveCamera(yaw, pitch, zoom, false);
				valueAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						try {
							float range = (Float) animation.getAnimatedValue() - 2.2F;
							// 0.20000005 is 2.4 minus 2.2 in float; a value of 2.3 gives an alpha
							// of about 0.5.
							float ratio = range / 0.20000005F;
							mapLayout.setAlpha(ratio);
							mapLayout.setVisibility(View.VISIBLE);
						} catch (Exception | OutOfMemoryError e) {
						}
					}
				});
				valueAnimation.setDuration(300L);
				valueAnimation.start();
			}
		}, 300);
	}

	/**
	 * bottom is thumb height plus badge height plus the activity counter. Top is bottom minus
	 * twice offset times the GL height, turned to dp and scaled, so offset 0 makes top equal
	 * bottom. Returns bottom, or 0 when the map is disabled or computeBottomPadding throws.
	 */
	public static int updatePadding(float offset) {
		if (!isMapEnabled()) {
			return 0;
		}
		int bottom = 0;
		try {
			bottom = computeBottomPadding();
			paddingTop = bottom - ScreenScaler.scaleDp(DeviceUtils.pxToDp(WeatherApp.getCurrentActivity(), GlRenderer.height) * offset * 2.0F);
			paddingBottom = bottom;
			// Only records the values here; the map gets them later, when the posted runnable
			// runs.
			mapLayout.post(applyPadding);
		} catch (Exception e) {
		}
		return bottom;
	}

	private static int computeBottomPadding() {
		return ScreenScaler.getThumbHeight() + ScreenScaler.getBadgeHeight() + WeatherApp.getCurrentActivity().counter;
	}

	private static int getTopOffset() {
		return 0;
	}

	// Computes a screen offset, but always returns 0.
	private static float getBaseOffset() {
		int padding = computeBottomPadding() / 2;
		float base = padding + getTopOffset();
		DeviceUtils.pxToDp(WeatherApp.getCurrentActivity(), base);
		return 0.0F;
	}

	/**
	 * Clamps each coordinate to its range, for example lat 95 becomes 90 and lng -200 becomes
	 * -180.
	 */
	private static LatLng clampLatLng(float lat, float lng) {
		if (lat < -90.0F) {
			lat = -90.0F;
		}
		if (lat > 90.0F) {
			lat = 90.0F;
		}
		if (lng < -180.0F) {
			lng = -180.0F;
		}
		if (lng > 180.0F) {
			lng = 180.0F;
		}
		return new LatLng(lat, lng);
	}

	/**
	 * Projects to screen pixels, moves y up by getBaseOffset and projects back; needs googleMap to
	 * be set.
	 */
	private static LatLng offsetLatLng(float lat, float lng) {
		LatLng center = new LatLng(lat, lng);
		final Projection projection = googleMap.getProjection();
		Point point = projection.toScreenLocation(center);
		point.y = (int) (point.y - getBaseOffset());
		return projection.fromScreenLocation(point);
	}

	private static void moveCamera(float lat, float lng, float zoom, boolean animated) {
		try {
			// Requests equal top and bottom padding before the camera moves.
			updatePadding(0.0F);
			LatLng center = clampLatLng(lat, lng);
			if (animated) {
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(center);
				googleMap.animateCamera(cameraUpdate);
			} else {
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(center, zoom);
				googleMap.moveCamera(cameraUpdate);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Called from camera moves; does nothing above zoom 3.9. Otherwise it points the globe camera
	 * at the map's center, sets globe zoom to 2 and fades the map out.
	 */
	private static void zoomOut(float cameraAngle, LatLng position, RootActivity activity) {
		if (activity == null) {
			return;
		}
		if (cameraAngle > 3.9F) {
			return;
		}

		LatLng center = offsetLatLng((float) position.latitude, (float) position.longitude);
		TouchCamera.CameraAngles.jumpTo((float) center.latitude, (float) center.longitude);
		TouchCamera.ZoomGesture.setZoom(2.0F);

		// stop marker cycle thread
		MarkerCycleThread.stopThread();
		animating = true;
		MapViewHost.getFadeLayout(1.0F, View.VISIBLE);

		// fade the map out
		final ValueAnimator valueAnimation = ValueAnimator.ofFloat(3.9F, 3.6F);
		valueAnimation.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				MapViewHost.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
				mapLayout.setAlpha(0.0F);
				mapLayout.setVisibility(View.INVISIBLE);

				// animating and cameraFollow are cleared only after the globe fade-out, so camera
				// moves during the fade do not call zoomOut again.
				MapViewHost.fadeOut(new Runnable() {
					@Override
					public void run() {
						animating = false;
						cameraFollow = false;
						TouchCamera.CameraAngles.update();
					}
				}, 300);
			}
		});
		valueAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				try {
					float range = (Float) animation.getAnimatedValue() - 3.6F;
					// 0.3000002 is 3.9 minus 3.6 in float, so alpha falls from 1 to 0; a value of
					// 3.75 gives about 0.5.
					float ratio = range / 0.3000002F;
					mapLayout.setAlpha(ratio);
				} catch (Exception | OutOfMemoryError e) {
				}
			}
		});
		valueAnimation.setDuration(300L);
		valueAnimation.start();
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		try {
			// Written to the static field that every static method reads.
			WeatherMap.googleMap = googleMap;
			WeatherMap.googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

			UiSettings uiSettings = googleMap.getUiSettings();
			uiSettings.setMapToolbarEnabled(false);
			uiSettings.setCompassEnabled(false);
			uiSettings.setIndoorLevelPickerEnabled(false);
			uiSettings.setMyLocationButtonEnabled(false);

			// don't allow rotate gestures
			uiSettings.setRotateGesturesEnabled(false);
			googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
				@Override
				public void onCameraMove() {
					if (!animating && cameraFollow) {
						CameraPosition cameraPosition = WeatherMap.googleMap.getCameraPosition();
						float zoom = cameraPosition.zoom;
						LatLng position = cameraPosition.target;
						WeatherMap.zoomOut(zoom, position, WeatherApp.getCurrentActivity());
					}
				}
			});

			// Markers are built before the first padding pass, and any earlier markers are removed
			// first.
			MarkerManager.createMarkers(googleMap);
			updatePadding(0);
		} catch (Exception e) {
		}
	}

	/**
	 * At most one instance is tracked; startCycle stops the old thread before it starts a new one.
	 */
	static class MarkerCycleThread extends Thread {
		private static volatile MarkerCycleThread instance = null;

		private boolean running = false;
		private int cycleCount = 0;
		private int cycleIndex = 0;
		private int delay = 1000;

		public void setRunning(boolean running) {
			this.running = running;
		}

		public void setCycleCount(int cycleCount) {
			this.cycleCount = cycleCount;
		}

		public void setRate(int rate) {
			// A rate of 10 gives a 100 ms delay; a rate of 0 throws ArithmeticException.
			delay = 1000 / rate;
		}

		public static void stopThread() {
			if (instance != null) {
				boolean retry = true;
				instance.setRunning(false);
				// Retries the join after an interrupt, so it returns only once the thread has
				// ended.
				while (retry) {
					try {
						instance.join();
						retry = false;
					} catch (InterruptedException e) {
					}
				}
				instance = null;
			}
		}

		public static void startCycle(int rate) {
			stopThread();
			instance = new MarkerCycleThread();
			instance.setRunning(true);
			int length = MarkerManager.cityIds.length;
			instance.setCycleCount(length);
			instance.setRate(rate);
			instance.start();
		}

		@Override
		public void run() {
			while (running) {
				try {
					sleep(delay);
				} catch (InterruptedException e) {
				}
				// The index is bumped before the first show, so with 12 ids the order is 1 through
				// 11, then 0, and again.
				cycleIndex++;
				if (cycleIndex >= cycleCount) {
					cycleIndex = 0;
				}
				MarkerManager.showMarker(cycleIndex);
			}
		}
	}

	static class MarkerManager {
		static ArrayList<Marker> markers = new ArrayList<>();
		public static final String[] cityIds = { "city00", "city01", "city02", "city03", "city04", "city05", "city06", "city07", "city08", "city09", "city10", "city11" };

		public static void setAllMarkerPositions(float lat, float lng) {
			LatLng position = new LatLng(lat, lng);
			for (Marker marker : markers) {
				marker.setPosition(position);
			}
		}

		/**
		 * Hides the first visible marker it finds and shows the one at index, on the UI thread; if
		 * there are fewer markers than ids, get throws and the exception is caught.
		 */
		public static void showMarker(final int index) {
			RootActivity activity = WeatherApp.getCurrentActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							int last = -1;
							int length = cityIds.length;
							for (int i = 0; i < length; i++) {
								if (markers.get(i).isVisible()) {
									last = i;
									break;
								}
							}

							Marker lastMarker = last != -1 ? markers.get(last) : null;
							Marker nextMarker = markers.get(index);

							if (lastMarker != null) {
								lastMarker.setVisible(false);
							}
							if (nextMarker != null) {
								nextMarker.setVisible(true);
							}
						} catch (Exception e) {
						}
					}
				});
			}
		}

		/**
		 * Makes one hidden marker per id at 0,0 with a centered anchor; if loading the icon runs
		 * out of memory, that marker uses the default icon.
		 */
		public static void createMarkers(GoogleMap googleMap) {
			if (googleMap != null) {
				for (Marker marker : markers) {
					marker.remove();
				}
				markers.clear();
				int length = cityIds.length;
				for (int i = 0; i < length; i++) {
					String res = cityIds[i];
					BitmapDescriptor bitmapDescriptor;
					try {
						int drawableId = ResourceLookup.getDrawableId(res);
						bitmapDescriptor = BitmapDescriptorFactory.fromResource(drawableId);
					} catch (OutOfMemoryError e) {
						System.gc();
						bitmapDescriptor = null;
					}
					MarkerOptions options = new MarkerOptions().position(new LatLng(0.0, 0.0)).title("").draggable(false).anchor(0.5F, 0.5F).visible(false);
					if (bitmapDescriptor != null) {
						options.icon(bitmapDescriptor);
					}
					Marker marker = googleMap.addMarker(options);
					marker.hideInfoWindow();
					markers.add(marker);
				}
			}
		}
	}
}
