/*
 * Java half of the stand-in for the native library "jnilib" (stubs/native/jnilib.c calls these).
 * It does what the app's Java callers need of the library; the real library is not available and
 * its hidden strings are not reproduced.
 */
package standin;

import android.content.Context;

import app.RunActivity;
import app.weather.AppSettings;
import app.weather.CityData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class JniLib {

    /** The forecast service the app fetches from (HostRedirect points it at the stand-in server). */
    static final String FORECAST_URL = "https://www.skyinfo.example/wn/18.0/forecast.php?v=1&city=";

    /** On the window's first focus the library opens the first screen: onboarding on a first run. */
    static void start(Context context, boolean firstFocus) {
        if (!firstFocus) return;
        if (AppSettings.isFirstRun(context)) {
            RunActivity.scheduleShowRunRoot();
        } else {
            RunActivity.scheduleStartRun();
        }
    }

    /** A widget's config activity starts: the library builds its screen. */
    static void startWidget(Context context) {
        RunActivity.updateRunWidget(context);
    }

    /**
     * The forecast URL for a city that is due (lastUpdateKey "0": never updated), null when it was
     * updated less than the update rate ago.
     */
    static String checkUpdateIn(String cityId, String lastUpdateKey, Context context, boolean alerts) {
        long last = 0;
        try {
            last = Long.parseLong(lastUpdateKey);
        } catch (RuntimeException e) {
            // unknown: due
        }
        long now = System.currentTimeMillis() / 1000;
        if (last != 0 && now - last < AppSettings.getRateSeconds(context)) return null;
        return FORECAST_URL + (cityId == null ? "" : cityId) + "&alerts=" + (alerts ? 1 : 0);
    }

    /** Fills the city's 15-day list from the daily array of the forecast reply. */
    static String decodeUpdate15(CityData data, String json) {
        try {
            JSONArray days = new JSONObject(json).getJSONArray("daily_15");
            ArrayList<HashMap<String, String>> list = new ArrayList<>();
            for (int i = 0; i < days.length(); i++) {
                JSONObject day = days.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                for (Iterator<String> keys = day.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, day.getString(key));
                }
                list.add(map);
            }
            data.setForecast15(list);
        } catch (Exception e) {
            // no daily list: the 15-day list stays as it was
        }
        return null;
    }
}
