/*
 * Keeps the root weather activity's layout in step with the system navigation bar and runs the
 * activity lifecycle. setupActivity registers the activity, inflates the root layout, installs
 * systemUiListener and calls updateNavBarMargin. Those feed a bottom inset into applyBottomMargin,
 * which stores it in the activity's counter and pushes it into several views' bottom margins;
 * applyScreenMargins then adds extra height chosen by ScreenState.currentScreen. resumeActivity,
 * pauseActivity and destroyActivity fan out to ads, the map host and the update service. A
 * separate synchronized timestamp map records which city keys were refreshed within the last ten
 * clock seconds.
 */
package app;

import ada.Addons.AddonManager;
import ada.Addons.AdsState;
import ada.Addons.IntentExtraState;
import ada.Addons.PermissionHelper;
import ada.Addons.PlayServices;
import ada.Addons.RateDialog;
import ada.Addons.RewardedAds;
import ada.Addons.StartupGuard;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.InflateException;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.NavTypes.Screen;
import app.DataUpdate.DataUpdateHelper;
import app.DataUpdate.DataUpdateService;
import app.Lists.Citys.CityListAdapter;
import app.Screens.Items.BarButtons;
import app.Screens.Items.BarButtonsCitys;
import app.Screens.Items.BarCities;
import app.Screens.Items.BarInfo;
import app.Screens.ScreenCities;
import app.Screens.ScreenForecast;
import app.Screens.ScreenHome;
import app.Screens.ScreenMap;
import app.Screens.ScreenSettings;
import app.globe.GlobeScene;
import app.globe.MapViewHost;
import app.util.Clock;
import app.util.DeviceUtils;
import app.util.ScreenScaler;
import app.weather.AppSettings;

import app.log.Log2;
import app.carousel.Carousel;
import ada.graphics.DrawableLoader;

import com.woxthebox.draglistview.DragListView;

import java.util.HashMap;

public class ActivityLayout {

    // ---- Fresh cache state ----

    public static volatile HashMap<String, Long> cacheTimes = new HashMap<>();

    /**
     * Stamps the key with the current clock second, overwriting any earlier stamp, then asks the
     * city list to scroll to that city.
     */
    public static synchronized void markUpdated(String sw) {
        long now = Clock.currentTimeSeconds();
        cacheTimes.put(sw, Long.valueOf(now));
        CityListAdapter.scrollToCity(sw);
    }

    /**
     * Drops the key's stamp if one exists; the city list scroll runs whether or not a stamp was
     * present.
     */
    public static synchronized void clearUpdated(String sw) {
        if (cacheTimes.containsKey(sw)) {
            cacheTimes.remove(sw);
        }
        CityListAdapter.scrollToCity(sw);
    }

    /**
     * A key counts as fresh for at most 10 units of Clock.currentTimeSeconds() after markUpdated.
     */
    public static synchronized boolean isFresh(String sw) {
        if (!cacheTimes.containsKey(sw)) {
            return false;
        }
        long last = cacheTimes.get(sw);
        long now = Clock.currentTimeSeconds();
        // Example: a key marked at 100 and checked at 110 gives 10 and stays fresh. Checked at 111
        // it gives 11, so the stamp is removed and later checks return false until markUpdated
        // runs again. The nested clearUpdated call takes the class lock this thread already holds,
        // so it does not block.
        if (now - last > 10) {
            clearUpdated(sw);
            return false;
        }
        return true;
    }

    // ---- Bottom margin management ----

