/*
 * Moves the app between its screens (home, forecast, maps, cities, settings, search, alerts and
 * run). It first rewrites the requested target from pending intent extras, then refuses redundant
 * or blocked moves, and finally shows one screen while hiding or refreshing the others. showScreen
 * reads and writes the static ScreenState fields (currentScreen, previousScreen, isTallScreen)
 * that the screen and bar classes share. switchScreen and resetScreens restart the bars' and
 * screens' animations and tell the ad manager about a screen change.
 */
package app;

import ada.Addons.AddonsHelper;
import ada.Addons.AdManager;
import ada.Addons.IntentExtraState;
import ada.Addons.MyFabric;
import ada.Addons.PlayServices;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import app.Screens.Items.BarButtons;
import app.Screens.Items.BarCities;
import app.Screens.Items.BarInfo;
import app.Screens.InfoBinder;
import app.Screens.ScreenAlerts;
import app.Screens.ScreenBase;
import app.Screens.ScreenCities;
import app.Screens.ScreenForecast;
import app.Screens.ScreenHome;
import app.Screens.ScreenMap;
import app.Screens.ScreenSettings;
import app.globe.MapViewHost;
import app.util.DeviceUtils;
import app.weather.AppSettings;
import app.weather.CityStore;

import java.util.ArrayList;

/**
 * All members are static, so navigation state is global and shared with the screen classes through
 * ScreenState.
 */
public class ScreenNavigator {
    /**
     * Set true before a branch's show and hide calls and back to false once currentScreen is
     * updated; volatile so other threads see the latest value.
     */
    public static volatile boolean navigating = false;
    /**
     * Reloaded from CityStore on each showScreen call that gets past the early guards; a null or
     * empty list blocks leaving settings or cities.
     */
    public static volatile ArrayList<CityStore.CityEntry> cachedItems = null;

    /**
     * Because of short-circuit evaluation, updateOrientation runs on every call, but the home info
     * bar is refreshed only when it reports true and home is the current screen.
     */
    public static void refreshHomeScreen() {
        if (DeviceUtils.updateOrientation() && ScreenState.currentScreen == NavTypes.Screen.SCREEN_HOME)
            ScreenHome.refreshBarInfo();
    }

