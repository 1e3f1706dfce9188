/*
 * Static helpers for an Android weather app: orientation bookkeeping, screen, network and
 * foreground checks, app-store links, restarting the data update service, a one-shot pressure
 * reading, drawable and weather-icon lookup, region codes, precipitation trends and day-name
 * abbreviations. Orientation uses shared volatile statics in a two-step order:
 * updateOrientationFromDisplay stages a code in pendingOrientation, and updateOrientation or
 * initTabletMode copies it into orientation. Each of those steps is gated on isTablet.
 * registerPressureSensor pairs with PressureSensorListener, which saves one reading through
 * AppSettings. Most methods swallow exceptions and return a default such as false, null or the
 * input value.
 */
package app.util;

import ada.Addons.StoreDetector;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.log.Log2;

import app.AppConstants;
import app.ResourceLookup;
import app.DataUpdate.DataUpdateReceiver;
import app.DataUpdate.DataUpdateService;
import app.WeatherApp;
import app.weather.AppSettings;
import app.weather.WeatherFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DeviceUtils {

    /**
     * Starts at 4, which is outside the 0 to 3 codes that updateOrientationFromDisplay assigns, so
     * isLandscapeOrientation is false until a rotation has been copied in.
     */
    public volatile static int orientation = 4;
    /**
     * Staged orientation code. It only reaches orientation through updateOrientation or
     * initTabletMode.
     */
    volatile static int pendingOrientation = 4;

    /**
     * Cached tablet check: 0 means not yet read, 1 means the isTablet resource was true, and -1
     * means it was false. Once nonzero, the resource is not read again.
     */
    volatile static int tabletMode = 0;

    /**
     * Commits the staged code and returns true only when it differs from the current one. Because
     * isTablet returns false, this returns false and leaves orientation unchanged.
     */
    public static boolean updateOrientation() {
        boolean result = false;
        if (isTablet()) {
            if (pendingOrientation != orientation) {
                orientation = pendingOrientation;
                result = true;
            }
        }

        return result;
    }

    /**
     * Maps Display.getRotation to this class's codes: rotation 0 gives 3, 1 gives 2, 2 gives 1 and
     * 3 gives 0. For example, a quarter turn (rotation 1) stages 2, which isLandscapeOrientation
     * treats as landscape.
     */
    public static void updateOrientationFromDisplay(Context context) {
        if (!isTablet()) {
            return;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Display d = wm.getDefaultDisplay();

        // Only the four rotation constants are handled, so any other value leaves
        // pendingOrientation as it was.
        switch (d.getRotation())
        {
            case 0:
                //default
                pendingOrientation = 3;
                Log2.log("SCREEN_ORIENTATION_PORTRAIT");
                break;
            case 1:
                //left/top
                pendingOrientation = 2;
                Log2.log("SCREEN_ORIENTATION_REVERSE_LANDSCAPE");
                break;
            case 2:
                //upside down
                pendingOrientation = 1;
                Log2.log("SCREEN_ORIENTATION_REVERSE_PORTRAIT");
                break;
            case 3:
                //right/bottom
                pendingOrientation = 0;
                Log2.log("SCREEN_ORIENTATION_LANDSCAPE");
                break;
        }
    }

    /**
     * Codes 0 and 2 come from rotations 3 and 1, the two sideways positions.
     */
    public static boolean isLandscapeOrientation() {
        return ((orientation == 0) || (orientation == 2));
    }

    /**
     * The resource lookup happens only on the first call, while tabletMode is still 0. The result
     * returned comes from isTablet, not from tabletMode, so it is false even when the resource
     * reports a tablet.
     */
    public static boolean initTabletMode(Context context) {
        if (tabletMode == 0) {
            Resources res = context.getResources();
            if (res.getBoolean(ResourceLookup.getBoolId(context, "isTablet"))) {
                tabletMode = 1;
                updateOrientationFromDisplay(context);
                // updateOrientationFromDisplay returns early while isTablet is false, so this
                // copies whatever code was already staged.
                orientation = pendingOrientation;
            }else{
                tabletMode = -1;
            }
        }



        return isTablet();
    }

    // Tablet mode is currently disabled.
    public static boolean isTablet() {
        return false;
    }

    /**
     * initTabletMode returns isTablet, so every activity passed here is set to portrait.
     */
    public static void lockPortrait(Activity activity) {
        if (!initTabletMode(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Treats null, empty, "-" and "--" as no value. Any other text, including whitespace, counts
     * as a value.
     */
    public static boolean isEmptyValue(String val) {
        return val == null
                || val.equalsIgnoreCase("")
                || val.equalsIgnoreCase("-")
                || val.equalsIgnoreCase("--");
    }

    /**
     * Returns false as soon as any process at foreground importance lists this package. With no
     * such match it reports background.
     */
    public static boolean isAppInBackground(Context context) {
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        final List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();

        // A single process can host several packages, so each entry of pkgList is compared, not
        // just the process name.
        for (final ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String packageName : processInfo.pkgList) {
                    if (packageName.equals(context.getPackageName())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static boolean isAnotherAppOnTop(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Only the most recent task is requested, and its top activity's package decides the
            // answer. An empty list falls through to false.
            List<ActivityManager.RunningTaskInfo> list = manager.getRunningTasks(1);
            if (!list.isEmpty()) {
                ActivityManager.RunningTaskInfo task = list.get(0);

                if (task.topActivity.getPackageName().equals(context.getPackageName())) {
                    return false;
                }else {
                    return true;
                }
            }
        }
        catch(Exception ex) {
            // If the task query throws, the process-importance check is used instead. If that
            // throws too, the result is false.
            try {
                return DeviceUtils.isAppInBackground(context);
            }catch(Exception exx) {
            }
        }
        return false;
    }

    /**
     * Non-strict form: a display in a doze state counts as on.
     */
    public static boolean isScreenOff(Context context) {
        return isDisplayOff(context, false);
    }

    // Doze states count as "off" only when strict is set.
    public static boolean isDisplayOff(Context context, boolean strict) {

        // Stays false unless the older PowerManager path sets it, or an exception skips that
        // assignment.
        boolean result = false;
        try {
            if (Build.VERSION.SDK_INT >= 20) {
                DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
                // The first display found off or dozing decides the result. For example, one
                // display in STATE_DOZE gives false from isScreenOff but true with strict set.
                // Displays in any other state are skipped.
                for (Display display : dm.getDisplays()) {
                    switch (display.getState()) {
                        case Display.STATE_OFF:
                            return true;
                        case Display.STATE_DOZE:
                        case Display.STATE_DOZE_SUSPEND:
                            return strict;
                        default:
                            break;
                    }
                }
            }else {
                // Below API 20 Display.getState is not used; the answer is the inverse of
                // PowerManager.isScreenOn.
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                result = !powerManager.isScreenOn();
            }
        }catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Allows updates on Wi-Fi always, and on mobile data only when AppSettings.getMobile is 1. For
     * example, an active mobile network with the setting at 0 returns false.
     */
    public static boolean isOnWifiOrMobile(Context context) {
        boolean onWifi = false;
        boolean onMobile = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                onWifi = info.getType() == ConnectivityManager.TYPE_WIFI;
                onMobile = info.getType() == ConnectivityManager.TYPE_MOBILE;
            }

            // No active network, or a type that is neither Wi-Fi nor mobile (such as Ethernet),
            // returns false before the setting is read.
            if (!onMobile && !onWifi) {
                return false;
            }

            if (AppSettings.getMobile(context) == 1) {
                return true;
            }

            if (onWifi) {
                return true;
            }

            return false;
        }
        catch(Exception ex) {
            return false;
        }catch(OutOfMemoryError ex) {
            //ignore
            return false;
        }
    }

    /**
     * True when any known network is connected or still connecting, so a link that is coming up
     * already counts. Any exception or OutOfMemoryError gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Below API 21 the per-network listing from getAllNetworks is not used, so the older
            // getAllNetworkInfo array is scanned instead.
            if (Build.VERSION.SDK_INT < 21) {
                if (cm != null) {
                    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
                    if (netInfo != null) {
                        for (NetworkInfo ni : netInfo) {
                            if (ni.getState() == NetworkInfo.State.CONNECTED 
                                || ni.getState() == NetworkInfo.State.CONNECTING) {
                                return true;
                            }
                        }
                    }
                }
            } else {
                // getNetworkInfo may return null for a network that has gone away, which is why
                // both the info and its state are checked before comparing.
                for (Network network : cm.getAllNetworks()) {
                    NetworkInfo ni = cm.getNetworkInfo(network);
                    if (ni != null && ni.getState() != null && (ni.getState().equals(NetworkInfo.State.CONNECTED) || ni.getState().equals(NetworkInfo.State.CONNECTING))) {
                        return true;
                    }
                }
            }
        }
        catch(Exception ex) {
            //ignore
            return false;
        }catch(OutOfMemoryError ex) {
            return false;
        }

        return false;
    }

    public static float dpToPx(Context context, float dp)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scale factor against the 160 dpi baseline. At 480 dpi the factor is 3, so 10 dp gives 30
        // px.
        float fpixels = metrics.densityDpi / 160f;
        return dp * fpixels;
    }

    /**
     * Inverse of dpToPx: 30 px at 480 dpi gives 160 * 30 / 480 = 10 dp.
     */
    public static float pxToDp(Context context, float px)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return 160f * px / metrics.densityDpi;
    }

    /**
     * Opens a store page for packageName, choosing the link from the installer code. Codes 1 to 3
     * each need their store app to be installed; getPackageInfo throws when it is not, and link
     * then stays null. Code 0 builds a link only for the lite version. With no link, nothing is
     * launched.
     */
    public static void openAppStore(Context context, String packageName, boolean liteVersion) {

        String link = null;

        try
        {
            // Each code is checked with a separate if, so only the block matching this value can
            // set link.
            int store = StoreDetector.getInstallerSource(context);
            if (store == 3) {
                try {
                    context.getPackageManager().getPackageInfo("com.sec.android.app.samsungapps", 0);
                    link = "samsungapps://ProductDetail/" + packageName;
                }catch(Exception e) {
                }
            }

            if (store == 2) {
                try {
                    context.getPackageManager().getPackageInfo("com.amazon.venezia", 0);
                    link = "amzn://apps/android?p=" + packageName;
                }catch(Exception e) {
                }
            }

            if (store == 1) {
                try {
                    context.getPackageManager().getPackageInfo("com.android.vending", 0);
                    link = "market://details?id=" + packageName;
                }catch(Exception e) {
                }
            }

            if (store == 0 && liteVersion) {
                try {
                    context.getPackageManager().getPackageInfo("com.android.vending", 0);
                    link = "market://details?id=" + packageName;
                } catch (Exception e) {
                    // With no store app installed, a web page for the same package is used so the
                    // intent can still resolve to a browser.
                    link = "http://play.google.com/store/apps/details?id=" + packageName;
                }
            }

            if (link != null) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                // NEW_TASK lets this start from a non-Activity context such as a service or the
                // application. Any failure to start, for example no app handling the link, is
                // swallowed.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                context.startActivity(i);
            }
        }
        catch(Exception ex) {
        }
    }

    /**
     * Checks whether DataUpdateService is running and, if not, schedules it to start through
     * AlarmManager instead of starting it directly.
     */
    public static class DataUpdateServiceStarter {
        static final Class<?> serviceClass = DataUpdateService.class;

        /**
         * Returns true only when the service was not found and an alarm was set. If the service is
         * found, or an exception occurs, it returns false.
         */
        public static boolean ensureServiceRunning(Context context) {
            try {
                if (!isServiceRunning(serviceClass, context)) {
                    scheduleServiceStart(context);
                    return true;
                }
            }
            catch(Exception ex) {
                //ignore
            }

            return false;
        }

        /**
         * Scans every running service returned by ActivityManager. The class name must match
         * exactly, and the package name is compared ignoring case. Any exception reports not
         * running, which makes ensureServiceRunning schedule a start.
         */
        public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
            try {
                String name1 = serviceClass.getName();
                String name2 = context.getPackageName();

                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    String className = service.service.getClassName();
                    String packageName = service.service.getPackageName();
                    if (name1.equals(className) && name2.equalsIgnoreCase(packageName)) {
                        return true;
                    }
                }
            }
            catch(Exception ex) {
            }
            return false;
        }

        private static void scheduleServiceStart(Context context) {
            scheduleAlarm(context, 10);
        }

        /**
         * Sets one RTC_WAKEUP alarm secondsInterval seconds from now that starts the service,
         * waking the device if needed. The 1000L factor keeps the product in long arithmetic.
         */
        private static void scheduleAlarm(Context context, int secondsInterval) {
            try {
                Intent intent = new Intent(context, serviceClass);
                AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                // Request code 1 with the service intent identifies the PendingIntent.
                // FLAG_ONE_SHOT lets it be sent only once.
                PendingIntent alarmIntent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_ONE_SHOT);

                manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + secondsInterval * 1000L, alarmIntent);
            }
            catch(Exception ex) {
                //ignore
            }
        }
    }

    /**
     * A new listener is created on each call and keeps the given context to reach SensorManager
     * and AppSettings later. Nothing is registered on devices without a pressure sensor.
     */
    public static void registerPressureSensor(Context context) {
        PressureSensorListener listener = new PressureSensorListener();

        listener.context = context;

        SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        Sensor pressureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (pressureSensor != null) {
            mSensorManager.registerListener(listener, pressureSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Takes a single pressure reading: it unregisters itself on the first event and then stores
     * that value.
     */
    public static class PressureSensorListener implements SensorEventListener {
        public Context context = null;

        /**
         * Unregistering comes before the store, so the listener is removed even if saving the
         * value fails. A null context throws inside the try and is swallowed. values[0] is the
         * pressure in hPa, truncated to int, so 1013.7 is saved as 1013.
         */
        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                float[] values = event.values;
                Sensor sensor = event.sensor;

                SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                sensorManager.unregisterListener(this);

                float value = values[0];
                AppSettings.setSensorValue(context, (int)value);
            } catch (Exception ex) {
                //ignore
            }catch(OutOfMemoryError ex) {
                //ignore
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * Multiplies by AppConstants.PI_DOUBLE / 180, so 90 degrees gives PI_DOUBLE / 2.
     */
    public static double toRadians(double degrees) {
        return degrees * AppConstants.PI_DOUBLE / 180.0;
    }

    /**
     * Inverse of toRadians: PI_DOUBLE / 2 gives 90.
     */
    public static double toDegrees(double rad) {
        return rad * 180.0 / AppConstants.PI_DOUBLE;
    }

    /**
     * Language code of the JVM default locale, for example "ru" under a Russian locale.
     */
    public static String getLanguage2() {
        String language = Locale.getDefault().getLanguage();
        return language;
    }

    /**
     * Uppercases the first character and every character that follows a space, comma, period,
     * hyphen or semicolon, and lowercases the rest. For example, "new-york city" becomes "New-York
     * City". A null input throws.
     */
    public static String toTitleCase(String input) {
        StringBuilder titleCase = new StringBuilder();
        boolean nextTitleCase = true;
        String splitters = " ,.-;";

        for (int i = 0; i < input.length(); i++) {
            if (nextTitleCase) {
                titleCase.append(Character.toUpperCase(input.charAt(i)));
            }else
                titleCase.append(Character.toLowerCase(input.charAt(i)));

            // The flag is set from the character just written, so it affects only the next
            // character.
            nextTitleCase = splitters.indexOf(input.charAt(i)) >= 0;
        }

        // Trimming happens after casing, so leading or trailing spaces do not change which letters
        // are capitalized.
        return titleCase.toString().trim();
    }

    public static Drawable getIconDrawable(int drawableId, Context context) {
        return loadDrawable(drawableId, context, true);
    }

    /**
     * Both branches load the resource the same way. With isAssets true, an OutOfMemoryError is
     * also swallowed. A null context or any failure returns null.
     */
    public static Drawable loadDrawable(int drawableId, Context context, boolean isAssets) {
        Drawable drawable = null;

        if (isAssets) {
            if (context != null) {
                try {
                    // From Lollipop on, the application's theme is passed so theme attributes
                    // inside the drawable resolve. Older releases use the single-argument form.
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        drawable = context.getResources().getDrawable(drawableId, context.getApplicationContext().getTheme());
                    } else {
                        drawable = context.getResources().getDrawable(drawableId);
                    }
                }catch(Exception ex) {
                    //ignore
                }catch(OutOfMemoryError ex) {
                    //ignore
                }
            }
        }else {
            if (context != null) {
                try {
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        drawable = context.getResources().getDrawable(drawableId, context.getApplicationContext().getTheme());
                    } else {
                        drawable = context.getResources().getDrawable(drawableId);
                    }
                } catch (Exception ignored) {
                }
            }
        }

        return drawable;
    }

    public static Drawable getFlagDrawable(String countryCode, Context context) {
        return loadFlagDrawable(countryCode, false, context);
    }

    /**
     * Reads a PNG from the APK assets rather than from resources. The path is flags/b/ for large
     * or flags/s/ for small, then "z_flag_" and the lowercased code. For example, "DE" with
     * isSmall gives flags/s/z_flag_de.png.
     */
    public static Drawable loadFlagDrawable(String countryCode, boolean isSmall, Context context) {
        Drawable flagDrawable = null;

        if (context != null) {
            try {
                String format = "flags/b/z_flag_";

                if (isSmall)
                    format = "flags/s/z_flag_";

                // A null code becomes "", so the path ends in "z_flag_.png" and no
                // NullPointerException is thrown. A missing asset raises IOException and returns
                // null.
                if (countryCode == null)
                    countryCode = "";

                InputStream inputStream = context.getAssets().open(format + countryCode.toLowerCase() + ".png");
                flagDrawable = Drawable.createFromStream(inputStream, null);
            } catch (IOException ex) {
                //ignore
            } catch (OutOfMemoryError ex) {
                //ignore
            }
        }

        return flagDrawable;
    }

    /**
     * Shows the icon's drawable when it resolves. Otherwise, including for a null icon, it clears
     * the view so a previous icon does not stay visible.
     */
    public static void setWeatherIcon(ImageView view, String icon, boolean night, Context context) {
        try {
            if (icon != null) {
                int iconId = getIconResId(icon, night, context);
                // getIdentifier returns 0 when no drawable has that name, so only positive ids are
                // used.
                if (iconId > 0) {
                    view.setImageResource(iconId);
                    return;
                }
            }

            view.setImageDrawable(null);
        }
        catch(Exception ignored) {
        }
        catch(OutOfMemoryError ignored) {
        }
    }

    /**
     * Picks the icon set prefix from AppSettings.getIcons: 0 gives set "2", 1 gives set "3", and 2
     * or any other value gives the default name.
     */
    public static String getIconSuffix(Context context) {
        String postfix;

        switch(AppSettings.getIcons(context)) {
            case 0:
                postfix = "_weather_icon2_";
                break;
            case 1:
                postfix = "_weather_icon3_";
                break;
            case 2:
                postfix = "_weather_icon_";
                break;
            default:
                postfix = "_weather_icon_";
                break;
        }

        return postfix;
    }

    /**
     * Builds the drawable name as prefix, then "s_" for night, then the lowercased icon. For
     * example, setting 0 with "Rain" at night gives "_weather_icon2_s_rain". Returns 0 if no
     * drawable has that name.
     */
    public static int getIconResId(String icon, boolean night, Context context) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();

        if (night)
            return resources.getIdentifier(getIconSuffix(context) + "s_" + icon.toLowerCase(), "drawable", packageName);
        else
            return resources.getIdentifier(getIconSuffix(context) + icon.toLowerCase(), "drawable", packageName);
    }

    /**
     * Compares only the language, so any Russian-language locale matches whatever its country.
     */
    public static boolean isRussianLocale() {
        String language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase("ru")) {
            return true;
        }
        return false;
    }

    /**
     * Returns a country code only under a Russian-language locale and only for the two place names
     * checked below. AppSettings.getCrimea 0 gives "RU", 1 gives "UA", and any other value gives
     * null. Every other case also gives null.
     */
    public static String getRegionNameRu(String regionName, String cityName, Context context) {
        if (DeviceUtils.isRussianLocale()) {
            if (context == null)
                return null;
            // The city is compared exactly (ignoring case) against the first name, while the
            // region only needs to end with the second name.
            if (
                    cityName.equalsIgnoreCase("Автономная Республика Крым")
                            ||
                    regionName.endsWith("Севастополь")
                ) {

                int crimea = AppSettings.getCrimea(context);
                if (crimea == 0) {
                    return "RU";
                }else
                if (crimea == 1) {
                    return "UA";
                }else {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Same choice as getRegionNameRu, but it returns a full country name in Russian instead of a
     * two-letter code. The fields are swapped: the region is matched exactly against the first
     * name, and the city exactly against the second.
     */
    public static String getRegionNameRuAlt(String regionName, String cityName, Context context) {
        if (DeviceUtils.isRussianLocale()) {
            if (context == null)
                return null;
            if (
                    regionName.equalsIgnoreCase("Автономная Республика Крым")
                            ||
                            cityName.equalsIgnoreCase("Севастополь")
                    ) {

                int crimea = AppSettings.getCrimea(context);
                if (crimea == 0) {
                    return "Россия";
                }else
                if (crimea == 1) {
                    return "Украина";
                }else {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Lets the forecast icon override a trend. Rain and thunderstorm icons force 1 and the three
     * snow icons force -1; any other icon returns the input unchanged. For example, a trend of -1
     * with icon "showers" becomes 1. A missing icon_name throws inside the try, and the input is
     * returned.
     */
    public static int applyPrecipitationFlag(HashMap<String, String> item, int precipitation) {
        try {
            String icon = item.get("icon_name");

            int newVal = 0;

            if (icon.equalsIgnoreCase("hail")
                    || icon.equalsIgnoreCase("heavy_rain")
                    || icon.equalsIgnoreCase("rain")
                    || icon.equalsIgnoreCase("night_thunderstorms")
                    || icon.equalsIgnoreCase("night_sprinkles")
                    || icon.equalsIgnoreCase("severe_tstorms")
                    || icon.equalsIgnoreCase("showers")
                    || icon.equalsIgnoreCase("sprinkles")
                    || icon.equalsIgnoreCase("tstorms")
            ) {
                    newVal = 1;
                }

            if (icon.equalsIgnoreCase("heavy_snow")) {
                newVal = -1;
            }

            if (icon.equalsIgnoreCase("light_snow")) {
                newVal = -1;
            }

            if (icon.equalsIgnoreCase("snow")) {
                newVal = -1;
            }

            // 0 means no icon matched, so the trend passed in is kept.
            if (newVal != 0) {
                precipitation = newVal;
            }

            return precipitation;
        }
        catch (Exception ex) {
            //ignore
        } catch (OutOfMemoryError ex) {
            //ignore
        }
        return precipitation;
    }

    /**
     * Returns -1 for snow, 1 for rain, or 0 when neither amount parsed. The snowfall and rainfall
     * fields are parsed when present and not "", "*" or "-"; other non-numeric text throws
     * NumberFormatException out of this method.
     */
    public static int getPrecipitationTrend(HashMap<String, String> item) {
        String precipitation = "";
        // -1 marks an amount that was not parsed, so a parsed value of exactly -1 is treated the
        // same as a missing one.
        float snowFall = -1;
        float rainFall = -1;

        String snow = item.get("snowfall");
        if (snow != null && !snow.equalsIgnoreCase("") && !snow.equalsIgnoreCase("*") && !snow.equalsIgnoreCase("-")) {
            snowFall = Float.parseFloat(snow);
        }

        String rain = item.get("rainfall");
        if (rain != null && !rain.equalsIgnoreCase("") && !rain.equalsIgnoreCase("*") && !rain.equalsIgnoreCase("-")) {
            rainFall = Float.parseFloat(rain);
        }

        // This branch scales both amounts (snow by 2.54, rain by 25.4) before they are compared.
        // For example, snow 2 and rain 0.5 become 5.08 and 12.7, giving rain, while unscaled the
        // same values give snow.
        if (AppSettings.getTemp(DataUpdateReceiver.getAppContext()) == 0) {
            if (snowFall != -1) {
                //cm
                snowFall = snowFall * 2.54f;

                // The rounded snow text is built only for at least 1 after scaling, and a later
                // rainfall value overwrites it.
                if (!(snowFall < 1))
                    precipitation = "" + Math.round(snowFall);
            }

            if (rainFall != -1) {
                //mm
                rainFall = rainFall * 25.4f;
                precipitation = "" + (Math.round(rainFall));
            }
        }

        int precipitationDrop = 0;

        // Snowfall above rainfall gives snow (-1); else a parsed rainfall at least as large as
        // snowfall gives rain (1). Only a nonzero trend can be overridden by the icon.
        if (snowFall != -1)
            if (rainFall < snowFall)
                precipitationDrop = -1;

        // A missing snowfall is -1, so any parsed non-negative rainfall wins here. For example,
        // rain 0 with no snow gives 1. When only snowfall parsed, -1 rainfall is below it, so the
        // block above gives -1.
        if (precipitationDrop == 0 && rainFall != -1) {
            if (rainFall >= snowFall) {
                precipitationDrop = 1;
            }
        }

        // The icon is consulted only when the amounts gave a trend, so 0 is never turned into rain
        // or snow.
        if (precipitationDrop != 0) {
            precipitationDrop = applyPrecipitationFlag(item, precipitationDrop);
        }

        return precipitationDrop;
    }

    /**
     * Formats the temperature, adds a degree sign when home is set, and colors the view by
     * temperature level.
     */
    public static void setTemperatureText(TextView view, String text, boolean home, Context context) {
        String temp = WeatherFormatter.TemperatureFormatter.formatTemperature(text, context);

        if (home) {
            temp += "\u00B0";
        }

        view.setText(temp);

        // The level is computed from the shown string, which already includes the added degree
        // sign when home is set.
        int levelColor = WeatherFormatter.TemperatureFormatter.getTemperatureLevel(temp, context);

        view.setTextColor(levelColor);
    }

    /**
     * True when at least one installed activity handles the speech recognition intent. If there is
     * no current activity, the call throws and the answer is false.
     */
    public static boolean isSpeechRecognitionAvailable() {
        try {
            PackageManager pm = WeatherApp.getCurrentActivity().getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            if (activities.size() == 0 ) {
                return false;
            }else {
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Uses the barometer only when the device has one and AppSettings.getSensor2 is not 1.
     */
    public static boolean shouldUsePressureSensor(Context context) {
        SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        Sensor pressureSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (pressureSensor == null) {
            return false;
        }else {
            if (1 == AppSettings.getSensor2(context)) {
                return false;
            }else {
                return true;
            }
        }
    }

    /**
     * left + width() equals bounds.right, so the text's starting offset is included. For example,
     * left 2 and width 40 give 42.
     */
    public static int measureTextWidth(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int width = bounds.left + bounds.width();
        return width;
    }

    /**
     * Normalizes case with toTitleCase, then shortens the last word to three letters plus a period
     * when it is longer than three. For example, "MONDAY" becomes "Mon." and "next tuesday"
     * becomes "Next Tue.". Names of three letters or fewer, and the empty string, are returned
     * title-cased.
     */
    public static String abbreviateDayName(String dayName) {
        dayName = dayName.toLowerCase();
        dayName = toTitleCase(dayName);
        String[] splitName = dayName.split(" ");

        // Under a Russian-language locale, the seven two-letter weekday abbreviations with a
        // trailing period (compared ignoring case) map straight to three-letter forms, before the
        // length rule is applied.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ru")) {
            if (dayName.equalsIgnoreCase("ПН.")) {
                return "Пнд";
            }
            if (dayName.equalsIgnoreCase("ВТ.")) {
                return "Втр";
            }
            if (dayName.equalsIgnoreCase("СР.")) {
                return "Срд";
            }
            if (dayName.equalsIgnoreCase("ЧТ.")) {
                return "Чтв";
            }
            if (dayName.equalsIgnoreCase("ПТ.")) {
                return "Птн";
            }
            if (dayName.equalsIgnoreCase("СБ.")) {
                return "Сбт";
            }

            if (dayName.equalsIgnoreCase("ВС.")) {
                return "Вск";
            }
        }

        if (splitName[splitName.length - 1].length() > 3) {
            String str = "";
            int i = 0;
            // After the loop i is the index of the last word, which the three checks below cut to
            // its first three characters. Earlier words are copied unchanged with their spaces.
            for(i = 0; i < splitName.length - 1; i++) {
                str += splitName[i];
                str += " ";
            }
            if (splitName[i].length() > 0) {
                str += splitName[i].charAt(0);
            }
            if (splitName[i].length() > 1) {
                str += splitName[i].charAt(1);
            }
            if (splitName[i].length() > 2) {
                str += splitName[i].charAt(2);
            }

            // The period marks the word as shortened, and it is added only on this path.
            str += ".";

            dayName = str;
        }

        return dayName;
    }
}
