/*
 * Holds the globe feature flags and the quality level that GlobeScene copies into InfoLib.
 * enableAll turns every flag on, then applyDeviceSettings overrides atmosphere and quality from
 * the app settings.
 */
package app.globe;

import app.RootActivity;
import app.WeatherApp;
import app.weather.AppSettings;

/** Device-specific globe settings */
public class LayerConfig {
    public static boolean specular;
    public static boolean clouds;
    public static boolean cloudsNight;
    public static boolean skybox;
    public static boolean atmosphere;
    public static boolean terrain;
    public static boolean sun;
    public static boolean bump;

    public static int quality;
    /**
     * Read by TouchCamera to scale drag speed with camera distance.
     */
    public static float earthRadius=6373f;

    public static void enableAll() {
        if (WeatherApp.getCurrentActivity() == null) return;
        specular=true;
        clouds=true;
        skybox=true;
        terrain=true;
        sun=true;
        cloudsNight=true;
        bump=true;
        applyDeviceSettings();
    }

    public static void applyDeviceSettings() {

        RootActivity activity=WeatherApp.getCurrentActivity();
        if (activity == null) return;

        // Atmosphere setting 0 means on; any other value turns it off.
        if (AppSettings.getAtmosphere(activity)==0) {
            atmosphere=true;
        }
        else {
            atmosphere=false;
        }

        // specular is not set here, so only enableAll changes it.
        clouds=true;
        skybox=true;
        terrain=true;
        sun=true;
        cloudsNight=true;
        bump=true;

        // Quality is inverted: setting 2 gives 0, 1 gives 1 and 0 gives 2. Any other value keeps
        // the previous level.
        if (AppSettings.getQuality(activity)==2) {
            quality=0;
        }
        if (AppSettings.getQuality(activity)==1) {
            quality=1;
        }
        if (AppSettings.getQuality(activity)==0) {
            quality=2;
        }
    }
}
