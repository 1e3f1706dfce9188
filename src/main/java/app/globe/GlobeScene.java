/*
 * Sets up and draws the globe through InfoLib. initialize pushes the LayerConfig flags, fixes the
 * sun from the current UTC time and creates the GL data. update then advances the camera and the
 * vertical shift, and render pushes the flags again, caps the zoom and hands angles, distance,
 * smoothed position and shift to InfoLib. GlobeShift holds the globe's vertical offset, whose
 * limits depend on the screen size stored in GlRenderer.
 */
package app.globe;

import ada.Addons.AddonManager;
import ada.Info.InfoLib;
import app.log.Log2;

import app.WeatherApp;
import app.map.WeatherMap;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

public class GlobeScene {

    private static WeakReference<GlobeScene> instance=null;

    public static void destroy() {
        InfoLib.destroy();
    }

    public static void initialize(int width, int height) {

        InfoLib.createAssetManager(WeatherApp.getCurrentActivity().getAssets());
        // Flags are filled in before being copied to InfoLib below; if no activity exists, they
        // keep their previous values.
        LayerConfig.enableAll();

        InfoLib.setSpecular(LayerConfig.specular);
        InfoLib.setAtmosphere(LayerConfig.atmosphere);
        InfoLib.setBump(LayerConfig.bump);
        InfoLib.setClouds(LayerConfig.clouds);
        InfoLib.setCloudsNight(LayerConfig.cloudsNight);
        InfoLib.setSkybox(LayerConfig.skybox);
        InfoLib.setSun(LayerConfig.sun);
        InfoLib.setQuality(LayerConfig.quality);

        instance=new WeakReference<>(new GlobeScene());
        createWithSun(width, height);
        MapViewHost.updateWeather();
    }

    /** Bring sun position into sync with calendar time and create opengl data */
    public static void createWithSun(int width, int height) {

        TimeZone originalTimeZone = TimeZone.getDefault();
        // Swapping the default zone to GMT makes Calendar.getInstance build a UTC calendar, so the
        // sun position does not follow the device zone; the default is restored right after the
        // fields are read.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"));
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1; // Calendar months are 0-based
        // day is the day of the year, while dayOfMonth is the date within the month.
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        TimeZone.setDefault(originalTimeZone);

        InfoLib.sun(year, month, day,
                dayOfMonth, hour, minute, second);

        InfoLib.create(width, height, AddonManager.findDownloadedTexture(WeatherApp.getCurrentActivity()));
    }

    /** Update the globe and render it */
    public static void update() {
        TouchCamera.update();
        GlobeShift.smooth();
        render();
    }

    /** Render the globe */
    public static void render() {

        // Re-reading settings every frame lets a changed atmosphere or quality option take effect
        // on the next frame without recreating the scene.
        LayerConfig.applyDeviceSettings();

        InfoLib.setSpecular(LayerConfig.specular);
        InfoLib.setAtmosphere(LayerConfig.atmosphere);
        InfoLib.setBump(LayerConfig.bump);
        InfoLib.setClouds(LayerConfig.clouds);
        InfoLib.setCloudsNight(LayerConfig.cloudsNight);
        InfoLib.setSkybox(LayerConfig.skybox);
        InfoLib.setSun(LayerConfig.sun);
        InfoLib.setQuality(LayerConfig.quality);

        float zoom = TouchCamera.getZoom();
        float MAX_OVERZOOM_CLAMP = 0.97f;
        // Caps the zoom given to InfoLib at 0.97 even though pinching can set it up to 2.4, so 1.5
        // renders as 0.97. The distance scale passed below still comes from the uncapped zoom.
        if (zoom > MAX_OVERZOOM_CLAMP) {
            zoom = MAX_OVERZOOM_CLAMP;
        }

        float shift=GlobeShift.getCurrentShift();
        // The map is padded by the same eased amount the globe is shifted.
        WeatherMap.updatePadding(shift);

        InfoLib.renderdata(TouchCamera.getYaw(),
                TouchCamera.getPitch(),
                TouchCamera.getDistanceScale(),
                TouchCamera.getSmoothX(),
                TouchCamera.getSmoothY(), 0, shift,
                zoom);
        InfoLib.render();
    }

    /** Smoothly shift the globe vertically (offset) */
    public static class GlobeShift {
        /**
         * currentShift is what render uses; smooth moves it toward targetShift, which setTarget
         * and init pick from the two limits.
         */
        private static volatile float currentShift=0.085f;
        private static volatile float targetShift=0.085f;

        private static float shiftHigh=0.085f;
        private static float shiftLow=0.085f;

        public static void smooth() {

            float current=currentShift;
            float target=targetShift;

            // Each call closes 15% of the remaining gap and snaps once it reaches the target. For
            // example, 0.06 moving toward 0.11 becomes 0.0675, then 0.073875.
            if (target!=current) {
                float max=Math.abs(target-current);
                if (target>current) {
                    float change=Math.min(0.15f*max, max);
                    currentShift =current+change;
                    if (currentShift >=target) {
                        currentShift =target;
                    }

                } else {
                    float change = Math.min(0.15f*max, max);
                    currentShift =current-change;
                    if (currentShift <=target) {
                        currentShift =target;
                    }
                }
            }
        }

        public static void setTarget(boolean isTallScreen) {
            if (isTallScreen)
                targetShift=shiftHigh;
            else
                targetShift=shiftLow;
        }

        public static void init(boolean isTallScreen) {
            computeLimits();
            float target;
            if (isTallScreen) target=shiftHigh;
            else target=shiftLow;
            // Unlike setTarget, init jumps straight to the limit, so the first frame does not
            // animate.
            currentShift=target;
            targetShift=target;
            Log2.log("GlobeShift init "+shiftLow+"->"+shiftHigh);
        }

        /** Shift value range, depends on screen size */
        public static void computeLimits() {
            float actionBarHeight=WeatherApp.getCurrentActivity().counter;
            float width= GlRenderer.width;
            float height= GlRenderer.height;
            // Screens taller than 2.05:1 use fixed limits, chosen by whether actionBarHeight is
            // positive.
            if (height / width > 2.05f) {
                if (actionBarHeight>0) {
                    shiftLow = 0.06f;
                    shiftHigh = 0.11f;
                } else {
                    shiftLow = 0.035f;
                    shiftHigh = 0.095f;
                }
            } else {
                float ratioImportance = 3.0f;
                // Otherwise the limits scale with the cube of 0.5625 divided by
                // width/(actionBarHeight+height). At 1080x1920 with actionBarHeight 0 this gives
                // 1, so the limits are 0.05 and 0.098. At 1080x2160 it gives 1.125 cubed, about
                // 1.424, so roughly 0.071 and 0.140.
                float shift = (float) Math.pow(0.5625f / (width / (actionBarHeight + height)), ratioImportance);
                shiftLow = 0.05f * shift;
                shiftHigh = shift * 0.048f + shiftLow;
            }
        }

        public static float getCurrentShift() {
            return currentShift;
        }
    }
}