    public static void applyBottomMargin(Context c, int bm, boolean add) {
        // Applies a bottom inset to the shared button bar, the background fragment, the current
        // screen's root and the detailed button. A bm of -1 keeps the activity's stored counter.
        // Any other value stores bm when add is true and 0 otherwise, so the bar height is either
        // reserved or released.
        RootActivity ma = WeatherApp.getCurrentActivity();
        if (ma == null) return;

        if (bm != -1) {
            WeatherApp.getCurrentActivity().counter = add ? bm : 0;
            // The globe shift is re-initialised whenever the counter is rewritten, using the
            // tall-screen flag set in setupActivity.
            GlobeScene.GlobeShift.init(ScreenState.isTallScreen);
        }

        // Any exception in these view updates is swallowed, such as a missing view or a failed
        // layout-params cast, and views not yet reached keep their old margins.
        try {
            BarButtons fb = BarButtons.get();
            if (fb != null) {
                RelativeLayout.LayoutParams lp =
                        (RelativeLayout.LayoutParams) fb.getLayoutParams();
                lp.bottomMargin = WeatherApp.getCurrentActivity().counter;
                fb.setLayoutParams(lp);
            }

            RootActivity ma2 = WeatherApp.getCurrentActivity();
            if (ma2 != null) {
                RelativeLayout r = (RelativeLayout) ma2.findViewById(
                        ResourceLookup.getIdId("fragment_all_bg"));
                if (r != null) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) r.getLayoutParams();
                    p.bottomMargin = WeatherApp.getCurrentActivity().counter;
                    r.setLayoutParams(p);
                }

                applyScreenMargins(ma2, bm, add);

                ImageView detailedButton = (ImageView) WeatherApp.getCurrentActivity().findViewById(
                        ResourceLookup.getIdId("button_detailed_root"));

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) detailedButton.getLayoutParams();
                // Phones and landscape tablets offset the button by the dim_home_bottomMarginDownB
                // dimension, while portrait tablets use the scaler's panel height. Either way the
                // counter is added on top, so a 64 px base with a 48 px bar gives 112.
                if (!DeviceUtils.isTablet()) {
                    int scrollBottomMargin = (int) ma2.getResources().getDimension(ResourceLookup.getDimenId("dim_home_bottomMarginDownB"));
                    params.bottomMargin = scrollBottomMargin + WeatherApp.getCurrentActivity().counter;
                }
                else {
                    if (DeviceUtils.isLandscapeOrientation()) {
                        int scrollBottomMargin = (int)ma2.getResources().getDimension(ResourceLookup.getDimenId("dim_home_bottomMarginDownB"));
                        params.bottomMargin = scrollBottomMargin + WeatherApp.getCurrentActivity().counter;
                    }
                    else {
                        int scrollBottomMargin = ScreenScaler.getPanelHeight();
                        params.bottomMargin = scrollBottomMargin + WeatherApp.getCurrentActivity().counter;
                    }
                }
                detailedButton.setLayoutParams(params);
            }
        }
        catch (Exception e) { }
    }

    /**
     * Sets the bottom margin of the app_root layout for the current screen, where b is bm when add
     * is true and 0 otherwise. SCREEN_F_ON uses b alone. SCREEN_F_OFF and any screen not listed
     * below keep their margin. The maps, cities and settings screens add thumb-based heights, each
     * only when that screen's instance exists.
     */
    static void applyScreenMargins(RootActivity ma, int bm, boolean add) {
        Screen s = ScreenState.currentScreen;
        int b = add ? bm : 0;

        RelativeLayout root = (RelativeLayout) ma.findViewById(
                ResourceLookup.getIdId("app_root"));

        if (s == Screen.SCREEN_F_ON) {
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) root.getLayoutParams();
            rp.bottomMargin = b;
            rp.setMargins(0, 0, 0, b);
            root.setLayoutParams(rp);
        } else if (s != Screen.SCREEN_F_OFF) {
            int h = ScreenScaler.getThumbHeight();

            if (s == Screen.SCREEN_MAPS) {
                ScreenMap fm = ScreenMap.get();
                if (fm != null) {
                    int bga = ScreenScaler.getBadgeHeight();
                    int skh = ScreenScaler.getFooterHeight();
                    // Example: thumb 120, badge 40, footer 56 and b 48 give a margin of 264.
                    int total = h + bga + skh;

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) root.getLayoutParams();
                    lp.bottomMargin = total + b;
                    lp.setMargins(0, 0, 0, total + b);
                    root.setLayoutParams(lp);
                }
            } else if (s == Screen.SCREEN_CITIES) {
                ScreenCities fc = ScreenCities.get();
                if (fc != null) {
                    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)
                            ((DragListView) fc.findViewById(
                                    ResourceLookup.getIdId("scrollviewcitys")))
                            .getLayoutParams();

                    RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) root.getLayoutParams();
                    // The double negation equals h + b + badge height, so h 120, b 48 and badge 40
                    // give 208.
                    rp.bottomMargin = -(-h - b - ScreenScaler.getBadgeHeight());
                    rp.setMargins(0, 0, 0, -(-h - b - ScreenScaler.getBadgeHeight()));
                    root.setLayoutParams(rp);
                }
            } else if (s == Screen.SCREEN_SETTINGS) {
                ScreenSettings fs = ScreenSettings.get();
                if (fs != null) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                            ((ScrollView) fs.findViewById(
                                    ResourceLookup.getIdId("settingScroll")))
                            .getLayoutParams();

                    RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) root.getLayoutParams();
                    // Equals h + b, so the settings screen reserves the thumb height plus the
                    // inset without the badge.
                    rp.bottomMargin = -(-h - b);
                    rp.setMargins(0, 0, 0, -(-h - b));
                    root.setLayoutParams(rp);
                }
            }
        }
    }

    // ---- Navigation bar detection ----

    static boolean hasNavigationBar(Context c) {
        // Prefers the platform's config_showNavigationBar boolean, looked up by name in the
        // android package. If that resource is absent, it assumes an on-screen bar when the device
        // has neither a permanent menu key nor a hardware back key.
        Resources res = c.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return res.getBoolean(id);
        }
        return !ViewConfiguration.get(c).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    /**
     * Returns the platform navigation_bar_height dimension in pixels, or 0 when the resource
     * cannot be found. Only tablets switch to the landscape variant when the orientation is not
     * portrait; phones always read the portrait name.
     */
    public static int getNavigationBarHeight(Context c) {
        Resources res = c.getResources();
        int orient = res.getConfiguration().orientation;
        int resourceId = 0;

        if (DeviceUtils.isTablet()) {
            resourceId = res.getIdentifier(
                    orient == Configuration.ORIENTATION_PORTRAIT
                            ? "navigation_bar_height"
                            : "navigation_bar_height_landscape",
                    "dimen", "android");
        } else {
            resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        }

        return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Runs only on API 16 and above. With a navigation bar it reserves the bar's height. Without
     * one it calls applyBottomMargin with 0 and add false, which resets the counter to 0.
     * Exceptions are logged with their message.
     */
    public static void updateNavBarMargin(RootActivity ma) {
        try {
            int v = Build.VERSION.SDK_INT;
            if (v >= 16) {
                int navBarHeight = getNavigationBarHeight(ma);
                applyBottomMargin(ma,
                        hasNavigationBar(ma) ? navBarHeight : 0,
                        hasNavigationBar(ma));
            }
        }
        catch (Exception e) {
            Log2.log("e:" + e.getMessage());
        }
    }

    // ---- System UI visibility ----

    public static View.OnSystemUiVisibilityChangeListener systemUiListener =
            new View.OnSystemUiVisibilityChangeListener() {
                // While the SYSTEM_UI_FLAG_HIDE_NAVIGATION bit is clear the bar is showing, so its
                // height is reserved; once the bit is set, the counter drops to 0. Exceptions are
                // swallowed, including the one thrown when there is no current activity.
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    try {
                        RootActivity ma = WeatherApp.getCurrentActivity();
                        int navBarHeight = getNavigationBarHeight(ma);
                        int bm = hasNavigationBar(ma) ? navBarHeight : 0;

                        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                            applyBottomMargin(ma, bm, true);
                        } else {
                            applyBottomMargin(ma, bm, false);
                        }
                    }
                    catch (Exception e) { }
                }
            };

    /**
     * On API 16 and above, asks the decor view to lay content out behind the status and navigation
     * bars. In tablet mode, as decided by DeviceUtils.initTabletMode, the second
     * setSystemUiVisibility call replaces those flags with SYSTEM_UI_FLAG_FULLSCREEN alone, and
     * the action bar is hidden. Any exception is swallowed.
     */
    public static void hideSystemUi() {
        int version = Build.VERSION.SDK_INT;
        try {
            if (version >= 16) {
                RootActivity ma = WeatherApp.getCurrentActivity();
                if (ma != null) {
                    View decorView = ma.getWindow().getDecorView();
                    int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    decorView.setSystemUiVisibility(uiOptions);
                    if (DeviceUtils.initTabletMode(ma)) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                        ma.getActionBar().hide();
                    }
                }
            }
        }
        catch (Exception e) { }
    }

    // ---- Activity lifecycle ----

    public static void setupActivity(RootActivity ma) {
        // Initialises the root activity in a fixed order. The orientation lock, screen-shape
        // check, sensor registration, navigation reset and activity registration all come before
        // addons, metrics and layout inflation, because later steps read
        // WeatherApp.getCurrentActivity() and ScreenState.
        DeviceUtils.lockPortrait(ma);

        WindowManager wm = (WindowManager) ma.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        float ratio = (float) Math.min(dm.widthPixels, dm.heightPixels);
        float largerRatio = (float) Math.max(dm.widthPixels, dm.heightPixels);
        // Compares the long side with the short side. 2160x1080 gives 2.0 and marks a tall screen;
        // 1920x1080 gives about 1.78 and leaves the flag as it was.
        if (largerRatio / ratio > 1.8) {
            ScreenState.isTallScreen = true;
        }

        DeviceUtils.registerPressureSensor(ma);

        ScreenState.currentScreen = Screen.SCREEN_NONE;
        ScreenState.previousScreen = Screen.SCREEN_NONE;
        WeatherApp.setCurrentActivity(ma);

        AddonManager.initAddons(WeatherApp.getCurrentActivity());
        ScreenScaler.initMetrics(ma);

        // If inflating activity_root fails, through running out of memory, an inflation error or
        // any other exception, the activity is finished and none of the later setup runs.
        try {
            int layoutId = ResourceLookup.getLayoutId(ma, "activity_root");
            ma.setContentView(layoutId);
        } catch (OutOfMemoryError | InflateException oom) {
            WeatherApp.getCurrentActivity().finish();
            return;
        } catch (Exception ex) {
            WeatherApp.getCurrentActivity().finish();
            return;
        }

        DeviceUtils.DataUpdateServiceStarter.ensureServiceRunning(ma);

        // The listener and the first margin pass come after inflation because applyBottomMargin
        // looks up views in the inflated layout.
        if (Build.VERSION.SDK_INT >= 16) {
            try {
                Window window = ma.getWindow();
                View decorView = window.getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
                decorView.setOnSystemUiVisibilityChangeListener(systemUiListener);
                updateNavBarMargin(ma);
                hideSystemUi();
            }
            catch (Exception e) { }
        }

        // On API 21 and above the window draws its own bar backgrounds: a fully transparent status
        // bar (ARGB 0) and an opaque black navigation bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window w = ma.getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(0);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setNavigationBarColor(0xFF000000);
        }

        StartupGuard.initialize(ma);

        RateDialog.showRateDialog(ma);

        PermissionHelper.init(ma);

        PlayServices.checkAllServices(ma);

        // Intent extras are read last; resumeActivity later consumes HOME_TYPE and FORECAST_TYPE
        // from IntentExtraState.
        IntentExtraState.readIntentExtras(ma.getIntent());
    }

    public static void resumeActivity(RootActivity ma) {
        // The saved time and rewarded ads are handled on every resume. When
        // AdsState.skipNextResume is set, the flag is cleared and the rest of the resume work is
        // skipped once.
        WeatherApp.saveNeedSeeTime(ma);

        RewardedAds.resumeRewarded(ma);

        if (AdsState.skipNextResume) {
            AdsState.skipNextResume = false;
            return;
        }

        // Resets transient animation flags and restarts the map host and the update service. It
        // then requests an update broadcast before refreshing the home or forecast screen,
        // whichever is showing.
        Carousel.setPaused(true);
        ScreenScaler.initFontScale(ma);
        MapViewHost.resume();
        ScreenForecast.animatingOut = false;
        DeviceUtils.DataUpdateServiceStarter.ensureServiceRunning(ma);
        BarButtonsCitys.animating = false;
        ScreenCities.updateProgressAnimation();

        DataUpdateService.sendUpdateBroadcast(ma, null, true);

        if (ScreenState.currentScreen == Screen.SCREEN_HOME) {
            BarInfo.setInfo(false);
            ScreenHome.refreshInfo();
            BarCities.refreshCarousel();
        }
        if (ScreenState.currentScreen == Screen.SCREEN_FORECAST) {
            BarInfo.setInfo(false);
            BarCities.refreshCarousel();
        }

        System.gc();

        // An intent-supplied city number is 1-based: value 3 makes that city active and scrolls
        // the carousel to index 2. The active city is set even when another screen is showing, but
        // only a visible home screen is refreshed, and then the method returns before the forecast
        // extra is examined.
        if (IntentExtraState.hasValueFor(IntentExtraState.HOME_TYPE)) {
            int value = IntentExtraState.getValueFor(IntentExtraState.HOME_TYPE);
            AppSettings.setActiveCity(WeatherApp.getCurrentActivity(), value);
            if (ScreenState.currentScreen == Screen.SCREEN_HOME) {
                BarCities.refreshCarousel();
                Carousel.scrollToIndex(value - 1, false);
                ScreenHome.refreshInfo();
                BarInfo.setInfo(false);
                if (!ScreenState.isTallScreen) {
                    return;
                }
                return;
            }
        }
        // Same handling for the forecast extra, which reloads the forecast only when the forecast
        // screen is current.
        if (IntentExtraState.hasValueFor(IntentExtraState.FORECAST_TYPE)) {
            int fValue = IntentExtraState.getValueFor(IntentExtraState.FORECAST_TYPE);
            AppSettings.setActiveCity(WeatherApp.getCurrentActivity(), fValue);
            if (ScreenState.currentScreen == Screen.SCREEN_FORECAST) {
                BarCities.refreshCarousel();
                Carousel.scrollToIndex(fValue - 1, false);
                ScreenForecast.loadForecast();
                BarInfo.setInfo(false);
            }
        }
    }

    /**
     * Pauses rewarded ads and the map and refreshes stored data, then drops the ad state and the
     * drawable cache.
     */
    public static void pauseActivity(RootActivity ma) {
        RewardedAds.pauseRewarded(ma);
        MapViewHost.pause();
        DataUpdateHelper.refreshAll(ma);
        AdsState.clearAds();
        DrawableLoader.clearCache();
    }

    /**
     * The update service is ensured to be running even as the activity is destroyed; the startup
     * guard is released last.
     */
    public static void destroyActivity(RootActivity ma) {
        RewardedAds.destroyRewarded(ma);
        DeviceUtils.DataUpdateServiceStarter.ensureServiceRunning(ma);
        MapViewHost.destroy();
        StartupGuard.release();
    }
}