    /**
     * isRefresh is passed unchanged to every bar and screen call, except in the cities-from-search
     * branch, which passes false to BarButtons.
     */
    public static void showScreen(NavTypes.Screen screen, boolean isRefresh) {
        // Runs before any early return, so system UI is hidden even when the navigation is
        // refused.
        ActivityLayout.hideSystemUi();
        // While the forecast screen animates out in info style 1, requests for any other screen
        // are dropped; a forecast request still proceeds.
        if (ScreenForecast.animatingOut && screen != NavTypes.Screen.SCREEN_FORECAST && AppSettings.getInfoStyle(WeatherApp.getCurrentActivity()) == 1)
            return;
        // A pending EDIT_TYPE extra turns a home request made from the run screen into a cities
        // request; the extra is not cleared here.
        if (IntentExtraState.hasValueFor(IntentExtraState.EDIT_TYPE)) {
            if (screen == NavTypes.Screen.SCREEN_HOME && ScreenState.currentScreen == NavTypes.Screen.SCREEN_RUN)
                screen = NavTypes.Screen.SCREEN_CITIES;
        }
        // A pending HOME_TYPE extra becomes the active city and is consumed. On home the target is
        // kept, on forecast, maps, cities or settings it is forced to home, and on any other
        // current screen the extra stays pending.
        if (IntentExtraState.hasValueFor(IntentExtraState.HOME_TYPE)) {
            switch (ScreenState.currentScreen) {
                case SCREEN_HOME:
                    AppSettings.setActiveCity(WeatherApp.getCurrentActivity(), IntentExtraState.getValueFor(IntentExtraState.HOME_TYPE));
                    ScreenState.isTallScreen = true;
                    IntentExtraState.clearValueFor(IntentExtraState.HOME_TYPE);
                    break;
                case SCREEN_FORECAST:
                case SCREEN_MAPS:
                case SCREEN_CITIES:
                case SCREEN_SETTINGS:
                    AppSettings.setActiveCity(WeatherApp.getCurrentActivity(), IntentExtraState.getValueFor(IntentExtraState.HOME_TYPE));
                    ScreenState.isTallScreen = true;
                    IntentExtraState.clearValueFor(IntentExtraState.HOME_TYPE);
                    screen = NavTypes.Screen.SCREEN_HOME;
                    break;
            }
        }

        // Records whether a FORECAST_TYPE extra was pending on entry; it stays true after the
        // extra is cleared and later lets the home GL shutdown and the forecast branch run even
        // while a run is pending.
        boolean isEdit = IntentExtraState.hasValueFor(IntentExtraState.FORECAST_TYPE);
        // A pending FORECAST_TYPE extra becomes the active city and is consumed. From forecast the
        // target is unchanged; from cities, home, maps, settings or run it is forced to forecast;
        // from other screens the extra stays pending.
        if (isEdit)
            switch (ScreenState.currentScreen) {
                case SCREEN_FORECAST:
                    AppSettings.setActiveCity(WeatherApp.getCurrentActivity(), IntentExtraState.getValueFor(IntentExtraState.FORECAST_TYPE));
                    IntentExtraState.clearValueFor(IntentExtraState.FORECAST_TYPE);
                    break;
                case SCREEN_CITIES:
                case SCREEN_HOME:
                case SCREEN_MAPS:
                case SCREEN_SETTINGS:
                case SCREEN_RUN:
                    AppSettings.setActiveCity(WeatherApp.getCurrentActivity(), IntentExtraState.getValueFor(IntentExtraState.FORECAST_TYPE));
                    IntentExtraState.clearValueFor(IntentExtraState.FORECAST_TYPE);
                    screen = NavTypes.Screen.SCREEN_FORECAST;
                    break;
            }

        // Asking for the run screen while already on it resets currentScreen to SCREEN_NONE and
        // detaches run_root from its parent, so the duplicate guard below no longer returns.
        if (ScreenState.currentScreen == screen && screen == NavTypes.Screen.SCREEN_RUN) {
            ScreenState.currentScreen = NavTypes.Screen.SCREEN_NONE;
             try {
                 RootActivity mainActivity = WeatherApp.getCurrentActivity(); if (mainActivity != null)
                 { View runLayout = mainActivity.findViewById(ResourceLookup.getIdId(mainActivity, "run_root"));
                     if (runLayout != null)
                     { ViewManager vm = (ViewManager) runLayout.getParent(); if (vm != null)
                        vm.removeView(runLayout);
                     }
                 }
             } catch (Exception e) {
                 // A failure while detaching the run layout is only logged, and navigation
                 // continues.
                 AddonsHelper.log(WeatherApp.getCurrentActivity(), "1 e:" + e.getMessage());

             }
         }
        // Since && binds tighter than ||, this returns on a same-screen request, or while on
        // search unless the target is cities-from-search or run.
        if (ScreenState.currentScreen == screen ||
                (ScreenState.currentScreen == NavTypes.Screen.SCREEN_SEARCH && screen != NavTypes.Screen.SCREEN_CITIES_FROM_SEARCH) && screen != NavTypes.Screen.SCREEN_RUN)
            return;
        // Without a current activity, nothing can be looked up or shown.
        RootActivity mainActivity = WeatherApp.getCurrentActivity();
        if (mainActivity == null)
            return;
        cachedItems = CityStore.loadCities(mainActivity);
        // True when leaving settings for anything but cities, or leaving cities for anything but
        // search, run or settings. Example: cities to home with no saved city shows the not-found
        // message.
        boolean showNullList = ScreenState.currentScreen == NavTypes.Screen.SCREEN_SETTINGS && screen != NavTypes.Screen.SCREEN_CITIES;
        if (ScreenState.currentScreen == NavTypes.Screen.SCREEN_CITIES &&
                screen != NavTypes.Screen.SCREEN_SEARCH && screen != NavTypes.Screen.SCREEN_RUN && screen != NavTypes.Screen.SCREEN_SETTINGS)
            showNullList = true;
        // Returns before previousScreen or currentScreen change, and re-marks the current screen's
        // bar button so the bar stays on it.
        if (showNullList && (cachedItems == null || cachedItems.size() == 0)) {
            AddonsHelper.showCityNotFound();
            BarButtons.deactivate();
            BarButtons.setActiveItem(ScreenState.currentScreen, ScreenState.previousScreen, isRefresh);
            return;
        }
        if (ScreenState.currentScreen != NavTypes.Screen.SCREEN_RUN &&
                ScreenState.currentScreen == NavTypes.Screen.SCREEN_FORECAST) {
        }
        // Alert overlays are shown or hidden over the current screen and return before
        // previousScreen or currentScreen change.
        if (screen == NavTypes.Screen.SCREEN_ALERTS_IN) {
            ScreenAlerts.show();
            return;
        } else if (screen == NavTypes.Screen.SCREEN_ALERTS_OUT) {
            ScreenAlerts.hide();
            return;
        }
        // When gl_view_parent is GONE and the app comes from none or run, it is shifted one screen
        // width left (on a 1080 px screen the margins become -1080 left and 1080 right), made
        // visible and GL rendering is turned on.
        RelativeLayout parent = mainActivity.findViewById(ResourceLookup.getIdId(mainActivity, "gl_view_parent"));
        if (parent != null) {
            if (parent.getVisibility() == View.GONE)
                if (ScreenState.currentScreen == NavTypes.Screen.SCREEN_NONE || ScreenState.currentScreen == NavTypes.Screen.SCREEN_RUN) {
                    DisplayMetrics dm = mainActivity.getResources().getDisplayMetrics();
                    int screenWidth = dm.widthPixels;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parent.getLayoutParams();
                    layoutParams.setMargins(-screenWidth, layoutParams.topMargin, screenWidth, 0);
                    parent.setLayoutParams(layoutParams);
                    parent.requestLayout();
                    parent.setVisibility(View.VISIBLE);
                    MapViewHost.setRenderMode(0);
                    MapViewHost.setGlEnabled(true);
                    if (MapViewHost.glView != null) MapViewHost.glView.requestRender();
                }
        }
        // Looked up once here; each main branch brings it to the front after its transition so it
        // stays above the screens.
        View runLayout = mainActivity.findViewById(ResourceLookup.getIdId(mainActivity, "run_root"));
        // Leaving home switches GL off unless a run is pending and no forecast extra was consumed
        // on this call.
        if ((!WeatherApp.isRunPending() || isEdit) && ScreenState.currentScreen == NavTypes.Screen.SCREEN_HOME) {
            MapViewHost.setGlEnabled(false);
            MapViewHost.setRenderMode(0);
        }
        // Saved before the branch, so slide directions and BarButtons can use the screen being
        // left.
        ScreenState.previousScreen = ScreenState.currentScreen;
        if (screen == NavTypes.Screen.SCREEN_HOME) {
            navigating = true;
            // Home and cities both mark first run with 1.
            AppSettings.setFirstRun(mainActivity, 1);
                MyFabric.send("Select screen", "SCREEN_HOME", "");
                BarCities.show(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, isRefresh);
                BarInfo.show(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, isRefresh);
                ScreenHome.show(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, isRefresh);
                ScreenSettings.refresh(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, isRefresh);
                ScreenCities.updateScreen(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, isRefresh);
                ScreenForecast.hide(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, isRefresh);
                ScreenMap.hide(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, isRefresh);
                MapViewHost.setGlEnabled(true);
            // currentScreen changes only after every show and hide call has been issued.
            ScreenState.currentScreen = screen;
            navigating = false;
            BarButtons.setActiveItem(ScreenState.currentScreen, ScreenState.previousScreen, isRefresh);
            if (runLayout != null)
                runLayout.bringToFront();
        } else if (screen == NavTypes.Screen.SCREEN_FORECAST) {
            // Info style 0 selects the default style in both ScreenBase and InfoBinder; any other
            // value clears it. Both apply it before the forecast is shown.
            if (AppSettings.getInfoStyle(mainActivity) == 0) {
                ScreenBase.defaultInfoStyle = true;
                InfoBinder.defaultInfoStyle = true;
            } else {
                ScreenBase.defaultInfoStyle = false;
                InfoBinder.defaultInfoStyle = false;
            }
            navigating = true;
                MyFabric.send("Select screen", "SCREEN_FORECAST", "");
                ScreenBase.applyInfoStyle();
                InfoBinder.applyInfoStyle();
                // Stays null only if looking up the forecastnone string resource throws; once
                // resolved, the condition below is true whatever the run state.
                String lastForecast = null;
                try {
                    lastForecast = mainActivity.getResources().getString(ResourceLookup.getStringId(mainActivity, "forecastnone"));
                } catch (Exception ignored) {

                }
                if (!WeatherApp.isRunPending() || isEdit || lastForecast != null) {
                    BarInfo.show(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, isRefresh);
                    BarCities.show(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, isRefresh);
                    // Coming from home, the forecast slides in right to left; from anywhere else,
                    // left to right.
                    if (ScreenState.previousScreen == NavTypes.Screen.SCREEN_HOME)
                        ScreenForecast.show(NavTypes.SlideDirection.FROM_RIGHT_TO_LEFT, isRefresh);
                    else
                        ScreenForecast.show(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, isRefresh);
                    ScreenSettings.refresh(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, isRefresh);
                    ScreenHome.hide(NavTypes.SlideDirection.FROM_RIGHT_TO_LEFT, isRefresh);
                    ScreenCities.updateScreen(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, isRefresh);
                    ScreenMap.hide(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, isRefresh);
                    ScreenState.currentScreen = screen;
                    navigating = false;
                    BarButtons.setActiveItem(ScreenState.currentScreen, ScreenState.previousScreen, isRefresh);
                }
            // Brought to the front even when the forecast transition above was skipped.
            if (runLayout != null)
                runLayout.bringToFront();

        } else if (screen == NavTypes.Screen.SCREEN_MAPS) {
            navigating = true;
            // Provider 1 and 0 send different analytics names; any other value sends no event but
            // still shows the map.
            int mapType = AppSettings.getMapProvider(mainActivity);
            if (mapType == 1)
                MyFabric.send("Select screen", "SCREEN_MAPS_CLASSIC", "");
            if (mapType == 0)
                MyFabric.send("Select screen", "SCREEN_MAPS_WINDY", "");

                BarCities.show(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, isRefresh);
                BarInfo.hide(NavTypes.SlideDirection.FROM_RIGHT_TO_LEFT, isRefresh);
                // From forecast or home the map slides in right to left, otherwise left to right.
                if (ScreenState.currentScreen == NavTypes.Screen.SCREEN_FORECAST ||
                        ScreenState.currentScreen == NavTypes.Screen.SCREEN_HOME)
                    ScreenMap.show(NavTypes.SlideDirection.FROM_RIGHT_TO_LEFT, isRefresh);
                else
                    ScreenMap.show(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, isRefresh);
                ScreenSettings.refresh(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, isRefresh);
                ScreenHome.hide(NavTypes.SlideDirection.FROM_RIGHT_TO_LEFT, isRefresh);
                ScreenCities.updateScreen(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, isRefresh);
                ScreenForecast.hide(NavTypes.SlideDirection.FROM_RIGHT_TO_LEFT, isRefresh);
            ScreenState.currentScreen = screen;
            navigating = false;
            BarButtons.setActiveItem(ScreenState.currentScreen, ScreenState.previousScreen, isRefresh);
            if (runLayout != null)
                runLayout.bringToFront();
            // Play services are checked only after the map screen has been shown.
            PlayServices.checkPlayServices(mainActivity);
        } else if (screen == NavTypes.Screen.SCREEN_CITIES) {
            navigating = true;
            AppSettings.setFirstRun(mainActivity, 1);
            MyFabric.send("Select screen", "SCREEN_CITIES", "");

            // Leaving the run screen for cities switches GL off and hides gl_view_parent, the
            // reverse of the reveal above.
            if (ScreenState.currentScreen == NavTypes.Screen.SCREEN_RUN) {
                MapViewHost.setGlEnabled(false);
                MapViewHost.setRenderMode(0);
                RelativeLayout runLayout1 =
                                WeatherApp.getCurrentActivity().findViewById(ResourceLookup.getIdId(mainActivity, "gl_view_parent"));
                        runLayout1.setVisibility(View.GONE);
            }
            // previousScreen here is the screen being left, so coming back from settings slides
            // cities in left to right.
            if (ScreenState.previousScreen == NavTypes.Screen.SCREEN_SETTINGS)
                ScreenCities.showScreen(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, isRefresh);
            else
                ScreenCities.showScreen(NavTypes.SlideDirection.FROM_RIGHT_TO_LEFT, isRefresh);
                BarInfo.hide(NavTypes.SlideDirection.FROM_RIGHT_TO_LEFT, isRefresh);
                BarCities.hide(NavTypes.SlideDirection.FROM_RIGHT_TO_LEFT, isRefresh);
                ScreenSettings.refresh(NavTypes.SlideDirection.FROM_LEFT_TO_RIGHT, isRefresh);
                ScreenHome.hide(NavTypes.SlideDirection.FROM_RIGHT_TO_LEFT, isRefresh);
                ScreenForecast.hide(NavTypes.SlideDirection.FROM_RIGHT_TO_LEFT, isRefresh);
                ScreenMap.hide(NavTypes.SlideDirection.FROM_RIGHT_TO_LEFT, isRefresh);
            ScreenState.currentScreen = screen;
            navigating = false;
            BarButtons.setActiveItem(ScreenState.currentScreen, ScreenState.previousScreen, isRefresh);
            if (runLayout != null)
                runLayout.bringToFront();
        } else if (screen == NavTypes.Screen.SCREEN_CITIES_FROM_SEARCH) {
            // Back from search, only the city list is reloaded; currentScreen is stored as plain
            // SCREEN_CITIES, no other screen is shown or hidden, and navigating is left as it was.
            ScreenCities.reloadCities();
            ScreenState.currentScreen = NavTypes.Screen.SCREEN_CITIES;
            BarButtons.setActiveItem(ScreenState.currentScreen, ScreenState.previousScreen, false);
        } else if (screen == NavTypes.Screen.SCREEN_SETTINGS) {
            navigating = true;
                MyFabric.send("Select screen", "SCREEN_SETTINGS", "");
                BarInfo.hide(NavTypes.SlideDirection.FROM_RIGHT_TO_LEFT, isRefresh);
                BarCities.hide(NavTypes.SlideDirection.FROM_RIGHT_TO_LEFT, isRefresh);
                ScreenSettings.show(NavTypes.SlideDirection.FROM_RIGHT_TO_LEFT, isRefresh);
                ScreenHome.hide(NavTypes.SlideDirection.FROM_RIGHT_TO_LEFT, isRefresh);
                ScreenCities.updateScreen(NavTypes.SlideDirection.FROM_RIGHT_TO_LEFT, isRefresh);
                ScreenForecast.hide(NavTypes.SlideDirection.FROM_RIGHT_TO_LEFT, isRefresh);
                ScreenMap.hide(NavTypes.SlideDirection.FROM_RIGHT_TO_LEFT, isRefresh);
            ScreenState.currentScreen = screen;
            navigating = false;
            BarButtons.setActiveItem(ScreenState.currentScreen, ScreenState.previousScreen, isRefresh);
            if (runLayout != null)
                runLayout.bringToFront();
        } else if (screen == NavTypes.Screen.SCREEN_SEARCH) {
            // The cities screen is dismissed and SEARCH becomes current, so the guard above lets
            // only cities-from-search or run through next.
            MyFabric.send("Select screen", "SCREEN_SEARCH", "");
            ScreenCities.dismissScreen();
            ScreenState.currentScreen = screen;
            BarButtons.setActiveItem(ScreenState.currentScreen, ScreenState.previousScreen, isRefresh);
        }

    }

    /**
     * Does not call showScreen; with playAnimation it restarts every animation first, and it
     * always reports the target to AdManager with false.
     */
    public static void switchScreen(NavTypes.Screen toScreen, boolean playAnimation) {
        if (playAnimation)
            resetScreens();
        AdManager.onScreenChange(toScreen, false);
    }

    /**
     * Starts the animations of both bars and all five screens regardless of which screen is
     * current.
     */
    public static void resetScreens() {
        BarInfo.startAnimation();
        BarCities.playAnimation();
        ScreenMap.startRevealAnimation();
        ScreenCities.playAnimation();
        ScreenHome.startAnimator();
        ScreenSettings.startAnimation();
        ScreenForecast.playAnimation();
    }


}
