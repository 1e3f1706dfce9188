/*
 * Checks a remote version endpoint and, when it reports a code above the built-in one, shows a
 * dialog that cannot be dismissed and sends the user to the app store. It also logs Answers custom
 * events. checkUpdateAndShow fetches only when AppSettings.isCodeCheckDue says so, and stores any
 * code it parses through AppSettings.setCodeVersion. The static shown flag makes later calls
 * return true without fetching until the dialog's button clears it. The dialog appears only on the
 * home screen, and only when there is a current activity.
 */
package ada.Addons;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import app.log.Log2;
import app.AppConstants;
import app.NavTypes;
import app.ResourceLookup;
import app.ScreenState;
import app.WeatherApp;
import app.util.DeviceUtils;
import app.util.UrlFetcher;
import app.weather.AppSettings;
import app.weather.RequestHeaders;
import app.weather.WeatherFormatter2;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFabric {
    /**
     * Returns true when an update is known, either because shown is set or because the fetched
     * code is above codeNow; otherwise false. When the check is not due, newCode stays 0 and the
     * result is false. fetchUrl returns the body directly, so this call waits for the request.
     */
    public static boolean checkUpdateAndShow(Context context) {
        if (!shown) {
            // A new fragment on every call, so its showing flag always starts false here.
            RatePromptFragment rateRatePromptFragment = new RatePromptFragment();
            boolean needUpdate = AppSettings.isCodeCheckDue(context);
            Log2.log("needUpdate check:" + needUpdate);
            long newCode = 0;
            // The built-in code that a fetched version must exceed for the prompt.
            long codeNow = 4;
            if (needUpdate) {
                Log2.log("needUpdate action");
                String CHECK_UPDATE_URL = "http://updates.example/android/version.php?app_id=APP_ID";
                // fetchUrl fills this holder with an Integer status code; only status 1 leads to
                // parsing the body.
                org.apache.commons.lang3.mutable.MutableObject versionStatus = new org.apache.commons.lang3.mutable.MutableObject();
                String versionInfo = UrlFetcher.fetchUrl(
                        context,
                        AppConstants.shortDelayMs, AppConstants.mediumDelayMs,
                        RequestHeaders.AppType.WIDGET, CHECK_UPDATE_URL, versionStatus);

                switch ((Integer) versionStatus.getValue()) {
                    case 1:
                        // The body must begin with exactly {"Actual version": . For {"Actual
                        // version":"7"}, newCode becomes 7; bad JSON or a non-numeric value leaves
                        // 0.
                        if (versionInfo != null && versionInfo.startsWith("{\"Actual version\":")) {
                            try {
                                JSONObject jsonResp = new JSONObject(versionInfo);
                                String code_str = jsonResp.getString("Actual version");
                                if (code_str == null) {
                                    newCode = 0;
                                } else {
                                    try {
                                        newCode = Integer.parseInt(code_str);
                                    } catch (Exception ex) {
                                        newCode = 0;
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                newCode = 0;
                            }
                        }
                        break;

                    // Status 3, like any other status, gives no new code.
                    case 3:
                        newCode = 0;
                        break;

                    default:
                        newCode = 0;
                        break;
                }
                // Only non-zero codes are saved, so a failed check keeps the stored version.
                if (newCode != 0) {
                    AppSettings.setCodeVersion(context, (int) newCode);
                }
            }
            // For example, fetched 7 > 4 takes this branch and returns true even when the dialog
            // is not shown because the screen isn't home.
            if (codeNow < newCode) {
                shown = rateRatePromptFragment.showing;
                if (!shown && ScreenState.currentScreen == NavTypes.Screen.SCREEN_HOME && WeatherApp.getCurrentActivity() != null) {
                    shown = true;
                    // Tag "xxx" lets RatePromptFragment.show find an already attached prompt and
                    // skip adding a second.
                    rateRatePromptFragment.show(WeatherApp.getCurrentActivity().getFragmentManager(), "xxx");
                }
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * The category becomes the event name; action and label are attached only when non-empty. Any
     * exception or OutOfMemoryError is logged, not thrown.
     */
    public static void send(String category, String action, String label) {
        try {

            CustomEvent event = new CustomEvent(category);
            if (action != null && !action.equalsIgnoreCase("")) {
                event.putCustomAttribute("action", action);
            }
            if (label != null && !label.equalsIgnoreCase("")) {
                event.putCustomAttribute("label", label);
            }
            Answers.getInstance().logCustom(event);
        } catch (Exception e) {
            Log2.log("FABRIC e:" + e.getLocalizedMessage());
        } catch (OutOfMemoryError e) {
            Log2.log("FABRIC e:" + e.getLocalizedMessage());
        }
    }

    /**
     * Set when the prompt is shown and cleared only by the dialog's button; while true,
     * checkUpdateAndShow returns true at once.
     */
    public static boolean shown = false;

    public static class RatePromptFragment extends DialogFragment {

        public boolean showing = false;

        @Override
        public void show(FragmentManager manager, String tag) {
            if (!showing) {
                // If the manager already holds a fragment with this tag, the instance is marked
                // showing without adding another.
                if (manager.findFragmentByTag(tag) != null) {
                    showing = true;
                } else {
                    super.show(manager, tag);
                    showing = true;
                }

            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Clears the flag so this instance may be shown again.
            showing = false;
            super.onDismiss(dialog);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AddonsHelper.getDialogTheme());
            builder.setCancelable(false);
            // Title, message and button text are looked up through the current activity.
            builder.setTitle(getString(ResourceLookup.getStringId(WeatherApp.getCurrentActivity(), "alerty_title")));

            // insertAppName puts the app's name into the message text.
            String formattedString2 = WeatherFormatter2.insertAppName(getString(ResourceLookup.getStringId(WeatherApp.getCurrentActivity(),
                    "alerty_text")), WeatherApp.getCurrentActivity());
            builder.setMessage(formattedString2)
                    .setPositiveButton(
                            getString(ResourceLookup.getStringId(WeatherApp.getCurrentActivity(),
                                    "alerty_button")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        // Opens the store page for this package; errors are
                                        // ignored, and shown is reset either way so a later check
                                        // can prompt again.
                                        DeviceUtils.openAppStore(WeatherApp.getCurrentActivity(), WeatherApp.getCurrentActivity().getPackageName(), true);
                                    } catch (Exception e) {
                                    }
                                    MyFabric.shown = false;
                                }
                            }
                    );

            // Create the AlertDialog object and return it
            Dialog dialog = builder.create();
            // Outside touches and cancel are off, and the key listener below eats the back key, so
            // the button is the only way out.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    // Consume every key so the dialog cannot be dismissed
                    return true;
                }
            });
            return dialog;
        }
    }
}
