/*
 * Screen that lists the weather alerts of the current city, one inflated item per alert. The
 * static get() finds the instance under the activity's container view. show() adds a screen only
 * when none is found, and hide() transitions out the one that is. setup() wires the done button to
 * the alerts-out navigation and stores the scroll container. It then fills the container through
 * populateAlerts, which looks the screen up again through get().
 */
package app.Screens;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.NavTypes;
import app.ResourceLookup;
import app.RootActivity;
import app.WeatherApp;
import app.weather.CityData;
import app.weather.CityStore;

import java.util.ArrayList;
import java.util.HashMap;

public class ScreenAlerts extends BaseScreen {

    LinearLayout alertContainer = null;

    public ScreenAlerts(Context context) {
        super(context);
    }

    public ScreenAlerts(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenAlerts(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns null when there is no current activity, no container or no attached screen, or when
     * the lookup throws, including OutOfMemoryError.
     */
    public static ScreenAlerts get() {
        try {
            RootActivity activity = WeatherApp.getCurrentActivity();
            if (activity == null) return null;

            RelativeLayout rl = (RelativeLayout) activity.findViewById(ResourceLookup.getIdId("container"));
            if (rl == null) return null;
            ScreenAlerts s = (ScreenAlerts) rl.findViewById(ResourceLookup.getIdId("screen_alerts"));
            if (s == null) return null;

            return s;
        } catch (Exception e) {

        } catch (java.lang.OutOfMemoryError oom) {

        }

        return null;
    }

    /**
     * The get() check keeps a second copy of the screen from being added while one is already
     * attached.
     */
    public static void show() {
        ScreenAlerts s = ScreenAlerts.get();
        if (s == null) {
            transition(ResourceLookup.getLayoutId("screen_alerts"), ResourceLookup.getIdId("container"), null, null);
        }

    }

    /**
     * Does nothing when no alerts screen is attached.
     */
    public static void hide() {
        ScreenAlerts s = ScreenAlerts.get();
        if (s != null) {
            transition(null, s, true);
        }
    }

    @Override
    public void setup() {
        try {
            Button b = (Button) findViewById(ResourceLookup.getIdId("alerts_done"));
            b.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WeatherApp.openScreen(NavTypes.Screen.SCREEN_ALERTS_OUT, true);
                }
            });

            alertContainer = (LinearLayout) findViewById(ResourceLookup.getIdId("alerts_scrollview_root"));

            populateAlerts();

        } catch (Exception e) {

        } catch (java.lang.OutOfMemoryError oom) {

        }

    }

    /**
     * Does nothing unless get() finds the attached screen and a current city exists. Rows are
     * appended without clearing alertContainer, so each call adds one more item per alert.
     */
    public static void populateAlerts() {
        ScreenAlerts s = ScreenAlerts.get();
        if (s == null) return;

        CityData currentCity = CityStore.getCurrentCity(WeatherApp.getCurrentActivity());
        if (currentCity == null) return;
        if (currentCity.hasAlerts()) {
            ArrayList<HashMap<String, String>> alerts = currentCity.getAlerts();
            LayoutInflater inflater = LayoutInflater.from(WeatherApp.getCurrentActivity());

            // Each alert is a map of text fields. A missing key makes HashMap.get return null, so
            // the label reads, for example, "Issued By: null".
            for (HashMap<String, String> alert : alerts) {
                LinearLayout l = (LinearLayout) inflater.inflate(ResourceLookup.getLayoutId("screen_alerts_item"), null, false);

                TextView issuedBy = (TextView) l.findViewById(ResourceLookup.getIdId("alert_issued_by"));
                issuedBy.setText("Issued By: " + alert.get("issued_by"));

                TextView issuingTime = (TextView) l.findViewById(ResourceLookup.getIdId("alert_issuing_time"));
                issuingTime.setText("Issuing Time: " + alert.get("issuing_time"));

                TextView broadcastTime = (TextView) l.findViewById(ResourceLookup.getIdId("alert_broadcast_time"));
                broadcastTime.setText("Broadcast Time: " + alert.get("broadcast_time"));

                TextView validUntil = (TextView) l.findViewById(ResourceLookup.getIdId("alert_valid_until"));
                validUntil.setText("Valid Until: " + alert.get("valid_until"));

                TextView description = (TextView) l.findViewById(ResourceLookup.getIdId("alert_description"));
                description.setText("Brief Description: " + alert.get("description"));

                TextView message = (TextView) l.findViewById(ResourceLookup.getIdId("alert_message"));
                message.setText("Detailed Description:\n" + alert.get("message"));

                // Uses the alertContainer of the screen returned by get(), which setup assigns
                // before it calls this method.
                s.alertContainer.addView(l);

            }
        }
    }

}
