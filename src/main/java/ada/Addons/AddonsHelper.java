/*
 * Static UI helpers that put toasts, one shared progress dialog and alert dialogs on the main
 * thread, plus ready-made alerts and Google Play services error dialogs. The public "Safely" and
 * "OnMain" entry points can be called from any thread: on the main looper they run at once,
 * otherwise they post the work to a main-looper Handler. The progress dialog lives in one static
 * field, so showProgress does nothing while one is held, and dismissProgressDialog clears it. The
 * ready-made alerts use WeatherApp.getCurrentActivity() for both strings and host, and do nothing
 * when it is null.
 */
package ada.Addons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import app.ResourceLookup;
import app.RootActivity;
import app.WeatherApp;
import app.log.Log2;
import app.util.DeviceUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class AddonsHelper {
	/**
	 * The one progress dialog this class tracks; non-null means it was created and not yet
	 * dismissed. It is reset to null after any failure so the next showProgress can build a fresh
	 * one.
	 */
	private static ProgressDialog progressDialog = null;

	public static void showToast(final Context context, final String text) {
		// The toast is posted even when the caller is already on the main thread, so it appears
		// after the current main-thread work finishes.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void log(RootActivity activity, String message) {
		Log2.log(message);
	}

	public static void logError(Context context, String message) {
		Log2.log(message);
	}

	/**
	 * Below API 23 the Holo light theme constant is used, otherwise the Material light alert
	 * style; MyFabric's rate prompt uses the same theme.
	 */
	public static int getDialogTheme() {
		return Build.VERSION.SDK_INT < 23 ?
				AlertDialog.THEME_HOLO_LIGHT : android.R.style.Theme_Material_Light_Dialog_Alert;
	}

	/**
	 * Touches the dialog, so it must run on the main thread; other threads go through
	 * dismissProgressOnMain. The field is cleared even when nothing was showing, or when cancel
	 * throws because the window is gone, so a later showProgress starts over.
	 */
	static void dismissProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			progressDialog = null;
		} catch (Exception | OutOfMemoryError e) {
			progressDialog = null;
		}
	}

	public static void dismissProgressOnMain() {
		// Equal loopers mean the caller is already on the main thread and can dismiss directly.
		if (Looper.getMainLooper().equals(Looper.myLooper())) {
			dismissProgressDialog();
		} else {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
				}
			});
		}
	}

	static void showProgress(
			final String title, final String waiting_text, final Activity theActivity) {
		try {
			int theme = getDialogTheme();
			// While a dialog is held, further calls are ignored and the first title and message
			// stay on screen.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(theActivity, theme);
				progressDialog.setTitle(title);
				progressDialog.setMessage(waiting_text);
				// Indeterminate and not cancelable by the back key or outside touches, so it stays
				// up until dismissProgressDialog runs.
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);

				progressDialog.show();
			}
		} catch (Exception | OutOfMemoryError e) {
			// If creating or showing the dialog throws, the field is cleared so no dialog that
			// never appeared is held.
			progressDialog = null;
		}
	}

	public static void showProgressSafely(
			final String title, final String waiting_text, final Activity theActivity) {
		if (Looper.getMainLooper().equals(Looper.myLooper())) {
			showProgress(title, waiting_text, theActivity);
		} else {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					showProgress(title, waiting_text, theActivity);
				}
			});
		}
	}

	/**
	 * With gps false only an "Ok" button is shown; with gps true, "Ok" also opens the location
	 * settings and a second button labelled from "wp_cancel" just closes the dialog. A null
	 * activity shows nothing.
	 */
	static void showAlertDialog(
			final String title, final String message, final Activity theActivity, final boolean gps) {
		int theme = getDialogTheme();
		if (theActivity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(theActivity, theme);
			builder.setCancelable(false);
			builder.setNegativeButton("Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {

							dialog.cancel();
							if (gps) {
								try {
									Intent myIntent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									// Settings are opened from WeatherApp's current activity, not
									// theActivity; if starting it throws, nothing more happens.
									WeatherApp.getCurrentActivity()
											.startActivity(myIntent);
								} catch (Exception e) {
								}
							}

						}
					});
			if (gps) {
				builder.setPositiveButton(
						theActivity.getResources().getString(ResourceLookup.getStringId("wp_cancel")),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								dialog.cancel();
							}
						});

			}
			builder.setTitle(title);
			builder.setMessage(message);
			AlertDialog alert = builder.create();
			if (alert.isShowing()) {
				alert.dismiss();
			}
			try {
				// show can throw when the activity's window is gone; the error is swallowed and no
				// alert appears.
				alert.show();
			} catch (Exception e) {
			}
		}
	}

	public static void showSimpleAlert(final String title, final String message, final Activity theActivity) {
		showAlertSafely(title, message, theActivity, false);
	}

	public static void showAlertSafely(final String title, final String message, final Activity theActivity, final boolean gps) {

		if (theActivity != null) {
			if (Looper.getMainLooper().equals(Looper.myLooper())) {
				showAlertDialog(title, message, theActivity, gps);
			} else {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						showAlertDialog(title, message, theActivity, gps);
					}
				});
			}
		}
	}

	public static void showConnectionError() {
		RootActivity act = WeatherApp.getCurrentActivity();
		// The connection error is skipped when another app is in front.
		if (act != null && !DeviceUtils.isAnotherAppOnTop(act)) {
			showSimpleAlert(null, act.getResources().getString(
					ResourceLookup.getStringId("key_alert_connection_error_text")), WeatherApp.getCurrentActivity());
		}
	}

	public static void showCityExists() {
		RootActivity act = WeatherApp.getCurrentActivity();
		if (act != null) {

			showSimpleAlert(null, act.getResources().getString(
					ResourceLookup.getStringId("key_alert_city_exists_text")), WeatherApp.getCurrentActivity());
		}
	}

	public static void showCityLimit() {
		RootActivity act = WeatherApp.getCurrentActivity();
		if (act != null) {

			// The message is built from two strings around a fixed " 10 ", for example "<limit
			// text> 10 <limit text 2>".
			showSimpleAlert(null, act.getResources().getString(
					ResourceLookup.getStringId("key_alert_city_limit_text")) + " 10 " + act.getResources().getString(
					ResourceLookup.getStringId("key_alert_city_limit_text_2")),
					WeatherApp.getCurrentActivity());
		}
	}

	public static void showCityNotFound() {
		RootActivity act = WeatherApp.getCurrentActivity();
		if (act != null) {

			showSimpleAlert(null, act.getResources().getString(
					ResourceLookup.getStringId("key_alert_city_no_text")), WeatherApp.getCurrentActivity());
		}
	}

	public static void showLocationPermission() {
		RootActivity act = WeatherApp.getCurrentActivity();
		if (act != null) {


			// Passes gps true, so the alert offers a shortcut to the location settings.
			showAlertSafely(null, act.getResources().getString(
					ResourceLookup.getStringId("key_permission_message_location")), WeatherApp.getCurrentActivity(), true);
		}
	}

	public static void showGooglePlayError(ConnectionResult conn, OnCancelListener cancelListener, Context context) {
		showGooglePlayErrorCode(conn.getErrorCode(), cancelListener, context);
	}

	/**
	 * Returns early when GoogleApiAvailability or context is null. The context is cast to Activity
	 * inside the try, so a non-Activity context, like any other error while building or showing
	 * the dialog, ends quietly with no dialog. The request code is 0.
	 */
	public static void showGooglePlayErrorCode(int errorCode, OnCancelListener cancelListener, Context context) {
		GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
		if (availability == null) {
			return;
		}
		if(context==null){
			return;
		}

		// Without a listener the three-argument getErrorDialog is used; otherwise the listener is
		// attached to the dialog's cancel.
		if (cancelListener == null) {
			try {
				availability.getErrorDialog((Activity) context, errorCode, 0).show();
			} catch (Exception e) {
			}
		} else {
			try {
				availability.getErrorDialog((Activity) context, errorCode, 0, cancelListener).show();
			} catch (Exception e) {
			}
		}
	}
}
