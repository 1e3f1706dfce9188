/*
 * Decides whether, when and how to download a globe texture for the current month through the
 * system DownloadManager. A long counter in PreferenceStore holds the pending state:
 * markTexturesPending writes 10, clearTexturesPending writes 0, bumpTextureCounter adds one, and
 * loading counts as needed from 2 up. requestTextureDownload runs its checks on a worker thread.
 * It reads the loading setting (0 none, 1 automatic over Wi-Fi, 2 ask the user), skips textures
 * already stored or queued, and asks for storage permission when it is missing. onPermissionResult
 * resumes that path once permission is granted, and checkTextureDownload moves to the main thread
 * to show the three-button dialog.
 */
package ada.Addons;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import app.log.Log2;
import app.RootActivity;
import app.WeatherApp;
import app.ResourceLookup;
import app.weather.AppSettings;
import app.util.DeviceUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class AddonManager {
	/**
	 * Set while the texture dialog is up, so a second showTextureAlert call returns early; each
	 * button handler clears it, and so does a failed show.
	 */
	static volatile boolean downloading = false;
	/**
	 * Set just before a storage permission request and cleared in onPermissionResult; while it is
	 * set, requestTextureDownload returns at once, so only one request is open.
	 */
	static boolean permissionRequested = false;
	static boolean initialized = false;

	/**
	 * Runs once per process, however often it is called: marks this month's texture as needed at
	 * once. Later calls do nothing, so a "later" choice holds until the next start.
	 */
	public static void init(Context context) {
		if (initialized)
			return;
		initialized = true;
		markTexturesPending(context);
	}

	/**
	 * Called when the main activity is set up: initialises once, then checks the texture download.
	 */
	public static void initAddons(RootActivity activity) {
		init(activity);
		requestTextureDownload(activity);
	}

	/**
	 * 10 is well above the threshold of 2 in isTextureLoadingNeeded, so the next check offers the
	 * download.
	 */
	public static void markTexturesPending(Context context) {
		PreferenceStore.putLong(context, "com.deluxeware.weathernow.datasettingsv5", "setting_texture_loading_counter", 10);
	}

	/**
	 * 0 is below the threshold of 2, so isTextureLoadingNeeded stays false until the counter is
	 * marked again or bumped twice.
	 */
	public static void clearTexturesPending(Context context) {
		PreferenceStore.putLong(context, "com.deluxeware.weathernow.datasettingsv5", "setting_texture_loading_counter", 0);
	}

	/**
	 * A stored -1 is taken as a bad value, written back as 0 and returned as 0; any exception also
	 * yields 0.
	 */
	public static long getTextureCounter(Context context) {
		long res = 0;
		try {
			res = PreferenceStore.getLong2(context, "com.deluxeware.weathernow.datasettingsv5", "setting_texture_loading_counter");
			if (res == -1) // value error
			{
				PreferenceStore.putLong(context, "com.deluxeware.weathernow.datasettingsv5", "setting_texture_loading_counter", 0);
				res = 0;
			}
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Needed means a counter of 2 or more: 10 after markTexturesPending gives true, 0 after
	 * clearTexturesPending gives false, and an exception gives false.
	 */
	public static boolean isTextureLoadingNeeded(Context context) {
		try {
			long counter = getTextureCounter(context);
			if (counter >= 2)
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Reads, adds one and writes back; from 0, two calls reach 2 and make isTextureLoadingNeeded
	 * true.
	 */
	public static void bumpTextureCounter(Context context) {
		try {
			long counter = getTextureCounter(context);
			long val = counter + 1;
			PreferenceStore.putLong(context, "com.deluxeware.weathernow.datasettingsv5", "setting_texture_loading_counter", val);
		} catch (Exception e) {
		}
	}

	/**
	 * Joins the month number, without a leading zero, with a suffix chosen from the GPU's largest
	 * texture size. In March on a GPU reporting 2048 the name is world_3_2K_HSB.pkm. 1024 gives
	 * 1K; 4096 and every other value, such as 8192 or a 0 left when no context could be made, give
	 * 4K.
	 */
	private static String currentTextureName() {
		DateFormat df = new SimpleDateFormat("M");
		String month = df.format(new Date());
		int[] size = new int[1];
		String file = "world_" + month + "_";
		GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
		// Without a current GL context (the download thread, dialog handlers) the query yields 0,
		// so it is asked again in an offscreen context made for it.
		if (size[0] == 0)
			size[0] = queryMaxTextureSize();
		switch (size[0]) {
		case 1024:
			file += "1K_HSB.pkm";
			break;
		case 2048:
			file += "2K_HSB.pkm";
			break;
		case 4096:
			file += "4K_HSB.pkm";
			break;
		default:
			file += "4K_HSB.pkm";
			break;
		}
		return file;
	}

	/**
	 * Reads the GPU's largest texture size in a 1x1 offscreen GLES 2 context, for threads that
	 * have no GL context of their own. Returns 0 when no such context can be made.
	 */
	private static int queryMaxTextureSize() {
		int[] size = new int[1];
		try {
			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			EGLConfig[] configs = new EGLConfig[1];
			int[] count = new int[1];
			// 0x3040 is EGL_RENDERABLE_TYPE with 4, EGL_OPENGL_ES2_BIT; 0x3098 is
			// EGL_CONTEXT_CLIENT_VERSION.
			if (egl.eglInitialize(display, new int[2]) && egl.eglChooseConfig(display, new int[] { EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, 0x3040, 4, EGL10.EGL_NONE }, configs, 1, count) && count[0] > 0) {
				EGLContext glContext = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, new int[] { 0x3098, 2, EGL10.EGL_NONE });
				EGLSurface surface = egl.eglCreatePbufferSurface(display, configs[0], new int[] { EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE });
				if (egl.eglMakeCurrent(display, surface, surface, glContext))
					GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
				egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				egl.eglDestroySurface(display, surface);
				egl.eglDestroyContext(display, glContext);
			}
		} catch (Exception | LinkageError e) { // a system without EGL's native part: the size stays 0
		}
		return size[0];
	}

	/**
	 * Returns true when the texture file is already in the folder or a matching download is still
	 * pending, running or paused, so no new request is needed. It returns false otherwise and on
	 * any exception. Before checking, it creates the folder and deletes every file there whose
	 * name contains "-", treating those as unfinished downloads.
	 */
	private static boolean isTextureDownloadQueued(String file, Context context) { // delete uncomplete items
		try {
			String path = Environment.getExternalStorageDirectory() + getTextureFolder(context);
			final File localFile = new File(path);
			if (!localFile.exists())
				localFile.mkdirs();
			String[] children = localFile.list();
			if (children != null) {
				for (String element : children) {
					if (element.contains("-"))
						new File(path, element).delete(); // delete old temporary texture that not completed
				}
			}

			File texture = new File(path, file);
			if (texture.exists()) {
				Log2.log("MyTextureDownload file exists");
				return true;
			}
			DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();
			if (query != null) {
				query.setFilterByStatus(DownloadManager.STATUS_FAILED | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_SUCCESSFUL);
				Cursor cursor = downloadManager.query(query);
				while (cursor.moveToNext()) {
					int count = cursor.getCount();
					if (count > 0) {
						int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
						String statusStr = "UNKNOWN";
						switch (status) {
						case DownloadManager.STATUS_FAILED:
							statusStr = "FAILED";
							break;
						case DownloadManager.STATUS_PAUSED:
							statusStr = "PAUSED";
							break;
						case DownloadManager.STATUS_PENDING:
							statusStr = "PENDING";
							break;
						case DownloadManager.STATUS_RUNNING:
							statusStr = "RUNNING";
							break;
						case DownloadManager.STATUS_SUCCESSFUL:
							statusStr = "SUCCESSFUL";
							break;
						}
						String fileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
						// titleName holds the download URI, not a title; an entry matches when
						// this URI ends with the texture file name.
						String titleName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));

						// A failed match is removed and false is returned, so the caller can
						// enqueue it anew. A successful match does not end the scan; it falls
						// through like any other entry.
						if (titleName != null && titleName.endsWith(file) && statusStr.equalsIgnoreCase("FAILED")) {
							long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
							downloadManager.remove(id);
							return false;
						} else if (titleName != null && titleName.endsWith(file) && !statusStr.equalsIgnoreCase("SUCCESSFUL")) { // already queued
							Log2.log("MyTextureDownload Query item already " + statusStr);
							return true;
						} else {
							// Other entries, including finished ones, are removed when their local
							// file name contains "-", the same mark the folder cleanup uses.
							if (fileName != null && fileName.contains("-")) {
								Log2.log("MyTextureDownload Query delete " + fileName + " : " + statusStr);
								downloadManager.remove(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * With wifi true only Wi-Fi is allowed, otherwise Wi-Fi or mobile, and never roaming. The
	 * folder from getTextureFolder is passed as the public directory, so the file lands where the
	 * other methods look. Failures are swallowed, so a request that cannot be built is dropped.
	 */
	static void enqueueTextureDownload(Context context, String file, boolean wifi) {
		try {
			Log2.log("MyTextureDownload item need loading " + file + " wifi_only: " + wifi);
			int allowedNetworkTypes = wifi ? DownloadManager.Request.NETWORK_WIFI : DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE;
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://textures.skyapp.example/" + file));

			CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
			String title = context.getResources().getString(ResourceLookup.getStringId(context, "textures_loading_title"));
			DownloadManager downloadModuleManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			request.setAllowedNetworkTypes(allowedNetworkTypes)
					.setAllowedOverRoaming(false).setTitle(appName.toString()).setDescription(title).setDestinationInExternalPublicDir(getTextureFolder(context), file);
			downloadModuleManager.enqueue(request);
		} catch (Exception e) {
		}
	}

	/**
	 * The dialog cannot be cancelled, so it ends only through a button: now downloads over any
	 * network, Wi-Fi waits for Wi-Fi, and later clears the pending counter. Nothing is shown
	 * without a context, without a current activity, or while another texture dialog is up.
	 */
	static void showTextureAlert(final Context context) {
		int theme = AddonsHelper.getDialogTheme();
		if (context == null)
			return;
		final RootActivity activity = WeatherApp.getCurrentActivity();
		if (activity == null || downloading)
			return;
		downloading = true;
		CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
		String header = context.getResources().getString(ResourceLookup.getStringId(context, "texture_alert_header"));
		String now = context.getResources().getString(ResourceLookup.getStringId(context, "texture_alert_now"));
		String wifi = context.getResources().getString(ResourceLookup.getStringId(context, "texture_alert_wifi"));
		String later = context.getResources().getString(ResourceLookup.getStringId(context, "texture_alert_later"));
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
		builder.setCancelable(false);
		builder.setPositiveButton(now, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log2.log("MyTextureDownload alert now");
				downloading = false;
				String file = currentTextureName();
				enqueueTextureDownload(context, file, false);
				dialog.cancel();
			}
		});
		builder.setNegativeButton(wifi, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log2.log("MyTextureDownload alert wifi");
				downloading = false;
				String file = currentTextureName();
				enqueueTextureDownload(context, file, true);
				dialog.cancel();
			}
		});
		builder.setNeutralButton(later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log2.log("MyTextureDownload alert later");
				downloading = false;
				clearTexturesPending(WeatherApp.getCurrentActivity());
				dialog.cancel();
			}
		});
		builder.setTitle(appName.toString());
		builder.setMessage(header);
		AlertDialog alert = builder.create();
		if (alert.isShowing()) {
			alert.dismiss();
		}
		alert.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
			}
		});
		try {
			alert.show();
		} catch (Exception e) {
			// If the window cannot be shown, the flag is cleared so a later check can try again.
			downloading = false;
		}
	}

	/**
	 * Shows the dialog only when there is a current activity, the display is on, no other app is
	 * on top and the counter is at the threshold. Dialogs must be built on the main thread, so a
	 * call from the worker thread is posted there through a Handler.
	 */
	static void checkTextureDownload(final Context context) {
		final boolean backgroundApp = DeviceUtils.isAnotherAppOnTop(context);
		final boolean screenOff = DeviceUtils.isDisplayOff(context, true);
		Log2.log("MyTextureDownload backgroundApp:" + backgroundApp + ", screenOff:" + screenOff);
		if (WeatherApp.getCurrentActivity() != null && !screenOff && !backgroundApp) {
			if (isTextureLoadingNeeded(WeatherApp.getCurrentActivity())) {
				if (Looper.getMainLooper().equals(Looper.myLooper())) {
					showTextureAlert(context);
				} else {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							showTextureAlert(context);
						}
					});
				}
			}
		}
	}

	/**
	 * The dot makes a hidden folder, and the leading slash lets callers append it to the external
	 * storage path; package a.b gives /.a.b.
	 */
	public static String getTextureFolder(Context context) {
		String main = "/." + context.getPackageName();
		return main;
	}

	/**
	 * Returns the full path only when this month's file exists, so after the month changes it
	 * returns null until the new month's texture is downloaded.
	 */
	public static String findDownloadedTexture(Context context) {
		String texdir = Environment.getExternalStorageDirectory() + getTextureFolder(context);
		String file = currentTextureName();
		File texture = new File(texdir, file);
		if (texture.exists())
			return texdir + "/" + file;
		else
			return null;
	}

	public static void onPermissionResult(int requestCode, String[] permissions, int[] grantResults, Context context) {
		try {
			// Only the result of requestTextureDownload's own request (this code) counts. Clearing
			// the flag lets the next call ask again.
			if (requestCode != 32165464)
				return;
			permissionRequested = false;

			// An empty grantResults array throws on index 0; the catch swallows it and nothing
			// happens.
			if (grantResults != null && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				int loadingTextures = AppSettings.getLoadingTexture(context);
				String file = currentTextureName();
				// Setting 1 enqueues at once for Wi-Fi, and setting 2 goes through the dialog
				// check; any other value does nothing.
				if (loadingTextures == 1) {
					enqueueTextureDownload(context, file, true);
				} else if (loadingTextures == 2) {
					checkTextureDownload(context);
				}
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}
	}

	/**
	 * The checks read storage, query DownloadManager and may build an offscreen GL context, so
	 * they run on a new thread. Setting 0, or a texture already stored or queued, goes straight to
	 * the rate dialog.
	 */
	public static void requestTextureDownload(final Context context) {
		if (permissionRequested) // alert already
		{
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				int loadingTextures = AppSettings.getLoadingTexture(context);
				if (loadingTextures == 0) // no texture download
				{
					RateDialog.showRateIfNeeded();
					return;
				}
				String file = currentTextureName();
				if (isTextureDownloadQueued(file, context)) { // already queued or full texture already exists
					RateDialog.showRateIfNeeded();
					return;
				}
				// Without storage permission nothing is asked unless an activity is current, the
				// display is on and no other app is on top.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					final RootActivity activity = WeatherApp.getCurrentActivity();
					final boolean backgroundApp = DeviceUtils.isAnotherAppOnTop(context);
					final boolean screenOff = DeviceUtils.isDisplayOff(context, true);
					if (activity == null || screenOff || backgroundApp)
						return;
					// The rationale flag is true after an earlier denial. In that case the request
					// is made only when the counter says loading is needed, and clearing the
					// counter first keeps it from being asked again until the counter is raised.
					if ((ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
						if (isTextureLoadingNeeded(context)) {
							permissionRequested = true;
							clearTexturesPending(context);
							ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 32165464);
						}
					} else {
						// When no rationale is due, as before a first request, the permission is
						// asked for straight away.
						permissionRequested = true;
						ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 32165464);
					}
				} else if (loadingTextures == 1) // download automatically over wifi
				{
					enqueueTextureDownload(context, file, true);
					RateDialog.showRateIfNeeded();
					return;
				} else if (loadingTextures == 2) {// ask the user
					checkTextureDownload(context);
					return;
				}
			}
		}).start();

	}
}
