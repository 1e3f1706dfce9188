/*
 * Captures the current screen as an image, adds a text summary of the current city's weather and
 * sends both through the system share chooser. startShareTask asks for storage permission, then
 * ShareTask shows a progress dialog, waits a second off the UI thread and picks a path in
 * finishShare by the current screen. On the home screen the globe frame is read on the GL thread,
 * handed over in glFrame and drawn under the view layers on the UI thread. On the forecast screen
 * only the container view is drawn. Each image is stored through MediaStore and its Uri shared.
 */
package ada.Addons;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.RelativeLayout;

import app.log.Log2;
import app.RootActivity;
import app.WeatherApp;
import app.ResourceLookup;
import app.NavTypes;
import app.ScreenState;
import app.weather.AppSettings;
import app.weather.CityData;
import app.weather.CityStore;
import app.weather.WeatherFormatter.TemperatureFormatter;
import app.weather.WeatherFormatter.WindFormatter;
import app.weather.WeatherFormatter2;
import app.globe.MapViewHost;

import java.io.ByteArrayOutputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class ShareHelper {
	/**
	 * Set to true each time buildShareText completes a message.
	 */
	public static boolean textReady = false;
	static ShareTask shareTask;
	/**
	 * Written on the UI thread with the frame the GL thread read, then taken and cleared by
	 * captureMainScreen.
	 */
	private static Bitmap glFrame;

	/**
	 * Nothing happens without a current activity or with sharing off in the settings; the task
	 * starts only from the permission callback.
	 */
	public static void startShareTask() {
		final RootActivity activity = WeatherApp.getCurrentActivity();
		if (activity != null && AppSettings.isShareEnabled(activity)) {
			PermissionHelper.requestStoragePermission(new Runnable() {
				@Override
				public void run() {
					shareTask = new ShareTask();
					shareTask.execute(new String[0]);
				}
			}, null);
		}
	}

	public static class ShareTask extends AsyncTask<String, Void, Uri> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				String desc = WeatherApp.getCurrentActivity().getResources().getString(ResourceLookup.getStringId(WeatherApp.getCurrentActivity(), "key_wait_search"));
				AddonsHelper.showProgressSafely("", desc, WeatherApp.getCurrentActivity());
			} catch (Exception e) {
				Log2.log("e:" + e.getMessage());
			}
		}

		/**
		 * Returns null after a one-second pause, so the Uri passed to onPostExecute is always
		 * null; the shared Uri comes from the capture instead.
		 */
		protected Uri delay(String... args) {
			SystemClock.sleep(1000);
			return null;
		}

		@Override
		protected Uri doInBackground(String... args) {
			return delay(args);
		}

		/**
		 * Runs on the UI thread. Screens other than home and forecast share nothing, and on home
		 * nothing is shared when there is no GL view.
		 */
		protected void finishShare(final Uri tempFile) {
			super.onPostExecute(tempFile);
			if (ScreenState.currentScreen == NavTypes.Screen.SCREEN_HOME) {
				if (MapViewHost.glView != null) {
					// The globe frame must be read on the GL thread, where the EGL context is
					// current, so the read is queued there. The views are then drawn and shared
					// on the UI thread.
					MapViewHost.glView.queueEvent(new Runnable() {
						@Override
						public void run() {
							// Rendering is switched to on-demand while one frame is drawn and
							// read, then set back to continuous.
							MapViewHost.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
							MapViewHost.glView.drawFrame();
							final Bitmap frame = readGlFrame();
							MapViewHost.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
							WeatherApp.getCurrentActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									glFrame = frame;
									shareImage(captureMainScreen());
								}
							});
						}
					});
				}
			}

			if (ScreenState.currentScreen == NavTypes.Screen.SCREEN_FORECAST) {
				// The forecast capture runs at once on the UI thread; only the share call is
				// posted.
				final Uri screenshot = captureForecastScreen();
				WeatherApp.getCurrentActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						shareImage(screenshot);
					}
				});
			}
		}

		@Override
		protected void onPostExecute(Uri tempFile) {
			finishShare(tempFile);
		}
	}

	/**
	 * glReadPixels writes RGBA bytes, which read as little-endian ints come out as ABGR. Swapping
	 * bits 0-7 with bits 16-23 gives the ARGB that Bitmap expects: bytes R 0x11, G 0x22, B 0x33, A
	 * 0xFF read as 0xFF332211 and become 0xFF112233. Rows are stored in reverse because GL counts
	 * rows from the bottom. If allocation fails the buffers stay null, the read throws and null is
	 * returned.
	 */
	private static Bitmap readGlPixels(final int x, final int y, final int width, final int height, final GL10 gl) {
		int b[] = null;
		int bt[] = null;
		IntBuffer ib = null;
		try {
			b = new int[width * height];
			bt = new int[width * height];
			ib = IntBuffer.wrap(b);
			ib.position(0);
		} catch (OutOfMemoryError e) {
		}

		Bitmap bitmap = null;
		try {
			gl.glReadPixels(x, y, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
			for (int i = 0, k = 0; i < height; i++, k = 0) { // read the bytes and store them backwards
				for (int j = 0; j < width; j++, k++) {
					int pix = b[i * width + j];
					int pb = (pix >> 16) & 0xff;
					int pr = (pix << 16) & 0x00ff0000;
					int pix1 = (pix & 0xff00ff00) | pr | pb;
					bt[(height - i - 1) * width + k] = pix1;
				}
			}
		} catch (GLException e) {
			return bitmap;
		} catch (Exception e) {
			return bitmap;
		}
		bitmap = Bitmap.createBitmap(bt, width, height, Bitmap.Config.ARGB_8888);
		return bitmap;
	}

	/**
	 * The drawing cache is copied because it is destroyed right after; the copy is drawn at x 0
	 * and the given top. Returns false when the copy is null; a missing cache throws, which the
	 * callers catch.
	 */
	private static boolean drawLayer(int layerId, Canvas canvas, int top) {
		RelativeLayout find = (RelativeLayout) WeatherApp.getCurrentActivity().findViewById(layerId);
		find.buildDrawingCache(true);
		Bitmap map = find.getDrawingCache(true);
		Bitmap clone = map.copy(Bitmap.Config.ARGB_8888, false);
		find.destroyDrawingCache();
		if (clone == null) {
			return false;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawBitmap(clone, 0, top, paint); // top
		clone.recycle();
		return true;
	}

	/**
	 * Draws the whole container view into a bitmap of its size and returns the stored image Uri,
	 * or null on any failure.
	 */
	private static Uri captureForecastScreen() {
		try {
			int topMargin = 0;
			RelativeLayout find;
			RootActivity activity = WeatherApp.getCurrentActivity();
			find = (RelativeLayout) WeatherApp.getCurrentActivity().findViewById(ResourceLookup.getIdId(activity, "container"));
			Bitmap screenshot = Bitmap.createBitmap(find.getWidth(), find.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas screenshotCanvas = new Canvas(screenshot);

			// top
			if (!drawLayer(ResourceLookup.getIdId(activity, "container"), screenshotCanvas, topMargin)) {
				screenshot.recycle();
				return null;
			}
			Uri share_file = saveBitmap(WeatherApp.getCurrentActivity().getApplicationContext(), screenshot);
			screenshot.recycle();
			return share_file;
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Must run on the GL thread. Reads the globe frame, or returns null on failure.
	 */
	private static Bitmap readGlFrame() {
		try {
			RootActivity activity = WeatherApp.getCurrentActivity();
			RelativeLayout find = (RelativeLayout) activity.findViewById(ResourceLookup.getIdId(activity, "gl_view_parent"));
			EGL10 egl10 = (EGL10) EGLContext.getEGL();
			GL10 gl10 = (GL10) egl10.eglGetCurrentContext().getGL();
			return readGlPixels(0, 0, find.getWidth(), find.getHeight(), gl10);
		} catch (OutOfMemoryError e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Must run on the UI thread, after readGlFrame has read the globe frame on the GL thread.
	 * Layers are drawn in this order: globe frame, background, button
	 * bar at the bottom, city bar above it, info bar at the top. Later layers cover earlier ones.
	 */
	private static Uri captureMainScreen() {
		try {
			int topMargin = 0;
			int topHeight = 0;
			RelativeLayout find, topView;
			RootActivity activity = WeatherApp.getCurrentActivity();
			topView = (RelativeLayout) WeatherApp.getCurrentActivity().findViewById(ResourceLookup.getIdId(activity, "fragment_all_bg")); // dimentions
			Bitmap screenshot = Bitmap.createBitmap(topView.getWidth(), topView.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas screenshotCanvas = new Canvas(screenshot);

			find = (RelativeLayout) WeatherApp.getCurrentActivity().findViewById(ResourceLookup.getIdId(activity, "gl_view_parent"));
			// When the GL parent is taller than the background, the frame is drawn that far up so
			// the bottoms align. With heights 1920 and 1800 it is drawn at y -120, and its top 120
			// rows fall outside.
			int MARGIN_TOP = find.getHeight() - topView.getHeight();
			Bitmap bitmap = glFrame;
			// Cleared before the null check so a frame is never drawn twice.
			glFrame = null;

			if (bitmap == null) {
				screenshot.recycle();
				return null;
			}

			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			screenshotCanvas.drawBitmap(bitmap, 0, -MARGIN_TOP, paint); // top
			bitmap.recycle();

			// background layer
			if (!drawLayer(ResourceLookup.getIdId(activity, "fragment_all_bg"), screenshotCanvas, topMargin)) {
				screenshot.recycle();
				return null;
			}

			// buttons
			topHeight = topView.getHeight() - ((RelativeLayout) WeatherApp.getCurrentActivity().findViewById(ResourceLookup.getIdId(activity, "bar_buttons"))).getHeight();
			// The button bar sits at the bottom: with a background of 1800 and a bar of 150, it is
			// drawn from y 1650.
			if (!drawLayer(ResourceLookup.getIdId(activity, "bar_buttons"), screenshotCanvas, topHeight)) {
				screenshot.recycle();
				return null;
			}

			// cities
			topHeight -= ((RelativeLayout) WeatherApp.getCurrentActivity().findViewById(ResourceLookup.getIdId(activity, "bar_cities"))).getHeight();
			// The city bar sits directly above it: a city bar of 200 moves its top to 1450 in that
			// example.
			if (!drawLayer(ResourceLookup.getIdId(activity, "bar_cities"), screenshotCanvas, topHeight)) {
				screenshot.recycle();
				return null;
			}

			// info bar
			if (!drawLayer(ResourceLookup.getIdId(activity, "bar_info"), screenshotCanvas, 0)) {
				screenshot.recycle();
				return null;
			}
			Uri share_file = saveBitmap(WeatherApp.getCurrentActivity().getApplicationContext(), screenshot);
			screenshot.recycle();
			return share_file;
		} catch (OutOfMemoryError e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * insertImage stores the bitmap in the device's image collection under the title Title and
	 * returns its Uri as text. A failed insert returns null, whose parse throws for the callers to
	 * catch.
	 */
	public static Uri saveBitmap(Context context, Bitmap bitmap) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		Uri share_file = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null));
		return share_file;
	}

	public static void refreshShareData() {
		AddonsHelper.dismissProgressOnMain();
	}

	/**
	 * Sends the image Uri and the text from buildShareText, typed image/jpeg, through a chooser
	 * titled with the app name; errors are swallowed.
	 */
	private static void shareImage(Uri tempFile) {
		try {
			final RootActivity activity = WeatherApp.getCurrentActivity();
			String msg = buildShareText();
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, tempFile);
			shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
			shareIntent.setType("image/jpeg");
			activity.startActivity(Intent.createChooser(shareIntent, activity.getResources().getText(ResourceLookup.getStringId(activity, "app_name"))));
		} catch (Exception e) {
		}
	}

	/**
	 * Returns "" without a current activity or city. The first line holds the city name,
	 * temperature and unit, in Fahrenheit when the temp setting is nonzero. Comfort, wind and
	 * precipitation lines follow, each left out when its value formats as "--".
	 */
	public static String buildShareText() {
		RootActivity activity;
		activity = WeatherApp.getCurrentActivity();
		if (activity == null) {
			return "";
		}

		Resources res = activity.getResources();
		CityData city = CityStore.getCurrentCity(activity);
		if (city == null) {
			return "";
		}

		String msg = "";
		boolean tempInFahrenheit = AppSettings.getTemp(activity) != 0;
		String degreeType = "\u00B0" + (tempInFahrenheit ? "F" : "C");

		msg += city.getName() + " " +
				TemperatureFormatter.formatTemperature(WeatherFormatter2.WeatherDisplay.temperatureFormatted(activity, city, false), activity) +
				degreeType + System.getProperty("line.separator");

		String val = TemperatureFormatter.formatTemperature(city.getComfort(), activity);
		if (!val.equalsIgnoreCase("--")) {
			msg += res.getString(ResourceLookup.getStringId(activity, "key_comfort")) + " "
					+ val + degreeType + System.getProperty("line.separator");
		}
		val = WindFormatter.formatWindSpeed(city.getWindSpeed(), activity);
		if (!val.equalsIgnoreCase("--")) {
			msg += res.getString(ResourceLookup.getStringId(activity, "key_Wind")) + " "
					+ city.getWindShort() + " " + val + " "
					+ WindFormatter.getWindSpeedUnitLabel(activity, false) + System.getProperty("line.separator");
		}

		val = precipitationText(city, activity);
		if (!val.equalsIgnoreCase("--")) {
			msg += res.getString(ResourceLookup.getStringId(activity, "key_Precipitation")) + " "
					+ val + System.getProperty("line.separator");
		}
		textReady = true;
		return msg;
	}

	/**
	 * Reads the precipitation probability of the forecast hour after the offset hour from
	 * formatForecastTime. The index counts hourly steps from the current hour to that target:
	 * current 22 and offset 2 give target 3 and index 5. A value of 0, - or -- yields "--", and
	 * any other value gets a percent sign, so 40 gives 40%. A bad offset or an index past the list
	 * also yields "--".
	 */
	public static String precipitationText(CityData city, Context context) {
		String precipText = "--";

		try {
			String offsetHoursString = WeatherFormatter2.formatForecastTime(WeatherApp.getCurrentActivity(), city, 3);
			int delta = 0;
			if (!offsetHoursString.equalsIgnoreCase("--")) {
				delta = Integer.parseInt(offsetHoursString);
			}
			int current = WeatherFormatter2.WeatherDisplay.currentHourIndex(city, WeatherApp.getCurrentActivity());
			int target = (delta + 1) % 24;
			int index = 0;
			while (current != target) {
				index++;
				current++;
				current = current % 24;
			}
			ArrayList<HashMap<String, String>> forecast = city.getForecast48();
			if (forecast != null && forecast.size() > 0) {
				HashMap<String, String> hour = forecast.get(index);

				String probability = hour.get("precip_prob");
				if (probability != null) {
					if (probability.equalsIgnoreCase("0") || probability.equalsIgnoreCase("-") ||
							probability.equalsIgnoreCase("--")) {
						precipText = "--";
					} else {
						precipText = probability + "%";
					}
				}
			}
		} catch (Exception e) {
		}
		return precipText;
	}
}
